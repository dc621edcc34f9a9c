package Audio.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteUtils {

	/**
	 * Converts a set of bytes that is either Big Endian or Little Endian to a long. The helper methods toShort,
	 * toInt and toLong are wrappers around this method for the standard number sizes.
	 *
	 * @param v The byte array to be converted.
	 * @param begin Where in the byte array to begin converting.
	 * @param length How many bytes you want to convert into the long.
	 * @param bigEndian true if the bytes are Big Endian.
	 * @return The byte array represented as a java long.
	 */
	public static long toNumber(final byte[] v, int begin, int length, boolean bigEndian) {

		// Handle to prevent buffer overruns.
		if(begin >= v.length) {
			return 0;
		}

		// Clamps the read to the bytes that exist. Example: length 6, begin 4, requested length 4
		// reads only 2 bytes.
		length = Math.min(length, v.length - begin);
		long sum = 0;

		if(bigEndian) {
			for(int i = 0; i < length; i++) {
				// The first byte lands in the highest position. Example: {0x12, 0x34} gives 0x1234
				// big endian and 0x3412 little endian.
				int offset = (length - 1 - i) * 8;
				// Masking stops a negative byte from sign-extending ones into the higher bits of
				// the sum.
				sum |= ((long) (v[begin+i] & 0xFF) << offset);
			}
		}
		else {
			for(int i = 0; i < length; i++) {
				int offset = i * 8;
				sum |= ((long) (v[begin+i] & 0xFF) << offset);
			}
		}

		return sum;
	}

	/**
	 *
	 * Helper to mimic toNumber() in reverse.  Given a java long value and a size of byte, it'll return an array
	 * big or little endian encoded.
	 * @param number The number to be converted
	 * @param size The length of the buffer to return.
	 * @param bigEndian if you want to return big or little endian.
	 * @return The conversion of number as a byte array
	 *
	 */
	public static byte[] fromNumber(long number, int size, boolean bigEndian) {
		byte[] data = new byte[size];
		int length = size - 1;

		if(bigEndian) {
			for(int i = 0; i < size; i++) {
				// Example: 0x1234 with size 2 gives {0x12, 0x34} big endian and {0x34, 0x12}
				// little endian. Bytes above the given size are dropped.
				data[i] = (byte) ((number >> (length - i) * 8) & 0xFF);
			}
		}
		else {
			for(int i = 0; i < size; i++) {
				data[i] =  (byte) ((number >> i * 8) & 0xFF);
			}
		}

		return data;
	}

	public static double toFloat80(final byte[] v, boolean littleEndian) {
		return toFloat80(v, 0, littleEndian);
	}

	public static double toFloat80LE(final byte[] v, int offset) {
		return toFloat80(v, offset, true);
	}

	public static double toFloat80BE(final byte[] v, int offset) {
		return toFloat80(v, offset, false);
	}

	/**
	 * Convert 10 bytes holding an 80 bit extended precision number into a double.
	 * @param v The byte array to be converted.
	 * @param offset Where in the byte array the number starts.
	 * @param littleEndian true if the bytes are Little Endian.
	 * @return The number, or 0 if there are not 10 bytes at the offset or the exponent is all ones.
	 */
	public static double toFloat80(final byte[] v, int offset, boolean littleEndian) {

		// Simple error check to make sure we have some data.
		if(v == null || offset > v.length - 10) {
			return 0.0;
		}

		// Works on a copy, so the endian swap never changes the caller's array.
		byte[] temp = new byte[10];
		System.arraycopy(v, offset, temp, 0, 10);

		// Swap to deal with Little Endian input.
		if(littleEndian) {
			// Reverses all 10 bytes, so the rest of the method can always read big endian order.
			for(int i = 0; i < 5; i++) {
				byte b = temp[i];
				temp[i] = temp[9 - i];
				temp[9 - i] = b;
			}
		}

		// The sign is the top bit of the first big endian byte and is applied after the magnitude
		// is built.
		boolean negative = (temp[0] & 0x80) != 0;
		int exponent = ((temp[0] & 0x7F) << 8) | (temp[1] & 0xFF);
		long fraction = (long) (temp[2] & 0xFF) << 56 | (long) (temp[3] & 0xFF) << 48 | (long) (temp[4] & 0xFF) << 40
				| (long) (temp[5] & 0xFF) << 32 | (long) (temp[6] & 0xFF) << 24 | (long) (temp[7] & 0xFF) << 16
				| (long) (temp[8] & 0xFF) << 8 | temp[9] & 0xFF;

		double value;
		// A negative zero here comes back as -0.0 through the sign step at the end.
		if(exponent == 0 && fraction == 0) {
			value = 0.0;
		}
		else {
			if(exponent == 0x7FFF) {
				return 0.0;
			}
			// The 64-bit mantissa holds the integer bit at its top: an exponent of 16383 gives a value
			// of 1 to 2. Each step of the exponent doubles or halves it.
			value = (fraction >>> 1) * Math.pow(2.0, exponent - 16445);
		}

		return negative ? -value : value;
	}

	/**
	 * Convert a byte array to String.
	 * @param v Array of bytes.
	 * @return The String created.
	 */
	public static String createString(final byte[] v)  {
		try {
			return new String(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform default charset, so the
			// result can differ between machines.
			return new String(v);
		}
	}

	/**
	 * Convert this array of bytes to a String using the encoding specified.
	 * @param v Array of bytes.
	 * @param encoding Name of the charset.
	 * @return The String created.
	 */
	public static String createString(final byte[] v, final String encoding) {
		try {
			return new String(v, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(v);
		}
	}

	/**
	 * Convert this array of bytes to a String using the encoding specified.
	 * @param v Array of bytes.
	 * @param type Encoding as parameter as StringType.
	 * @return The String created.
	 */
	public static String createString(final byte[] v, final StringType type) {
		try {
			return new String(v, type.charsetName);
		} catch (UnsupportedEncodingException e) {
			return new String(v);
		}
	}

	/**
	 * Convert a String to a byte array with the encoding specified.
	 * @param v String of data.
	 * @param type Encoding as parameter as StringType.
	 * @return The String as a byte array.
	 */
	public static byte[] createBytes(final String v, final StringType type) {
		try {
			return v.getBytes(type.charsetName);
		} catch (UnsupportedEncodingException e) {
			return v.getBytes();
		}
	}

	/**
	 * Convert a String to a byte array with the encoding specified.
	 * @param v String of data.
	 * @param encoding Name of the charset.
	 * @return The String as a byte array.
	 */
	public static byte[] createBytes(final String v, final String encoding) {
		try {
			return v.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return v.getBytes();
		}
	}

	/**
	 * Convert a String to a byte array with UTF-8 encoding.
	 * @param v String of data.
	 */
	 public static byte[] createBytes(final String v) {
		try {
			return v.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return v.getBytes();
		}
	}

	/**
	 *  Constructs a byte array with capacity characters set to ch.
	 *  @param capacity The capacity of the array.
	 *  @param ch The 8 bit character to be used for the constructed array.
	 */
	public static byte[] createBytes(int capacity, char ch) {

		byte[] b = new byte[capacity];
		Arrays.fill(b, (byte)ch);
		return b;
	}

	/**
	 *
	 * @return true if the array is null or of length 0, false otherwise.
	 */
	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}

	/**
	 *
	 * @return The length of the array or 0 if it is null.
	 */
	public static int size(byte[] array) {
		return array != null ? array.length : 0;
	}

	public static byte[] mid(final byte[] v, int index) {
		// Passes the full length as len; the clamp in the three-argument form trims it to the
		// bytes after index.
		return mid(v, index, v.length);
	}

	public static byte[] mid(final byte[] v, int index, int len) {


		// An out-of-range index or a len of zero or less gives the shared empty array rather than
		// a new one.
		if(index < 0 || index >= v.length || len <= 0) {
			return EMPTY_BYTE_ARRAY;
		}

		index = Math.min(index, v.length);
		// Example: length 10, index 7, len 5 copies only 3 bytes.
		len = Math.min(len, v.length - index);

		byte[] Result = new byte[len];

		System.arraycopy(v, index, Result, 0, len);
		return Result;
	}

	/**
	 * If the array starts with the given pattern.
	 */
	public static boolean startsWith(final byte[] v, final byte[] pattern) {
		if(pattern.length > v.length) {
			return false;
		}

		for(int i = 0; i < pattern.length; ++i) {
			if (v[i] != pattern[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * If the array starts with the given pattern.
	 */
	public static boolean startsWith(final byte[] v, final char[] pattern) {
		if(pattern.length > v.length) {
			return false;
		}

		for(int i = 0; i < pattern.length; ++i) {
			// The byte is widened to a signed int, so bytes 0x80..0xFF never equal a char. Only
			// 0..0x7F can match.
			if (v[i] != pattern[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * If the array starts with the given pattern.
	 */
	public static boolean startsWith(final byte[] v, final String pattern) {
		int len = pattern.length();

		if(len > v.length) {
			return false;
		}

		for(int i = 0; i < len; ++i) {
			// (char) of a negative byte gives 0xFF80..0xFFFF, so only bytes 0..0x7F can match
			// pattern characters.
			if ((char)v[i] != pattern.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final byte[] pattern, int offset) {
		return containsAt(v, pattern, offset, 0, pattern.length);
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final byte[] pattern,
			int offset, int patternOffset) {
		return containsAt(v, pattern, offset, patternOffset, pattern.length);
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final byte[] pattern, int offset, int patternOffset,
			int patternLength) {

		// A patternLength past the end of the pattern is cut to the pattern's length.
		if(pattern.length < patternLength) {
			patternLength = pattern.length;
		}

		// Number of bytes compared. Example: pattern length 4, patternOffset 1 and patternLength 4
		// compares pattern[1..3] with v[offset..offset+2].
		int len = patternLength - patternOffset;

		// A zero patternLength always gives false, so an empty pattern never matches.
		if((offset + len) > v.length || patternOffset >= pattern.length ||
				patternLength == 0) {
			// There is not enough space for this pattern here.
			return false;
		}

		for(int i = 0; i < len; i++) {
			if(v[offset + i] != pattern[patternOffset + i]) {
				// The current match fails.
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final String pattern, int offset) {
		return containsAt(v, pattern, offset, 0, pattern.length());
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final String pattern,
			int offset, int patternOffset) {
		return containsAt(v, pattern, offset, patternOffset, pattern.length());
	}

	/**
	 * Returns true if the specified part matches the given pattern.
	 */
	public static boolean containsAt(final byte[] v, final String pattern, int offset, int patternOffset,
			int patternLength) {

		if(pattern.length() < patternLength) {
			patternLength = pattern.length();
		}

		int len = patternLength - patternOffset;

		if((offset + len) > v.length || patternOffset >= pattern.length() ||
				patternLength == 0) {
			// There is not enough space for this pattern here.
			return false;
		}

		for(int i = 0; i < len; ++i) {
			if((char) v[offset + i] != pattern.charAt(patternOffset + i)) {
				// The current match fails.
				return false;
			}
		}

		return true;
	}

	public static boolean endsWith(final byte[] v, final byte[] pattern) {
		if(pattern.length > v.length) {
			return false;
		}
		// An empty pattern gives false, because containsAt rejects a patternLength of 0.
		return containsAt(v, pattern, v.length - pattern.length, 0, pattern.length);
	}

	/**
	 * Returns the offset at which the start of pattern partially matches the end of this byte array.
	 * Returns -1 if no such partial match exists.
	 */
	public static int endsWithPartialMatch(final byte[] v, final byte[] pattern) {

		// A pattern longer than v returns -1 without looking for a shorter prefix at the end.
		if(pattern.length > v.length) {
			return -1;
		}

		// i starts at 1, so a full match of the whole pattern at the end is not reported. Only
		// proper prefixes are checked, longest first.
		int startIndex = v.length - pattern.length;

		for(int i = 1; i < pattern.length; ++i) {
			// Example: v "abcab" and pattern "abc" give startIndex 2. At i = 1, the prefix "ab"
			// matches at 3, so 3 is returned.
			if(containsAt(v, pattern, startIndex + i, 0, pattern.length - i)) {
				return startIndex + i;
			}
		}

		return -1;
	}

	/**
	 * Returns the offset at which the start of pattern partially matches the end of this byte array.
	 * Returns -1 if no such partial match exists.
	 */
	public static int endsWithPartialMatch(final byte[] v, final String pattern) {

		int len = pattern.length();

		if(len > v.length) {
			return -1;
		}

		int startIndex = v.length - len;

		for(int i = 1; i < len; ++i) {
			if(containsAt(v, pattern, startIndex + i, 0, len - i)) {
				return startIndex + i;
			}
		}

		return -1;
	}

	public static boolean equals(final byte[] v, final byte[] data) {

		// A null data gives false; a null v is not checked here.
		if(data == null || v.length != data.length) {
			return false;
		}

		int len = v.length;
		for(int i = 0; len-- != 0; ++i) {
			if (v[i] != data[i]) {
				return false;
			}
		}

		return true;
	}

	public static boolean equals(final byte[] v, final char[] data) {

		if(data == null || v.length != data.length) {
			return false;
		}

		int len = v.length;

		for(int i = 0; len-- != 0; ++i) {
			if (v[i] != data[i]) {
				return false;
			}
		}

		return true;
	}


	public static boolean equals(final byte[] v, final String data) {

		if(data == null || v.length != data.length()) {
			return false;
		}

		int len = v.length;

		for(int i = 0; len-- != 0; ++i) {
			if (v[i] != data.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	public static int findChar(final byte[] v, char c, int offset, int byteAlign) {
		int size = v.length;

		// Make sure that the char fits into the array at the offset
		// and check for the empty array.
		if(offset + 1 > size) {
			return -1;
		}

		//  Special case for a byteAlign of zero.
		if(byteAlign == 0) {
		return -1;
		}

		// Only every byteAlign-th position from offset is tested. Example: offset 1 and byteAlign
		// 2 test 1, 3, 5, ...
		for(int i = offset; i < size; i += byteAlign) {
			if((char) v[i] == c) {
				return i;
			}
		}

		return -1;
	}

	public static int findBytes(final byte[] v, final byte[] pattern, int offset, int byteAlign) {
		int size = v.length;
		int patternSize = pattern.length;

		// Let's start the search at the offset.
		// And make sure that the pattern can fit inside of the array.
		if(patternSize == 0 || offset + patternSize > size) {
			return -1;
		}

		// A one-byte pattern goes to the char search, which applies the same (char) widening to
		// both sides.
		if(patternSize == 1) {
			return find(v, (char) pattern[0], offset, byteAlign);
		}

		// Special case for a byteAlign of zero.
		if(byteAlign == 0) {
			return -1;
		}

		// Loop variables
		int len = size - patternSize + 1;

		for(int i = offset; i < len; i += byteAlign) {
			boolean match = true;
			for(int j = 0; j < patternSize; ++j) {
				if(v[i + j] != pattern[j]) {
					match = false;
					break;
				}
			}
			// We have found the match if a non match is not found.
			if(match) {
				return i;
			}
		}

		return -1;
	}

	public static int findString(final byte[] v, final String pattern, int offset, int byteAlign) {

		char[] patternCharArray = pattern.toCharArray();
		int size = v.length;
		int patternSize = patternCharArray.length;


		// Make sure that the pattern fits into the array at the offset
		// and check for the empty array.
		if(patternSize == 0 || offset + patternSize > size) {
			return -1;
		}

		if(patternSize == 1) {
			return find(v, patternCharArray[0], offset, byteAlign);
		}

		// Special case for a byteAlign of zero.
		if(byteAlign == 0) {
			return -1;
		}

		// Loop variables
		int len = size - patternSize + 1;

		for(int i = offset; i < len; i += byteAlign) {
			boolean match = true;
			for(int j = 0; j < patternSize; j++) {
				// Bytes 0x80..0xFF are widened to negative ints and never equal a pattern char.
				if(v[i + j] != patternCharArray[j]) {
					match = false;
					break;
				}
			}
			// We have found the match if a non match is not found.
			if(match) {
				return i;
			}
		}

		return -1;
	}

	public static int find(final byte[] v, final byte[] pattern) {
		return findBytes(v, pattern, 0, 1);
	}

	public static int find(final byte[] v, final String pattern) {
		return findString(v, pattern, 0, 1);
	}

	public static int find(final byte[] v, char c) {
		return findChar(v, c, 0, 1);
	}

	public static int find(final byte[] v, final byte[] pattern, int offset) {
		return findBytes(v, pattern, offset, 1);
	}

	public static int find(final byte[] v, final String pattern, int offset) {
		return findString(v, pattern, offset, 1);
	}

	public static int find(final byte[] v, char c, int offset) {
		return findChar(v, c, offset, 1);
	}

	public static int find(final byte[] v, final byte[] pattern, int offset, int byteAlign) {
		return findBytes(v, pattern, offset, byteAlign);
	}

	public static int find(final byte[] v, final String pattern, int offset, int byteAlign) {
		return findString(v, pattern, offset, byteAlign);
	}

	public static int find(final byte[] v, char c, int offset, int byteAlign) {
		return findChar(v, c, offset, byteAlign);
	}

	/**
	 * Searches backwards for the char, skipping offset bytes from the end of the array.
	 */
	public static int rfindChar(final byte[] v, char c, int offset, int byteAlign)
	{
		int size = v.length;

		// Make sure that the char fits into the array at the offset.
		// and check for the empty array.

		if(size - offset - 1 < 0) {
			return -1;
		}

		// Special case for a byteAlign of zero.

		if(byteAlign == 0) {
			return -1;
		}

		// offset counts bytes skipped from the end. Example: size 10, offset 2 and byteAlign 1
		// test indexes 7 down to 0.
		for(int i = size - offset; i >= 1; i -= byteAlign) {
			if((char) v[i - 1] == c) {
				return i - 1;
			}
		}

		return -1;
	}

	public static int rfindBytes(final byte[] v, final byte[] pattern, int offset, int byteAlign)
	{
		int size = v.length;
		int patternSize = pattern.length;

		if(offset > 0) {
			// A positive offset becomes a distance from the end. Example: size 10, pattern 3 and
			// offset 2 give 5, so the last candidate start is 2. An offset of 0 searches from the
			// very end.
			offset = size - offset - patternSize;

			if(offset >= size) {
				offset = 0;
			}
		}

		// Let's start the search at the offset.
		// And make sure that the pattern can fit inside of the array.
		if(patternSize == 0 || size - offset - patternSize < 0) {
			return -1;
		}

		if(patternSize == 1) {
			return rfindChar(v, (char) pattern[0], offset, byteAlign);
		}

		// Special case for a byteAlign of zero.
		if(byteAlign == 0) {
			return -1;
		}

		// i is the exclusive end of the candidate, so a match starts at i - patternSize.
		for(int i = size - offset; i >= patternSize; i -= byteAlign) {
			boolean match = true;

			for(int j = 0; j < patternSize; j++) {
				if(v[i - patternSize + j] != pattern[j]) {
					match = false;
					break;
				}
			}
			// We have found the match if a non match is not found.
			if(match) {
				return i - patternSize;
			}
		}

		return -1;
	}

	public static int rfindString(final byte[] v, final String pattern, int offset, int byteAlign)
	{
		char[] patternCharArray = pattern.toCharArray();
		int size = v.length;
		int patternSize = patternCharArray.length;

		if(offset > 0) {
			offset = size - offset - patternSize;

			if(offset >= size) {
				offset = 0;
			}
		}

		// Let's start the search at the offset.
		// And make sure that the pattern can fit inside of the array.
		if(patternSize == 0 || size - offset - patternSize < 0) {
			return -1;
		}

		if(patternSize == 1) {
			return rfindChar(v, patternCharArray[0], offset, byteAlign);
		}

		// Special case for a byteAlign of zero.
		if(byteAlign == 0) {
			return -1;
		}

		for(int i = size - offset; i >= patternSize; i -= byteAlign) {
			boolean match = true;

			for(int j = 0; j < patternSize; j++) {
				if(v[i - patternSize + j] != patternCharArray[j]) {
					match = false;
					break;
				}
			}
			// We have found the match if a non match is not found.
			if(match) {
				return i - patternSize;
			}
		}

		return -1;
	}

	public static int rfind(final byte[] v, final byte[] pattern) {
		return rfindBytes(v, pattern, 0, 1);
	}

	public static int rfind(final byte[] v, final String pattern) {
		return rfindString(v, pattern, 0, 1);
	}

	public static int rfind(final byte[] v, char c) {
		return rfindChar(v, c, 0, 1);
	}

	public static int rfind(final byte[] v, final byte[] pattern, int offset) {
		return rfindBytes(v, pattern, offset, 1);
	}

	public static int rfind(final byte[] v, final String pattern, int offset) {
		return rfindString(v, pattern, offset, 1);
	}

	public static int rfind(final byte[] v, char c, int offset) {
		return rfindChar(v, c, offset, 1);
	}

	public static int rfind(final byte[] v, final byte[] pattern, int offset, int byteAlign) {
		return rfindBytes(v, pattern, offset, byteAlign);
	}

	public static int rfind(final byte[] v, final String pattern, int offset, int byteAlign) {
		return rfindString(v, pattern, offset, byteAlign);
	}

	public static int rfind(final byte[] v, char c, int offset, int byteAlign) {
		return rfindChar(v, c, offset, byteAlign);
	}

	/* <--------------------------- toNumber helpers ---------------------------> */

	/**
	 * Helper to convert a byte array that is Big Endian, size of 4, into a int.
	 * @param bv The byte array to be converted.
	 * @return The byte array represented as a int.
	 */
	public static int toInt(final byte[] bv) {
		return (int) ByteUtils.toNumber(bv, 0, 4, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a java int.
	 * @param bv The byte array to be converted.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java int.
	 */
	public static int toInt(final byte[] bv, boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, 0, 4, bigEndian);
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a java int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @return The byte array represented as an int.
	 */
	public static int toInt(final byte[] bv, int offset) {
		return (int) ByteUtils.toNumber(bv, offset, 4, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a java int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java int.
	 */
	public static int toInt(final byte[] bv, int offset, boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, offset, 4, bigEndian);
	}

	/**
	 * Helper to convert a byte array into a java int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the java int.
	 * @return The byte array represented as a java int.
	 */
	public static int toInt(final byte[] bv, int offset, int length) {
		return (int) ByteUtils.toNumber(bv, offset, length, true);
	}

	/**
	 * Helper to convert a byte array into a java int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the java int.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java int.
	 */
	public static int toInt(final byte[] bv, int offset, int length,
			boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, offset, length, bigEndian);
	}


	/**
	 * Helper to convert a byte array that is Big Endian, size of 4, into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @return The byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv) {
		// The mask makes the result unsigned. Example: FF FF FF FF gives 4294967295, while toInt
		// gives -1.
		return ByteUtils.toNumber(bv, 0, 4, true) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @param bigEndian Is it Big Endian.
	 * @return Return the byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv, boolean bigEndian) {
		return ByteUtils.toNumber(bv, 0, 4, bigEndian) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @return The byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv, int offset) {
		return ByteUtils.toNumber(bv, offset, 4, true) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array that has a length of 4 into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv, int offset, boolean bigEndian) {
		return ByteUtils.toNumber(bv, offset, 4, bigEndian) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the unsigned int.
	 * @return The byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv, int offset, int length) {
		return ByteUtils.toNumber(bv, offset, length, true) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array into a unsigned int.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the unsigned int.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a unsigned int.
	 */
	public static long toUInt(final byte[] bv, int offset, int length,
			boolean bigEndian) {
		return ByteUtils.toNumber(bv, offset, length, bigEndian) & 0xFFFFFFFFL;
	}

	/**
	 * Helper to convert a byte array that is Big Endian, size of 2, into a java int.
	 * @param bv The byte array to be converted.
	 * @return The byte array represented as a java short.
	 */
	public static int toShort(final byte[] bv) {
		// The result is not sign-extended to a short. Example: FF FF gives 65535.
		return (int) ByteUtils.toNumber(bv, 0, 2, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a java short.
	 * @param bv The byte array to be converted.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java short.
	 */
	public static int toShort(final byte[] bv, boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, 0, 2, bigEndian);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a java short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @return The byte array represented as a java short.
	 */
	public static int toShort(final byte[] bv, int offset) {
		return (int) ByteUtils.toNumber(bv, offset, 2, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a java short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java short.
	 */
	public static int toShort(final byte[] bv, int offset, boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, offset, 2, bigEndian);
	}

	/**
	 * Helper to convert a byte array into a java short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the java short.
	 * @return The byte array represented as a java short.
	 */
	public static int toShort(final byte[] bv, int offset, int length) {
		return (int) ByteUtils.toNumber(bv, offset, length, true);
	}

	public static int toShort(final byte[] bv, int offset, int length,
			boolean bigEndian) {
		return (int) ByteUtils.toNumber(bv, offset, length, bigEndian);
	}

	/**
	 * Helper to convert a byte array that is Big Endian, size of 2, into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @return The byte array represented as a unsigned short.
	 */
	public static int toUShort(final byte[] bv) {
		// Keeps only the low 16 bits, so with a length above 2 the higher bytes are dropped.
		return 0xFFFF & (int)ByteUtils.toNumber(bv, 0, 2, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @param bigEndian Is it Big Endian.
	 * @return Return the byte array represented as a unsigned short.
	 */
	public static int toUShort(final byte[] bv, boolean bigEndian) {
		return 0xFFFF & (int)ByteUtils.toNumber(bv, 0, 2, bigEndian);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @return The byte array represented as a unsigned short.
	 */
	public static int toUShort(final byte[] bv, int offset) {
		return 0xFFFF & (int)ByteUtils.toNumber(bv, offset, 2, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 2 into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a unsigned short.
	 */
	public static int toUShort(final byte[] bv, int offset, boolean bigEndian) {
		return 0xFFFF & (int)ByteUtils.toNumber(bv, offset, 2, bigEndian);
	}

	/**
	 * Helper to convert a byte array into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the unsigned short.
	 * @return The byte array represented as the unsigned short.
	 */
	public static int toUShort(final byte[] bv, int offset, int length)  {
		return 0xFFFF & (int)ByteUtils.toNumber(bv, offset, length, true);
	}
	/**
	 * Helper to convert a byte array into a unsigned short.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the unsigned short.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a unsigned short.
	 */
	public static int toUShort(final byte[] bv, int offset, int length,
			boolean bigEndian)  {
		return 0xFFFF & (int)ByteUtils.toNumber(bv, offset, length, bigEndian);
	}

	/**
	 * Helper to convert a byte array that is Big Endian, size of 8, into a long.
	 * @param bv The byte array to be converted.
	 * @return The byte array represented as a long.
	 */
	public static long toLong(final byte[] bv)   {
		return ByteUtils.toNumber(bv, 0, 8, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 8 into a java long.
	 * @param bv The byte array to be converted.
	 * @param bigEndian Is it Big Endian.
	 * @return Return the byte array represented as a java long.
	 */
	public static long toLong(final byte[] bv, boolean bigEndian) {
		return ByteUtils.toNumber(bv, 0, 8, bigEndian);
	}

	/**
	 * Helper to convert a byte array that has a length of 8 into a java long.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @return The byte array represented as a java long.
	 */
	public static long toLong(final byte[] bv, int offset)   {
		return ByteUtils.toNumber(bv, offset, 8, true);
	}

	/**
	 * Helper to convert a byte array that has a length of 8 into a java long.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java long.
	 */
	public static long toLong(final byte[] bv, int offset, boolean bigEndian) {
		return ByteUtils.toNumber(bv, offset, 8, bigEndian);
	}

	/**
	 * Helper to convert a byte array into a java long.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the java long.
	 * @return The byte array represented as a java long.
	 */
	public static long toLong(final byte[] bv, int offset, int length)  {
		return ByteUtils.toNumber(bv, offset, length, true);
	}

	/**
	 * Helper to convert a byte array into a java long.
	 * @param bv The byte array to be converted.
	 * @param offset The offset where the number starts.
	 * @param length The size to converted into the java long.
	 * @param bigEndian Is it Big Endian.
	 * @return The byte array represented as a java long.
	 */
	public static long toLong(final byte[] bv, int offset, int length,
			boolean bigEndian)  {
		return ByteUtils.toNumber(bv, offset, length, bigEndian);
	}

	public static byte [] fromInt(int number) {
		return fromNumber(number, 4, true);
	}

	public static byte[] fromInt(int number, boolean bigEndian) {
		return fromNumber(number, 4, bigEndian);
	}

	public static byte[] fromShort(int number) {
		// Only the low two bytes are kept. Example: 0x12345 gives {0x23, 0x45}.
		return fromNumber(number, 2, true);
	}

	public static byte[] fromShort(int number, boolean bigEndian) {
		return fromNumber(number, 2, bigEndian);
	}

	public static byte[] fromLong(long number) {
		return fromNumber(number, 8, true);
	}

	public static byte[] fromLong(long number, boolean bigEndian) {
		return fromNumber(number, 8, bigEndian);
	}

	/**
	 * Decodes base64 data.
	 * @param input The base64 encoded bytes.
	 * @return The decoded bytes, or an empty array if the input is not valid base64.
	 */
	public static byte[] fromBase64(byte[] input) {
		int len = input.length;
		ByteArrayBuilder output = new ByteArrayBuilder(len);
		byte[] outputData = output.data();
		int i = 0;
		int outputIndex = 0;

		// Each pass decodes one group of four characters into up to three bytes. A trailing group
		// of one to three characters leaves len nonzero, so the whole input is rejected below.
		for(; len >= 4; len -= 4) {
			// Masking maps bytes 0x80..0xFF to table slots 128..255, which hold the 128 marker,
			// instead of negative indexes.
			int src0 = input[i] & 0xFF;
			int src1 = input[i + 1] & 0xFF;
			int src2 = input[i + 2] & 0xFF;
			int src3 = input[i + 3] & 0xFF;

			// 128 is the table's "not in alphabet" marker. Valid values are 0..63, so it cannot
			// collide with a real digit.
			if(base64[src0] == 128 || base64[src1] == 128) {
				break;
			}
			outputData[outputIndex++] = (byte) ((base64[src0] << 2 & 0xFC) | (base64[src1] >> 4 & 3));

			// Padding ends the data.
			if(src2 == '=') {
				// Counting the current group as consumed lets padding in the last group finish
				// with len 0 and succeed. Padding in an earlier group still leaves len above 0, so
				// the result is empty.
				len -= 4;
				break;
			}
			if(base64[src2] == 128) {
				break;
			}
			outputData[outputIndex++] = (byte) (((base64[src1] & 0xF) << 4) | (base64[src2] >> 2 & 0xF));

			if(src3 == '=') {
				len -= 4;
				break;
			}
			if(base64[src3] == 128) {
				break;
			}
			outputData[outputIndex++] = (byte) (((base64[src2] & 3) << 6) | (base64[src3] & 0x3F));

			i += 4;
		}

		// len is 0 only when every group was consumed or ended in padding. An invalid character or
		// a short tail leaves it nonzero. Example: "TWE=" decodes to the two bytes of "Ma".
		if(len == 0) {
			output.resize(outputIndex);
			return output.data();
		}

		return EMPTY_BYTE_ARRAY;
	}

	/**
	 * Encodes data as base64.
	 * @param data The bytes to encode.
	 * @return The base64 encoded bytes, or an empty array if data is null or empty.
	 */
	public static byte[] toBase64(byte[] data) {
		if(isEmpty(data)) {
			return EMPTY_BYTE_ARRAY;
		}

		int len = data.length;
		// Rounds up to whole groups of four. Example: 4 input bytes give ((4 - 1) / 3 + 1) * 4 = 8
		// output bytes.
		byte[] output = new byte[((len - 1) / 3 + 1) * 4];
		int srcIndex = 0;
		int outputIndex = 0;

		for(; len >= 3; len -= 3) {
			// The masks drop the sign bits that a shift of a negative byte would carry in.
			int index1 = data[srcIndex] >> 2 & 0x3F;
			int index2 = ((data[srcIndex] & 3) << 4) | (data[srcIndex + 1] >> 4 & 0xF);
			int index3 = ((data[srcIndex + 1] & 0xF) << 2) | (data[srcIndex + 2] >> 6 & 3);
			int index4 = data[srcIndex + 2] & 0x3F;

			output[outputIndex++] = (byte) alphabet.charAt(index1);
			output[outputIndex++] = (byte) alphabet.charAt(index2);
			output[outputIndex++] = (byte) alphabet.charAt(index3);
			output[outputIndex++] = (byte) alphabet.charAt(index4);

			srcIndex += 3;
		}

		// Encode the remaining one or two bytes and pad with '='.
		if(len > 0) {
			output[outputIndex++] = (byte) alphabet.charAt(data[srcIndex] >> 2 & 0x3F);

			if(len > 1) {
				output[outputIndex++] = (byte) alphabet.charAt(((data[srcIndex] & 3) << 4) | (data[srcIndex + 1] >> 4 & 0xF));
				output[outputIndex++] = (byte) alphabet.charAt((data[srcIndex + 1] & 0xF) << 2);
			}
			else {
				output[outputIndex++] = (byte) alphabet.charAt((data[srcIndex] & 3) << 4);
				// With one byte left, this '=' and the one written after this branch fill the
				// group. Example: "M" encodes as "TQ==".
				output[outputIndex++] = '=';
			}

			// Fills the last slot of the final group, so outputIndex is not advanced. Example:
			// "Ma" encodes as "TWE=".
			output[outputIndex] = '=';
		}

		return output;
	}

	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	public static final double EPSILON = 2.220446049250313e-16;
	public static boolean equals(final double a, final double b) {

		// The tolerance is absolute, not relative. Large values must be almost exactly equal, and
		// NaN never compares equal.
		if(Math.abs(a - b) < EPSILON) {
			return true;
		}

		return false;
	}

	// MARK: Private members

	private static final String alphabet =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// Value of each byte in the base64 alphabet, or 128 if the byte is not part of it.
	private static final int[] base64;

	static {
		int[] table = new int[256];
		// Every byte starts as invalid. Only the 64 alphabet characters get a value, which is
		// their index.
		Arrays.fill(table, 128);
		for(int i = 0; i < alphabet.length(); i++) {
			// All alphabet characters are below 128, so each one indexes the 256-entry table
			// directly.
			table[alphabet.charAt(i)] = i;
		}
		base64 = table;
	}

	public static final boolean isBigEndian = true;
	public static final boolean hasBase64 = true;

}
