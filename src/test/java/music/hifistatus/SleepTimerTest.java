/*
 * Plays two one-minute WAV tones through the UI and drives the sleep timer in its three modes, in
 * order, on one Main. SetTimer fills the timer dialog, and the test reads AudioPlayerUsers' static
 * IsEnableTimer, TimerForEndTime and IsPlaying to check each mode. Each case starts playback again
 * after the one before it stopped it.
 */
package music.hifistatus;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Drawer menu -> timer: stop after the minutes, stop at the end of the track, switch it off. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Searches depth first, children in order, and returns the first ListView under the view, or
	 * null when the subtree has none.
	 */
	static ListView FindList(View view)
	{
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = FindList(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		return null;
	}

	/** Drawer menu -> "timer" row -> minutes on the bar, the box, and "start". */
	private static void SetTimer(Main main, int minutes, boolean endOfTrack)
	{
		main.findViewById(R.id.BottomControlForMenu).performClick();
		StartApp.Settle();
		ListView menu = FindList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Every row is built and tested, with no break, so each row that shows the timer label
		// gets clicked.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (StartApp.VisibleTexts(row).contains(main.getString(R.string.timer)))
				menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
		}
		StartApp.Settle();
		// The timer row opened a new dialog, so the latest dialog is now the timer dialog, not the
		// menu.
		Dialog timer = ShadowDialog.getLatestDialog();
		((SeekBar) timer.findViewById(R.id.SeekBar)).setProgress(minutes);
		((CheckBox) timer.findViewById(R.id.CheckBox)).setChecked(endOfTrack);
		timer.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
	}

	@Test
	public void timerStopsAfterTheMinutesOrAtTheEndOfTheTrackAndCanBeSwitchedOff() throws Exception
	{
		File music = temp.newFolder("music");
		// A second track on the album gives the end-of-track case a next track to load.
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "First Artist", "One Album", 8000, 60);
		TestMusic.Wav(music, "b.wav", "Beta Tone", "Second Artist", "One Album", 8000, 60);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();

		// 2 minutes: the drawer counts down; once they are over (the clock is moved on) playback stops.
		long before = System.currentTimeMillis();
		SetTimer(main, 2, false);
		long after = System.currentTimeMillis();
		assertTrue(AudioPlayerUsers.IsEnableTimer);
		// before and after bracket the call, so a 2-minute timer must end 120 000 ms after some
		// moment between them.
		assertTrue(AudioPlayerUsers.TimerForEndTime >= before + 120_000 && AudioPlayerUsers.TimerForEndTime <= after + 120_000);
		main.findViewById(R.id.MusicTitle).performClick();
		StartApp.Settle();
		assertTrue(main.findViewById(R.id.TimerTimeUs).getVisibility() == View.VISIBLE);
		assertTrue(AudioPlayerUsers.IsPlaying());
		// Setting the end time to now makes the timer due at once, and Settle runs the looper so
		// that it can fire.
		AudioPlayerUsers.TimerForEndTime = System.currentTimeMillis();
		StartApp.Settle();
		assertFalse(AudioPlayerUsers.IsPlaying());
		assertFalse(AudioPlayerUsers.IsEnableTimer);

		// With the box ticked the track plays to its end; the next one is loaded and not started.
		main.findViewById(R.id.MusicPlayControlButton).performClick();
		// Going back to the start makes the timer expire mid-track, where the ticked box must keep
		// playback going.
		PlayDrawerTest.DragSeekBar(main, 0);
		SetTimer(main, 1, true);
		AudioPlayerUsers.TimerForEndTime = System.currentTimeMillis();
		StartApp.Settle();
		assertTrue(AudioPlayerUsers.IsPlaying());
		String playing = AudioPlayerUsers.GetTitleName();
		// Jumps to near the 60 s end, then polls until another title is loaded.
		PlayDrawerTest.DragSeekBar(main, 59);
		PlayDrawerTest.WaitFor(() -> !playing.equals(AudioPlayerUsers.GetTitleName()), 20);
		assertNotEquals(playing, AudioPlayerUsers.GetTitleName());
		assertFalse(AudioPlayerUsers.IsPlaying());
		assertFalse(AudioPlayerUsers.IsEnableTimer);

		// 0 minutes switches a running timer off: playback goes on past its time.
		main.findViewById(R.id.MusicPlayControlButton).performClick();
		StartApp.Settle();
		// A 1-minute timer is started first so that 0 minutes has a running timer to switch off.
		SetTimer(main, 1, false);
		SetTimer(main, 0, false);
		assertFalse(AudioPlayerUsers.IsEnableTimer);
		assertTrue(main.findViewById(R.id.TimerTimeUs).getVisibility() == View.GONE);
		// The end time is reached, but the timer is off, so playback must go on.
		AudioPlayerUsers.TimerForEndTime = System.currentTimeMillis();
		StartApp.Settle();
		assertTrue(AudioPlayerUsers.IsPlaying());
	}
}
