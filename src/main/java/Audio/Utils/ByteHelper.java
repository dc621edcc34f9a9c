/*
 * Byte buffer view over an Int8Vector that tracks an Offset and Length window, plus static helpers
 * for slicing, prefix and suffix tests, and reading unsigned integers in either byte order. Views
 * made by mid or the copying constructors add their Offset to the parent's. append and resize move
 * the window's end through the vector's setSize. The toInt, toShort and toLong family all go
 * through toNumber.
 */
package Audio.Utils;

import java.nio.ByteOrder;

public class ByteHelper {
    /**
     * Holds the vector together with the start Offset and the byte Length this helper covers.
     */
    static class ByteHelperPrivate {
        Int8Vector Data;
        int Offset;
        int Length;

        ByteHelperPrivate(int Length) {
            this.Data = new Int8Vector(Length);
            this.Offset = 0;
            this.Length = Length;
        }

        ByteHelperPrivate(byte[] Data, int Length) {
            this.Data = new Int8Vector(Data, Length);
            this.Offset = 0;
            this.Length = Length;
        }

        ByteHelperPrivate(ByteHelperPrivate ByteHelperPrivate, int Offset, int Length) {
            this.Data = new Int8Vector(ByteHelperPrivate.Data);
            // Offsets accumulate: a view at 2 of a view at 3 starts at 5.
            this.Offset = ByteHelperPrivate.Offset + Offset;
            this.Length = Length;
        }
    }

    private ByteHelperPrivate Data;
    public static final boolean IsBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static long toNumber(Int8Vector ByteVector, int Offset, int Length,
            boolean MostSignificantByteFirst) {
        // An Offset past the end reads nothing and yields 0; otherwise Length is clamped to the
        // bytes left.
        if (Offset >= ByteVector.size())
            return 0;

        final int Bytes = Math.min(Length, ByteVector.size() - Offset);
        long Sum = 0;
        final byte[] Data = ByteVector.data();
        for (int I = 0; I < Bytes; I++) {
            // For bytes {0x12, 0x34}, MSB-first shifts give 0x1200 | 0x34 = 0x1234 and LSB-first
            // gives 0x3412; each byte is taken unsigned through & 0xff.
            int Shift = 8 * ((MostSignificantByteFirst) ? Bytes - 1 - I : I);
            // 先转为 long 再移位，移位超过 32 位时 int 会回绕
            Sum |= ((long) (Data[Offset + I] & 0xff) << Shift);
        }
        return Sum;
    }

    public ByteHelper() {
        this.Data = new ByteHelperPrivate(0);
    }

    public ByteHelper(int Length) {
        this.Data = new ByteHelperPrivate(Length);
    }

    public ByteHelper(ByteHelper ByteHelper) {
        this.Data = new ByteHelperPrivate(ByteHelper.Data, 0, ByteHelper.Data.Length);
    }

    public ByteHelper(ByteHelper ByteHelper, int Offset, int Length) {
        this.Data = new ByteHelperPrivate(ByteHelper.Data, Offset, Length);
    }

    public ByteHelper(byte[] Data, int Length) {
        this.Data = new ByteHelperPrivate(Data, Length);
    }

    public ByteHelper(byte[] Data) {
        this.Data = new ByteHelperPrivate(Data, Data.length);
    }

    public byte[] getData() {
        return this.Data.Data.data();
    }

    public ByteHelper mid(int Index, int Length) {
        // Clamps both ends to this view: with Length 10, mid(8, 5) gives 2 bytes at 8, and mid(12,
        // 5) gives an empty view at 10.
        final int Position = Math.min(Index, this.Data.Length);
        final int MaxLength = Math.min(Length, this.Data.Length - Position);
        return new ByteHelper(this, Position, MaxLength);
    }

    public byte at(int Index) {
        return (Index < this.Data.Length) ? this.Data.Data.data()[Index] : 0;
    }

    public static byte[] midBytes(byte[] Data, int Offset, int Length) {
        // A negative or past-end Offset, or a Length of 0 or less, returns the shared empty array
        // rather than throwing.
        if (Offset < 0 || Offset >= Data.length || Length <= 0) {
            return ByteUtils.EMPTY_BYTE_ARRAY;
        }

        // Length is clipped at the array end, so 5 bytes with midBytes(3, 10) copy 2.
        int EndIndex = Math.min(Offset + Length, Data.length);
        byte[] Result = new byte[EndIndex - Offset];
        System.arraycopy(Data, Offset, Result, 0, EndIndex - Offset);
        return Result;
    }

