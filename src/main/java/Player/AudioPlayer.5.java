package Player;
import Util.Pools;
import android.media.AudioFormat;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioPlayer {
    private android.media.AudioTrack AudioTrack;
    private NativeAudio.AudioTrack HiResAudioTrack;
    private USB.Audio.AudioTrack USBAudioTrack;

    private AudioPlaybackTrack AudioPlaybackTrack;

    AudioPlaybackThread AudioPlaybackThread = null;
    /**
     * Starts only the track matching PlayerAPI. Other values, or a null track for that API, start
     * nothing. The USB track gets no silence written.
     */
    protected void StartAudioOutput(final AudioPlaybackTrack AudioPlaybackTrack) {
        final boolean WriteSilentAudioData = AudioPlaybackTrack.WriteSilentAudioData;
        if (AudioPlaybackTrack.PlayerAPI == 0 && AudioTrack != null) {
            AudioTrack.play();
            if (WriteSilentAudioData) {
                WriteSilentAudioData(AudioPlaybackTrack, 1);
            }
        } else if (AudioPlaybackTrack.PlayerAPI == 1 && HiResAudioTrack != null) {
            HiResAudioTrack.play();
            if (WriteSilentAudioData) {
                WriteSilentAudioData(AudioPlaybackTrack, 1);
            }
        } else if (AudioPlaybackTrack.PlayerAPI == 3 && USBAudioTrack != null) {
            USBAudioTrack.play();
        }
    }
    /**
     * Writes DurationMillis of zeroed PCM in the track's own format, only for PlayerAPI 0 or 1.
     * Any exception shows an alert instead of propagating.
     */
    protected void WriteSilentAudioData(final AudioPlaybackTrack AudioPlaybackTrack, final int DurationMillis) {
        try {
            final int SampleRate = AudioPlaybackTrack.AudioPlaybackSampleRate;
            final int BitWidth = AudioPlaybackTrack.AudioPlaybackBitWidth;
            final int Channels = AudioPlaybackTrack.AudioPlaybackChannels;
            final int Format = AudioPlaybackTrack.AudioPlaybackFormat;
            final int BitDepth;
            if (Format == AudioFormat.ENCODING_PCM_16BIT) {
                BitDepth = 16;
            } else if (Format == AudioFormat.ENCODING_PCM_24BIT_PACKED) {
                BitDepth = 24;
            } else if (Format == AudioFormat.ENCODING_PCM_FLOAT) {
                BitDepth = 32;
            } else {
                // Unsupported encoding: nothing to write
                return;
            }

            final double DurationSeconds = DurationMillis / 1000d;
            final int BytesSample = BitDepth / 8;
            // Fractions of a sample are truncated, so 44100 Hz for 1 ms gives 44 samples.
            final int TotalSamples = (int) (SampleRate * DurationSeconds);
            // Byte count is samples × bytes per sample × channels, so 48000 Hz, 1 ms, 16-bit
            // stereo gives 48 × 2 × 2 = 192 bytes.
            final int BufferSize = TotalSamples * BytesSample * Channels;
            if (Format == AudioFormat.ENCODING_PCM_FLOAT) {
                // Float samples are 4 bytes, so this holds one value per sample per channel, 96
                // for 48000 Hz stereo at 1 ms.
                final float[] SilentAudioData = new float[BufferSize / 4];
                if (AudioPlaybackTrack.PlayerAPI == 0 && AudioTrack != null) {
                    AudioTrack.write(SilentAudioData, 0, SilentAudioData.length, android.media.AudioTrack.WRITE_BLOCKING);
                } else if (AudioPlaybackTrack.PlayerAPI == 1 && HiResAudioTrack != null) {
                    HiResAudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                }
            } else {
                final byte[] SilentAudioData = new byte[BufferSize];
                if (AudioPlaybackTrack.PlayerAPI == 0 && AudioTrack != null) {
                    AudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                } else if (AudioPlaybackTrack.PlayerAPI == 1 && HiResAudioTrack != null) {
                    HiResAudioTrack.write(SilentAudioData, 0, SilentAudioData.length);
                }
            }
        } catch (Exception e) {
            ShowAlertMessage("写入静音数据错误");
        }
    }
    /**
     * Flush, pause and play act on every non-null track regardless of PlayerAPI.
     */
    protected void OutputFlush() {
        if (AudioTrack != null) {
            AudioTrack.flush();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.flush();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.flush();
        }
    }
    protected void OutputPause() {
        if (AudioTrack != null) {
            AudioTrack.pause();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.pause();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.pause();
        }
    }
    protected void OutputPlay() {
        if (AudioTrack != null) {
            AudioTrack.play();
        }
        if (HiResAudioTrack != null) {
            HiResAudioTrack.play();
        }
        if (USBAudioTrack != null) {
            USBAudioTrack.play();
        }
    }



    static class AudioPlaybackThread extends Thread {
        private AudioPlayer AudioPlayer;

        private ArrayBlockingQueue<AudioPlaybackTrack> Queue = new ArrayBlockingQueue<>(10);
        private Pools.SynchronizedPool<Player.AudioPlaybackTrack> AudioPlaybackTrackPool = new Pools.SynchronizedPool<>(10);

        /**
         * The thread starts from the constructor at maximum priority. The queue and the pool each
         * hold at most 10 tracks.
         */
        public AudioPlaybackThread(final AudioPlayer AudioPlayer) {
            if (AudioPlayer == null) {
                throw new IllegalArgumentException("AudioPlayer = null");
            }
            this.AudioPlayer = AudioPlayer;
            setName("AudioPlaybackThread");
            setPriority(MAX_PRIORITY);
            start();
        }
        /**
         * Release runs only when IsCanPlayback is set. Both flags are cleared or set either way.
         */
        public void StartEndEvent(final AudioPlaybackTrack AudioPlaybackTrack) {
            AudioPlaybackTrack.InAudioPlaybackProgress = false;
            AudioPlaybackTrack.PlaybackThreadExit = true;
            if (AudioPlaybackTrack.IsCanPlayback) {
                AudioPlaybackTrack.Release();
            }
        }
    }

    // Busy-waits for the given time instead of sleeping, for finer timing
    public static void DelayForNano(final long NanoSleepTime) {
        // Holds the CPU for the whole wait. Zero or negative values return at once.
        long NowTime = System.nanoTime();
        final long EndTime = NowTime + NanoSleepTime;
        while (NowTime < EndTime) {
            NowTime = System.nanoTime();
        }
    }
    public static void DelayForMilli(final long MilliSleepTime) {
        // For example, 5 ms becomes 5,000,000 ns. The long literal keeps the multiply in long
        // arithmetic.
        DelayForNano(1000000L * MilliSleepTime);
    }
}
