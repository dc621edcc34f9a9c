package Audio.Utils;

public class StringHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Reads the number at the start of the text and ignores what follows it, so "3/12" gives 3
     * and " -7" gives -7. Text without leading digits, or null, gives 0.
     */
    public static int toInt(String text) {
        if (text == null)
            return 0;
        String s = text.trim();
        int i = 0;
        boolean negative = false;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            negative = s.charAt(i) == '-';
            i++;
        }
        long value = 0;
        for (; i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++) {
            value = value * 10 + (s.charAt(i) - '0');
            if (value > Integer.MAX_VALUE)
                return negative ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
        return (int) (negative ? -value : value);
    }
}
