/*
 * Plays three 60 s tracks whose lyrics come from three sources (an .lrc beside the first, a .ttml
 * beside the second, a USLT tag inside the third) and checks that each is parsed into four timed
 * rows. Ticker and floating lyrics are switched on, and overlays allowed, before launch. Each
 * check seeks with the seek bar and then reads the current line back. For the first track the line
 * is read from the drawer's LyricsView, TickerLyrics and the floating window. The last part turns
 * the screen to landscape and reads the right drawer's view.
 */
package music.hifistatus;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import App.Ui.Settings;
import Lyrics.LyricsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lyrics from a .lrc, a .ttml and the tags, in the drawer (portrait and landscape), the ticker and the floating window. */
@RunWith(RobolectricTestRunner.class)
public class LyricsJobsTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Four lines at 0, 20, 40 and 50 s, so a seek to 20 s lands exactly on the start of "Two".
	 */
	private static final String LRC = "[00:00.00]One\n[00:20.00]Two\n[00:40.00]Three\n[00:50.00]Four\n";

	/**
	 * Reads the floating window's current line from a static field, which is why get is called
	 * with a null instance.
	 */
	private static Object Floating() throws Exception
	{
		java.lang.reflect.Field field = LyricsTextView.class.getDeclaredField("Lyrics");
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void lyricsBesideAndInsideTracksFollowThePlayback() throws Exception
	{
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "First Artist", "One Album", 8000, 60);
		Files.write(new File(music, "a.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
		TestMusic.Wav(music, "b.wav", "Beta Tone", "Second Artist", "One Album", 8000, 60);
		// Same four start times as LRC, so the same 20 s seek picks the second line, "Zwei".
		Files.write(new File(music, "b.ttml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<tt xmlns=\"http://www.w3.org/ns/ttml\" xml:lang=\"en\"><body dur=\"60s\"><div>"
				+ "<p begin=\"0s\" end=\"20s\">Eins</p><p begin=\"20s\" end=\"40s\">Zwei</p>"
				+ "<p begin=\"40s\" end=\"50s\">Drei</p><p begin=\"50s\" end=\"60s\">Vier</p>"
				+ "</div></body></tt>").getBytes(StandardCharsets.UTF_8));
		// The lyrics value starts with the language code and the NUL that ends an empty
		// descriptor, as a USLT frame lays them out; the text is LRC with the words swapped, so
		// the 20 s line is "Dos".
		PlayDrawerTest.WavWithTag(music, "c.wav", 8000, 60, "TIT2", "Gamma Tone", "TPE1", "Third Artist",
				"USLT", "eng\0" + LRC.replace("One", "Uno").replace("Two", "Dos").replace("Three", "Tres").replace("Four", "Cuatro"));
		Settings.SetEnableTickerLyrics(RuntimeEnvironment.getApplication(), true);
		Settings.SetEnableFloatingLyrics(RuntimeEnvironment.getApplication(), true);
		// Without overlay permission the floating window would not be shown, and its field would
		// not hold the line.
		ShadowSettings.setCanDrawOverlays(true);
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();

		// The .lrc beside the track: the rows follow the playback time, and the ticker and the
		// floating window show the current line.
		LyricsView lyrics = main.findViewById(R.id.LyricsView);
		PlayDrawerTest.DragSeekBar(main, 20);
		assertEquals(4, lyrics.GetLyricsRowsCount());
		assertEquals("Two", lyrics.GetCurrentLyrics(1, true));
		assertEquals("Two", TickerLyrics.CurrentLyrics);
		assertEquals("Two", Floating());

		// The .ttml beside the next track, and the lyrics in the tags of the one after.
		main.findViewById(R.id.NextMusicButton).performClick();
		StartApp.Settle();
		PlayDrawerTest.DragSeekBar(main, 20);
		assertEquals(4, lyrics.GetLyricsRowsCount());
		assertEquals("Zwei", lyrics.GetCurrentLyrics(1, true));
		main.findViewById(R.id.NextMusicButton).performClick();
		StartApp.Settle();
		PlayDrawerTest.DragSeekBar(main, 20);
		assertEquals("Dos", lyrics.GetCurrentLyrics(1, true));

		// Turned to landscape, the right drawer's lyrics view takes over and follows the time.
		RuntimeEnvironment.setQualifiers("+land");
		// Changing the qualifiers does not recreate the activity here, so the new configuration is
		// handed to it directly.
		main.onConfigurationChanged(main.getResources().getConfiguration());
		StartApp.Settle();
		LyricsView land = main.findViewById(R.id.LyricsViewInLandscape);
		assertEquals(View.VISIBLE, main.findViewById(R.id.DrawerRightBaseLayout).getVisibility());
		PlayDrawerTest.DragSeekBar(main, 40);
		assertEquals(4, land.GetLyricsRowsCount());
		// Accepts either of the lines that start at 40 s and 50 s, so the check does not depend on
		// how far playback runs on past 40 s before the read.
		assertTrue(land.GetCurrentLyrics(1, true), List.of("Tres", "Cuatro").contains(land.GetCurrentLyrics(1, true)));
	}
}
