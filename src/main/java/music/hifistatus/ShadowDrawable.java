/*
 * Draws a rounded rectangle or a circle, filled with one color or a horizontal gradient, with a
 * soft shadow, and caches the result in a bitmap. setBounds insets the bounds by shadow radius
 * plus offset on every side to get the shape rectangle. draw rebuilds the cache only when that
 * rectangle differs from the last one drawn, then draws the bitmap at the canvas origin.
 * SetShadowDrawable builds one and installs it as a view background, and Release frees the cached
 * bitmap.
 */
package music.hifistatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ShadowDrawable extends Drawable {

    public static final int SHAPE_ROUND = 1;

    public static final int SHAPE_CIRCLE = 2;

    private int shadowRadiu = 10;

    private int shadowColor = Color.BLACK;

    private int shape = SHAPE_ROUND;

    private int shapeRadiu = 10;

    private int offsetX = 10;

    private int offsetY = 10;

    private int[] backgroundColor = {Color.parseColor("#5E5E5E")};

    private boolean AllShadow = false;

    private Paint ShadowPaint, BackgroundPaint;

    private Canvas CacheCanvas;

    private Bitmap cacheBitmap;

    private RectF Rect, CacheRect;

    /**
     * Clears no paint flags and turns on anti-aliasing and bitmap filtering for every canvas this
     * filter is set on.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ShadowDrawable(int shape, int[] backgroundColor, int shapeRadiu, int shadowColor, int shadowRadiu,
                          int offsetX, int offsetY) {
        this.shape = shape;
        this.backgroundColor = backgroundColor;
        this.shapeRadiu = shapeRadiu;
        this.shadowRadiu = shadowRadiu;
        this.shadowColor = shadowColor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        CacheCanvas = new Canvas();
        CacheCanvas.setDrawFilter(paintFlagsDrawFilter);
        CacheRect = new RectF();
        ShadowPaint = new Paint();
        // Starts fully transparent; draw replaces the color with the first background color, and
        // with a null background the shadow paint stays transparent while BackgroundPaint keeps
        // Paint's default black.
        ShadowPaint.setColor(0x00000000);
        ShadowPaint.setAntiAlias(true);
        ShadowPaint.setShadowLayer(shadowRadiu, offsetX, offsetY, shadowColor);
        ShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        BackgroundPaint = new Paint();
        BackgroundPaint.setAntiAlias(true);
    }

    private void ReleaseCacheBitmap() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        float Scale = 1;
        // Scale is fixed at 1, so each inset equals the raw field value. Example: bounds
        // (0,0,200,100) with radius 10 and offsets 10 give the shape rectangle (20,20,180,80).
        int BoundsShadowRadiu = (int) (shadowRadiu * Scale);
        int BoundsOffsetX = (int) (offsetX * Scale);
        int BoundsOffsetY = (int) (offsetY * Scale);
        super.setBounds(left, top, right, bottom);
        Rect = new RectF(
                left + BoundsShadowRadiu + BoundsOffsetX,
                top + BoundsShadowRadiu + BoundsOffsetY,
                right - BoundsShadowRadiu - BoundsOffsetX,
                bottom - BoundsShadowRadiu - BoundsOffsetY
        );
    }

    @Override
    public void draw(Canvas canvas) {
        // This filter is set on the caller's canvas and is not restored afterwards.
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // setBounds must have run first, since Rect is only created there. Comparing with the
        // cached rectangle means a plain redraw at the same bounds reuses the bitmap.
        if (!CacheRect.equals(Rect)) {
            // left plus right equals bounds.left plus bounds.right, because the insets cancel.
            // With (20,20,180,80) the bitmap is 200 by 100; an odd sum such as 201 is rounded up
            // to 202. Empty bounds give 0, and createBitmap throws for a zero size.
            int Width = (int) (Rect.left + Rect.right);
            if (Width % 2 != 0) Width += 1;
            int Height = (int) (Rect.top + Rect.bottom);
            if (Height % 2 != 0) Height += 1;
            ReleaseCacheBitmap();
            cacheBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
            CacheCanvas.setBitmap(cacheBitmap);
            CacheCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            CacheRect.set(Rect);
            if (backgroundColor != null) {
                if (backgroundColor.length == 1) {
                    BackgroundPaint.setColor(backgroundColor[0]);
                } else {
                    // Both gradient points share one y, so colors vary only along x from the
                    // shape's left edge to its right; null positions spread the colors evenly, and
                    // CLAMP repeats the end colors beyond them.
                    BackgroundPaint.setShader(new LinearGradient(Rect.left, Rect.height() / 2, Rect.right, Rect.height() / 2, backgroundColor, null, Shader.TileMode.CLAMP));
                    BackgroundPaint.setColor(backgroundColor[0]);
                }
                // The shadow shape is drawn in the fill color so the blurred shadowColor layer
                // forms beneath the same outline that BackgroundPaint then paints over.
                ShadowPaint.setColor(backgroundColor[0]);
            }
            // Four directional passes at alpha 0x3f replace the single pass at 0x7f when AllShadow
            // is set, so their combined shadow stays near the single-pass strength.
            if (AllShadow)
                ShadowPaint.setAlpha(0x3f);
            else
                ShadowPaint.setAlpha(0x7f);

            if (shape == SHAPE_ROUND) {
                if (AllShadow) {
                    // Each pass shifts the shadow along one axis only (left, right, up, then
                    // down), so together they surround the shape instead of falling to one corner.
                    ShadowPaint.setShadowLayer(shadowRadiu, -offsetX, 0, shadowColor);
                    CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, offsetX, 0, shadowColor);
                    CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, 0, -offsetY, shadowColor);
                    CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, 0, offsetY, shadowColor);
                    CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, ShadowPaint);
                } else {
                    ShadowPaint.setShadowLayer(shadowRadiu, offsetX, offsetY, shadowColor);
                    CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, ShadowPaint);
                }

                // The fill is drawn last, on top of the shadow shape, at the same rectangle and
                // corner radius.
                CacheCanvas.drawRoundRect(Rect, shapeRadiu, shapeRadiu, BackgroundPaint);
            } else {
                if (AllShadow) {
                    ShadowPaint.setShadowLayer(shadowRadiu, -offsetX, 0, shadowColor);
                    // The circle radius is half the shorter side of the shape rectangle; for
                    // (20,20,180,80) the circle is centered at (100,50) with radius 30.
                    CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, offsetX, 0, shadowColor);
                    CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, 0, -offsetY, shadowColor);
                    CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, ShadowPaint);
                    ShadowPaint.setShadowLayer(shadowRadiu, 0, offsetY, shadowColor);
                    CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, ShadowPaint);
                } else {
                    ShadowPaint.setShadowLayer(shadowRadiu, offsetX, offsetY, shadowColor);
                    CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, ShadowPaint);
                }
                CacheCanvas.drawCircle(Rect.centerX(), Rect.centerY(), Math.min(Rect.width(), Rect.height()) / 2, BackgroundPaint);
            }
            // The bitmap is drawn with BackgroundPaint, so the alpha of the first background color
            // also scales the cached image.
            canvas.drawBitmap(cacheBitmap, 0, 0, BackgroundPaint);
        } else {
            canvas.drawBitmap(cacheBitmap, 0, 0, BackgroundPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only ShadowPaint, which draws into the cache: the next rebuild resets its alpha
        // to 0x7f or 0x3f, and until the rectangle changes the existing bitmap is reused.
        ShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ShadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the new drawable even when Target is null, so the caller can attach it elsewhere.
     */
    public static Drawable SetShadowDrawable(View Target, int Shaper, int[] BackgroundColor, int ShapeRadius,
                                             int ShadowColor, int ShadowRadius, int OffsetX, int OffsetY) {
        ShadowDrawable Shadow = new ShadowDrawable(Shaper, BackgroundColor, ShapeRadius, ShadowColor, ShadowRadius, OffsetX, OffsetY);
        if (Target != null) {
            Target.setBackground(Shadow);
        }
        return Shadow;
    }

    public void Release() {
        // After this call, draw makes a new bitmap only if the shape rectangle has changed since
        // the last rebuild.
        ReleaseCacheBitmap();
    }

    @Override
    protected void finalize() throws Throwable {
        Release();
        super.finalize();
    }
}
