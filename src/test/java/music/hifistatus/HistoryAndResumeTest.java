package music.hifistatus;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import App.Ui.Page.Settings.SettingsScreen;
import App.Ui.Settings;
import Library.PlaybackHistoryLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Play counts from the history (and the play-count sort), and the resume of the last track after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndResumeTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The process ends as FinishApp ends it (the static state a new process starts without is cleared), and the user starts the app again. */
	private static Main Restart(Main main)
	{
		App.Ui.Page.Settings.SettingsScreen.EndProcess(main);
		return StartApp.Launch(null);
	}

	/**
	 * Beta (6 s, last in the list) is played through twice in the "list" mode, which stops on the
	 * first track (Alpha, 60 s) loaded and paused, so the test waits for states, not for times.
	 */
	@Test
	public void playedTracksAreCountedAndSortedAndTheLastOneResumes() throws Exception
	{
		File music = temp.newFolder("music");
		File a = TestMusic.Wav(music, "a.wav", "Alpha Tone", "First Artist", "One Album", 8000, 60);
		File b = TestMusic.Wav(music, "b.wav", "Beta Tone", "Second Artist", "One Album", 8000, 6);
		Settings.SetSavePlayHistoryThreshold(RuntimeEnvironment.getApplication(), 0.5f);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		main.findViewById(R.id.BottomControlForPlaybackModeControl).performClick();
		assertEquals(AudioPlayerUsers.PlaybackMode_List, AudioPlayerUsers.PlaybackMode);
		SettingsScreen.Back(main);

		// Beta played through is counted at each play; Alpha, played for less than the threshold, is not.
		int alpha = a.getAbsolutePath().hashCode(), beta = b.getAbsolutePath().hashCode();
		for (int plays = 1; plays <= 2; plays++) {
			StartApp.ClickRow(main, "Beta Tone");
			int count = plays;
			PlayDrawerTest.WaitFor(() -> "Alpha Tone".equals(AudioPlayerUsers.GetTitleName()) && !AudioPlayerUsers.IsPlaying()
					&& PlaybackHistoryLibrary.GetPlaybackCountByMusicID(beta) == count, 120);
			assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
			assertEquals(plays, PlaybackHistoryLibrary.GetPlaybackCountByMusicID(beta));
		}
		main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
		StartApp.Settle();
		main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
		StartApp.Settle();
		assertFalse(AudioPlayerUsers.IsPlaying());
		assertEquals(0, PlaybackHistoryLibrary.GetPlaybackCountByMusicID(alpha));

		// The play-count sort of the song list puts Beta first.
		main.getWindow().getDecorView().findViewById(100).performClick();
		StartApp.Settle();
		Dialog sort = ShadowDialog.getLatestDialog();
		sort.findViewById(R.id.PlaybackCountOrder).performClick();
		StartApp.Settle();
		sort.dismiss();
		StartApp.Settle();
		List<String> songs = StartApp.VisibleTexts(main.getWindow().getDecorView());
		assertTrue(songs.toString(), songs.indexOf("Beta Tone") >= 0 && songs.indexOf("Beta Tone") < songs.indexOf("Alpha Tone"));

		// The last track and position come back after a restart: paused without auto play...
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		PlayDrawerTest.DragSeekBar(main, 20);
		main = Restart(main);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
		assertFalse(AudioPlayerUsers.IsPlaying());
		assertEquals(20_000_000L, AudioPlayerUsers.PlayingMusicPresentationTimeUs, 100_000L);
		assertTrue(StartApp.VisibleTexts(main.findViewById(R.id.BottomMusicControlLayout)).contains("Alpha Tone"));

		// ...and playing with auto play on.
		Settings.SetIsAutoPlayback(RuntimeEnvironment.getApplication(), true);
		main = Restart(main);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
		assertTrue(AudioPlayerUsers.IsPlaying());
		assertTrue(AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 20_000_000L);
		main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
		StartApp.Settle();
	}

	/**
	 * A 12 s track at the 0.5 threshold: the first position write (at 4 s) is short of the 6 s it
	 * needs, and the play is still counted when it reaches them.
	 */
	@Test
	public void aTrackPlayedPastTheThresholdAfterTheFirstPositionWriteIsCounted() throws Exception
	{
		File music = temp.newFolder("long");
		File g = TestMusic.Wav(music, "g.wav", "Gamma Tone", "Third Artist", "Two Album", 8000, 12);
		Settings.SetSavePlayHistoryThreshold(RuntimeEnvironment.getApplication(), 0.5f);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		for (int i = 0; i < 4 && AudioPlayerUsers.PlaybackMode != AudioPlayerUsers.PlaybackMode_List; i++) {
			main.findViewById(R.id.BottomControlForPlaybackModeControl).performClick();
			StartApp.Settle();
		}
		assertEquals(AudioPlayerUsers.PlaybackMode_List, AudioPlayerUsers.PlaybackMode);
		SettingsScreen.Back(main);

		int gamma = g.getAbsolutePath().hashCode();
		StartApp.ClickRow(main, "Gamma Tone");
		PlayDrawerTest.WaitFor(() -> PlaybackHistoryLibrary.GetPlaybackCountByMusicID(gamma) == 1 && !AudioPlayerUsers.IsPlaying(), 40);
		assertEquals(1, PlaybackHistoryLibrary.GetPlaybackCountByMusicID(gamma));
	}
}
