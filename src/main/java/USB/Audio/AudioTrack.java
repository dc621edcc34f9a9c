package USB.Audio;

import android.media.AudioFormat;

/**
 * The USB DAC output, with the calls of android.media.AudioTrack that the player uses. The
 * samples go to the DAC through the one USBAudioManager that the app keeps; without it, or when
 * the DAC can't take the format, the track stays uninitialized.
 */
public class AudioTrack
{
    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_INITIALIZED = 1;

    private final USBAudioManager USBAudioManager;
    private int State = STATE_UNINITIALIZED;
    private final int SampleRate;
    private final int ChannelCount;
    private final int Encoding;
    private final int AudioOutputFlag;
    private final int BufferSize;

    public AudioTrack(int SampleRate, int ChannelConfig, int Encoding, int Flags, int BufferSize) throws Exception
    {
        this.SampleRate = SampleRate;
        this.ChannelCount = GetChannelCount(ChannelConfig);
        this.Encoding = Encoding;
        this.AudioOutputFlag = Flags;
        this.BufferSize = BufferSize;
        USBAudioManager = USB.Audio.USBAudioManager.GetUSBAudioManager(null);
        if (USBAudioManager == null)
        {
            return;
        }
        if (USBAudioManager.InitPlayback(SampleRate, ChannelCount, Encoding, Flags, BufferSize) == USB.Audio.USBAudioManager.SUCCESS)
        {
            State = STATE_INITIALIZED;
        }
    }

    /**
     * 100 ms of audio, as NativeAudio.AudioTrack sizes its buffer; -1 for a format the DAC path
     * has no sample size for.
     */
    public static int getMinBufferSize(int SampleRateInHz, int ChannelConfig, int Encoding)
    {
        int BitAllocation;
        try
        {
            BitAllocation = AudioUtils.GetUSBAudioBitAllocation(Encoding);
        }
        catch (IllegalArgumentException E)
        {
            return -1;
        }
        int Size = (int) (100L * GetChannelCount(ChannelConfig) * (BitAllocation / 8) * SampleRateInHz / 1000L);
        return Size > 0 ? Size : -1;
    }

    private static int GetChannelCount(int ChannelConfig)
    {
        switch (ChannelConfig)
        {
            case AudioFormat.CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
                return 1;
            case AudioFormat.CHANNEL_OUT_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                return 2;
            default:
                return Integer.bitCount(ChannelConfig);
        }
    }

    public int getState()
    {
        return State;
    }

    public int getSampleRate()
    {
        return SampleRate;
    }

    /**
     * The rate the DAC was set to, which may differ from the requested one.
     */
    public int getPlaybackRate()
    {
        int Rate = USBAudioManager != null ? USBAudioManager.GetSampleRate() : 0;
        return Rate > 0 ? Rate : SampleRate;
    }

    public int getAudioFormat()
    {
        return Encoding;
    }

    public int getChannelCount()
    {
        return ChannelCount;
    }

    /**
     * The DAC is driven directly, outside the system's audio sessions.
     */
    public int getAudioSessionId()
    {
        return 0;
    }

    /**
     * Milliseconds of audio the buffer holds.
     */
    public int GetLatency()
    {
        try
        {
            int FrameBytes = ChannelCount * (AudioUtils.GetUSBAudioBitAllocation(Encoding) / 8);
            int Rate = getPlaybackRate();
            if (FrameBytes <= 0 || Rate <= 0) return 0;
            return (int) (BufferSize * 1000L / ((long) FrameBytes * Rate));
        }
        catch (IllegalArgumentException E)
        {
            return 0;
        }
    }

    /**
     * No system mixer lies between this track and the DAC.
     */
    public int GetSystemLatency()
    {
        return 0;
    }

    public int GetAudioOutputFlag()
    {
        return AudioOutputFlag;
    }

    /**
     * Linear gain 0..1, set on the DAC's volume control in whole dB (down to -127 dB).
     */
    public void setVolume(float Volume)
    {
        if (USBAudioManager == null) return;
        int DB = Volume <= 0 ? -127 : (int) Math.round(20 * Math.log10(Math.min(Volume, 1f)));
        USBAudioManager.SetVolume(Math.max(DB, -127));
    }

    public void play() throws IllegalStateException
    {
        if (State != STATE_INITIALIZED)
            throw new IllegalStateException("对未初始化的 USB AudioTrack 调用了 play() ");
        USBAudioManager.Play();
    }

    public void pause() throws IllegalStateException
    {
        if (State != STATE_INITIALIZED)
            throw new IllegalStateException("对未初始化的 USB AudioTrack 调用了 pause() ");
        USBAudioManager.Pause();
    }

    /**
     * USBAudioManager gives no way to drop the samples it has queued; they play out.
     */
    public void flush()
    {
    }

    public void release() throws Exception
    {
        if (State == STATE_INITIALIZED)
        {
            State = STATE_UNINITIALIZED;
            USBAudioManager.Stop();
        }
    }

    /**
     * Returns 0 when the samples were queued, otherwise the manager's error code (negative).
     */
    public int write(byte[] AudioData, int OffsetInBytes, int SizeInBytes) throws Exception
    {
        if (State != STATE_INITIALIZED)
            return USB.Audio.USBAudioManager.ERROR_INVALID_OPERATION;
        return USBAudioManager.Write(AudioData, OffsetInBytes, SizeInBytes);
    }
}
