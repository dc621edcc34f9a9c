package App.Ui.Page;

import android.app.Dialog;
import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import Library.Music;
import Library.PlaybackHistoryLibrary;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertEquals;

/**
 * The song list's groupings (none, album, artist, album artist), the "added" sorts after a song
 * joins by a fast scan, the play-count sort, and a tap after a new sort on the open list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllMusicListGroupingTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void groupingsAddedAndPlayCountSortsAndATapAfterASort() throws Exception
	{
		File music = temp.newFolder("music");
		long t = 1_600_000_000_000L;
		// "Two Discs": Zulu is disc 1 track 2, Mike disc 2 track 1.
		Screen.Mp3(music, "a.mp3", "TIT2", "Alpha", "TPE1", "Cy", "TPE2", "Kim", "TALB", "Solo").setLastModified(t + 3_000_000);
		Screen.Mp3(music, "m.mp3", "TIT2", "Mike", "TPE1", "Cy", "TPE2", "Lee", "TALB", "Two Discs", "TPOS", "2", "TRCK", "1").setLastModified(t + 1_000_000);
		Screen.Mp3(music, "z.mp3", "TIT2", "Zulu", "TPE1", "Cy", "TPE2", "Kim", "TALB", "Two Discs", "TPOS", "1", "TRCK", "2").setLastModified(t + 2_000_000);
		PlayDrawerTest.PaceOutput(null); // a tapped MP3 plays, in real time
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);

		// Echo joins the library later, by a fast scan.
		Screen.Mp3(music, "e.mp3", "TIT2", "Echo", "TPE1", "Bob", "TPE2", "Lee", "TALB", "Third").setLastModified(t);
		Screen.Row(main, main.getString(R.string.setting));
		Screen.Row(main, main.getString(R.string.music_library));
		Screen.Row(main, main.getString(R.string.music_library_fast_scan));
		for (int i = 0; i < 5 && !Screen.Texts(main).contains(main.getString(R.string.song)); i++) Screen.Back(main);
		Screen.Row(main, main.getString(R.string.song));

		// Sorted by title (the stored default), grouped by album: Two Discs in disc order.
		Pick(main, R.id.ConnectionCombination_Album, List.of("Alpha", "Echo", "Zulu", "Mike"));
		Pick(main, R.id.ConnectionCombination_Artist, List.of("Alpha", "Mike", "Zulu", "Echo"));
		Pick(main, R.id.ConnectionCombination_AlbumArtist, List.of("Alpha", "Zulu", "Echo", "Mike"));
		Pick(main, R.id.ConnectionCombination_None, List.of("Alpha", "Echo", "Mike", "Zulu"));

		// Added ascending: Echo, added last, is last; descending: first.
		assertEquals(3, Pick(main, R.id.AdditionTime, rows -> rows.indexOf("Echo") == 3).indexOf("Echo"));
		assertEquals(0, Pick(main, R.id.AdditionTimeDescendingOrder, rows -> rows.indexOf("Echo") == 0).indexOf("Echo"));

		// Play counts as the history stores them: most played first, unplayed by modification time, newest first.
		PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(main, Id("Mike"), 3, 0);
		PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(main, Id("Zulu"), 1, 0);
		Pick(main, R.id.PlaybackCountOrder, List.of("Mike", "Zulu", "Alpha", "Echo"));

		// A tap plays the tapped song, also after the open list got a new order.
		Screen.Row(main, "Alpha");
		assertEquals("Alpha", AudioPlayerUsers.GetMusic().Title);
		Pick(main, R.id.MusicName, List.of("Alpha", "Echo", "Mike", "Zulu"));
		Screen.Row(main, "Zulu");
		assertEquals("Zulu", AudioPlayerUsers.GetMusic().Title);
	}

	private static int Id(String title)
	{
		for (Music m : AudioPlayerUsers.MusicList.values())
			if (title.equals(m.Title)) return m.Id;
		throw new AssertionError("no song " + title);
	}

	/** Opens the sort dialog, picks the radio button, closes it; waits for the list to show the order (the re-sort runs in the background). */
	private static void Pick(Main main, int button, List<String> expected) throws InterruptedException
	{
		assertEquals(expected, Pick(main, button, expected::equals));
	}

	/** The same, waiting until the rows pass the check: the rows then shown. */
	private static List<String> Pick(Main main, int button, Predicate<List<String>> done) throws InterruptedException
	{
		Screen.Tap(main, main.getString(R.string.sort));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(button)).performClick();
		StartApp.Settle();
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		for (int i = 0; i < 60 && !done.test(Screen.RowTexts(main, 0)); i++) {
			Thread.sleep(500);
			StartApp.Settle();
		}
		return Screen.RowTexts(main, 0);
	}
}
