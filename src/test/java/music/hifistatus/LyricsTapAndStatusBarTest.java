package music.hifistatus;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import App.Ui.Page.Settings.SettingsScreen;
import Lyrics.LyricsView;
import cn.lyric.getter.api.API;
import cn.lyric.getter.api.data.ExtraData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Status-bar lyrics handed to the Lyric Getter API, and a tap on a lyrics row seeking there. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTapAndStatusBarTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ServiceController<AudioPlayerService> Service;

	/** The lines the service hands to the Lyric Getter API (whose stand-in keeps nothing). */
	private static class RecordingAPI extends API
	{
		final List<String> Lines = new CopyOnWriteArrayList<>();

		@Override
		public void sendLyric(String lyric, ExtraData extra)
		{
			Lines.add(lyric);
		}
	}

	@After
	public void StopService()
	{
		if (Service != null) Service.destroy();
	}

	private static Object Get(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** A row other than the one of this time that the view draws inside its bounds: time, top, height (its own geometry). */
	private static int[] OtherVisibleRow(LyricsView lyrics, int time) throws Exception
	{
		for (Object rows : (Object[]) Get(lyrics, "RowsArray")) {
			int top = (int) Get(lyrics, "ScrollY") + (int) Get(rows, "CurrentPosition"), height = (int) Get(rows, "Height");
			if ((int) Get(rows, "Time") != time && top >= 0 && top + height <= lyrics.getHeight())
				return new int[]{(int) Get(rows, "Time"), top, height};
		}
		throw new AssertionError("no other row in view");
	}

	/** Where the view draws the row of this time now (its own geometry). */
	private static int Position(LyricsView lyrics, int time) throws Exception
	{
		for (Object rows : (Object[]) Get(lyrics, "RowsArray"))
			if ((int) Get(rows, "Time") == time) return (int) Get(rows, "CurrentPosition");
		throw new AssertionError("no row at " + time);
	}

	/** A finger taps the screen at this point of the view: down and up at the same place. */
	private static void Tap(Main main, View view, int x, int y)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		event = MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		StartApp.Settle();
	}

	@Test
	public void statusBarGetsTheCurrentLineAndATappedRowIsPlayed() throws Exception
	{
		File music = temp.newFolder("music");
		TestMusic.Wav(music, "a.wav", "Alpha Tone", "First Artist", "One Album", 8000, 60);
		Files.write(new File(music, "a.lrc").toPath(), "[00:00.00]One\n[00:20.00]Two\n[00:40.00]Three\n[00:50.00]Four\n".getBytes(StandardCharsets.UTF_8));
		PlayDrawerTest.PaceOutput(null);

		// The user turns the status-bar lyrics on in the lyrics settings and plays the track.
		Main main = SettingsScreen.Open(music.getPath(), R.string.lyrics);
		SettingsScreen.Switch(main, main.getString(R.string.lyrics_enable_ticker_notification), true);
		SettingsScreen.Back(main);
		SettingsScreen.Back(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");

		// The phone starts the player's service; its Lyric Getter API is one that records.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(AudioPlayerService.class.getName()) && Service == null)
				Service = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
		RecordingAPI api = new RecordingAPI();
		Field field = AudioPlayerService.class.getDeclaredField("LyricsAPI");
		field.setAccessible(true);
		field.set(Service.get(), api);

		// The line of the playback time goes to the status bar.
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		LyricsView lyrics = main.findViewById(R.id.LyricsView);
		int twoAt = Position(lyrics, 20_000);
		PlayDrawerTest.DragSeekBar(main, 20);
		PlayDrawerTest.WaitFor(() -> api.Lines.contains("Two"), 60);
		assertTrue(api.Lines.toString(), api.Lines.contains("Two"));
		// The view's rows roll up to the current line.
		assertTrue(twoAt + " -> " + Position(lyrics, 20_000), Position(lyrics, 20_000) < twoAt);

		// Paused, the user taps another row where the lyrics view draws it: the playback goes to its time.
		main.findViewById(R.id.MusicPlayControlButton).performClick();
		StartApp.Settle();
		int[] row = OtherVisibleRow(lyrics, 20_000);
		Tap(main, lyrics, lyrics.getWidth() / 4, row[1] + row[2] / 2);
		assertEquals(row[0] * 1000L, AudioPlayerUsers.PlayingMusicPresentationTimeUs, 500_000L);
		assertEquals(row[0] == 0 ? "One" : row[0] == 40_000 ? "Three" : "Four", lyrics.GetCurrentLyrics(1, true));
	}
}
