/*
 * Lays out dialog buttons in a row. When the allowStacking attribute is set and the row reports
 * that it is too narrow, it switches to vertical and measures again.
 */
package UI.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import music.hifistatus.R;

/**
 * 对话框按钮栏；allowStacking 为 true 时，按钮放不下一行就改为竖排
 */
public class ButtonBarLayout extends LinearLayout
{
	/**
	 * Read once from the styleable attribute, false when absent.
	 */
	private boolean AllowStacking;

	public ButtonBarLayout(Context context)
	{
		this(context, null);
	}

	public ButtonBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonBarLayout);
		AllowStacking = ta.getBoolean(R.styleable.ButtonBarLayout_allowStacking, false);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A row that is wider than it may be is measured again as a column.
		if (AllowStacking && getOrientation() == HORIZONTAL
				&& (getMeasuredWidthAndState() & MEASURED_STATE_TOO_SMALL) != 0)
		{
			// The orientation stays vertical afterwards, so later passes start as a column and
			// never go back to a row.
			setOrientation(VERTICAL);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
