package Player;

import App.Application;
import Audio.AudioChannelsMixer;
import Audio.DataUtils;
import USB.Audio.USBAudioManager;
import Util.FileHelper;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.Toast;
import util_Exception.ExceptionActivity;

/**
 * Chooses the output format and backend for one AudioPlaybackTrack and starts it. PlayerAPI picks
 * the backend: 0 is the platform AudioTrack, 1 is NativeAudio.AudioTrack, 2 is MediaPlayer and 3
 * is the USB DAC track. Decoder 2 also forces the MediaPlayer path. One output object per backend
 * is kept and reused while its format still matches.
 */
public class AudioPlayer {
    // region Member
    final boolean IsAndroid12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    private AudioTrack AudioTrack_2;
    private NativeAudio.AudioTrack HiResAudioTrack;
    private USB.Audio.AudioTrack USBAudioTrack;
    /**
     * Stays false until the first NativeAudio.AudioTrack is built without throwing. Until then
     * every creation is wrapped in RunHiResOutputTestBegin/End.
     */
    protected boolean HiResAudioTrackWorkable = false;
    private AudioPlaybackTrack AudioPlaybackTrack;
    protected boolean EnableSystemEffect = false;
    protected boolean EnableLowPitchEffect = false;
    public AudioInformation AudioInformation = new AudioInformation();
    public AudioOutputInformation AudioOutputInformation = new AudioOutputInformation();
    AudioPlaybackThread AudioPlaybackThread;
    // endregion

