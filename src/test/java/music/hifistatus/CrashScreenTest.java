package music.hifistatus;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import App.Ui.Page.Settings.SettingsScreen;
import app_.activity.CrashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An exception that escapes on the main thread opens the crash screen; a normal finish gives the default handler back. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The host keeps the app's end of the process (System.exit) from ending the test's JVM. */
	private static void KeepProcess(Runnable run)
	{
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try { run.run(); } catch (RuntimeException exit) {
			assertTrue(String.valueOf(exit), String.valueOf(exit).contains("exit ") || String.valueOf(exit.getCause()).contains("exit "));
		} finally { System.setSecurityManager(null); }
	}

	@Test
	public void uncaughtExceptionOpensTheCrashScreen() throws Exception
	{
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Main main = StartApp.Launch(temp.newFolder("music").getPath());
		assertNotEquals(before, Thread.getDefaultUncaughtExceptionHandler());
		new Handler(Looper.getMainLooper()).post(() -> { throw new IllegalStateException("thrown on the main thread"); });
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			// What the VM does with an exception that leaves the main looper.
			KeepProcess(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e));
		}
		Intent crash = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
		CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		assertTrue(StartApp.VisibleTexts(screen.getWindow().getDecorView()).toString().contains("IllegalStateException: thrown on the main thread"));
		assertTrue(main.isFinishing());

		// After the restart, a Main that ends normally puts back the handler that was the default before it.
		SettingsScreen.EndProcess(main);
		Thread.UncaughtExceptionHandler crashed = Thread.getDefaultUncaughtExceptionHandler();
		Main second = StartApp.Launch(temp.newFolder("again").getPath());
		second.finish();
		KeepProcess(second::onDestroy);
		assertEquals(crashed, Thread.getDefaultUncaughtExceptionHandler());
	}
}
