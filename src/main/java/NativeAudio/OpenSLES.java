/*
 * Wraps a native audio engine behind an AudioTrack-like Java API. The constructor validates sample
 * rate, channel mask and encoding, then calls NativeSLESSetup, and the instance becomes
 * initialized only when that call returns 0. Byte data goes straight to NativeWriteByte, while
 * float data is gathered into a buffer holding one second of interleaved samples and passed to
 * NativeWriteFloat each time it fills. play, pause, stop and flush forward to native calls and
 * update State and PlayState, and release frees the native side and resets State.
 */
package NativeAudio;

public class OpenSLES {

    // 导入 Native 库
    static {
        // Runs once, when the class is first initialized, so every native method below is linked
        // before any instance exists; if the library cannot be found, class initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("OpenSLES");
    }

    private static final float GAIN_MIN = 0.0f;
    private static final float GAIN_MAX = 1.0f;

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int ERROR_BAD_VALUE = -2;
    public static final int ERROR_INVALID_OPERATION = -3;
    public static final int ERROR_DEAD_OBJECT = -6;
    public static final int ERROR_WOULD_BLOCK = -7;
    public static final int SAMPLE_RATE_HZ_MIN = 4000;
    public static final int SAMPLE_RATE_HZ_MAX = 384000;

    public static final int SAMPLE_RATE_UNSPECIFIED = 0;

    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_INITIALIZED = 1;

    public static final int PLAYSTATE_STOPPED = 1;
    public static final int PLAYSTATE_PAUSED = 2;
    public static final int PLAYSTATE_PLAYING = 3;

    /**
     * Used by IsMultichannelConfigSupported as a literal mask: a requested channel mask may only
     * set bits that are also set here.
     */
    private static final int SUPPORTED_OUT_CHANNELS = 7420;
    /**
     * Upper bound on bits in a multichannel mask, matching the literal 8 in
     * IsMultichannelConfigSupported.
     */
    private static final int CHANNEL_COUNT_MAX = 8;
    private static String CurrentOpPackageName = "music.hifistatus";

    private static boolean IsAudioTrackAvailable = false;
    private static boolean IsInitAudioTrackLibrary = false;
    /**
     * Starts at -2, the same value as UnInitiatedLibrary, so GetNativeAudioTrackInitInfo reports
     * "UnInitiatedLibrary" before InitAudioTrackLibrary runs.
     */
    private static int InitAudioTrackLibraryResult = -2;

    // 初始化 Native AudioTrack 的结果信息
    private static final String[] InitAudioTrackLibraryResults = {
            "FindFunctionOK", // 0 OK
            "FindCreateFunctionError", // 1
            "FindDeleteFunctionError", // 2
            "FindSetFunctionError", // 3
            "FindStartFunctionError", // 4
            "FindPauseFunctionError", // 5
            "FindStopFunctionError", // 6
            "FindWriteFunctionError", // 7
            "FindFlushFunctionError", // 8
            "FindSetVolumeFunctionError", // 9
            "FindGetOutputFunctionError", // 10
            "FindRefBaseIncStrongFunctionError", // 11
            "FindRefBaseDecStrongFunctionError" // 12
    };

    private static final int FindFunctionOK = 0; // 0
    private static final int FindCreateFunctionError = 1; // 1
    private static final int FindDeleteFunctionError = 2; // 2
    private static final int FindSetFunctionError = 3; // 3
    private static final int FindStartFunctionError = 4; // 4
    private static final int FindPauseFunctionError = 5; // 5
    private static final int FindStopFunctionError = 6; // 6
    private static final int FindWriteFunctionError = 7; // 7
    private static final int FindFlushFunctionError = 8; // 8
    private static final int FindSetVolumeFunctionError = 9; // 9
    private static final int FindGetOutputFunctionError = 10; // 10
    private static final int FindRefBaseIncStrongFunctionError = 11;
    private static final int FindRefBaseDecStrongFunctionError = 12;

