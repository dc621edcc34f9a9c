/*
 * Restyles an AlertDialog in its constructor. On API 31 and above it uses a more translucent
 * rounded window with the content behind it blurred; below that the window is more opaque and has
 * no blur. It then makes the panel's views white and gives the three buttons a flat, transparent
 * background. The nested Builder only records settings in fields; create() makes a new dialog and
 * replays them onto it in a fixed order: title, message, buttons, custom view, list, then cancel
 * and dismiss settings. Because the fields are only read, one Builder can create more than one
 * dialog.
 */
package UI.Dialog;

import UI.Core.Units.TypedValueHelper;
import UI.Helpers.DrawableHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;

import music.hifistatus.R;

/**
 * 背景模糊的对话框：半透明深色圆角窗口，白色文字；系统支持时 (API 31+) 模糊窗口后面的内容
 ****************************************/
public class BlurDialog extends AlertDialog {
	/** 窗口底色 (无模糊时更不透明) */
	private static final int BackgroundColor = 0x99202020;
	/**
	 * Alpha 0xE6 (230 of 255) against 0x99 (153) for the blurred case.
	 */
	private static final int BackgroundColorNoBlur = 0xE6202020;
	/** 模糊半径 dp */
	private static final int BlurRadius = 24;

	public BlurDialog(Context context) {
		super(context, R.style.BlurDialogTheme);

		Context _Context = getContext();
		// Corner radius: 28 dp is 84 px at density 3.0.
		int Radius = TypedValueHelper.dp2px(_Context, 28);
		// The blur calls used below exist only from API 31 (S), so they stay inside this check.
		boolean CanBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

		Window _Window = getWindow();
		_Window.setBackgroundDrawable(DrawableHelper.MakeRoundedRectangle(_Context,
				CanBlur ? BackgroundColor : BackgroundColorNoBlur, Radius));
		if (CanBlur) {
			int Blur = TypedValueHelper.dp2px(_Context, BlurRadius);
			// FLAG_BLUR_BEHIND with setBlurBehindRadius blurs what lies behind the window, and
			// setBackgroundBlurRadius blurs behind the window's own background drawable; both get
			// the same pixel radius.
			_Window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			_Window.getAttributes().setBlurBehindRadius(Blur);
			_Window.setBackgroundBlurRadius(Blur);
		}

		ViewGroup ParentPanel = GetParentPanel();
		// The super constructor has already built ParentPanel, so its views exist here to be
		// recolored for the dark window.
		AlertDialogLayoutHelper.ChangeColor(ParentPanel, Color.WHITE);
		// Flat buttons with a light ripple, which shows on the dark window.
		int ButtonRadius = TypedValueHelper.dp2px(_Context, 24);
		// 4 dp of vertical inset and 16 dp of side padding for each button's background.
		int InsetVertical = TypedValueHelper.dp2px(_Context, 4);
		int PaddingHorizontal = TypedValueHelper.dp2px(_Context, 16);
		int[] ButtonIds = {AlertDialogLayoutHelper.Id.button1, AlertDialogLayoutHelper.Id.button2,
				AlertDialogLayoutHelper.Id.button3};
		for (int Id : ButtonIds) {
			View Button = ParentPanel.findViewById(Id);
			Button.setBackground(DrawableHelper.CreateButtonDrawable(Color.TRANSPARENT, 0x33FFFFFF,
					ButtonRadius, 0, InsetVertical, PaddingHorizontal, 0));
			// Drops the state-driven elevation animation, so the flat buttons do not lift or cast
			// a shadow when pressed.
			Button.setStateListAnimator(null);
		}
	}

