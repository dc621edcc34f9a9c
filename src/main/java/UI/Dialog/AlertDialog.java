/*
 * Builds the whole view tree once in the constructor, through AlertDialogLayoutHelper, and keeps
 * it in ParentPanel; onCreate only installs that tree as content, so the setters can fill it
 * before the dialog is shown. Each setter stores its value in a field, writes it into the matching
 * child view and then calls UpdatePanels, which works out every panel's visibility again from the
 * stored fields, so the setters may be called in any order. Button constants turn into array
 * indexes through -Which - 1, and setButton, the click listeners and UpdatePanels all share that
 * mapping. The list view is made on the first adapter call and reused after that.
 */
package UI.Dialog;

import UI.Widget.AlertDialogLayout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 对话框：布局由 AlertDialogLayoutHelper 创建，标题、消息、列表、自定义视图与三个按钮按内容显示或隐藏
 * <p>
 * A button click calls its listener (which may be null) and then dismisses the dialog. A click on
 * a list row calls the list listener with the row position and dismisses; in a multiple choice
 * list a click toggles the row and the dialog stays open.
 ****************************************/
public class AlertDialog extends Dialog implements DialogInterface {
	/**
	 * Root of the tree, made in the constructor; the subclass reaches it through GetParentPanel.
	 */
	private final AlertDialogLayout ParentPanel;

	/**
	 * Title and Message are kept here because UpdatePanels decides visibility from these fields,
	 * not from the text views.
	 */
	private CharSequence Title;
	private CharSequence Message;
	/**
	 * Null means the custom panel is hidden.
	 */
	private View CustomView;
	/**
	 * Stays null until the first adapter call; UpdatePanels treats a non-null value as having a
	 * list.
	 */
	private RecycleListView ListView;
	/**
	 * The caller's own array, written in place as rows are clicked.
	 */
	private boolean[] CheckedItems;

	/**
	 * Indexed by -Which - 1: BUTTON_POSITIVE (-1) is 0, BUTTON_NEGATIVE (-2) is 1, BUTTON_NEUTRAL
	 * (-3) is 2.
	 */
	private final CharSequence[] ButtonText = new CharSequence[3];
	private final DialogInterface.OnClickListener[] ButtonListener = new DialogInterface.OnClickListener[3];

