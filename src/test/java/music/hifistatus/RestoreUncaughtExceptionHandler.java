package music.hifistatus;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: after each test the JVM's default uncaught-exception handler is the one it
 * had before the test. Main installs its crash handler and the test ends without destroying Main,
 * so a player thread that runs on after the host is torn down would otherwise reach that handler,
 * whose System.exit ends the whole test JVM.
 */
public class RestoreUncaughtExceptionHandler extends RunListener
{
	private Thread.UncaughtExceptionHandler before;

	@Override
	public void testStarted(Description description)
	{
		before = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void testFinished(Description description)
	{
		Thread.setDefaultUncaughtExceptionHandler(before);
	}
}
