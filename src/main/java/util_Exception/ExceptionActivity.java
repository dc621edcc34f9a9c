package util_Exception;

import android.content.Context;

import Util.Exception.ExceptionHandler;
import app_.activity.CrashActivity;

/**
 * Opens the crash screen, app_.activity.CrashActivity, over the current screens, which stay in the
 * back stack.
 */
public final class ExceptionActivity {

    private ExceptionActivity() {
    }

    public static void startExceptionActivityNoClearTask(Context context, String information) {
        CrashActivity.startCrashActivityNoClearTask(context, information);
    }

    public static void startExceptionActivityNoClearTask(Context context, Throwable throwable) {
        CrashActivity.startCrashActivityNoClearTask(context, ExceptionHandler.GetCrashInformation(throwable));
    }
}
