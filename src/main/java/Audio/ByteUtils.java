/*
 * Static helpers for decoding raw audio header bytes. They combine up to eight bytes into an
 * integer in either byte order, turn an 80-bit extended-precision float into a double, and compare
 * doubles within a fixed tolerance.
 */
package Audio;

public class ByteUtils {

	public final static double EPSILON = 2.220446049250313E-16d;

	/**
	 * Offset is first pulled into the array's range. If Offset+Count still runs past the end, the
	 * result is 0. Example: bytes {0x01,0x02} give 0x0102 big-endian or 0x0201 little-endian.
	 */
	public static long toNumber(final byte[] Bytes, int Offset, final int Count, final boolean MostSignificantByteFirst) {
		//MostSignificantByteFirst为true时按大端字节序组合，否则按小端字节序组合
		long Number = 0;
		if (Offset > Bytes.length)
			Offset = Bytes.length - 1;
		else if (Offset < 0)
			Offset = 0;
		if ((Offset + Count) > Bytes.length)
			return Number;
		for (int Index = 0; Index < Count; Index++) {
			final int Shift = (MostSignificantByteFirst ? Count - 1 - Index : Index) << 3;
			// << 3 等同于*8
			Number |= ((long) (Bytes[Offset + Index] & 0xff) << Shift);
		}
		return Number;
	}

	public static double toFloat80(final byte[] Bytes, final boolean LittleEndian) {
		if (Bytes == null || Bytes.length < 10)
			return 0d;
		double Value;
		// Swapping the ten bytes turns little-endian input into big-endian order, and it does so
		// in the caller's array.
		if (LittleEndian == true) {
			final byte Swap0 = Bytes[0];
			Bytes[0] = Bytes[9];
			Bytes[9] = Swap0;
			final byte Swap1 = Bytes[1];
			Bytes[1] = Bytes[8];
			Bytes[8] = Swap1;
			final byte Swap2 = Bytes[2];
			Bytes[2] = Bytes[7];
			Bytes[7] = Swap2;
			final byte Swap3 = Bytes[3];
			Bytes[3] = Bytes[6];
			Bytes[6] = Swap3;
			final byte Swap4 = Bytes[4];
			Bytes[4] = Bytes[5];
			Bytes[5] = Swap4;
		}
		//IEEE754标准
		// 符号(1)
		boolean Negative = false;
		if ((Bytes[0] & 0x80) != 0) {
			Negative = true;
		}
		// 指数(15)
		final int Exponent = ((Bytes[0] & 0x7F) << 8) | ((Bytes[1] & 0xFF) << 0);
		// 小数
		final long Fraction = ((long) (Bytes[2] & 0xFF) << 56) | ((long) (Bytes[3] & 0xFF) << 48) | ((long) (Bytes[4] & 0xFF) << 40)
				| ((long) (Bytes[5] & 0xFF) << 32) | ((long) (Bytes[6] & 0xFF) << 24) | ((long) (Bytes[7] & 0xFF) << 16)
				| ((long) (Bytes[8] & 0xFF) << 8) | ((long) (Bytes[9] & 0xFF));
		if (Exponent == 0 && Fraction == 0) {
			Value = 0;
		} else {
			// An all-ones exponent (infinity or NaN) yields 0.
			if (Exponent == 0x7FFF) {
				return 0d;// NaN
			} else {
				// (1-2*符号)*尾数(0.小数)*2^(指数 – 偏移值)
				final double E = Exponent - 16445;
				// 16445 is the 16383 exponent bias plus 63 for the 64-bit significand, minus 1 for
				// the right shift. The shift keeps the long non-negative before it is converted.
				Value = (double) (Fraction >>> 1) * Math.pow(2d, E);
			}
		}
		if (Negative) {
			return -Value;
		}
		return Value;
	}

	/**
	 * EPSILON is 2^-52, and the test is absolute: it is not scaled by the size of A or B.
	 */
	public static boolean Equal(final double A, final double B) {
		return (Math.abs(A - B) < EPSILON);
	}
}
