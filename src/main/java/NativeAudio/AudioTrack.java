/*
 * Wraps a native audio track through JNI and mirrors the shape of the Android AudioTrack API. The
 * static initializer loads the native library. initAudioTrackLibrary then resolves the native
 * functions once and caches a result code that gates every later construction. The constructor
 * validates sample rate, channel layout, encoding and output flag, asks native setup for a track,
 * and reads back the session id and sample rate it reports. Once constructed, play, pause, stop,
 * write, flush and setVolume pass AudioTrackPointer to native calls, and release frees the native
 * side and returns state to uninitialized.
 */
package NativeAudio;

import static android.media.AudioFormat.*;

import android.media.AudioFormat;

import App.Application;

@SuppressWarnings("JavaJniMissingFunction")
public class AudioTrack {

    /**
     * Result codes of NativeInitAudioTrackLibrary: 0 means every lookup succeeded, and 1 to 12
     * index initAudioTrackLibraryResults to name the failed lookup.
     */
    private static final int FindFunctionOK = 0;

    private static final int FindCreateFunctionError = 1;
    private static final int FindDeleteFunctionError = 2;
    private static final int FindSetFunctionError = 3;
    private static final int FindStartFunctionError = 4;
    private static final int FindPauseFunctionError = 5;
    private static final int FindStopFunctionError = 6;
    private static final int FindWriteFunctionError = 7;
    private static final int FindFlushFunctionError = 8;
    private static final int FindSetVolumeFunctionError = 9;
    private static final int FindGetOutputFunctionError = 10;
    private static final int FindRefBaseIncStrongFunctionError = 11;
    private static final int FindRefBaseDecStrongFunctionError = 12;

    /**
     * Speaker bits accepted in a multichannel mask; isMultichannelConfigSupported rejects any mask
     * with a bit outside this set.
     */
    private static final int SUPPORTED_OUT_CHANNELS = (CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT |
            CHANNEL_OUT_FRONT_CENTER | CHANNEL_OUT_LOW_FREQUENCY | CHANNEL_OUT_BACK_LEFT | CHANNEL_OUT_BACK_RIGHT |
            CHANNEL_OUT_BACK_CENTER | CHANNEL_OUT_SIDE_LEFT | CHANNEL_OUT_SIDE_RIGHT);

    private static final int CHANNEL_COUNT_MAX = 8;

    /**
     * Init codes outside 0 to 12. unInitiatedLibrary is held until initAudioTrackLibrary runs, and
     * initUnknownError equals Integer.MIN_VALUE.
     */
    private static final int initNoError = 0;
    private static final int initUnknownError = -2147483648;
    private static final int unInitiatedLibrary = -2;
    private static final int cannotOpenLibrary = -1;

    /**
     * Error codes that write and getMinBufferSize return instead of throwing.
     */
    public static final int ERROR = -1;
    public static final int ERROR_BAD_VALUE = -2;
    public static final int ERROR_INVALID_OPERATION = -3;
    public static final int ERROR_DEAD_OBJECT = -6;
    public static final int ERROR_WOULD_BLOCK = -7;

    public static final int SUCCESS = 0;

    private static final float GAIN_MIN = 0.0f;
    private static final float GAIN_MAX = 1.0f;

    /**
     * The constructor sets INITIALIZED and release sets UNINITIALIZED. play, pause, stop and
     * setVolume throw unless the state is INITIALIZED.
     */
    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_INITIALIZED = 1;


    public static final int PLAYSTATE_STOPPED = 1;
    public static final int PLAYSTATE_PAUSED = 2;
    public static final int PLAYSTATE_PLAYING = 3;

    /**
     * Bounds used by audioParamCheck and getMinBufferSize. Only the constructor path accepts
     * SAMPLE_RATE_UNSPECIFIED in place of a rate in range.
     */
    public static final int SAMPLE_RATE_HZ_MIN = 4000;
    public static final int SAMPLE_RATE_HZ_MAX = 384000;
    public static final int SAMPLE_RATE_UNSPECIFIED = 0;

    /**
     * Static state shared by all instances and written only by the static block and
     * initAudioTrackLibrary; only a native result of 0 makes the track available.
     */
    private static boolean isInitAudioTrackLibrary;
    private static int InitAudioTrackLibraryResult;
    private static boolean isAudioTrackAvailable;

