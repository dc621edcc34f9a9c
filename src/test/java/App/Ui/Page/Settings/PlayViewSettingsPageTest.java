/*
 * Opens the play page settings, turns on the two status-bar switches and the hide-audio-info
 * switch, and checks that Main's private Information view is gone at once. After a restart it
 * checks that all three switches are still on and the view is still gone. Then it calls Main's
 * private setFullScreen and checks that the window carries the fullscreen flag.
 */
package App.Ui.Page.Settings;

import android.view.View;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import music.hifistatus.Main;
import music.hifistatus.R;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayViewSettingsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Reads Main's private Information field by reflection, because the test needs the very view
	 * the switch hides.
	 */
	private static View Information(Main main) throws Exception
	{
		Field field = Main.class.getDeclaredField("Information");
		field.setAccessible(true);
		return (View) field.get(main);
	}

	@Test
	public void playPageSwitchesAreStoredAndChangeThePlayPage() throws Exception
	{
		String music = temp.newFolder("music").getPath();
		Main main = Open(music, R.string.play_page);
		String hideBar = main.getString(R.string.play_page_hide_status_bar), hideBars = main.getString(R.string.play_page_hide_status_bar_2);
		String hideInfo = main.getString(R.string.play_page_hide_audio_info);
		// Visible before any switch changes, so the GONE checks below show the switch's effect.
		assertEquals(View.VISIBLE, Information(main).getVisibility());

		Switch(main, hideBar, true);
		Switch(main, hideBars, true);
		Switch(main, hideInfo, true);
		assertEquals(View.GONE, Information(main).getVisibility());

		main = Restart(main, music, R.string.play_page);
		assertTrue(IsOn(main, hideBar));
		assertTrue(IsOn(main, hideBars));
		assertTrue(IsOn(main, hideInfo));
		assertEquals(View.GONE, Information(main).getVisibility());
		// The lyrics going full screen (what the lyrics view does after 3 s without a touch) hides the status bar.
		Method fullScreen = Main.class.getDeclaredMethod("setFullScreen");
		fullScreen.setAccessible(true);
		fullScreen.invoke(main);
		// The flag is tested as a bit of the window attributes, so other flags set with it do not
		// matter.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
