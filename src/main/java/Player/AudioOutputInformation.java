/*
 * Records the runtime state of the audio output path for a playback: player API and decoder,
 * source and output formats, stream handles and latencies, DSD/PCM conversion settings, replay
 * gain and per-stage timings. The player writes these public fields, and getAllInformation renders
 * them as Chinese diagnostic text, using getOutputFormat, GetIntOrFloat and AudioBase helpers for
 * labels. Which lines appear depends on whether the player API or decoder is MediaPlayer, whether
 * the data source is PCM, and whether output goes over USB. BeginCalculateElapsedTime and
 * FinishCalculateElapsedTime share a private start stamp to time a stage in milliseconds. Reset
 * clears per-stream values but keeps the configuration fields.
 */
package Player;

import Audio.AudioBase;

import android.media.AudioFormat;
import android.os.Build;

import androidx.annotation.NonNull;

public class AudioOutputInformation {

    /**
     * Nanosecond stamp written by BeginCalculateElapsedTime, then read and set back to 0 by
     * FinishCalculateElapsedTime.
     */
    private long _StartTime;

    /**
     * Stays -1 until set; it is compared with AudioPlayer.Decoder_MediaPlayer to decide which
     * sections getAllInformation prints.
     */
    public int Decoder = -1;
    public int PlayerAPI = AudioPlayer.PlayerAPI_JavaAudioTrack;
    public int AudioSourceSampleRate = 0;
    public int AudioSourceBitWidth = 0;
    public int AudioSourceChannels = 0;
    public int AudioSourceEncoding = -1;
    public int SampleRate = 0;
    public int ChannelCount = 0;
    public int BitWidth = 0;
    /**
     * Starts at -1 but is 0 after Reset; it is printed only when positive and the decoder is not
     * MediaPlayer.
     */
    public int PlaybackSampleRate = -1;

    //输出流格式
    public int OutputFormat = -1;
    //输出缓冲区大小
    public int BufferSize = -1;
    //输出DSD方式
    public int OutputDSDMethod;
    //输出PCM格式
    public int OutputPCMFormat;
    //输出USB设备DSD方式
    public int USBOutputDSDMethod;
    //输出USB设备PCM格式
    public int USBOutputPCMFormat;
    //缓冲延时
    public int OffloadDelay = -1;
    //音频数据大小
    public int AudioDataSize = 0;
    //解码耗时
    public float DecodingElapsedTime = 0.0f;
    //数字信号处理耗时
    public float DigitalSignalProcessingElapsedTime = 0.0f;
    //音频输出耗时
    public float AudioOutputElapsedTime = 0.0f;
    //音频输出流IO Handle
    public int AudioIOHandle = 0;
    //音频输出流Session Id
    public int AudioSessionId = 0;
    //音频输出流实例信息
    public String AudioTrackInfo;
    //音频输出流延时
    public int AudioTrackLatency = -1;
    //音频输出系统延时
    public int AudioSystemLatency = -1;
    //音频输出流Output Flag
    public int OutputFlag = -1;
    //音频格式是否为IEEEFloat
    public boolean IsIEEEFloat = false;
    //音频数据来源
    public int AudioDataSource = 0;
    //DXD采样率
    public int DXDSampleRate = 0;
    //Replay Gain
    public float TotalReplayGain = 1f;

    /**
     * Converts OutputFormat with AudioBase.encodingToAudioFormat, narrows the result to int, and
     * names it with AudioBase.audioFormatToString. The summary prints this as the playback format,
     * while getEncoding names the raw OutputFormat code directly.
     */
    public String getOutputFormat() {

        return AudioBase.audioFormatToString((int) AudioBase.encodingToAudioFormat(this.OutputFormat));

    }//getOutputFormat