    /**
     * Order must match the Find* constants, since getNativeAudioTrackInitInfo indexes this array
     * by result code.
     */
    private static final String[] initAudioTrackLibraryResults = new String[]{
            "FindFunctionOK",
            "FindCreateFunctionError",
            "FindDeleteFunctionError",
            "FindSetFunctionError",
            "FindStartFunctionError",
            "FindPauseFunctionError",
            "FindStopFunctionError",
            "FindWriteFunctionError",
            "FindFlushFunctionError",
            "FindSetVolumeFunctionError",
            "FindGetOutputFunctionError",
            "FindRefBaseIncStrongFunctionError",
            "FindRefBaseDecStrongFunctionError"
    };

    /**
     * Skips native code when the library is not usable and returns a fixed negative sentinel
     * instead.
     */
    public int getOutput() {
        if (isAudioTrackAvailable) {
            return NativeAudioTrackGetOutput(AudioTrackPointer);
        }
        return -114514;
    }

    /**
     * Returns 0 rather than calling native code when the library is not usable.
     */
    public int getLatency() {
        if (isAudioTrackAvailable) {
            return NativeAudioTrackGetLatency(AudioTrackPointer);
        }
        return 0;
    }

    public int getSystemLatency() {
        if (isAudioTrackAvailable) {
            return NativeAudioSystemGetLatency(AudioTrackPointer);
        }
        return 0;
    }
    /**
     * Returns -1 when the library is not usable; getPlaybackRate treats -1 and other non-positive
     * values as failure.
     */
    public int getAudioSystemSamplingRate() {
        if (isAudioTrackAvailable) {
            return NativeAudioSystemGetSamplingRate(AudioTrackPointer);
        }
        return -1;
    }
    public int getAudioOutputFlag() {
        return audioOutputFlag;
    }

    /**
     * playState records the last command issued by play, pause or stop.
     */
    private int state = STATE_UNINITIALIZED;
    private int playState = PLAYSTATE_STOPPED;

    /**
     * Handle passed to every per-instance native call; it starts at 0.
     */
    private long AudioTrackPointer = 0;
    private int channelCount;
    private int channelMask;
    private int audioOutputFlag;
    private int sessionId;

    private int audioFormat;
    private int sampleRate;

    private android.media.AudioTrack JavaAudioTrack;

    /**
     * Sent to native setup as the operation package name.
     */
    private static String currentOpPackageName = null;

    /**
     * The parameter shadows the static field, so the null fallback writes the local value. The
     * field then receives a new String copy of either the argument or the application's package
     * name.
     */
    public static void setCurrentOpPackageName(String currentOpPackageName) {
        if (currentOpPackageName == null) {
            currentOpPackageName = Application.INSTANCE.getPackageName();
        }
        AudioTrack.currentOpPackageName = new String(currentOpPackageName);
    }

    /**
     * Returns "" until a name is set, so native setup never receives null.
     */
    public static String getCurrentOpPackageName() {
        return emptyIfNull(currentOpPackageName);
    }

    public static String emptyIfNull(String original) {
        if (original == null) {
            return "";
        } else return original;
    }


    static {
        // Loading happens at class load, so a missing library fails class initialization. The
        // native functions are not resolved yet, which is why the result starts as
        // unInitiatedLibrary.
        System.loadLibrary("NativeAudioTrack");
        isAudioTrackAvailable = false;
        isInitAudioTrackLibrary = false;
        InitAudioTrackLibraryResult = unInitiatedLibrary;
    }

    public static int getInitAudioTrackLibraryResult() {
        return InitAudioTrackLibraryResult;
    }

    /**
     * Runs the native lookup only on the first call and caches its result. Later calls return the
     * cached code without retrying, even after a failure.
     */
    public static int initAudioTrackLibrary() {
        if (isInitAudioTrackLibrary) {
            return InitAudioTrackLibraryResult;
        }

        InitAudioTrackLibraryResult = NativeInitAudioTrackLibrary();

        isAudioTrackAvailable = InitAudioTrackLibraryResult == 0;
        isInitAudioTrackLibrary = true;
        return InitAudioTrackLibraryResult;
    }

