/*
 * Declares two native static methods, a long form and an int form, each taking three values and
 * returning one.
 */
package Alvavik;

public class JNIHelper {
    public static native long JNICall_64(long num, long exp, long mod);
    public static native int JNICall_32(int num, int exp, int mod);
}
