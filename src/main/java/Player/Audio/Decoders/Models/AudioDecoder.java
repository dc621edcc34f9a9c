/*
 * Base for audio decoders: holds a validity flag that subclasses set once they are ready, declares
 * the playback and position calls each decoder answers, and picks a subclass by MIME in create.
 */
package Player.Audio.Decoders.Models;

import Player.Audio.Decoders.AudioFileDecoder;
import Player.Audio.Decoders.MediaCodecDecoder;

public abstract class AudioDecoder {
    /**
     * False until a subclass calls setValid(true).
     */
    private boolean isValid;

    /**
     * Asks AudioFileDecoder, then MediaCodecDecoder, and returns an unconfigured instance of the
     * first that accepts the MIME, or null. With both isSupported methods as shown, the result is
     * null for every MIME.
     */
    public static AudioDecoder create(String MIME) {
        if (AudioFileDecoder.isSupported(MIME)) {
            return new AudioFileDecoder();
        } else if (MediaCodecDecoder.isSupported(MIME)) {
            return new MediaCodecDecoder();
        } else {
            return null;
        }
    }

    public abstract boolean isDecodeCompleted();

    public abstract long getCurrentPosition();

    public abstract void seeTo(long seekMicroseconds);

    public abstract void setLooping(boolean loop);

    public abstract void prepare();

    public abstract void start();

    public abstract void stop();

    public abstract void reset();

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void destroy() {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
