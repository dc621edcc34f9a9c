/*
 * Splits a byte array at each match of a multi-byte or single-byte pattern into an ordered list of
 * pieces cut with ByteUtils.mid. Matches come from ByteUtils.find with the given ByteAlign. A
 * nonzero Max caps the piece count, and the last piece holds the rest of the data.
 */
package Audio.Utils;

import java.util.ArrayList;

public class ByteArrayList extends ArrayList<byte[]> {
    
    public static ByteArrayList split(byte[] Data, byte[] Pattern) {
        return split(Data, Pattern, 1, 0);
    }

    
    public static ByteArrayList split(byte[] Data, byte[] Pattern, int ByteAlign) {
        return split(Data, Pattern, ByteAlign, 0);
    }

    
    public static ByteArrayList split(byte[] Data, byte[] Pattern, int ByteAlign,
            int Max) {
        ByteArrayList List = new ByteArrayList();

        int PreviousOffset = 0;
        // Max 0 means no cap; otherwise the loop stops once Max - 1 pieces exist, so "a,b,c" with
        // Max 2 yields "a" and "b,c".
        for (int Offset = ByteUtils.find(Data, Pattern, 0, ByteAlign); (Offset != -1)
                && ((Max == 0) || (Max > List.size() + 1)); Offset = ByteUtils
                        .find(Data, Pattern, Offset + Pattern.length, ByteAlign)) {
            if ((Offset - PreviousOffset) >= 1) {
                List.add(ByteUtils.mid(Data, PreviousOffset, Offset - PreviousOffset));
            } else {
                // Adjacent or leading delimiters give empty pieces: "a,,b" yields "a", "", "b".
                List.add(ByteUtils.EMPTY_BYTE_ARRAY);
            }

            PreviousOffset = Offset + Pattern.length;
        }

        // A trailing delimiter adds no empty last piece, so "a," yields just "a"; when there is no
        // match, the whole array is the only piece.
        if (PreviousOffset < Data.length) {
            List.add(ByteUtils.mid(Data, PreviousOffset, Data.length - PreviousOffset));
        }

        return List;
    }

    public static ByteArrayList split(byte[] Data, char Pattern) {
        return split(Data,  Pattern, 1, 0);
    }

    public static ByteArrayList split(byte[] Data, char Pattern, int ByteAlign) {
        return split(Data, Pattern, ByteAlign, 0);
    }

    public static ByteArrayList split(byte[] Data,  char Pattern, int ByteAlign,
            int Max) {
        ByteArrayList List = new ByteArrayList();

        int PreviousOffset = 0;
        // The pattern is one byte, so each search resumes one byte after the match.
        for (int Offset = ByteUtils.find(Data, Pattern, 0, ByteAlign);
                (Offset != -1) && ((Max == 0) || (Max > List.size() + 1));
                Offset = ByteUtils.find(Data, Pattern, Offset + 1, ByteAlign)) {
            if ((Offset - PreviousOffset) >= 1) {
                List.add(ByteUtils.mid(Data, PreviousOffset, Offset - PreviousOffset));
            } else {
                List.add(ByteUtils.EMPTY_BYTE_ARRAY);
            }

            PreviousOffset = Offset + 1;
        }

        if (PreviousOffset < Data.length) {
            List.add(ByteUtils.mid(Data, PreviousOffset, Data.length - PreviousOffset));
        }

        return List;
    }
}