    public static native int Init(String LibraryName, String InitLibraryInfoPath);

    // 库初始化的特殊结果
    private static final int InitUnknownError = Integer.MIN_VALUE; // -2147483648
    private static final int UnInitiatedLibrary = -2;
    private static final int CannotOpenLibrary = -1;

    private float[] FloatPCMData; // 用于用户写入实际的数据（达到 PCMSampleSize 时才送入引擎）
    private int FloatPCMDataUser; // 用于用户写入实际的数据的下标变量
    private int PCMSampleSize; // SampleRate * ChannelCount
    private long AudioTrackPointer;
    private int SessionId;
    private int State;
    private int PlayState;
    private int ChannelMask;
    private int ChannelCount;
    private int AudioOutputFlag;

    private int AudioFormat;
    private int SampleRate;

    private android.media.AudioTrack JavaAudioTrack;

    // 构造函数
    public OpenSLES(int SampleRate, int Channel, int AudioFormat, int AudioOutputFlag, int BufferSize) {
        // State stays uninitialized until native setup succeeds, so an exception thrown below
        // leaves no half-usable object.
        this.State = STATE_UNINITIALIZED;
        this.PlayState = PLAYSTATE_STOPPED;
        this.PCMSampleSize = 0;
        this.FloatPCMDataUser = 0;
        this.AudioParamCheck(SampleRate, Channel, AudioFormat, AudioOutputFlag);

        int[] session = new int[1];
        session[0] = 0;
        this.SessionId = 0;

        int[] SampleRateArray = new int[1];
        SampleRateArray[0] = this.SampleRate;

        // The native engine receives the normalized sample rate, the channel count (not the mask)
        // and the encoding set by AudioParamCheck; any nonzero result aborts construction.
        int ret = NativeSLESSetup(this.SampleRate, this.ChannelCount, this.AudioFormat);
        if (ret != 0) {
            throw new IllegalArgumentException("OpenSLES 不支持！返回值：" + ret);
        } else {
            this.SessionId = session[0];
            this.SampleRate = SampleRateArray[0];

            // One second of interleaved samples, e.g. 48000 Hz stereo gives 96000 floats per
            // block; a sample rate of 0 (accepted as unspecified) or a zero channel mask gives 0,
            // which later makes the float write return ERROR_BAD_VALUE.
            this.PCMSampleSize = this.SampleRate * this.ChannelCount;
            this.FloatPCMData = new float[this.PCMSampleSize];
            this.FloatPCMDataUser = 0;
            this.State = STATE_INITIALIZED;
        }
    }

    // 设置当前操作的软件包名称
    public static void SetCurrentOpPackageName(final String PackageName) {
        // A null name is ignored, so the previous name is kept.
        if (PackageName != null) {
            CurrentOpPackageName = new String(PackageName);
        }
    }

    // 获取当前操作的软件包名称
    public static String GetCurrentOpPackageName() {
        return EmptyIfNull(CurrentOpPackageName);
    }

    // 初始化 native AudioTrack 库，只执行一次，结果为 0 时 IsAudioTrackAvailable 为 true
    public static int InitAudioTrackLibrary() {
        if (IsInitAudioTrackLibrary) {
            return InitAudioTrackLibraryResult;
        }

        // Records UnInitiatedLibrary (-2) as the result, so IsAudioTrackAvailable ends up false
        // and later calls return -2 from the cached branch above.
        InitAudioTrackLibraryResult = OpenSLES.UnInitiatedLibrary;

        IsAudioTrackAvailable = (InitAudioTrackLibraryResult == 0);
        IsInitAudioTrackLibrary = true;

        // 返回结果
        return InitAudioTrackLibraryResult;
    }

    // 获取 native AudioTrack 初始化的信息
    public static int GetInitAudioTrackLibraryResult() {
        return InitAudioTrackLibraryResult;
    }

