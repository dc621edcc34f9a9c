/*
 * Fades a view's edges when drawing on an Android canvas: the caller calls Start before drawing
 * its content and End afterwards. Start records the canvas save count and, when SolidColor is 0,
 * opens offscreen layers. End paints a stretched, rotated gradient over each enabled edge and
 * restores the canvas. With a nonzero SolidColor, the gradient is painted in that color instead of
 * erasing content.
 */
package UI.Widget;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;

public class FadingEdge
{// {{{
	/**
	 * Passed as the save flags to the pre-API-28 saveLayer call in DrawAlpha.
	 */
	public static final int HAS_ALPHA_LAYER_SAVE_FLAG = 4;
	public boolean VerticalEdges, HorizontalEdges;
	public int FadingEdgeLength, SolidColor;
	public Paint Paint;
	public Matrix Matrix;
	public Shader GradientShader;
	private boolean DrawTop = false, DrawBottom = false, DrawLeft = false, DrawRight = false;
	private float TopFadeStrength = 0.0f, BottomFadeStrength = 0.0f, LeftFadeStrength = 0.0f, RightFadeStrength = 0.0f;
	private float FadeHeight;
	/**
	 * A SaveCount of -1 means no Start is pending; End uses it as its guard and resets it.
	 */
	private int Top, Left, Bottom, Right, Length, LastColor, SaveCount = -1;

	public FadingEdge()
	{// {{{
		Paint = new Paint();
		Paint.setAntiAlias(true);
		Paint.setFilterBitmap(true);
		Paint.setStyle(android.graphics.Paint.Style.FILL);
		Matrix = new Matrix();
		// Unit-height vertical gradient, opaque at y=0 and transparent at y=1; with DST_OUT it
		// erases destination pixels in proportion to its alpha, and End stretches and rotates it
		// per edge.
		GradientShader = new LinearGradient(0, 0, 0, 1, 0xff000000, 0, Shader.TileMode.CLAMP);
		Paint.setShader(GradientShader);
		Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}// }}}

	public void SetFadingEdgeLength(int Length)
	{// {{{
		FadingEdgeLength = Length;
	}// }}}

	public void SetTopFadingEdgeEnabled(boolean Enabled)
	{// {{{
		DrawTop = Enabled;
	}// }}}

	public void SetBottomFadingEdgeEnabled(boolean Enabled)
	{// {{{
		DrawBottom = Enabled;
	}// }}}

	public void SetLeftFadingEdgeEnabled(boolean Enabled)
	{// {{{
		DrawLeft = Enabled;
	}// }}}

	public void SetRightFadingEdgeEnabled(boolean Enabled)
	{// {{{
		DrawRight = Enabled;
	}// }}}

	public void SetFadeColor(final int c)
	{// {{{
		// Skips rebuilding the shader when the color is unchanged; LastColor starts at 0, matching
		// the erase shader the constructor sets up.
		if (c != LastColor)
		{
			LastColor = c;
			if (c != 0)
			{
				// Opaque c fading to transparent c, drawn normally so the edge blends into a solid
				// background instead of erasing.
				GradientShader = new LinearGradient(0, 0, 0, 1, c | 0xff000000, c & 0xffffff, Shader.TileMode.CLAMP);
				Paint.setShader(GradientShader);
				Paint.setXfermode(null);
			}
			else
			{
				GradientShader = new LinearGradient(0, 0, 0, 1, 0xff000000, 0, Shader.TileMode.CLAMP);
				Paint.setShader(GradientShader);
				Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			}
		}
	}// }}}

