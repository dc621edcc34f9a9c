/*
 * Fixed-size set of bits packed into longs, with a logical size bitsUse that every accessor checks
 * indexes against. Bit n lives in word n >> 6 at position n mod 64. toLong and toString walk bits
 * 0 to bitsUse - 1 through get.
 */
package Audio.Utils;

public class BitSet {
    private static final int ADDRESS_BITS_PER_WORD = 6;
    private static final int BITS_PER_WORD = 1 << ADDRESS_BITS_PER_WORD;
    private static final int BIT_INDEX_MASK = BITS_PER_WORD - 1;
    private static final long WORD_MASK = 0xffffffffffffffffL;

    private long[] bits;
    private transient int bitsUse;

    private static int bitsIndex(int bitIndex) {
        return bitIndex >> ADDRESS_BITS_PER_WORD;
    }

    public BitSet(int bitsUse) {
        this.bitsUse = bitsUse;
        // Rounds up to whole words: 8 bits need (8 + 63) / 64 = 1 word, 65 bits need 2, and 0 bits
        // need none.
        this.bits = new long[(bitsUse + BIT_INDEX_MASK) / BITS_PER_WORD];
    }

    public BitSet(long[] bits) {
        this.bits = bits;
        // bitsUse covers every bit of every word, so a 2-word array accepts indexes 0 to 127.
        this.bitsUse = bits.length * BITS_PER_WORD;
    }

    public static BitSet valueOf(int bits) {
        // The int widens to long with sign extension, so valueOf(-1) sets all 64 bits while
        // valueOf(5) sets only bits 0 and 2.
        return new BitSet(new long[] { bits });
    }

    public void set(int index) {
        if (index < 0 || index >= bitsUse) {
            throw new IndexOutOfBoundsException("Index out of bounds");
        }
        // Java masks a long shift distance to 6 bits, so 1L << 70 equals 1L << 6, the right
        // position inside word 1.
        bits[bitsIndex(index)] |= 1L << index;
    }

    public void clear(int index) {
        if (index < 0 || index >= bitsUse) {
            throw new IndexOutOfBoundsException("Index out of bounds");
        }
        bits[bitsIndex(index)] &= ~(1L << index);
    }
    
    public boolean get(int index) {
        if (index < 0 || index >= bitsUse) {
            throw new IndexOutOfBoundsException("Index out of bounds");
        }
        return (bits[bitsIndex(index)] & (1L << index)) != 0;
    }
    
    public void set(int bitIndex, boolean value) {
        if (value) {
            set(bitIndex);
        } else {
            clear(bitIndex);
        }
    }
    
    public static BitSet fromByte(int value) {
        int bitsUse = 8;
        long[] bits = new long[bitsUse];
        for (int i = 0; i < bitsUse; i++) {
            // Copies only bits 0 to 7 of value, all into word 0, so fromByte(0x1A3) keeps 0xA3.
            bits[bitsIndex(i)] |= (long) ((value >> i) & 0x01) << i;
        }
        BitSet result = new BitSet(bitsUse);
        result.bits[0] = bits[0];
        return result;
    }

    public long toLong() {
        if (bitsUse > 64) {
            throw new UnsupportedOperationException("BitSet BitsUse greater than 64 not supported for conversion to long");
        }
        long result = 0;
        for (int i = 0; i < bitsUse; i++) {
            if (get(i)) {
                result |= (1L << i);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bitsUse; i++) {
            // Lowest index comes first, so valueOf(5) yields "101" followed by zeros, 64
            // characters in all.
            stringBuilder.append(get(i) ? "1" : "0");
        }
        return stringBuilder.toString();
    }
}
