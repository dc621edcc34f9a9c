/*
 * Drives the music library settings page through Main's own screens under Robolectric and checks
 * the song list that each kind of scan produces. The first test picks scan and excluded folders in
 * the folder picker, checks the path list, then runs a full scan, a fast scan and a media-store
 * scan against those paths. The later tests launch on a temporary folder and check CUE splitting,
 * the user's artist delimiter, a sheet over two files, playback of a sheet's last track, and the
 * album rows a fast scan stores. Songs is the shared helper: it walks back to the menu, reads the
 * song list's titles and returns to the menu. Tests ending in SettingsScreen.EndProcess release
 * the player and clear static state for the next test.
 */
package App.Ui.Page.Settings;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import App.Ui.Page.Screen;
import Library.Album;
import Library.CUELibrary;
import Library.Music;
import Library.MusicLibrary;
import Library.StandInMediaStore;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static App.Ui.Page.PlayQueueJobsTest.Edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library settings page from the first start: scan and excluded paths picked in the folder picker, the path list, and the three scans. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibrarySettingsPageTest
{
	/**
	 * The tree built below sets up the count checked after the full scan: Music holds a.mp3 and
	 * c.mp3, Music/Skip is excluded, Music/Hidden carries a .nomedia file, and Podcasts holds
	 * p.mp3, so 2 + 1 = 3 songs.
	 */
	@Test
	public void pickedPathsDecideWhatTheScansRead() throws Exception
	{
		// A fresh process: no paths cached from an earlier test in this JVM.
		MusicLibrary.SetSelectedPaths(new String[0]);
		MusicLibrary.SetExcludedPaths(new String[0]);
		// No folder is passed, so the scan paths come only from what the picker steps below tick.
		Main main = StartApp.Launch(null);
		File root = Environment.getExternalStorageDirectory();
		File music = new File(root, "Music");
		File alpha = TestMusic.Mp3(music, "a.mp3", "Alpha", "Artist A", "Album A", 20);
		File gamma = TestMusic.Mp3(music, "c.mp3", "Gamma", "Artist A", "Album A", 20);
		File skipped = TestMusic.Mp3(new File(music, "Skip"), "s.mp3", "Skipped", "Artist S", "Album S", 20);
		TestMusic.Mp3(new File(music, "Hidden"), "h.mp3", "Hidden", "Artist H", "Album H", 20);
		// The .nomedia marker keeps h.mp3 out of every scan, so "Hidden" must never reach the song
		// list even though its folder lies under a ticked scan path.
		new File(music, "Hidden/.nomedia").createNewFile();
		File talk = TestMusic.Mp3(new File(root, "Podcasts"), "p.mp3", "Talk", "Artist P", "Album P", 20);

		// Accepts the first-run dialog with its positive button; the rows tapped next are found on
		// the page this leads to.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		// Scan paths: internal storage, tick "Music" and "Podcasts", confirm.
		Screen.Row(main, main.getString(R.string.music_library_select_path));
		Screen.Row(main, main.getString(R.string.internal_storage));
		Screen.Check(main, "Music");
		Screen.Check(main, "Podcasts");
		Screen.Tap(main, main.getString(R.string.sure));
		// Excluded path: the picker starts at the scan paths; enter "Music", tick "Skip".
		Screen.Row(main, main.getString(R.string.music_library_exclude_path));
		Screen.Row(main, "Music");
		Screen.Check(main, "Skip");
		Screen.Tap(main, main.getString(R.string.sure));

		// The full scan reads Alpha and Gamma from Music and Talk from Podcasts, skipping Skip
		// (excluded) and Hidden (.nomedia), which gives the count of 3.
		Screen.Row(main, main.getString(R.string.music_library_full_scan));
		assertTrue(Songs(main).contains(main.getString(R.string.song) + " (3)"));
		// The song check leaves the menu on screen, so the library page is opened again before its
		// path list is used.
		Screen.Row(main, main.getString(R.string.setting));
		Screen.Row(main, main.getString(R.string.music_library));

		// The path list shows both kinds; tapping "Podcasts" takes it off the scan paths.
		Screen.Row(main, main.getString(R.string.music_library_manage_path));
		Screen.Row(main, talk.getParent());
		// The first row of the list is dropped by subList. Podcasts is now expected after the
		// excluded-path heading, next to Skip, so later scans must not read Talk.
		List<String> paths = Screen.RowTexts(main, 0);
		assertEquals(paths.toString(), List.of(main.getString(R.string.music_library_select_path), music.getPath(),
				main.getString(R.string.music_library_exclude_path), skipped.getParent(), talk.getParent()), paths.subList(1, paths.size()));
		Screen.Back(main);

		// Fast scan: the changed file is read again, the unchanged one (same time) is not, the new one is added.
		long gammaTime = gamma.lastModified();
		// The time moves 5000 ms forward, so the fast scan sees a change and reads the new title
		// "Alpha Two".
		TestMusic.Mp3(music, "a.mp3", "Alpha Two", "Artist A", "Album A", 20).setLastModified(alpha.lastModified() + 5000);
		TestMusic.Mp3(music, "c.mp3", "Gamma Two", "Artist A", "Album A", 20).setLastModified(gammaTime);
		// The three expected songs are Alpha Two (reread), Gamma (old title kept, because its time
		// did not change), and Beta (new). Talk is gone because Podcasts is no longer a scan path.
		File beta = TestMusic.Mp3(music, "b.mp3", "Beta", "Artist B", "Album B", 20);
		Screen.Row(main, main.getString(R.string.music_library_fast_scan));
		List<String> songs = Songs(main);
		assertTrue(songs.toString(), songs.contains(main.getString(R.string.song) + " (3)"));
		assertTrue(songs.toString(), songs.containsAll(List.of("Alpha Two", "Gamma", "Beta")));
		assertFalse(songs.toString(), songs.contains("Gamma Two") || songs.contains("Talk") || songs.contains("Skipped") || songs.contains("Hidden"));

		// From the system media store: its rows, filtered by the same paths.
		StandInMediaStore store = Robolectric.buildContentProvider(StandInMediaStore.class).create("media").get();
		store.Add(alpha, "Alpha Two", "Artist A", "Album A", 1000);
		// Unlike the fast scan, this scan takes titles from the store's rows, so "Gamma Two" now
		// appears even though the file's time was put back.
		store.Add(gamma, "Gamma Two", "Artist A", "Album A", 1000);
		store.Add(beta, "Beta", "Artist B", "Album B", 1000);
		store.Add(skipped, "Skipped", "Artist S", "Album S", 1000);
		store.Add(talk, "Talk", "Artist P", "Album P", 1000);
		// Songs left the menu on screen, so the settings and library rows are tapped again before
		// the media-store scan row is reached.
		Screen.Row(main, main.getString(R.string.setting));
		Screen.Row(main, main.getString(R.string.music_library));
		Screen.Row(main, main.getString(R.string.music_library_scan_from_system_media_store));
		songs = Songs(main);
		assertTrue(songs.toString(), songs.contains(main.getString(R.string.song) + " (3)"));
		assertTrue(songs.toString(), songs.containsAll(List.of("Alpha Two", "Gamma Two", "Beta")));
		assertFalse(songs.toString(), songs.contains("Talk") || songs.contains("Skipped"));
	}

	@Test
	public void cueSheetsSplitAndTheArtistDelimiterIsTheUsers() throws Exception
	{
		File music = Files.createTempDirectory("cue").toFile();
		TestMusic.Wav(music, "whole.wav", "Whole Disc", "Disc Artist", "Disc Album", 44100, 4);
		// The sheet splits whole.wav into Opening from 00:00:00 and Closing from 00:02:45
		// (minutes:seconds:frames). The whole file itself must then not be listed.
		Files.writeString(new File(music, "whole.cue").toPath(), "PERFORMER \"Disc Artist\"\nTITLE \"Cue Album\"\nFILE \"whole.wav\" WAVE\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    PERFORMER \"Disc Artist\"\n    INDEX 01 00:00:00\n"
				+ "  TRACK 02 AUDIO\n    TITLE \"Closing\"\n    PERFORMER \"Disc Artist\"\n    INDEX 01 00:02:45\n");
		// With "&" as the delimiter, "Ann&Ben" splits into Ann and Ben, while "Cat/Dan" stays one
		// artist because "/" no longer splits.
		TestMusic.Mp3(music, "duet.mp3", "Duet", "Ann&Ben", "Pairs", 20);
		TestMusic.Mp3(music, "trio.mp3", "Trio", "Cat/Dan", "Pairs", 20);
		// The tapped track plays in real time, as on a phone, so it is still the current one below.
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		StartApp.Settle();

		// The user's delimiter "&" replaces the default "/".
		Screen.Row(main, main.getString(R.string.music_library_custom_artist_delimiter));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = Edit(dialog.getWindow().getDecorView());
		edit.setText("&");
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		// The delimiter is set before this full scan because artists are split while the library
		// is read. The expected 4 songs are Opening, Closing, Duet and Trio.
		Screen.Row(main, main.getString(R.string.music_library_full_scan));
		List<String> songs = Songs(main);
		assertTrue(songs.toString(), songs.contains(main.getString(R.string.song) + " (4)"));
		assertTrue(songs.toString(), songs.containsAll(List.of("Opening", "Closing", "Duet", "Trio")) && !songs.contains("Whole Disc"));
		Screen.Row(main, main.getString(R.string.artist));
		List<String> artists = Screen.Texts(main);
		assertTrue(artists.toString(), artists.containsAll(List.of("Ann", "Ben", "Cat/Dan")));
		Screen.Back(main);

		// A CUE track plays its own range of the file: "Closing" from 2 s and 45 frames (1/75 s) on.
		Screen.Row(main, main.getString(R.string.song));
		Screen.Row(main, "Closing");
		assertEquals("Closing", AudioPlayerUsers.GetMusic().Title);
		// 45 frames at 75 per second is 0.6 s, so the start is 2.6 s, which the assertion expects
		// as 2,600,000, that is, in microseconds.
		assertEquals(2_600_000L, CUELibrary.GetCUETrack(AudioPlayerUsers.GetMusic().Id).StartTime);
		// Releases the still-playing track and clears static state, so later tests in this JVM
		// start as a new process.
		SettingsScreen.EndProcess(main);
	}

	@Test
	public void aCueSheetOverTwoFilesPlaysEachTrackFromItsOwnFile() throws Exception
	{
		File music = Files.createTempDirectory("cue2").toFile();
		TestMusic.Wav(music, "one.wav", "One Whole", "Disc Artist", "Disc Album", 8000, 10);
		TestMusic.Wav(music, "two.wav", "Two Whole", "Disc Artist", "Disc Album", 8000, 10);
		// Each FILE line names the file for the tracks that follow it: First belongs to one.wav
		// and Second to two.wav. Both start at 00:00:00 of their own file.
		Files.writeString(new File(music, "disc.cue").toPath(), "PERFORMER \"Disc Artist\"\nTITLE \"Cue Album\"\nFILE \"one.wav\" WAVE\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"First\"\n    INDEX 01 00:00:00\n"
				+ "FILE \"two.wav\" WAVE\n  TRACK 02 AUDIO\n    TITLE \"Second\"\n    INDEX 01 00:00:00\n");
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		Screen.Row(main, main.getString(R.string.music_library_full_scan));
		List<String> songs = Songs(main);
		assertTrue(songs.toString(), songs.containsAll(List.of("First", "Second")) && !songs.contains("One Whole"));

		Screen.Row(main, main.getString(R.string.song));
		Screen.Row(main, "First");
		assertEquals("First", AudioPlayerUsers.GetMusic().Title);
		// The playing song's Path must be the file from its FILE line, not the sheet or the other
		// wav.
		assertTrue(AudioPlayerUsers.GetMusic().Path, AudioPlayerUsers.GetMusic().Path.endsWith("/one.wav"));
		SettingsScreen.EndProcess(main);
	}

	@Test
	public void theLastTrackOfACueSheetPlays() throws Exception
	{
		// The last track has no end in the sheet; it runs from its start to the end of the file.
		File music = Files.createTempDirectory("cue").toFile();
		TestMusic.Wav(music, "whole.wav", "Whole Disc", "Disc Artist", "Disc Album", 8000, 4);
		Files.writeString(new File(music, "whole.cue").toPath(), "PERFORMER \"Disc Artist\"\nTITLE \"Cue Album\"\nFILE \"whole.wav\" WAVE\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n"
				+ "  TRACK 02 AUDIO\n    TITLE \"Closing\"\n    INDEX 01 00:02:00\n");
		// PaceOutput fills this list as playback writes output while the loop below polls it, so a
		// thread-safe list is used.
		List<Object[]> writes = new CopyOnWriteArrayList<>();
		PlayDrawerTest.PaceOutput(writes);
		Main main = StartApp.Launch(music.getPath());
		// FirstScan does the first-run scan in one step, in place of the dialog click and scan row
		// that the other tests tap.
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Closing");
		// Polls for up to 50 rounds of 100 ms, about 5 s, settling the main looper each round. It
		// stops at the first output write.
		for (int i = 0; i < 50 && writes.isEmpty(); i++) {
			Thread.sleep(100);
			StartApp.Settle();
		}
		assertEquals("Closing", AudioPlayerUsers.GetMusic().Title);
		assertFalse("the track was not played", writes.isEmpty());
		SettingsScreen.EndProcess(main);
	}

	@Test
	public void aFastScanKeepsAlbumCountsAndStoresTheAlbumOfANewSong() throws Exception
	{
		File music = Files.createTempDirectory("fast").toFile();
		// Alpha and Gamma share Album A, so that album starts with a count of 2.
		File alpha = TestMusic.Mp3(music, "a.mp3", "Alpha", "Artist A", "Album A", 20);
		TestMusic.Mp3(music, "c.mp3", "Gamma", "Artist A", "Album A", 20);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);

		// Alpha is retagged in its album, Beta is new; a fast scan reads both.
		TestMusic.Mp3(music, "a.mp3", "Alpha Two", "Artist A", "Album A", 20).setLastModified(alpha.lastModified() + 5000);
		TestMusic.Mp3(music, "b.mp3", "Beta", "Artist B", "Album B", 20);
		Screen.Row(main, main.getString(R.string.setting));
		Screen.Row(main, main.getString(R.string.music_library));
		Screen.Row(main, main.getString(R.string.music_library_fast_scan));

		// As the next start reads the library: Album A still holds two songs, and Beta's row points at Album B.
		Map<String, Album> albums = new HashMap<>();
		// Albums are indexed by name, so the lookups below need unique album names, which the
		// three used here have.
		for (Album album : MusicLibrary.GetAllAlbumFromDatabase(main).values()) albums.put(album.Name, album);
		assertEquals(2, albums.get("Album A").Count);
		// Fills MusicLibrary.MusicList from the database, as the next start would, rather than
		// from the scan's in-memory results.
		MusicLibrary.GetAllMusicFromDatabase(main);
		// Stays 0 if no row is titled Beta, so the assertion then compares Album B's id against 0.
		int betaAlbum = 0;
		for (Music song : MusicLibrary.MusicList) if (song.Title.equals("Beta")) betaAlbum = song.AlbumId;
		assertEquals(albums.get("Album B").Id, betaAlbum);
		SettingsScreen.EndProcess(main);
	}

	/** Back to the menu, then the song list: its titles. */
	private static List<String> Songs(Main main)
	{
		// Presses Back at most five times until the menu's song row shows, so the helper works
		// from any page a few levels deep.
		for (int i = 0; i < 5 && !Screen.Texts(main).contains(main.getString(R.string.song)); i++) {
			Screen.Back(main);
		}
		Screen.Row(main, main.getString(R.string.song));
		List<String> songs = Screen.Texts(main);
		// Returns to the menu, so a caller that needs the settings page must tap its way back in.
		Screen.Back(main);
		return songs;
	}
}