	public void Start(final Canvas canvas, final int l, final int t, final int r, final int b)
	{// {{{
		// With zero length nothing is saved, SaveCount stays -1 and End returns at once.
		if (FadingEdgeLength == 0)
			return;
		float tfs = 0f, bfs = 0f, lfs = 0f, rfs = 0f, fh;
		int len;
		fh = FadingEdgeLength;
		len = (int) fh;

		if (DrawTop)
			tfs = 1f;
		if (DrawBottom)
			bfs = 1f;
		if (DrawLeft)
			lfs = 1f;
		if (DrawRight)
			rfs = 1f;
		// Taken before any layer is saved so End's single restoreToCount pops every layer opened
		// here.
		SaveCount = canvas.getSaveCount();

		if (SolidColor == 0)
		{
			SetFadeColor(0);
			// DST_OUT must act on an offscreen layer or it would erase what lies beneath the view;
			// from API 28 one layer covers the rect, earlier one layer per enabled edge.
			if (Build.VERSION.SDK_INT >= 28)
				canvas.saveLayerAlpha(l, t, r, b, 0xff);
			else
			{
				if (DrawTop)
					DrawAlpha(canvas, l, t, r, t + len);
				if (DrawBottom)
					DrawAlpha(canvas, l, b - len, r, b);
				if (DrawLeft)
					DrawAlpha(canvas, l, t, l + len, b);
				if (DrawRight)
					DrawAlpha(canvas, r - len, t, r, b);
			}
		}
		else
			SetFadeColor(SolidColor);

		// Kept for End, which runs after the caller has drawn into the layers.
		Top = t;
		Left = l;
		Right = r;
		Bottom = b;
		LeftFadeStrength = lfs;
		TopFadeStrength = tfs;
		RightFadeStrength = rfs;
		BottomFadeStrength = bfs;
		FadeHeight = fh;
		Length = len;
	}// }}}

	public void End(final Canvas canvas)
	{// {{{
		if (SaveCount == -1)
			return;
		if (DrawTop)
		{
			// Example: length 20 and top 100 give a gradient from opaque at y=100 to transparent
			// at y=120.
			Matrix.setScale(1, FadeHeight * TopFadeStrength);
			Matrix.postTranslate(Left, Top);
			GradientShader.setLocalMatrix(Matrix);
			Paint.setShader(GradientShader);
			canvas.drawRect(Left, Top, Right, Top + Length, Paint);
		}
		if (DrawBottom)
		{
			Matrix.setScale(1, FadeHeight * BottomFadeStrength);
			// Rotating by 180 maps the unit gradient onto [-h, 0], so after translation it runs
			// from Bottom (opaque) up to Bottom minus h.
			Matrix.postRotate(180);
			Matrix.postTranslate(Left, Bottom);
			GradientShader.setLocalMatrix(Matrix);
			Paint.setShader(GradientShader);
			canvas.drawRect(Left, Bottom - Length, Right, Bottom, Paint);
		}
		if (DrawLeft)
		{
			Matrix.setScale(1, FadeHeight * LeftFadeStrength);
			// Rotating by -90 turns the gradient horizontal, running rightward from Left; the 90
			// below runs leftward from Right.
			Matrix.postRotate(-90.0f);
			Matrix.postTranslate(Left, Top);
			GradientShader.setLocalMatrix(Matrix);
			Paint.setShader(GradientShader);
			canvas.drawRect(Left, Top, Left + Length, Bottom, Paint);
		}
		if (DrawRight)
		{
			Matrix.setScale(1, FadeHeight * RightFadeStrength);
			Matrix.postRotate(90);
			Matrix.postTranslate(Right, Top);
			GradientShader.setLocalMatrix(Matrix);
			Paint.setShader(GradientShader);
			canvas.drawRect(Right - Length, Top, Right, Bottom, Paint);
		}
		// Composites any saved layers back with their erased edges.
		canvas.restoreToCount(SaveCount);
		SaveCount = -1;
	}// }}}

	public Shader GetShader()
	{// {{{
		return GradientShader;
	}// }}}

	public Paint GetPaint()
	{// {{{
		return Paint;
	}// }}}

	/**
	 * Positions the shader for a left edge of height h at (l, t) without drawing; the caller then
	 * paints with GetPaint.
	 */
	public void SetDrawLeft(final float h, final float l, final float t)
	{// {{{
		Matrix.setScale(1, h);
		Matrix.postRotate(-90.0f);
		Matrix.postTranslate(l, t);
		GradientShader.setLocalMatrix(Matrix);
		Paint.setShader(GradientShader);
	}// }}}

	private static void DrawAlpha(final Canvas canvas, final int l, final int t, final int r, final int b)
	{// {{{
		if (Build.VERSION.SDK_INT >= 28)
			canvas.saveLayerAlpha(l, t, r, b, 0xff);
		else
			canvas.saveLayer(l, t, r, b, null, HAS_ALPHA_LAYER_SAVE_FLAG);
	}// }}}
}// }}}
