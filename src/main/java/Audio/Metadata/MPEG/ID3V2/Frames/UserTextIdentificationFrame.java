package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Tag;
import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

/**
 * TXXX: a text frame whose first string is a description (the name of the value) and whose
 * other strings are the values.
 */
public class UserTextIdentificationFrame extends TextIdentificationFrame
{
    // Set while the parent constructor parses the fields, so it gets no initializer here.
    private String description;

    public UserTextIdentificationFrame(ByteVector data, Frame.Header header)
    {
        super(data, header);
    }

    public String description()
    {
        return description != null ? description : "";
    }

    /**
     * The values, without the description.
     */
    @Override
    public StringList fieldList()
    {
        return fields;
    }

    @Override
    public String toString()
    {
        return "[" + description() + "] " + fields.toString();
    }

    @Override
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        map.insert(description().toUpperCase(), fields);
        return map;
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        super.parseFields(data);
        if(!fields.isEmpty())
        {
            description = fields.get(0);
            fields.remove(0);
        }
    }

    @Override
    protected boolean keepsEmptyFirstField()
    {
        return true;
    }

    @Override
    protected StringList allFields()
    {
        StringList all = new StringList(description());
        all.addAll(fields);
        return all;
    }

    /**
     * The TXXX frame of the tag with this description (case ignored), or null.
     */
    public static UserTextIdentificationFrame find(Tag tag, String description)
    {
        FrameList frames = tag.frameList("TXXX");
        if(frames == null)
            return null;
        for(Frame frame : frames)
        {
            if(frame instanceof UserTextIdentificationFrame
                    && ((UserTextIdentificationFrame)frame).description().equalsIgnoreCase(description))
                return (UserTextIdentificationFrame)frame;
        }
        return null;
    }
}