	/**
	 * 构建 BlurDialog；没有设置的部分不显示
	 */
	public static class Builder {
		/**
		 * Any setting that is never given stays null, and create() then skips it.
		 */
		private final Context Context;
		private CharSequence Title;
		private CharSequence Message;
		/**
		 * Uses the same -Which - 1 indexing as AlertDialog: positive 0, negative 1, neutral 2.
		 */
		private final CharSequence[] ButtonText = new CharSequence[3];
		private final DialogInterface.OnClickListener[] ButtonListener = new DialogInterface.OnClickListener[3];
		private View View;
		/**
		 * Pixel spacing passed on to AlertDialog.setView as the custom panel's padding.
		 */
		private int ViewSpacingLeft, ViewSpacingTop, ViewSpacingRight, ViewSpacingBottom;
		private ListAdapter Adapter;
		private DialogInterface.OnClickListener AdapterListener;
		/**
		 * Both adapter setters write to Adapter, so the last one called decides which list mode
		 * create() uses.
		 */
		private boolean IsMultiChoice;
		private boolean[] CheckedItems;
		private DialogInterface.OnMultiChoiceClickListener MultiChoiceListener;
		/**
		 * True by default, so a dialog closes on back and on an outside touch unless this is
		 * turned off.
		 */
		private boolean Cancelable = true;
		private DialogInterface.OnDismissListener OnDismissListener;

		public Builder(Context context) {
			Context = context;
		}

		public Builder setTitle(CharSequence title) {
			Title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			Message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return SetButton(BUTTON_POSITIVE, text, listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return SetButton(BUTTON_NEGATIVE, text, listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return SetButton(BUTTON_NEUTRAL, text, listener);
		}

		private Builder SetButton(int Which, CharSequence text, DialogInterface.OnClickListener listener) {
			ButtonText[-Which - 1] = text;
			ButtonListener[-Which - 1] = listener;
			return this;
		}

		/**
		 * A click on a row calls the listener with its position and closes the dialog.
		 */
		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			Adapter = adapter;
			AdapterListener = listener;
			// Resetting the flag makes a setAdapter call after setMultiChoiceAdapter win, even
			// though CheckedItems is still held.
			IsMultiChoice = false;
			return this;
		}

		/**
		 * A click on a row toggles it and calls the listener; the dialog stays open.
		 */
		public Builder setMultiChoiceAdapter(ListAdapter adapter, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			Adapter = adapter;
			CheckedItems = checkedItems;
			MultiChoiceListener = listener;
			IsMultiChoice = true;
			return this;
		}

		/**
		 * The spacing around the view is in pixels.
		 */
		public Builder setView(View view, int left, int top, int right, int bottom) {
			View = view;
			ViewSpacingLeft = left;
			ViewSpacingTop = top;
			ViewSpacingRight = right;
			ViewSpacingBottom = bottom;
			return this;
		}

		/**
		 * A cancelable dialog also closes on the back key and on a touch outside it.
		 */
		public Builder setCancelable(boolean cancelable) {
			Cancelable = cancelable;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			OnDismissListener = listener;
			return this;
		}

		/**
		 * Each call makes a new BlurDialog from the recorded fields.
		 */
		public BlurDialog create() {
			BlurDialog Dialog = new BlurDialog(Context);
			// A non-null but empty title is still passed on; UpdatePanels then keeps the title
			// panel hidden.
			if (Title != null) {
				Dialog.setTitle(Title);
			}
			if (Message != null) {
				Dialog.setMessage(Message);
			}
			for (int I = 0; I < 3; I++) {
				// Buttons with null text are skipped; empty text is passed on and the button stays
				// hidden.
				if (ButtonText[I] != null) {
					Dialog.setButton(-I - 1, ButtonText[I], ButtonListener[I]);
				}
			}
			if (View != null) {
				Dialog.setView(View, ViewSpacingLeft, ViewSpacingTop, ViewSpacingRight, ViewSpacingBottom);
			}
			if (Adapter != null) {
				// Only one list mode is applied, chosen by the flag from the last adapter setter.
				if (IsMultiChoice) {
					Dialog.setMultiChoiceAdapter(Adapter, CheckedItems, MultiChoiceListener);
				} else {
					Dialog.setAdapter(Adapter, AdapterListener);
				}
			}
			Dialog.setCancelable(Cancelable);
			// The back key and an outside touch both follow the same flag.
			Dialog.setCanceledOnTouchOutside(Cancelable);
			// Passed even when null.
			Dialog.setOnDismissListener(OnDismissListener);
			return Dialog;
		}
	}
}
