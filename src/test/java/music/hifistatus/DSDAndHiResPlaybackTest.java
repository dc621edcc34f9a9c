package music.hifistatus;

import android.media.AudioFormat;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import App.AudioPlayer.AudioPlayerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A DSF, a DFF and a 24-bit WAV tapped in the songs page play from the start with the default
 * settings: DSD as PCM at the settings' DSD→PCM rate, the WAV at its own rate, as 24-bit packed
 * PCM on the host's AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DSDAndHiResPlaybackTest
{
	private static final int DSD64 = 2822400;
	private static final int SECONDS = 5;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Each write to an AudioTrack: its format and the bytes. */
	private final List<Object[]> Writes = new CopyOnWriteArrayList<>();

	/** One channel of DSD64: a first-order sigma-delta modulator of a 1 kHz sine at a quarter of full scale, first bit LSB or MSB. */
	static byte[] Tone(int bytes, boolean lsbFirst)
	{
		byte[] dsd = new byte[bytes];
		double sum = 0, out = 1;
		for (int i = 0; i < bytes * 8; i++) {
			sum += 0.25 * Math.sin(2 * Math.PI * 1000.0 * i / DSD64) - out;
			out = sum >= 0 ? 1 : -1;
			if (out > 0) dsd[i / 8] |= lsbFirst ? 1 << (i % 8) : 0x80 >> (i % 8);
		}
		return dsd;
	}

	static byte[] Tag(String title)
	{
		return TestMusic.Id3("TIT2", title, "TPE1", "Tone Artist", "TALB", "Tone Album");
	}

	/** Stereo DSF: "DSD ", "fmt " and "data" chunks (little-endian), 4096-byte blocks per channel, the ID3v2 tag at the metadata offset. */
	static void Dsf(File dir, String name, String title, int blocks) throws Exception
	{
		byte[] tone = Tone(blocks * 4096, true), id3 = Tag(title);
		int data = blocks * 4096 * 2;
		ByteBuffer b = ByteBuffer.allocate(28 + 52 + 12 + data + id3.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("DSD ".getBytes()).putLong(28).putLong(b.capacity()).putLong(28 + 52 + 12 + data);
		b.put("fmt ".getBytes()).putLong(52).putInt(1).putInt(0).putInt(2).putInt(2).putInt(DSD64).putInt(1)
				.putLong(blocks * 4096L * 8).putInt(4096).putInt(0);
		b.put("data".getBytes()).putLong(12 + data);
		for (int i = 0; i < blocks; i++) b.put(tone, i * 4096, 4096).put(tone, i * 4096, 4096);
		Files.write(new File(dir, name).toPath(), b.put(id3).array());
	}

	/** Stereo DSDIFF (big-endian): FRM8/DSD with FVER, PROP/SND (FS, CHNL, CMPR "DSD "), a "DSD " chunk of interleaved bytes, MSB first, and an "ID3 " chunk. */
	static void Dff(File dir, String name, String title, int bytes) throws Exception
	{
		byte[] tone = Tone(bytes, false), id3 = Tag(title);
		int prop = 4 + 16 + 22 + 32;
		ByteBuffer b = ByteBuffer.allocate(16 + 16 + 12 + prop + 12 + 2 * bytes + 12 + id3.length + (id3.length & 1));
		b.put("FRM8".getBytes()).putLong(b.capacity() - 12).put("DSD ".getBytes());
		b.put("FVER".getBytes()).putLong(4).putInt(0x01050000);
		b.put("PROP".getBytes()).putLong(prop).put("SND ".getBytes());
		b.put("FS  ".getBytes()).putLong(4).putInt(DSD64);
		b.put("CHNL".getBytes()).putLong(10).putShort((short) 2).put("SLFTSRGT".getBytes());
		b.put("CMPR".getBytes()).putLong(20).put("DSD ".getBytes()).put((byte) 14).put("not compressed".getBytes()).put((byte) 0);
		b.put("DSD ".getBytes()).putLong(2L * bytes);
		for (byte v : tone) b.put(v).put(v);
		b.put("ID3 ".getBytes()).putLong(id3.length).put(id3);
		Files.write(new File(dir, name).toPath(), b.array());
	}

	/** A 24-bit stereo WAV of a 1 kHz tone at a quarter of full scale with an "id3 " chunk. */
	static void Wav24(File dir, String name, String title, int rate) throws Exception
	{
		byte[] id3 = Tag(title);
		int pcm = rate * SECONDS * 6;
		ByteBuffer b = ByteBuffer.allocate(44 + pcm + 8 + id3.length + (id3.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 6)
				.putShort((short) 6).putShort((short) 24);
		b.put("data".getBytes()).putInt(pcm);
		for (int i = 0; i < rate * SECONDS; i++) {
			int v = (int) (2097152 * Math.sin(2 * Math.PI * 1000.0 * i / rate));
			for (int c = 0; c < 2; c++) b.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
		}
		b.put("id3 ".getBytes()).putInt(id3.length).put(id3);
		Files.write(new File(dir, name).toPath(), b.array());
	}

	/**
	 * The frequency of the left channel written to the output as 24-bit packed stereo at this rate,
	 * from its half-periods beyond ±5 % of full scale; 0 when silent.
	 */
	private double Frequency(int rate)
	{
		long frame = 0, first = 0, last = 0;
		int sign = 0, halves = -1;
		for (Object[] write : Writes) {
			AudioFormat format = (AudioFormat) write[0];
			byte[] data = (byte[]) write[1];
			if (format.getSampleRate() != rate || format.getEncoding() != AudioFormat.ENCODING_PCM_24BIT_PACKED) continue;
			for (int i = 0; i + 5 < data.length; i += 6, frame++) {
				double v = ((data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | data[i + 2] << 16) / 8388608.0;
				if (v > 0.05 && sign <= 0 || v < -0.05 && sign >= 0) {
					sign = v > 0 ? 1 : -1;
					if (++halves == 0) first = frame;
					last = frame;
				}
			}
		}
		return halves > 0 ? halves / 2.0 * rate / (last - first) : 0;
	}

	/** The user taps the song: it plays a 1 kHz tone at this rate; paused, the opened drawer shows its length. */
	private void Play(Main main, String title, int rate) throws Exception
	{
		Writes.clear();
		assertTrue(title, StartApp.ClickRow(main, title));
		PlayDrawerTest.WaitFor(() -> Math.abs(Frequency(rate) - 1000) < 20, 20);
		assertEquals(title, AudioPlayerUsers.GetTitleName());
		assertTrue(title, AudioPlayerUsers.IsPlaying());
		assertEquals(title, 1000, Frequency(rate), 20);
		main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
		StartApp.Settle();
		main.findViewById(R.id.BottomMusicControlLayout).performClick();
		StartApp.Settle();
		// A tap leaves the full-screen lyrics that the drawer enters after 3 s.
		if (!main.findViewById(R.id.AudioDuration).isShown()) main.findViewById(R.id.MusicTitle).performClick();
		List<String> drawer = PlayDrawerTest.Texts(main, R.id.DrawerLeftBaseLayout);
		assertTrue(drawer.toString(), drawer.containsAll(List.of(title, "0:0" + SECONDS)));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		StartApp.Settle();
	}

	@Test
	public void dsfDffAnd24BitWavPlayFromTheSongsPage() throws Exception
	{
		File music = temp.newFolder("music");
		Dsf(music, "tone.dsf", "DSF Tone", DSD64 / 8 * SECONDS / 4096 + 1);
		Dff(music, "tone.dff", "DFF Tone", DSD64 / 8 * SECONDS);
		Wav24(music, "tone.wav", "WAV Tone", 96000);
		// The output sounds in real time.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			Writes.add(new Object[]{format, data});
			try { Thread.sleep(data.length * 1000L / ((long) format.getSampleRate() * format.getFrameSizeInBytes())); } catch (InterruptedException e) { }
		});
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		StartApp.ClickRow(main, main.getString(R.string.song));

		int dsdRate = AudioPlayerSettings.INSTANCE.OutputDSD2PCMSampleRate();
		assertEquals(176400, dsdRate);
		Play(main, "DSF Tone", dsdRate);
		Play(main, "DFF Tone", dsdRate);
		Play(main, "WAV Tone", 96000);
	}
}
