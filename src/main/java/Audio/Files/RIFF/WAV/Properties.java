/*
 * Derives length, bitrate, sample rate, channels, bit depth and format from the "fmt " bytes, the
 * "data" size and the "fact" frame count. All the work happens once, in the constructor through
 * read(). Results live in PropertiesPrivate and stay zero when the "fmt " data is shorter than 16
 * bytes.
 */
package Audio.Files.RIFF.WAV;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * WAV 的音频属性，取自 "fmt " 块（均为小端）：格式标记（0..1）、声道数（2..3）、采样率（4..7）、
 * 每秒字节数（8..11）、块对齐（12..13）、位深（14..15）。
 * 格式标记为 0xFFFE（WAVE_FORMAT_EXTENSIBLE）时，真正的格式在子格式 GUID 的前两个字节（24..25）。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.RIFF.WAV.Properties";

    private static final int WAVE_FORMAT_EXTENSIBLE = 0xFFFE;

    /**
     * 格式标记的取值。
     */
    public enum WaveFormat {
        FORMAT_PCM(0x0001),
        FORMAT_IEEE_FLOAT(0x0003);

        public final int value;

        WaveFormat(int value) {
            this.value = value;
        }
    }

    /**
     * @param format       "fmt " 块的数据
     * @param streamLength "data" 块的字节数
     * @param totalSamples "fact" 块中的采样帧数，没有时为 0
     */
    public Properties(ByteVector format, long streamLength, long totalSamples, ReadStyle style) {
        super(style);
        read(format, streamLength, totalSamples);
    }

    @Override
    public void destroy() throws Exception {
        d = null;
    }

    @Override
    public int lengthInMilliseconds() {
        return d.length;
    }

    @Override
    public int bitrate() {
        return d.bitrate;
    }

    @Override
    public int sampleRate() {
        return d.sampleRate;
    }

    @Override
    public int channels() {
        return d.channels;
    }

    @Override
    public int bitsPerSample() {
        return d.bitsPerSample;
    }

    /**
     * 格式标记，见 {@link WaveFormat}。扩展格式返回其子格式。
     */
    public int format() {
        return d.format;
    }

    private void read(ByteVector data, long streamLength, long totalSamples) {
        if (data.size() < 16) {
            Debug.debug(TAG, "read() -- \"fmt \" 块太短。");
            return;
        }

        d.format = data.toUShort(0, false);
        // The subformat is taken only when 26 bytes are present; with a shorter block the format
        // stays 0xFFFE.
        if (d.format == WAVE_FORMAT_EXTENSIBLE && data.size() >= 26) {
            d.format = data.toUShort(24, false);
        }
        d.channels = data.toUShort(2, false);
        // The unsigned 32-bit rate is cast to int, so a value above 2^31 turns negative and fails
        // the sampleRate > 0 test below.
        d.sampleRate = (int) data.toUInt(4, false);
        long byteRate = data.toUInt(8, false);
        d.bitsPerSample = data.toUShort(14, false);

        long sampleFrames = totalSamples;
        // PCM and float always derive frames from the data size, ignoring "fact"; other formats do
        // so only when "fact" gave 0.
        if (d.format == WaveFormat.FORMAT_PCM.value || d.format == WaveFormat.FORMAT_IEEE_FLOAT.value || sampleFrames == 0) {
            // 未压缩数据的帧数由数据大小得出
            int frameSize = d.channels * ((d.bitsPerSample + 7) / 8);
            // A zero channel count or bit depth gives frameSize 0, which would divide by zero, so
            // sampleFrames keeps the "fact" value.
            if (frameSize > 0) {
                sampleFrames = streamLength / frameSize;
            }
        }

        if (sampleFrames > 0 && d.sampleRate > 0) {
            // Example: 176400 data bytes / 4-byte frames = 44100 frames at 44100 Hz gives 1000.0
            // ms; bitrate = 176400 * 8 / 1000 = 1411.2, rounded to 1411 (bits per millisecond,
            // i.e. kbit/s).
            double length = sampleFrames * 1000.0 / d.sampleRate;
            d.length = (int) (length + 0.5);
            d.bitrate = (int) (streamLength * 8.0 / length + 0.5);
        }
        else if (byteRate > 0) {
            // Fallback when no frame count is known: 16000 bytes per second gives 128 kbit/s, and
            // length stays 0.
            d.bitrate = (int) (byteRate * 8 / 1000.0 + 0.5);
        }
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int sampleRate;
        int channels;
        int bitsPerSample;
        int format;
    }
}
