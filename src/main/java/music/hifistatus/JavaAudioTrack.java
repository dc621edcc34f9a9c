/*
 * Plays audio through an Android AudioTrack in streaming mode, behind the AudioPlaybackBase
 * interface. The constructor creates the one track that every other member forwards to. It uses
 * the builder on API 26 and later and the legacy constructor on older devices. Both write
 * overloads are non-blocking, so one call may accept less than it was given. getMinBufferSize lets
 * a caller choose bufferSizeInBytes before it constructs the track, and finalize releases the
 * track if the owner did not.
 */
package music.hifistatus;

import Player.AudioTrackHelper;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;

public class JavaAudioTrack extends AudioPlaybackBase
{
    /**
     * Set once in the constructor and used by every instance method; it is cleared only in
     * finalize.
     */
    private AudioTrack audioTrack;

    private static final String TAG = "Java AudioTrack";

    @Override
    public String GetName() {
        return TAG;
    }

    @Override
    public String GetDisplayName() {
        return TAG;
    }

    public JavaAudioTrack(AudioAttributes audioAttributes,
            AudioFormat audioFormat,
            int bufferSizeInBytes) {
        super();

        // The builder path with setPerformanceMode needs API 26 (O). Older devices get the
        // five-argument constructor with the same attributes, format, buffer size and stream mode.
        // Session id 0 asks the system to allocate a new session, which getAudioSessionId then
        // reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(bufferSizeInBytes)
                    .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_NONE)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setSessionId(0)
                    .build();
        } else {
            this.audioTrack = new AudioTrack(audioAttributes,
                    audioFormat,
                    bufferSizeInBytes,
                    AudioTrack.MODE_STREAM,
                    0);
        }
    }

    @Override
    public int getAudioSessionId() {
        return audioTrack.getAudioSessionId();
    }

    @Override
    public int getState() {
        return audioTrack.getState();
    }

    @Override
    public int getAudioFormat() {
        return audioTrack.getAudioFormat();
    }

    @Override
    public int getSampleRate() {
        return audioTrack.getSampleRate();
    }

    @Override
    public int getChannelCount() {
        return audioTrack.getChannelCount();
    }

    @Override
    public int getChannelConfiguration() {
        return audioTrack.getChannelConfiguration();
    }

    @Override
    public int getPlaybackRate() {
        return audioTrack.getPlaybackRate();
    }

    @Override
    public int getLatency() {
        return AudioTrackHelper.GetLatency(audioTrack);
    }

    @Override
    public int write(float[] audioData, int offsetInFloats, int sizeInFloats) {
        // WRITE_NON_BLOCKING returns at once with the number of floats actually queued. That can
        // be less than sizeInFloats, and is 0 when the buffer is full, or a negative error code.
        // Callers must resubmit the remainder. Float data only suits a track built with a float
        // PCM encoding.
        return audioTrack.write(audioData, offsetInFloats, sizeInFloats,
                AudioTrack.WRITE_NON_BLOCKING);
    }

    @Override
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Same non-blocking rule, counted in bytes. For example, offering 4096 bytes into a buffer
        // with 1024 free returns 1024, and the caller must send the other 3072 later.
        return audioTrack.write(audioData, offsetInBytes, sizeInBytes,
                AudioTrack.WRITE_NON_BLOCKING);
    }

    @Override
    public void play() throws Exception {
        audioTrack.play();
    }

    @Override
    public void pause() throws Exception {
        audioTrack.pause();
    }

    @Override
    public void stop() throws Exception {
        audioTrack.stop();
    }

    @Override
    public void flush() throws Exception {
        audioTrack.flush();
    }

    @Override
    public void release() throws Exception {
        audioTrack.release();
    }

    @Override
    public void setVolume(float volume) throws Exception {
        audioTrack.setVolume(volume);
    }

    /**
     * Static, so it can run before any track exists. Android returns a negative error code when
     * the rate, channel mask or encoding is unsupported, so check the sign before passing the
     * value to the constructor.
     */
    public static int getMinBufferSize(int sampleRate,
            int channelConfig,
            int audioFormat) {
        return AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releasing here frees the native track even when no one called release. Releasing an
        // already released AudioTrack is allowed by Android.
        try {
            release();
            audioTrack = null;
        } finally {
            super.finalize();
        }
    }
}
