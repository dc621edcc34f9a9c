package Audio.Metadata.MPEG.ID3V2;

import Audio.Utils.ByteVector;

/**
 * The optional extended header that follows the tag header. Only its size is read, so that the
 * frames after it can be found.
 */
public class ExtendedHeader
{
    private int size = 0;

    public ExtendedHeader()
    {
    }

    /**
     * The size in bytes, read from the first four bytes as a synch-safe integer.
     */
    public int size()
    {
        return size;
    }

    public void setData(ByteVector data)
    {
        size = SynchData.toUInt(data.mid(0, 4));
    }

    public void destroy()
    {
        size = 0;
    }
}
