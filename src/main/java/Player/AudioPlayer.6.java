package Player;

import App.Alert;
import App.Application;

import Audio.DataUtils;
import Util.Exception.ExceptionHandler;
import Util.Pools;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioMixerAttributes;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import util_Exception.ExceptionActivity;

public class AudioPlayer {
    private AudioPlaybackTrack AudioPlaybackTrack;
    private HiResOutputTest HiResOutputTest;
    /**
     * The flag is read for each chunk, so a change takes effect from the next decoded chunk.
     */
    protected boolean EnableDigitalSignalProcessing = false;
    /**
     * The playback thread writes timing and size data into this object for each chunk.
     */
    public AudioOutputInformation AudioOutputInformation = new AudioOutputInformation();
    AudioPlaybackThread AudioPlaybackThread;
    protected DigitalSignalProcessing _DigitalSignalProcessing;

    // 回放线程：从队列取出音轨，解码、处理后写入 AudioTrack/HiRes/USB 输出或交给 MediaPlayer 播放，
    // 同时负责暂停、seek 与进度 / 回放结束回调。
    static class AudioPlaybackThread extends Thread {
        /**
         * At most 10 tracks wait in the queue. Enqueue blocks once it is full.
         */
        private ArrayBlockingQueue<AudioPlaybackTrack> Queue = new ArrayBlockingQueue<AudioPlaybackTrack>(10);
        private Pools.SynchronizedPool<AudioPlaybackTrack> AudioPlaybackTrackPool = new Pools.SynchronizedPool<>(10);
        private AudioPlayer AudioPlayer_2;

