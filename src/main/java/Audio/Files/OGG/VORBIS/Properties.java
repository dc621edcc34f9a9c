/*
 * Parses the Vorbis identification header in packet 0 of a File into the private holder d. It then
 * derives length from the first and last Ogg page granule positions and the sample rate. Bitrate
 * comes from the file size minus the first three packets. Constructing an instance runs the read
 * at once. The getters only return fields of d, which stay zero when a step fails. The style is
 * handed to the superclass, and read does not consult it.
 */
package Audio.Files.OGG.VORBIS;

import Audio.Files.OGG.PageHeader;
import Audio.Models.AudioProperties;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Ogg Vorbis 文件属性类读取并存储 Vorbis 特定的流参数，
 * 如比特率和采样率，从中可以计算流长度。
 */
public class Properties extends AudioProperties {

    private static final String TAG = "Audio.Files.OGG.VORBIS.Properties";

    /**
     * 标识头 ID（长度也是 7 个字节）
     */
    public static final byte[] vorbisSetupHeaderID = {
            1, (byte) 'v', (byte) 'o', (byte)'r', (byte)'b', (byte)'i', (byte)'s'
    };

    /**
     * 使用指定文件构造一个新的 Ogg Vorbis 属性实例。
     * <p>使用 {@link AudioProperties.ReadStyle#Average} 作为音频属性样式创建有效文件。
     *
     * @param file 源文件
     */
    public Properties(File file) throws Exception {
        this(file, ReadStyle.Average);
    }

    /**
     * 使用指定 style 构造一个新的 Ogg Vorbis 属性实例。
     *
     * @param file  源文件
     * @param style 音频属性样式
     */
    public Properties(File file, ReadStyle style) throws Exception {
        super(style);
        // A short or mismatched header is only logged, not thrown, so the caller gets an instance
        // whose unread fields are zero.
        read(file);
    }

