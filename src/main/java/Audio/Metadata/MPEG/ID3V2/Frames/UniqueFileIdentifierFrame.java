package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Tag;
import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringType;

/**
 * UFID: the owner (a Latin-1 URL or name ended by a zero byte), then up to 64 bytes of
 * identifier.
 */
public class UniqueFileIdentifierFrame extends Frame
{
    private String owner = "";
    private ByteVector identifier = new ByteVector();

    public UniqueFileIdentifierFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public String owner()
    {
        return owner;
    }

    @Override
    public String toString()
    {
        return "";
    }

    /**
     * The MusicBrainz track ID is the one identifier with a property name.
     */
    @Override
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        if(owner.equals("http://musicbrainz.org"))
            map.insert("MUSICBRAINZ_TRACKID", identifier.toString(StringType.Latin1));
        else
            map.addUnsupportedData(frameID() + "/" + owner);
        return map;
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        if(data.size() < 1)
            return;
        int[] position = { 0 };
        owner = readStringField(data, StringType.Latin1, position);
        identifier = data.mid(position[0]);
    }

    @Override
    protected ByteVector renderFields()
    {
        ByteVector v = ByteVector.fromString(owner, StringType.Latin1);
        v.append('\0');
        v.append(identifier);
        return v;
    }

    /**
     * The UFID frame of the tag with this owner, or null.
     */
    public static UniqueFileIdentifierFrame findByOwner(Tag tag, String owner)
    {
        FrameList frames = tag.frameList("UFID");
        if(frames == null)
            return null;
        for(Frame frame : frames)
        {
            if(frame instanceof UniqueFileIdentifierFrame && ((UniqueFileIdentifierFrame)frame).owner().equals(owner))
                return (UniqueFileIdentifierFrame)frame;
        }
        return null;
    }
}
