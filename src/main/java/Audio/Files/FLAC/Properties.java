/*
 * Decodes sample rate, channel count, bit depth and total sample count from STREAMINFO once at
 * construction, then derives the length in milliseconds and, from the audio byte count the caller
 * passes, the average bitrate.
 */
package Audio.Files.FLAC;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * FLAC 的音频属性，取自 STREAMINFO 块（34 字节）：
 * 最小/最大块大小（各 16 位）、最小/最大帧大小（各 24 位）、采样率（20 位）、
 * 声道数减一（3 位）、位深减一（5 位）、总采样数（36 位）、MD5 签名（16 字节）。
 * Ogg FLAC 也使用本类。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.FLAC.Properties";

    /**
     * @param data         STREAMINFO 块的数据（不含块头）
     * @param streamLength 音频数据的字节数，用来计算比特率
     */
    public Properties(ByteVector data, long streamLength, ReadStyle style) {
        super(style);
        read(data, streamLength);
    }

    public Properties(ByteVector data, long streamLength) {
        this(data, streamLength, ReadStyle.Average);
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
     * 每个声道的采样总数，0 表示未知。
     */
    public long sampleFrames() {
        return d.sampleFrames;
    }

    @Override
    public void destroy() throws Exception {
        // 之后不能再调用取值方法
        d = null;
    }

    private void read(ByteVector data, long streamLength) {
        // Bytes 10..17 are the last ones read, so 18 is the minimum; shorter data leaves every
        // value at 0.
        if (data.size() < 18) {
            Debug.debug(TAG, "read() -- STREAMINFO 太短。");
            return;
        }

        // 跳过最小/最大块大小（4 字节）和最小/最大帧大小（6 字节）
        int pos = 10;
        long flags = data.toUInt(pos, true);
        pos += 4;

        // flags is big-endian: sample rate in bits 31..12, channels minus one in 11..9, bits per
        // sample minus one in 8..4. Example: 44,100 Hz stereo 16-bit gives 44100, 1 + 1 = 2 and 15
        // + 1 = 16.
        d.sampleRate = (int) (flags >>> 12);
        d.channels = (int) ((flags >>> 9) & 7) + 1;
        d.bitsPerSample = (int) ((flags >>> 4) & 31) + 1;

        // 总采样数的高 4 位在 flags 的最低 4 位，低 32 位在其后
        long high = flags & 0xf;
        long low = data.toUInt(pos, true);
        d.sampleFrames = (high << 32) | low;

        // An unknown total (0) or a zero sample rate leaves length and bitrate at 0. Example:
        // 441,000 frames at 44,100 Hz give 10,000 ms, and 5,000,000 audio bytes over that give
        // 4,000 kbit/s.
        if (d.sampleFrames > 0 && d.sampleRate > 0) {
            double length = d.sampleFrames * 1000.0 / d.sampleRate;
            d.length = (int) (length + 0.5);
            if (length > 0) {
                // 字节 * 8 / 毫秒 即 kbit/s
                d.bitrate = (int) (streamLength * 8.0 / length + 0.5);
            }
        }
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int sampleRate;
        int channels;
        int bitsPerSample;
        long sampleFrames;
    }
}
