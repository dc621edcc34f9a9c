/*
 * Changes the lyrics settings on their page, imports a font from a typed path, and checks the play
 * page's lyrics view by reflection, then restarts and checks the page and the view again. It ends
 * by deleting the font and restoring the defaults, after which the page shows the starting values.
 */
package App.Ui.Page.Settings;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import Lyrics.LyricsView;
import music.hifistatus.Cache;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TickerLyrics;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LyricsSettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Uses the object's runtime class, so only fields declared on that exact class are found, not
	 * inherited ones.
	 */
	private static Object Field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Reads Main's private lyrics view again on each call, so after a restart it is the new
	 * activity's view.
	 */
	private static LyricsView PlayPageLyrics(Main main) throws Exception
	{
		Field field = Main.class.getDeclaredField("LyricsView");
		field.setAccessible(true);
		return (LyricsView) field.get(main);
	}

	/**
	 * Leaves the dialog open for the caller to press its button or fill it first.
	 */
	private static Dialog Confirm(Main main, String row)
	{
		assertTrue(StartApp.ClickRow(main, row));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void lyricsSettingsAreStoredShownAfterARestartAndApplied() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		Main main = Open(music, R.string.lyrics);
		String bold = main.getString(R.string.lyrics_enable_bold_font), blur = main.getString(R.string.lyrics_enable_blur);
		String custom = main.getString(R.string.lyrics_enable_custom_font), size = main.getString(R.string.lyrics_font_size);
		String scale = main.getString(R.string.lyrics_scale_animation_size), position = main.getString(R.string.lyrics_display_position);
		String ticker = main.getString(R.string.lyrics_enable_ticker_notification);
		// The starting values: bold on and size 35.
		assertTrue(IsOn(main, bold));
		assertEquals(35, SliderPosition(main, size));

		Switch(main, bold, false);
		Switch(main, blur, true);
		Switch(main, custom, true);
		Switch(main, ticker, true);
		Slide(main, size, 50);
		Slide(main, scale, 20);
		Slide(main, position, 40);

		// Import a font file from a path the user types.
		File font = temp.newFile("MyFont.ttf");
		// The font comes from the test classpath; REPLACE_EXISTING is needed because newFile has
		// already made an empty file at that path.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
			Files.copy(in, font.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		Dialog dialog = Confirm(main, main.getString(R.string.lyrics_import_custom_font));
		// The first EditText in the dialog takes the font path.
		SettingsScreen.Find(dialog.getWindow().getDecorView(), EditText.class).setText(font.getPath());
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// The import copies the font to the cache's custom font path.
		File copied = new File(new Cache().getCustomFontPath());
		assertTrue(copied.isFile());

		// The play page's lyrics view follows.
		LyricsView lyrics = PlayPageLyrics(main);
		assertEquals(false, Field(lyrics, "BoldText"));
		assertEquals(true, Field(lyrics, "EnableBlur"));
		assertEquals(true, Field(lyrics, "enableCustomFont"));
		assertNotNull(Field(lyrics, "customFont"));
		// Position 40 must give a main row position of 0.4, and scale 20 must give 0.9 as written
		// in the next line.
		assertEquals(0.4f, (float) Field(lyrics, "MainRowPosition"), 1e-4);
		assertEquals(0.8f * 0.5f + 0.5f, (float) Field(lyrics, "RowsScaleSizePercent"), 1e-4);
		assertTrue(TickerLyrics.EnableTickerLyrics);

		main = Restart(main, music, R.string.lyrics);
		assertFalse(IsOn(main, bold));
		assertTrue(IsOn(main, blur));
		assertTrue(IsOn(main, custom));
		assertTrue(IsOn(main, ticker));
		assertEquals(50, SliderPosition(main, size));
		assertEquals(20, SliderPosition(main, scale));
		assertEquals(40, SliderPosition(main, position));
		lyrics = PlayPageLyrics(main);
		assertEquals(false, Field(lyrics, "BoldText"));
		assertNotNull(Field(lyrics, "customFont"));

		// Delete the font, then restore the defaults.
		Confirm(main, main.getString(R.string.lyrics_delete_custom_font)).findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		// Deleting removes the copied font file.
		assertFalse(copied.exists());
		Confirm(main, main.getString(R.string.lyrics_restore_default)).findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		// After restoring the defaults bold is on and blur is off again in the view.
		assertEquals(true, Field(PlayPageLyrics(main), "BoldText"));
		assertEquals(false, Field(PlayPageLyrics(main), "EnableBlur"));
		// Leaving and reopening the page shows the defaults: bold on, size 35.
		Back(main);
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.lyrics)));
		assertTrue(IsOn(main, bold));
		assertEquals(35, SliderPosition(main, size));
	}
}
