package Audio.Metadata.MPEG.ID3V2;

import java.util.HashMap;

/**
 * The frames of a tag by frame ID ("TIT2", "APIC", ...), each ID with its frames in tag order.
 */
public class FrameListMap extends HashMap<String, FrameList>
{
    /**
     * The list for frameID, created and added when there is none yet.
     */
    public FrameList index(String frameID)
    {
        FrameList list = get(frameID);
        if(list == null)
        {
            list = new FrameList();
            put(frameID, list);
        }
        return list;
    }
}
