package Util.Exception;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

import app_.activity.CrashActivity;

/**
 * Uncaught-exception handler of an activity: it opens the crash screen with the crash text in a
 * new task, closes the activity and ends the process. Release gives back the handler that was set
 * before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Activity activity;
    private Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Activity activity = this.activity;
        if (activity == null) {
            if (previousHandler != null)
                previousHandler.uncaughtException(thread, throwable);
            return;
        }
        CrashActivity.startCrashActivity(activity, GetCrashInformation(throwable));
        activity.finish();
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * Puts the handler that was the default before this one back, if this one is still set.
     */
    public void Release() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        previousHandler = null;
        activity = null;
    }

    /**
     * The device, the Android version and the full stack trace with its causes.
     */
    public static String GetCrashInformation(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL);
        printer.println("Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        printer.println();
        if (throwable != null)
            throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }
}