	protected AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		ParentPanel = AlertDialogLayoutHelper.CreateAlertDialogLayout(getContext());
		// No call sets an icon, so its box is never shown.
		ParentPanel.findViewById(AlertDialogLayoutHelper.Id.icon).setVisibility(View.GONE);
		// The listeners are attached once and read ButtonListener at click time, so a later
		// setButton can swap the listener without attaching it again.
		SetButtonListener(AlertDialogLayoutHelper.Id.button1, BUTTON_POSITIVE);
		SetButtonListener(AlertDialogLayoutHelper.Id.button2, BUTTON_NEGATIVE);
		SetButtonListener(AlertDialogLayoutHelper.Id.button3, BUTTON_NEUTRAL);
		// Every text is still empty here, so this hides the title, content, custom and button
		// panels until setters give them content.
		UpdatePanels();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ParentPanel);
	}

	ViewGroup GetParentPanel() {
		return ParentPanel;
	}

	@Override
	public void setTitle(CharSequence title) {
		// The super call sets the window's own title; the dialog's visible title is the text view
		// set below.
		super.setTitle(title);
		Title = title;
		((TextView) ParentPanel.findViewById(AlertDialogLayoutHelper.Id.alertTitle)).setText(title);
		UpdatePanels();
	}

	/**
	 * Can be called while the dialog is showing; the message is replaced in place.
	 */
	public void setMessage(CharSequence message) {
		Message = message;
		((TextView) ParentPanel.findViewById(AlertDialogLayoutHelper.Id.message)).setText(message);
		UpdatePanels();
	}

	/**
	 * @param Which BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
	 */
	void setButton(int Which, CharSequence Text, DialogInterface.OnClickListener Listener) {
		// Only the three button constants give an index in 0..2; for example BUTTON_NEGATIVE gives
		// 1.
		int Index = -Which - 1;
		ButtonText[Index] = Text;
		ButtonListener[Index] = Listener;
		((Button) ParentPanel.findViewById(ButtonId(Which))).setText(Text);
		UpdatePanels();
	}

	/**
	 * The view goes into the custom panel, with the given spacing (in pixels) around it.
	 */
	void setView(View View, int Left, int Top, int Right, int Bottom) {
		FrameLayout Custom = (FrameLayout) ParentPanel.findViewById(AlertDialogLayoutHelper.Id.custom);
		// Clearing first makes a second call replace the earlier view, and a null view leaves the
		// panel empty and hidden.
		Custom.removeAllViews();
		CustomView = View;
		if (View != null) {
			Custom.setPadding(Left, Top, Right, Bottom);
			Custom.addView(View);
		}
		UpdatePanels();
	}

	void setAdapter(ListAdapter Adapter, final DialogInterface.OnClickListener Listener) {
		// CreateListView adds the list to contentPanel only on the first call; a later call reuses
		// it and replaces the adapter and click listener.
		CreateListView().setAdapter(Adapter);
		// With no choice mode, rows keep no checked state between clicks.
		ListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_NONE);
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Listener != null) {
					Listener.onClick(AlertDialog.this, position);
				}
				// The listener runs before dismiss, while the dialog is still showing.
				dismiss();
			}
		});
	}

	/**
	 * @param CheckedItems rows checked at the start, or null; the array follows the clicks
	 */
	void setMultiChoiceAdapter(ListAdapter Adapter, boolean[] CheckedItems,
			final DialogInterface.OnMultiChoiceClickListener Listener) {
		this.CheckedItems = CheckedItems;
		CreateListView().setAdapter(Adapter);
		ListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
		// A null array starts with every row unchecked.
		if (CheckedItems != null) {
			for (int I = 0; I < CheckedItems.length; I++) {
				ListView.setItemChecked(I, CheckedItems[I]);
			}
		}
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple choice mode ListView toggles the row before it calls this listener,
				// so this reads the new state.
				boolean IsChecked = ListView.isItemChecked(position);
				// Rows past the end of the array are not recorded, but they are still reported to
				// the listener.
				if (AlertDialog.this.CheckedItems != null && position < AlertDialog.this.CheckedItems.length) {
					AlertDialog.this.CheckedItems[position] = IsChecked;
				}
				if (Listener != null) {
					Listener.onClick(AlertDialog.this, position, IsChecked);
				}
			}
		});
	}

	private RecycleListView CreateListView() {
		if (ListView == null) {
			ListView = AlertDialogLayoutHelper.CreateListLayout(getContext());
			((ViewGroup) ParentPanel.findViewById(AlertDialogLayoutHelper.Id.contentPanel)).addView(ListView);
			// Makes contentPanel visible and passes the list its title and button state right
			// away.
			UpdatePanels();
		}
		return ListView;
	}

	/**
	 * Any value other than positive or negative maps to button3.
	 */
	private static int ButtonId(int Which) {
		switch (Which) {
			case BUTTON_POSITIVE:
				return AlertDialogLayoutHelper.Id.button1;
			case BUTTON_NEGATIVE:
				return AlertDialogLayoutHelper.Id.button2;
			default:
				return AlertDialogLayoutHelper.Id.button3;
		}
	}

	private void SetButtonListener(int Id, final int Which) {
		ParentPanel.findViewById(Id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it is the latest one that setButton gave.
				DialogInterface.OnClickListener Listener = ButtonListener[-Which - 1];
				if (Listener != null) {
					Listener.onClick(AlertDialog.this, Which);
				}
				dismiss();
			}
		});
	}

	/**
	 * Shows each panel only when it has something to show.
	 */
	private void UpdatePanels() {
		// Example: a title and a list with no message or buttons shows topPanel,
		// titleDividerNoCustom and contentPanel, hides scrollView, both spacers and buttonPanel,
		// and calls setHasDecor(true, false).
		final boolean HasTitle = !TextUtils.isEmpty(Title);
		final boolean HasMessage = !TextUtils.isEmpty(Message);
		final boolean HasList = ListView != null;
		boolean HasButtons = false;
		for (int I = 0; I < 3; I++) {
			boolean Has = !TextUtils.isEmpty(ButtonText[I]);
			ParentPanel.findViewById(ButtonId(-I - 1)).setVisibility(Has ? View.VISIBLE : View.GONE);
			HasButtons |= Has;
		}

		Show(AlertDialogLayoutHelper.Id.topPanel, HasTitle);
		Show(AlertDialogLayoutHelper.Id.titleDividerNoCustom, HasTitle && HasList);
		Show(AlertDialogLayoutHelper.Id.contentPanel, HasMessage || HasList);
		Show(AlertDialogLayoutHelper.Id.scrollView, HasMessage);
		// The spacers fill the gap above or below the message when there is no title above it or
		// no button row below it.
		Show(AlertDialogLayoutHelper.Id.textSpacerNoTitle, HasMessage && !HasTitle);
		Show(AlertDialogLayoutHelper.Id.textSpacerNoButtons, HasMessage && !HasButtons);
		Show(AlertDialogLayoutHelper.Id.customPanel, CustomView != null);
		Show(AlertDialogLayoutHelper.Id.buttonPanel, HasButtons);
		if (HasList) {
			// Tells the list whether a title sits above it and a button row below it.
			ListView.setHasDecor(HasTitle, HasButtons);
		}
	}

	private void Show(int Id, boolean Visible) {
		ParentPanel.findViewById(Id).setVisibility(Visible ? View.VISIBLE : View.GONE);
	}
}
