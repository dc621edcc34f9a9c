/*
 * Draws a rectangle filled with a linear colour gradient. The gradient runs from (StartX, StartY)
 * to (EndX, EndY) over Colors, and the rectangle is Width by Height. The shader is built from the
 * public fields when the object is constructed, and again whenever Init(...) changes the geometry.
 * Draw then positions that shader with a caller-supplied matrix, so it can move without being
 * rebuilt. Release drops both the colours and the shader, so Draw must not run after it.
 */
package music.hifistatus;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/***************************************************************************
 * 线性渐变，分块
 **************************************************************************/
class LinearGradientParts
{
    public float Width;
    public float Height;
    public float StartX;
    public float StartY;
    public float EndX;
    public float EndY;
    public int[] Colors;

    private LinearGradient gradient;

    public void Release()
    {
        Colors = null;
        gradient = null;
    }

    public LinearGradientParts(float width, float height,
                               float startX, float startY,
                               float endX, float endY,
                               int[] colors)
    {
        this.Width = width;
        this.Height = height;
        this.StartX = startX;
        this.StartY = startY;
        this.EndX = endX;
        this.EndY = endY;
        this.Colors = colors;
        Init();
    }

    private void Init()
    {
        // With null positions the colours are spread evenly along the line. CLAMP repeats the end
        // colours beyond both end points. Android rejects a colour array with fewer than two
        // entries.
        this.gradient = new LinearGradient(StartX, StartY, EndX, EndY, Colors,
                null, Shader.TileMode.CLAMP);
    }

    /**
     * Changes only the geometry; the shader is rebuilt with the Colors already held.
     */
    public void Init(float width, float height,
                     float startX, float startY,
                     float endX, float endY)
    {
        this.Width = width;
        this.Height = height;
        this.StartX = startX;
        this.StartY = startY;
        this.EndX = endX;
        this.EndY = endY;
        Init();
    }

    //设置Shader，绘制
    public void Draw(Canvas canvas, Paint paint, Matrix transform)
    {
        // The local matrix moves or scales the gradient inside the fixed rectangle without
        // reallocating the shader.
        gradient.setLocalMatrix(transform);
        paint.setShader(gradient);
        // The rectangle always starts at the canvas origin; the canvas transform decides where it
        // lands on screen.
        canvas.drawRect(0, 0, Width, Height, paint);
    }
}