        public void Playback(final AudioPlaybackTrack AudioPlaybackTrack)
                throws Exception {
            // Set before any decoder or output work.
            AudioPlaybackTrack.InAudioPlaybackProgress = true;
            final Object MediaPlayWait = new Object();
            boolean InputEndOfStream = false;
            boolean OutputEndOfStream = false;
            long PresentationTimeUs = 0;
            // One second in microseconds, used as the wait for both input and output buffers.
            long TimeOutUs = 1 * 1000000;
            MediaCodec.BufferInfo BufferInfo = null;
            DataUtils DataUtils = new DataUtils();
            // 解码得到的原始数据
            byte[] SourceAudioData = null;
            // 写入输出的数据
            byte[] AudioData = null;
            float[] AudioDataFloat = null;
            int AudioLenght = 0;
            // Decoder 1 is MediaCodec, 0 is AudioFileReader and 2 is MediaPlayer. The codec must
            // be started before buffers can be dequeued.
            if (AudioPlaybackTrack.Decoder == 1) { // MediaCodec
                AudioPlaybackTrack.MediaCodec.start();
                BufferInfo = new MediaCodec.BufferInfo();
            } else if (AudioPlaybackTrack.Decoder == 0) { // AudioFileReader
                AudioPlaybackTrack.AudioFileReader.StartDecodeAudioData();
            }
            AudioPlaybackTrack.HasMusic = true;
            AudioPlaybackTrack.PlaybackComplete = false;
            int AudioSourceSampleRate = AudioPlaybackTrack.AudioSourceSampleRate;
            int AudioSourceEncoding = AudioPlaybackTrack.AudioSourceEncoding;
            int AudioSourceBitWidth = AudioPlaybackTrack.AudioSourceBitWidth;
            int AudioSourceChannels = AudioPlaybackTrack.AudioSourceChannels;
            int AudioPlaybackSampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            int AudioPlaybackEncoding = AudioPlaybackTrack.AudioPlaybackFormat;
            int AudioPlaybackBitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
            int Decoder = AudioPlaybackTrack.Decoder;
            int AudioDataSource = AudioPlaybackTrack.AudioDataSource;
            int PlayerAPI = AudioPlaybackTrack.PlayerAPI;
            // PlayerAPI 3：USB 音频输出
            int OutputDSDMethod = PlayerAPI == 3 ? AudioPlaybackTrack.USBOutputDSDMethod : AudioPlaybackTrack.OutputDSDMethod;
            long EndMicrosecodes = 0;
            long _PresentationTime = 0;
            // MediaPlayer does its own decoding, so it gets no seek and no DSP setup here.
            if (Decoder != 2) { // 非 MediaPlayer
                long TAudioPlaybackTime = AudioPlaybackTrack.StartMicroseconds + 0;
                // A start at or past the end marks the track complete before anything is decoded.
                if (TAudioPlaybackTime >= AudioPlaybackTrack.EndMicroseconds) {
                    AudioPlaybackTrack.PlaybackComplete = true;
                }
                if (Decoder == 1) {
                    if (AudioPlaybackTrack.MediaExtractor != null && AudioPlaybackTrack.StartMicroseconds > 0) {
                        AudioPlaybackTrack.MediaExtractor
                                .seekTo(AudioPlaybackTrack.StartMicroseconds, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        // After the seek, advance() moves the extractor one sample past the sync
                        // sample it landed on.
                        AudioPlaybackTrack.MediaExtractor.advance();
                    }
                } else if (Decoder == 0 && AudioPlaybackTrack.AudioFileReader != null
                        && AudioPlaybackTrack.StartMicroseconds > 0) {
                    AudioPlaybackTrack.AudioFileReader.SeekTo(AudioPlaybackTrack.StartMicroseconds);
                    AudioPlaybackTrack.AudioFileReader.Advance();
                }
                // 设置增益
                AudioPlayer_2._DigitalSignalProcessing.Reset();
                AudioPlayer_2._DigitalSignalProcessing.SetReplayGain(AudioPlaybackTrack.ReplayGain,
                        AudioPlaybackTrack.ReplayPeak);
            }
            // Output is started before listeners are told playback began.
            AudioPlayer_2.StartAudioOutput(AudioPlaybackTrack);
            // A seek already pending when playback starts becomes the first reported position.
            if (AudioPlaybackTrack.SeekMicroseconds > 0) {
                _PresentationTime = AudioPlaybackTrack.SeekMicroseconds;
            }
            // The reported length is relative to the start, for example End 250,000,000 - Start
            // 10,000,000 = 240,000,000 us.
            EndMicrosecodes = AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds;
            AudioPlayer_2.RunOnBegin(AudioPlaybackTrack.Playing, _PresentationTime, EndMicrosecodes);
            while (Decoder != 2 && !OutputEndOfStream && !AudioPlaybackTrack.PlaybackThreadExit) {
                // 暂停
                if (!AudioPlaybackTrack.Playing) {
                    // On pause the output is paused and listeners are told. The thread then polls
                    // every 1000 / 24 = 41 ms until resumed, exited or out of music.
                    AudioPlayer_2.OutputPause();
                    AudioPlayer_2.RunOnStateChange(false);
                    try {
                        while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit
                                && (AudioPlaybackTrack.HasMusic && !OutputEndOfStream))
                            Thread.sleep(1000 / 24);
                    } catch (Exception ex) {
                    }
                    // Exiting during a pause ends output instead of resuming it.
                    if (AudioPlaybackTrack.PlaybackThreadExit)
                        OutputEndOfStream = true;
                    else {
                        AudioPlayer_2.OutputPlay();
                        AudioPlayer_2.RunOnStateChange(true);
                    }
                }
                // This is checked again after a pause, since the flags may have changed while
                // waiting.
                if (InputEndOfStream || OutputEndOfStream || AudioPlaybackTrack.PlaybackThreadExit)
                    break;
                if (Decoder == 1) {
                    // 输入
                    try {
                        // The decoding time spans queueing input and dequeuing output. It stops
                        // once the chunk has been copied out.
                        AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                        // SeekMicroseconds is measured from StartMicroseconds, and -1 means no
                        // seek is pending. It is cleared once read, so each request is applied
                        // only once.
                        long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds;
                        if (TSeekMicroseconds != -1L && AudioPlaybackTrack.MediaExtractor != null) {
                            // A seek to or past the end finishes the track as complete.
                            if (TSeekMicroseconds + 0 >= AudioPlaybackTrack.EndMicroseconds) {
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            AudioPlaybackTrack.SeekMicroseconds = -1L;
                            // The target is absolute, for example Start 5,000,000 + seek
                            // 30,000,000 = 35,000,000 us. Seeking to the previous sync sample may
                            // land earlier; the StartMicroseconds check further down discards any
                            // lead-in.
                            AudioPlaybackTrack.MediaExtractor.seekTo(
                                    AudioPlaybackTrack.StartMicroseconds + TSeekMicroseconds,
                                    MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            AudioPlaybackTrack.MediaExtractor.advance();
                            // flush() drops every buffer already queued in the codec, so audio
                            // from before the jump is not output after a seek.
                            AudioPlaybackTrack.MediaCodec.flush();
                        }
                        // If no input buffer frees up within TimeOutUs, input is skipped and the
                        // output side is still polled.
                        int InputBufferIndex = AudioPlaybackTrack.MediaCodec.dequeueInputBuffer(TimeOutUs);
                        if (InputBufferIndex >= 0) {
                            ByteBuffer InputBuffer = AudioPlaybackTrack.MediaCodec.getInputBuffer(InputBufferIndex);
                            int SampleSize = AudioPlaybackTrack.MediaExtractor.readSampleData(InputBuffer, 0);
                            int Flag = AudioPlaybackTrack.MediaExtractor.getSampleFlags();
                            // A negative size means the extractor has no more samples. The track
                            // is marked complete.
                            if (SampleSize < 0) {
                                InputEndOfStream = true;
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            long SampleTime = AudioPlaybackTrack.MediaExtractor.getSampleTime();
                            try {
                                // If queueing throws, a seek is requested so the next pass
                                // repositions the extractor and flushes the codec before trying
                                // again.
                                AudioPlaybackTrack.MediaCodec.queueInputBuffer(InputBufferIndex, 0, SampleSize,
                                        SampleTime, Flag);
                            } catch (Exception ex) {
                                // 送入失败时从起点重新定位
                                AudioPlaybackTrack.SeekMicroseconds = AudioPlaybackTrack.StartMicroseconds;
                                PresentationTimeUs = SampleTime;
                                continue;
                            }
                            if (!InputEndOfStream) {
                                AudioPlaybackTrack.MediaExtractor.advance();
                            }
                            PresentationTimeUs = SampleTime;
                        }

                        // A negative index covers a timeout as well as format or buffer changes.
                        // All of these just start the next pass.
                        int OutputBufferIndex = AudioPlaybackTrack.MediaCodec.dequeueOutputBuffer(BufferInfo, TimeOutUs);
                        if (OutputBufferIndex < 0)
                            continue;
                        // A buffer flagged end of stream can still carry data. It is processed,
                        // and the loop ends at the next check.
                        if ((BufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        // Every dequeued output buffer has to go back to the codec, empty ones
                        // included, or the codec runs out of buffers.
                        if (BufferInfo.size == 0) {
                            AudioPlaybackTrack.MediaCodec.releaseOutputBuffer(OutputBufferIndex, false);
                            continue;
                        }
                        ByteBuffer AudioDataBuffer = AudioPlaybackTrack.MediaCodec
                                .getOutputBuffer(OutputBufferIndex);
                        if (BufferInfo.size != 0) {
                            // Limiting the view to offset..offset+size makes the copy take only
                            // the valid bytes of this chunk.
                            AudioDataBuffer.position(BufferInfo.offset);
                            AudioDataBuffer.limit(BufferInfo.offset + BufferInfo.size);
                        }
                        // get(byte[]) copies exactly dst.length bytes and throws if fewer remain.
                        // The array therefore must match BufferInfo.size. It is reused while
                        // successive chunks keep the same size, and reallocated otherwise.
                        if (SourceAudioData == null || SourceAudioData.length != BufferInfo.size)
                            SourceAudioData = new byte[BufferInfo.size];
                        AudioDataBuffer.get(SourceAudioData);
                        AudioDataBuffer.clear();
                        // Releases the output buffer back to the codec.
                        AudioPlaybackTrack.MediaCodec.releaseOutputBuffer(OutputBufferIndex, false);
                        AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                        // The output encoding decides the target format and the source bit width
                        // decides the conversion. For float output, 32- and 64-bit codec data is
                        // read as IEEE float and double.
                        if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                            switch (AudioSourceBitWidth) {
                                case 16 -> AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                case 24 -> AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                case 32 -> AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                case 64 -> AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                default -> {
                                }
                            }
                            // 数据处理（音量标准化/均衡器/声相器）
                            if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) { // 输出16bit
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        // AudioDataFloat is cleared so the size and length checks
                                        // that follow use AudioData.
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = SourceAudioData;
                                }
                                case 24 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.ConvertFloatTo16Bit(
                                                DataUtils.Convert24BitToFloat(SourceAudioData));
                                }
                                // 32- and 64-bit sources are converted without digital signal
                                // processing here, even when it is enabled.
                                case 32 -> {
                                    float[] FloatData = DataUtils.Convert32BitToFloat(SourceAudioData);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(FloatData);
                                    AudioDataFloat = null;
                                }
                                case 64 -> {
                                    float[] FloatData = DataUtils.Convert64BitToFloat(SourceAudioData);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(FloatData);
                                    AudioDataFloat = null;
                                }
                                default -> {
                                }
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) { // 输出24bit
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert16BitTo24Bit(SourceAudioData);
                                }
                                case 24 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = SourceAudioData;
                                }
                                case 32 -> AudioData = DataUtils.Convert32BitTo24Bit(SourceAudioData);
                                case 64 -> AudioData = DataUtils.Convert64BitTo24Bit(SourceAudioData);
                                default -> {
                                }
                            }
                        } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) { // 输出32bit
                            switch (AudioSourceBitWidth) {
                                case 16 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert16BitTo32Bit(SourceAudioData);
                                }
                                case 24 -> {
                                    if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                        AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                        AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                        AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        AudioDataFloat = null;
                                    } else
                                        AudioData = DataUtils.Convert24BitTo32Bit(SourceAudioData);
                                }
                                // 32-bit source already matches the output format and is passed
                                // through.
                                case 32 -> AudioData = SourceAudioData;
                                case 64 -> AudioData = DataUtils.Convert64BitTo32Bit(SourceAudioData);
                                default -> {
                                }
                            }
                        }
                        // The processing time covers the bit-width conversions as well as the
                        // processing itself.
                        AudioPlayer_2.AudioOutputInformation.DigitalSignalProcessingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        try {
                            // The statistics are updated inside their own try so a failure there
                            // never stops playback.
                            if (AudioPlayer_2.AudioOutputInformation != null) {
                                if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT && AudioData != null)
                                    AudioPlayer_2.AudioOutputInformation.AudioDataSize = AudioData.length;
                                else if (AudioDataFloat != null)
                                    AudioPlayer_2.AudioOutputInformation.AudioDataSize = AudioDataFloat.length;
                                AudioPlayer_2.AudioOutputInformation.TotalReplayGain = AudioPlayer_2._DigitalSignalProcessing.TotalReplayGain;
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                        // A decode error ends the track without Release() and without the
                        // completion callback. StartEndEvent is still called.
                        AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                                "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                        return;
                    }
                    // 没有可输出的数据，结束循环
                    if (AudioDataFloat == null && AudioData == null)
                        break;
                } else if (Decoder == 0) {
                    // 输入
                    long SampleTime;
                    try {
                        AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                        long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds;
                        // Unlike the MediaCodec path, a seek here is not checked against
                        // EndMicroseconds. A seek past the end is caught by the sample-time checks
                        // that follow.
                        if (AudioPlaybackTrack.AudioFileReader != null && TSeekMicroseconds != -1L) {
                            AudioPlaybackTrack.SeekMicroseconds = -1L;
                            AudioPlaybackTrack.AudioFileReader
                                    .SeekTo(AudioPlaybackTrack.StartMicroseconds + TSeekMicroseconds);
                            AudioPlaybackTrack.AudioFileReader.Advance();
                        }
                        // A size of 0 or less means the reader has no more data. The track then
                        // ends as complete.
                        int SampleSize = AudioPlaybackTrack.AudioFileReader.ReadSampleData(0);
                        // The sample time is taken before Advance(), so it belongs to the sample
                        // just read.
                        PresentationTimeUs = AudioPlaybackTrack.AudioFileReader.GetSampleTime();
                        if (SampleSize <= 0) {
                            InputEndOfStream = true;
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                            break;
                        }
                        // A sample at or past the end is still decoded and written in this pass.
                        // The flags set here end the loop afterwards.
                        if (PresentationTimeUs >= AudioPlaybackTrack.EndMicroseconds) {
                            InputEndOfStream = true;
                            OutputEndOfStream = true;
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        if (!InputEndOfStream) {
                            AudioPlaybackTrack.AudioFileReader.Advance();
                        }

                        if (AudioDataSource == 1) { // PCM
                            if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                // In float mode only AudioDataFloat is filled, and AudioData is
                                // left as it was.
                                AudioDataFloat = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToFloatPCM();
                                AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                                if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                    AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                                if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                    AudioDataFloat = AudioPlaybackTrack.AudioFileReader
                                            .DecodeSampleDataToFloatPCM();
                                    AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                            .FinishCalculateElapsedTime();
                                    AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                                    AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                    AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                    AudioDataFloat = null;
                                } else {
                                    // Without processing, the reader decodes straight to 16-bit
                                    // bytes and no float step is involved.
                                    AudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataTo16BitBytePCM();
                                    AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                            .FinishCalculateElapsedTime();
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                                SourceAudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToBytePCM();
                                AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                                switch (AudioSourceBitWidth) {
                                    case 16 -> {
                                        if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                            AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert16BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    case 24 -> {
                                        if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                            AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = SourceAudioData;
                                        }
                                    }
                                    case 32 -> {
                                        // 格式 3：IEEE 浮点
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                                AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                // Without processing, the raw IEEE float bytes go
                                                // straight to 24-bit through the byte[] overload.
                                                AudioData = DataUtils.ConvertFloatTo24Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert32BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    case 64 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                                AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertDoubleTo24Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert64BitTo24Bit(SourceAudioData);
                                        }
                                    }
                                    default -> {
                                    }
                                }
                            } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) {
                                SourceAudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToBytePCM();
                                AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                                switch (AudioSourceBitWidth) {
                                    case 16 -> {
                                        if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert16BitToFloat(SourceAudioData);
                                            AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert16BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    case 24 -> {
                                        if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                            AudioDataFloat = DataUtils.Convert24BitToFloat(SourceAudioData);
                                            AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                            AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                            AudioDataFloat = null;
                                        } else {
                                            AudioData = DataUtils.Convert24BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    case 32 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert32BitIEEEFloatToFloat(SourceAudioData);
                                                AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertFloatTo32Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = SourceAudioData;
                                        }
                                    }
                                    case 64 -> {
                                        if (AudioPlaybackTrack.AudioFileReader.AudioFormat.AudioFormat == 3) {
                                            if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                                AudioDataFloat = DataUtils.Convert64BitIEEEDoubleToFloat(SourceAudioData);
                                                AudioDataFloat = AudioPlayer_2._DigitalSignalProcessing.Process(AudioDataFloat);
                                                AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                                AudioDataFloat = null;
                                            } else {
                                                AudioData = DataUtils.ConvertDoubleTo32Bit(SourceAudioData);
                                            }
                                        } else {
                                            AudioData = DataUtils.Convert64BitTo32Bit(SourceAudioData);
                                        }
                                    }
                                    default -> {
                                    }
                                }
                            }

