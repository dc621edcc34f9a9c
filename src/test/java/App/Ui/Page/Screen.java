package App.Ui.Page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.StartApp;

/** What the library tests do on the screen as a finger does: texts, rows of every list, checkboxes and buttons by their text. */
public class Screen
{
	/** The texts of the top page, every row of its lists included (a user scrolls to see them). */
	public static List<String> Texts(Activity activity)
	{
		List<String> texts = StartApp.VisibleTexts(activity.getWindow().getDecorView());
		for (ListView list : Lists(activity))
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				texts.addAll(StartApp.VisibleTexts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	/** The row texts of the topmost list, in the order the list shows them. */
	public static List<String> RowTexts(Activity activity, int index)
	{
		List<ListView> lists = Lists(activity);
		ListView list = lists.get(lists.size() - 1);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> row = StartApp.VisibleTexts(list.getAdapter().getView(i, null, list));
			if (row.size() > index) texts.add(row.get(index));
		}
		return texts;
	}

	/** Ticks the checkbox of the row showing this text in the topmost list. */
	public static void Check(Activity activity, String text)
	{
		List<ListView> lists = Lists(activity);
		ListView list = lists.get(lists.size() - 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (StartApp.VisibleTexts(row).contains(text)) {
				Find(row, CheckBox.class).performClick();
				StartApp.Settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the visible button or text view that shows this text, or the icon button described by it (top page only). */
	public static void Tap(Activity activity, String text)
	{
		View view = FindText(activity.getWindow().getDecorView(), text);
		if (view == null) throw new AssertionError("no button " + text);
		view.performClick();
		StartApp.Settle();
	}

	/** Taps the row, failing when no list shows it. */
	public static void Row(Activity activity, String text)
	{
		if (!StartApp.ClickRow(activity, text)) throw new AssertionError("no row " + text + " in " + Texts(activity));
	}

	/** A silent MP3 (31 s, long enough to be still playing once tapped) behind an ID3v2.3 tag with these frames (id, text, ...). */
	public static java.io.File Mp3(java.io.File dir, String name, String... frames) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.writeBytes(music.hifistatus.TestMusic.Id3(frames));
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
		for (int i = 0; i < 1200; i++) out.writeBytes(frame);
		dir.mkdirs();
		java.io.File file = new java.io.File(dir, name);
		java.nio.file.Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/** Presses the phone's back key. */
	public static void Back(Activity activity)
	{
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		StartApp.Settle();
	}

	/** Whether a toast with this text was shown since the test began. */
	public static boolean Toasted(String text)
	{
		return ShadowToast.showedToast(text);
	}

	private static View FindText(View view, String text)
	{
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (!(view instanceof TextView) && view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
		if (view instanceof UI.ActivityPage.ActivityPageManager) {
			ViewGroup pages = (ViewGroup) view;
			for (int i = pages.getChildCount() - 1; i >= 0; i--)
				if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return FindText(pages.getChildAt(i), text);
		}
		if (view instanceof ViewGroup)
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = FindText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T Find(View view, Class<T> type)
	{
		if (type.isInstance(view)) return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = Find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	/** The lists of the top page (and of dialogs' windows are not included), outermost first. */
	public static List<ListView> Lists(Activity activity)
	{
		List<ListView> lists = new ArrayList<>();
		Lists(activity.getWindow().getDecorView(), lists);
		return lists;
	}

	private static void Lists(View view, List<ListView> lists)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) lists.add((ListView) view);
		if (view instanceof UI.ActivityPage.ActivityPageManager) {
			ViewGroup pages = (ViewGroup) view;
			for (int i = pages.getChildCount() - 1; i >= 0; i--)
				if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
					Lists(pages.getChildAt(i), lists);
					return;
				}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Lists(((ViewGroup) view).getChildAt(i), lists);
	}
}
