/*
 * Converts raw audio samples between little-endian PCM byte layouts (Int16, Int24, Int32, Int64,
 * Float32, Float64) and normalized float samples, using the static method alone to turn big-endian
 * bytes into little-endian first. Each instance method reads whole samples from samples starting
 * at offset, scales them through a float or double in roughly -1..1, and writes the result from
 * index 0 into one of two lazily created buffers held by this instance. Each method returns that
 * shared buffer, so a later call of the same output kind overwrites the earlier result. Input
 * sizes count bytes for byte[] input and samples for float[] input; output lengths are not
 * returned and must be derived from the input size.
 */
package Player.Audio.Util;

/**
 * 音频样本转换辅助类
 */
public class AudioPCMDataHelper {

    /**
     * Full-scale multipliers for turning a normalized float into an integer sample. The Int24
     * value is computed with integer division first, giving 8388607, which a float holds exactly.
     */
    private final float scale_Float32_To_Int16 = Short.MAX_VALUE;
    private final float scale_Float32_To_Int24 = Integer.MAX_VALUE / 256;
    /**
     * Integer.MAX_VALUE widened to float rounds up to 2147483648 (2^31), so a sample of exactly
     * 1.0 produces a product one above the int range. Java's (int) cast then saturates it to
     * Integer.MAX_VALUE.
     */
    private final float scale_Float32_To_Int32 = Integer.MAX_VALUE;

    /**
     * Inverse multipliers for turning integer samples into floats. The most negative input lands
     * slightly beyond -1, for example -32768 times 1/32767 is about -1.00003, which is why the
     * integer-to-float methods clamp their results.
     */
    private final float scale_Int16_To_Float32 = 1f / Short.MAX_VALUE;
    private final float scale_Int24_To_Float32 = 1f / (Integer.MAX_VALUE / 256);
    private final float scale_Int32_To_Float32 = 1f / Integer.MAX_VALUE;
    /**
     * Long.MAX_VALUE widened to float becomes 2^63, so this factor is 2^-63.
     */
    private final float scale_Int64_To_Float32 = 1f / Long.MAX_VALUE;

    /**
     * Output target for every method that produces bytes. Each call writes from index 0 and
     * returns this same object, so callers must consume or copy the data before the next
     * conversion on this instance.
     */
    public ByteArrayBuffer byteArrayBuffer;
    /**
     * Output target for every method that produces floats, reused across calls in the same way as
     * byteArrayBuffer.
     */
    public FloatArrayBuffer floatArrayBuffer;

    /**
     * Creates the buffer on first use with the requested capacity, otherwise delegates to
     * expandCapacity. Callers fetch buffer() only after this call, so they see the array as it
     * stands after any change.
     */
    private void expandCapacityForByteArrayBuffer(int capacity) {
        if (byteArrayBuffer == null) byteArrayBuffer = new ByteArrayBuffer(capacity);
        else byteArrayBuffer.expandCapacity(capacity);
    }

    private void expandCapacityForFloatArrayBuffer(int capacity) {
        if (floatArrayBuffer == null) floatArrayBuffer = new FloatArrayBuffer(capacity);
        else floatArrayBuffer.expandCapacity(capacity);
    }

