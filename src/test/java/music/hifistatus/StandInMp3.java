package music.hifistatus;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stands in for the phone's media extractor and decoder for MP3 (the platform's MP3 extractor and
 * its "audio/mpeg" codec), which Robolectric does not have. The start installs it (Install): a
 * file opened by its descriptor is named by its path; an MP3 file gets one track whose format
 * (rate, channels, duration) comes from its MPEG audio layer III frames, one frame a sample; the
 * codec list has a decoder for "audio/mpeg" that really decodes them (jlayer) to 16-bit PCM.
 * Other files and formats get what Robolectric gives. Its two shadows are bound in
 * robolectric.properties.
 */
public class StandInMp3
{
	static final String CodecName = "c2.standin.mp3.decoder";
	private static final int[][] Kbps = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	private static final int[] Rates = {44100, 48000, 32000};
	private static final Map<String, Track> Tracks = new ConcurrentHashMap<>();

	/** An MP3 file's audio: its bytes, where each frame starts, samples per frame and rate. */
	private static class Track
	{
		byte[] Data;
		List<Integer> Starts = new ArrayList<>();
		int Rate, Channels, FrameSamples;

		long TimeUs(int frame) { return frame * (long) FrameSamples * 1_000_000L / Rate; }
	}

	/** Done by the start: the file a descriptor opens is named by its path, and the codec list holds the MP3 decoder. */
	public static void Install()
	{
		Tracks.clear();
		DataSource.setFileDescriptorTransform((fd, offset) -> PathOf(fd));
		MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
				.setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 2)).build();
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(CodecName).setIsSoftwareOnly(true).setCapabilities(caps).build());
	}

	/** The opened file's path, as the process's descriptor table has it. */
	private static String PathOf(FileDescriptor fd)
	{
		try {
			Field field = FileDescriptor.class.getDeclaredField("fd");
			field.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
		} catch (Exception e) {
			return fd.toString();
		}
	}

	/** The file's layer III frames after any ID3v2 tag (a Xing or Info frame is no audio), or null when it starts with none. */
	private static Track Read(String path)
	{
		try {
			byte[] data = Files.readAllBytes(Paths.get(path));
			int at = data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3'
					? 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f) : 0;
			Track track = new Track();
			track.Data = data;
			while (at + 4 <= data.length) {
				int h = (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
				int version = h >>> 19 & 3, bitrate = h >>> 12 & 15, rate = h >>> 10 & 3;
				if (h >>> 21 != 0x7ff || version == 1 || (h >>> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) break;
				boolean mpeg1 = version == 3;
				track.Rate = Rates[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
				track.Channels = (h >>> 6 & 3) == 3 ? 1 : 2;
				track.FrameSamples = mpeg1 ? 1152 : 576;
				int size = (mpeg1 ? 144000 : 72000) * Kbps[mpeg1 ? 0 : 1][bitrate] / track.Rate + (h >>> 9 & 1);
				if (at + size > data.length) break;
				int side = mpeg1 ? (track.Channels == 1 ? 17 : 32) : (track.Channels == 1 ? 9 : 17);
				boolean info = track.Starts.isEmpty() && size >= side + 8 && new String(data, at + 4 + side, 4, StandardCharsets.ISO_8859_1).matches("Xing|Info");
				if (!info) track.Starts.add(at);
				at += size;
			}
			return track.Starts.isEmpty() ? null : track;
		} catch (Exception e) {
			return null;
		}
	}

	/** The extractor: the MP3 track's frames, their times and seeks; Robolectric's part for the rest. */
	@Implements(MediaExtractor.class)
	public static class Extractor extends ShadowMediaExtractor
	{
		private Track Opened;
		private int Frame;

		@Implementation
		@Override
		protected void setDataSource(FileDescriptor fd)
		{
			String path = PathOf(fd);
			Opened = Tracks.computeIfAbsent(path, p -> {
				Track track = Read(p);
				if (track != null) {
					MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, track.Rate, track.Channels);
					format.setLong(MediaFormat.KEY_DURATION, track.TimeUs(track.Starts.size()));
					ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), format, track.Data);
				}
				return track;
			});
			Frame = 0;
			super.setDataSource(fd);
		}

		@Implementation
		@Override
		protected void selectTrack(int index)
		{
			super.selectTrack(index);
			Frame = 0;
		}

		@Implementation
		@Override
		protected int readSampleData(ByteBuffer buffer, int offset)
		{
			if (Opened == null) return super.readSampleData(buffer, offset);
			if (Frame >= Opened.Starts.size()) return -1;
			int start = Opened.Starts.get(Frame);
			int end = Frame + 1 < Opened.Starts.size() ? Opened.Starts.get(Frame + 1) : Opened.Data.length;
			buffer.position(offset);
			buffer.put(Opened.Data, start, end - start);
			buffer.limit(offset + end - start).position(offset);
			return end - start;
		}

		@Implementation
		@Override
		protected boolean advance()
		{
			if (Opened == null) return super.advance();
			if (Frame < Opened.Starts.size()) Frame++;
			return Frame < Opened.Starts.size();
		}

		/** Every frame is a sync sample. */
		@Implementation
		protected int getSampleFlags()
		{
			return Opened != null && Frame < Opened.Starts.size() ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
		}

		@Implementation
		protected long getSampleTime()
		{
			return Opened != null && Frame < Opened.Starts.size() ? Opened.TimeUs(Frame) : -1;
		}

		/** To the frame that holds the time: each frame is a sync sample. */
		@Implementation
		protected void seekTo(long timeUs, int mode)
		{
			if (Opened != null)
				Frame = (int) Math.max(0, Math.min(Opened.Starts.size(), timeUs * Opened.Rate / (1_000_000L * Opened.FrameSamples)));
		}
	}

	/** Robolectric's codec; an MP3 codec gets a decoder of its own, which a flush starts afresh as on the phone. */
	@Implements(MediaCodec.class)
	public static class Codec extends ShadowMediaCodec
	{
		private Mp3Decoder Own;

		@Implementation
		@Override
		protected void __constructor__(String name, boolean nameIsType, boolean encoder)
		{
			if (name.equals(CodecName)) {
				Own = new Mp3Decoder();
				addDecoder(CodecName, new CodecConfig(4096, 8192, Own));
			}
			super.__constructor__(name, nameIsType, encoder);
		}

		@Implementation
		@Override
		protected void native_flush()
		{
			super.native_flush();
			if (Own != null) Own.Flush();
		}
	}

	/**
	 * The "audio/mpeg" decoder: the frames queued go on one stream into jlayer, which keeps the bit
	 * reservoir between frames until a flush; out comes each frame's 16-bit PCM, interleaved.
	 */
	static class Mp3Decoder extends InputStream implements ShadowMediaCodec.CodecConfig.Codec
	{
		private final ArrayDeque<Byte> Queued = new ArrayDeque<>();
		private Decoder Jlayer = new Decoder();
		private Bitstream Stream;

		void Flush()
		{
			Queued.clear();
			Jlayer = new Decoder();
			Stream = null;
		}

		@Override
		public void process(ByteBuffer in, ByteBuffer out)
		{
			while (in.hasRemaining()) Queued.add(in.get());
			try {
				if (Stream == null) Stream = new Bitstream(this);
				Header header = Stream.readFrame();
				if (header == null) return;
				SampleBuffer samples = (SampleBuffer) Jlayer.decodeFrame(header, Stream);
				Stream.closeFrame();
				for (int i = 0; i < samples.getBufferLength(); i++) out.putShort(samples.getBuffer()[i]);
			} catch (Exception e) {
				if (Stream != null) Stream.closeFrame();
			}
		}

		@Override
		public int read()
		{
			return Queued.isEmpty() ? -1 : Queued.poll() & 0xff;
		}
	}
}
