package music.hifistatus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Library.MusicLibrary;
import UI.ActivityPage.ActivityPageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a phone does it: the host grants what a user grants, launches the launcher
 * activity, follows the intent it starts to Main, draws the screen every frame and lets the main
 * looper run until the music library has loaded. Run: mvn -q test -Dtest=StartApp [-Dmusic=FOLDER].
 * With a folder it also does what a user does in the library settings on the first start: the
 * folder is stored as the path to scan, and "now" in the first-run dialog, then "full scan".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/** The activity on the screen: the host draws its window every frame, as a phone's display does. */
	public static Activity Screen;
	private static Bitmap Frame;

	/** Grants, launches SplashActivity and returns the Main it opened, once the start has settled. */
	public static Main Launch(String MusicFolder)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.PERSISTENT_ACTIVITY,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		// The phone's shared storage, and all-files access, which the platform checks by the app's uid.
		ShadowEnvironment.addExternalDir("emulated/0");
		shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
		// The phone's audio service answers AudioTrack's minimum buffer in whole frames: 9216 bytes is a
		// whole number of frames of 16-bit, 24-bit packed, 32-bit and float PCM, mono to 7.1.
		ShadowAudioTrack.setMinBufferSize(9216);
		// The phone's media extractor and decoder for MP3.
		StandInMp3.Install();
		if (MusicFolder != null) {
			MusicLibrary.SetSelectedPaths(new String[]{new File(MusicFolder).getAbsolutePath()});
			MusicLibrary.SaveSelectPaths(app);
		}
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		Screen = main;
		Settle();
		return main;
	}

	/** On the first start: "now" in the first-run dialog opens the library settings, where the user runs a full scan. */
	public static void FirstScan(Main main)
	{
		Dialog first = ShadowDialog.getLatestDialog();
		if (first == null || !first.isShowing()) return;
		first.findViewById(android.R.id.button1).performClick();
		Settle();
		ClickRow(main, main.getString(R.string.music_library_full_scan));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Settle();
	}

	/** Runs the main looper, the frames it draws and the background work it waits for (the library load) until all is quiet. */
	public static void Settle()
	{
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			DrawFrame();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			boolean loading = false;
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("LoadMusicLibraryThread")) loading = true;
			quiet = loading ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void DrawFrame()
	{
		if (Screen == null) return;
		View root = Screen.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		if (Frame == null || Frame.getWidth() != root.getWidth() || Frame.getHeight() != root.getHeight())
			Frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(Frame));
	}

	/** The texts a user sees, depth first; of the pages only the top one. */
	public static List<String> VisibleTexts(View view)
	{
		List<String> texts = new ArrayList<>();
		Collect(view, texts);
		return texts;
	}

	private static void Collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ActivityPageManager) {
			ViewGroup pages = (ViewGroup) view;
			for (int i = pages.getChildCount() - 1; i >= 0; i--)
				if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
					Collect(pages.getChildAt(i), texts);
					return;
				}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Taps the row showing this text in the topmost list of the screen that has it, as a finger does. */
	public static boolean ClickRow(Activity activity, String text)
	{
		List<ListView> lists = new ArrayList<>();
		Lists(activity.getWindow().getDecorView(), lists);
		for (int l = lists.size() - 1; l >= 0; l--) {
			ListView list = lists.get(l);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (VisibleTexts(row).contains(text)) {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
					Settle();
					return true;
				}
			}
		}
		return false;
	}

	/** The visible lists under this view that have an adapter, outermost first. */
	public static void Lists(View view, List<ListView> lists)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) lists.add((ListView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Lists(((ViewGroup) view).getChildAt(i), lists);
	}

	private static void Print(String title, List<String> texts)
	{
		System.out.println("== " + title + " ==");
		for (String text : texts) System.out.println(text);
	}

	@Test
	public void start() throws Exception
	{
		String folder = System.getProperty("music");
		Main main = Launch(folder);
		View root = main.getWindow().getDecorView();
		Print("screen", VisibleTexts(root));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) Print("dialog", VisibleTexts(dialog.getWindow().getDecorView()));
		if (folder != null) {
			FirstScan(main);
			ClickRow(main, main.getString(R.string.song));
			Print("songs", VisibleTexts(root));
		}
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		DrawFrame();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			Frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
