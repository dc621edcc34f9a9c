/*
 * Growable byte buffer that keeps its content in one array. An append first enlarges the array
 * through resize and setSize, then copies the new bytes after the old end. data() returns the
 * array field itself.
 */
package Audio.Utils;

import java.util.Arrays;

public class ByteArrayBuilder {
    private byte[] data;

    public ByteArrayBuilder() {
        this.data = ByteUtils.EMPTY_BYTE_ARRAY;
    }

    public ByteArrayBuilder(byte[] array) {
        // Keeps the caller's array as the buffer, so set and copy write straight into it.
        this.data = array;
    }
    
    public ByteArrayBuilder(String string) {
        this.data = ByteUtils.createBytes(string);
    }

    public ByteArrayBuilder(String string, String encoding) {
        this.data = ByteUtils.createBytes(string, encoding);
    }

    public ByteArrayBuilder(String string, StringType type) {
        this.data = ByteUtils.createBytes(string, type);
    }
    
    public ByteArrayBuilder(int size) {
        this(size, '\0');
    }

    public ByteArrayBuilder(int size, char c) {
        byte[] data = new byte[size];
        // The char is cast to byte, so only its low 8 bits fill each slot; the default fill is
        // zero.
        Arrays.fill(data, (byte)c);
        this.data = data; 
    }

    public byte[] data() {
        return this.data;
    }
    
    public int size() {
        return data.length;
    }

    public void set(int index, int value) {
        data[index] = (byte)value;
    }

    public ByteArrayBuilder append(String byteVector) {
        return append(ByteUtils.createBytes(byteVector));
    }

    public ByteArrayBuilder append(ByteArrayBuilder byteVector) {
        return append(byteVector.data());
    }

    public ByteArrayBuilder append(byte[] data) {
        if ((data == null) || (data.length == 0)) {
            return this;
        }

        final int originalSize = this.data.length;
        final int appendSize = data.length;

        resize(originalSize + appendSize);
        // New bytes start at the old length, kept within the array by Math.min, so 3 bytes plus 2
        // land at indexes 3 and 4.
        System.arraycopy(data, 0, this.data, Math.min(originalSize, this.data.length), appendSize);

        return this;
    }

    public ByteArrayBuilder append(byte v) {
        return resize(data.length + 1, v);
    }

    public ByteArrayBuilder append(char v) {
        return resize(data.length + 1, v);
    }

    public ByteArrayBuilder resize(int size) {
        return resize(size, (byte) 0);
    }

    public ByteArrayBuilder resize(int size, char x) {
        return resize(size, (byte) x);
    }


    public ByteArrayBuilder resize(int size, byte x) {
        if (size != data.length) {
            setSize(size, x);
        }
        return this;
    }

    public ByteArrayBuilder copy(byte[] source, int sourceOffset, int sourceEnd, int offset) {
        // Copies source[sourceOffset, sourceEnd) into data starting at offset without growing, so
        // the buffer must already hold offset + (sourceEnd - sourceOffset) bytes.
        System.arraycopy(source, sourceOffset, data, offset, (sourceEnd - sourceOffset));
        return this;
    }

    private byte[] grow(int capacity) {
        this.data = ArrayHelper.copyOf(data, capacity);
        return this.data;
    }

    private byte[] grow() {
        return grow(data.length + 1);
    }

    private void setSize(int size, byte c) {
        final int oldSize = this.data.length;
        if (size > data.length) {
            grow(size);
        }
        byte[] data = this.data;
        // The loop starts at the old length, so with 3 old bytes, growing to 5 with pad 7 keeps
        // indexes 0 to 2 and pads from index 3 to the array's end.
        for (int i = Math.min(size, oldSize), to = this.data.length; i < to; i++) {
            data[i] = c;
        }
    }

    private void setSize(int size) {
        setSize(size, (byte) 0);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.data = null;
        } finally {
            super.finalize();
        }
    }
}
