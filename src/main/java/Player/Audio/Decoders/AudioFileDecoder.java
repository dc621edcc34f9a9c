/*
 * Holds the audio file, source format and duration handed to parse, without reading from the file.
 * Playback calls are accepted and do nothing, completion is reported at once and position as zero.
 * isSupported answers false for every MIME, so AudioDecoder.create moves on to the next decoder.
 */
package Player.Audio.Decoders;

import Audio.AudioFile;

import Player.Audio.AudioPlayerConfiguration;
import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Decoders.Models.AudioDecoder;

public class AudioFileDecoder extends AudioDecoder {

    private AudioFile audioFile;
    private AudioDataFormat sourceFormat;
    private long sourceDuration;

    public AudioFileDecoder() {
    }

    public AudioFileDecoder(AudioPlayerConfiguration playerConfiguration) {
    }

    public AudioFileDecoder(AudioPlayerConfiguration playerConfiguration, AudioFile audioFile, AudioDataFormat sourceFormat, long sourceDuration) {
        // Stores the arguments through parse; the configuration argument is not kept.
        parse(playerConfiguration, audioFile, sourceFormat, sourceDuration);
    }

    public void parse(AudioPlayerConfiguration playerConfiguration, AudioFile audioFile, AudioDataFormat sourceFormat, long sourceDuration) {
        this.audioFile = audioFile;
        this.sourceFormat = sourceFormat;
        this.sourceDuration = sourceDuration;
    }

    @Override
    public boolean isDecodeCompleted() {
        // A caller that polls for completion sees this decoder as finished before any start call.
        return true;
    }

    @Override
    public long getCurrentPosition() {
        return 0L;
    }

    @Override
    public void seeTo(long seekMicroseconds) {
    }

    @Override
    public void setLooping(boolean loop) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public static boolean isSupported(String MIME) {
        return false;
    }
}
