/*
 * Extends the platform ImageView to draw its content clipped to a rounded rectangle.
 * setRoundRadius stores the radius and invalidates the view. onDraw rebuilds the clip from the
 * current size on each draw, and draws unclipped when the radius is zero or less.
 */
package UI.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片视图；圆角半径以像素为单位，0 为直角
 */
public class ImageView extends android.widget.ImageView
{
	private float RoundRadius = 0;
	/**
	 * Reused across draws, so no path or rect is allocated per frame.
	 */
	private final Path ClipPath = new Path();
	private final RectF ClipRect = new RectF();

	public ImageView(Context context)
	{
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setRoundRadius(float Radius)
	{
		RoundRadius = Radius;
		invalidate();
	}

	public float getRoundRadius()
	{
		return RoundRadius;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (RoundRadius <= 0)
		{
			super.onDraw(canvas);
			return;
		}
		// The image and the background drawn under it are cut to the rounded rectangle of the
		// view's bounds.
		ClipRect.set(0, 0, getWidth(), getHeight());
		ClipPath.reset();
		ClipPath.addRoundRect(ClipRect, RoundRadius, RoundRadius, Path.Direction.CW);
		// Restoring to the saved count ends the clip, so it does not affect drawing after this
		// view's content.
		int Save = canvas.save();
		canvas.clipPath(ClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(Save);
	}
}
