/*
 * Computes the Opus channel count, length and bitrate from the identification packet and the
 * granule positions of the first and last Ogg pages. Values that cannot be found stay zero: when
 * the header is short, or when valid pages or granule positions are missing.
 */
package Audio.Files.OGG.OPUS;

import Audio.Files.OGG.PageHeader;
import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Opus 的音频属性。标识头布局："OpusHead"（0..7）、版本（8）、声道数（9）、
 * 预跳过采样数（10..11，小端）、原始输入采样率（12..15，小端）、输出增益（16..17）、
 * 声道映射族（18）。Opus 总以 48000 Hz 解码，粒度位置也以 48 kHz 计。
 */
public class Properties extends AudioProperties {
    private static final String TAG = "Audio.Files.OGG.OPUS.Properties";

    public Properties(File file, ReadStyle style) throws Exception {
        super(style);
        read(file);
    }

    public Properties(File file) throws Exception {
        this(file, ReadStyle.Average);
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

    /**
     * Opus 的解码采样率总是 48000 Hz。
     */
    @Override
    public int sampleRate() {
        return 48000;
    }

    @Override
    public int channels() {
        return d.channels;
    }

    private void read(File file) throws Exception {
        ByteVector data = file.packet(0);
        // 19 bytes reach the channel mapping family byte.
        if (data.size() < 19) {
            Debug.debug(TAG, "read() -- 标识头太短。");
            return;
        }
        d.channels = data.at(9) & 0xff;
        // The decoder discards pre-skip samples, so they are taken off the length.
        int preSkip = data.toUShort(10, false);

        PageHeader first = file.firstPageHeader();
        PageHeader last = file.lastPageHeader();
        if (first == null || last == null) {
            Debug.debug(TAG, "read() -- 找不到有效的第一页和最后一页。");
            return;
        }
        long start = first.absoluteGranularPosition();
        long end = last.absoluteGranularPosition();
        // A negative granule means the page finishes no packet, so it gives no usable position.
        if (start < 0 || end < 0) {
            Debug.debug(TAG, "read() -- 粒度位置无效。");
            return;
        }
        // For example, end 96312, start 0 and pre-skip 312 give 96000 frames, which at 48 kHz is
        // 2000 ms.
        long frames = end - start - preSkip;
        if (frames > 0) {
            double length = frames * 1000.0 / 48000;
            // File bytes minus the two header packets, in bits per millisecond, give kbit/s;
            // 250000 bytes over 2000 ms give 1000.
            long bytes = file.length() - file.packet(0).size() - file.packet(1).size();
            d.length = (int) (length + 0.5);
            d.bitrate = (int) (bytes * 8.0 / length + 0.5);
        }
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {
        int length;
        int bitrate;
        int channels;
    }
}
