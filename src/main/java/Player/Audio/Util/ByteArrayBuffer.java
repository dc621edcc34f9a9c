package Player.Audio.Util;

/**
 * A reusable byte array for converted PCM data. It only grows, so one array serves call after
 * call.
 */
public class ByteArrayBuffer {
    private byte[] buffer;

    public ByteArrayBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    /**
     * Makes room for at least capacity bytes. The old content is not kept, since every caller
     * overwrites it from index 0.
     */
    public void expandCapacity(int capacity) {
        if (buffer.length < capacity) {
            buffer = new byte[capacity];
        }
    }

    public byte[] buffer() {
        return buffer;
    }
}
