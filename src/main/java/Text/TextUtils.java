/*
 * Null-safe emptiness check: null or a zero-length character sequence both count as empty.
 */
package Text;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
