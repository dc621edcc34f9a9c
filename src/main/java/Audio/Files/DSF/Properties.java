/*
 * Decodes the DSF "fmt " chunk into channel count, sample rate, bit depth, length and bitrate, all
 * computed once in the constructor and kept in d for the getters.
 */
package Audio.Files.DSF;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * DSF 的音频属性，取自 "fmt " 块（小端）。相对块开头：格式版本（12）、格式 ID（16）、
 * 声道类型（20）、声道数（24）、采样率（28）、位深（32，1 或 8）、每声道采样数（36，64 位）、
 * 每声道块大小（44）。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.DSF.Properties";

    /**
     * @param data 整个 "fmt " 块（含 12 字节的块头）
     */
    public Properties(ByteVector data, ReadStyle style) {
        super(style);
        read(data);
    }

    @Override
    public void destroy() throws Exception {
        // Getters read through d, so none of them may be called after this.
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

    private void read(ByteVector data) {
        // Needs at least 48 bytes, which reaches through the block size field at 44; a shorter
        // chunk leaves every value at 0.
        if (data.size() < 48) {
            Debug.debug(TAG, "read() -- \"fmt \" 块太短。");
            return;
        }
        d.channels = (int) data.toUInt(24, false);
        d.sampleRate = (int) data.toUInt(28, false);
        d.bitsPerSample = (int) data.toUInt(32, false);
        long sampleCount = data.toLong(36, false);

        // A zero sample rate leaves length and bitrate at 0. Example: 28,224,000 samples at
        // 2,822,400 Hz give 10,000 ms, and 1 bit times 2 channels at that rate gives 5,645 kbit/s
        // after rounding.
        if (d.sampleRate > 0) {
            d.length = (int) (sampleCount * 1000.0 / d.sampleRate + 0.5);
            d.bitrate = (int) ((long) d.sampleRate * d.bitsPerSample * d.channels / 1000.0 + 0.5);
        }
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int sampleRate;
        int channels;
        int bitsPerSample;
    }
}
