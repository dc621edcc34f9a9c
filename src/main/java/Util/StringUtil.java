/*
 * Null-safe emptiness checks: null and zero-length strings both count as empty.
 */
package Util;

public class StringUtil {

    public static boolean IsEmpty(String Text) {
        return Text == null || Text.isEmpty();
    }

    public static boolean IsNotEmpty(String Text) {
        return Text != null && !Text.isEmpty();
    }

}
