/*
 * Builds the tests' audio files in memory, and Write then puts them on disk. Wav and Mp3 both
 * carry title, artist and album in the ID3v2.3 tag from Id3. Int encodes the little-endian RIFF
 * fields and the big-endian ID3 frame sizes.
 */
package music.hifistatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Small music files for the tests: 16-bit PCM WAV with an ID3 chunk, and MP3 frames behind an ID3v2.3 tag. */
public class TestMusic
{
	/** ID3v2.3 tag with Latin-1 text frames; frames given as id, text, id, text, ... */
	public static byte[] Id3(String... frames)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The strings are taken in pairs, and an odd last id with no text is skipped. The size
		// counts the text plus one encoding byte.
		for (int i = 0; i + 1 < frames.length; i += 2) {
			byte[] text = frames[i + 1].getBytes(StandardCharsets.ISO_8859_1);
			body.writeBytes(frames[i].getBytes(StandardCharsets.ISO_8859_1));
			body.writeBytes(Int(text.length + 1, 4, true));
			// These are two flag bytes and then encoding byte 0, which marks Latin-1 text.
			body.writeBytes(new byte[]{0, 0, 0});
			body.writeBytes(text);
		}
		int size = body.size();
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// The tag size is synchsafe, 7 bits a byte, and leaves out the 10-byte header. For
		// example, a 300-byte body gives 0, 0, 2, 44.
		tag.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
		tag.writeBytes(body.toByteArray());
		return tag.toByteArray();
	}

	/** A 16-bit stereo WAV of a quiet tone, with title, artist and album in an "id3 " chunk. */
	public static File Wav(File dir, String name, String title, String artist, String album, int sampleRate, double seconds) throws IOException
	{
		// Each frame holds two 16-bit samples, 4 bytes. For example, 8000 Hz for 60 s gives 480
		// 000 frames and 1 920 000 bytes.
		int frames = (int) (sampleRate * seconds);
		byte[] pcm = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
			for (int c = 0; c < 2; c++) {
				pcm[i * 4 + c * 2] = (byte) v;
				pcm[i * 4 + c * 2 + 1] = (byte) (v >> 8);
			}
		}
		byte[] id3 = Id3("TIT2", title, "TPE1", artist, "TALB", album);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		// The RIFF size counts all that follows its own 8 bytes: "WAVE" 4, the fmt chunk 24, the
		// data header 8 plus the PCM, the id3 header 8 plus the tag, and a pad byte for an odd
		// tag.
		out.writeBytes(Int(4 + 24 + 8 + pcm.length + 8 + id3.length + (id3.length & 1), 4, false));
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(Int(16, 4, false));
		out.writeBytes(Int(1, 2, false));
		out.writeBytes(Int(2, 2, false));
		out.writeBytes(Int(sampleRate, 4, false));
		out.writeBytes(Int(sampleRate * 4, 4, false));
		out.writeBytes(Int(4, 2, false));
		out.writeBytes(Int(16, 2, false));
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(Int(pcm.length, 4, false));
		out.writeBytes(pcm);
		out.writeBytes("id3 ".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(Int(id3.length, 4, false));
		out.writeBytes(id3);
		if ((id3.length & 1) == 1) out.write(0);
		return Write(new File(dir, name), out.toByteArray());
	}

	/** MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, silent) behind an ID3v2.3 tag. */
	public static File Mp3(File dir, String name, String title, String artist, String album, int frameCount) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(Id3("TIT2", title, "TPE1", artist, "TALB", album));
		// 417 bytes is one unpadded frame at 128 kbit/s and 44.1 kHz: 144000 × 128 / 44100 = 417
		// in integer division. After the four header bytes the frame is all zero, so it is silent.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
		for (int i = 0; i < frameCount; i++) out.writeBytes(frame);
		return Write(new File(dir, name), out.toByteArray());
	}

	private static File Write(File file, byte[] data) throws IOException
	{
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(data);
		}
		return file;
	}

	private static byte[] Int(int value, int bytes, boolean bigEndian)
	{
		byte[] b = new byte[bytes];
		// Byte i takes bits 8i to 8i+7, and big-endian output stores them from the end. So
		// Int(300, 2, true) gives 1, 44, and Int(300, 2, false) gives 44, 1.
		for (int i = 0; i < bytes; i++) b[bigEndian ? bytes - 1 - i : i] = (byte) (value >> (8 * i));
		return b;
	}
}
