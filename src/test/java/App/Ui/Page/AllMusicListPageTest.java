package App.Ui.Page;

import android.app.Dialog;
import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import Library.MusicLibrary;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The song list from the menu: each sort of its sort dialog, the sort kept over a restart, and a tap playing the song with the list as the queue. */
@RunWith(RobolectricTestRunner.class)
public class AllMusicListPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void sortsStayOverARestartAndATapPlaysTheList() throws Exception
	{
		File music = temp.newFolder("music");
		long t = 1_600_000_000_000L;
		Screen.Mp3(music, "b.mp3", "TIT2", "Bravo", "TPE1", "Zed", "TALB", "Mid", "TPE2", "Kim", "TYER", "2001").setLastModified(t + 2_000_000);
		Screen.Mp3(music, "c.mp3", "TIT2", "Alpha", "TPE1", "Yan", "TALB", "Zoo", "TPE2", "Lee", "TYER", "1999").setLastModified(t + 1_000_000);
		Screen.Mp3(music, "a.mp3", "TIT2", "Charlie", "TPE1", "Xu", "TALB", "Ant", "TPE2", "Max", "TYER", "2010").setLastModified(t);
		PlayDrawerTest.PaceOutput(null); // a tapped MP3 plays, in real time
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		Screen.Row(main, main.getString(R.string.song));

		assertEquals(List.of("Charlie", "Alpha", "Bravo"), Sorted(main, R.id.Artist));
		assertEquals(List.of("Alpha", "Bravo", "Charlie"), Sorted(main, R.id.MusicName));
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), Sorted(main, R.id.Album));
		assertEquals(List.of("Bravo", "Alpha", "Charlie"), Sorted(main, R.id.AlbumArtist));
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), Sorted(main, R.id.FileName));
		assertEquals(List.of("Alpha", "Bravo", "Charlie"), Sorted(main, R.id.Year));
		assertEquals(List.of("Charlie", "Alpha", "Bravo"), Sorted(main, R.id.ModificationTime));
		assertEquals(List.of("Bravo", "Alpha", "Charlie"), Sorted(main, R.id.ModificationTimeDescendingOrder));
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), Sorted(main, R.id.YearDescendingOrder));

		// A restart: the process ends (the cached order goes with it) and the app starts again.
		main.finish();
		StartApp.Settle();
		MusicLibrary.BaseMusicListOrder.clear();
		main = StartApp.Launch(null);
		Screen.Row(main, main.getString(R.string.song));
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), Screen.RowTexts(main, 0));

		// A tap plays that song, and the play queue is the list in its order.
		Screen.Row(main, "Bravo");
		assertEquals("Bravo", AudioPlayerUsers.GetMusic().Title);
		Screen.Back(main);
		Screen.Row(main, main.getString(R.string.play_queue));
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), Screen.RowTexts(main, 0));
	}

	/** Opens the sort dialog, picks the sort, closes it: the titles in list order. */
	private static List<String> Sorted(Main main, int sort)
	{
		Screen.Tap(main, main.getString(R.string.sort));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(sort)).performClick();
		StartApp.Settle();
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		return Screen.RowTexts(main, 0);
	}
}
