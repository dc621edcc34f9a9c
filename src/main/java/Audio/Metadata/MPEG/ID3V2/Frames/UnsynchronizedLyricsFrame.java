package Audio.Metadata.MPEG.ID3V2.Frames;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Tag;
import Audio.Utils.ByteVector;

/**
 * USLT: the lyrics, laid out like a comment (encoding, language, description, text).
 */
public class UnsynchronizedLyricsFrame extends CommentsFrame
{
    public UnsynchronizedLyricsFrame(ByteVector data, Frame.Header header)
    {
        super(data, header);
    }

    /**
     * The USLT frame of the tag with this description, or null.
     */
    public static UnsynchronizedLyricsFrame findByDescription(Tag tag, String description)
    {
        FrameList frames = tag.frameList("USLT");
        if(frames == null)
            return null;
        for(Frame frame : frames)
        {
            if(frame instanceof UnsynchronizedLyricsFrame
                    && ((UnsynchronizedLyricsFrame)frame).description().equalsIgnoreCase(description))
                return (UnsynchronizedLyricsFrame)frame;
        }
        return null;
    }
}
