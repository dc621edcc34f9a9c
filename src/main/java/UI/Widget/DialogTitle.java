/*
 * A TextView used as a dialog's title; both constructors only pass their arguments on to TextView.
 */
package UI.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对话框标题
 */
public class DialogTitle extends TextView
{
	public DialogTitle(Context context)
	{
		super(context);
	}

	public DialogTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
