/*
 * Reads and writes user URL link frames. parseFields takes the encoding byte, the description and
 * the URL, and renderFields writes them back in that order. asProperties turns the URL into a
 * property keyed by the description. find looks up a frame in a tag by its description.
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
 * WXXX: encoding byte, a description ended by the delimiter, then the URL in Latin-1.
 */
public class UserUrlLinkFrame extends Frame
{
    private StringType textEncoding = StringType.Latin1;
    private String description = "";
    private String url = "";

    public UserUrlLinkFrame(ByteVector data, Frame.Header header)
    {
        super(header);
        parseFields(fieldData(data));
    }

    public String description()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return url;
    }

    @Override
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        // The key is "URL" alone, or "URL:" plus the description in upper case; for example, the
        // description "home" gives "URL:HOME".
        if(description.isEmpty())
            map.insert("URL", url);
        else
            map.insert("URL:" + description.toUpperCase(), url);
        return map;
    }

    @Override
    protected void parseFields(ByteVector data)
    {
        // With fewer than two bytes there is no description or URL to read, so both stay empty.
        if(data.size() < 2)
            return;
        textEncoding = StringType.fromInt(data.at(0));
        int[] position = { 1 };
        description = readStringField(data, textEncoding, position);
        // The encoding byte applies only to the description; the URL is always read as Latin-1.
        url = data.mid(position[0]).toString(StringType.Latin1);
        // The URL is cut at its first zero byte, so a trailing terminator does not become part of
        // it.
        int end = url.indexOf('\0');
        if(end >= 0)
            url = url.substring(0, end);
    }

    @Override
    protected ByteVector renderFields()
    {
        // Only the description decides the encoding, since the URL is always written as Latin-1.
        StringType encoding = checkTextEncoding(new StringList(description), textEncoding);
        ByteVector v = new ByteVector();
        v.append(encodingByte(encoding));
        v.append(ByteVector.fromString(description, encoding));
        v.append(textDelimiter(encoding));
        // No terminator is written after the URL; the end of the frame ends it.
        v.append(ByteVector.fromString(url, StringType.Latin1));
        return v;
    }

    /**
     * The WXXX frame of the tag with this description (case ignored), or null.
     */
    public static UserUrlLinkFrame find(Tag tag, String description)
    {
        FrameList frames = tag.frameList("WXXX");
        if(frames == null)
            return null;
        for(Frame frame : frames)
        {
            // Case is ignored, and the first matching frame in tag order is returned.
            if(frame instanceof UserUrlLinkFrame && ((UserUrlLinkFrame)frame).description().equalsIgnoreCase(description))
                return (UserUrlLinkFrame)frame;
        }
        return null;
    }
}
