package UI.Support;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Path 兼容方法
 */
public class PathCompat {

    /**
     * Adds the arc of the oval inside left, top, right, bottom as a new contour, from startAngle
     * through sweepAngle degrees (a sweep of 360 gives the whole oval).
     */
    public static void addArc(Path path, float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        path.addArc(new RectF(left, top, right, bottom), startAngle, sweepAngle);
    }
}
