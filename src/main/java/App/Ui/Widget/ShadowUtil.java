/*
 * Draws a soft shadow band just inside a Width by Height rectangle on an Android Canvas. Four
 * quarter-circle corners are filled by radial gradients and four straight edges by linear
 * gradients, each stroked with one shared Paint. That paint's stroke width is the band thickness,
 * ShadowMaxLength, and its shader is swapped before every draw call. The gradient runs from the
 * first color on the inner side to the last color at the rectangle's border, so by default the
 * band fades from translucent black to clear. The constructors run Init before Set, so Paint
 * exists before Draw is called.
 */
package App.Ui.Widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ShadowUtil 	// 阴影工具类
{
	private int[] GradientColors;	// 渲染Shader的颜色数组
	/**
	 * Stop offsets for GradientColors. Null lets Android space the colors evenly; a non-null array
	 * must have the same length as GradientColors for the gradients built in Draw.
	 */
	private float[] GradientPositions;
	private float ShadowMaxLength;	// 阴影最大长度
	private float ShadowInscribedRadius;	// 阴影的内切圆半径
	/**
	 * Shared stroke paint created once in Init. Draw resets its width and shader on each call, and
	 * the last shader stays on it afterward.
	 */
	private Paint Paint;
	/**
	 * Two-point buffer (x0, y0, x1, y1) for one drawLines segment. The four buffers are refilled
	 * on every Draw rather than allocated.
	 */
	private float[] PTSLeft = new float[4];
	private float[] PTSTop = new float[4];
	private float[] PTSRight = new float[4];
	private float[] PTSBottom = new float[4];
	
	/**
	 * Stores both sizes, then calls Set(), which also resets GradientColors to the default pair
	 * and clears GradientPositions, so custom colors must be applied after this call.
	 */
	public void Set(float ShadowMaxLength, float ShadowInscribedRadius)
	{
		this.ShadowMaxLength = ShadowMaxLength;
		this.ShadowInscribedRadius = ShadowInscribedRadius;
		Set();
	}

	private void Init()
	{
		if(Paint == null)
		{
			Paint = new Paint();
			Paint.setColor(Color.BLACK);
			Paint.setAntiAlias(true);
			Paint.setStrokeWidth(ShadowMaxLength);
			Paint.setStyle(android.graphics.Paint.Style.STROKE);
		}
		
		// Both colors are fully transparent here; each constructor calls Set right after, which
		// replaces them.
		GradientColors = new int[]{0x00000000, 0x00000000};
	}
	
	private void Set()
	{
		// Paint is null only if Set runs before Init.
		if(Paint != null)
			Paint.setStrokeWidth(ShadowMaxLength);
		
		int[] colors = new int[2];
	    colors[1] = 0x00000000;
	    // The shifts of zero give red, green and blue of 0, so the first stop is black at alpha
	    // 0x66 (102 of 255) and the second is clear.
	    colors[0] = Color.argb(0x66/*半透明度*/, (0x00000000>> 16)&0xFF, (0x00000000>> 8)&0xFF, (0x00000000>> 0)&0xFF);
	    GradientColors = colors;
	    GradientPositions = null;
	}
	
	/**
	 * Paints inside (0, 0) to (Width, Height). It uses round corners when the inscribed radius is
	 * at least the band thickness, and otherwise corners built as if the radius were zero.
	 */
	public void Draw(Canvas canvas, float Width, float Height)
	{
		float ShadowRadius = ShadowInscribedRadius;
		// Applied on every draw because SetShadowMaxLength changes only the field.
		Paint.setStrokeWidth(ShadowMaxLength);
		// Leaves a one-unit gap between each corner arc's end and the straight edge next to it.
		float Space = 1;
		if(ShadowRadius >= ShadowMaxLength)	// 阴影半径 >= 阴影最大长度
		{
			// The arc radius sits mid-band, so a stroke of width L covers distances r to r + L
			// from the corner center. For example, r = 10 and L = 10 give arc radius 15 and a ring
			// from 10 to 20.
			float ShadowRadiusOuter = ShadowRadius + ShadowMaxLength / 2;	// 阴影的外圆半径
			// With r = 10 and L = 10 the gradient radius is 20, so the ring's inner edge sits at t
			// = 0.5 (alpha 0x33) and fades to 0 at 20.
			float RadialGradientRadius = ShadowRadiusOuter + ShadowMaxLength / 2;
			// RadialGradient throws on a radius that is not positive, so nonpositive sizes draw
			// nothing.
			if(RadialGradientRadius <= 0)
				return;
			// Each box is 2 * outer wide and inset by L/2, so the stroke's outer edge touches the
			// border. Its center, (L/2 + outer, L/2 + outer) for the top left, matches the
			// gradient center below.
			RectF LeftTopRectF = new RectF(ShadowMaxLength / 2, ShadowMaxLength / 2,
					ShadowRadiusOuter * 2 + ShadowMaxLength / 2, ShadowRadiusOuter * 2 + ShadowMaxLength / 2);
			RectF RightTopRectF = new RectF(Width - ShadowRadiusOuter * 2 - ShadowMaxLength / 2, ShadowMaxLength / 2,
					Width - ShadowMaxLength / 2, ShadowRadiusOuter * 2 + ShadowMaxLength / 2);
			RectF LeftBottomRectF = new RectF(ShadowMaxLength / 2, Height - ShadowRadiusOuter * 2 - ShadowMaxLength / 2,
					ShadowRadiusOuter * 2 + ShadowMaxLength / 2, Height - ShadowMaxLength / 2);
			RectF RightBottomRectF = new RectF(Width - ShadowRadiusOuter * 2 - ShadowMaxLength / 2, Height - ShadowRadiusOuter * 2 - ShadowMaxLength / 2,
					Width - ShadowMaxLength / 2, Height - ShadowMaxLength / 2);
			
	        RadialGradient radialShader = new RadialGradient(ShadowMaxLength / 2 + ShadowRadiusOuter, ShadowRadiusOuter + ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        // Starting at -90 and sweeping -90 goes counterclockwise from the top to the left,
	        // giving the top-left quarter; each later call picks the quarter facing its own
	        // corner.
	        canvas.drawArc(LeftTopRectF, -90, -90, false, Paint);
	        
	        radialShader = new RadialGradient(Width - ShadowMaxLength / 2 - ShadowRadiusOuter, ShadowRadiusOuter + ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(RightTopRectF, 0, -90, false, Paint);
	        
	        radialShader = new RadialGradient(Width - ShadowMaxLength / 2 - ShadowRadiusOuter, Height - ShadowRadiusOuter - ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(RightBottomRectF, 0, 90, false, Paint);
	        
	        radialShader = new RadialGradient(ShadowMaxLength / 2 + ShadowRadiusOuter, Height - ShadowRadiusOuter - ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(LeftBottomRectF, 90, 90, false, Paint);
	        
	        // The line at x = L/2 has a stroke covering x from 0 to L. It runs between the two
	        // left arc centers, with each end pulled in by Space.
	        PTSLeft[0] = ShadowMaxLength / 2;
	        PTSLeft[1] = ShadowRadiusOuter + ShadowMaxLength / 2 + Space;
	        PTSLeft[2] = ShadowMaxLength / 2;
	        PTSLeft[3] = Height - ShadowRadiusOuter - ShadowMaxLength / 2 - Space;
	        // Full color at x = r + L and clear at x = 0, the same distances the corner gradient
	        // uses, so at x = L the edge matches the arcs' inner alpha.
	        LinearGradient linearShader = new LinearGradient(ShadowMaxLength / 2 + ShadowRadiusOuter, 0, 0, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSLeft, Paint);
	        
	        PTSTop[0] = ShadowMaxLength / 2 + ShadowRadiusOuter + Space;
	        PTSTop[1] = ShadowMaxLength / 2;
	        PTSTop[2] = Width - ShadowMaxLength / 2 - ShadowRadiusOuter - Space;
	        PTSTop[3] = ShadowMaxLength / 2;
	        linearShader = new LinearGradient(0, ShadowMaxLength / 2 + ShadowRadiusOuter, 0, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSTop, Paint);
	        
	        PTSRight[0] = Width - ShadowMaxLength / 2;
	        PTSRight[1] = ShadowMaxLength / 2 + ShadowRadiusOuter + Space;
	        PTSRight[2] = Width - ShadowMaxLength / 2;
	        PTSRight[3] = Height - ShadowRadiusOuter - ShadowMaxLength / 2 - Space;
	        linearShader = new LinearGradient(Width - ShadowRadiusOuter - ShadowMaxLength / 2, 0, Width, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSRight, Paint);
	        
	        PTSBottom[0] = ShadowMaxLength / 2 + ShadowRadiusOuter + Space;
	        PTSBottom[1] = Height - ShadowMaxLength / 2;
	        PTSBottom[2] = Width - ShadowMaxLength / 2 - ShadowRadiusOuter - Space;
	        PTSBottom[3] = Height - ShadowMaxLength / 2;
	        linearShader = new LinearGradient(0, Height - ShadowRadiusOuter - ShadowMaxLength / 2, 0, Height,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSBottom, Paint);
		}
		else
		{
			// The inscribed radius plays no part in this branch; the gradient radius equals the
			// band thickness.
			float RadialGradientRadius = ShadowMaxLength;
			if(RadialGradientRadius <= 0)
				return;
			RectF LeftTopRectF = new RectF(0, 0,
					ShadowMaxLength, ShadowMaxLength);
			RectF RightTopRectF = new RectF(Width - ShadowMaxLength, 0,
					Width, ShadowMaxLength);
			RectF LeftBottomRectF = new RectF(0, Height - ShadowMaxLength,
					ShadowMaxLength, Height);
			RectF RightBottomRectF = new RectF(Width - ShadowMaxLength, Height - ShadowMaxLength,
					Width, Height);
	        // Centered on the box's inner corner (L, L), not on the arc center, so the outer
	        // corner point, L√2 away, is clear.
	        RadialGradient radialShader = new RadialGradient(ShadowMaxLength, ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        // useCenter true strokes a pie wedge, so the wide stroke covers the whole L by L box
	        // rather than a thin ring.
	        canvas.drawArc(LeftTopRectF, -90, -90, true, Paint);
	        
	        radialShader = new RadialGradient(Width - ShadowMaxLength, ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(RightTopRectF, 0, -90, true, Paint);
	        
	        radialShader = new RadialGradient(Width - ShadowMaxLength, Height - ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(RightBottomRectF, 0, 90, true, Paint);
	        
	        radialShader = new RadialGradient(ShadowMaxLength, Height - ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(radialShader);
	        canvas.drawArc(LeftBottomRectF, 90, 90, true, Paint);
	        
	        // Edges stop L from each end with no gap, meeting the corner boxes.
	        PTSLeft[0] = ShadowMaxLength / 2;
	        PTSLeft[1] = ShadowMaxLength;
	        PTSLeft[2] = ShadowMaxLength / 2;
	        PTSLeft[3] = Height - ShadowMaxLength;
	        // Full color at x = L and clear at 0; on row y = L this equals the corner gradient,
	        // whose distance from (L, L) is L - x.
	        LinearGradient linearShader = new LinearGradient(ShadowMaxLength, 0, 0, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSLeft, Paint);
	        
	        PTSTop[0] = ShadowMaxLength;
	        PTSTop[1] = ShadowMaxLength / 2;
	        PTSTop[2] = Width - ShadowMaxLength;
	        PTSTop[3] = ShadowMaxLength / 2;
	        linearShader = new LinearGradient(0, ShadowMaxLength, 0, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSTop, Paint);
	        
	        PTSRight[0] = Width - ShadowMaxLength / 2;
	        PTSRight[1] = ShadowMaxLength;
	        PTSRight[2] = Width - ShadowMaxLength / 2;
	        PTSRight[3] = Height - ShadowMaxLength;
	        linearShader = new LinearGradient(Width - ShadowMaxLength, 0, Width, 0,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSRight, Paint);
	        
	        PTSBottom[0] = ShadowMaxLength;
	        PTSBottom[1] = Height - ShadowMaxLength / 2;
	        PTSBottom[2] = Width - ShadowMaxLength;
	        PTSBottom[3] = Height - ShadowMaxLength / 2;
	        linearShader = new LinearGradient(0, Height - ShadowMaxLength, 0, Height,
	        		GradientColors, GradientPositions, Shader.TileMode.CLAMP);
	        Paint.setShader(linearShader);
	        canvas.drawLines(PTSBottom, Paint);
		}
	}

	public int[] GetGradientColors() {
		return GradientColors;
	}

	/**
	 * Null input is ignored. When the new length differs from the stored positions, the positions
	 * are dropped so the gradients fall back to even spacing.
	 */
	public void SetGradientColors(int[] gradientColors) {
		if(gradientColors == null)
			return;
		GradientColors = gradientColors;
		if(GradientPositions != null && GradientColors.length != GradientPositions.length)
			GradientPositions = null;
	}

	public float[] GetGradientPositions() {
		return GradientPositions;
	}

	public void SetGradientPositions(float[] gradientPositions) {
		GradientPositions = gradientPositions;
	}

	public float GetShadowMaxLength() {
		return ShadowMaxLength;
	}

	/**
	 * Stores the field only; Draw applies it to the paint on its next call.
	 */
	public void SetShadowMaxLength(float shadowMaxLength) {
		ShadowMaxLength = shadowMaxLength;
	}

	public float GetShadowInscribedRadius() {
		return ShadowInscribedRadius;
	}

	public void SetShadowInscribedRadius(float shadowInscribedRadius) {
		ShadowInscribedRadius = shadowInscribedRadius;
	}
	
	/**
	 * Thickness and radius start at zero, so Draw takes the first branch, computes a gradient
	 * radius of 0 and returns without drawing until sizes are set.
	 */
	public ShadowUtil()
	{
		Init();
		Set();
	}
	
	public ShadowUtil(float shadowMaxLength, float shadowInscribedRadius)
	{
		// Sizes are stored before Init so the new paint gets this stroke width.
		ShadowMaxLength = shadowMaxLength;
		ShadowInscribedRadius = shadowInscribedRadius;
		Init();
		Set();
	}
}
