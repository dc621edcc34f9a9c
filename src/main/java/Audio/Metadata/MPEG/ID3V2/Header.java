package Audio.Metadata.MPEG.ID3V2;

import Audio.Utils.ByteVector;

/**
 * The 10-byte ID3v2 tag header: "ID3", major version, revision, flags and the synch-safe size of
 * the tag without this header (and without the footer).
 */
public class Header
{
    private int majorVersion = 4;
    private boolean unsynchronisation = false;
    private boolean extendedHeader = false;
    private boolean experimentalIndicator = false;
    private boolean footerPresent = false;
    private int tagSize = 0;

    public static int size()
    {
        return 10;
    }

    public static ByteVector fileIdentifier()
    {
        return ByteVector.fromString("ID3");
    }

    public Header()
    {
    }

    public Header(ByteVector data)
    {
        parse(data);
    }

    public int majorVersion()
    {
        return majorVersion;
    }

    public void setMajorVersion(int version)
    {
        majorVersion = version;
    }

    public boolean unsynchronisation()
    {
        return unsynchronisation;
    }

    public boolean extendedHeader()
    {
        return extendedHeader;
    }

    public boolean footerPresent()
    {
        return footerPresent;
    }

    /**
     * The size of the frames, extended header and padding, without header and footer.
     */
    public int tagSize()
    {
        return tagSize;
    }

    /**
     * The size of the whole tag, header and footer included.
     */
    public int completeTagSize()
    {
        if(footerPresent)
            return tagSize + size() + Footer.size();
        else
            return tagSize + size();
    }

    public void setTagSize(int size)
    {
        tagSize = size;
    }

    public void setData(ByteVector data)
    {
        parse(data);
    }

    public ByteVector render()
    {
        ByteVector v = new ByteVector();
        v.append(fileIdentifier());
        v.append((byte)majorVersion);
        v.append((byte)0);

        // Tags are rendered without unsynchronisation or extended header, so those flags stay
        // clear.
        int flags = (experimentalIndicator ? 0x20 : 0) | (footerPresent ? 0x10 : 0);
        v.append((byte)flags);
        v.append(SynchData.fromUInt(tagSize));
        return v;
    }

    public void destroy()
    {
        tagSize = 0;
    }

    protected void parse(ByteVector data)
    {
        if(data.size() < size())
            return;

        // Each size byte is synch-safe. A byte with its top bit set means this is no valid
        // header, and the tag size stays 0 so no frames are read.
        ByteVector sizeData = data.mid(6, 4);
        for(int i = 0; i < 4; i++)
        {
            if((sizeData.at(i) & 0x80) != 0)
            {
                tagSize = 0;
                return;
            }
        }

        majorVersion = data.atUInt(3);

        int flags = data.atUInt(5);
        unsynchronisation = (flags & 0x80) != 0;
        extendedHeader = (flags & 0x40) != 0;
        experimentalIndicator = (flags & 0x20) != 0;
        footerPresent = (flags & 0x10) != 0;

        tagSize = SynchData.toUInt(sizeData);
    }
}
