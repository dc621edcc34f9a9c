package App.Ui.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.PlayDrawerTest;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing from the menu: albums in disc/track order, artists to their albums and songs, folders, the folder tree; a tap plays with that list as the queue. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePagesTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void albumsArtistsFoldersAndTheTree() throws Exception
	{
		File music = temp.newFolder("music");
		File twin = new File(music, "Twin Set");
		Screen.Mp3(twin, "x.mp3", "TIT2", "Second One", "TPE1", "Duo", "TALB", "Twin", "TRCK", "1/1", "TPOS", "2/2");
		Screen.Mp3(twin, "y.mp3", "TIT2", "First Two", "TPE1", "Duo", "TALB", "Twin", "TRCK", "2/2", "TPOS", "1/2");
		Screen.Mp3(twin, "z.mp3", "TIT2", "First One", "TPE1", "Duo", "TALB", "Twin", "TRCK", "1/2", "TPOS", "1/2");
		Screen.Mp3(new File(music, "Other/Deep"), "s.mp3", "TIT2", "Solo Song", "TPE1", "Solo", "TALB", "Lone");
		PlayDrawerTest.PaceOutput(null); // a tapped MP3 plays, in real time
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);

		// Albums: the album page in disc then track order; a tap plays the album as the queue.
		Screen.Row(main, main.getString(R.string.album));
		assertTrue(Screen.Texts(main).containsAll(List.of("Twin", "Lone")));
		Screen.Row(main, "Twin");
		assertEquals(List.of("Duo", "First One", "First Two", "Second One"), Screen.RowTexts(main, 1));
		Screen.Row(main, "First Two");
		assertEquals("First Two", AudioPlayerUsers.GetMusic().Title);
		Screen.Back(main);
		Screen.Back(main);
		Screen.Row(main, main.getString(R.string.play_queue));
		assertEquals(List.of("First One", "First Two", "Second One"), Screen.RowTexts(main, 0));
		Screen.Back(main);

		// Artists: the artist's page lists its album and opens all its songs.
		Screen.Row(main, main.getString(R.string.artist));
		Screen.Row(main, "Duo");
		List<String> artist = Screen.Texts(main);
		assertTrue(artist.toString(), artist.contains("Twin") && !artist.contains("Lone"));
		Screen.Row(main, main.getString(R.string.all_artist_songs));
		List<String> songs = Screen.Texts(main);
		assertTrue(songs.toString(), songs.containsAll(List.of("First One", "First Two", "Second One")) && !songs.contains("Solo Song"));
		Screen.Row(main, "Second One");
		assertEquals("Second One", AudioPlayerUsers.GetMusic().Title);
		Screen.Back(main);
		Screen.Back(main);
		Screen.Back(main);

		// Folders: each folder with music, opening to its songs, counted in the title.
		Screen.Row(main, main.getString(R.string.folder));
		Screen.Row(main, "Deep");
		assertTrue(Screen.Texts(main).containsAll(List.of("Deep (1)", "Solo Song")));
		Screen.Row(main, "Solo Song");
		assertEquals("Solo Song", AudioPlayerUsers.GetMusic().Title);
		Screen.Back(main);
		Screen.Back(main);

		// The folder tree: from the scan root down through "Other" to "Deep".
		Screen.Row(main, main.getString(R.string.hierarchical_folder));
		Screen.Row(main, "music");
		Screen.Row(main, "Other");
		Screen.Row(main, "Deep");
		assertTrue(Screen.Texts(main).containsAll(List.of("Deep (1)", "Solo Song")));
	}

	/** The album page's header row (name, artist, cover) is no song: a tap on it leaves the page as it is. */
	@Test
	public void albumHeaderTapKeepsThePage() throws Exception
	{
		File music = temp.newFolder("music");
		Screen.Mp3(music, "a.mp3", "TIT2", "Only Song", "TPE1", "Solo", "TALB", "Lone");
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);

		Screen.Row(main, main.getString(R.string.album));
		Screen.Row(main, "Lone");
		Screen.Row(main, "Lone");
		assertEquals(List.of("Lone", main.getString(R.string.disc_number) + " 1", "Only Song"), Screen.RowTexts(main, 0));
	}

	/** An artist's songs run in disc then track order. */
	@Test
	public void artistSongsRunInDiscThenTrackOrder() throws Exception
	{
		File music = temp.newFolder("music");
		Screen.Mp3(music, "x.mp3", "TIT2", "Disc Two First", "TPE1", "Duo", "TALB", "Twin", "TRCK", "1", "TPOS", "2");
		Screen.Mp3(music, "y.mp3", "TIT2", "Disc One Second", "TPE1", "Duo", "TALB", "Twin", "TRCK", "2", "TPOS", "1");
		Screen.Mp3(music, "z.mp3", "TIT2", "Disc One First", "TPE1", "Duo", "TALB", "Twin", "TRCK", "1", "TPOS", "1");
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);

		Screen.Row(main, main.getString(R.string.artist));
		Screen.Row(main, "Duo");
		Screen.Row(main, main.getString(R.string.all_artist_songs));
		assertEquals(List.of("Duo", "Disc One First", "Disc One Second", "Disc Two First"), Screen.RowTexts(main, 0));
	}
}
