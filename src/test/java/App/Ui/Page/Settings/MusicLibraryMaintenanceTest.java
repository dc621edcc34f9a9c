package App.Ui.Page.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import App.Application;
import App.Ui.Settings;
import Library.Music;
import Library.MusicCollection;
import Library.MusicCollectionLibrary;
import Library.MusicPlayListLibrary;
import Library.PlaybackHistory;
import Library.PlaybackHistoryLibrary;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The "other" rows of the library settings: clean play history, fix broken playlists, the
 * play-count threshold, the reset-next-play-flag switch and the reset-play-queue switch, each from
 * its row, checked in what the app stores (and, for the queue, in what the next start does).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicLibraryMaintenanceTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void cleanHistoryFixPlaylistsThresholdAndResetSwitches() throws Exception
	{
		File music = temp.newFolder("music");
		TestMusic.Mp3(music, "stay.mp3", "Stay", "Ann", "Stay Album", 20);
		TestMusic.Mp3(music, "other.mp3", "Other", "Bob", "Other Album", 1200);
		File gone = TestMusic.Mp3(music, "gone.mp3", "Gone", "Cy", "Gone Album", 20);
		File old = TestMusic.Mp3(new File(music, "old"), "moved.mp3", "Moved", "Dee", "Moved Album", 20);
		PlayDrawerTest.PaceOutput(null); // a tapped MP3 plays, in real time
		Main main = Open(music.getPath(), R.string.music_library);

		// Plays recorded for Stay and Gone; Moved put in the playlist "Mix".
		PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(main, Song("Stay").Id, 2, 0);
		PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(main, Song("Gone").Id, 1, 0);
		MusicCollectionLibrary.INSTANCE.CreateMusicCollectionDataBase(main, "Mix", new MusicCollection("Mix", 0, 0, 0, null));
		MusicCollectionLibrary.INSTANCE.AddMusicToMusicCollectionDataBase(main, "Mix", new Music[]{Song("Moved")});
		// Gone is deleted, Moved moved to another folder; a full scan follows.
		assertTrue(gone.delete());
		File moved = new File(music, "new/moved.mp3");
		assertTrue(moved.getParentFile().mkdirs() && old.renameTo(moved));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library_full_scan)));
		for (int i = 0; i < 5 && !Texts(main).contains(main.getString(R.string.setting)); i++) Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.setting)));
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library)));

		// Clean play history: the entry of the song no longer in the library goes.
		Confirm(main, R.string.music_library_clean_play_history);
		List<Integer> history = new ArrayList<>();
		for (PlaybackHistory h : PlaybackHistoryLibrary.GetAllPlaybackHistoryListByPlaybackHistoryDataBase(main)) history.add(h.Id);
		assertEquals(List.of(Song("Stay").Id), history);

		// Fix broken playlists: Mix's song points at the moved file again.
		Confirm(main, R.string.music_library_fix_error_playlist);
		ArrayList<Music> mix = MusicCollectionLibrary.INSTANCE.GetAllMusicFromMusicCollectionDataBase(main, "Mix");
		assertEquals(1, mix.size());
		assertEquals(moved.getPath(), mix.get(0).Path);
		assertEquals(Song("Moved").Id, mix.get(0).Id);

		// The threshold slider (25..100 %) stores a fraction, which the history uses.
		String threshold = main.getString(R.string.music_library_play_count_record_threshold);
		Slide(main, threshold, 50);
		assertEquals(0.75f, Settings.GetSavePlayHistoryThreshold(main), 1e-6);
		assertEquals(0.75f, PlaybackHistoryLibrary.SaveHistoryThreshold, 1e-6);

		// The next-play flag switch is stored.
		Switch(main, main.getString(R.string.music_library_manual_reset_next_play_flag), true);
		StartApp.Settle();
		assertTrue(Settings.IsResetAddMusicPointer(main));

		// Reset the play queue: a song played from its album makes the queue that album; with the
		// switch on, the next start makes it all songs again.
		Switch(main, main.getString(R.string.music_library_reset_play_queue), true);
		for (int i = 0; i < 5 && !Texts(main).contains(main.getString(R.string.setting)); i++) Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.album)));
		assertTrue(StartApp.ClickRow(main, "Other Album"));
		assertTrue(StartApp.ClickRow(main, "Other"));
		assertEquals(List.of(Song("Other").Id), MusicPlayListLibrary.INSTANCE.GetPlayList());
		main = Restart(main, music.getPath(), R.string.music_library);
		assertEquals(3, MusicPlayListLibrary.INSTANCE.GetPlayList().size());
		// What was set shows on the page after the restart.
		assertEquals(50, SliderPosition(main, threshold));
		assertTrue(IsOn(main, main.getString(R.string.music_library_reset_play_queue)));
		assertTrue(IsOn(main, main.getString(R.string.music_library_manual_reset_next_play_flag)));
	}

	private static Music Song(String title)
	{
		for (Music m : AudioPlayerUsers.MusicList.values())
			if (title.equals(m.Title)) return m;
		throw new AssertionError("no song " + title);
	}

	/** Taps the row and "sure" in the dialog it opens. */
	private static void Confirm(Main main, int row)
	{
		assertTrue(StartApp.ClickRow(main, main.getString(row)));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
	}
}