    // static 查询 Native AudioTrack 初始化的信息
    public static String GetNativeAudioTrackInitInfo(final int Result) {
        // The special negative codes are checked before the range test because they would
        // otherwise all fall into "UnknownError".
        if (Result == CannotOpenLibrary) {
            return "CannotOpenLibrary";
        }
        if (Result == UnInitiatedLibrary) {
            return "UnInitiatedLibrary";
        }
        if (Result == InitUnknownError) {
            return "InitUnknownError";
        }
        // Other values index the result table directly, e.g. 7 gives "FindWriteFunctionError";
        // anything outside 0..12 maps to "UnknownError".
        if (Result < 0 || Result >= InitAudioTrackLibraryResults.length) {
            return "UnknownError";
        }

        return InitAudioTrackLibraryResults[Result];
    }

    // static 去除字符串的空指针
    public static String EmptyIfNull(final String Text) {
        return Text == null ? "" : Text;
    }

    // 获取输出通道
    public int GetOutput() {
        return -114514;
    }

    // 获取延时情况
    public int GetLatency() {
        return -1;
    }

    // 获取系统延时情况
    public int GetSystemLatency() {
        return -1;
    }

    // 获取系统输出采样率
    public int GetAudioSystemSamplingRate() {
        return -1;
    }

    // 获取 native AudioTrack 的输出标志位
    public int GetAudioOutputFlag() {
        return this.AudioOutputFlag;
    }

    public int getAudioSessionId() {
        return this.SessionId;
    }

    public int getState() {
        return this.State;
    }

    public int getAudioFormat() {
        return this.AudioFormat;
    }

    public int getSampleRate() {
        return this.SampleRate;
    }

    public int getChannelCount() {
        return this.ChannelCount;
    }

    public int getPlaybackRate() {
        // Every branch returns SampleRate, so the result always equals getSampleRate().
        if (this.SampleRate == -1)
            return this.SampleRate;
        else
        {
            if (this.SampleRate > 0)
                return this.SampleRate;
            else
                return this.SampleRate;
        }
    }

    public static float getMinVolume() {
        return GAIN_MIN;
    }

    public static float getMaxVolume() {
        return GAIN_MAX;
    }

