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

import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The album list's sort dialog: each sort and grouping it offers, applied to the open list and shown checked when the dialog opens again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllAlbumListPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void eachSortAndGroupingOfTheAlbumSortDialog() throws Exception
	{
		File music = temp.newFolder("music");
		Screen.Mp3(music, "b.mp3", "TIT2", "One", "TPE1", "Zed", "TALB", "Bay", "TYER", "2005");
		Screen.Mp3(music, "c.mp3", "TIT2", "Two", "TPE1", "Amy", "TALB", "Cove", "TYER", "1990");
		Screen.Mp3(music, "a.mp3", "TIT2", "Three", "TPE1", "Zed", "TALB", "Apex", "TYER", "2010");
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		Screen.Row(main, main.getString(R.string.album));

		// The stored default is "Album" (checked when the dialog opens): another sort first.
		Pick(main, R.id.Year, List.of("Cove", "Bay", "Apex"));
		Pick(main, R.id.Album, List.of("Apex", "Bay", "Cove"));
		Pick(main, R.id.Artist, List.of("Cove", "Apex", "Bay"));
		Pick(main, R.id.YearDescendingOrder, List.of("Apex", "Bay", "Cove"));
		Pick(main, R.id.Year, List.of("Cove", "Bay", "Apex"));
		// Grouped by artist: Zed's albums together, by name; the groups by the year of their first album.
		Pick(main, R.id.ConnectionCombination_Artist, List.of("Cove", "Apex", "Bay"));
		Pick(main, R.id.ConnectionCombination_AlbumArtist, List.of("Cove", "Bay", "Apex"));
		Pick(main, R.id.ConnectionCombination_None, List.of("Cove", "Bay", "Apex"));
		// An album holds no album artist, file times or addition time: these keep the order shown.
		for (int sort : new int[]{R.id.AlbumArtist, R.id.ModificationTime, R.id.ModificationTimeDescendingOrder, R.id.AdditionTime, R.id.AdditionTimeDescendingOrder})
			Pick(main, sort, List.of("Cove", "Bay", "Apex"));
	}

	/** Picks the radio button in the sort dialog, closes it, waits for the list to show the order (the re-sort runs in the background), and checks the dialog opens with the choice checked. */
	private static void Pick(Main main, int button, List<String> expected) throws InterruptedException
	{
		Screen.Tap(main, main.getString(R.string.sort));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(button)).performClick();
		StartApp.Settle();
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		for (int i = 0; i < 60 && !expected.equals(Screen.RowTexts(main, 0)); i++) {
			Thread.sleep(500);
			StartApp.Settle();
		}
		assertEquals(expected, Screen.RowTexts(main, 0));
		Screen.Tap(main, main.getString(R.string.sort));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) dialog.findViewById(button)).isChecked());
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
	}
}
