package Audio.Metadata.MPEG.ID3V2;

import Audio.Utils.ByteVector;

/**
 * ID3v2 synch-safe integers (7 bits per byte, top bit clear) and unsynchronisation, where every
 * 0xFF is followed by an inserted 0x00 in the stored data.
 */
public class SynchData
{
    /**
     * Reads up to four synch-safe bytes. Some writers store plain big-endian integers where the
     * format asks for synch-safe ones; when a byte has its top bit set the bytes are read as a
     * plain integer instead.
     */
    public static int toUInt(ByteVector data)
    {
        int sum = 0;
        boolean notSynchSafe = false;
        int last = Math.min(data.size(), 4) - 1;

        for(int i = 0; i <= last; i++)
        {
            if((data.at(i) & 0x80) != 0)
            {
                notSynchSafe = true;
                break;
            }
            sum |= (data.at(i) & 0x7F) << ((last - i) * 7);
        }

        if(notSynchSafe)
            sum = data.toInt(0, Math.min(data.size(), 4), true);

        return sum;
    }

    public static ByteVector fromUInt(int value)
    {
        ByteVector v = new ByteVector(4, '\0');
        for(int i = 0; i < 4; i++)
            v.set(i, (byte)((value >> ((3 - i) * 7)) & 0x7F));
        return v;
    }

    /**
     * Removes the 0x00 byte that follows each 0xFF.
     */
    public static ByteVector decode(ByteVector data)
    {
        byte[] src = data.data();
        byte[] dst = new byte[src.length];
        int n = 0;

        for(int i = 0; i < src.length; i++)
        {
            dst[n++] = src[i];
            if(src[i] == (byte)0xFF && i + 1 < src.length && src[i + 1] == 0)
                i++;
        }

        return new ByteVector(dst, n);
    }
}