    // 获取 Android 原生的 AudioTrack
    public android.media.AudioTrack GetJavaAudioTrack() {
        return this.JavaAudioTrack;
    }

    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // The byte path is refused for float encoding and the float overload is refused for every
        // other encoding, so each format has exactly one write method.
        if (this.State != STATE_UNINITIALIZED && this.AudioFormat != android.media.AudioFormat.ENCODING_PCM_FLOAT) {
            // The sum check against zero catches int overflow of offset plus size before the
            // upper-bound test against the array length.
            if (audioData != null && offsetInBytes >= 0 && sizeInBytes >= 0 && offsetInBytes + sizeInBytes >= 0 && offsetInBytes + sizeInBytes <= audioData.length) {
                int Ret = this.NativeWriteByte(audioData, offsetInBytes, sizeInBytes);

                if (Ret >= 0)
                    this.State = STATE_INITIALIZED;

                return Ret;
            } else
                return ERROR_BAD_VALUE;
        } else return ERROR_INVALID_OPERATION;
    }

    public int write(float[] audioData, int offsetInBytes, int sizeInBytes) {
        // Here offset and size count float elements in audioData, not bytes.
        if (this.State != STATE_UNINITIALIZED && this.AudioFormat == android.media.AudioFormat.ENCODING_PCM_FLOAT) {
            if (audioData != null && offsetInBytes >= 0 && sizeInBytes >= 0 && offsetInBytes + sizeInBytes >= 0 && offsetInBytes + sizeInBytes <= audioData.length) {
                int Ret = 0;

                // A zero block size (unspecified rate or zero channels) would never fill, so the
                // write is rejected.
                if (this.PCMSampleSize <= 0)
                    return ERROR_BAD_VALUE;

                // The buffer is created again if it is missing, keeping the fill index in step
                // with a fresh array.
                if (this.FloatPCMData == null) {
                    this.FloatPCMData = new float[this.PCMSampleSize];
                    this.FloatPCMDataUser = 0;
                }

                if (this.FloatPCMDataUser < this.PCMSampleSize) {
                    // Samples are copied one at a time; with a 96000-sample block holding 95000
                    // samples, a 3000-sample write sends the block after 1000 samples and starts
                    // the remaining 2000 in a new array.
                    for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; ++i) {
                        this.FloatPCMData[this.FloatPCMDataUser] = audioData[i];
                        ++this.FloatPCMDataUser;

                        // 缓冲区写满后送入引擎
                        if (this.FloatPCMDataUser == this.PCMSampleSize) {
                            int WriteRet = this.NativeWriteFloat(this.FloatPCMData, 0, this.FloatPCMData.length);
                            // A fresh array is made after each native write rather than clearing
                            // the old one, and the index resets before any error is returned, so a
                            // failed block is dropped, not retried.
                            this.FloatPCMData = new float[this.PCMSampleSize];
                            this.FloatPCMDataUser = 0;
                            if (WriteRet < 0)
                                return WriteRet;
                        }
                    }
                    Ret = sizeInBytes;
                } else {
                    // If the buffer is already full on entry, it is sent as it stands and the
                    // incoming samples are not copied on this call.
                    Ret = this.NativeWriteFloat(this.FloatPCMData, 0, this.FloatPCMData.length);
                    this.FloatPCMData = new float[this.PCMSampleSize];
                    this.FloatPCMDataUser = 0;
                }

                // Ret is the number of samples accepted, including those only buffered, or the
                // native result when a block write fails.
                return Ret;
            } else
                return ERROR_BAD_VALUE;
        } else return ERROR_INVALID_OPERATION;
    }

    public void play() throws IllegalStateException {
        // play, stop and pause all require STATE_INITIALIZED and throw otherwise, so none of them
        // can reach the native side after release.
        if (this.State != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 play() ");
        } else {
            this.NativeStart();
            this.PlayState = PLAYSTATE_PLAYING;
        }
    }

    public void release() {
        // Any exception from stop, e.g. when State is already uninitialized, is swallowed so
        // NativeRelease and the state reset still run.
        try {
            this.stop();
        } catch (Exception e) {

        }

        this.NativeRelease();
        this.State = STATE_UNINITIALIZED;
    }

    public void stop() throws IllegalStateException {
        if (this.State != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 stop() ");
        } else {
            this.NativeStop();
            this.PlayState = PLAYSTATE_STOPPED;
        }
    }

    public void pause() throws IllegalStateException {
        if (this.State != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 pause() ");
        } else {
            this.NativePause();
            this.PlayState = PLAYSTATE_PAUSED;
        }
    }

    public void SetVolume(float Volume) throws IllegalStateException {
        // Only validates the state; a valid call leaves the native engine untouched.
        if (this.State != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 SetVolume() ");
        }
    }

    public void flush() {
        // Unlike play, stop and pause, flush does nothing when the instance is not initialized
        // instead of throwing.
        if (this.State == STATE_INITIALIZED) {
            this.NativeFlush();
        }
    }

    public static int getMinBufferSize(int SampleRateInHz, int ChannelConfig, int AudioFormat) {
        int ChannelCount = GetChannelCount(ChannelConfig);

        // The encoding is checked first, so ENCODING_DEFAULT, which is not a public encoding here,
        // returns -1 without reaching getBytesPerSample.
        if (!IsPublicEncoding(AudioFormat)) {
            return -1;
        } else if (SampleRateInHz >= SAMPLE_RATE_HZ_MIN && SampleRateInHz <= SAMPLE_RATE_HZ_MAX) {
            // Sizes 100 ms of audio in long arithmetic, e.g. 48000 Hz stereo 16-bit: 2 * 100 * 2 *
            // 48000 / 1000 = 19200 bytes; public encodings missing from getBytesPerSample, such as
            // AC3, make that call throw IllegalArgumentException.
            long value = ChannelCount * 100L * (long) getBytesPerSample(AudioFormat) * (long) SampleRateInHz / 1000L;
            int bufferSize = (int) value;
            // A zero channel count or an int cast that wraps to zero or below gives -1.
            return bufferSize <= 0 ? -1 : bufferSize;
        } else {
            return -1;
        }
    }

    private static int GetChannelCount(int ChannelConfig) {
        int count = 0;
        // Legacy mono and stereo constants map to 1 and 2; any other nonzero mask counts one
        // channel per set bit, so a six-bit mask gives six.
        switch (ChannelConfig) {
            case android.media.AudioFormat.CHANNEL_IN_DEFAULT:
            case android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case android.media.AudioFormat.CHANNEL_OUT_MONO:
                count = 1;
                break;
            case android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO:
            case android.media.AudioFormat.CHANNEL_OUT_STEREO:
                count = 2;
                break;
            default:
                if (ChannelConfig == 0) {
                    count = 0;
                } else {
                    count = Integer.bitCount(ChannelConfig);
                }
        }

        return count;
    }

    public static int getBytesPerSample(int AudioFormat) {
        int RetValue = 0;
        // Compressed encodings that IsPublicEncoding accepts, such as AC3 or DTS, are not listed
        // here and throw; IEC61937 counts as 2 bytes like 16-bit PCM.
        switch (AudioFormat) {
            case android.media.AudioFormat.ENCODING_DEFAULT:
            case android.media.AudioFormat.ENCODING_PCM_16BIT:
            case android.media.AudioFormat.ENCODING_IEC61937:
                RetValue = 2;
                break;
            case android.media.AudioFormat.ENCODING_PCM_8BIT:
                RetValue = 1;
                break;
            case android.media.AudioFormat.ENCODING_PCM_FLOAT:
                RetValue = 4;
                break;
            case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
                RetValue = 3;
                break;
            case android.media.AudioFormat.ENCODING_PCM_32BIT:
                RetValue = 4;
                break;
            default:
                throw new IllegalArgumentException("Bad audio format " + AudioFormat);
        }

        return RetValue;
    }

    public static boolean IsPublicEncoding(int AudioFormat) {
        boolean RetValue = false;
        // The cases fall through to a single assignment; anything unlisted, including
        // ENCODING_DEFAULT, stays false.
        switch (AudioFormat) {
            case android.media.AudioFormat.ENCODING_PCM_16BIT:
            case android.media.AudioFormat.ENCODING_PCM_8BIT:
            case android.media.AudioFormat.ENCODING_PCM_FLOAT:
            case android.media.AudioFormat.ENCODING_AC3:
            case android.media.AudioFormat.ENCODING_E_AC3:
            case android.media.AudioFormat.ENCODING_DTS:
            case android.media.AudioFormat.ENCODING_DTS_HD:
            case android.media.AudioFormat.ENCODING_IEC61937:
            case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
            case android.media.AudioFormat.ENCODING_PCM_32BIT:
                RetValue = true;
        }

        return RetValue;
    }

    private void AudioParamCheck(int SampleRateInHz, int ChannelConfig, int AudioFormat, int AudioOutputFlag) {
        // 0 is accepted as SAMPLE_RATE_UNSPECIFIED; other rates must lie within SAMPLE_RATE_HZ_MIN
        // and SAMPLE_RATE_HZ_MAX inclusive.
        if ((SampleRateInHz < 4000 || SampleRateInHz > 384000) && SampleRateInHz != 0) {
            throw new IllegalArgumentException(SampleRateInHz + "Hz is not a supported sample rate.");
        } else {
            this.SampleRate = SampleRateInHz;
            this.ChannelMask = ChannelConfig;
            // Legacy and input mono or stereo constants are normalized to the CHANNEL_OUT mask, so
            // ChannelMask always holds an output mask for these cases.
            switch (ChannelConfig) {
                case android.media.AudioFormat.CHANNEL_IN_DEFAULT:
                case android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO:
                case android.media.AudioFormat.CHANNEL_OUT_MONO:
                    this.ChannelCount = 1;
                    this.ChannelMask = android.media.AudioFormat.CHANNEL_OUT_MONO;
                    break;
                case android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                case android.media.AudioFormat.CHANNEL_OUT_STEREO:
                    this.ChannelCount = 2;
                    this.ChannelMask = android.media.AudioFormat.CHANNEL_OUT_STEREO;
                    break;
                default:
                    // A zero mask is allowed and gives zero channels, which later yields a zero
                    // PCMSampleSize.
                    if (ChannelConfig == 0) {
                        this.ChannelCount = 0;
                    } else if (!IsMultichannelConfigSupported(ChannelConfig)) {
                        throw new IllegalArgumentException("Unsupported channel configuration.");
                    } else {
                        this.ChannelCount = Integer.bitCount(ChannelConfig);
                        this.ChannelMask = ChannelConfig;
                    }
            }

            // ENCODING_DEFAULT is replaced before validation because IsPublicEncoding does not
            // list it.
            if (AudioFormat == android.media.AudioFormat.ENCODING_DEFAULT) {
                AudioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
            }

            if (!IsPublicEncoding(AudioFormat)) {
                throw new IllegalArgumentException("Unsupported audio encoding.");
            } else {
                this.AudioFormat = AudioFormat;
                // Negative output flags are clamped to 0.
                this.AudioOutputFlag = AudioOutputFlag < 0 ? 0 : AudioOutputFlag;
            }
        }
    }

    private void AudioBufferSizeCheck(int AudioBufferSize) {
        // A frame is one sample for every channel, e.g. stereo 16-bit gives 4 bytes, so 19200
        // passes and 19201 fails; a zero channel count makes the modulo throw ArithmeticException.
        int frameSizeInBytes = this.ChannelCount * getBytesPerSample(this.AudioFormat);
        if (AudioBufferSize % frameSizeInBytes != 0 || AudioBufferSize < 1) {
            throw new IllegalArgumentException("Invalid audio buffer size " + AudioBufferSize + " (frame size " + frameSizeInBytes + ")");
        }
    }

    private static boolean IsMultichannelConfigSupported(int ChannelConfig) {
        // The mask must be a subset of the supported bits and have at most 8 set bits; the two
        // bits in 12 must both be set, and the two-bit groups 192 and 6144 must each be fully set
        // or fully clear.
        if ((ChannelConfig & 7420) != ChannelConfig) {
            return false;
        } else if (Integer.bitCount(ChannelConfig) > 8) {
            return false;
        } else if ((ChannelConfig & 12) != 12) {
            return false;
        } else if ((ChannelConfig & 192) != 0 && (ChannelConfig & 192) != 192) {
            return false;
        } else {
            return  (ChannelConfig & 6144) == 0 || (ChannelConfig & 6144) == 6144;
        }
    }

    /**
     * A zero return means success; the constructor treats any other value as an unsupported
     * configuration.
     */
    private final native int NativeSLESSetup(int $SampleRate, int $Channel, int $AudioFormat);

    private final native int NativePause();

    private final native int NativeFlush();

    private final native int NativeStart();

    private final native int NativeStop();

    private final native int NativeRelease();

    /**
     * Called with the whole block, offset 0 and length PCMSampleSize; a negative return is passed
     * back by write.
     */
    private final native int NativeWriteFloat(float[] $AudioData, int $OffsetInBytes, int $SizeInBytes);

    /**
     * Receives the caller's array and range unchanged; a non-negative return is passed back as
     * write's result.
     */
    private final native int NativeWriteByte(byte[] $AudioData, int $OffsetInBytes, int $SizeInBytes);
}
