/*
 * Reads and writes comment frames. The parse constructor fills in the encoding, language,
 * description and text from the field bytes, and renderFields writes them back in that order.
 * UnsynchronizedLyricsFrame reuses this same layout. findByDescription picks a frame out of a
 * tag's COMM list.
 */
package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Tag;
import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

/**
 * COMM: encoding byte, three-letter language, a description ended by the delimiter, then the
 * comment text.
 */
public class CommentsFrame extends Frame
{
    protected StringType textEncoding;
    protected ByteVector language = ByteVector.fromString("XXX");
    protected String description = "";
    protected String text = "";

    /**
     * A new frame gets the ID COMM, the language "XXX", and an empty description and text.
     */
    public CommentsFrame(StringType encoding)
    {
        super(ByteVector.fromString("COMM"));
        textEncoding = encoding;
    }

    public CommentsFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public String description()
    {
        return description;
    }

    @Override
    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }

    @Override
    public PropertyMap asProperties()
    {
        // A description is added to the key in upper case; for example, "itunnorm" gives the key
        // plus ":ITUNNORM", and an empty description gives the key alone.
        String key = frameIDToKey(frameID());
        PropertyMap map = new PropertyMap();
        if(description.isEmpty())
            map.insert(key, text);
        else
            map.insert(key + ":" + description.toUpperCase(), text);
        return map;
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        // Five bytes hold the encoding byte, the three-letter language and at least one more byte;
        // with fewer, the fields are not set from the data.
        if(data.size() < 5)
            return;

        textEncoding = StringType.fromInt(data.at(0));
        // The language bytes are kept raw, not decoded.
        language = data.mid(1, 3);

        // The description starts at index 4, after the encoding and language, and readStringField
        // moves the position on to the text.
        int[] position = { 4 };
        description = readStringField(data, textEncoding, position);
        text = readStringField(data, textEncoding, position);
    }

    @Override
    protected ByteVector renderFields()
    {
        StringList strings = new StringList(description);
        strings.add(text);
        // The description and the text share one encoding, which is checked against both strings.
        StringType encoding = checkTextEncoding(strings, textEncoding);

        ByteVector v = new ByteVector();
        v.append(encodingByte(encoding));
        // A language that is not exactly three bytes is written as "XXX", so the fixed-width field
        // still lines up.
        v.append(language.size() == 3 ? language : ByteVector.fromString("XXX"));
        v.append(ByteVector.fromString(description, encoding));
        v.append(textDelimiter(encoding));
        // No delimiter is written after the text; the end of the frame ends it.
        v.append(ByteVector.fromString(text, encoding));
        return v;
    }

    /**
     * The COMM frame of the tag with this description, or null.
     */
    public static CommentsFrame findByDescription(Tag tag, String description)
    {
        FrameList frames = tag.frameList("COMM");
        if(frames == null)
            return null;
        for(Frame frame : frames)
        {
            // Case is ignored, so "Notes" matches "notes", and the first match in tag order is
            // returned.
            if(frame instanceof CommentsFrame && ((CommentsFrame)frame).description().equalsIgnoreCase(description))
                return (CommentsFrame)frame;
        }
        return null;
    }
}
