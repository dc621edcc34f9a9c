/*
 * Static helpers that adjust a Window's system bars, display-cutout layout and keep-screen-on
 * flag, and show or hide the soft keyboard. Several of them read and rewrite the decor view's
 * system UI visibility bits. immersiveSystemUI replaces that whole bit set, so calling it after
 * setDarkStatusBar or setStatusBarHide discards their bits; call those afterwards if both effects
 * are wanted.
 */
package UI.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/** @noinspection ConstantConditions*/
public class WindowHelper {

    public static void setDarkStatusBar(Window window, boolean enableDarkStatusBar) {
        // The light-status-bar bit exists from API 23; on older releases the call does nothing.
        if (Build.VERSION.SDK_INT < 23) return;
        View decorView = window.getDecorView();
        if (decorView != null) {
            int flags = decorView.getSystemUiVisibility();
            // true sets the light-status-bar bit, which makes the system draw dark icons over a
            // light bar; false clears it. The read-modify-write keeps all other visibility bits as
            // they were.
            if (enableDarkStatusBar) {
                flags |= 0x00002000; // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~0x00002000; // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }


    public static void setStatusBarLightColor(Window window) {
        setDarkStatusBar(window, false);
    }

    public static void immersiveSystemUI(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Assigns rather than ORs, so earlier visibility bits, including the light-status-bar and
        // fullscreen ones, are lost.
        window.getDecorView().setSystemUiVisibility(
                0 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarHide(Window window, boolean enable) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            int flags = decorView.getSystemUiVisibility();
            if (enable) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static void setLayoutInDisplayCutoutMode(Window window, boolean enable) {
        // Below API 28 the cutout mode is left unchanged.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                layoutParams.layoutInDisplayCutoutMode = (enable) ?
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                // Changes to the parameters from getAttributes take effect only once they are
                // passed back through setAttributes.
                window.setAttributes(layoutParams);
            }
        }
    }


    public static void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Any exception, such as a missing input method service, is swallowed and the keyboard is
        // left as it is.
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {

        }
    }
}
