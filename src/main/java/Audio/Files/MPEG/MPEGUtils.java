package Audio.Files.MPEG;

import Audio.Utils.ByteVector;

public class MPEGUtils {

    /**
     * True when the two bytes at offset are an MPEG frame sync: 0xFF, then a byte with its top
     * three bits set. A second 0xFF is not taken, since 0xFF 0xFF does not start a frame.
     */
    public static boolean isFrameSync(ByteVector bytes, int offset) {
        int b1 = bytes.atUInt(offset);
        int b2 = bytes.atUInt(offset + 1);
        return b1 == 0xFF && b2 != 0xFF && (b2 & 0xE0) == 0xE0;
    }

    public static boolean isFrameSync(ByteVector bytes) {
        return isFrameSync(bytes, 0);
    }
}
