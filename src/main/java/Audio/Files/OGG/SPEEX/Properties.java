package Audio.Files.OGG.SPEEX;

import Audio.Files.OGG.PageHeader;
import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Speex 文件属性类读取并存储 Speex 特定的流参数，
 * 如比特率和采样率，从中可以计算流长度。
 */
public class Properties extends AudioProperties {

    private static final String TAG = "Audio.Files.OGG.SPEEX.Properties";

    /**
     * 使用指定文件构造一个新的 Speex 属性实例。
     * <p>使用 {@link AudioProperties.ReadStyle#Average} 作为音频属性样式创建有效文件。
     *
     * @param file 源文件
     */
    public Properties(File file) throws Exception {
        this(file, ReadStyle.Average);
    }

    /**
     * 使用指定 style 构造一个新的 Speex 属性实例。
     *
     * @param file  源文件
     * @param style 音频属性样式
     */
    public Properties(File file, ReadStyle style) throws Exception {
        super(style);
        read(file);
    }

    /**
     * 销毁本实例。
     */
    @Override
    public void destroy() throws Exception {
        // Getters dereference d, so none may be called after destroy().
        d = null;
    }

    /**
     * {@inheritDoc}
     *
     * @see AudioProperties#lengthInMilliseconds()
     */
    @Override
    public int lengthInMilliseconds() {
        return d.length;
    }

    /**
     * {@inheritDoc}
     *
     * @see AudioProperties#bitrate()
     */
    @Override
    public int bitrate() {
        return d.bitrate;
    }

    /**
     * 返回标称（平均）比特率，以 bps 为单位。
     *
     * @return 标称比特率
     */
    public int bitrateNominal() {
        return d.bitrateNominal;
    }

    /**
     * {@inheritDoc}
     *
     * @see AudioProperties#sampleRate()
     */
    @Override
    public int sampleRate() {
        return d.sampleRate;
    }

    /**
     * {@inheritDoc}
     *
     * @see AudioProperties#channels()
     */
    @Override
    public int channels() {
        return d.channels;
    }

    /**
     * 返回 Speex 编码器版本。
     *
     * @return 编码器版本
     */
    public int speexVersion() {
        return d.speexVersion;
    }

    private void read(File file) throws Exception {

        // 读取第一个包中的 Speex 标识头。
        // 所有多字节字段均使用 little-endian 格式读取。

        ByteVector data = file.packet(0);
        int length = data.size();
        // 64 bytes covers the last field read, the VBR flag at bytes 60-63. On a shorter packet
        // every field stays 0, and no length or bitrate is set.
        if (length < 64) {
            Debug.debug("Speex.Properties.read() -- \u6570\u636e\u592a\u77ed\u3002");
            return;
        }

        // Every field is a 4-byte little-endian value: version at 28, sample rate at 36, mode at
        // 40, channels at 48, nominal bitrate at 52 and the VBR flag at 60.
        int pos = 0x1c;
        d.speexVersion = data.toInt(pos, false);
        // Steps over the version and the 4 unread bytes after it.
        pos += 8;

        // (int32) 采样率
        d.sampleRate = data.toInt(pos, false);
        pos += 4;
        // (int32) 模式 - 0 代表 Narrow Band
        d.mode = data.toInt(pos, false);
        // Steps over mode and the 4 unread bytes after it.
        pos += 8;

        // (int32) 通道数 1 = 单声道, 2 = 立体声
        d.channels = data.toInt(pos, false);
        pos += 4;
        // (int32) 平均比特率，以 bps 为单位
        d.bitrateNominal = data.toInt(pos, false);
        // Steps over the nominal bitrate and the 4 unread bytes after it.
        pos += 8;

        // (int32) VBR 标志 1 = vbr, 0 = 非 vbr
        d.vbr = data.toInt(pos, false) == 1;

        // 通过第一页和最后一页的绝对粒度位置以及采样率计算时长（毫秒）。

        // 获取 Ogg 的第一页和最后一页。
        PageHeader firstHeader = file.firstPageHeader();
        PageHeader lastHeader = file.lastPageHeader();
        // Without both pages, length stays 0. The fallback below may still set bitrate.
        if (firstHeader == null || lastHeader == null) {
            // 找不到有效的第一页和最后一页，则结束此过程。
            Debug.debug("Speex.Properties.read() -- \u627e\u4e0d\u5230\u6709\u6548\u7684\u7b2c\u4e00\u4e2a\u548c\u6700\u540e\u4e00\u4e2a Ogg \u9875\u3002");
        } else {

            // 读取起始页头"粒度位置"字段，即编码的"起始"PCM值
            long startPageGranularPos = firstHeader.absoluteGranularPosition();
            // 读取最后一页头的"粒度位置"字段，即编码的"结束"PCM值
            long endPageGranularPos = lastHeader.absoluteGranularPosition();

            // 开头或结尾页的粒度位置不可能为负

            if (startPageGranularPos < 0 || endPageGranularPos < 0 || d.sampleRate <= 0) {
                // The sampleRate check also keeps the division below from dividing by zero.
                Debug.debug("Speex.Properties.read() -- \u6b64\u6587\u4ef6\u5f00\u59cb\u6216\u7ed3\u675f\u7684 PCM \u503c\u4e0d\u6b63\u786e\u3002");
            } else {

                long pcmTotalSamples = endPageGranularPos - startPageGranularPos; // << PCM 样本总数;

                // Equal or decreasing positions leave length and bitrate at 0.
                if (pcmTotalSamples > 0) {

                    // 歌曲的长度（以毫秒为单位）
                    double playTime = pcmTotalSamples * 1000.0;
                    // For example, 441000 samples at 44100 Hz give 10000 ms.
                    playTime /= d.sampleRate;

                    // 从文件长度中减去前 2 个包（标识头和注释头），
                    // 用剩余字节计算比特率。

                    long bytes = file.length();
                    // Only packet payload sizes are removed, so Ogg page header bytes stay in the
                    // count.
                    for (int i = 0; i < 2; i++) {
                        bytes -= file.packet(i).size();
                    }

                    // Rounded half up. bytes * 8 / ms gives kbit/s, so 80000 bytes over 10000 ms
                    // give 64.
                    d.length = (int) (playTime + 0.5);
                    // 计算比特率（Kbps）
                    d.bitrate = (int) ((bytes * 8.0) / playTime + 0.5);
                }
            }
        }

        // Nominal bitrate is in bps and is scaled to kbps, so 24600 becomes 25. Zero or negative
        // nominal leaves bitrate 0.
        if (d.bitrate == 0 && d.bitrateNominal > 0) {
            d.bitrate = (int) (d.bitrateNominal / 1000.0 + 0.5);
        }
    }

    private PropertiesPrivate d = new PropertiesPrivate();

    private static class PropertiesPrivate {

        /**
         * 音频时间长度，单位为毫秒
         */
        int length;
        /**
         * 比特率
         */
        int bitrate;
        /**
         * 标称（平均）比特率，以 bps 为单位
         */
        int bitrateNominal;
        /**
         * 采样率
         */
        int sampleRate;
        /**
         * 通道数
         */
        int channels;
        /**
         * Speex 编码器版本
         */
        int speexVersion;
        /**
         * 模式
         */
        int mode;
        /**
         * Variable bit rate, 可变比特率标志
         */
        boolean vbr;
    }
}
