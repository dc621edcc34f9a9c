package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Utils.ByteVector;
import Audio.Utils.ByteVectorList;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

/**
 * The text frames (T***): an encoding byte, then one or more strings split by the encoding's
 * delimiter.
 */
public class TextIdentificationFrame extends Frame
{
    protected StringType textEncoding;
    protected StringList fields = new StringList();

    public TextIdentificationFrame(ByteVector type, StringType encoding)
    {
        super(type);
        textEncoding = encoding;
    }

    public TextIdentificationFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public void setText(String text)
    {
        fields = new StringList(text);
    }

    public void setText(StringList list)
    {
        fields = new StringList(list);
    }

    /**
     * The strings of the frame.
     */
    public StringList fieldList()
    {
        return fields;
    }

    @Override
    public StringList toStringList()
    {
        return fieldList();
    }

    @Override
    public String toString()
    {
        return fieldList().toString();
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        fields = new StringList();
        if(data.size() < 2)
            return;

        textEncoding = StringType.fromInt(data.at(0));
        int byteAlign = (textEncoding == StringType.Latin1 || textEncoding == StringType.UTF8) ? 1 : 2;

        // Trailing zeros end the last string; they are cut, kept to whole characters.
        int dataLength = data.size() - 1;
        while(dataLength > 0 && data.at(dataLength) == 0)
            dataLength--;
        while(dataLength % byteAlign != 0)
            dataLength++;

        ByteVectorList list = ByteVectorList.split(data.mid(1, dataLength), textDelimiter(textEncoding), byteAlign);

        // With UTF-16 only the first string may carry the byte order mark; the others are read
        // in the same order.
        ByteVector bom = null;
        for(int i = 0; i < list.size(); i++)
        {
            ByteVector field = list.get(i);
            if(field.isEmpty() && !(i == 0 && keepsEmptyFirstField()))
                continue;

            if(textEncoding == StringType.UTF16)
            {
                if(i == 0)
                {
                    if(field.size() >= 2 && (field.toUShort() == 0xFEFF || field.toUShort() == 0xFFFE))
                        bom = field.mid(0, 2);
                }
                else if(bom != null && !(field.size() >= 2 && (field.toUShort() == 0xFEFF || field.toUShort() == 0xFFFE)))
                {
                    field = new ByteVector(bom).append(field);
                }
            }

            fields.add(decodeString(field, textEncoding));
        }
    }

    /**
     * TXXX keeps an empty description as its first string.
     */
    protected boolean keepsEmptyFirstField()
    {
        return false;
    }

    @Override
    protected ByteVector renderFields()
    {
        StringList all = allFields();
        StringType encoding = checkTextEncoding(all, textEncoding);
        ByteVector v = new ByteVector();
        v.append(encodingByte(encoding));

        for(int i = 0; i < all.size(); i++)
        {
            if(i > 0)
                v.append(textDelimiter(encoding));
            v.append(ByteVector.fromString(all.get(i), encoding));
        }
        return v;
    }

    /**
     * All strings that are written, description first where the frame has one.
     */
    protected StringList allFields()
    {
        return fields;
    }
}
