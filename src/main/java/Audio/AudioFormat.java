package Audio;

/**
 * 音频格式相关的常量与字段。
 */
public class AudioFormat {
    public static final int FORMAT_NOT_SUPPORTED = -1;    // 音频格式
    public static final int FORMAT_RAW = 0x0000;    // 音频格式
    public static final int FORMAT_PCM = 0x0001;    // 音频格式
    public static final int FORMAT_ADPCM = 0x0002;    // 音频格式
    public static final int FORMAT_IEEE_FLOAT = 0x0003;    // 音频格式
    public static final int FORMAT_ALAW = 0x0006;    // 音频格式
    public static final int FORMAT_MULAW = 0x0007;    // 音频格式
    public static final int FORMAT_DVI_ADPCM = 0x0011;  // 音频格式
    public static final int FORMAT_MSGSM = 0x0005;    // 音频格式
    public static final int FORMAT_EXTENSIBLE = 0xfffe;    // 音频格式
    /**
     * Both DSD codes lie above 0xffff, so neither can equal any of the 16-bit codes above.
     */
    public static final int FORMAT_DSF = 0x1a000000; //DSF音频格式

    public static final int FORMAT_DSDIFF = 0x1a000001; //DSDIFF音频格式

    /**
     * The two flags use separate bits, 0x0001 and 0x1000.
     */
    public static final int LITTLE_ENDIAN = 0x0001;
    public static final int BIG_ENDIAN = 0x1000;
    /**
     * Both fields stay FORMAT_NOT_SUPPORTED (-1) until something assigns them.
     */
    public int FileFormat = FORMAT_NOT_SUPPORTED;    // 文件格式
    public int AudioFormat = FORMAT_NOT_SUPPORTED;    // 数据类型
    // 文件格式的MIME类型
    public static final int Mime_Unknown = -1;    // 文件格式MIME未知
    public static final int Mime_WAV = 0;    // 文件格式MIME WAV
    public static final int Mime_MP3 = 1;    // 文件格式MIME MP3
    public static final int Mime_FLAC = 2;    // 文件格式MIME FLAC
    public static final int Mime_DSD = 3;    // 文件格式MIME DSD
    public static final int Mime_M4A = 4;    // 文件格式MIME M4A
    public static final int Mime_AIFF = 5;    // 文件格式MIME AIFF

    public int SampleRate = 0;    // 采样率
    public int BitPerSample = 0;    // 采样位深
    public int ChannelNum = 0;    // 通道数
    public int ChannelType = 0;    // 通道类型
    /**
     * For example, a 3-minute track is 180,000,000.
     */
    public long DurationUs = 0;    // 播放时长，单位：微秒

    public int ByteRate = 0;    // 字节率
    // AIFF媒体文件所耗的内部字节序与机器的默认字节序可能不一样
// 用EndianOrder记录文件字节序(内部字节序)和与机器默认字节序的关系
    public int EndianOrder = LITTLE_ENDIAN;    // 文件字节序(内部字节序)和与机器默认字节序的关系
    public long PointerToAudioDataChunk = 0;    // 表示音频数据开始位置
    public long SizeOfAudioDataChunk = 0;    // 表示音频数据块大小
}
