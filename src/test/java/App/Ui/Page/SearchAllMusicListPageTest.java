/*
 * Searches the library from the menu and from the album list, driving the screen with the Screen
 * helpers over five generated MP3 files. The first pass checks which tags a query matches, that
 * clearing or emptying the query removes the results, and that a result plays. The second pass
 * checks that the album list's search finds only album names and that a result opens the album.
 * Each step reads the screen again after the app has settled, so the order of the steps matters.
 */
package App.Ui.Page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search from the menu: matches over title, artist, album and album artist, results that open, the clear button, an empty query. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllMusicListPageTest
{
	/**
	 * A fresh folder for each test, so files from another test never reach the scan.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void searchMatchesTagsAndOpensResults() throws Exception
	{
		// With the query "moon" (matched in any case), a matches by title, b by artist and album
		// artist, c by album and d by album artist only, while e has no tag containing it.
		File music = temp.newFolder("music");
		Screen.Mp3(music, "a.mp3", "TIT2", "Moon River", "TPE1", "Andy", "TALB", "Night", "TPE2", "Various");
		Screen.Mp3(music, "b.mp3", "TIT2", "Sunrise", "TPE1", "Moonlight Band", "TALB", "Day", "TPE2", "Moonlight Band");
		Screen.Mp3(music, "c.mp3", "TIT2", "Rain", "TPE1", "Cleo", "TALB", "Blue Moon", "TPE2", "Cleo");
		Screen.Mp3(music, "d.mp3", "TIT2", "Wind", "TPE1", "Dora", "TALB", "Air", "TPE2", "Moonbeam");
		Screen.Mp3(music, "e.mp3", "TIT2", "Snow", "TPE1", "Eve", "TALB", "Cold", "TPE2", "Eve");
		PlayDrawerTest.PaceOutput(null); // a tapped MP3 plays, in real time
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		// Screen.Row throws an AssertionError that lists every visible text when no list shows the
		// row.
		Screen.Row(main, main.getString(R.string.search));

		Type(main, "moon");
		// Screen.Texts also collects rows scrolled out of view, so every match is seen however
		// long the list is.
		List<String> found = Screen.Texts(main);
		assertTrue(found.toString(), found.containsAll(List.of("Moon River", "Sunrise", "Rain", "Wind")));
		assertFalse(found.toString(), found.contains("Snow"));

		Screen.Tap(main, main.getString(R.string.search_button_clear));
		assertFalse(Screen.Texts(main).contains("Moon River"));
		// An empty query must not bring back the whole library.
		Type(main, "");
		assertFalse(Screen.Texts(main).contains("Moon River"));

		Type(main, "moon");
		// The tapped result must start playing, which the paced output set up above allows.
		Screen.Row(main, "Moon River");
		assertEquals("Moon River", AudioPlayerUsers.GetMusic().Title);

		// From the album list its search finds albums, and a result opens the album.
		Screen.Back(main);
		Screen.Row(main, main.getString(R.string.album));
		Screen.Tap(main, main.getString(R.string.search));
		Type(main, "moon");
		List<String> albums = Screen.Texts(main);
		// Night is the album of Moon River, whose title matches, so its absence shows that only
		// album names are searched here.
		assertTrue(albums.toString(), albums.contains("Blue Moon") && !albums.contains("Night"));
		Screen.Row(main, "Blue Moon");
		// The opened album lists its track, Rain.
		assertTrue(Screen.Texts(main).contains("Rain"));
	}

	/**
	 * Settle lets the app react to the new text before the next read; with no EditText shown, Edit
	 * returns null and setText throws.
	 */
	private static void Type(Main main, String text)
	{
		EditText edit = Edit(main.getWindow().getDecorView());
		edit.setText(text);
		StartApp.Settle();
	}

	/**
	 * Walks children from last to first, so a field drawn on top wins; isShown requires the view
	 * and all its parents to be visible.
	 */
	private static EditText Edit(View view)
	{
		if (view instanceof EditText && view.isShown()) return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				EditText found = Edit(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