    /**
     * 销毁本实例。
     */
    @Override
    public void destroy() throws Exception {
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
     * 返回 Ogg Vorbis 版本。
     *
     * @return 返回 Ogg Vorbis 版本
     */
    public int vorbisVersion() {
        return d.vorbisVersion;
    }

    /**
     * 返回最大比特率。
     *
     * @return 最大比特率
     */
    public int bitrateMaximum() {
        return d.bitrateMaximum;
    }

    /**
     * 返回标称比特率值。
     *
     * @return 标称比特率值
     */
    public int bitrateNominal() {
        return d.bitrateNominal;
    }

    /**
     * 返回最小比特率。
     *
     * @return 最小比特率
     */
    public int bitrateMinimum() {
        return d.bitrateMinimum;
    }

    private void read(File file) throws Exception {

        // 读取第一个包中的标识头:

        ByteVector data = file.packet(0);
        // 28 bytes cover every field read below: the 7-byte ID, a 4-byte version, 1 channel byte,
        // and four 4-byte values (sample rate, maximum, nominal, minimum). The last value ends at
        // byte 27.
        if (data.size() < 28) {
            // 数据太短
            Debug.debug("Vorbis.Properties.read() -- \u6570\u636e\u592a\u77ed\u3002");
        } else if (!data.mid(0, vorbisSetupHeaderID.length).equals(vorbisSetupHeaderID)) {
            // 无效的标识头
            Debug.debug("Vorbis.Properties.read() -- \u65e0\u6548\u7684 Vorbis \u6807\u8bc6\u5934");
        } else {

            // The false argument to toInt reads each 32-bit field as little-endian.
            int pos = 0x07;
            // byte[0-6] = 包类型 + "vorbis"
            d.vorbisVersion = data.toInt(pos, false);
            pos += 4;

            // The channel count is one unsigned byte, which is why pos advances by one instead of
            // four.
            d.channels = data.atUInt(pos);
            pos++;

            // 采样率
            d.sampleRate = data.toInt(pos, false);
            pos += 4;

            // 最大比特率
            d.bitrateMaximum = data.toInt(pos, false);
            pos += 4;

            // 标称比特率
            d.bitrateNominal = data.toInt(pos, false);
            pos += 4;

            // 最小比特率
            d.bitrateMinimum = data.toInt(pos, false);

            // 通过第一页和最后一页的绝对粒度位置以及采样率计算时长（毫秒）。

            // 获取 Ogg 的第一页和最后一页。
            PageHeader firstHeader = file.firstPageHeader();
            PageHeader lastHeader = file.lastPageHeader();
            // Missing pages skip only the duration step; the nominal-bitrate fallback at the end
            // still runs.
            if (firstHeader == null || lastHeader == null) {
                // 找不到有效的第一页和最后一页，则结束此过程。
                Debug.debug("Vorbis.Properties.read() -- \u627e\u4e0d\u5230\u6709\u6548\u7684\u7b2c\u4e00\u4e2a\u548c\u6700\u540e\u4e00\u4e2a Ogg \u9875\u3002");
            } else {
                // 读取起始页头"粒度位置"字段，即编码的"起始"PCM值
                long startPageGranularPos = firstHeader.absoluteGranularPosition();
                // 读取最后一页头的"粒度位置"字段，即编码的"结束"PCM值
                long endPageGranularPos = lastHeader.absoluteGranularPosition();

                // 开头或结尾页的粒度位置不可能为负

                if (startPageGranularPos < 0 || endPageGranularPos < 0 || d.sampleRate <= 0) {
                    Debug.debug("Vorbis.Properties.read() -- \u6b64\u6587\u4ef6\u5f00\u59cb\u6216\u7ed3\u675f\u7684 PCM \u503c\u4e0d\u6b63\u786e\u3002");
                } else {
                    // For example, granule positions 0 and 441000 at 44100 Hz give 441000 samples,
                    // which is 10000 ms.
                    long pcmTotalSamples = endPageGranularPos - startPageGranularPos; // << PCM 样本总数;

                    // A zero or negative difference leaves length and bitrate at zero and keeps
                    // playTime from being zero in the division below.
                    if (pcmTotalSamples > 0) {
                        double playTime = pcmTotalSamples * 1000.0;   // 歌曲的长度（以毫秒为单位）
                        playTime /= d.sampleRate;

                        // 从文件长度中减去前 3 个数据包（标识头、注释头和设置头），
                        // 用剩余字节计算比特率。

                        long bytes = file.length();
                        // This removes the identification, comment and setup packets, so only the
                        // remaining bytes count toward the bitrate.
                        for (int i = 0; i < 3; ++i) {
                            bytes -= file.packet(i).size();
                        }

                        // Adding 0.5 before the truncating cast rounds half up. Bits divided by
                        // milliseconds yields kbps: 1,250,000 bytes over 10000 ms gives 10,000,000
                        // / 10000 = 1000.
                        d.length = (int) (playTime + 0.5);
                        // 计算比特率（Kbps）
                        d.bitrate = (int) ((bytes * 8.0) / playTime + 0.5);
                    }
                }
            }
        }

        // This fallback applies when no duration-based bitrate was set. It converts the nominal
        // bps to kbps, so 128000 becomes 128. When the header was rejected, bitrateNominal is zero
        // and nothing changes.
        if (d.bitrate == 0 && d.bitrateNominal > 0) {
            d.bitrate = (int) (d.bitrateNominal / 1000.0 + 0.5);
        }
    }

    /**
     * Every field defaults to zero, and each getter reports that zero when its value could not be
     * read.
     */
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
         * 采样率
         */
        int sampleRate;
        /**
         * 通道数
         */
        int channels;
        /**
         * Vorbis 版本
         */
        int vorbisVersion;
        /**
         * 最大比特率
         */
        int bitrateMaximum;
        /**
         * 标称比特率
         */
        int bitrateNominal;
        /**
         * 最小比特率
         */
        int bitrateMinimum;
    }
}
