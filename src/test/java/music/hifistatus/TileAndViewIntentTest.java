package music.hifistatus;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.quicksettings.Tile;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick-settings tile, and an audio file opened from another app (ACTION_VIEW). */
@RunWith(RobolectricTestRunner.class)
public class TileAndViewIntentTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ServiceController<TileService> tile;

	@After
	public void StopServices()
	{
		// Robolectric's tile shadow cannot stopSelf (the app's onDestroy calls it), so the tile service is
		// left; the headset receiver its onCreate registered goes as it would with the process.
		if (tile != null) HeadsetReceiver.unregisterReceiver();
		NotificationAndSessionTest.StopServices();
	}

	@Test
	public void tileShowsItsStateWhileThePanelIsOpenAndOnClick()
	{
		// The phone's quick-settings panel binds the tile service, opens and closes, and the user taps the tile.
		tile = Robolectric.buildService(TileService.class).create();
		Tile shown = tile.get().getQsTile();
		tile.get().onStartListening();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Tile.STATE_ACTIVE, shown.getState());
		assertEquals(HiFiStatus.getSimpleMessage(), String.valueOf(shown.getLabel()));
		tile.get().onStopListening();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Tile.STATE_INACTIVE, shown.getState());
		assertTrue(!TileService.Enable);
		tile.get().onClick();
		assertEquals(Tile.STATE_ACTIVE, shown.getState());
		assertTrue(TileService.Enable);
	}

	@Test
	public void anAudioFileOpenedFromAnotherAppPlays() throws Exception
	{
		NotificationAndSessionTest.RealTimeAudio();
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "Artist A", "Album A", 8000, 20);
		File beta = TestMusic.Wav(music, "b.wav", "Beta Tone", "Artist B", "Album B", 8000, 20);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		NotificationAndSessionTest.StartRequestedServices();

		// A file manager opens b.wav: the manifest sends it to the running Main, which plays it.
		Application app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(beta), "audio/wav");
		ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(Main.class.getName(), handler.activityInfo.name);
		android.app.ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(main, view);
		NotificationAndSessionTest.Until("b.wav plays", () -> AudioPlayerUsers.IsPlaying() && "Beta Tone".equals(AudioPlayerUsers.GetTitleName()));
	}
}