    /**
     * Uses the same name table as AudioInformation.getEncoding, but reads OutputFormat, and both
     * 31 and 436207616 get the ENCODING_DSD label. Unlisted codes, including the initial -1, give
     * the unknown-format text followed by the number.
     */
    public String getEncoding() {

        String ResultFormat;

        switch (OutputFormat) {
            //定义在audio_encoding，由安卓API提供
            case AudioFormat.ENCODING_PCM_16BIT:
                ResultFormat = "ENCODING_PCM_16BIT";
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                ResultFormat = "ENCODING_PCM_8BIT";
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                ResultFormat = "ENCODING_PCM_FLOAT";
                break;
            case AudioFormat.ENCODING_AC3:
                ResultFormat = "ENCODING_AC3";
                break;
            case AudioFormat.ENCODING_E_AC3:
                ResultFormat = "ENCODING_E_AC3";
                break;
            case AudioFormat.ENCODING_DTS:
                ResultFormat = "ENCODING_DTS";
                break;
            case AudioFormat.ENCODING_DTS_HD:
                ResultFormat = "ENCODING_DTS_HD";
                break;
            case AudioFormat.ENCODING_MP3:
                ResultFormat = "ENCODING_MP3";
                break;
            case AudioFormat.ENCODING_AAC_LC:
                ResultFormat = "ENCODING_AAC_LC";
                break;
            case AudioFormat.ENCODING_AAC_HE_V1:
                ResultFormat = "ENCODING_AAC_HE_V1";
                break;
            case AudioFormat.ENCODING_AAC_HE_V2:
                ResultFormat = "ENCODING_AAC_HE_V2";
                break;
            case AudioFormat.ENCODING_IEC61937:
                ResultFormat = "ENCODING_IEC61937";
                break;
            case AudioFormat.ENCODING_DOLBY_TRUEHD:
                ResultFormat = "ENCODING_DOLBY_TRUEHD";
                break;
            case AudioFormat.ENCODING_INVALID:
                ResultFormat = "未知";
                break;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                ResultFormat = "ENCODING_PCM_24BIT_PACKED";
                break;
            case AudioFormat.ENCODING_PCM_32BIT:
                ResultFormat = "ENCODING_PCM_32BIT";
                break;
            case 31:
            case 436207616:
                ResultFormat = "ENCODING_DSD";
                break;

            default:
                ResultFormat = "未知格式：" + OutputFormat;
                break;
        }//switch

        return ResultFormat;

    }//getEncoding

    /**
     * Gives the source sample type for the conversion lines, so a 32-bit float source reads "32
     * Bit FLOAT PCM 转 ...".
     */
    private String GetIntOrFloat() {
        return IsIEEEFloat ? "FLOAT" : "INT";
    }

