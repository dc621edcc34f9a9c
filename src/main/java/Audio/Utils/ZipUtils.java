/*
 * Inflates zlib-format data held in a ByteVector into a new ByteVector, and returns an empty one
 * if inflating throws.
 */
package Audio.Utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

@SuppressWarnings("UnusedReturnValue")
public class ZipUtils {
    public static boolean isAvailable = true;

    /**
     * 解压
     * @param original <code>ByteVector</code> 要解压的压缩数据，为 null 时直接返回 <code>original</code>
     * @return <code>ByteVector</code> 解压的数据副本，失败时返回空数据 <code>ByteVector()</code>
     */
    public static ByteVector decompress(ByteVector original) {
        // A null input is handed back as is, so callers still see null.
        if (original == null) return original;
        Inflater input = new Inflater();
        try {
            ByteArrayOutputStream output0 = new ByteArrayOutputStream();
            input.setInput(original.data());
            byte[] buffer = new byte[1024];
            while (!input.finished()) {
                int len = input.inflate(buffer);
                // inflate returns 0 when it needs more input or a dictionary; all input was
                // supplied at once, so this stops the loop from spinning.
                if (len <= 0) break;
                output0.write(buffer, 0, len);
            }
            return new ByteVector(output0.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return new ByteVector();
        } finally {
            // end() releases the inflater's native memory on every exit path.
            input.end();
        }
    }
}
