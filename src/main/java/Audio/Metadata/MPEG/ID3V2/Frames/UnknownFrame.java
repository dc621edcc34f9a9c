package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;

/**
 * A frame of a type that is not read; its field bytes are kept as they are.
 */
public class UnknownFrame extends Frame
{
    private ByteVector fieldData = new ByteVector();

    public UnknownFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public ByteVector data()
    {
        return fieldData;
    }

    @Override
    public String toString()
    {
        return "";
    }

    /**
     * Reported as unsupported data "UNKNOWN/" + frame ID, the form removeUnsupportedProperties
     * takes.
     */
    @Override
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        map.addUnsupportedData("UNKNOWN/" + frameID());
        return map;
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        fieldData = data;
    }

    @Override
    protected ByteVector renderFields()
    {
        return fieldData;
    }
}