    /**
     * Writes sections in a fixed order: player API, stream details, rates and channels, buffer,
     * format, conversion, replay gain, then size and timings. MediaPlayer mode applies when either
     * PlayerAPI or Decoder names MediaPlayer. In that mode the stream details, playback rate,
     * buffer size and the whole conversion section are left out.
     */
    public String getAllInformation() {

        StringBuilder Info = new StringBuilder();
        Info.append("PlayerAPI：");

        // If PlayerAPI matches none of the three values below, nothing is written after the label.
        if (this.PlayerAPI != AudioPlayer.PlayerAPI_MediaPlayer && this.Decoder != AudioPlayer.Decoder_MediaPlayer) {

            if (this.PlayerAPI == AudioPlayer.PlayerAPI_JavaAudioTrack) {

                Info.append("Java AudioTrack");

            } else if (this.PlayerAPI == AudioPlayer.PlayerAPI_HiResAudioTrack) {

                Info.append("Hi-Res Output（Native AudioTrack）");

            } else if (this.PlayerAPI == AudioPlayer.PlayerAPI_USBAudioTrack) {

                Info.append("USB Audio Output");

            }//if

        } else {

            Info.append("MediaPlayer");

        }//if

        // Handle, session id, latencies and output flag are printed only when positive, so the 0
        // and -1 defaults and the values Reset sets stay hidden.
        if (this.PlayerAPI != AudioPlayer.PlayerAPI_MediaPlayer && this.Decoder != AudioPlayer.Decoder_MediaPlayer) {

            if (this.AudioIOHandle > 0) {
                //如果音频输出流IO Handle不为空
                Info.append('\n');
                Info.append("Audio I/O Handle：");
                Info.append(this.AudioIOHandle);
            }//if

            if (this.AudioSessionId > 0) {
                //如果音频输出流Session ID不为空
                Info.append('\n');
                Info.append("Audio Session Id：");
                Info.append(this.AudioSessionId);
            }//if

            if (this.AudioTrackInfo != null) {
                //如果音频输出流实例信息不为空
                Info.append('\n');
                Info.append("AudioTrack Info：");
                Info.append(this.AudioTrackInfo);
            }//if

            if (this.AudioSystemLatency > 0) {
                //如果音频输出系统延时不为空
                Info.append('\n');
                Info.append("AudioSystem Latency：");
                Info.append(this.AudioSystemLatency).append(" ms");
            }//if

            if (this.AudioTrackLatency > 0) {
                //如果音频输出流延时不为空
                Info.append('\n');
                Info.append("AudioTrack Latency：");
                Info.append(this.AudioTrackLatency).append(" ms");
            }//if

            if (this.OutputFlag > 0) {
                //如果OutputFlag不为空
                Info.append('\n');
                Info.append("AudioTrack OutputFlag：");
                Info.append(AudioBase.audioOutputFlagToString(this.OutputFlag));
            }//if

        }//if

        if (this.SampleRate > 0) {
            //如果音频采样率信息不为空
            Info.append('\n');
            Info.append("初始化采样率：");
            Info.append(this.SampleRate).append(" Hz");
        }//if

        if (this.Decoder != AudioPlayer.Decoder_MediaPlayer && this.PlaybackSampleRate > 0) {
            //如果回放采样率信息不为空
            Info.append('\n');
            Info.append("回放采样率：");
            Info.append(this.PlaybackSampleRate).append(" Hz");
        }//if

        Info.append('\n');
        Info.append("声道数：");
        Info.append(this.ChannelCount).append(" 声道");

        if (this.BitWidth > 0) {
            //如果音频位深信息不为空
            Info.append('\n');
            Info.append("位深：");
            Info.append(this.BitWidth).append(" Bit");
        }//if

        // This line is printed even while BufferSize is still -1.
        if (this.Decoder != AudioPlayer.Decoder_MediaPlayer) {

            Info.append('\n');
            Info.append("缓冲大小：");
            Info.append(this.BufferSize);

        }//if

        Info.append('\n');
        Info.append("回放格式：").append(this.getOutputFormat());

        // USB output reads the USB-prefixed PCM-format and DSD-method fields, and every other API
        // reads the plain ones. Each case adds a conversion line only when its own rule says the
        // source differs from the chosen format.
        if (this.Decoder != AudioPlayer.Decoder_MediaPlayer) {

            //如果音频数据来源为PCM
            if (this.AudioDataSource == AudioPlayer.AudioDataSource_PCM) {

                //如果为USB Audio输出
                if (this.PlayerAPI == AudioPlayer.PlayerAPI_USBAudioTrack) {
                    //判断输出格式
                    switch (USBOutputPCMFormat) {
                        //16 Bit PCM
                        case 2:
                            Info.append('\n').append("转换：")
                                    .append(AudioSourceBitWidth).append(" Bit ")
                                    .append(GetIntOrFloat()).append(" PCM 转 16 Bit INT PCM");
                            break;
                        //24 Bit PCM
                        case 6:
                            if (AudioSourceBitWidth != 24) {
                                Info.append('\n').append("转换：")
                                        .append(AudioSourceBitWidth).append(" Bit ")
                                        .append(GetIntOrFloat()).append(" PCM 转 24 Bit INT PCM");
                            }//if
                            break;
                        //32 Bit PCM
                        case 3:
                            Info.append('\n').append("转换：")
                                    .append(AudioSourceBitWidth).append(" Bit ")
                                    .append(GetIntOrFloat()).append(" PCM 转 32 Bit INT PCM");
                            break;
                        //Float PCM
                        case 5:
                            // Here the float case reports a conversion only for sources narrower
                            // than 24 bits. The non-USB float case uses a 32-bit threshold, so a
                            // 24-bit source is reported as converted only on the non-USB path.
                            if (AudioSourceBitWidth < 24) {
                                Info.append('\n').append("转换：")
                                        .append(AudioSourceBitWidth).append(" Bit ")
                                        .append(GetIntOrFloat()).append(" PCM 转 FLOAT PCM");
                            }//if
                            break;
                        default:
                            break;
                    }//switch
                } else {
                    //非USB Audio输出
                    switch (OutputPCMFormat) {
                        //16 Bit PCM
                        case 2:
                            Info.append('\n').append("转换：")
                                    .append(AudioSourceBitWidth).append(" Bit ")
                                    .append(GetIntOrFloat()).append(" PCM 转 16 Bit INT PCM");
                            break;
                        //24 Bit PCM
                        case 6:
                            if (PlayerAPI == AudioPlayer.PlayerAPI_HiResAudioTrack) {
                                if (AudioSourceBitWidth != 24) {
                                    Info.append('\n').append("转换：")
                                            .append(AudioSourceBitWidth).append(" Bit ")
                                            .append(GetIntOrFloat()).append(" PCM 转 24 Bit INT PCM");
                                }//if
                            } else if (PlayerAPI == AudioPlayer.PlayerAPI_JavaAudioTrack) {
                                // For Java AudioTrack, the 24-bit case depends on the OS. From API
                                // level S it behaves like Hi-Res output; below S it always reports
                                // conversion to FLOAT PCM, even for a 24-bit source. Any other
                                // PlayerAPI adds nothing in this case.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (AudioSourceBitWidth != 24) {
                                        Info.append('\n').append("转换：")
                                                .append(AudioSourceBitWidth).append(" Bit ")
                                                .append(GetIntOrFloat()).append(" PCM 转 24 Bit INT PCM");
                                    }//if
                                } else {
                                    Info.append('\n').append("转换：")
                                            .append(AudioSourceBitWidth).append(" Bit ")
                                            .append(GetIntOrFloat()).append(" PCM 转 FLOAT PCM");
                                }//if
                            }//if
                            break;
                        //Float PCM
                        case 5:
                            if (AudioSourceBitWidth < 32) {
                                Info.append('\n').append("转换：")
                                        .append(AudioSourceBitWidth).append(" Bit ")
                                        .append(GetIntOrFloat()).append(" PCM 转 FLOAT PCM");
                            }//if
                            break;
                        default:
                            break;
                    }//switch
                }//if

            } else {

                // Non-PCM sources take this DSD branch. With the DSD-to-PCM method, the "转换："
                // prefix and source width are written before the format switch. The line therefore
                // appears even when the switch adds nothing, as in the default case, or with a
                // float target and a source of 24 bits or more.
                if (this.PlayerAPI == AudioPlayer.PlayerAPI_USBAudioTrack) {
                    //DSD转PCM
                    if (this.USBOutputDSDMethod == AudioPlayer.DSDMethodD2P) {
                        Info.append('\n').append("转换：")
                                .append(AudioSourceBitWidth).append(" Bit ");

                        switch (USBOutputPCMFormat) {
                            //16 Bit PCM
                            case 2:
                                Info.append("DSD 转 16 Bit INT PCM");
                                break;
                            //24 Bit PCM
                            case 6:
                                Info.append("DSD 转 24 Bit INT PCM");
                                break;
                            //32 Bit PCM
                            case 3:
                                Info.append("DSD 转 32 Bit INT PCM");
                                break;
                            //Float PCM
                            case 5:
                                if (AudioSourceBitWidth < 24) {
                                    Info.append("DSD 转 FLOAT PCM");
                                }//if
                                break;
                            default:
                                break;
                        }//switch

                        // Compares the DXD rate with the initial SampleRate. A higher DXD rate,
                        // e.g. 352800 against 176400, prints "352800 Hz DXD PCM 转 176400 Hz PCM".
                        // An equal rate prints the DXD label, and a lower rate or 0 prints
                        // nothing.
                        if (this.DXDSampleRate > 0) {
                            if (this.DXDSampleRate > this.SampleRate) {
                                Info.append('\n').append("转换：").append(this.DXDSampleRate);
                                Info.append(" Hz DXD PCM 转 ").append(this.SampleRate).append(" Hz PCM");
                            } else if (this.DXDSampleRate == this.SampleRate) {
                                Info.append('\n').append("数字极限定义（Digital eXtreme Definition）：")
                                        .append(this.DXDSampleRate);
                                Info.append(" Hz DXD PCM");
                            }//if
                        }//if
                    } else if (this.USBOutputDSDMethod == AudioPlayer.DSDMethodNative) {
                        Info.append('\n').append("原生 DSD 输出");
                    }//if
                } else {
                    //DSD转PCM
                    if (this.OutputDSDMethod == AudioPlayer.DSDMethodD2P) {
                        Info.append('\n').append("转换：")
                                .append(AudioSourceBitWidth).append(" Bit ");

                        switch (OutputPCMFormat) {
                            //16 Bit PCM
                            case 2:
                                Info.append("DSD 转 16 Bit INT PCM");
                                break;
                            //24 Bit PCM
                            case 6:
                                // Unlike the USB branch, the non-USB 24-bit DSD target depends on
                                // the API. Hi-Res reports 24-bit integer, and Java AudioTrack
                                // reports float on every OS version. This switch also has no
                                // 32-bit case.
                                if (PlayerAPI == AudioPlayer.PlayerAPI_HiResAudioTrack) {
                                    Info.append("DSD 转 24 Bit INT PCM");
                                } else if (PlayerAPI == AudioPlayer.PlayerAPI_JavaAudioTrack) {
                                    Info.append("DSD 转 FLOAT PCM");
                                }//if
                                break;
                            //Float PCM
                            case 5:
                                if (AudioSourceBitWidth < 24) {
                                    Info.append("DSD 转 FLOAT PCM");
                                }//if
                                break;
                            default:
                                break;
                        }//switch

                        if (this.DXDSampleRate > 0) {
                            if (this.DXDSampleRate > this.SampleRate) {
                                Info.append('\n').append("转换：").append(this.DXDSampleRate);
                                Info.append(" Hz DXD PCM 转 ").append(this.SampleRate).append(" Hz PCM");
                            } else if (this.DXDSampleRate == this.SampleRate) {
                                Info.append('\n').append("数字极限定义（Digital eXtreme Definition）：")
                                        .append(this.DXDSampleRate);
                                Info.append(" Hz DXD PCM");
                            }//if
                        }//if
                    } else if (this.OutputDSDMethod == AudioPlayer.DSDMethodNative) {
                        Info.append('\n').append("原生 DSD 输出");
                    }//if
                }//if
            }//if
        }//if

        // Always printed; the default gain of 1 shows as "1.0".
        Info.append('\n').append("前置放大器：").append(this.TotalReplayGain);

        // Size and the three timings appear only when positive; the timings are the millisecond
        // values from FinishCalculateElapsedTime.
        if (this.AudioDataSize > 0) {
            //如果音频数据大小不为空
            Info.append('\n');
            Info.append("音频数据大小：").append(this.AudioDataSize);
        }//if

        if (this.DecodingElapsedTime > 0) {
            //如果音频解码耗时不为空
            Info.append('\n');
            Info.append("解码耗时：").append(this.DecodingElapsedTime).append(" 毫秒");
        }//if

        if (this.DigitalSignalProcessingElapsedTime > 0) {
            //如果数字信号处理耗时不为空
            Info.append('\n');
            Info.append("数字信号处理耗时：").append(this.DigitalSignalProcessingElapsedTime).append(" 毫秒");
        }//if

        if (this.AudioOutputElapsedTime > 0) {
            //如果音频输出耗时不为空
            Info.append('\n');
            Info.append("输出耗时：").append(this.AudioOutputElapsedTime).append(" 毫秒");
        }//if

        return Info.toString();

    }//getAllInformation

    @NonNull
    @Override
    public String toString() {

        String Info;

        Info = this.getAllInformation();

        return Info;

    }//toString

    /**
     * Clears the values that describe the current stream and its measurements. Decoder, PlayerAPI,
     * the AudioSource fields, BufferSize, OffloadDelay and the DSD/PCM method and format fields
     * keep their values. PlaybackSampleRate and OutputFormat go to 0 rather than their initial -1,
     * so the playback-rate line stays hidden and getEncoding gives the ENCODING_INVALID label.
     */
    public void Reset() {

        this.SampleRate = 0;
        this.ChannelCount = 0;
        this.BitWidth = 0;
        this.PlaybackSampleRate = 0;
        this.OutputFormat = 0;
        this.DecodingElapsedTime = 0.0f;
        this.DigitalSignalProcessingElapsedTime = 0.0f;
        this.AudioOutputElapsedTime = 0.0f;
        this.AudioDataSize = 0;
        this.AudioIOHandle = 0;
        this.AudioSessionId = 0;
        this.AudioTrackInfo = null;
        this.AudioSystemLatency = -1;
        this.AudioTrackLatency = -1;
        this.OutputFlag = -1;
        this.IsIEEEFloat = false;
        this.AudioDataSource = 0;
        this.DXDSampleRate = 0;
        this.TotalReplayGain = 1f;

    }//Reset

    /**
     * Call before FinishCalculateElapsedTime; calling it again restarts the timer.
     */
    public void BeginCalculateElapsedTime() {
        _StartTime = System.nanoTime();
    }

    /**
     * Returns milliseconds since the stamp as a float and clears the stamp. The extra nanosecond
     * keeps the result above zero even if nanoTime did not advance, so the > 0 checks in
     * getAllInformation still show it. Example: a 2,500,000 ns gap gives about 2.500001 ms.
     * Without a prior Begin, the stamp is 0 and the result is the raw nanoTime in milliseconds.
     */
    public float FinishCalculateElapsedTime() {
        final float ElapsedTime = (System.nanoTime() - _StartTime + 1) / 1000000F;
        _StartTime = 0;
        return ElapsedTime;
    }

}//AudioOutputInformation
