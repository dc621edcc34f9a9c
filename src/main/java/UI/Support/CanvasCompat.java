/*
 * Draws a rounded rectangle from four edge coordinates by wrapping them in a new RectF for
 * Canvas.drawRoundRect.
 */
package UI.Support;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Canvas 兼容方法
 */
public class CanvasCompat {

    public static void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        canvas.drawRoundRect(new RectF(left, top, right, bottom), rx, ry, paint);
    }
}
