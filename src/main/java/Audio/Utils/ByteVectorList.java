/*
 * Splits a ByteVector at each match of a ByteVector or single-char pattern into an ordered list of
 * pieces taken with Data.mid. Matches come from Data.find with the given ByteAlign, and each
 * zero-length gap adds an empty piece. A nonzero Max caps the piece count, and the last piece
 * holds the rest of Data.
 */
package Audio.Utils;

import java.util.ArrayList;

public class ByteVectorList extends ArrayList<ByteVector> {
    
    public static ByteVectorList split(ByteVector Data, ByteVector Pattern) {
        return split(Data, Pattern, 1, 0);
    }

    
    public static ByteVectorList split(ByteVector Data, ByteVector Pattern, int ByteAlign) {
        return split(Data, Pattern, ByteAlign, 0);
    }

    
    public static ByteVectorList split(ByteVector Data, ByteVector Pattern, int ByteAlign,
            int Max) {
        ByteVectorList List = new ByteVectorList();

        int PreviousOffset = 0;
        // Searching resumes after the whole match, so "xabyab" split on "ab" yields "x" and "y",
        // with no empty piece at the end.
        for (int Offset = Data.find(Pattern, 0, ByteAlign); (Offset != -1)
                && ((Max == 0) || (Max > List.size() + 1)); Offset = Data
                        .find(Pattern, Offset + Pattern.size(), ByteAlign)) {
            if ((Offset - PreviousOffset) >= 1) {
                List.add(Data.mid(PreviousOffset, Offset - PreviousOffset));
            } else {
                List.add(ByteVector.EMPTY());
            }

            PreviousOffset = Offset + Pattern.size();
        }

        if (PreviousOffset < Data.size()) {
            List.add(Data.mid(PreviousOffset, Data.size() - PreviousOffset));
        }

        return List;
    }

    public static ByteVectorList split(ByteVector Data, char Pattern) {
        return split(Data, Pattern, 1, 0);
    }

    public static ByteVectorList split(ByteVector Data, char Pattern, int ByteAlign) {
        return split(Data, Pattern, ByteAlign, 0);
    }

    public static ByteVectorList split(ByteVector Data, char Pattern, int ByteAlign,
            int Max) {
        ByteVectorList List = new ByteVectorList();

        int PreviousOffset = 0;
        // With Max 1 the loop condition is false at once, so Data comes back whole as the single
        // piece.
        for (int Offset = Data.find(Pattern, 0, ByteAlign);
                (Offset != -1) && ((Max == 0) || (Max > List.size() + 1));
                Offset = Data.find(Pattern, Offset + 1, ByteAlign)) {
            if ((Offset - PreviousOffset) >= 1) {
                List.add(Data.mid(PreviousOffset, Offset - PreviousOffset));
            } else {
                // A leading delimiter gives an empty first piece, so "|a" yields "" then "a".
                List.add(ByteVector.EMPTY());
            }

            PreviousOffset = Offset + 1;
        }

        if (PreviousOffset < Data.size()) {
            List.add(Data.mid(PreviousOffset, Data.size() - PreviousOffset));
        }

        return List;
    }
}
