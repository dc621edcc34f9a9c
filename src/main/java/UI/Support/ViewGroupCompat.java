package UI.Support;

import android.view.ViewGroup;

/**
 * ViewGroup 兼容方法
 */
public class ViewGroupCompat {

    /**
     * With splitting off, every pointer of a multi-touch gesture goes to the child that took the
     * first one.
     */
    public static void setMotionEventSplittingEnabled(ViewGroup group, boolean split) {
        group.setMotionEventSplittingEnabled(split);
    }
}