    /**
     * Maps an init code to a name. For example, 3 gives "FindSetFunctionError", -1 gives
     * "CannotOpenLibrary", and 13 or -5 give "UnknownError".
     */
    public static String getNativeAudioTrackInitInfo(final int initResult) {
        if (initResult == cannotOpenLibrary) {
            return "CannotOpenLibrary";
        }
        if (initResult == unInitiatedLibrary) {
            return "UnInitiatedLibrary";
        }
        if (initResult == initUnknownError) {
            return "InitUnknownError";
        }
        if (initResult >= FindFunctionOK && initResult < initAudioTrackLibraryResults.length) {
            return initAudioTrackLibraryResults[initResult];
        }
        return "UnknownError";
    }


    public AudioTrack(final int sampleRateInHz, final int channelConfig, final int audioFormat, final int audioOutputFlag, final int audioBufferSize) {
        // The first construction triggers library init. Every construction throws
        // IllegalArgumentException if the native functions could not be found.
        if (!isInitAudioTrackLibrary) {
            AudioTrack.initAudioTrackLibrary();
        }
        if (!isAudioTrackAvailable) {
            throw new IllegalArgumentException("Hi-Res AudioTrack 不支持！\n 结果：" + AudioTrack.getNativeAudioTrackInitInfo(AudioTrack.getInitAudioTrackLibraryResult()));
        }

        // Fills sampleRate, channelMask, channelCount, audioFormat and audioOutputFlag, which
        // native setup reads next. This must therefore run first, and setup uses the normalized
        // this.audioFormat, not the raw parameter.
        audioParamCheck(sampleRateInHz, channelConfig, audioFormat, audioOutputFlag);

        //IAudioTrack SessionId 默认为 AUDIO_SESSION_ALLOCATE ，即 0
        sessionId = 0;

        // Single-element arrays act as in/out parameters, so native setup can report the sample
        // rate and session id it settled on. Both are copied back only after a zero result.
        int[] sampleRateArray = new int[]{sampleRateInHz};
        int[] sessionIdArray = new int[]{sessionId};
        final int SetupResult = NativeAudioTrackSetup(sampleRateArray, channelMask, channelCount, this.audioFormat, this.audioOutputFlag, audioBufferSize, sessionIdArray, getCurrentOpPackageName());
        // On a nonzero result the constructor throws, so no object exists in a half-set-up state.
        if (SetupResult != 0) {
            throw new IllegalArgumentException("Hi-Res AudioTrack 不支持！返回值：" + SetupResult);
        }
        sessionId = sessionIdArray[0];
        sampleRate = sampleRateArray[0];
        state = STATE_INITIALIZED;
    }


    public int getAudioSessionId() {
        return sessionId;
    }


    public int getState() {
        return state;
    }


    public int getAudioFormat() {
        return audioFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getChannelConfiguration() {
        return channelMask;
    }

    /**
     * Accepts only a positive native sampling rate; otherwise it falls back to the constructed
     * rate. For example, a native -1 on a track built at 48000 returns 48000. No availability
     * check is needed here, because construction already required it.
     */
    public int getPlaybackRate() {
        int Result = NativeAudioSystemGetSamplingRate(AudioTrackPointer);
        if (Result != -1 && Result > 0) {
            return Result;
        }
        return sampleRate;
    }

    public static float getMinVolume() {
        return GAIN_MIN;
    }

    public static float getMaxVolume() {
        return GAIN_MAX;
    }

    /**
     * Clamps before the native call: 1.5 becomes 1.0 and -0.2 becomes 0.0. A single gain value is
     * passed to the native side.
     */
    public void setVolume(float Volume) throws IllegalStateException {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 SetVolume() ");
        }

        // clamp the volume between min and max
        if (Volume < GAIN_MIN) {
            Volume = GAIN_MIN;
        }
        if (Volume > GAIN_MAX) {
            Volume = GAIN_MAX;
        }
        NativeAudioTrackSetVolume(AudioTrackPointer, Volume);
    }

    public android.media.AudioTrack getJavaAudioTrack() {
        return JavaAudioTrack;
    }


