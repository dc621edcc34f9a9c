package Audio.Models;

// This is an abstract base class that specifies a simple set of universal audio
// properties. Format specific subclasses override the getters below; the
// ReadStyle passed to the constructor tells how much effort to spend reading them.

public abstract class AudioProperties implements Lifecycle {
    /**
     * The style is not stored here; a subclass that reads differently per ReadStyle must keep the
     * value itself.
     */
    protected AudioProperties(ReadStyle style) {

    }

    public static final String TAG = "AudioProperties";

    public enum ReadStyle {

        /// Reads the minimum amount of information needed to retrieve the audio
        /// properties.
        Fast,

        /// Reads a more accurate set of information, but takes longer.
        Average,

        /// Reads the most accurate set of information, significantly longer.
        Accurate
    }

    /// Returns the audio length in seconds.
    ///
    /// \see lengthInMilliseconds
    public int length() {
        return lengthInSeconds();
    }

    public int lengthInSeconds() {
        // Integer division truncates toward zero, so 1999 ms gives 1 second. The base
        // lengthInMilliseconds() returns 0, so every length is 0 unless a subclass overrides it.
        return lengthInMilliseconds() / 1000;
    }

    public int lengthInMilliseconds() {
        return 0;
    }

    /// Returns the bitrate of the file.
    public int bitrate() { return 0; }

    /// Returns the sample rate in Hz.
    public int sampleRate() {
        return 0;
    }

    /// Returns the number of audio channels.
    public int channels() { return 0; }

    public int bitsPerSample() { return 0; }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize() runs even when destroy() throws.
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
