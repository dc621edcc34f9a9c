/*
 * Keeps a static flag for whether the current configuration is in light mode, refreshed by update
 * from a Context or a Configuration.
 */
package App;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class Theme
{
    public static boolean isLightTheme = true;

    public static void update(Context Context)
    {
        update(Context.getResources().getConfiguration());
    }

    public static void update( Configuration Configuration)
    {
        isLightTheme = isLightMode( Configuration );
    }

    public static boolean isLightMode( Configuration Configuration)
    {
        if (Build.VERSION.SDK_INT >= 30)
            return ! Configuration.isNightModeActive();

        // Before API 30 the night bits are masked out of uiMode; only UI_MODE_NIGHT_NO counts as
        // light, so an undefined night mode reads as dark.
        return ( Configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK ) == Configuration.UI_MODE_NIGHT_NO;
    }
}
