/*
 * Holds DSDIFF properties computed by the file reader; only the length is derived here, and bits
 * per sample is always 1.
 */
package Audio.Files.DSDIFF;

import Audio.Models.AudioProperties;

/**
 * DSDIFF 的音频属性。DSD 每个采样 1 位。
 */
public class Properties extends AudioProperties {

    /**
     * @param sampleCount 每声道的采样数
     * @param bitrate     比特率（kbit/s）
     */
    public Properties(int sampleRate, int channels, long sampleCount, int bitrate, ReadStyle style) {
        super(style);
        d.sampleRate = sampleRate;
        d.channels = channels;
        d.bitrate = bitrate;
        if (sampleRate > 0) {
            // The length is rounded to the nearest millisecond. For example, 282,240,000 samples
            // at 2,822,400 Hz is 100,000 ms. A zero sample rate leaves the length at 0.
            d.length = (int) (sampleCount * 1000.0 / sampleRate + 0.5);
        }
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
        return 1;
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int sampleRate;
        int channels;
    }
}
