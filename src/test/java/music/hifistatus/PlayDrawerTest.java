package music.hifistatus;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import UI.BottomDrawerLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The play drawer as a user drives it, on WAVs that the engine plays to Robolectric's AudioTrack at the pace of real time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayDrawerTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Each write to an AudioTrack: the track and the byte count. */
	private final List<Object[]> Writes = new CopyOnWriteArrayList<>();

	/** Plays the written samples in real time, as a phone's output does. */
	public static void PaceOutput(List<Object[]> writes)
	{
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (writes != null) writes.add(new Object[]{track, data.length});
			try { Thread.sleep(data.length * 1000L / (format.getSampleRate() * 4)); } catch (InterruptedException e) { }
		});
	}

	/** TestMusic.Wav with its ID3 chunk replaced by one holding these frames (id, Latin-1 body, ...). */
	static File WavWithTag(File dir, String name, int rate, int seconds, String... frames) throws Exception
	{
		File file = TestMusic.Wav(dir, name, "", "", "", rate, seconds);
		byte[] wav = Files.readAllBytes(file.toPath());
		byte[] id3 = TestMusic.Id3(frames);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(wav, 0, 44 + rate * seconds * 4);
		out.writeBytes("id3 ".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id3.length).array());
		out.writeBytes(id3);
		if ((id3.length & 1) == 1) out.write(0);
		byte[] all = out.toByteArray();
		ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN).putInt(4, all.length - 8);
		try (FileOutputStream stream = new FileOutputStream(file)) { stream.write(all); }
		return file;
	}

	/**
	 * Lets the playback run until the condition holds (at most the given seconds), the main looper's
	 * clock kept in step with the real time, then settles the screen.
	 */
	static void WaitFor(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException
	{
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		StartApp.Settle();
	}

	static List<String> Texts(Main main, int id)
	{
		return StartApp.VisibleTexts(main.findViewById(id));
	}

	/** The user drags the seek bar to this second and lets go. */
	static void DragSeekBar(Main main, int second)
	{
		SeekBar seek = main.findViewById(R.id.SeekBar);
		main.onStartTrackingTouch(seek);
		seek.setProgress(second);
		main.onStopTrackingTouch(seek);
		StartApp.Settle();
	}

	private static void Click(Main main, int id)
	{
		main.findViewById(id).performClick();
		StartApp.Settle();
	}

	@Test
	public void miniPlayerOpensTheDrawerWhoseControlsDriveThePlayback() throws Exception
	{
		File music = temp.newFolder("music");
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		WavWithTag(music, "a.wav", 8000, 20, "TIT2", "Alpha Tone", "TPE1", "First Artist", "TALB", "One Album",
				"APIC", "image/png\0\3\0" + new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
		TestMusic.Wav(music, "b.wav", "Beta Tone", "Second Artist", "One Album", 8000, 20);
		TestMusic.Wav(music, "c.wav", "Gamma Tone", "Third Artist", "One Album", 8000, 20);
		PaceOutput(Writes);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Tone");
		assertTrue(AudioPlayerUsers.IsPlaying());

		// The mini player shows the track and its cover.
		assertEquals(List.of("Alpha Tone", "First Artist"), Texts(main, R.id.BottomMusicControlLayout));
		View cover = main.findViewById(R.id.MusicPictureViewInBottomControlLayout);
		Bitmap shot = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

		// A tap on it opens the drawer: title, artist, format line, elapsed and total time.
		Click(main, R.id.BottomMusicControlLayout);
		assertTrue(((BottomDrawerLayout) main.findViewById(R.id.BottomDrawerLayout)).IsDrawerVisible());
		main.findViewById(R.id.MusicTitle).performClick(); // leaves the full-screen lyrics the drawer enters after 3 s
		List<String> drawer = Texts(main, R.id.DrawerLeftBaseLayout);
		assertTrue(drawer.toString(), drawer.containsAll(List.of("Alpha Tone", "First Artist", "0:20")));
		String format = ((TextView) main.findViewById(R.id.Information)).getText().toString();
		assertTrue(format, format.startsWith("AudioTrack") && format.endsWith("16 Bit") && drawer.contains(format));
		String elapsed = ((TextView) main.findViewById(R.id.AudioPlaybackPresentationTimeUs)).getText().toString();
		assertTrue(elapsed, drawer.contains(elapsed) && elapsed.matches("0:0[1-9]"));

		// Pause and play.
		Click(main, R.id.MusicPlayControlButton);
		assertFalse(AudioPlayerUsers.IsPlaying());
		Click(main, R.id.MusicPlayControlButton);
		assertTrue(AudioPlayerUsers.IsPlaying());

		// Next and previous.
		Click(main, R.id.NextMusicButton);
		assertEquals("Beta Tone", AudioPlayerUsers.GetTitleName());
		assertTrue(Texts(main, R.id.TopLayout).contains("Beta Tone"));
		Click(main, R.id.PreviousMusicButton);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());

		// The seek bar moves the playback; at the end the next track follows gaplessly: the same
		// AudioTrack goes on with no new set-up silence between the tracks.
		DragSeekBar(main, 18);
		assertTrue(AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 18_000_000L);
		Writes.clear();
		WaitFor(() -> "Beta Tone".equals(AudioPlayerUsers.GetTitleName()), 20);
		assertEquals("Beta Tone", AudioPlayerUsers.GetTitleName());
		Set<Object> tracks = ConcurrentHashMap.newKeySet();
		for (Object[] write : Writes) {
			tracks.add(write[0]);
			assertTrue((Integer) write[1] > 32);
		}
		assertEquals(1, tracks.size());

		// The play-mode button: list loop -> list -> single loop -> shuffle -> list loop.
		assertEquals(AudioPlayerUsers.PlaybackMode_ListLoop, AudioPlayerUsers.PlaybackMode);
		Click(main, R.id.BottomControlForPlaybackModeControl);
		assertEquals(AudioPlayerUsers.PlaybackMode_List, AudioPlayerUsers.PlaybackMode);
		// List: after the last track the first is loaded and not started.
		Click(main, R.id.NextMusicButton);
		assertEquals("Gamma Tone", AudioPlayerUsers.GetTitleName());
		DragSeekBar(main, 19);
		WaitFor(() -> "Alpha Tone".equals(AudioPlayerUsers.GetTitleName()), 20);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
		assertFalse(AudioPlayerUsers.IsPlaying());
		// Single loop: the track starts again.
		Click(main, R.id.BottomControlForPlaybackModeControl);
		assertEquals(AudioPlayerUsers.PlaybackMode_SingleTrackLoop, AudioPlayerUsers.PlaybackMode);
		Click(main, R.id.MusicPlayControlButton);
		DragSeekBar(main, 19);
		WaitFor(() -> AudioPlayerUsers.PlayingMusicPresentationTimeUs < 10_000_000L, 20);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
		assertTrue(AudioPlayerUsers.IsPlaying() && AudioPlayerUsers.PlayingMusicPresentationTimeUs < 10_000_000L);
		// Shuffle: previous goes back to the track played before the shuffled next.
		Click(main, R.id.BottomControlForPlaybackModeControl);
		assertEquals(AudioPlayerUsers.PlaybackMode_Shuffle, AudioPlayerUsers.PlaybackMode);
		Click(main, R.id.NextMusicButton);
		Click(main, R.id.PreviousMusicButton);
		assertEquals("Alpha Tone", AudioPlayerUsers.GetTitleName());
		Click(main, R.id.BottomControlForPlaybackModeControl);
		assertEquals(AudioPlayerUsers.PlaybackMode_ListLoop, AudioPlayerUsers.PlaybackMode);

		// The format line opens the playback information: decoder and output.
		main.findViewById(R.id.MusicTitle).performClick();
		Click(main, R.id.Information);
		Dialog info = ShadowDialog.getLatestDialog();
		String text = String.join("\n", StartApp.VisibleTexts(info.getWindow().getDecorView()));
		assertTrue(text, text.contains("AudioFileReader") && text.contains("Java AudioTrack") && text.contains("8000 Hz"));
	}
}
