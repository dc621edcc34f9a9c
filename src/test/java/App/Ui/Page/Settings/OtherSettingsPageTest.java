/*
 * Opens the "other settings" page, turns six switches away from their start state and checks what
 * takes effect at once: the audio-focus flag, which launcher alias is enabled, and Back no longer
 * finishing Main. It then restarts through SettingsScreen.Restart and checks that each switch kept
 * its state and that the play page opened by itself. Last, it turns focus and the light icon back
 * and checks the flag and aliases follow.
 */
package App.Ui.Page.Settings;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import UI.BottomDrawerLayout;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherSettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Reads the package manager's enabled setting for the component "music.hifistatus." plus the
	 * alias. The light switch must enable one alias and disable the other.
	 */
	private static int State(Main main, String alias)
	{
		return main.getPackageManager().getComponentEnabledSetting(new ComponentName(main, "music.hifistatus." + alias));
	}

	@Test
	public void otherSwitchesAreStoredAndDoWhatTheySay() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		Main main = Open(music, R.string.other_settings);
		String resume = main.getString(R.string.breakpoint_playback), focus = main.getString(R.string.audio_focus);
		String autoPlay = main.getString(R.string.auto_play), openPlayPage = main.getString(R.string.auto_open_playback_page);
		String light = main.getString(R.string.light_application_icon), endOnBack = main.getString(R.string.end_application_upon_return);
		// The end-on-back switch starts on, so the three Backs below would end Main if turning it
		// off had no effect.
		assertTrue(IsOn(main, endOnBack));

		Switch(main, resume, false);
		Switch(main, focus, false);
		assertFalse(AudioPlayerUsers.IsEnableAudioFocus);
		Switch(main, autoPlay, true);
		Switch(main, openPlayPage, true);
		Switch(main, light, true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, State(main, "LightLauncher"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, State(main, "DarkLauncher"));
		Switch(main, endOnBack, false);
		// Back on the first screen: the app goes to the background instead of ending.
		Back(main);
		Back(main);
		Back(main);
		assertFalse(main.isFinishing());

		main = Restart(main, music, R.string.other_settings);
		assertFalse(IsOn(main, resume));
		assertFalse(IsOn(main, focus));
		assertTrue(IsOn(main, autoPlay));
		assertTrue(IsOn(main, openPlayPage));
		assertTrue(IsOn(main, light));
		assertFalse(IsOn(main, endOnBack));
		// The play page opened by itself after the library load.
		Field drawer = Main.class.getDeclaredField("BottomDrawerLayout");
		drawer.setAccessible(true);
		assertTrue(((BottomDrawerLayout) drawer.get(main)).IsDrawerVisible());

		Switch(main, focus, true);
		assertTrue(AudioPlayerUsers.IsEnableAudioFocus);
		Switch(main, light, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, State(main, "LightLauncher"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, State(main, "DarkLauncher"));
	}
}
