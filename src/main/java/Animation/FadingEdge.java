/*
 * Fades the edges of a rectangular drawing region on an Android Canvas, either by erasing the
 * content toward transparency or by painting a solid color over it. Start is called before the
 * content is drawn. It shrinks the fade length to fit, picks the edges to fade, opens offscreen
 * layers in erase mode and records the bounds. End is called after the content. For each fading
 * edge it paints one vertical gradient, scaled, rotated and translated through the shared Matrix,
 * then restores the canvas to the save count Start recorded. Paint, FadeShader and Matrix are
 * reused across edges and calls, so each edge rebuilds the matrix before drawing.
 */
package Animation;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class FadingEdge {

    /**
     * When true, Start fades the left and right edges; VerticalEdges does the same for the top and
     * bottom edges.
     */
    public boolean HorizontalEdges;
    public boolean VerticalEdges;

    /**
     * Requested fade depth in pixels; Start may shrink the drawn strip to half the region, but the
     * gradient span stays at this value.
     */
    public int FadingEdgeLength;
    /**
     * Color painted over the edges; 0 selects erase mode, where the content itself fades to
     * transparency.
     */
    public int SolidColor;

    public Paint Paint;
    public Shader FadeShader;
    public Matrix Matrix;
    /**
     * Color the shader was last built for; it starts at 0 to match the erase shader built in the
     * constructor, so SetFadeColor(0) rebuilds nothing until a color has been used.
     */
    private int LastColor;

    /**
     * Edges chosen by the last Start and read by End.
     */
    private boolean DrawTop = false;
    private boolean DrawBottom = false;
    private boolean DrawLeft = false;
    private boolean DrawRight = false;

    private float TopFadeStrength = 0.0f;
    private float BottomFadeStrength = 0.0f;
    private float LeftFadeStrength = 0.0f;
    private float RightFadeStrength = 0.0f;

    private int Top;
    private int Bottom;
    private int Left;
    private int Right;
    /**
     * Unclamped FadingEdgeLength used as the gradient span, while Length is the clamped depth of
     * the strip that is drawn.
     */
    private float FadeHeight;
    private int Length;

    public static final int HAS_ALPHA_LAYER_SAVE_FLAG = 0x04;
    /**
     * Canvas save count taken by Start; -1 means no Start is pending, and End then does nothing.
     */
    private int SaveCount = -1;

    public FadingEdge() {
        Paint = new Paint();
        Paint.setAntiAlias(true);
        Paint.setFilterBitmap(true);
        Paint.setStyle(android.graphics.Paint.Style.FILL);
        Matrix = new Matrix();
        // Opaque black at y=0 to transparent at y=1. With DST_OUT, drawing it erases the
        // destination in proportion to the source alpha, so content vanishes at the edge and shows
        // fully one unit inward; End scales that unit to the fade length.
        FadeShader = new LinearGradient(0, 0, 0, 1, 0xff000000, 0, Shader.TileMode.CLAMP);
        Paint.setShader(FadeShader);
        Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void SetFadingEdgeLength(int length) {
        FadingEdgeLength = length;
    }

    /**
     * The shader is rebuilt only when the color changes. A nonzero color gives a gradient from
     * that color forced opaque to the same RGB with zero alpha, drawn normally over the content;
     * e.g. 0x80FF0000 gives 0xFFFF0000 to 0x00FF0000. Zero restores the erasing gradient and
     * DST_OUT.
     */
    public void SetFadeColor(final int color) {
        if (color != LastColor) {
            LastColor = color;
            if (color != 0) {
                FadeShader = new LinearGradient(0, 0, 0, 1, color | 0xff000000, color & 0xffffff, Shader.TileMode.CLAMP);
                Paint.setShader(FadeShader);
                Paint.setXfermode(null);
            } else {
                FadeShader = new LinearGradient(0, 0, 0, 1, 0xff000000, 0, Shader.TileMode.CLAMP);
                Paint.setShader(FadeShader);
                Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }
    }

    public void Start(final Canvas canvas, final int left, final int top, final int right, final int bottom) {
        final float height = FadingEdgeLength;
        int length = (int) height;
        boolean drawTop = false;
        boolean drawBottom = false;
        boolean drawLeft = false;
        boolean drawRight = false;
        float topFadeStrength = 0.0f;
        float bottomFadeStrength = 0.0f;
        float leftFadeStrength = 0.0f;
        float rightFadeStrength = 0.0f;
        // If the top and bottom fades would overlap, each takes half the height, e.g. length 40
        // over a region 60 tall gives 30; the horizontal check below may then shrink it again
        // using the width.
        if (VerticalEdges && (top + length > bottom - length)) {
            length = (bottom - top) / 2;
        }
        if (HorizontalEdges && (left + length > right - length)) {
            length = (right - left) / 2;
        }
        // Strength is fixed at 1, so an edge is drawn whenever FadingEdgeLength exceeds 1 pixel,
        // whatever the clamped length.
        if (VerticalEdges) {
            float scale = 1.0f;
            topFadeStrength = Math.max(0.0f, Math.min(1.0f, scale));
            drawTop = topFadeStrength * height > 1.0f;
            bottomFadeStrength = Math.max(0.0f, Math.min(1.0f, scale));
            drawBottom = bottomFadeStrength * height > 1.0f;
        }
        if (HorizontalEdges) {
            float scale = 1.0f;
            leftFadeStrength = Math.max(0.0f, Math.min(1.0f, scale));
            drawLeft = leftFadeStrength * height > 1.0f;
            rightFadeStrength = Math.max(0.0f, Math.min(1.0f, scale));
            drawRight = rightFadeStrength * height > 1.0f;
        }
        // Taken before any layer is opened, so the single restoreToCount in End pops every layer
        // opened here.
        SaveCount = canvas.getSaveCount();
        // In erase mode each fading strip gets an offscreen layer, so DST_OUT clears pixels in
        // that layer rather than in the canvas beneath it.
        if (SolidColor == 0) {
            SetFadeColor(0);
            if (drawTop) {
                canvas.saveLayer(left, top, right, top + length, null, HAS_ALPHA_LAYER_SAVE_FLAG);
            }
            if (drawBottom) {
                canvas.saveLayer(left, bottom - length, right, bottom, null, HAS_ALPHA_LAYER_SAVE_FLAG);
            }
            if (drawLeft) {
                canvas.saveLayer(left, top, left + length, bottom, null, HAS_ALPHA_LAYER_SAVE_FLAG);
            }
            if (drawRight) {
                canvas.saveLayer(right - length, top, right, bottom, null, HAS_ALPHA_LAYER_SAVE_FLAG);
            }
        } else {
            SetFadeColor(SolidColor);
        }
        Left = left;
        Top = top;
        Right = right;
        Bottom = bottom;
        DrawLeft = drawLeft;
        DrawTop = drawTop;
        DrawRight = drawRight;
        DrawBottom = drawBottom;
        LeftFadeStrength = leftFadeStrength;
        TopFadeStrength = topFadeStrength;
        RightFadeStrength = rightFadeStrength;
        BottomFadeStrength = bottomFadeStrength;
        FadeHeight = height;
        Length = length;
    }

    /**
     * Must follow a Start on the same canvas, after the content has been drawn.
     */
    public void End(final Canvas canvas) {
        if (SaveCount == -1) {
            return;
        }
        if (DrawTop) {
            // Maps the unit gradient onto FadeHeight pixels starting at Top, so opacity falls off
            // inward from the edge; the rect is only Length deep, which may be less than
            // FadeHeight after clamping.
            Matrix.setScale(1.0f, FadeHeight * TopFadeStrength);
            Matrix.postTranslate(Left, Top);
            FadeShader.setLocalMatrix(Matrix);
            Paint.setShader(FadeShader);
            canvas.drawRect(Left, Top, Right, Top + Length, Paint);
        }
        if (DrawBottom) {
            Matrix.setScale(1.0f, FadeHeight * BottomFadeStrength);
            // The 180 degree turn makes the gradient run upward, and the translation puts its
            // opaque end on the bottom edge.
            Matrix.postRotate(180.0f);
            Matrix.postTranslate(Left, Bottom);
            FadeShader.setLocalMatrix(Matrix);
            Paint.setShader(FadeShader);
            canvas.drawRect(Left, Bottom - Length, Right, Bottom, Paint);
        }
        if (DrawLeft) {
            Matrix.setScale(1.0f, FadeHeight * LeftFadeStrength);
            // Rotating by -90 maps the gradient's y axis onto +x, so the fade runs rightward from
            // Left; the right edge uses +90 to run leftward from Right.
            Matrix.postRotate(-90.0f);
            Matrix.postTranslate(Left, Top);
            FadeShader.setLocalMatrix(Matrix);
            Paint.setShader(FadeShader);
            canvas.drawRect(Left, Top, Left + Length, Bottom, Paint);
        }
        if (DrawRight) {
            Matrix.setScale(1.0f, FadeHeight * RightFadeStrength);
            Matrix.postRotate(90.0f);
            Matrix.postTranslate(Right, Top);
            FadeShader.setLocalMatrix(Matrix);
            Paint.setShader(FadeShader);
            canvas.drawRect(Right - Length, Top, Right, Bottom, Paint);
        }
        // Drops every layer opened by Start, compositing the faded strips, and marks the pass
        // finished.
        canvas.restoreToCount(SaveCount);
        SaveCount = -1;
    }

    public Shader GetShader() {
        return FadeShader;
    }

    public Paint GetPaint() {
        return Paint;
    }

    /**
     * Sets the shader up the way End does for a left edge, but at any position and span, so
     * callers can draw with GetPaint themselves.
     */
    public void SetDrawLeft(final float fadeHeight, final float left, final float top) {
        Matrix.setScale(1.0f, fadeHeight);
        Matrix.postRotate(-90.0f);
        Matrix.postTranslate(left, top);
        FadeShader.setLocalMatrix(Matrix);
        Paint.setShader(FadeShader);
    }

}
