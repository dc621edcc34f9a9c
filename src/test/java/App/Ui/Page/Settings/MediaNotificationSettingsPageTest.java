/*
 * Changes the media notification choices on their page, checks that the service's static fields
 * follow at once, then restarts and checks the page and a freshly created service. The static
 * fields are overwritten before the restart so that the later checks pass only if the stored
 * values are read back.
 */
package App.Ui.Page.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import App.Ui.Settings;
import music.hifistatus.AudioPlayerService;
import music.hifistatus.Main;
import music.hifistatus.MediaSessionManager;
import music.hifistatus.R;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaNotificationSettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void notificationChoicesAreStoredAndReachTheService() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		Main main = Open(music, R.string.media_notification);
		String system = main.getString(R.string.media_notification_style_system), standard = main.getString(R.string.media_notification_style_default);
		String lyrics = main.getString(R.string.media_notification_show_lyrics), lowRes = main.getString(R.string.media_notification_use_low_resolution_picture);
		String picture = main.getString(R.string.media_session_send_picture);
		// The first start chose the system style and the picture for the media session.
		assertTrue(IsOn(main, system));
		// With the picture choice on from the first start, turning it off below is a real change.
		assertTrue(IsOn(main, picture));

		Switch(main, standard, true);
		// The styles exclude one another: choosing the standard style turns the system style off.
		assertFalse(IsOn(main, system));
		Switch(main, lyrics, true);
		Switch(main, lowRes, true);
		Switch(main, picture, false);
		// The standard style shows up as 0 in the service right after it is chosen.
		assertEquals(0, AudioPlayerService.Style);
		assertTrue(AudioPlayerService.ShowLyricsInTitle);
		assertFalse(MediaSessionManager.ShowMusicPicture);

		// Overwritten so that the values after the restart must come from storage.
		AudioPlayerService.Style = 1;
		AudioPlayerService.ShowLyricsInTitle = false;
		main = Restart(main, music, R.string.media_notification);
		assertTrue(IsOn(main, standard));
		assertFalse(IsOn(main, system));
		assertTrue(IsOn(main, lyrics));
		assertTrue(IsOn(main, lowRes));
		assertFalse(IsOn(main, picture));
		// The service that the start asks for (the phone creates it) reads them back.
		android.content.Intent service;
		// Takes started services from the queue until the player service; if the queue runs out,
		// service is null and the loop throws.
		do service = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedService();
		while (!AudioPlayerService.class.getName().equals(service.getComponent().getClassName()));
		// Creating the service from the captured intent runs its start code, which reads the
		// stored choices.
		org.robolectric.Robolectric.buildService(AudioPlayerService.class, service).create();
		assertEquals(0, AudioPlayerService.Style);
		assertTrue(AudioPlayerService.ShowLyricsInTitle);
		// The low resolution choice is read from the stored settings, with no service field to
		// check.
		assertTrue(Settings.GetEnableUseLowResolutionMusicPicture(main));
	}
}
