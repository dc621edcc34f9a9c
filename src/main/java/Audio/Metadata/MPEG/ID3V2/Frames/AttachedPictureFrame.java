/*
 * Reads and writes picture frames. The constructor that takes tag bytes passes the frame's field
 * bytes to parseFields, which fills in the encoding, MIME type, picture type, description and
 * picture bytes in that order. renderFields writes the same fields back in the same order. A frame
 * read from ID3v2.2 has its three-letter format turned into a MIME type, so it is rendered in the
 * MIME form.
 */
package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Utils.ByteVector;
import Audio.Utils.PictureType;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

/**
 * APIC: encoding byte, MIME type (Latin-1, ended by a zero byte), picture type byte, a
 * description ended by the delimiter, then the picture bytes. ID3v2.2 PIC frames have a
 * three-letter image format ("JPG", "PNG") in place of the MIME type.
 */
public class AttachedPictureFrame extends Frame
{
    private StringType textEncoding = StringType.Latin1;
    private String mimeType = "";
    private int type = PictureType.Other;
    private String description = "";
    private ByteVector data = new ByteVector();

    /**
     * A new frame gets the ID APIC and the defaults above: Latin-1, an empty MIME type, type
     * Other, an empty description and no picture bytes.
     */
    public AttachedPictureFrame()
    {
        super(ByteVector.fromString("APIC"));
    }

    public AttachedPictureFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public ByteVector picture()
    {
        return data;
    }

    public void setPicture(ByteVector picture)
    {
        data = picture;
    }

    public String mimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String description()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * The picture type, one of the PictureType values (3 is the front cover).
     */
    public int type()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        String s = "[" + mimeType + "]";
        // For example, description "Cover" and MIME type "image/png" give "Cover [image/png]", and
        // an empty description gives just "[image/png]".
        return description.isEmpty() ? s : description + " " + s;
    }

    @Override
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        // The picture is not turned into a text property; it is only reported as unsupported
        // "PICTURE" data.
        map.addUnsupportedData("PICTURE");
        return map;
    }

    @Override
    protected void parseFields(ByteVector fieldData)
    {
        // Five bytes are enough for an ID3v2.2 encoding byte, three-letter format and type byte;
        // with fewer bytes, parseFields leaves every default in place.
        if(fieldData.size() < 5)
            return;

        textEncoding = StringType.fromInt(fieldData.at(0));
        int[] position = { 1 };

        if(header().version() < 3)
        {
            // For example, "jpg" is uppercased to "JPG" and gives "image/jpeg", while "GIF" gives
            // "image/gif".
            String format = fieldData.mid(1, 3).toString(StringType.Latin1).toUpperCase();
            if(format.equals("JPG"))
                mimeType = "image/jpeg";
            else if(format.equals("PNG"))
                mimeType = "image/png";
            else
                mimeType = "image/" + format.toLowerCase();
            // This skips the encoding byte and the three format bytes, so the picture type is read
            // at index 4.
            position[0] = 4;
        }
        else
        {
            // The position is held in a one-element array so that readStringField can hand back
            // where the next field starts.
            mimeType = readStringField(fieldData, StringType.Latin1, position);
        }

        // If the MIME type runs to the end of the data, there is no type, description or picture
        // to read, so those keep their defaults.
        if(position[0] >= fieldData.size())
            return;
        type = fieldData.atUInt(position[0]);
        position[0]++;

        description = readStringField(fieldData, textEncoding, position);
        // Everything after the description's delimiter is the picture, and it is taken as it is.
        data = fieldData.mid(position[0]);
    }

    @Override
    protected ByteVector renderFields()
    {
        // Only the description is written in the chosen encoding; the MIME type is always Latin-1,
        // so it plays no part in the choice.
        StringType encoding = checkTextEncoding(new StringList(description), textEncoding);

        ByteVector v = new ByteVector();
        v.append(encodingByte(encoding));
        v.append(ByteVector.fromString(mimeType, StringType.Latin1));
        // The zero byte ends the MIME type, so the type byte that follows can be found again on
        // reading.
        v.append('\0');
        v.append((byte)type);
        v.append(ByteVector.fromString(description, encoding));
        v.append(textDelimiter(encoding));
        v.append(data);
        return v;
    }
}
