/*
 * Holds API-level flags that are computed once, when the class initializes, from
 * Build.VERSION.SDK_INT. Each flag is true when the running device's API level is at or above its
 * threshold. The flags are therefore cumulative: on a device at level 30, isAndroid11 and every
 * lower flag are true, while isAndroid12 and every higher flag are false. Callers read the flags
 * as constants instead of comparing SDK_INT themselves.
 */
package Util;

import android.os.Build;

public class AndroidUtil {

    public static final boolean isAndroid4_1 = (Build.VERSION.SDK_INT >= 16);
    public static final boolean isAndroid4_2 = (Build.VERSION.SDK_INT >= 17);
    public static final boolean isAndroid4_3 = (Build.VERSION.SDK_INT >= 18);
    public static final boolean isAndroid4_4 = (Build.VERSION.SDK_INT >= 19);
    public static final boolean isAndroid4_4W = (Build.VERSION.SDK_INT >= 20);
    public static final boolean isAndroid5 = (Build.VERSION.SDK_INT >= 21);
    public static final boolean isAndroid5_MR1 = (Build.VERSION.SDK_INT >= 22);
    public static final boolean isAndroid6 = (Build.VERSION.SDK_INT >= 23);
    public static final boolean isAndroid7 = (Build.VERSION.SDK_INT >= 24);
    public static final boolean isAndroid7_MR1 = (Build.VERSION.SDK_INT >= 25);
    public static final boolean isAndroid8 = (Build.VERSION.SDK_INT >= 26);
    public static final boolean isAndroid8_MR1 = (Build.VERSION.SDK_INT >= 27);
    public static final boolean isAndroid9 = (Build.VERSION.SDK_INT >= 28);
    public static final boolean isAndroid10 = (Build.VERSION.SDK_INT >= 29);
    public static final boolean isAndroid11 = (Build.VERSION.SDK_INT >= 30);
    public static final boolean isAndroid12 = (Build.VERSION.SDK_INT >= 31);//Build.VERSION_CODES.S
    /**
     * Level 32 lies between the thresholds of isAndroid12 (31) and isAndroid13 (33).
     */
    public static final boolean isAndroid12_V2 = (Build.VERSION.SDK_INT >= 32);
    public static final boolean isAndroid13 = (Build.VERSION.SDK_INT >= 33);//Build.VERSION_CODES.TIRAMISU=33
    public static final boolean isAndroid14 = (Build.VERSION.SDK_INT >= 34);
    public static final boolean isAndroid15 = (Build.VERSION.SDK_INT >= 35);

}