                            // 没有数据，结束循环
                            if (AudioDataFloat == null && AudioData == null) {
                                InputEndOfStream = true;
                                OutputEndOfStream = true;
                                AudioPlayer_2.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                        AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                continue;
                            }
                        } else if (AudioDataSource == 2) { // DSD
                            if (OutputDSDMethod == 3) { // DSD 转 PCM
                                AudioDataFloat = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToFloatPCMFromDSD();
                                AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                                // 没有数据，结束循环
                                if (AudioDataFloat == null) {
                                    InputEndOfStream = true;
                                    OutputEndOfStream = true;
                                    AudioPlayer_2.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                    continue;
                                }
                                if (AudioPlayer_2.EnableDigitalSignalProcessing) {
                                    // The return value is not used, so only changes made to
                                    // AudioDataFloat itself take effect.
                                    AudioPlayer_2._DigitalSignalProcessing.ProcessForDSD(AudioDataFloat);
                                }
                                // Encodings without a case of their own fall back to
                                // AudioPlaybackBitWidth, where 64 is also written as 32-bit. With
                                // float output, AudioDataFloat is written unchanged.
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                                    AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                                    AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_32BIT) {
                                    AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                } else if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT) {
                                    switch (AudioPlaybackBitWidth) {
                                        case 16 -> AudioData = DataUtils.ConvertFloatTo16Bit(AudioDataFloat);
                                        case 24 -> AudioData = DataUtils.ConvertFloatTo24Bit(AudioDataFloat);
                                        case 32 -> AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        case 64 -> AudioData = DataUtils.ConvertFloatTo32Bit(AudioDataFloat);
                                        default -> {
                                        }
                                    }
                                }
                            } else if (OutputDSDMethod == 0) { // 直接输出 DSD
                                // Raw DSD bytes go to the output as they are. No digital signal
                                // processing is applied on this path.
                                AudioData = AudioPlaybackTrack.AudioFileReader.DecodeSampleDataToDSDBigEndian();
                                AudioPlayer_2.AudioOutputInformation.DecodingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                        .FinishCalculateElapsedTime();
                                // 没有数据，结束循环
                                if (AudioData == null) {
                                    InputEndOfStream = true;
                                    OutputEndOfStream = true;
                                    AudioPlayer_2.RunOnProcess(PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                                    continue;
                                }
                            }
                        }
                        AudioPlayer_2.AudioOutputInformation.DigitalSignalProcessingElapsedTime = AudioPlayer_2.AudioOutputInformation
                                .FinishCalculateElapsedTime();
                        try {
                            if (AudioPlayer_2.AudioOutputInformation != null) {
                                if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT && AudioData != null)
                                    AudioPlayer_2.AudioOutputInformation.AudioDataSize = AudioData.length;
                                else if (AudioDataFloat != null)
                                    AudioPlayer_2.AudioOutputInformation.AudioDataSize = AudioDataFloat.length;
                                AudioPlayer_2.AudioOutputInformation.TotalReplayGain = AudioPlayer_2._DigitalSignalProcessing.TotalReplayGain;
                            }
                        } catch (Exception ex) {
                        }

                        // 没有可输出的数据，结束循环
                        if (AudioDataFloat == null && AudioData == null)
                            break;

                        // This is read after Advance(), so it is the time of the next sample. The
                        // loop stops once that sample reaches EndMicroseconds.
                        SampleTime = AudioPlaybackTrack.AudioFileReader.GetSampleTime();
                    } catch (Exception ex) {
                        AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                                "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                        return;
                    }
                    if (SampleTime >= AudioPlaybackTrack.EndMicroseconds) {
                        InputEndOfStream = true;
                        OutputEndOfStream = true;
                    }
                }
                try {
                    // A pause that arrives while a chunk is decoding is waited out here without
                    // pausing the output. The decoded chunk is then written after resume.
                    if (!AudioPlaybackTrack.Playing) {
                        try {
                            while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit
                                    && (AudioPlaybackTrack.HasMusic && !OutputEndOfStream))
                                Thread.sleep(1000 / 24);
                        } catch (Exception ex) {
                        }
                    }
                    // For float output the length is in samples, otherwise in bytes.
                    // CalculationPresentationTimeUs receives it together with the encoding.
                    AudioLenght = AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT ? AudioDataFloat.length
                            : AudioData.length;
                    long _PresentationTimeUs = AudioPlaybackTrack.CalculationPresentationTimeUs(PresentationTimeUs,
                            AudioPlaybackSampleRate, AudioPlaybackEncoding, AudioSourceChannels, AudioLenght);
                    AudioPlayer_2.RunOnProcess(_PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                            AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                } catch (Exception ex) {
                    AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                            "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                    return;
                }
                // With no output track at all, progress is still reported and decoding keeps
                // running, but nothing is written.
                if (AudioPlayer_2.AudioTrack == null && AudioPlayer_2.HiResAudioTrack == null
                        && AudioPlayer_2.USBAudioTrack == null)
                    continue;
                // Chunks timed before StartMicroseconds are decoded but never written. Seeking to
                // the previous sync sample can land before the requested point, so this drops the
                // lead-in audio.
                if (PresentationTimeUs < AudioPlaybackTrack.StartMicroseconds)
                    continue;
                try {
                    AudioPlayer_2.AudioOutputInformation.BeginCalculateElapsedTime();
                    if (AudioData == null && AudioDataFloat == null)
                        continue;
                    // Leaving this labelled block with "break Output" falls through to the break
                    // below and ends the track. The normal path reaches the continue at its end
                    // and goes on to the next chunk.
                    Output:
                    {
                        if (AudioPlayer_2.AudioTrack == null
                                && AudioPlayer_2.HiResAudioTrack == null
                                && AudioPlayer_2.USBAudioTrack == null)
                            break Output;
                        // PlayerAPI 0 is AudioTrack, 1 is Hi-Res AudioTrack and 3 is USB audio.
                        // Any other value writes nothing, yet the chunk still counts as output and
                        // the loop continues.
                        if (AudioPlaybackTrack.PlayerAPI == 0) { // AudioTrack
                            if (AudioPlayer_2.AudioTrack == null)
                                break Output;
                            // Holding the track's monitor serialises this write with any other
                            // code that locks the same object.
                            synchronized (AudioPlayer_2.AudioTrack) {
                                int WriteResult = 0;
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                    if (AudioDataFloat.length > 0) {
                                        // The last argument 0 selects blocking mode, so the write
                                        // waits until the track accepts the data. This paces the
                                        // decode loop to the playback rate.
                                        WriteResult = AudioPlayer_2.AudioTrack
                                                .write(AudioDataFloat, 0, AudioDataFloat.length, 0);
                                    }
                                } else {
                                    if (AudioData.length > 0) {
                                        WriteResult = AudioPlayer_2.AudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    }
                                }
                                // Only -3 stops playback. Other negative results are ignored and
                                // the loop keeps writing.
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("AudioTrack 写入参数错误", 1);
                                    break Output;
                                }
                            }
                        } else if (AudioPlaybackTrack.PlayerAPI == 1) { // Hi-Res AudioTrack
                            if (AudioPlayer_2.HiResAudioTrack == null)
                                break Output;
                            synchronized (AudioPlayer_2.HiResAudioTrack) {
                                int WriteResult = 0;
                                if (AudioPlaybackEncoding == AudioFormat.ENCODING_PCM_FLOAT) {
                                    if (AudioDataFloat.length > 0) {
                                        WriteResult = AudioPlayer_2.HiResAudioTrack.write(AudioDataFloat, 0,
                                                AudioDataFloat.length);
                                    }
                                } else {
                                    if (AudioData.length > 0) {
                                        WriteResult = AudioPlayer_2.HiResAudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    }
                                }
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("Hi-Res AudioTrack 写入参数错误", 1);
                                    break Output;
                                }
                            }
                        } else if (AudioPlaybackTrack.PlayerAPI == 3) { // USB 音频
                            if (AudioPlayer_2.USBAudioTrack == null)
                                break Output;
                            int WriteResult = 0;
                            // The USB output only accepts integer PCM. With float output nothing
                            // is written, WriteResult stays 0, and decoding continues.
                            if (AudioPlaybackEncoding != AudioFormat.ENCODING_PCM_FLOAT) {
                                if (AudioData.length > 0) {
                                    // Stereo data is written as is. Any other channel count is
                                    // first passed through the track's AudioChannelsMixer.
                                    if (AudioSourceChannels == 2) {
                                        WriteResult = AudioPlayer_2.USBAudioTrack.write(AudioData, 0,
                                                AudioData.length);
                                    } else {
                                        byte[] MixedAudioData = AudioPlaybackTrack.AudioChannelsMixer.Mixer(AudioData);
                                        WriteResult = AudioPlayer_2.USBAudioTrack.write(MixedAudioData, 0,
                                                MixedAudioData.length);
                                    }
                                }
                            }
                            // On the USB path any result other than 0 counts as a failure and ends
                            // playback after an alert.
                            if (WriteResult != 0) {
                                if (WriteResult == -3) {
                                    Alert.showAlertMessageInUIThread("USB AudioTrack 写入参数错误", 1);
                                } else {
                                    Alert.showAlertMessageInUIThread("USB AudioTrack 写入错误：" + WriteResult, 1);
                                }
                                break Output;
                            }
                        }
                        // Output time is recorded only after a successful write.
                        AudioPlayer_2.AudioOutputInformation.AudioOutputElapsedTime = AudioPlayer_2.AudioOutputInformation.FinishCalculateElapsedTime();
                        continue;
                    }
                    // 写入失败或没有可用的输出，结束播放
                    break;
                } catch (Exception ex) {
                    AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("输出音频数据异常：" + ex.toString(), 1);
                    ExceptionActivity.startExceptionActivityNoClearTask(Application.context,
                            "输出音频数据异常：\n" + ExceptionHandler.GetCrashInformation(ex));
                    return;
                }
            }
            if (Decoder == 2) { // MediaPlayer
                if (AudioPlaybackTrack.MediaPlayer == null) {
                    AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("MediaPlayer = null");
                    return;
                }
                // On completion the player only pauses. The end is then detected by polling the
                // position and isPlaying() in the loop below.
                AudioPlaybackTrack.MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (AudioPlaybackTrack.MediaPlayer == null)
                            return;
                        AudioPlaybackTrack.MediaPlayer.pause();
                    }
                });
                if (Decoder == 2) {
                    if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                        long TSeekMicroseconds = PresentationTimeUs + 0;
                        if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                        AudioPlaybackTrack.MediaPlayer
                                .seekTo((int) (TSeekMicroseconds) / 1000);
                    }
                }
                if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                    long TSeekMicroseconds = PresentationTimeUs + 0;
                    if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                        AudioPlaybackTrack.PlaybackComplete = true;
                    }
                    AudioPlaybackTrack.MediaPlayer
                            .seekTo((int) (TSeekMicroseconds) / 1000);
                }
                // The seeks around start() only act when PresentationTimeUs is above 0.
                AudioPlaybackTrack.MediaPlayer.start();
                if (AudioPlaybackTrack.MediaPlayer != null && PresentationTimeUs > 0) {
                    long TSeekMicroseconds = PresentationTimeUs + 0;
                    if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                        AudioPlaybackTrack.PlaybackComplete = true;
                    }
                    AudioPlaybackTrack.MediaPlayer
                            .seekTo((int) (TSeekMicroseconds) / 1000);
                }

                // 等待输出完成
                while (Decoder == 2 && !OutputEndOfStream && !AudioPlaybackTrack.PlaybackThreadExit) {
                    if (!AudioPlaybackTrack.Playing) {
                        if (AudioPlaybackTrack.MediaPlayer != null) {
                            AudioPlaybackTrack.MediaPlayer.pause();
                        }
                        AudioPlayer_2.RunOnStateChange(false);
                        while (!AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit) {
                            try {
                                if (!AudioPlaybackTrack.HasMusic || OutputEndOfStream) {
                                    break;
                                }
                                // While paused, the thread polls every 1000 / 60 = 16 ms.
                                Thread.sleep(1000 / 60);
                            } catch (Exception ex) {
                            }
                        }
                        // Playback resumes only when playing again and not exiting. Losing the
                        // music or exiting ends the track.
                        if (AudioPlaybackTrack.Playing && !AudioPlaybackTrack.PlaybackThreadExit) {
                            if (AudioPlaybackTrack.MediaPlayer != null) {
                                AudioPlaybackTrack.MediaPlayer.start();
                            }
                            AudioPlayer_2.RunOnStateChange(true);
                        } else {
                            OutputEndOfStream = true;
                        }
                    }
                    if (InputEndOfStream || OutputEndOfStream || AudioPlaybackTrack.PlaybackComplete || (AudioPlaybackTrack.MediaPlayer == null))
                        break;

                    try {
                        if (AudioPlaybackTrack.MediaPlayer != null && AudioPlaybackTrack.SeekMicroseconds != -1) {
                            // The seek is relative to the start. The sum is turned into
                            // milliseconds for seekTo(int), for example (5,000,000 + 30,000,000) /
                            // 1000 = 35,000 ms.
                            long TSeekMicroseconds = AudioPlaybackTrack.SeekMicroseconds + 0;
                            if (TSeekMicroseconds >= AudioPlaybackTrack.EndMicroseconds) {
                                AudioPlaybackTrack.PlaybackComplete = true;
                                break;
                            }
                            PresentationTimeUs = (AudioPlaybackTrack.StartMicroseconds
                                    + AudioPlaybackTrack.SeekMicroseconds) / 1000L;
                            AudioPlaybackTrack.MediaPlayer.seekTo((int) PresentationTimeUs);
                            AudioPlaybackTrack.SeekMicroseconds = -1;
                        }
                        // getCurrentPosition() returns milliseconds, so the value is scaled back
                        // to microseconds.
                        PresentationTimeUs = AudioPlaybackTrack.MediaPlayer.getCurrentPosition() * 1000L;
                        if (PresentationTimeUs >= AudioPlaybackTrack.EndMicroseconds) {
                            OutputEndOfStream = true;
                        }
                        // With no chunk at hand, a fixed length of 80 is passed.
                        long _PresentationTimeUs = AudioPlaybackTrack.CalculationPresentationTimeUs(PresentationTimeUs,
                                AudioPlaybackSampleRate, AudioPlaybackEncoding, AudioSourceChannels,
                                80);
                        AudioPlayer_2.RunOnProcess(_PresentationTimeUs - AudioPlaybackTrack.StartMicroseconds,
                                AudioPlaybackTrack.EndMicroseconds - AudioPlaybackTrack.StartMicroseconds);
                        // A position before the start leaves the loop without marking the track
                        // complete. A position at or past the end is caught by the final check
                        // after the loop.
                        if (PresentationTimeUs >= AudioPlaybackTrack.StartMicroseconds
                                && PresentationTimeUs < AudioPlaybackTrack.EndMicroseconds) {
                            // While the player runs, or the user has paused it, the thread waits
                            // 20 ms and polls again. If the player stopped while still meant to be
                            // playing, the track is treated as complete.
                            if (!AudioPlaybackTrack.Playing || AudioPlaybackTrack.MediaPlayer.isPlaying()) {
                                synchronized (MediaPlayWait) {
                                    MediaPlayWait.wait(20);
                                    continue;
                                }
                            }
                            AudioPlaybackTrack.PlaybackComplete = true;
                        }
                    } catch (Exception ex) {
                        AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                        Alert.showAlertMessageInUIThread("解码音频异常：" + ex, 1);
                        return;
                    }
                    break;
                }
            }

            // Reaching EndMicroseconds always marks the track complete. An EndMicroseconds of 0 or
            // less also shows the timing values in an alert.
            if ((PresentationTimeUs + 0) >= AudioPlaybackTrack.EndMicroseconds) {
                if (AudioPlaybackTrack.EndMicroseconds <= 0)
                    Alert.showAlertMessageInUIThread("PlaybackComplete: " + AudioPlaybackTrack.PlaybackComplete
                            + "\nPresentationTimeUs：" + PresentationTimeUs + "\nStartMicroseconds："
                            + AudioPlaybackTrack.StartMicroseconds + "\nSeekMicroseconds："
                            + AudioPlaybackTrack.SeekMicroseconds + "\nEndMicroseconds: "
                            + AudioPlaybackTrack.EndMicroseconds);
                AudioPlaybackTrack.PlaybackComplete = true;
            }
            // Release() runs only if the track is still playing. A track that ends while paused is
            // not released here.
            if (AudioPlaybackTrack.Playing) {
                try {
                    AudioPlaybackTrack.Release();
                } catch (Exception ex) {
                    AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
                    Alert.showAlertMessageInUIThread("释放内存异常：" + ex.toString());
                    return;
                }
            }
            // The completion callback runs only for complete tracks. An error in it is shown but
            // does not skip StartEndEvent.
            try {
                if (AudioPlaybackTrack.PlaybackComplete)
                    AudioPlayer_2.RunPlaybackCompleteRunnable();
            } catch (Exception ex) {
                Alert.showAlertMessageInUIThread("OnPlaybackComplete Error：" + ex.toString(), 1);
            }

            // Every normal exit ends with StartEndEvent, and so does every error return except the
            // MediaPlayer-null case.
            AudioPlayer_2.StartEndEvent(AudioPlaybackTrack);
        }

        /**
         * Each call handles one track. An interrupted take shows an alert and returns, and run()
         * then waits for the next track.
         */
        public void RunInner() {
            AudioPlaybackTrack AudioPlaybackTrack = null;
            try {
                // 阻塞直到队列中有音轨
                AudioPlaybackTrack = Queue.take();
            } catch (InterruptedException E) {
                Alert.showAlertMessageInUIThread(E.toString());
                return;
            }
            try {
                Playback(AudioPlaybackTrack);
            } catch (Exception E) {
                Alert.showAlertMessageInUIThread(E.toString());
            }
        }

        @Override
        public void run() {
            // The OS scheduling priority is set to default, and the Java thread priority is set to
            // maximum.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The thread never ends. It plays queued tracks one after another.
            while (true)
                RunInner();
        }

        /**
         * Pooled track objects are reused. A new one is created only when the pool is empty.
         */
        public AudioPlaybackTrack ObtainAudioPlaybackTrack() {
            AudioPlaybackTrack _AudioPlaybackTrack = AudioPlaybackTrackPool.acquire();
            if (_AudioPlaybackTrack == null) {
                _AudioPlaybackTrack = new AudioPlaybackTrack(AudioPlayer_2);
            }
            return _AudioPlaybackTrack;
        }

        /**
         * 释放音轨的解码器与其他资源，并放回对象池
         */
        public void ReleaseRequest(AudioPlaybackTrack AudioPlaybackTrack) {
            // The codec and other resources are freed before the object goes back to the pool, so
            // a reused track holds no old decoder.
            AudioPlaybackTrack.ReleaseCodec();
            AudioPlaybackTrack.ReleaseOther();
            AudioPlaybackTrackPool.release(AudioPlaybackTrack);
        }

        /**
         * put() blocks while 10 tracks are already queued. An interrupt there becomes an unchecked
         * exception.
         */
        public void Enqueue(AudioPlaybackTrack AudioPlaybackTrack) {
            try {
                // 将音轨添加到队列中
                Queue.put(AudioPlaybackTrack);
            } catch (InterruptedException E) {
                throw new RuntimeException("Failed to enqueue AudioPlaybackTrack", E);
            }
        }
    }

    public interface HiResOutputTest {

        void OnTestBegin();

        void OnTestEnd();
    }

    public interface OnBeginPlaybackListener {

        /**
         * 播放开始时触发的事件 PlaybackTime：播放时间 / us EndMicrosecodes：音乐总时间 / us
         */
        void OnBegin(boolean Playing, long PlaybackTime, long EndMicrosecodes);
    }

    public interface OnPlaybackProcessListener {

        /**
         * 播放进度变化时触发的事件 PlaybackTime：播放时间 / us EndMicrosecodes：音乐总时间 / us
         */
        void OnProcess(long PlaybackTime, long EndMicrosecodes);
    }

    public interface OnPlaybackStateChangeListener {

        /**
         * 播放状态发生变化时触发的事件
         */
        void OnStateChange(boolean Playing);
    }

    private static class PreferredMixerAttributesChangedListener
            implements AudioManager.OnPreferredMixerAttributesChangedListener {
        @Override
        public void onPreferredMixerAttributesChanged(AudioAttributes attributes, AudioDeviceInfo device,
                AudioMixerAttributes mixerAttributes) {
        }
    }
}
