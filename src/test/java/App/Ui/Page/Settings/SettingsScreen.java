package App.Ui.Page.Settings;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the settings pages: open them from Main's menu, flip a switch, drag a slider, go back. */
public class SettingsScreen
{
	/**
	 * Starts the app on this music folder; on the first start does the first scan as a user does
	 * ("now" in the first-run dialog, full scan, back), then opens Main → settings → the rows.
	 */
	public static Main Open(String Folder, int... Rows)
	{
		Main main = StartApp.Launch(Folder);
		android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (first != null && first.isShowing()) {
			first.findViewById(android.R.id.button1).performClick();
			StartApp.Settle();
			assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library_full_scan)));
			Back(main);
		}
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.setting)));
		for (int row : Rows)
			assertTrue(main.getString(row), StartApp.ClickRow(main, main.getString(row)));
		return main;
	}

	/**
	 * A restart: the running Main is finished and the app is started again up to the same page.
	 * On a phone Main's onDestroy releases the player and ends the process; here the JVM stays, so
	 * the player is released as onDestroy does and the static state a new process starts without
	 * (Main's control handler, the once-only settings load) is cleared.
	 */
	public static Main Restart(Main main, String Folder, int... Rows)
	{
		EndProcess(main);
		return Open(Folder, Rows);
	}

	/** Finishes Main and clears what a new process starts without (see Restart). */
	public static void EndProcess(Main main)
	{
		main.finish();
		StartApp.Settle();
		music.hifistatus.AudioPlayerUsers.Release();
		try {
			java.lang.reflect.Field handler = Main.class.getDeclaredField("AudioPlayActivityControl");
			handler.setAccessible(true);
			handler.set(null, null);
			java.lang.reflect.Field loaded = App.AudioPlayer.AudioPlayerSettings.class.getDeclaredField("Initialized");
			loaded.setAccessible(true);
			loaded.set(App.AudioPlayer.AudioPlayerSettings.INSTANCE, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void Back(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		StartApp.Settle();
	}

	public static List<String> Texts(Activity activity)
	{
		return StartApp.VisibleTexts(activity.getWindow().getDecorView());
	}

	/** The row showing this text, as the topmost list that has it draws it now. */
	public static View Row(Activity activity, String text)
	{
		List<ListView> lists = new ArrayList<>();
		StartApp.Lists(activity.getWindow().getDecorView(), lists);
		for (int l = lists.size() - 1; l >= 0; l--) {
			ListView list = lists.get(l);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (StartApp.VisibleTexts(row).contains(text)) return row;
			}
		}
		throw new AssertionError("no row " + text + " in " + Texts(activity));
	}

	/** Whether the switch in the row of this title is on, as the page shows it. */
	public static boolean IsOn(Activity activity, String title)
	{
		return Find(Row(activity, title), CompoundButton.class).isChecked();
	}

	/** Taps the switch row of this title (or a choice row) until it shows the wanted state. */
	public static void Switch(Activity activity, String title, boolean on)
	{
		if (IsOn(activity, title) != on) assertTrue(StartApp.ClickRow(activity, title));
		assertTrue(title, IsOn(activity, title) == on);
	}

	/** Drags the slider of this row to the bar position and lets it go. */
	public static void Slide(Activity activity, String title, int position)
	{
		SeekBar bar = Find(Row(activity, title), SeekBar.class);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(position);
		listener.onStopTrackingTouch(bar);
		StartApp.Settle();
	}

	public static int SliderPosition(Activity activity, String title)
	{
		return Find(Row(activity, title), SeekBar.class).getProgress();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T Find(View view, Class<T> type)
	{
		if (type.isInstance(view)) return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = Find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
