/*
 * Checks the first start through StartApp. With a folder holding a tagged WAV and a tagged MP3,
 * the full scan lists both songs by the titles and artists in their tags. With an empty folder,
 * the first-run dialog shows, and its positive button leads to the page with the full-scan row.
 */
package music.hifistatus;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void firstStartOnAFolderListsItsSongsByTheirTags() throws Exception
	{
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "tone.wav", "Sine Tone", "Wav Artist", "Wav Album", 44100, 1);
		TestMusic.Mp3(music, "quiet.mp3", "Quiet Song", "Mp3 Artist", "Mp3 Album", 100);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.song)));
		List<String> screen = StartApp.VisibleTexts(main.getWindow().getDecorView());
		// Passing the screen texts as the message shows what was listed when a title or artist is
		// missing.
		assertTrue(screen.toString(), screen.containsAll(List.of("Sine Tone", "Wav Artist", "Quiet Song", "Mp3 Artist")));
	}

	@Test
	public void firstStartOnAnEmptyFolderOffersTheLibrarySettings() throws Exception
	{
		// FirstScan is not used here: the test clicks the dialog itself and checks the settings
		// page without scanning.
		Main main = StartApp.Launch(temp.newFolder("empty").getPath());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		assertTrue(StartApp.VisibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.music_library_full_scan)));
	}
}
