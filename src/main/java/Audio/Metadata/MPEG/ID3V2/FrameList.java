/*
 * Keeps frames in tag order; append adds one at the end and returns this list so calls can be
 * chained.
 */
package Audio.Metadata.MPEG.ID3V2;

import java.util.ArrayList;

/**
 * Frames in tag order.
 */
public class FrameList extends ArrayList<Frame>
{
    public FrameList append(Frame frame)
    {
        add(frame);
        return this;
    }
}
