package music.hifistatus;

/**
 * The state, play-state, ERROR, ERROR_BAD_VALUE, ERROR_INVALID_OPERATION, ERROR_DEAD_OBJECT and
 * SUCCESS values equal the android.media.AudioTrack constants of the same names. STATE_INITIALIZED
 * and PLAYSTATE_STOPPED are both 1 but belong to different queries, so never compare getState()
 * against a play state.
 */
public abstract class AudioPlaybackBase
{


    /**
     * 播放器的未初始化状态。
     */
    public static final int STATE_UNINITIALIZED = 0;
    /**
     * 播放器的初始化状态。
     */
    public static final int STATE_INITIALIZED = 1;


    /**
     * 播放的停止状态，既初始化了, 未开始播放的状态
     */
    public static final int PLAYSTATE_STOPPED = 1;
    /**
     * 播放的暂停状态.
     */
    public static final int PLAYSTATE_PAUSED = 2;
    /**
     * 播放的播放状态.
     */
    public static final int PLAYSTATE_PLAYING = 3;



    /**
     * 对于write()返回的错误代码：操作失败。
     */
    public static final int ERROR = -1;
    /**
     * 对于write()返回的错误代码：非法值
     */
    public static final int ERROR_BAD_VALUE = -2;
    /**
     * 对于write()返回的错误代码：无效的操作.
     */
     public static final int ERROR_INVALID_OPERATION = -3;
    /**
     * 对于write()返回的错误代码：发生意外事件
     */
    public static final int ERROR_DEAD_OBJECT = -6;

    /**
     * Another negative write() code. A negative return from write() is an error, and zero or more
     * is a count.
     */
    public static final int ERROR_WOULD_BLOCK = -7;



    /**
     * 对于write()返回的错误代码：操作成功。
     */
    public static final int SUCCESS = 0;

    /**
     * 0 means no rate was chosen. Actual rates are expected between 4000 and 384000 Hz.
     */
    public static final int SAMPLE_RATE_UNSPECIFIED = 0;
    public static final int SAMPLE_RATE_HZ_MIN = 4000;
    public static final int SAMPLE_RATE_HZ_MAX = 384000;
    /** Minimum value for channel gain */
    public static float getMinVolume() { return GAIN_MIN; }

    /**
     * Gain is a linear factor from 0 to 1. setVolume treats values outside this range as the
     * nearer bound.
     */
    private static final float GAIN_MIN = 0.0f;

    /** Maximum value for channel gain */
    public static float getMaxVolume() { return GAIN_MAX; }

    private static final float GAIN_MAX = 1.0f;

    /**
     * 获取调用play()，从而进入播放状态以后，所需要缓冲的最小数据量。
     * @param sampleRateInHz AUDIO_RATE_48000.
     * @param channelConfig 比如: CHANNEL_IN_DEFAULT.
     * @param audioFormat 比如: ENCODING_PCM_16BIT or ENCODING_PCM_FLOAT.
     * @return the minimum size of the buffer in bytes.
     */
    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        // Static, so a subclass can only hide it, not override it. A call through this class
        // always gets 0 bytes.
        return 0;
    }
    /**
     * Most controls throw a checked Exception, so each call site must handle failure.
     */
    public abstract void flush() throws Exception;
    /**
     * 检查该播放器的初始化状态。
     * @return STATE_INITIALIZED/STATE_UNINITIALIZED.<br>
     */
    public abstract int getState();

    public abstract int getPlaybackRate();
    public abstract int getChannelCount();
    /**
     * 返回音频格式，比如 ENCODING_PCM_16BIT, ENCODING_PCM_FLOAT.
     *
     * @return 音频格式。
     */
    public abstract int getAudioFormat();
    /**
     * 返回当前播放器的声道配置。
     *
     * @return the channel configuration.
     */
    public abstract int getChannelConfiguration();
    /**
     * 返回当前采样率。
     *
     * @return the obtained sample rate.
     */
    public abstract int getSampleRate();
    /**
     * 返回音频会话ID。
     */
    public abstract int getAudioSessionId();
    /**
     * 将音量设置为音频左右两个的声道。
     *
     * @param gain 音量在[getMinVolume()] 到  [getMaxVolume()]之间. 大于MaxVolume 将会被当成MaxValue, 小于 将会被当成 MinVulue.<br>
     * @see #getMaxVolume()
     * @see #getMinVolume()
     */
    public abstract void setVolume(float gain) throws Exception;
    /**
     * 向流式播放器中写入一个音频数据，该函数阻塞时将内容全部写入硬件组件
     *
     * @param audioData 音频数据
     * @param sizeInBytes 可以读取的数据量。
     * @return 返回提供的内容写入音轨中的字节数。 AudioTrack.ERROR or AudioTrack.ERROR_BAD_VALUE等AudioTrack的错误码。<br>
     */
    public abstract int write(byte[] audioData, int offsetInBytes, int sizeInBytes);
    /**
     * Float variant: the offset and size count floats, not bytes. For example, 480 stereo frames
     * are 960 floats.
     */
    public abstract int write(float[] audioData, int offsetInBytes, int sizeInFloat);
    /**
     * 释放与底层本地存储器AudioTrack实例关联的资源。 用于播放完成以后，尽可能早的释放资源。 以后便无法使用该播放器了
     */
    public abstract void release() throws Exception;

    /**
     * 开始播放。
     */
    public abstract void play() throws Exception;
    /**
     * 停止播放.<br>
     */
    public abstract void stop() throws Exception;
    /**
     * 暂停播放。 调用play()以后，可恢复播放。
     */
    public abstract void pause() throws Exception;
    public abstract String GetName();
    public abstract String GetDisplayName();

    public abstract int getLatency();

}
