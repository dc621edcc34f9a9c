/*
 * Decodes Monkey's Audio stream properties from the header bytes passed in by the file reader,
 * choosing the newer or older header layout by version number. Both layouts give total frames,
 * blocks per frame and blocks in the last frame. The sample count, length in milliseconds and
 * average bitrate follow from these. On a bad or short header, every value stays 0.
 */
package Audio.Files.APE;

import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Monkey's Audio 的音频属性。数据从 "MAC " 开始，数值为小端。
 * <p>版本 3980 及以后：52 字节的描述符（版本在 4，描述符字节数在 8），其后的头为
 * 压缩级别（0）、格式标志（2）、每帧块数（4）、最后一帧块数（8）、总帧数（12）、
 * 位深（16）、声道数（18）、采样率（20）。
 * <p>更早的版本：版本（4）之后依次为压缩级别（6）、格式标志（8）、声道数（10）、采样率（12）、
 * 头字节数（16）、结尾字节数（20）、总帧数（24）、最后一帧块数（28）。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.APE.Properties";

    /**
     * @param data         从 "MAC " 开始的文件头
     * @param streamLength 音频数据（从 "MAC " 到标签之前）的字节数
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
        if (data.size() < 32 || !data.startsWith("MAC ")) {
            Debug.debug(TAG, "read() -- 无效的 APE 文件头。");
            return;
        }
        // The version is read little-endian (false), like every field here.
        int version = data.toUShort(4, false);
        long totalFrames;
        long blocksPerFrame;
        long finalFrameBlocks;

        if (version >= 3980) {
            int descriptorBytes = (int) data.toUInt(8, false);
            // The fields read below reach descriptorBytes + 24 bytes, so a shorter buffer is
            // rejected and all values stay 0.
            if (data.size() < descriptorBytes + 24) {
                Debug.debug(TAG, "read() -- APE 文件头太短。");
                return;
            }
            int pos = descriptorBytes;
            blocksPerFrame = data.toUInt(pos + 4, false);
            finalFrameBlocks = data.toUInt(pos + 8, false);
            totalFrames = data.toUInt(pos + 12, false);
            d.bitsPerSample = data.toUShort(pos + 16, false);
            d.channels = data.toUShort(pos + 18, false);
            d.sampleRate = (int) data.toUInt(pos + 20, false);
        } else {
            int compressionLevel = data.toUShort(6, false);
            int formatFlags = data.toUShort(8, false);
            d.channels = data.toUShort(10, false);
            d.sampleRate = (int) data.toUInt(12, false);
            totalFrames = data.toUInt(24, false);
            finalFrameBlocks = data.toUInt(28, false);

            // Older headers have no blocks-per-frame field. It comes from the version instead, and
            // for versions 3800 up to 3899 also from the compression level.
            if (version >= 3950) {
                blocksPerFrame = 73728 * 4;
            } else if (version >= 3900 || (version >= 3800 && compressionLevel == 4000)) {
                blocksPerFrame = 73728;
            } else {
                blocksPerFrame = 9216;
            }
            // 标志 1 为 8 位，标志 8 为 24 位，否则 16 位
            d.bitsPerSample = (formatFlags & 1) != 0 ? 8 : (formatFlags & 8) != 0 ? 24 : 16;
        }

        // Every frame but the last is full. For example, 100 frames of 73728 blocks with 1000 in
        // the last give 99*73728+1000 = 7,300,072 samples, about 165,534 ms at 44100 Hz.
        long samples = totalFrames > 0 ? (totalFrames - 1) * blocksPerFrame + finalFrameBlocks : 0;
        if (samples > 0 && d.sampleRate > 0) {
            double length = samples * 1000.0 / d.sampleRate;
            d.length = (int) (length + 0.5);
            // Bytes times 8 divided by milliseconds gives kbit/s. For example, 20,000,000 bytes
            // over 165,534 ms is about 967 kbit/s.
            d.bitrate = (int) (streamLength * 8.0 / length + 0.5);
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
