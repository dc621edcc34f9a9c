package music.hifistatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MP3 files tapped in the songs page play through the app's MediaExtractor and MediaCodec path (the stand-in's part is StandInMp3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mp3PlaybackTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The loudest 16-bit sample written to the output, by the output's rate. */
	private final Map<Integer, Integer> Peaks = new ConcurrentHashMap<>();

	/** A 440 Hz stereo tone encoded to MP3 at 128 kbit/s, behind an ID3v2.3 tag with its title. */
	static File Mp3Tone(File dir, String name, String title, int rate, int seconds) throws Exception
	{
		byte[] pcm = new byte[rate * seconds * 4];
		for (int i = 0; i < rate * seconds; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
			for (int c = 0; c < 2; c++) {
				pcm[i * 4 + c * 2] = (byte) v;
				pcm[i * 4 + c * 2 + 1] = (byte) (v >> 8);
			}
		}
		LameEncoder encoder = new LameEncoder(new AudioFormat(rate, 16, 2, true, false), 128, LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(TestMusic.Id3("TIT2", title, "TPE1", "Tone Artist", "TALB", "Tone Album"));
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		for (int at = 0; at < pcm.length; at += encoder.getPCMBufferSize())
			out.write(mp3, 0, encoder.encodeBuffer(pcm, at, Math.min(encoder.getPCMBufferSize(), pcm.length - at), mp3));
		out.write(mp3, 0, encoder.encodeFinish(mp3));
		encoder.close();
		File file = new File(dir, name);
		try (FileOutputStream stream = new FileOutputStream(file)) { stream.write(out.toByteArray()); }
		return file;
	}

	/** Plays until the position is a second past where it is now (in at most 5 s), and the PCM written at this rate is the tone. */
	private void PlaysOn(int rate) throws Exception
	{
		long before = AudioPlayerUsers.PlayingMusicPresentationTimeUs;
		PlayDrawerTest.WaitFor(() -> AudioPlayerUsers.PlayingMusicPresentationTimeUs > before + 1_000_000L, 5);
		assertTrue(AudioPlayerUsers.IsPlaying());
		assertTrue(before + " -> " + AudioPlayerUsers.PlayingMusicPresentationTimeUs, AudioPlayerUsers.PlayingMusicPresentationTimeUs > before + 1_000_000L);
		assertTrue(Peaks.toString(), Peaks.getOrDefault(rate, 0) > 4000);
	}

	@Test
	public void twoMp3RatesPlaySeekAndFollowEachOther() throws Exception
	{
		File music = temp.newFolder("music");
		Mp3Tone(music, "a.mp3", "Alpha Mp3", 44100, 25);
		Mp3Tone(music, "b.mp3", "Beta Mp3", 32000, 12);
		PlayDrawerTest.PaceOutput(null);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			int peak = 0;
			for (int i = 0; i + 1 < data.length; i += 2) peak = Math.max(peak, Math.abs((short) (data[i] & 0xff | data[i + 1] << 8)));
			Peaks.merge(format.getSampleRate(), peak, Math::max);
		});
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Alpha Mp3");
		PlaysOn(44100);

		// The drawer shows the file's length; a drag of the seek bar moves the playback there.
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		main.findViewById(R.id.MusicTitle).performClick();
		List<String> drawer = PlayDrawerTest.Texts(main, R.id.DrawerLeftBaseLayout);
		assertTrue(drawer.toString(), drawer.containsAll(List.of("Alpha Mp3", "0:25")));
		PlayDrawerTest.DragSeekBar(main, 12);
		PlaysOn(44100);
		assertTrue(String.valueOf(AudioPlayerUsers.PlayingMusicPresentationTimeUs), AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 13_000_000L);

		// "Next" moves to the other MP3, at its own rate.
		main.findViewById(R.id.NextMusicButton).performClick();
		StartApp.Settle();
		assertEquals("Beta Mp3", AudioPlayerUsers.GetTitleName());
		PlaysOn(32000);
		main.findViewById(R.id.MusicTitle).performClick();
		drawer = PlayDrawerTest.Texts(main, R.id.DrawerLeftBaseLayout);
		assertTrue(drawer.toString(), drawer.containsAll(List.of("Beta Mp3", "0:12")));
	}

	@Test
	public void aCueTrackOfAnMp3StopsAtItsEnd() throws Exception
	{
		File music = temp.newFolder("music");
		Mp3Tone(music, "whole.mp3", "Whole Mp3", 44100, 6);
		Files.writeString(new File(music, "whole.cue").toPath(), "TITLE \"Cue Mp3\"\nFILE \"whole.mp3\" MP3\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n"
				+ "  TRACK 02 AUDIO\n    TITLE \"Closing\"\n    INDEX 01 00:03:00\n");
		PlayDrawerTest.PaceOutput(null);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));
		StartApp.ClickRow(main, "Opening");

		// While "Opening" is the track, the position stays within its 3 s; "Closing" is not played as part of it.
		long[] latest = {0};
		PlayDrawerTest.WaitFor(() -> {
			if ("Opening".equals(AudioPlayerUsers.GetMusic().Title))
				latest[0] = Math.max(latest[0], AudioPlayerUsers.PlayingMusicPresentationTimeUs);
			return false;
		}, 6);
		assertTrue(String.valueOf(latest[0]), latest[0] > 1_000_000L && latest[0] < 3_100_000L);
	}
}
