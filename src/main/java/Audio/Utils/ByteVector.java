package Audio.Utils;

import java.util.Arrays;

/**
 * The byte buffer that all tag code passes around. data() is the live array and its length is
 * always size(); every change of size replaces it. Numbers are read and written big-endian unless
 * told otherwise. The operations are the static helpers of ByteUtils applied to this array.
 */
public class ByteVector {
	private byte[] data;

	public ByteVector() {
		data = ByteUtils.EMPTY_BYTE_ARRAY;
	}

	/**
	 * size bytes, all zero.
	 */
	public ByteVector(int size) {
		data = new byte[Math.max(size, 0)];
	}

	/**
	 * size bytes, all set to value.
	 */
	public ByteVector(int size, char value) {
		data = ByteUtils.createBytes(Math.max(size, 0), value);
	}

	public ByteVector(ByteVector v) {
		data = v.data.clone();
	}

	/**
	 * Copies the array.
	 */
	public ByteVector(byte[] data) {
		this.data = data != null ? data.clone() : ByteUtils.EMPTY_BYTE_ARRAY;
	}

	/**
	 * Copies the first length bytes of the array.
	 */
	public ByteVector(byte[] data, int length) {
		this.data = ArrayHelper.copyOf(data, Math.max(length, 0));
	}

	/**
	 * The Latin-1 bytes of the string.
	 */
	public ByteVector(String data) {
		this.data = ByteUtils.createBytes(data, StringType.Latin1);
	}

	public static ByteVector EMPTY() {
		return new ByteVector();
	}

	// MARK: Factories

	public static ByteVector fromString(String s) {
		return fromString(s, StringType.Latin1);
	}

	/**
	 * The string encoded with type; UTF16 starts with a big-endian byte order mark. A null
	 * string gives an empty vector.
	 */
	public static ByteVector fromString(String s, StringType type) {
		if (s == null)
			return new ByteVector();
		return wrap(ByteUtils.createBytes(s, type));
	}

	/**
	 * The bytes from offset up to (not including) the first NUL, or to the end when there is
	 * none.
	 */
	public static ByteVector fromCString(ByteVector data, int offset) {
		int end = data.find('\0', offset);
		if (end < 0)
			end = data.size();
		return data.mid(offset, end - offset);
	}

	public static ByteVector fromInt(int value) {
		return fromInt(value, true);
	}

	public static ByteVector fromInt(int value, boolean mostSignificantByteFirst) {
		return wrap(ByteUtils.fromNumber(value, 4, mostSignificantByteFirst));
	}

	public static ByteVector fromShort(int value) {
		return fromShort(value, true);
	}

	public static ByteVector fromShort(int value, boolean mostSignificantByteFirst) {
		return wrap(ByteUtils.fromNumber(value, 2, mostSignificantByteFirst));
	}

	public static ByteVector fromLong(long value) {
		return fromLong(value, true);
	}

	public static ByteVector fromLong(long value, boolean mostSignificantByteFirst) {
		return wrap(ByteUtils.fromNumber(value, 8, mostSignificantByteFirst));
	}

	public static ByteVector fromBase64(ByteVector input) {
		return wrap(ByteUtils.fromBase64(input.data));
	}

	private static ByteVector wrap(byte[] bytes) {
		ByteVector v = new ByteVector();
		v.data = bytes;
		return v;
	}

	// MARK: Contents

	public byte[] data() {
		return data;
	}

	public int size() {
		return data.length;
	}

	public boolean isEmpty() {
		return data.length == 0;
	}

	/**
	 * The byte at index, or 0 past the end.
	 */
	public byte at(int index) {
		return (index >= 0 && index < data.length) ? data[index] : 0;
	}

	/**
	 * The byte at index as an unsigned value, or 0 past the end.
	 */
	public int atUInt(int index) {
		return at(index) & 0xFF;
	}

	public void set(int index, byte value) {
		data[index] = value;
	}

	public ByteVector mid(int index) {
		return wrap(ByteUtils.mid(data, index, data.length));
	}

	public ByteVector mid(int index, int length) {
		return wrap(ByteUtils.mid(data, index, length));
	}

	public ByteVector resize(int size) {
		return resize(size, '\0');
	}

	/**
	 * New bytes at the end are set to padding.
	 */
	public ByteVector resize(int size, char padding) {
		size = Math.max(size, 0);
		if (size != data.length) {
			int old = data.length;
			data = ArrayHelper.copyOf(data, size);
			if (size > old && padding != 0)
				Arrays.fill(data, old, size, (byte) padding);
		}
		return this;
	}

	/**
	 * Drops the bytes.
	 */
	public void destroy() {
		data = ByteUtils.EMPTY_BYTE_ARRAY;
	}

	public ByteVector append(ByteVector v) {
		if (v != null)
			append(v.data, v.data.length);
		return this;
	}

	public ByteVector append(byte[] v) {
		if (v != null)
			append(v, v.length);
		return this;
	}

	public ByteVector append(byte[] v, int length) {
		if (length > 0) {
			int old = data.length;
			data = ArrayHelper.copyOf(data, old + length);
			System.arraycopy(v, 0, data, old, length);
		}
		return this;
	}

	/**
	 * Appends the Latin-1 bytes of the string.
	 */
	public ByteVector append(String s) {
		return append(ByteUtils.createBytes(s, StringType.Latin1));
	}

	public ByteVector append(char c) {
		return append((byte) c);
	}

