/*
 * Passes a view's fits-system-windows flag straight through to the View getter and setter.
 */
package UI.Support;

import android.view.View;

/**
 * View 兼容方法
 */
public class ViewCompat {

    public static boolean getFitsSystemWindows(View view) {
        return view.getFitsSystemWindows();
    }

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        view.setFitsSystemWindows(fitSystemWindows);
    }
}
