/*
 * Derives AIFF audio properties from the COMM chunk bytes. Length comes from sample frames divided
 * by sample rate. Bitrate comes from the PCM format, or, for compressed AIFC data, from the SSND
 * size divided by the length.
 */
package Audio.Files.RIFF.AIFF;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * AIFF 的音频属性，取自 "COMM" 块（大端）：声道数（0..1）、采样帧数（2..5）、位深（6..7）、
 * 采样率（8..17，80 位扩展精度浮点数）。AIFC 之后还有 4 字节的压缩类型。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.RIFF.AIFF.Properties";

    /**
     * @param data         "COMM" 块的数据
     * @param streamLength "SSND" 块的字节数，用来计算压缩数据的比特率
     */
    public Properties(ByteVector data, long streamLength, ReadStyle style) {
        super(style);
        read(data, streamLength);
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

    private void read(ByteVector data, long streamLength) {
        // 18 bytes reach the end of the sample rate; shorter data leaves every value at zero.
        if (data.size() < 18) {
            Debug.debug(TAG, "read() -- \"COMM\" 块太短。");
            return;
        }
        d.channels = data.toUShort(0, true);
        long sampleFrames = data.toUInt(2, true);
        d.bitsPerSample = data.toUShort(6, true);
        double sampleRate = data.toFloat80BE(8);
        // The cast drops any fraction of the rate.
        d.sampleRate = (int) sampleRate;

        // The compression type at byte 18 is checked only when it is present. NONE, twos and sowt
        // count as uncompressed, and plain AIFF, which lacks those bytes, is uncompressed too.
        boolean compressed = data.size() >= 22 && !data.containsAt("NONE", 18) && !data.containsAt("twos", 18)
                && !data.containsAt("sowt", 18);

        if (sampleFrames > 0 && sampleRate > 0) {
            // For example, 441000 frames at 44100 Hz give 10000 ms.
            double length = sampleFrames * 1000.0 / sampleRate;
            d.length = (int) (length + 0.5);
            if (compressed) {
                // Bits per millisecond give kbit/s.
                d.bitrate = (int) (streamLength * 8.0 / length + 0.5);
            } else {
                // For example, 44100 Hz, 16 bits and 2 channels give 1411 kbit/s.
                d.bitrate = (int) (sampleRate * d.bitsPerSample * d.channels / 1000.0 + 0.5);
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
    }
}
