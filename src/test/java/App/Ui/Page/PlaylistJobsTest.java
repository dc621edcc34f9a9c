package App.Ui.Page;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import Library.MusicCollection;
import Library.MusicCollectionLibrary;
import Library.MusicPlayListLibrary;
import Library.MusicPlayListUtil;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.PlayQueueJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playlists as a user drives them from Main's menu, on songs the test puts in the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistJobsTest
{
	/** AllPlaylistPage's toolbar: create, menu. The row's menu button has MusicCollectionItem.ID_MENU. */
	static final int CREATE = 101, MENU = 102, ROW_MENU = -1919810;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void playlistsAreCreatedRenamedReorderedFilledPlayedExportedImportedAndDeleted() throws Exception
	{
		File music = temp.newFolder("music");
		for (String s : new String[]{"A", "B", "C"})
			TestMusic.Wav(music, s.toLowerCase() + ".wav", "Song " + s, "Artist " + s, "Album", 8000, 30);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		SingleTrackLoop(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.playlist)));

		// Create: a new playlist goes first; a blank name creates nothing, an existing one (any case) is refused.
		Create(main, "Road");
		Create(main, "Home");
		Create(main, "   ");
		Create(main, "road");
		assertEquals(main.getString(R.string.the_same_name_already_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Home", "Road"), Titles(FindList(TopPage(main))));

		// Drag the first playlist below the second: the stored order follows.
		ListView list = FindList(TopPage(main));
		Drag(list, ID_DRAG_HANDLE_X, RowCenter(list, 0), RowCenter(list, 1));
		StartApp.Settle();
		assertEquals(List.of("Road", "Home"), Titles(FindList(TopPage(main))));
		assertEquals(List.of("Road", "Home"), StoredNames());

		// Rename through the row's menu.
		RowMenu(main, 0, main.getString(R.string.rename));
		TypeAndConfirm("Trip");
		assertEquals(List.of("Trip", "Home"), Titles(FindList(TopPage(main))));
		assertEquals(List.of("Trip", "Home"), StoredNames());

		// Add the playing song from the drawer menu, three times: the newest goes first.
		for (String song : new String[]{"Song B", "Song C", "Song A"}) {
			assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
			assertTrue(StartApp.ClickRow(main, song));
			main.findViewById(R.id.BottomControlForMenu).performClick();
			StartApp.Settle();
			assertTrue(ClickDialogRow(main.getString(R.string.add_to_playlist)));
			assertTrue(ClickDialogRow("Trip"));
			int count = PlaylistTitles("Trip").size() + 1;
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
			WaitFor(() -> PlaylistTitles("Trip").size() == count);
		}
		Pause(main);
		assertEquals(List.of("Song A", "Song C", "Song B"), PlaylistTitles("Trip"));

		// The playlist page shows its songs; drag and the remove button change the stored playlist.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.playlist)));
		assertTrue(StartApp.ClickRow(main, "Trip"));
		list = FindList(TopPage(main));
		assertEquals(List.of("Song A", "Song C", "Song B"), Titles(list));
		Drag(list, ID_DRAG_HANDLE_X, RowCenter(list, 0), RowCenter(list, 2));
		StartApp.Settle();
		assertEquals(List.of("Song C", "Song B", "Song A"), Titles(list));
		assertEquals(List.of("Song C", "Song B", "Song A"), PlaylistTitles("Trip"));
		list.getChildAt(1).findViewById(ID_REMOVE).performClick();
		StartApp.Settle();
		assertEquals(List.of("Song C", "Song A"), Titles(list));
		assertEquals(List.of("Song C", "Song A"), PlaylistTitles("Trip"));

		// Playing from the playlist makes it the queue.
		StartApp.ClickRow(main, "Song A");
		assertEquals("Song A", AudioPlayerUsers.Music.Title);
		assertEquals(Ids("Song C", "Song A"), MusicPlayListLibrary.INSTANCE.GetPlayList());
		Pause(main);

		// Search from the playlist page.
		Search(main);
		Back(main);

		// Export one playlist to M3U in the phone's storage (file names, as the export writes them).
		RowMenu(main, 0, main.getString(R.string.export_playlist_to_m3u));
		File m3u = new File(MusicPlayListUtil.getPlaylistExportFolderPath(), "Trip.m3u");
		WaitFor(() -> Read(m3u).contains("a.wav"));
		assertEquals(List.of("#EXTM3U", "#EXTINF:30,c", "c.wav", "#EXTINF:30,a", "a.wav"), Files.readAllLines(m3u.toPath()));

		// Import the M3U files found in the library folder: songs are matched by path, unknown entries dropped.
		Files.writeString(new File(music, "Imported.m3u").toPath(),
				"#EXTM3U\n#EXTINF:30,b\n" + new File(music, "b.wav").getAbsolutePath() + "\nmissing.wav\nc.wav\n");
		TopPage(main).findViewById(MENU).performClick();
		StartApp.Settle();
		assertTrue(ClickDialogRow(main.getString(R.string.import_all_playlist_from_m3u)));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		WaitFor(() -> StoredNames().contains("Imported") && Titles(FindList(TopPage(main))).contains("Imported"));
		assertEquals(List.of("Song B", "Song C"), PlaylistTitles("Imported"));

		// Delete, after the confirmation.
		int home = Titles(FindList(TopPage(main))).indexOf("Home");
		RowMenu(main, home, main.getString(R.string.delete));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		assertFalse(Titles(FindList(TopPage(main))).contains("Home"));
		assertFalse(StoredNames().contains("Home"));
		assertFalse(MusicCollectionLibrary.IsMusicCollectionDataBaseExists(App.Application.context, "Home"));
	}

	/** The toolbar's create button, a name, and "sure". */
	static void Create(Main main, String name)
	{
		TopPage(main).findViewById(CREATE).performClick();
		StartApp.Settle();
		TypeAndConfirm(name);
	}

	/** The row's menu button, then the menu row with this text. */
	static void RowMenu(Main main, int row, String item)
	{
		FindList(TopPage(main)).getChildAt(row).findViewById(ROW_MENU).performClick();
		StartApp.Settle();
		assertTrue(ClickDialogRow(item));
	}

	/** The playlist names as the database stores them, in order. */
	static List<String> StoredNames()
	{
		List<String> names = new ArrayList<>();
		for (MusicCollection collection : MusicCollectionLibrary.INSTANCE.GetAllMusicCollectionFromDatabase(App.Application.context))
			names.add(collection.Name);
		return names;
	}
}