    /**
     * Accepts only tracks whose encoding is ENCODING_PCM_FLOAT. The sum check catches int
     * overflow: an offset of Integer.MAX_VALUE plus a size of 1 wraps negative and yields
     * ERROR_BAD_VALUE. The upper bound is the array's element count. The native write is blocking,
     * and negative native results are returned unchanged.
     */
    public int write(float[] AudioData, int OffsetInBytes, int SizeInBytes) {
        if (state == STATE_UNINITIALIZED || audioFormat != ENCODING_PCM_FLOAT) {
            return ERROR_INVALID_OPERATION;
        }
        if (AudioData == null || OffsetInBytes < 0 || SizeInBytes < 0 || OffsetInBytes + SizeInBytes < 0 || OffsetInBytes + SizeInBytes > AudioData.length) {
            return ERROR_BAD_VALUE;
        }
        final int Result = NativeAudioTrackWriteFloat(AudioTrackPointer, AudioData, OffsetInBytes, SizeInBytes, true);
        if (Result >= 0) {
            state = STATE_INITIALIZED;
        }
        return Result;
    }


    /**
     * Counterpart of the float write for every non-float encoding, with the same bounds rules
     * checked against the byte array's length.
     */
    public int write(byte[] AudioData, int OffsetInBytes, int SizeInBytes) {
        if (state == STATE_UNINITIALIZED || audioFormat == ENCODING_PCM_FLOAT) {
            return ERROR_INVALID_OPERATION;
        }
        if (AudioData == null || OffsetInBytes < 0 || SizeInBytes < 0 || OffsetInBytes + SizeInBytes < 0 || OffsetInBytes + SizeInBytes > AudioData.length) {
            return ERROR_BAD_VALUE;
        }
        final int Result = NativeAudioTrackWriteByte(AudioTrackPointer, AudioData, OffsetInBytes, SizeInBytes, true);
        if (Result >= 0) {
            state = STATE_INITIALIZED;
        }
        return Result;
    }