    private boolean StartPlaybackTrack(AudioPlaybackTrack AudioPlaybackTrack) {
        // Cleared on entry, so it is false even when this method returns false.
        AudioPlaybackTrack.IsFirstTimeToStartPlayback = false;

        // Created once and kept on the track across later calls.
        if (AudioPlaybackTrack.DataUtils == null) {
            AudioPlaybackTrack.DataUtils = new DataUtils();
        }

        // Playback fields start as the source values. Later branches override only what needs
        // conversion, so any case no branch matches plays the source format unchanged.
        AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
        AudioPlaybackTrack.AudioPlaybackChannels = AudioPlaybackTrack.AudioSourceChannels;
        AudioPlaybackTrack.AudioPlaybackFormat = AudioPlaybackTrack.AudioSourceEncoding;
        AudioPlaybackTrack.AudioPlaybackBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;


        // This local, not the source width, selects the AudioTrack case below. It differs from the
        // source width only on the DSD-to-PCM path.
        int BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
        boolean IsDSDPlayback = false;
        // Stays 0 unless DSD-to-PCM resamples. In that case it keeps the reader's rate from before
        // resampling for AudioOutputInformation.
        int DXDSampleRate = 0;

        // 检查解码器格式
        if (AudioPlaybackTrack.PlayerAPI == 3) {
            // 选择的 USB DAC
            if (AudioPlaybackTrack.AudioFileReader != null && AudioPlaybackTrack.AudioFileReader.IsCanDecode()) {
                // 支持解码，使用内置解码器
                if (AudioPlaybackTrack.Decoder != 0) {
                    // A wrong decoder only raises an alert. It is then forced to the built-in
                    // decoder.
                    ShowAlertMessage("错误的解码器：" + AudioPlaybackTrack.Decoder);
                }
                AudioPlaybackTrack.Decoder = 0;
            } else if (AudioPlaybackTrack.Decoder != 1) {
                // Alert only; playback continues with the configured decoder.
                ShowAlertMessage("错误的解码器 = " + AudioPlaybackTrack.Decoder);
            }
        }

        // 内置解码器解码 DSD 文件
        if (AudioPlaybackTrack.Decoder == 0 &&
                AudioPlaybackTrack.AudioFileReader != null &&
                AudioPlaybackTrack.AudioFileReader.IsCanDecode() &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat.FileFormat == 3) {
            boolean RequiredD2P = false;
            if (AudioPlaybackTrack.PlayerAPI == 3) {
                // If no manager is returned, the native-DSD check is skipped and the configured
                // method stands.
                USBAudioManager USBAudioManager = USB.Audio.USBAudioManager.GetUSBAudioManager(null);
                if (USBAudioManager != null && !USBAudioManager.IsSupportNativeDSD()) {
                    // USB DAC 不支持 Native DSD，改为 D2P
                    AudioPlaybackTrack.USBOutputDSDMethod = 3;
                    ShowAlertMessage("该设备不支持 Native DSD", Toast.LENGTH_SHORT);
                }
                // Native DSD output runs at a quarter of the reader's rate. For example, 352800
                // becomes 88200.
                if (AudioPlaybackTrack.USBOutputDSDMethod == 0) {
                    // Native DSD
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate() / 4;
                } else {
                    RequiredD2P = true;
                }
            } else if (AudioPlaybackTrack.OutputDSDMethod == 3) {
                RequiredD2P = true;
            }
            if (RequiredD2P) {
                // DSD2PCM
                if (AudioPlaybackTrack.OutputDSD2PCMSampleRate > 0) {
                    DXDSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate();
                    AudioPlaybackTrack.AudioFileReader.SetDSD2PCMDownSampleRate(AudioPlaybackTrack.OutputDSD2PCMSampleRate);
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.OutputDSD2PCMSampleRate;
                } else {
                    AudioPlaybackTrack.AudioPlaybackSampleRate = AudioPlaybackTrack.AudioFileReader.getDSDPerPCMSampleRate();
                }
                IsDSDPlayback = true;
                // OutputPCMFormat 2 gives 16 bits. 0 or 6 gives 24 bits when the backend can take
                // packed 24-bit. 5, or the platform track, gives 32 bits. If none match, BitWidth
                // keeps the source width.
                if (AudioPlaybackTrack.OutputPCMFormat == 2) {
                    BitWidth = 16;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                } else if ((AudioPlaybackTrack.OutputPCMFormat == 0 ||
                        AudioPlaybackTrack.OutputPCMFormat == 6) &&
                        (AudioPlaybackTrack.PlayerAPI == 1 ||
                                AudioPlaybackTrack.PlayerAPI == 3 ||
                                IsAndroid12)) {
                    BitWidth = 24;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 24; // 24bit integer
                } else if (AudioPlaybackTrack.OutputPCMFormat == 5 ||
                        AudioPlaybackTrack.PlayerAPI == 0) {
                    BitWidth = 32;
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                }
            }
        }

        // 再次检查 解码器与播放器 的组合是否正确
        if (AudioPlaybackTrack.PlayerAPI == 3) {
            // USBAudioTrack
            if (AudioPlaybackTrack.Decoder == 2) {
                // Returns before any existing output is released, so the current track stays
                // intact.
                ShowAlertMessage("Error: Decoder is MediaPlayer", Toast.LENGTH_SHORT);
                return false;
            } else if (AudioPlaybackTrack.AudioSourceEncoding != 436207616 && AudioPlaybackTrack.AudioDataSource != 2) {
                switch (AudioPlaybackTrack.AudioSourceBitWidth) {
                    // 8-bit sources stay 8-bit whatever USBOutputPCMFormat says.
                    case 8: {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 8;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_8BIT;
                        break;
                    }
                    case 16: {
                        // USBOutputPCMFormat 2 means 16-bit and 3 means 32-bit integer. Anything
                        // else gives 24-bit packed, except that 0 keeps 16-bit sources at 16.
                        if (AudioPlaybackTrack.USBOutputPCMFormat == 0 || AudioPlaybackTrack.USBOutputPCMFormat == 2) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == 3) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }
                    case 24: {
                        if (AudioPlaybackTrack.USBOutputPCMFormat == 2) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == 3) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }
                    case 32:
                    case 64: {
                        if (AudioPlaybackTrack.USBOutputPCMFormat == 2) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                        } else if (AudioPlaybackTrack.USBOutputPCMFormat == 3) {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                        } else {
                            AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                            AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                        }
                        break;
                    }

                }
            } else if (IsDSDPlayback) {
                // D2P
                if (AudioPlaybackTrack.USBOutputPCMFormat == 2) {
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                } else if (AudioPlaybackTrack.USBOutputPCMFormat == 3) {
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_32BIT;
                } else {
                    // 默认 24bit
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                    AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                }
            } else {
                // Native DSD
                AudioPlaybackTrack.AudioPlaybackBitWidth = 1;
                AudioPlaybackTrack.AudioPlaybackFormat = 436207616;
                // An over-range rate only raises an alert; the track is still created.
                if (AudioPlaybackTrack.AudioPlaybackSampleRate > 705600) {
                    ShowAlertMessage("Error : " + AudioPlaybackTrack.AudioPlaybackSampleRate, Toast.LENGTH_SHORT);
                }
            }
        } else if (AudioPlaybackTrack.PlayerAPI == 2 ||
                AudioPlaybackTrack.Decoder == 2) {
            // MediaPlayer
            AudioPlaybackTrack.AudioPlaybackBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
        } else {
            // AudioTrack
            switch (BitWidth) {
                // Native DSD is reached only when BitWidth is still 1 after the D2P step.
                case 1: {
                    // DSD
                    AudioPlaybackTrack.AudioPlaybackBitWidth = 1;
                    AudioPlaybackTrack.AudioPlaybackFormat = 436207616;
                    break;
                }
                case 16: {
                    // PCM 16
                    if (AudioPlaybackTrack.OutputPCMFormat == 0 || AudioPlaybackTrack.OutputPCMFormat == 2) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == 6 &&
                            (AudioPlaybackTrack.PlayerAPI == 1 ||
                                    AudioPlaybackTrack.PlayerAPI == 3 ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == 5 ||
                            AudioPlaybackTrack.PlayerAPI == 0) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                case 24: {
                    if (AudioPlaybackTrack.OutputPCMFormat == 2) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if ((AudioPlaybackTrack.OutputPCMFormat == 0 ||
                            AudioPlaybackTrack.OutputPCMFormat == 6) &&
                            (AudioPlaybackTrack.PlayerAPI == 1 ||
                                    AudioPlaybackTrack.PlayerAPI == 3 ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == 5 ||
                            AudioPlaybackTrack.PlayerAPI == 0) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                case 32:
                case 64: {
                    // Unlike the 24-bit case, OutputPCMFormat 0 gives float here, not 24-bit
                    // packed.
                    if (AudioPlaybackTrack.OutputPCMFormat == 2) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 16;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else if ((AudioPlaybackTrack.OutputPCMFormat == 6) &&
                            (AudioPlaybackTrack.PlayerAPI == 1 ||
                                    AudioPlaybackTrack.PlayerAPI == 3 ||
                                    IsAndroid12)) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 24;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_24BIT_PACKED;
                    } else if (AudioPlaybackTrack.OutputPCMFormat == 0 ||
                            AudioPlaybackTrack.OutputPCMFormat == 5 ||
                            AudioPlaybackTrack.PlayerAPI == 0) {
                        AudioPlaybackTrack.AudioPlaybackBitWidth = 32;
                        AudioPlaybackTrack.AudioPlaybackFormat = AudioFormat.ENCODING_PCM_FLOAT;
                    }
                    break;
                }
                default: {
                    // Unsupported widths abort unless MediaPlayer decodes, since it takes the file
                    // directly.
                    if (AudioPlaybackTrack.Decoder != 2) {
                        ShowAlertMessage("此音频不支持播放", Toast.LENGTH_LONG);
                        return false;
                    }
                    break;
                }

            }
        }

        // 检查 通道个数 是否需要转换
        switch (AudioPlaybackTrack.AudioSourceChannels) {
            // Only Decoder 1 can widen a mono source. Decoders other than 0, 1 and 2 leave
            // ChannelConfig as it was.
            case 1: {
                AudioPlaybackTrack.AudioPlaybackChannels = 1;
                if (AudioPlaybackTrack.Decoder == 1) {
                    // 有些情况 AAC 单通道包含 立体声（立体声数据是相同的），sourceAudioFormat 无法显示准确的通道类型，因此必须从 mediaFormat 获取通道类型
                    if (AudioPlaybackTrack.OutputFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                        AudioPlaybackTrack.ChannelConfig = AudioPlaybackTrack.OutputFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK);
                    } else if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(AudioPlaybackTrack.AudioMime)) {
                        // AAC with no channel mask is treated as stereo. The displayed
                        // AudioInformation.ChannelCount is updated to match.
                        AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                        AudioPlaybackTrack.AudioPlaybackChannels = 2;
                        AudioInformation.ChannelCount = 2;
                    } else {
                        AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    }
                } else if (AudioPlaybackTrack.Decoder == 0 ||
                        AudioPlaybackTrack.Decoder == 2) {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                }
                break;
            }
            case 2: {
                AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                AudioPlaybackTrack.AudioPlaybackChannels = 2;
                break;
            }
            case 6: {
                AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                AudioPlaybackTrack.AudioPlaybackChannels = 6;
                break;
            }
            case 8: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                } else {
                    AudioPlaybackTrack.ChannelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                }
                AudioPlaybackTrack.AudioPlaybackChannels = 8;
                break;
            }
        }

        // USB 输出多声道时混音为双声道
        if (AudioPlaybackTrack.PlayerAPI == 3 && AudioPlaybackTrack.AudioPlaybackChannels > 2) {
            // The previous mixer is released before being replaced. The new one must be built with
            // the original channel count, before the count is overwritten with 2.
            if (AudioPlaybackTrack.AudioChannelsMixer != null) AudioPlaybackTrack.AudioChannelsMixer.Release();
            AudioPlaybackTrack.AudioChannelsMixer = new AudioChannelsMixer(AudioPlaybackTrack.AudioPlaybackBitWidth, AudioPlaybackTrack.AudioPlaybackChannels, 2);
            AudioPlaybackTrack.AudioPlaybackChannels = 2;
        }
        /**********************************************************************************************/
        // 开始播放音频
        int NativeAudioTrackInit_BufferSize = 0;
        // MediaPlayer sizes its own buffers. For any other decoder, a PlayerAPI with no branch
        // here leaves the size at 0, which fails the check below.
        if (AudioPlaybackTrack.Decoder != 2) {
            if (AudioPlaybackTrack.PlayerAPI == 0) {
                NativeAudioTrackInit_BufferSize = AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, AudioPlaybackTrack.ChannelConfig, AudioPlaybackTrack.AudioPlaybackFormat);
            } else if (AudioPlaybackTrack.PlayerAPI == 1) {
                NativeAudioTrackInit_BufferSize = NativeAudio.AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, AudioPlaybackTrack.ChannelConfig, AudioPlaybackTrack.AudioPlaybackFormat);
            } else if (AudioPlaybackTrack.PlayerAPI == 3) {
                // The USB track takes a fixed channel argument of 3 rather than ChannelConfig,
                // here and at creation.
                NativeAudioTrackInit_BufferSize = USB.Audio.AudioTrack.getMinBufferSize(AudioPlaybackTrack.AudioPlaybackSampleRate, 3, AudioPlaybackTrack.AudioPlaybackFormat);
            }
            // The platform getMinBufferSize reports unsupported combinations as negative error
            // codes, so anything not positive aborts before a track is touched.
            if (NativeAudioTrackInit_BufferSize <= 0) {
                ShowAlertMessage("AudioTrack 不支持播放此规格音频！");
                return false;
            }
        }

        boolean RecreateMediaPlayerOrAudioTrack = true;
        ClearAudioFocus();
        // 音频属性
        AudioAttributes.Builder AudioAttributesBuilder = new AudioAttributes.Builder();
        AudioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        AudioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        AudioAttributes AudioAttributes = AudioAttributesBuilder.build();
        // An existing output is reused only if its rate, format and channel count all match.
        // MediaPlayer is always recreated. If a comparison throws, recreation stays true.
        try {
            if (AudioPlaybackTrack.PlayerAPI == 2 || AudioPlaybackTrack.Decoder == 2) {
                RecreateMediaPlayerOrAudioTrack = true;
            } else if (AudioPlaybackTrack.PlayerAPI == 0) {
                if (this.AudioTrack_2 == null ||
                        this.AudioTrack_2.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.AudioTrack_2.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.AudioTrack_2.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == 1) {
                if (this.HiResAudioTrack == null ||
                        this.HiResAudioTrack.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.HiResAudioTrack.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.HiResAudioTrack.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == 3) {
                if (this.USBAudioTrack == null ||
                        this.USBAudioTrack.getSampleRate() != AudioPlaybackTrack.AudioPlaybackSampleRate ||
                        this.USBAudioTrack.getAudioFormat() != AudioPlaybackTrack.AudioPlaybackFormat ||
                        this.USBAudioTrack.getChannelCount() != AudioPlaybackTrack.AudioPlaybackChannels) {
                    // 需要重新创建 AudioTrack
                } else {
                    RecreateMediaPlayerOrAudioTrack = false;
                }
            }
        } catch (Exception ignored) {
        }

        if (RecreateMediaPlayerOrAudioTrack) {
            if (AudioPlaybackTrack.PlayerAPI == 2 || AudioPlaybackTrack.Decoder == 2) {
                try {
                    // The current AudioTrack is released before a MediaPlayer takes over output.
                    ReleaseAudioTrackWaitAMoment();

                    if (AudioPlaybackTrack.MediaPlayer != null) {
                        // The old player is stopped and released so its native resources are freed
                        // before the field is replaced.
                        AudioPlaybackTrack.MediaPlayer.stop();
                        AudioPlaybackTrack.MediaPlayer.release();
                    }
                    AudioPlaybackTrack.MediaPlayer = new MediaPlayer();
                    AudioPlaybackTrack.MediaPlayer.reset();
                    AudioPlaybackTrack.MediaPlayer.setAudioAttributes(AudioAttributes);
                    AudioPlaybackTrack.MediaPlayer.setAudioSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE);
                    AudioPlaybackTrack.MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    FileHelper.setDataSource(AudioPlaybackTrack.MediaPlayer, AudioPlaybackTrack.AudioFilePath);
                    // prepare() is synchronous. Any failure from creation to prepare aborts with
                    // the error text shown.
                    AudioPlaybackTrack.MediaPlayer.prepare();
                } catch (Exception e) {
                    ShowAlertMessage("初始化 MediaPlayer 错误：" + e.toString());
                    return false;
                }
            } else if (AudioPlaybackTrack.PlayerAPI == 0) {
                AudioFormat.Builder AudioFormatBuilder = new AudioFormat.Builder();
                AudioFormatBuilder.setChannelMask(AudioPlaybackTrack.ChannelConfig);
                AudioFormatBuilder.setEncoding(AudioPlaybackTrack.AudioPlaybackFormat);
                AudioFormatBuilder.setSampleRate(AudioPlaybackTrack.AudioPlaybackSampleRate);
                AudioFormat AudioFormat = AudioFormatBuilder.build();
                // The old track is released only after the new format is built, right before the
                // new track is created.
                ReleaseAudioTrackWaitAMoment();
                // setPerformanceMode exists only from API 26, so older releases use the
                // constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setPreferredMixerAttributes(AudioAttributes, AudioFormat);
                    this.AudioTrack_2 = new AudioTrack.Builder()
                            .setAudioAttributes(AudioAttributes)
                            .setAudioFormat(AudioFormat)
                            .setBufferSizeInBytes(NativeAudioTrackInit_BufferSize)
                            .setTransferMode(AudioTrack.MODE_STREAM)
                            .setSessionId(0) // AudioManager.AUDIO_SESSION_ID_GENERATE = 0
                            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_NONE)
                            .build();
                } else {
                    this.AudioTrack_2 = new AudioTrack(AudioAttributes, AudioFormat, NativeAudioTrackInit_BufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
                }
            } else if (AudioPlaybackTrack.PlayerAPI == 1) {
                ReleaseAudioTrackWaitAMoment();
                System.nanoTime();
                try {
                    // Begin and end bracket only the first construction. If it throws, End is
                    // skipped, the flag stays false and the test reruns next time.
                    if (!this.HiResAudioTrackWorkable) RunHiResOutputTestBegin();
                    this.HiResAudioTrack = new NativeAudio.AudioTrack(
                            AudioPlaybackTrack.AudioPlaybackSampleRate,
                            AudioPlaybackTrack.ChannelConfig,
                            AudioPlaybackTrack.AudioPlaybackFormat,
                            1,
                            NativeAudioTrackInit_BufferSize);
                    if (!this.HiResAudioTrackWorkable) {
                        RunHiResOutputTestEnd();
                        this.HiResAudioTrackWorkable = true;
                    }
                } catch (Exception e) {
                    // Only an alert. The null/state check below decides whether to abort.
                    ShowAlertMessage(e.toString());
                }
            } else if (AudioPlaybackTrack.PlayerAPI == 3) {
                ReleaseAudioTrackWaitAMoment();
                System.nanoTime();
                int OutputFlag = 1;
                // IsDSDPlayback is set only on the DSD-to-PCM path, so native DSD keeps flag 1.
                if (IsDSDPlayback) {
                    OutputFlag = 0x200000;
                }
                try {
                    this.USBAudioTrack = new USB.Audio.AudioTrack(
                            AudioPlaybackTrack.AudioPlaybackSampleRate,
                            3,
                            AudioPlaybackTrack.AudioPlaybackFormat, OutputFlag,
                            NativeAudioTrackInit_BufferSize);
                } catch (Exception E) {
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context, E.toString());
                }
            }
            // Effects are applied only to a newly created output. A reused one keeps its earlier
            // settings.
            SetSystemAudioEffect(this.EnableSystemEffect);
            if (this.EnableLowPitchEffect) SetLowPitchEffect();
        }

        // Cleared first so fields one backend does not set keep no values from a previous track.
        AudioOutputInformation.Reset();
        if (AudioPlaybackTrack.PlayerAPI == 2 || AudioPlaybackTrack.Decoder == 2) {
            if (AudioPlaybackTrack.MediaPlayer == null) {
                AudioOutputInformation.AudioTrackInfo = "MediaPlayer 创建错误";
                ShowAlertMessage("MediaPlayer 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            // MediaPlayer gives no latency here, so a fixed 10 is recorded.
            AudioPlaybackTrack.Latency = 10;
            AudioOutputInformation.SampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            AudioOutputInformation.ChannelCount = AudioPlaybackTrack.AudioPlaybackChannels;
            AudioOutputInformation.PlaybackSampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.AudioSessionId = AudioPlaybackTrack.MediaPlayer.getAudioSessionId();

        } else if (AudioPlaybackTrack.PlayerAPI == 0) {
            if (this.AudioTrack_2 == null || this.AudioTrack_2.getState() == AudioTrack.STATE_UNINITIALIZED) {
                AudioOutputInformation.AudioTrackInfo = "AudioTrack 创建错误";
                ShowAlertMessage("AudioTrack 创建错误", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = AudioTrackHelper.GetLatency(this.AudioTrack_2);
            AudioOutputInformation.AudioTrackInfo = "Java AudioTrack";
            AudioOutputInformation.SampleRate = this.AudioTrack_2.getSampleRate();
            AudioOutputInformation.ChannelCount = this.AudioTrack_2.getChannelCount();
            AudioOutputInformation.PlaybackSampleRate = this.AudioTrack_2.getPlaybackRate();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.AudioSessionId = this.AudioTrack_2.getAudioSessionId();

        } else if (AudioPlaybackTrack.PlayerAPI == 1) {
            // Init info is stored before the null check so the reason is shown even when creation
            // failed.
            int Result = NativeAudio.AudioTrack.getInitAudioTrackLibraryResult();
            AudioOutputInformation.AudioTrackInfo = NativeAudio.AudioTrack.getNativeAudioTrackInitInfo(Result);
            if (this.HiResAudioTrack == null || this.HiResAudioTrack.getState() == 0) {
                ShowAlertMessage("Native AudioTrack 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = this.HiResAudioTrack.getLatency();
            AudioOutputInformation.SampleRate = this.HiResAudioTrack.getSampleRate();
            AudioOutputInformation.ChannelCount = this.HiResAudioTrack.getChannelCount();
            AudioOutputInformation.PlaybackSampleRate = this.HiResAudioTrack.getPlaybackRate();
            AudioOutputInformation.AudioIOHandle = this.HiResAudioTrack.getOutput();
            AudioOutputInformation.AudioSessionId = this.HiResAudioTrack.getAudioSessionId();
            AudioOutputInformation.AudioSystemLatency = this.HiResAudioTrack.getSystemLatency();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.OutputFlag = this.HiResAudioTrack.getAudioOutputFlag();

        } else if (AudioPlaybackTrack.PlayerAPI == 3) {
            if (this.USBAudioTrack == null || this.USBAudioTrack.getState() == 0) {
                ShowAlertMessage("USB AudioTrack 创建错误！", Toast.LENGTH_LONG);
                return false;
            }
            AudioPlaybackTrack.Latency = this.USBAudioTrack.GetLatency();
            if (AudioPlaybackTrack.AudioPlaybackFormat == 436207616 ||
                    AudioPlaybackTrack.AudioDataSource == 2) {
                if (AudioPlaybackTrack.USBOutputDSDMethod == 0) {
                    // Native DSD
                    AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate() * 8 * 4;
                    AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate() * 8 * 4;
                }else{
                    AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate();
                    AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate();
                }
            } else {
                AudioOutputInformation.SampleRate = this.USBAudioTrack.getSampleRate();
                AudioOutputInformation.PlaybackSampleRate = this.USBAudioTrack.getPlaybackRate();
            }
            AudioOutputInformation.ChannelCount = this.USBAudioTrack.getChannelCount();
            AudioOutputInformation.AudioSessionId = this.USBAudioTrack.getAudioSessionId();
            AudioOutputInformation.AudioSystemLatency = this.USBAudioTrack.GetSystemLatency();
            AudioOutputInformation.AudioTrackLatency = AudioPlaybackTrack.Latency;
            AudioOutputInformation.OutputFlag = this.USBAudioTrack.GetAudioOutputFlag();
            AudioOutputInformation.AudioTrackInfo = "USB AUDIO CLASS 2.0";
        }

        AudioOutputInformation.AudioSourceSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
        AudioOutputInformation.AudioSourceBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
        AudioOutputInformation.AudioSourceChannels = AudioPlaybackTrack.AudioSourceChannels;
        AudioOutputInformation.AudioSourceEncoding = AudioPlaybackTrack.AudioSourceEncoding;
        AudioOutputInformation.PlayerAPI = AudioPlaybackTrack.PlayerAPI;
        AudioOutputInformation.Decoder = AudioPlaybackTrack.Decoder;
        AudioOutputInformation.OutputPCMFormat = AudioPlaybackTrack.OutputPCMFormat;
        AudioOutputInformation.OutputDSDMethod = AudioPlaybackTrack.OutputDSDMethod;
        AudioOutputInformation.USBOutputPCMFormat = AudioPlaybackTrack.USBOutputPCMFormat;
        AudioOutputInformation.USBOutputDSDMethod = AudioPlaybackTrack.USBOutputDSDMethod;
        // This is the resolved playback width, not the source width.
        AudioOutputInformation.BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth; //切记，AudioPlaybackTrack.AudioSourceBitWidth 和 AudioPlaybackTrack.AudioPlaybackBitWidth 是不一样的
        AudioOutputInformation.AudioDataSource = AudioPlaybackTrack.AudioDataSource;
        AudioOutputInformation.IsIEEEFloat = false;
        AudioOutputInformation.BufferSize = NativeAudioTrackInit_BufferSize;
        AudioOutputInformation.OutputFormat = AudioPlaybackTrack.AudioPlaybackFormat;
        AudioOutputInformation.DXDSampleRate = DXDSampleRate;

        // This overrides the false set above. Value 3 of the reader's AudioFormat is what marks
        // the source as IEEE float here.
        if (AudioPlaybackTrack.AudioFileReader != null &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat != null &&
                AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
            AudioOutputInformation.IsIEEEFloat = true;
        } else {
            AudioOutputInformation.IsIEEEFloat = false;
        }

        // Silence is written only when a new output was created; a reused track continues without
        // it.
        AudioPlaybackTrack.WriteSilentAudioData = RecreateMediaPlayerOrAudioTrack;
        AudioPlaybackTrack.PlaybackThreadExit = false;
        // Enqueued last, after every playback field and the output object are set and the exit
        // flag is cleared.
        AudioPlaybackThread.Enqueue(AudioPlaybackTrack);
        return true;
    }

}