    public static boolean startsWith(byte[] Data, byte[] Prefix) {
        if (Prefix.length > Data.length) {
            return false;
        }

        // An empty Prefix matches any Data.
        for (int I = 0; I < Prefix.length; I++) {
            if (Data[I] != Prefix[I]) {
                return false;
            }
        }

        return true;
    }

    public static boolean endsWith(byte[] Data, byte[] Pattern) {
        if (Pattern.length > Data.length) {
            return false;
        }

        // Start of the tail to compare: with 6 data bytes and a 2-byte pattern this is index 4.
        final int StartIndex = Data.length - Pattern.length;

        for (int I = 0; I < Pattern.length; I++) {
            if (Data[StartIndex + I] != Pattern[I]) {
                return false;
            }
        }

        return true;
    }

    public ByteHelper append(byte[] AppendData) {
        if ((AppendData == null) || (AppendData.length == 0)) {
            return this;
        }

        final int OriginalSize = this.size();
        final int AppendSize = AppendData.length;
        this.resize(OriginalSize + AppendSize);
        // Copies after the window's old end at Offset + OriginalSize; Math.min keeps that index
        // within the array.
        System.arraycopy(AppendData, 0, this.Data.Data.data(),
                Math.min(this.Data.Offset + OriginalSize, this.Data.Data.data().length), AppendSize);

        return this;
    }

    public ByteHelper append(byte AppendData) {
        // The new last byte is written as the padding value AppendData.
        this.resize(this.size() + 1, AppendData);
        return this;
    }

    public ByteHelper append(ByteHelper ByteHelper) {
        if (ByteHelper.isEmpty()) {
            return this;
        }

        final int OriginalSize = this.size();
        final int AppendSize = ByteHelper.size();
        this.resize(OriginalSize + AppendSize);
        // Source bytes start at the other view's Offset, so only its window is copied.
        System.arraycopy(ByteHelper.Data.Data.data(), ByteHelper.Data.Offset, this.Data.Data.data(),
                Math.min(this.Data.Offset + OriginalSize, this.Data.Data.data().length), AppendSize);

        return this;
    }

    public void clear() {
        this.Data.Data.clear();
        this.Data.Offset = 0;
        this.Data.Length = 0;
    }

    public int size() {
        return this.Data.Length;
    }

    public ByteHelper resize(int Size) {
        return this.resize(Size, (byte) 0);
    }

    public ByteHelper resize(int Size, byte Padding) {
        if (Size != this.Data.Length) {

            // First brings the vector to where this view currently ends, then to Offset + Size
            // with Padding for any added bytes; Length changes only when Size differs.
            this.Data.Data.setSize(
                    this.Data.Offset +  // 起始偏移
                    this.Data.Length    // 长度
            );
            this.Data.Data.setSize(       // 调整后的大小
                    this.Data.Offset +  // 起始偏移
                    Size    // 长度
                    , Padding);
            this.Data.Length = Size;
        }
        return this;

    }

    public boolean isEmpty() {
        return this.Data.Length == 0;
    }

    public int toInt(boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, 0, Integer.BYTES, MostSignificantByteFirst);
    }

    public int toInt(int Offset, boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, Offset, Integer.BYTES, MostSignificantByteFirst);
    }

    /**
     * Offset is an index into the whole vector; with Length above 4 the cast keeps only the low 32
     * bits.
     */
    public int toInt(int Offset, int Length, boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, Offset, Length, MostSignificantByteFirst);
    }

    /**
     * Returns the two bytes as an unsigned value in an int, so FF FF gives 65535, not -1.
     */
    public int toShort(boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, 0, Short.BYTES, MostSignificantByteFirst);
    }

    public int toShort(int Offset, boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, Offset, Short.BYTES, MostSignificantByteFirst);
    }

    public int toShort(int Offset, int Length, boolean MostSignificantByteFirst) {
        return (int) toNumber(this.Data.Data, Offset, Length, MostSignificantByteFirst);
    }

    /**
     * Eight bytes fill all 64 bits, so a first MSB-first byte of 0x80 or more gives a negative
     * long.
     */
    public long toLong(boolean MostSignificantByteFirst) {
        return toNumber(this.Data.Data, 0, 8, MostSignificantByteFirst);
    }

    public long toLong(int Offset, boolean MostSignificantByteFirst) {
        return toNumber(this.Data.Data, Offset, 8, MostSignificantByteFirst);
    }

    public long toLong(int Offset, int Length, boolean MostSignificantByteFirst) {
        return toNumber(this.Data.Data, Offset, Length, MostSignificantByteFirst);
    }
}
