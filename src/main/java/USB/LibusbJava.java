/*
 * Forwards a debug level to the native context wrapped by a Context.
 */
package USB;

public class LibusbJava {
    public static void SetDebug(Context Context1, int Level){
        Libusb.SetDebug(Context1.getNativePointer(),Level);
    }
}
