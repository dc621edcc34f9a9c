/*
 * Returns true when the lowercased manufacturer or brand string contains one fixed marker, or the
 * lowercased build display string contains another; a null field is skipped, not matched.
 */
package music.hifistatus;

public class ModelTools {
    public static boolean IsFlyme()
    {
        if (android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.toLowerCase().contains("meizu"))
            return true;
        if (android.os.Build.BRAND!=null && android.os.Build.BRAND.toLowerCase().contains("meizu"))
            return true;
        return android.os.Build.DISPLAY != null && android.os.Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
