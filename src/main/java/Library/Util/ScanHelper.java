/*
 * Groups two generic interfaces: a provider that returns a listing of type T, and an empty scanner
 * type.
 */
package Library.Util;

public class ScanHelper {
    public interface FileProvider<T> {
        T listFile();
    }

    public interface Scanner<T> { }
}
