package Audio.Codec;

/**
 * Names shared by the codec classes.
 */
public class Codec {
    /**
     * Describes one output buffer that a codec hands back.
     */
    public static final class BufferInfo {
    }
}