    /**
     * {@link byte[]}(Int16 PCM in LITTLE_ENDIA) -> {@link byte[]}(Int24)
     *
     * @param samples Int16 samples
     */
    public ByteArrayBuffer convertInt16ToInt24(byte[] samples, int offset, int size) {
        // A null input returns null and leaves byteArrayBuffer untouched. Input bounds are not
        // checked: offset plus the input size must lie inside samples.
        if (samples == null) return null;
        // Converts the input byte count to an output byte count, dropping a trailing partial
        // sample. Example: 5 input bytes hold 2 whole Int16 samples, which become 6 output bytes.
        size = size / (16 >> 3) * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        int bundle = 0;
        float f;
        int i;
        // The loop is driven by the output index. Because size is an exact multiple of 3, i1 stops
        // exactly at size.
        while (i1 < size) {
            // The high byte keeps its sign while the low byte is masked, which rebuilds a signed
            // 16-bit value. Example: bytes {0x00, 0x80} give (-128 << 8) | 0 = -32768.
            bundle = (samples[i0 + 1] << 8) | (samples[i0] & 0xFF);
            f = bundle * scale_Int16_To_Float32;
            i = (int) (f * scale_Float32_To_Int24);
            // Clamps to the signed 24-bit range. Example: -32768 maps to about -8388863, which is
            // clamped to Integer.MIN_VALUE / 256 = -8388608.
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            // Writes the three low bytes little-endian. The clamp above guarantees the dropped top
            // byte carries only sign.
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 2;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int32 PCM in LITTLE_ENDIA) -> {@link byte[]}(Int24)
     *
     * @param samples Int32 samples
     */
    public ByteArrayBuffer convertInt32ToInt24(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // Example: 10 input bytes hold 2 whole Int32 samples, which become 6 output bytes; the
        // last 2 input bytes are ignored.
        size = size / (32 >> 3) * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            // Assembles a signed 32-bit value, with only the top byte keeping its sign, then
            // normalizes it to about -1..1.
            f = ((samples[i0 + 3] << 24) | ((samples[i0 + 2] & 0xFF) << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)) * scale_Int32_To_Float32;
            i = (int) (f * scale_Float32_To_Int24);
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 4;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int64 PCM in LITTLE_ENDIA) -> {@link byte[]}(Int24)
     *
     * @param samples Int64 samples
     */
    public ByteArrayBuffer convertInt64ToInt24(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // Example: 20 input bytes hold 2 whole Int64 samples, which become 6 output bytes.
        size = size / (64 >> 3) * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            // Each byte is widened to long before shifting, because an int shift by 32 or more
            // would wrap. Only the top byte keeps its sign.
            f = ((long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            )) * scale_Int64_To_Float32;
            i = (int) (f * scale_Float32_To_Int24);
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 8;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Float32 PCM in LITTLE_ENDIA) -> {@link byte[]}(Int24)
     *
     * @param samples Float32 samples
     */
    public ByteArrayBuffer convertFloat32ToInt24(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (32 >> 3) * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            // Reinterprets the four bytes as an IEEE float bit pattern rather than scaling an
            // integer. Values outside -1..1 are caught by the clamp below.
            f = Float.intBitsToFloat((samples[i0 + 3] << 24) | ((samples[i0 + 2] & 0xFF) << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF));
            i = (int) (f * scale_Float32_To_Int24);
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 4;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Float64 PCM in LITTLE_ENDIA) -> {@link byte[]}(Int24)
     *
     * @param samples Float64 samples
     */
    public ByteArrayBuffer convertFloat64ToInt24(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (64 >> 3) * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        double f;
        int i;
        while (i1 < size) {
            // Decodes a double and multiplies it by the float full-scale factor in double
            // arithmetic before casting to int.
            f = Double.longBitsToDouble(((long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            )));
            i = (int) (f * scale_Float32_To_Int24);
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 8;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int16 PCM in LITTLE_ENDIAN) -> {@link byte[]}(Int32)
     *
     * @param samples Int16 samples
     */
    public ByteArrayBuffer convertInt16ToInt32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // Each 2 input bytes become 4 output bytes, so 6 bytes in give 12 bytes out.
        size = size / (16 >> 3) * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            f = ((samples[i0 + 1] << 8) | (samples[i0] & 0xFF)) * scale_Int16_To_Float32;
            // Example: 16384 becomes about 0.50002, then about 1073807359. Full-scale 32767 gives
            // exactly 1.0 times 2^31, which the cast saturates to Integer.MAX_VALUE.
            i = (int) (f * scale_Float32_To_Int32);
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            // Writes all four bytes of the int little-endian.
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 2;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int24 PCM in LITTLE_ENDIAN) -> {@link byte[]}(Int32)
     *
     * @param samples Int24 samples
     */
    public ByteArrayBuffer convertInt24ToInt32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (24 >> 3) * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            // Shifting the top byte left by 16 sign-extends it, so the three bytes form a signed
            // 24-bit value. Example: {0x00, 0x00, 0x80} gives -8388608, about -1.0000001 after
            // scaling.
            f = ((samples[i0 + 2] << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)) * scale_Int24_To_Float32;
            i = (int) (f * scale_Float32_To_Int32);
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 3;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int64 PCM in LITTLE_ENDIAN) -> {@link byte[]}(Int32)
     *
     * @param samples Int64 samples
     */
    public ByteArrayBuffer convertInt64ToInt32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // Each 8 input bytes become 4 output bytes.
        size = size / (64 >> 3) * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            f = ((long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            )) * scale_Int64_To_Float32;
            i = (int) (f * scale_Float32_To_Int32);
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 8;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Float32 PCM in LITTLE_ENDIAN) -> {@link byte[]}(Int32)
     *
     * @param samples Float32 samples
     */
    public ByteArrayBuffer convertFloat32ToInt32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // Input and output widths are equal, so this only rounds size down to a multiple of 4.
        // Example: 11 becomes 8.
        size = size / (32 >> 3) * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        float f;
        int i;
        while (i1 < size) {
            f = Float.intBitsToFloat(((samples[i0 + 3] << 24) | ((samples[i0 + 2] & 0xFF) << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)));
            i = (int) (f * scale_Float32_To_Int32);
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 4;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Float64 PCM in LITTLE_ENDIAN) -> {@link byte[]}(Int32)
     *
     * @param samples Float64 samples
     */
    public ByteArrayBuffer convertFloat64ToInt32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (64 >> 3) * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        long bits;
        double f;
        int i;
        while (i1 < size) {
            // Assembles the eight bytes into the raw bit pattern of a double.
            bits = (long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            );
            // Integer.MAX_VALUE + 1L is computed in long, giving 2147483648 without int overflow.
            // Example: 0.5 maps to 1073741824.
            f = Double.longBitsToDouble(bits) * (Integer.MAX_VALUE + 1L);
            // Narrowing a double to int saturates in Java, so 1.0, which gives 2^31, becomes
            // Integer.MAX_VALUE, and NaN becomes 0.
            i = (int) f;
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 8;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link float[]}(Float32) -> {@link byte[]}(Int16 PCM in LITTLE_ENDIAN)
     *
     * @param samples Float32 samples
     */
    public ByteArrayBuffer convertFloat32ToInt16(float[] samples, int offset, int size) {
        if (samples == null) return null;
        // Here size counts float samples, not bytes, and offset indexes the float array. Example:
        // 3 samples need 6 output bytes.
        size = size * (16 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        int i;
        while (i1 < size) {
            // Example: 0.5f times 32767 is 16383.5, which truncates toward zero to 16383. Products
            // beyond the short range are clamped below.
            i = (int) (samples[i0] * scale_Float32_To_Int16);
            if (i < Short.MIN_VALUE) i = Short.MIN_VALUE;
            else if (i > Short.MAX_VALUE) i = Short.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            i1 += 2;
            i0 += 1;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link float[]}(Float32) -> {@link byte[]}(Int24 PCM in LITTLE_ENDIAN)
     *
     * @param samples Float32 samples
     */
    public ByteArrayBuffer convertFloat32ToInt24(float[] samples, int offset, int size) {
        if (samples == null) return null;
        // Each float sample becomes 3 bytes.
        size = size * (24 >> 3);
        expandCapacityForByteArrayBuffer(size);
        byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        int i;
        while (i1 < size) {
            // Example: 1.0f gives 8388607, the Int24 maximum, and -1.0f gives -8388607.
            i = (int) (samples[i0] * scale_Float32_To_Int24);
            if (i < Integer.MIN_VALUE / 256) i = Integer.MIN_VALUE / 256;
            else if (i > Integer.MAX_VALUE / 256) i = Integer.MAX_VALUE / 256;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            i1 += 3;
            i0 += 1;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link float[]}(Float32) -> {@link byte[]}(Int32 PCM in LITTLE_ENDIAN)
     *
     * @param samples Float32 samples
     */
    public ByteArrayBuffer convertFloat32ToInt32(float[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size * (32 >> 3);
        expandCapacityForByteArrayBuffer(size);
        final byte[] buffer = this.byteArrayBuffer.buffer();
        int i0 = offset, i1 = 0;
        int i;
        while (i1 < size) {
            // 1.0f times 2^31 exceeds the int range, and the cast saturates it to
            // Integer.MAX_VALUE.
            i = (int) (samples[i0] * scale_Float32_To_Int32);
            if (i < Integer.MIN_VALUE) i = Integer.MIN_VALUE;
            else if (i > Integer.MAX_VALUE) i = Integer.MAX_VALUE;
            buffer[i1] = (byte) i;
            buffer[i1 + 1] = (byte) (i >> 8);
            buffer[i1 + 2] = (byte) (i >> 16);
            buffer[i1 + 3] = (byte) (i >> 24);
            i1 += 4;
            i0 += 1;
        }
        return byteArrayBuffer;
    }

    /**
     * {@link byte[]}(Int16 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Int16 samples
     */
    public FloatArrayBuffer convertInt16ToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        // The input byte count becomes an output sample count, so 7 bytes yield 3 floats.
        size = size / (16 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        float f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            f = ((samples[i0 + 1] << 8) | (samples[i0] & 0xFF)) * scale_Int16_To_Float32;
            // Keeps results inside -1..1. Example: -32768 would otherwise give about -1.00003.
            if (f < -1f) f = -1f;
            else if (f > 1f) f = 1f;
            buffer[i1] = f;
            i0 += 2;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * {@link byte[]}(Int24 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Int24 samples
     */
    public FloatArrayBuffer convertInt24ToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (24 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        float f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            // The top byte is sign-extended by the shift, and the result is normalized by
            // 1/8388607.
            f = ((samples[i0 + 2] << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)) * scale_Int24_To_Float32;
            if (f < -1f) f = -1f;
            else if (f > 1f) f = 1f;
            buffer[i1] = f;
            i0 += 3;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * {@link byte[]}(Int32 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Int32 samples
     */
    public FloatArrayBuffer convertInt32ToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (32 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        float f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            // The scale is 2^-31 after float widening, so Integer.MIN_VALUE maps to exactly -1.0.
            f = ((samples[i0 + 3] << 24) | ((samples[i0 + 2] & 0xFF) << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)) * scale_Int32_To_Float32;
            if (f < -1f) f = -1f;
            else if (f > 1f) f = 1f;
            buffer[i1] = f;
            i0 += 4;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * {@link byte[]}(Int64 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Int64 samples
     */
    public FloatArrayBuffer convertInt64ToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (64 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        float f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            // The decoded long is converted to float before scaling by 2^-63.
            f = ((long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            )) * scale_Int64_To_Float32;
            if (f < -1f) f = -1f;
            else if (f > 1f) f = 1f;
            buffer[i1] = f;
            i0 += 8;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * {@link byte[]}(Float32 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Float32 samples
     */
    public FloatArrayBuffer int32BitsToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (32 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        float f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            // Decoded floats are stored as they are, without clamping, so values beyond -1..1 or
            // NaN pass through unchanged.
            f = Float.intBitsToFloat(((samples[i0 + 3] << 24) | ((samples[i0 + 2] & 0xFF) << 16) | ((samples[i0 + 1] & 0xFF) << 8) | (samples[i0] & 0xFF)));
            buffer[i1] = f;
            i0 += 4;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * {@link byte[]}(Float64 PCM in LITTLE_ENDIAN) -> {@link float[]}(Float32)
     *
     * @param samples Float64 samples
     */
    public FloatArrayBuffer int64BitsToFloat32(byte[] samples, int offset, int size) {
        if (samples == null) return null;
        size = size / (64 >> 3);
        expandCapacityForFloatArrayBuffer(size);
        float[] buffer = this.floatArrayBuffer.buffer();
        long bits;
        double f;
        int i0 = offset, i1 = 0;
        while (i1 < size) {
            bits = (long) (((long) samples[i0 + 7] << 56) |
                    (((long) (samples[i0 + 6] & 0xFF)) << 48) |
                    (((long) (samples[i0 + 5] & 0xFF)) << 40) |
                    (((long) (samples[i0 + 4] & 0xFF)) << 32) |
                    (((long) (samples[i0 + 3] & 0xFF)) << 24) |
                    (((long) (samples[i0 + 2] & 0xFF)) << 16) |
                    (((long) (samples[i0 + 1] & 0xFF)) << 8) |
                    (((long) (samples[i0] & 0xFF)))
            );
            // The double is narrowed to float, which rounds to float precision. Magnitudes beyond
            // the float range become infinity.
            f = Double.longBitsToDouble(bits);
            buffer[i1] = (float) f;
            i0 += 8;
            i1 += 1;
        }
        return floatArrayBuffer;
    }

    /**
     * 大端序PCM转小端序PCM: {@link byte[]}[]
     *
     * @param samples 原始PCM
     * @param bit     位深
     * @return 转为LITTLE_ENDIAN后的PCM
     */
    public static byte[] BIG_ENDIAN_To_LITTLE_ENDIAN(byte[] samples, final int bit) {
        // Works in place and returns the same array. A null or empty array is returned unchanged.
        if (samples == null || samples.length <= 0) return samples;
        // SIZE is the sample width in bytes. samples.length must be a multiple of it, or the last
        // iteration indexes past the end and throws ArrayIndexOutOfBoundsException.
        int SIZE = (bit >> 3);
        switch (bit) {
            case 16:
                for (int i = 0; i < samples.length; i += SIZE) {
                    // 0, 1                 1, 0
                    byte a0 = samples[i + 1], a1 = samples[i];
                    samples[i] = a0;
                    samples[i + 1] = a1;
                }
                break;
            case 24:
                // For 3-byte samples only the outer bytes swap, because the middle byte keeps its
                // position.
                for (int i = 0; i < samples.length; i += SIZE) {
                    // 0, 1, 2              2, 1, 0
                    byte a0 = samples[i + 2], a1 = samples[i];
                    samples[i] = a0;
                    samples[i + 2] = a1;
                }
                break;
            case 32:
                // Reverses four bytes as two pairwise swaps: outer pair, then inner pair.
                for (int i = 0; i < samples.length; i += SIZE) {
                    // 0, 1, 2, 3           3, 2, 1, 0
                    byte a0 = samples[i + 3], a1 = samples[i];
                    samples[i] = a0;
                    samples[i + 3] = a1;
                    a0 = samples[i + 2];
                    a1 = samples[i + 1];
                    samples[i + 1] = a0;
                    samples[i + 2] = a1;
                }
                break;
            case 64:
                // Reverses eight bytes as four mirrored swaps, working from the ends inward.
                for (int i = 0; i < samples.length; i += SIZE) {
                    // 0, 1, 2, 3, 4, 5, 6, 7               7, 6, 5, 4, 3, 2, 1, 0
                    byte a0 = samples[i + 7], a1 = samples[i];
                    samples[i] = a0;
                    samples[i + 7] = a1;
                    a0 = samples[i + 6];
                    a1 = samples[i + 1];
                    samples[i + 1] = a0;
                    samples[i + 6] = a1;
                    a0 = samples[i + 5];
                    a1 = samples[i + 2];
                    samples[i + 2] = a0;
                    samples[i + 5] = a1;
                    a0 = samples[i + 4];
                    a1 = samples[i + 3];
                    samples[i + 3] = a0;
                    samples[i + 4] = a1;
                }
                break;
            // Any other bit depth leaves the array unchanged.
            default:
                break;
        }
        return samples;
    }

}