	public ByteVector append(byte b) {
		int old = data.length;
		data = ArrayHelper.copyOf(data, old + 1);
		data[old] = b;
		return this;
	}

	/**
	 * Copies length bytes of source, from sourceOffset, over this vector from offset on. The copy
	 * is cut to what fits in both.
	 */
	public ByteVector copyInto(byte[] source, int sourceOffset, int length, int offset) {
		length = Math.min(length, Math.min(source.length - sourceOffset, data.length - offset));
		if (length > 0)
			System.arraycopy(source, sourceOffset, data, offset, length);
		return this;
	}

	// MARK: Searching

	public int find(ByteVector pattern) {
		return ByteUtils.findBytes(data, pattern.data, 0, 1);
	}

	public int find(ByteVector pattern, int offset, int byteAlign) {
		return ByteUtils.findBytes(data, pattern.data, offset, byteAlign);
	}

	public int find(String pattern) {
		return ByteUtils.findString(data, pattern, 0, 1);
	}

	public int find(char c) {
		return ByteUtils.findChar(data, c, 0, 1);
	}

	public int find(char c, int offset) {
		return ByteUtils.findChar(data, c, offset, 1);
	}

	public int find(char c, int offset, int byteAlign) {
		return ByteUtils.findChar(data, c, offset, byteAlign);
	}

	/**
	 * Searches from the end.
	 */
	public int rfind(ByteVector pattern) {
		return ByteUtils.rfindBytes(data, pattern.data, 0, 1);
	}

	public int rfind(String pattern) {
		return ByteUtils.rfindString(data, pattern, 0, 1);
	}

	public boolean containsAt(ByteVector pattern, int offset) {
		return ByteUtils.containsAt(data, pattern.data, offset, 0, pattern.size());
	}

	public boolean containsAt(ByteVector pattern, int offset, int patternOffset) {
		return ByteUtils.containsAt(data, pattern.data, offset, patternOffset, pattern.size());
	}

	public boolean containsAt(String pattern, int offset) {
		return ByteUtils.containsAt(data, pattern, offset);
	}

	public boolean containsAt(String pattern, int offset, int patternOffset) {
		return ByteUtils.containsAt(data, pattern, offset, patternOffset);
	}

	public boolean startsWith(ByteVector pattern) {
		return ByteUtils.startsWith(data, pattern.data);
	}

	public boolean startsWith(String pattern) {
		return ByteUtils.startsWith(data, pattern);
	}

	public int endsWithPartialMatch(ByteVector pattern) {
		return ByteUtils.endsWithPartialMatch(data, pattern.data);
	}

	public int endsWithPartialMatch(String pattern) {
		return ByteUtils.endsWithPartialMatch(data, pattern);
	}

	// MARK: Numbers

	public int toInt() {
		return ByteUtils.toInt(data, 0, 4, true);
	}

	public int toInt(int offset) {
		return ByteUtils.toInt(data, offset, 4, true);
	}

	public int toInt(int offset, boolean mostSignificantByteFirst) {
		return ByteUtils.toInt(data, offset, 4, mostSignificantByteFirst);
	}

	public int toInt(int offset, int length, boolean mostSignificantByteFirst) {
		return ByteUtils.toInt(data, offset, length, mostSignificantByteFirst);
	}

	public long toUInt() {
		return ByteUtils.toUInt(data, 0, 4, true);
	}

	public long toUInt(int offset) {
		return ByteUtils.toUInt(data, offset, 4, true);
	}

	public long toUInt(int offset, boolean mostSignificantByteFirst) {
		return ByteUtils.toUInt(data, offset, 4, mostSignificantByteFirst);
	}

	public long toUInt(int offset, int length, boolean mostSignificantByteFirst) {
		return ByteUtils.toUInt(data, offset, length, mostSignificantByteFirst);
	}

	/**
	 * Two bytes as a signed short.
	 */
	public short toShort() {
		return (short) ByteUtils.toShort(data, 0, 2, true);
	}

	public short toShort(int offset) {
		return (short) ByteUtils.toShort(data, offset, 2, true);
	}

	public int toUShort() {
		return ByteUtils.toUShort(data, 0, 2, true);
	}

	public int toUShort(int offset, boolean mostSignificantByteFirst) {
		return ByteUtils.toUShort(data, offset, 2, mostSignificantByteFirst);
	}

	public long toLong() {
		return ByteUtils.toLong(data, 0, 8, true);
	}

	public long toLong(int offset) {
		return ByteUtils.toLong(data, offset, 8, true);
	}

	public long toLong(int offset, boolean mostSignificantByteFirst) {
		return ByteUtils.toLong(data, offset, 8, mostSignificantByteFirst);
	}

	public double toFloat80BE(int offset) {
		return ByteUtils.toFloat80BE(data, offset);
	}

	// MARK: Conversions

	public ByteVector toBase64() {
		return wrap(ByteUtils.toBase64(data));
	}

	/**
	 * The bytes decoded as UTF-8.
	 */
	@Override
	public String toString() {
		return ByteUtils.createString(data);
	}

	public String toString(StringType type) {
		return ByteUtils.createString(data, type);
	}

	// MARK: Comparing

	/**
	 * Equal to another ByteVector or byte[] with the same bytes, or to a String whose characters
	 * are these bytes.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof ByteVector)
			return Arrays.equals(data, ((ByteVector) o).data);
		if (o instanceof byte[])
			return Arrays.equals(data, (byte[]) o);
		if (o instanceof String)
			return ByteUtils.equals(data, (String) o);
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
