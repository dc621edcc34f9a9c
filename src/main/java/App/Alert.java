/*
 * Static helpers for showing toasts and a one-button dialog, plus the screen size used to scale
 * sizes. Overloads without a context use the application context stored by Application, so that
 * context must already be set. The UI-thread variants post the toast to the main looper, so they
 * can be called from any thread.
 */
package App;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class Alert
{
	public static int DisplayWidth, DisplayHeight;

	private static final Handler MainHandler = new Handler(Looper.getMainLooper());

	static
	{
		// The screen size is filled in only if the application context exists when this class
		// loads. Otherwise initScreenSize must be called later, or both sizes stay 0.
		if (Application.context != null) initScreenSize();
	}

	public static void showAlertMessage(Object Message)
	{
		showAlertMessage(Application.context, String.valueOf(Message), Toast.LENGTH_SHORT);
	}

	public static void showAlertMessage(String Message, int Duration)
	{
		showAlertMessage(Application.context, Message, Duration);
	}

	public static void showAlertMessage(Context Context, String Message)
	{
		showAlertMessage(Context, Message, Toast.LENGTH_SHORT);
	}

	public static void showAlertMessage(Context Context, String Message, int Duration)
	{
		Toast.makeText(Context, Message, Duration).show();
	}

	public static void showAlertMessageInUIThread(Object Message)
	{
		showAlertMessageInUIThread(Message, Toast.LENGTH_SHORT);
	}

	public static void showAlertMessageInUIThread(Object Message, int Duration)
	{
		showAlertMessageInUIThread(Application.context, Message, Duration);
	}

	public static void showAlertMessageInUIThread(Context Context, Object Message, int Duration)
	{
		// Message and Duration are captured by the posted lambda, and the toast is built on the
		// main thread when the handler runs it.
		MainHandler.post(() -> showAlertMessage(Context, String.valueOf(Message), Duration));
	}

	public static void showAlertDialog(Context Context, String Message)
	{
		new AlertDialog.Builder(Context)
				.setMessage(Message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void initScreenSize()
	{
		DisplayMetrics Metrics = Application.context.getResources().getDisplayMetrics();
		DisplayWidth = Metrics.widthPixels;
		DisplayHeight = Metrics.heightPixels;
	}

	// A size given for a 1080 pixel wide screen, scaled to this screen's shorter side.
	public static float getSizeBasedOn1080p(int Size)
	{
		// With a 720x1280 screen, Size 100 gives 100*720/1080 ≈ 66.7. While both sizes are still
		// 0, every result is 0.
		return Size * Math.min(DisplayWidth, DisplayHeight) / 1080f;
	}
}
