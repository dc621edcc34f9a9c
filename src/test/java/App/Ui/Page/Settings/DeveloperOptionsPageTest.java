/*
 * Follows the developer rows: one starts the USB activity, one runs the native library check and
 * shows its result in a toast, and one starts the test activity, which is then built from the
 * captured intent. Each started activity is taken from Robolectric's queue right after its row is
 * tapped.
 */
package App.Ui.Page.Settings;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestActivity;
import music.hifistatus.USBActivity;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void developerRowsOpenTheTestScreensAndRunTheNativeLibraryTest() throws Exception
	{
		Main main = Open(temp.newFolder("music").getPath(), R.string.developer_options);

		// The row labels are matched as literal text.
		assertTrue(StartApp.ClickRow(main, "USB 测试"));
		assertEquals(USBActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// The native library (its stand-in here) finds no platform audio client and says so.
		assertTrue(StartApp.ClickRow(main, "＂绕过系统库访问限制＂ 测试"));
		// The toast text is the failure message, so a failed run shows what the library reported.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Init result: -1"));

		assertTrue(StartApp.ClickRow(main, "测试界面"));
		Intent test = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
		// Building from the captured intent passes whatever it carries; setup runs the activity
		// through its start.
		Activity screen = Robolectric.buildActivity(TestActivity.class, test).setup().get();
		assertFalse(screen.isFinishing());
		// The activity must stay open and show its list.
		assertTrue(screen.findViewById(R.id.ListView) != null);
	}
}