    /**
     * Throws for a released or never-set-up track; on success playState becomes PLAYING.
     */
    public void play() throws IllegalStateException {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 play() ");
        }
        NativeAudioTrackStart(AudioTrackPointer);
        playState = PLAYSTATE_PLAYING;
    }

    /**
     * Exceptions from stop are swallowed, so release still runs on a track that is already
     * uninitialized. The native release and state reset sit in finally, so they run even if
     * releasing the Java track throws. After this, play, pause, stop and setVolume throw.
     */
    public void release() {
        try {
            stop();
        } catch (Exception ignored) {
        }
        try {
            if (JavaAudioTrack != null) {
                JavaAudioTrack.release();
                JavaAudioTrack = null;
            }
        } catch (Exception ignored) {
        } finally {
            NativeAudioTrackRelease(AudioTrackPointer);
            state = STATE_UNINITIALIZED;
        }
    }


    /**
     * Requires INITIALIZED, as play does; playState becomes STOPPED after the native stop.
     */
    public void stop() throws IllegalStateException {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 stop() ");
        }
        NativeAudioTrackStop(AudioTrackPointer);
        playState = PLAYSTATE_STOPPED;
    }

    /**
     * Requires INITIALIZED; playState becomes PAUSED after the native pause.
     */
    public void pause() throws IllegalStateException {
        if (state != STATE_INITIALIZED) {
            throw new IllegalStateException("对未初始化的 AudioTrack 调用了 pause() ");
        }
        NativeAudioTrackPause(AudioTrackPointer);
        playState = PLAYSTATE_PAUSED;
    }


    /**
     * Does nothing, without throwing, when the track is not initialized.
     */
    public void flush() {
        if (state == STATE_INITIALIZED) {
            NativeAudioTrackFlush(AudioTrackPointer);
        }
    }

    /**
     * Sizes the buffer for 100 ms of audio as 100 × channels × bytes per sample × rate / 1000,
     * computed in long before the int cast. For example, stereo 16-bit at 48000 Hz gives
     * 100·2·2·48000/1000 = 19200. ENCODING_DEFAULT is not public and yields ERROR, and a channel
     * count of 0 makes the result 0, which also yields ERROR. AC3, E_AC3, DTS and DTS_HD pass
     * isPublicEncoding but have no case in getBytesPerSample, so they throw
     * IllegalArgumentException.
     */
    public static int getMinBufferSize(int sampleRateInHz, int audioChannel, int encoding) {
        final int channelCount = getChannelCount(audioChannel);
        if (!isPublicEncoding(encoding)) {
            return ERROR;
        }
        if ((sampleRateInHz < SAMPLE_RATE_HZ_MIN || sampleRateInHz > SAMPLE_RATE_HZ_MAX)) {
            return ERROR;
        }
        final long BufferTargetSize = 100L * channelCount * getBytesPerSample(encoding) * sampleRateInHz / 1000L;
        int Result = (int) BufferTargetSize;
        if (Result > 0) {
            return Result;
        }
        return AudioTrack.ERROR;
    }


    /**
     * Mono, legacy mono and default give 1, and stereo forms give 2. CHANNEL_INVALID gives 0, and
     * any other mask counts its set bits without validation, so a six-speaker mask gives 6.
     */
    private static int getChannelCount(int channelConfig) {
        int channelCount = 0;
        switch (channelConfig) {
            case CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_OUT_DEFAULT:
                channelCount = 1;
                break;
            case CHANNEL_OUT_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                channelCount = 2;
                break;
            default:
                if (channelConfig == CHANNEL_INVALID) {
                    channelCount = 0;
                } else {
                    channelCount = Integer.bitCount(channelConfig);
                }
                break;
        }

        return channelCount;
    }


    /**
     * Only linear PCM and IEC61937 sizes are known; every other encoding throws.
     */
    public static int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case ENCODING_DEFAULT:
            case ENCODING_PCM_16BIT:
            case ENCODING_IEC61937:
                return 2;
            case ENCODING_PCM_FLOAT:
            case ENCODING_PCM_32BIT:
                return 4;
            case ENCODING_PCM_8BIT:
                return 1;
            case ENCODING_PCM_24BIT_PACKED:
                return 3;
            case ENCODING_INVALID:
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }


    /**
     * ENCODING_DEFAULT is absent, so audioParamCheck maps it to 16-bit before calling this.
     */
    public static boolean isPublicEncoding(int encoding) {
        switch (encoding) {
            // intentional fallthrough
            case ENCODING_PCM_16BIT:
            case ENCODING_PCM_8BIT:
            case ENCODING_PCM_FLOAT:
            case ENCODING_AC3:
            case ENCODING_E_AC3:
            case ENCODING_DTS:
            case ENCODING_DTS_HD:
            case ENCODING_IEC61937:
            case ENCODING_PCM_24BIT_PACKED:
            case ENCODING_PCM_32BIT:
                return true;
            default:
                return false;
        }
    }

    // 采样率可为 0（未指定）
    private void audioParamCheck(int sampleRateInHz, int channelConfig, int audioFormat, int audioOutputFlag) {
        // A rate of 3000 throws, while 0 and 44100 pass. Fields are assigned as each check passes,
        // so a later throw leaves earlier fields already set.
        if (((sampleRateInHz < SAMPLE_RATE_HZ_MIN) ||
                (sampleRateInHz > SAMPLE_RATE_HZ_MAX)) && (sampleRateInHz != SAMPLE_RATE_UNSPECIFIED)) {
            throw new IllegalArgumentException(sampleRateInHz + "Hz is not a supported sample rate.");
        }
        sampleRate = sampleRateInHz;

        // Legacy CHANNEL_CONFIGURATION_* values and CHANNEL_OUT_DEFAULT are normalized to the
        // CHANNEL_OUT_MONO or CHANNEL_OUT_STEREO masks. CHANNEL_INVALID does not throw: it sets
        // the count to 0 and keeps the mask as given.
        channelMask = channelConfig;
        switch (channelConfig) {
            case CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_OUT_DEFAULT:
                channelCount = 1;
                channelMask = CHANNEL_OUT_MONO;
                break;
            case CHANNEL_OUT_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                channelCount = 2;
                channelMask = CHANNEL_OUT_STEREO;
                break;
            default:
                if (channelConfig == CHANNEL_INVALID) {
                    channelCount = 0;
                } else if (isMultichannelConfigSupported(channelConfig)) {
                    channelCount = Integer.bitCount(channelConfig);
                    channelMask = channelConfig;
                } else {
                    throw (new IllegalArgumentException("Unsupported channel configuration."));
                }
                break;
        }

        // ENCODING_DEFAULT must be replaced before the public check, since isPublicEncoding would
        // otherwise reject it.
        if (audioFormat == AudioFormat.ENCODING_DEFAULT) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        if (isPublicEncoding(audioFormat)) {
            this.audioFormat = audioFormat;
        } else {
            throw (new IllegalArgumentException("Unsupported audio encoding."));
        }

        // 负值的输出流标志按 0 处理
        if (audioOutputFlag < 0) {
            audioOutputFlag = 0;
        }
        this.audioOutputFlag = audioOutputFlag;

    }


    /**
     * The buffer size must be a positive whole number of frames. For stereo 16-bit the frame is
     * 2·2 = 4 bytes, so 19200 passes while 19202 or 0 throw.
     */
    private void audioBufferSizeCheck(int audioBufferSize) {
        final int frameSizeInBytes = channelCount * getBytesPerSample(audioFormat);
        if ((audioBufferSize % frameSizeInBytes != 0 || audioBufferSize < 1)) {
            throw (new IllegalArgumentException("Invalid audio buffer size " + audioBufferSize + " (frame size " + frameSizeInBytes + ")"));

        }

    }


    /**
     * For example, FL|FR|FC|LFE|BL|BR passes. FL|FR|BL fails the back-pair rule, and FC alone
     * fails the front-pair rule.
     */
    private static boolean isMultichannelConfigSupported(int channelConfig) {
        // check for unsupported channels
        if ((channelConfig & SUPPORTED_OUT_CHANNELS) != channelConfig) {
            return false;
        }
        // number of channels must be <= CHANNEL_COUNT_MAX.
        final int numChpresent = Integer.bitCount(channelConfig);
        if (numChpresent > CHANNEL_COUNT_MAX) {
            return false;
        }
        // check for unsupported multichannel combinations:
        // - FL/FR must be present
        // - L/R channels must be paired (e.g. no single L channel)
        final int frontPair =
                CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT;
        if ((channelConfig & frontPair) != frontPair) {
            return false;
        }
        // check pairs for back and side channels
        final int[] pairs = {
                CHANNEL_OUT_BACK_LEFT | CHANNEL_OUT_BACK_RIGHT,
                CHANNEL_OUT_SIDE_LEFT | CHANNEL_OUT_SIDE_RIGHT
        };
        for (int pair : pairs) {
            // exactly 0 or 1 pairs must be present
            if (((channelConfig & pair) != pair) && ((channelConfig & pair) != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 on success and may write the chosen rate and session id into the two arrays.
     */
    private final native int NativeAudioTrackSetup(int[] sampleRateArray, int channelMask, int channelCount, int audioFormat, int audioOutputFlag, int sizeInBytes, int[] sessionId, String opPackageName);

    private final native int NativeAudioTrackStop(long AudioTrackPointer);

    private final native int NativeAudioTrackPause(long AudioTrackPointer);

    private final native int NativeAudioTrackFlush(long AudioTrackPointer);

    private final native int NativeAudioTrackRelease(long AudioTrackPointer);

    private final native int NativeAudioTrackSetVolume(long AudioTrackPointer, float fLeftVolume);

    private final native int NativeAudioTrackWriteByte(long AudioTrackPointer, byte[] AudioDataArray, int OffsetInSamples, int SizeInSamples, boolean Blocking);

    private final native int NativeAudioTrackWriteFloat(long AudioTrackPointer, float[] AudioDataArray, int OffsetInSamples, int SizeInSamples, boolean Blocking);

    private final native int NativeAudioTrackStart(long AudioTrackPointer);

    private final native int NativeAudioTrackGetOutput(long AudioTrackPointer);

    private final native int NativeAudioSystemGetLatency(long AudioTrackPointer);

    private final native int NativeAudioSystemGetSamplingRate(long AudioTrackPointer);

    private final native int NativeAudioTrackGetLatency(long AudioTrackPointer);

    /**
     * Called only by initAudioTrackLibrary; its codes are the ones described by the constants
     * above and named by getNativeAudioTrackInitInfo.
     */
    private static final native int NativeInitAudioTrackLibrary();

    public static native String ReadTextFile(String FilePath);
    public static native String Test(int Sum);
}
