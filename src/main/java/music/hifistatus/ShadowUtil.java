/*
 * Paints a soft shadow band inside the edges of a Width by Height area. Four corner arcs are each
 * shaded by a RadialGradient and four edge lines by a LinearGradient, all drawn with one stroked
 * Paint whose width is ShadowMaxLength. The constructors run Init to create the Paint, then Set to
 * load the default fade from semi-transparent black to transparent. Draw reads the lengths and
 * gradient arrays afresh on each call, and picks its layout by whether ShadowInscribedRadius is at
 * least ShadowMaxLength.
 */
package music.hifistatus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ShadowUtil
{
	/**
	 * One Paint is reused for all eight strokes, with its shader swapped before each one.
	 */
	private Paint Paint;
    /**
     * Colors passed to every gradient, from the inner start color to the outer end color;
     * GradientPositions, when not null, must have the same length.
     */
    private int[] GradientColors;
    private float[] GradientPositions;
    /**
     * Thickness of the shadow band, also used as the stroke width.
     */
    private float ShadowMaxLength;
    /**
     * Radius of the inner edge of each rounded corner in the first Draw layout; the second layout
     * does not read it.
     */
    private float ShadowInscribedRadius;

    /**
     * Each holds one edge line as x0, y0, x1, y1 for drawLines; they are filled on every Draw call
     * and kept between calls.
     */
    private float[] PTSLeft = new float[4];
    private float[] PTSTop = new float[4];
    private float[] PTSRight = new float[4];
    private float[] PTSBottom = new float[4];

    /**
     * With both lengths left at 0, Draw takes the first layout with a gradient radius of 0 and
     * returns without drawing, so the lengths must be set before anything shows.
     */
    public ShadowUtil()
    {
        Init();
        Set();
    }
    public ShadowUtil(float ShadowMaxLength, float ShadowInscribedRadius)
    {
        this.ShadowMaxLength = ShadowMaxLength;
        this.ShadowInscribedRadius = ShadowInscribedRadius;

        Init();
        Set();
    }
    /**
     * Also calls Set(), which resets GradientColors to the default fade and clears
     * GradientPositions, so any custom colors must be applied after this call.
     */
    public void Set(float ShadowMaxLength, float ShadowInscribedRadius)
    {
        this.ShadowMaxLength = ShadowMaxLength;
        this.ShadowInscribedRadius = ShadowInscribedRadius;

        Set();
    }
    private void Init()
    {
        // The Paint is created only once, and its first stroke width is whatever ShadowMaxLength
        // holds at this point.
        if(Paint == null)
        {
            Paint = new Paint();
            Paint.setColor(Color.BLACK);
            Paint.setAntiAlias(true);
            Paint.setStrokeWidth(ShadowMaxLength);
            // Paint.Style is named with its package because the field called Paint hides the class
            // name inside this class.
            Paint.setStyle(android.graphics.Paint.Style.STROKE);
        }

        // Fully transparent colors, replaced by Set(), which both constructors call next.
        GradientColors = new int[]{0x00000000, 0x00000000};
    }
    private void Set()
    {
        if(Paint != null)
        {
            // Keeps the stroke width in step with a new ShadowMaxLength; Draw also sets it on
            // every call.
            Paint.setStrokeWidth(ShadowMaxLength);
        }

        // The channels are taken apart and rebuilt with Color.argb into the start color: black at
        // alpha 0x67, which is 103 of 255.
        int StartColor = 0x67000000;
        int ShadowColorA = StartColor >>> 24;
        int ShadowColorR = (StartColor >> 16) & 0xFF;
        int ShadowColorG = (StartColor >> 8) & 0xFF;
        int ShadowColorB = StartColor & 0xFF;
        StartColor = Color.argb(ShadowColorA, ShadowColorR, ShadowColorG, ShadowColorB);
        int EndColor = 0x00000000;
        GradientColors = new int[]{StartColor, EndColor};
        // Null positions let the gradients spread the colors evenly along their length.
        GradientPositions = null;
    }
    /**
     * Draws into the canvas area from (0, 0) to (Width, Height), with the shadow running inward
     * from its borders.
     */
    public void Draw(Canvas canvas, float Width, float Height)
    {
        float ShadowRadius = ShadowInscribedRadius;
        Paint.setStrokeWidth(ShadowMaxLength);

        // Rounded layout: the stroke centerline sits at arcRadius, half a stroke beyond the inner
        // radius, so the band covers radii ShadowInscribedRadius to ShadowInscribedRadius +
        // ShadowMaxLength. Example: inscribed 20 and max 10 give arcRadius 25 and gradient radius
        // 30. The top-left oval is (5, 5, 55, 55), centered at (30, 30), so the band spans radii
        // 20 to 30 and its outer edge touches the border.
        if(ShadowRadius >= ShadowMaxLength)
        {
            float arcRadius = ShadowInscribedRadius + ShadowMaxLength / 2;
            float RadialGradientRadius = ShadowMaxLength / 2 + arcRadius;

            // RadialGradient needs a radius above 0, so nothing is drawn otherwise; the default
            // lengths of 0 and 0 end here.
            if(RadialGradientRadius <= 0)
            {
                return;
            }

            RectF LeftTopRectF = new RectF(ShadowMaxLength / 2, ShadowMaxLength / 2,
            arcRadius * 2 + ShadowMaxLength / 2, arcRadius * 2 + ShadowMaxLength / 2);
            RectF RightTopRectF = new RectF(Width - arcRadius * 2 - ShadowMaxLength / 2, ShadowMaxLength / 2,
            Width - ShadowMaxLength / 2, arcRadius * 2 + ShadowMaxLength / 2);
            RectF LeftBottomRectF = new RectF(ShadowMaxLength / 2, Height - arcRadius * 2 - ShadowMaxLength / 2,
            arcRadius * 2 + ShadowMaxLength / 2, Height - ShadowMaxLength / 2);
            RectF RightBottomRectF = new RectF(Width - arcRadius * 2 - ShadowMaxLength / 2, Height - arcRadius * 2 - ShadowMaxLength / 2,
            Width - ShadowMaxLength / 2, Height - ShadowMaxLength / 2);



            // Each gradient is centered on its arc's center and ends at the band's outer edge, so
            // the shade fades outward; in the example the inner edge sits 20/30 of the way along
            // the gradient.
            RadialGradient radialGradient = new RadialGradient(ShadowMaxLength / 2 + arcRadius, ShadowMaxLength / 2 + arcRadius, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            // Angles run clockwise from the positive x axis: -90 sweeping -90 covers top to left,
            // 0 sweeping -90 right to top, 0 sweeping 90 right to bottom, and 90 sweeping 90
            // bottom to left.
            canvas.drawArc(LeftTopRectF, -90, -90, false, Paint);

            radialGradient = new RadialGradient(Width - ShadowMaxLength / 2 - arcRadius, ShadowMaxLength / 2 + arcRadius, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(RightTopRectF, 0, -90, false, Paint);

            radialGradient = new RadialGradient(Width - ShadowMaxLength / 2 - arcRadius, Height - arcRadius - ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(RightBottomRectF, 0, 90, false, Paint);

            radialGradient = new RadialGradient(ShadowMaxLength / 2 + arcRadius, Height - arcRadius - ShadowMaxLength / 2, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(LeftBottomRectF, 90, 90, false, Paint);



            // The edge lines stop one pixel short of the arcs at both ends.
            float Space = 1;

            PTSLeft[0] = ShadowMaxLength / 2;
            PTSLeft[1] = arcRadius + ShadowMaxLength / 2 + Space;
            PTSLeft[2] = ShadowMaxLength / 2;
            PTSLeft[3] = Height - arcRadius - ShadowMaxLength / 2 - Space;
            // The left gradient runs from x = ShadowInscribedRadius + ShadowMaxLength to x = 0, so
            // at the band's inner edge, x = ShadowMaxLength, the shade matches the corners at
            // their inner radius; top, right and bottom mirror this.
            LinearGradient linearGradient = new LinearGradient(ShadowMaxLength / 2 + arcRadius, 0, 0, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSLeft, Paint);

            PTSTop[0] = ShadowMaxLength / 2 + arcRadius + Space;
            PTSTop[1] = ShadowMaxLength / 2;
            PTSTop[2] = Width - ShadowMaxLength / 2 - arcRadius - Space;
            PTSTop[3] = ShadowMaxLength / 2;
            linearGradient = new LinearGradient(0, ShadowMaxLength / 2 + arcRadius, 0, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSTop, Paint);

            PTSRight[0] = Width - ShadowMaxLength / 2;
            PTSRight[1] = ShadowMaxLength / 2 + arcRadius + Space;
            PTSRight[2] = Width - ShadowMaxLength / 2;
            PTSRight[3] = Height - arcRadius - ShadowMaxLength / 2 - Space;
            linearGradient = new LinearGradient(Width - arcRadius - ShadowMaxLength / 2, 0, Width, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSRight, Paint);

            PTSBottom[0] = ShadowMaxLength / 2 + arcRadius + Space;
            PTSBottom[1] = Height - ShadowMaxLength / 2;
            PTSBottom[2] = Width - ShadowMaxLength / 2 - arcRadius - Space;
            PTSBottom[3] = Height - ShadowMaxLength / 2;
            linearGradient = new LinearGradient(0, Height - arcRadius - ShadowMaxLength / 2, 0, Height, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSBottom, Paint);
        }
        else
        {
            // Square layout, used when ShadowInscribedRadius is below ShadowMaxLength:
            // ShadowInscribedRadius is not read, and every corner works on a ShadowMaxLength
            // square.
            float RadialGradientRadius = ShadowMaxLength;

            // Only a ShadowMaxLength of 0 or less ends the draw here.
            if(RadialGradientRadius <= 0)
            {
                return;
            }

            // Each oval has radius ShadowMaxLength / 2 and touches two area borders; for example,
            // max 10 gives the top-left oval (0, 0, 10, 10).
            RectF LeftTopRectF = new RectF(0, 0,ShadowMaxLength, ShadowMaxLength);
            RectF RightTopRectF = new RectF(Width - ShadowMaxLength, 0, Width, ShadowMaxLength);
            RectF LeftBottomRectF = new RectF(0, Height - ShadowMaxLength, ShadowMaxLength, Height);
            RectF RightBottomRectF = new RectF(Width - ShadowMaxLength, Height - ShadowMaxLength, Width, Height);



            // Gradients are centered on each square's inner corner with radius ShadowMaxLength,
            // not on the oval's center; with max 10 the top-left one centers at (10, 10).
            RadialGradient radialGradient = new RadialGradient(ShadowMaxLength, ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            // useCenter is true here, so each stroked corner also outlines the two radii back to
            // the oval's center.
            canvas.drawArc(LeftTopRectF, -90, -90, true, Paint);

            radialGradient = new RadialGradient(Width - ShadowMaxLength, ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(RightTopRectF, 0, -90, true, Paint);

            radialGradient = new RadialGradient(Width - ShadowMaxLength, Height - ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(RightBottomRectF, 0, 90, true, Paint);

            radialGradient = new RadialGradient(ShadowMaxLength, Height - ShadowMaxLength, RadialGradientRadius, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(radialGradient);
            canvas.drawArc(LeftBottomRectF, 90, 90, true, Paint);




            // Edge lines run half a stroke in from each border and meet the corner squares with no
            // one-pixel gap.
            PTSLeft[0] = ShadowMaxLength / 2;
            PTSLeft[1] = ShadowMaxLength;
            PTSLeft[2] = ShadowMaxLength / 2;
            PTSLeft[3] = Height - ShadowMaxLength;
            // The left gradient runs from x = ShadowMaxLength out to 0; the other edges likewise
            // run from the band's inner edge to the border.
            LinearGradient linearGradient = new LinearGradient(ShadowMaxLength, 0, 0, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSLeft, Paint);

            PTSTop[0] = ShadowMaxLength;
            PTSTop[1] = ShadowMaxLength / 2;
            PTSTop[2] = Width - ShadowMaxLength;
            PTSTop[3] = ShadowMaxLength / 2;
            linearGradient = new LinearGradient(0, ShadowMaxLength, 0, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSTop, Paint);

            PTSRight[0] = Width - ShadowMaxLength / 2;
            PTSRight[1] = ShadowMaxLength;
            PTSRight[2] = Width - ShadowMaxLength / 2;
            PTSRight[3] = Height - ShadowMaxLength;
            linearGradient = new LinearGradient(Width - ShadowMaxLength, 0, Width, 0, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSRight, Paint);

            PTSBottom[0] = ShadowMaxLength;
            PTSBottom[1] = Height - ShadowMaxLength / 2;
            PTSBottom[2] = Width - ShadowMaxLength;
            PTSBottom[3] = Height - ShadowMaxLength / 2;
            linearGradient = new LinearGradient(0, Height - ShadowMaxLength, 0, Height, GradientColors, GradientPositions, Shader.TileMode.CLAMP);
            Paint.setShader(linearGradient);
            canvas.drawLines(PTSBottom, Paint);
        }
    }
    /**
     * Returns the field itself, so changing the array's entries changes later Draw calls.
     */
    public int[] GetGradientColors()
    {
        return GradientColors;
    }
    /**
     * A null array is ignored; positions whose length no longer matches the new colors are
     * dropped, so the gradients spread the colors evenly.
     */
    public void SetGradientColors(int[] GradientColors)
    {
        if(GradientColors == null)
        {
            return;
        }

        this.GradientColors = GradientColors;

        if (GradientPositions != null)
        {
            if (GradientColors.length != GradientPositions.length)
            {
                GradientPositions = null;
            }
        }
    }
    public float[] GetGradientPositions()
    {
        return GradientPositions;
    }
    /**
     * This is not checked against GradientColors, so callers must pass an array of the same
     * length, or null.
     */
    public void SetGradientPositions(float[] GradientPositions)
    {
        this.GradientPositions = GradientPositions;
    }

    public float GetShadowMaxLength()
    {
        return ShadowMaxLength;
    }
    /**
     * Takes effect on the next Draw, which sets the stroke width itself; unlike Set(float, float),
     * it leaves the gradient colors alone.
     */
    public void SetShadowMaxLength(float ShadowMaxLength)
    {
        this.ShadowMaxLength = ShadowMaxLength;
    }
    public float GetShadowInscribedRadius()
    {
        return ShadowInscribedRadius;
    }
    /**
     * Also picks the Draw layout: a value at or above ShadowMaxLength gives rounded corners, and
     * one below it gives the square layout.
     */
    public void SetShadowInscribedRadius(float ShadowInscribedRadius)
    {
        this.ShadowInscribedRadius = ShadowInscribedRadius;
    }
}
