/*
 * Measures a vertical dialog panel in two stages. First it runs the normal LinearLayout pass. If
 * the height is limited and the content overflows, it then measures the middle children again,
 * handing out the remaining height in child order. The panel's own height is set to the size given
 * in the spec.
 */
package UI.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 对话框父面板；高度受限时，标题和按钮面板保持原高，其余面板分剩下的高度
 */
public class AlertDialogLayout extends LinearLayout
{
	public AlertDialogLayout(Context context)
	{
		super(context);
	}

	public AlertDialogLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int HeightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int MaxHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Nothing is changed when the layout is horizontal, when the height is unbounded, or when
		// the children fit and none reported being too small.
		if (getOrientation() != VERTICAL || HeightMode == MeasureSpec.UNSPECIFIED
				|| getMeasuredHeight() <= MaxHeight && (getMeasuredHeightAndState() & MEASURED_STATE_TOO_SMALL) == 0)
		{
			return;
		}

		// The first and last visible children (title and buttons) keep their height; the panels
		// between them share what is left, each up to its own wanted height.
		final int Count = getChildCount();
		int First = -1, Last = -1;
		for (int I = 0; I < Count; I++)
		{
			if (getChildAt(I).getVisibility() != GONE)
			{
				if (First < 0) First = I;
				Last = I;
			}
		}
		int Remaining = MaxHeight - getPaddingTop() - getPaddingBottom();
		if (First >= 0)
			Remaining -= getChildAt(First).getMeasuredHeight();
		if (Last > First)
			Remaining -= getChildAt(Last).getMeasuredHeight();
		// Clamped at zero, so a title and buttons taller than the limit leave the middle panels at
		// height zero.
		Remaining = Math.max(0, Remaining);

		final int ChildWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		for (int I = First + 1; I < Last; I++)
		{
			View Child = getChildAt(I);
			if (Child.getVisibility() == GONE)
				continue;
			// Earlier panels are served first: with 300 px left, panels wanting 200 and 150 get
			// 200 and 100.
			int Height = Math.min(Child.getMeasuredHeight(), Remaining);
			Child.measure(ChildWidthSpec, MeasureSpec.makeMeasureSpec(Height, MeasureSpec.EXACTLY));
			Remaining -= Height;
		}
		setMeasuredDimension(getMeasuredWidth(), MaxHeight);
	}
}
