/*
 * Fills a circle with a radial color gradient centered on that circle, keeping the gradient as a
 * cached shader. The constructor and Init(X, Y, Radius) rebuild the shader whenever the geometry
 * changes, and Draw puts it on the caller's Paint before drawing.
 */
package music.hifistatus;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/*
 * 绘制漫反射部件
 * */
class DiffuseParts {
    public float X, Y;
    public float Radius;
    public int[] Colors;
    public float[] Position;
    private RadialGradient RadialGradient;

    public void Release() {
        this.Colors = null;
        this.RadialGradient = null;
        this.Position = null;
    }

    public DiffuseParts(float X, float Y, float Radius, int[] Colors, float[] Position) {
        this.X = X;
        this.Y = Y;
        this.Radius = Radius;
        this.Colors = Colors;
        this.Position = Position;
        Init();
    }

    private void Init() {
        // RadialGradient needs at least two colors and a Position array of equal length or null,
        // otherwise it throws.
        RadialGradient = new RadialGradient(X, Y, Radius, Colors, Position, Shader.TileMode.CLAMP);
    }

    public void Init(float X, float Y, float Radius) {
        this.X = X;
        this.Y = Y;
        this.Radius = Radius;
        Init();
    }

    public void Draw(Canvas Canvas, Paint Paint, Matrix Matrix) {
        // Matrix moves only the gradient, not the circle drawn, and the Paint keeps this shader
        // after the call.
        RadialGradient.setLocalMatrix(Matrix);
        Paint.setShader(RadialGradient);
        Canvas.drawCircle(X, Y, Radius, Paint);
    }
}
