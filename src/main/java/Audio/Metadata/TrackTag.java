/*
 * Returns the text of the first TRCK frame of an ID3v2 tag, or null for a null tag, any other tag
 * type, or a missing frame.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.Frames.TextIdentificationFrame;

import java.util.List;

/**
 * Audio.Metadata.TrackTag
 * 专辑曲目标签拥有者
 */
public class TrackTag
{
    public static String ID3V2_Track(Tag tag)
    {
        String _return = null;

        if (tag == null || !(tag instanceof Audio.Metadata.MPEG.ID3V2.Tag))
        {
            return _return;
        }

        Audio.Metadata.MPEG.ID3V2.Tag _id3 = (Audio.Metadata.MPEG.ID3V2.Tag)tag;

        List<Frame> _frames = _id3.frameList("TRCK");
        if (_frames != null && !_frames.isEmpty())
        {
            // The cast expects a TextIdentificationFrame; a frame of another class here would
            // throw ClassCastException.
            TextIdentificationFrame _frame = (TextIdentificationFrame)_frames.get(0);
            _return = _frame.toString();
        }
        return _return;
    }
}
