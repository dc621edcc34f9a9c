package Audio.Utils;

public class ArrayHelper {

    /**
     * A new array of newLength bytes holding the start of original, padded with zeros.
     */
    public static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    /**
     * The length to grow an array of oldLength to: oldLength plus the larger of minGrowth and
     * prefGrowth. If that passes the largest array length, oldLength plus minGrowth is used, and
     * an OutOfMemoryError is thrown if even that does not fit.
     */
    public static int newLength(int oldLength, int minGrowth, int prefGrowth) {
        int prefLength = oldLength + Math.max(minGrowth, prefGrowth);
        if (prefLength > 0 && prefLength <= MAX_ARRAY_LENGTH)
            return prefLength;
        int minLength = oldLength + minGrowth;
        if (minLength < 0)
            throw new OutOfMemoryError("Required array length " + oldLength + " + " + minGrowth + " is too large");
        return Math.max(minLength, MAX_ARRAY_LENGTH);
    }

    private static final int MAX_ARRAY_LENGTH = Integer.MAX_VALUE - 8;
}
