package App.Ui.Page;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import Library.MusicPlayListLibrary;
import Library.MusicPlayListUtil;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.PlayQueueJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The queue's long press: the selection page (MultipleChoiceListPage) and its actions, from Main's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayQueueSelectionJobsTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void longPressSelectsSongsToAddToANewPlaylistAndToRemoveFromTheQueue() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B", "C"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 5);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));

		// A long press on a row (off its drag handle) opens the selection page with that song ticked.
		ListView list = FindList(TopPage(main));
		LongPress(list, 200, RowCenter(list, 1));
		StartApp.Settle();
		ListView choices = FindList(TopPage(main));
		assertEquals(List.of("Song A", "Song B", "Song C"), Titles(choices));
		StartApp.ClickRow(main, "Song C");

		// Menu → add to playlist → the chooser offers "create": the new playlist gets the ticked songs.
		TopPage(main).findViewById(103).performClick();
		StartApp.Settle();
		assertTrue(ClickDialogRow(main.getString(R.string.add_to_playlist)));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
		StartApp.Settle();
		TypeAndConfirm("Picks");
		assertTrue(ClickDialogRow("Picks"));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		WaitFor(() -> PlaylistTitles("Picks").size() == 2);
		assertEquals(List.of("Song B", "Song C"), PlaylistTitles("Picks"));

		// Select all → menu → remove from the list: the queue is emptied.
		TopPage(main).findViewById(102).performClick();
		TopPage(main).findViewById(103).performClick();
		StartApp.Settle();
		assertTrue(ClickDialogRow("移除出列表"));
		assertEquals(0, MusicPlayListLibrary.INSTANCE.GetSize());

		// With an empty queue, "export all playlists" still writes the playlist to the phone's storage.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.playlist)));
		TopPage(main).findViewById(102).performClick();
		StartApp.Settle();
		assertTrue(ClickDialogRow(main.getString(R.string.export_all_playlist_to_m3u)));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		File m3u = new File(MusicPlayListUtil.getPlaylistExportFolderPath(), "Picks.m3u");
		WaitFor(m3u::exists);
		WaitFor(() -> Read(m3u).contains("c.wav"));
		assertEquals(List.of("#EXTM3U", "#EXTINF:5,b", "b.wav", "#EXTINF:5,c", "c.wav"), Files.readAllLines(m3u.toPath()));
	}

}
