/*
 * A ListView whose top or bottom padding can be replaced by preset values when a dialog lacks a
 * title or buttons. The presets are read from the RecycleListView styleable when the view is
 * constructed, and setHasDecor applies them. recycleOnMeasure is overridden to return
 * mRecycleOnMeasure, which starts true.
 */
package UI.Dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import music.hifistatus.R;

/**
 * 对话框使用的 ListView；在无标题或无按钮时调整上下 padding
 ****************************************************/
public class RecycleListView extends ListView {
	boolean mRecycleOnMeasure = true;
	private final int mPaddingBottomNoButtons;
	private final int mPaddingTopNoTitle;

	public RecycleListView(Context context) {
		this(context, null);
	}

	public RecycleListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RecycleListView);
		// mpaddingTopNoTitle 和 mpaddingBottomNoButtons ，
		// 分别是对话框无标题和无按钮状态下的
		// RecycleListView上下padding值
		mPaddingBottomNoButtons = ta.getDimensionPixelOffset(0, -1);
		// -1 is the fallback used when the attribute is not set.
		mPaddingTopNoTitle = ta.getDimensionPixelOffset(1, -1);
		// Both values are read into fields before the TypedArray is recycled, since it cannot be
		// used afterwards.
		ta.recycle();
	}

	public void setHasDecor(boolean hasTitle, boolean hasButtons) {
		// With both a title and buttons, nothing changes. Otherwise only the missing side takes
		// its preset; for example, hasTitle=false and hasButtons=true replaces the top padding
		// with mPaddingTopNoTitle and keeps the other three.
		if (!hasButtons || !hasTitle) {
			int paddingLeft = getPaddingLeft();
			final int paddingTop = hasTitle ? getPaddingTop() : mPaddingTopNoTitle;
			int paddingRight = getPaddingRight();
			final int paddingBottom = hasButtons ? getPaddingBottom() : mPaddingBottomNoButtons;

			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	@Override
	protected boolean recycleOnMeasure() {
		return mRecycleOnMeasure;
	}

}
