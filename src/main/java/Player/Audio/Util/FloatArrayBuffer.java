package Player.Audio.Util;

/**
 * A float array with the range of it that holds samples: size values from offset. Either it owns
 * a reusable array that only grows, or it points at a caller's array through setBuffer.
 */
public class FloatArrayBuffer {
    private float[] buffer;
    private int offset;
    private int size;

    public FloatArrayBuffer() {
        buffer = new float[0];
    }

    public FloatArrayBuffer(int capacity) {
        buffer = new float[capacity];
        size = capacity;
    }

    /**
     * Makes room for capacity samples and marks them, from index 0, as the content. The old
     * content is not kept, since every caller overwrites it.
     */
    public void expandCapacity(int capacity) {
        if (buffer == null || buffer.length < capacity) {
            buffer = new float[capacity];
        }
        offset = 0;
        size = capacity;
    }

    /**
     * Points at the caller's array without copying it.
     */
    public void setBuffer(float[] buffer, int offset, int size) {
        this.buffer = buffer;
        this.offset = offset;
        this.size = size;
    }

    public float[] buffer() {
        return buffer;
    }

    public int offset() {
        return offset;
    }

    public int size() {
        return size;
    }
}
