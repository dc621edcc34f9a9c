/*
 * Turns on the wallpaper, picks a picture through the phone's picker, places it at the top,
 * restarts, then deletes the picture and turns the wallpaper off. Each step is checked on the
 * activity's private background object, read by reflection, and the picked file is checked in the
 * app's wallpaper folder.
 */
package App.Ui.Page.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import App.Ui.Settings;
import music.hifistatus.ActivityPageBackground;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Reads Main's private background object again each call, so after a restart it is the new
	 * activity's.
	 */
	private static ActivityPageBackground Background(Main main) throws Exception
	{
		Field field = Main.class.getDeclaredField("DrawActivityPageBackground");
		field.setAccessible(true);
		return (ActivityPageBackground) field.get(main);
	}

	/**
	 * The background's private image, used only to see whether a picture is loaded.
	 */
	private static Object Image(ActivityPageBackground background) throws Exception
	{
		Field field = ActivityPageBackground.class.getDeclaredField("Image");
		field.setAccessible(true);
		return field.get(background);
	}

	@Test
	public void wallpaperIsPickedStoredShownPlacedAndDeleted() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		File picture = temp.newFile("picked.png");
		// A 6 by 10 picture, taller than wide, filled red and written as PNG for the picker to
		// return.
		Bitmap bitmap = Bitmap.createBitmap(6, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Main main = Open(music, R.string.main_activity);
		String enable = main.getString(R.string.wallpaper_enable), top = main.getString(R.string.wallpaper_gravity_top);
		Switch(main, enable, true);
		// Turning the wallpaper on switches the background to the static mode.
		assertEquals(ActivityPageBackground.Mode_StaticBackground, Background(main).Mode);

		// Select a vertical picture: the app asks the phone's picker, which returns the picked image.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.wallpaper_select_vertical_description)));
		// The picker request is taken from the activity's queue, and its action, type and request
		// code must match what the app expects back.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(Settings.SelectVerticalWallPaperRequestCode, pick.requestCode);
		// receiveResult answers the request as if the picker had returned the file's URI with
		// RESULT_OK.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		StartApp.Settle();
		// The picked picture is copied into the app's wallpaper folder as VerticalWallPaper.png.
		File stored = new File(Settings.GetActivityWallPaperImageFilePath(main), "VerticalWallPaper.png");
		assertTrue(stored.isFile());
		assertNotNull(Image(Background(main)));

		Switch(main, top, true);
		assertEquals(ActivityPageBackground.Position_Top, Background(main).VerticalPosition);

		// After the restart the switches, mode, position and picture must all come back from
		// storage.
		main = Restart(main, music, R.string.main_activity);
		assertTrue(IsOn(main, enable));
		assertTrue(IsOn(main, top));
		assertEquals(ActivityPageBackground.Mode_StaticBackground, Background(main).Mode);
		assertEquals(ActivityPageBackground.Position_Top, Background(main).VerticalPosition);
		assertNotNull(Image(Background(main)));

		// Deleting asks first; button1 confirms, and the stored file must be gone.
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.wallpaper_delete_vertical_description)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		assertFalse(stored.exists());
		// With the wallpaper off the background goes back to the color mode.
		Switch(main, enable, false);
		assertEquals(ActivityPageBackground.Mode_ColorBackground, Background(main).Mode);
	}
}
