package Database;

/**
 * 音频信息类
 */
public class AudioProperties {
    /**
     * 长度
     */
    public long duration;

    /**
     * 比特率
     */
    public int bitrate;

    /**
     * 采样率
     */
    public int sampleRate;

    /**
     * 声道数量
     */
    public int channelNumber;

    /**
     * 采样大小
     */
    public int bitsPerSample;

    /**
     * 声道分布类型
     */
    public String channelLayout;

    /**
     * 采样格式
     */
    public String sampleFormat;

    /**
     * 音频格式
     */
    public String format;

    /**
     * 编码格式
     */
    public String codec;
}
