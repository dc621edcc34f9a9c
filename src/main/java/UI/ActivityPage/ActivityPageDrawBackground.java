/*
 * Drawing hook for the area behind a page during page switches. It stores the view size and an
 * animation length, draws nothing by default, and forwards redraw requests to an optional
 * UpdateDraw callback.
 */
package UI.ActivityPage;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Activity页面切换时的背景绘制
 */
public class ActivityPageDrawBackground {
    public int ViewWidth = 0;
    public int ViewHeight = 0;
    public int AnimationDuration = 912;
    public UpdateDraw UpdateDrawHander;

    public void SetSize(int Width, int Height) {
        ViewWidth = Width;
        ViewHeight = Height;
    }

    public boolean OnDrawPageBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint) {
        // The base version paints nothing and returns false; a subclass overrides this to draw.
        return false;
    }

    public void PostInvalidate() {
        // Redraw requests are dropped until a handler is assigned to UpdateDrawHander.
        if (UpdateDrawHander != null) {
            UpdateDrawHander.PostInvalidate();
        }
    }

    public void PostInvalidateDelayed(long DelayMilliSeconds) {
        if (UpdateDrawHander != null) {
            UpdateDrawHander.PostInvalidateDelayed(DelayMilliSeconds);
        }
    }

    public interface UpdateDraw {
        void PostInvalidate();

        void PostInvalidateDelayed(long DelayMilliSeconds);
    }
}
