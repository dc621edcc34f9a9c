/*
 * Reads and writes Android system properties by reflectively calling the hidden static methods of
 * android.os.SystemProperties. Each call looks up the class and method anew, makes the method
 * accessible and invokes it with the class object as receiver, which a static call ignores. Any
 * failure, such as a missing class or method or a rejected write, is printed and swallowed. After
 * a failure, reads return the caller's Default (or the initial Value for get), and set has no
 * effect.
 */
package Util;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

/* To get and set system properties */
public class SystemProperties {

   public static String get(String Key) {
       String Value= "";
       try {
           @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
           Method method = clz.getDeclaredMethod("get", String.class);
           method.setAccessible(true);
           Value = (String) method.invoke(clz, Key);
       } catch (Exception E) {
           E.printStackTrace();
       }
       return Value;
   }

    public static int getInt(String Key, int Default) {
        int Value = Default;
        try {
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("getInt", String.class, int.class);
            method.setAccessible(true);
            // The cast unboxes the Integer that invoke returns.
            Value = (int) method.invoke(clz, Key, Default);
        } catch (Exception E) {
            E.printStackTrace();
        }
        return Value;
    }

    public static boolean getBoolean(String Key, boolean Default) {
        boolean Value = Default;
        try {
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("getBoolean", String.class, boolean.class);
            method.setAccessible(true);
            Value = (boolean) method.invoke(clz, Key, Default);
        } catch (Exception E) {
            E.printStackTrace();
        }
        return Value;
    }

   public static void set(String Key, String Value){
       try {
           @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
           Method method = clz.getDeclaredMethod("set", String.class, String.class);
           method.setAccessible(true);
           method.invoke(clz, Key, Value);
       } catch (Exception E) {
           E.printStackTrace();
       }
   }
}
