/*
 * Checks that startExceptionActivityNoClearTask starts CrashActivity in a new task without
 * clearing the existing one, and that the screen built from that recorded intent shows the
 * exception's class, message and stack trace.
 */
package util_Exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app_.activity.CrashActivity;

@RunWith(RobolectricTestRunner.class)
public class ExceptionActivityTest {

    @Test
    public void crashScreenShowsTheCrashText() {
        Application application = RuntimeEnvironment.getApplication();
        ExceptionActivity.startExceptionActivityNoClearTask(application, new IllegalStateException("disk gone"));

        Intent started = Shadows.shadowOf(application).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), started.getComponent().getClassName());
        // Masking keeps just the two task flags: NEW_TASK must be set and CLEAR_TASK clear.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, started).setup().get();
        String shown = findText(activity.getWindow().getDecorView());
        assertTrue(shown.contains("java.lang.IllegalStateException: disk gone"));
        // The exception was created in this test method, so its stack trace names it; finding the
        // name shows the trace is displayed, not only the message.
        assertTrue(shown.contains("crashScreenShowsTheCrashText"));
    }

    /**
     * Depth-first over the view tree in child order, returning the text of the first TextView
     * found, or null when there is none; the test relies on that first TextView holding the crash
     * text.
     */
    private static String findText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                if (text != null)
                    return text;
            }
        }
        return null;
    }
}
