package Audio.Models;

/**
 * Walks a stream one sample at a time and copies each sample into a caller-supplied byte array at
 * the given offset. Unlike Extractor, which fills a ByteBuffer.
 */
public abstract class Decoder{

    /**
     * Advances to the next sample. Returns false if no more sample are available (end of stream).
     */
    public abstract boolean advance();

    /**
     * Returns the size of the current sample.
     */
    public abstract long getSampleSize();

    /**
     * Returns the current sample information as a blob of bytes into {@code buffer}.
     */
    public abstract int readSampleData(byte[] buffer, int offset);

    /**
     * Returns the presentation time of the current sample.
     */
    public abstract long getSampleTime();

    /**
     * Returns the current sample's flags.
     *
     * @see #SAMPLE_FLAG_SYNC
     * @see #SAMPLE_FLAG_ENCRYPTED
     * @see #SAMPLE_FLAG_PARTIAL_FRAME
     */
    public abstract int getSampleFlags();

    /**
     * Reports cache state separately from advance(), which reports end of stream for the current
     * read position.
     */
    public abstract boolean hasCacheReachedEndOfStream();

    public abstract long getCachedDuration();

    private static final String TAG = Decoder.class.getCanonicalName();

    /**
     * The sample holds a synchronization sample.
     */
    public static final int SAMPLE_FLAG_SYNC = 1;

    /**
     * The sample is (at least partially) encrypted.
     */
    public static final int SAMPLE_FLAG_ENCRYPTED = 2;

    /**
     * The sample is partially encoded, see also {@link #advance()}.
     */
    public static final int SAMPLE_FLAG_PARTIAL_FRAME = 4;

    /**
     * Metric keys reported by extractors.
     */
    public static final class MetricsConstants {

        /**
         * Private constructor: this class only holds key strings and is never instantiated. The
         * keys are the same strings as Extractor.MetricsConstants.
         */
        private MetricsConstants() {}

        /**
         * Key to extractor format.
         *
         * <p>The value of this key is a string representing the container format of a stream.
         */
        public static final String FORMAT = "audio.extractor.fmt";

        /**
         * Key to MIME type of the samples in a track.
         */
        public static final String MIME_TYPE = "audio.extractor.mime";

        /**
         * Key for the number of tracks available in a stream.
         */
        public static final String TRACKS = "audio.extractor.ntrk";
    }

    /**
     * Advances to the sync sample before the given time.
     *
     * @hide
     */
    public static final int SEEK_TO_PREVIOUS_SYNC = 0;

    /**
     * Advances to the sync sample after the given time.
     *
     * @hide
     */
    public static final int SEEK_TO_NEXT_SYNC = 1;

    /**
     * Advances to the sync sample closest to the given time.
     *
     * @hide
     */
    public static final int SEEK_TO_CLOSEST_SYNC = 2;

    /**
     * Advances to the sample indicated by the given time.
     *
     * @param timeUs The seek time in microseconds.
     * @param mode One of {@link #SEEK_TO_PREVIOUS_SYNC}, {@link #SEEK_TO_NEXT_SYNC}, or
     *     {@link #SEEK_TO_CLOSEST_SYNC}.
     *
     */
    public abstract void seekTo(long timeUs, int mode);

}
