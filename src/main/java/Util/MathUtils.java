package Util;

public class MathUtils {

    /**
     * Reads the first whole number in text, with its minus sign: "-1234" gives -1234 (ids are hash
     * codes and may be negative), "2003" gives 2003 and "v12" gives 12. Text without digits gives
     * 0; values past the int range stop at its ends.
     */
    public static int parseNumber(String text) {
        if (text == null)
            return 0;
        int length = text.length();
        int index = 0;
        while (index < length && !Character.isDigit(text.charAt(index)))
            ++index;
        if (index == length)
            return 0;
        boolean negative = index > 0 && text.charAt(index - 1) == '-';
        long value = 0;
        while (index < length && Character.isDigit(text.charAt(index))) {
            value = value * 10 + Character.digit(text.charAt(index), 10);
            if (value > (long) Integer.MAX_VALUE + 1)
                break;
            ++index;
        }
        if (negative)
            value = -value;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
