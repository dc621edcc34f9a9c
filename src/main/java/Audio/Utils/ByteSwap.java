package Audio.Utils;

public class ByteSwap {

    // Swap bytes in unsigned short. 16-bit
    public static int r16(int v) {
        // The mask keeps the result in 0..65535, e.g. 0x1234 -> 0x3412.
        return ((v & 0x000000FF) << 8 |
                (v & 0x0000FF00) >> 8) & 0x0000FFFF; // 0000XXXX
    }

    // Swap bytes in unsigned long. 32-bit
    public static int r32(int v) {
        // >>> moves the top byte down without copying the sign bit, e.g. 0x12345678 -> 0x78563412.
        return ((v & 0x000000FF) << 24 |
                (v & 0x0000FF00) << 8 |
                (v & 0x00FF0000) >> 8 |
                (v & 0xFF000000) >>> 24); // int is enough. "& 0xFFFFFFFF" no longer need
    }

    // Swap bytes in 64-bit
    public static long r64(long v) {
        // The top byte uses >>> so a set sign bit is not spread across the result.
        return ((v & 0x00000000000000FFL) << 56 |
                (v & 0x000000000000FF00L) << 40 |
                (v & 0x0000000000FF0000L) << 24 |
                (v & 0x00000000FF000000L) << 8 |
                (v & 0x000000FF00000000L) >> 8 |
                (v & 0x0000FF0000000000L) >> 24 |
                (v & 0x00FF000000000000L) >> 40 |
                (v & 0xFF00000000000000L) >>> 56);
    }

    /**
     * 2 and 4 swap only the low 16 or 32 bits. Every other length swaps all 64. The r32 result
     * widens to long with its sign, so an int with the top bit set comes back negative.
     */
    public static long reverse(long v, int length) {
        switch (length) {
            case 2:
                return r16((int)v);
            case 4:
                return r32((int)v);
            default:
                return r64(v);
        }
    }
}
