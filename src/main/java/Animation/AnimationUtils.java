/*
 * Tracks the display refresh rate for the animation classes. init queries the default display and
 * stores its rate in the shared static RefreshRate, which Animator reads for frame timing. It also
 * picks the highest-rate display mode so setRefreshRate can request it for a window, and registers
 * a listener that refreshes RefreshRate whenever a display changes. release unregisters that
 * listener and drops the monitor and manager, so init can run again afterwards.
 */
package Animation;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AnimationUtils {

    public static final AnimationUtils INSTANCE = new AnimationUtils();

    /**
     * Shared by every Animator; animators read it when constructed or configured, so a later
     * change affects only animators set up afterwards.
     */
    public static int RefreshRate = 60;
    /**
     * Scales frame-count durations and all delays; 2f doubles them, so larger values give slower
     * animations.
     */
    public static float AnimationSpeed = 1f;

    public RefreshRateMonitor refreshRateMonitor;
    public DisplayManager displayManager;
    private CustomDisplayListener customDisplayListener;

    private Display.Mode preferredDisplayMode;

    /**
     * 释放资源
     */
    public void release() {
        if (refreshRateMonitor != null) {
            refreshRateMonitor.exit();
            refreshRateMonitor = null;
        }
        if (displayManager != null) {
            if (customDisplayListener != null) {
                displayManager.unregisterDisplayListener(customDisplayListener);
                customDisplayListener = null;
            }
            displayManager = null;
        }
    }

    /**
     * Each part is set up only while its field is null, so repeated calls do nothing until release
     * clears the fields.
     */
    public void init(final Context Context) {
        if (Context == null) {
            return;
        }
        if (refreshRateMonitor == null) {
            refreshRateMonitor = new RefreshRateMonitor();
            refreshRateMonitor.start();
        }
        if (displayManager == null) {
            displayManager = (DisplayManager) Context.getSystemService(Context.DISPLAY_SERVICE);
            if (customDisplayListener == null) {
                customDisplayListener = new CustomDisplayListener(displayManager);
                // A null handler delivers the listener's callbacks on the calling thread's looper.
                displayManager.registerDisplayListener(customDisplayListener, null);
            }
            WindowManager systemService = (WindowManager) Context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

            if (Build.VERSION.SDK_INT >= 23) {
                // Keeps the first mode with the highest refresh rate; on a tie the earlier mode
                // stays.
                Display.Mode[] supportedModes = defaultDisplay.getSupportedModes();
                preferredDisplayMode = supportedModes[0];
                for (int i = 1; i < supportedModes.length; i++) {
                    Display.Mode mode = supportedModes[i];
                    if (mode.getRefreshRate() > preferredDisplayMode.getRefreshRate()) {
                        preferredDisplayMode = mode;
                    }
                }
            }
            RefreshRate = getRefreshRate(defaultDisplay);
        }
    }

    /**
     * Does nothing below API 23 or before init has chosen a mode; otherwise the window asks the
     * system for that mode and its rate.
     */
    public void setRefreshRate(Window window) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (preferredDisplayMode != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.preferredDisplayModeId = preferredDisplayMode.getModeId();
                params.preferredRefreshRate = preferredDisplayMode.getRefreshRate();
                window.setAttributes(params);
            }
        }
    }

    // 获取屏幕刷新率
    public static int getRefreshRate(final View view) {
        if (view == null) {
            // A missing view falls back to 60, and a view without a display falls through to the
            // shared rate.
            return 60;
        }
        return getRefreshRate(view.getDisplay());
    }

    // 获取屏幕刷新率
    public static int getRefreshRate(final Display display) {
        // The cast truncates, so a display at 59.94 Hz reports 59.
        return (int) _getRefreshRate(display);
    }

    // 获取屏幕刷新率
    private static float _getRefreshRate(final Display display) {
        // Any exception leaves the value read so far, normally this 60 Hz default.
        float _RefreshRate = 60.0f;
        try {
            // With no display, the last known shared rate is used if it is positive, otherwise 60.
            if (display != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Display.Mode mode = display.getMode();
                    _RefreshRate = mode.getRefreshRate();
                } else {
                    _RefreshRate = display.getRefreshRate();
                }
            } else if (RefreshRate > 0) {
                _RefreshRate = RefreshRate;
            }
        } catch (Exception e) {
        }
        return _RefreshRate;
    }

    private static class CustomDisplayListener implements DisplayManager.DisplayListener {

        private DisplayManager displayManager;

        public CustomDisplayListener(DisplayManager displayManager) {
            this.displayManager = displayManager;
        }

        @Override
        public void onDisplayAdded(int displayId) {

        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Updates the shared rate from whichever display changed, not only the default one.
            Display display = displayManager.getDisplay(displayId);
            RefreshRate = getRefreshRate(display);
        }
    }
}
