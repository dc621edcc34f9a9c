package App.Ui.Page.Settings;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import App.Ui.Items.MusicItem;
import Library.MusicPlayListLibrary;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.PlayQueueJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A song row's "+" puts songs to play next, one after another in the order added; with the library's
 * "reset next-play flag" switch on, a tap in the play queue starts that order again after the playing song.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextPlayFlagTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void addedSongsQueueUpInOrderAndTheSwitchResetsTheOrderFromTheQueue() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B", "C", "D", "E"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = SettingsScreen.Open(music.getPath(), R.string.music_library);
		SettingsScreen.Switch(main, main.getString(R.string.music_library_manual_reset_next_play_flag), true);
		for (int i = 0; i < 5 && !SettingsScreen.Texts(main).contains(main.getString(R.string.setting)); i++) SettingsScreen.Back(main);

		// Song A plays with the song list as the queue; "+" on D, then on E: D and E play next, in that order.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
		assertTrue(StartApp.ClickRow(main, "Song A"));
		Pause(main);
		Add(main, "Song D");
		Add(main, "Song E");
		assertEquals(Ids("Song A", "Song D", "Song E", "Song B", "Song C"), MusicPlayListLibrary.INSTANCE.GetPlayList());

		// A tap in the play queue resets the flag: the next "+" goes right after the playing song again.
		Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));
		assertTrue(StartApp.ClickRow(main, "Song A"));
		Pause(main);
		Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
		Add(main, "Song C");
		assertEquals(Ids("Song A", "Song C", "Song D", "Song E", "Song B"), MusicPlayListLibrary.INSTANCE.GetPlayList());
	}

	@Test
	public void aSongAddedWhileTheLastSongPlaysComesAfterIt() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B", "C"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = SettingsScreen.Open(music.getPath(), R.string.music_library);
		for (int i = 0; i < 5 && !SettingsScreen.Texts(main).contains(main.getString(R.string.setting)); i++) SettingsScreen.Back(main);

		// The last song of the queue plays; "+" on the first: it plays next, after the last.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
		assertTrue(StartApp.ClickRow(main, "Song A"));
		Pause(main);
		List<Integer> queue = new ArrayList<>(MusicPlayListLibrary.INSTANCE.GetPlayList());
		String first = AudioPlayerUsers.MusicList.get(queue.get(0)).Title;
		assertTrue(StartApp.ClickRow(main, AudioPlayerUsers.MusicList.get(queue.get(queue.size() - 1)).Title));
		Pause(main);
		Add(main, first);
		queue.add(queue.remove(0));
		assertEquals(queue, MusicPlayListLibrary.INSTANCE.GetPlayList());
	}

	/** The "+" button of the song list's row showing this title. */
	private static void Add(Main main, String title)
	{
		ListView list = FindList(TopPage(main));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (StartApp.VisibleTexts(row).contains(title)) {
				row.findViewById(MusicItem.ID_ADD).performClick();
				StartApp.Settle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
