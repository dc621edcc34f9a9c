/*
 * Returns the text of the first frame with the given ID in an ID3v2 tag, or null when the tag is
 * null, is not ID3v2, or lacks that frame.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.Frames.TextIdentificationFrame;

import java.util.List;

public class OtherTextTag {
    public static String ID3V2_OtherText(Tag InputTag,String TextFrameID){
        if(InputTag==null){
            return null;
        }
        if(!(InputTag instanceof Audio.Metadata.MPEG.ID3V2.Tag)){
            return null;
        }
        Audio.Metadata.MPEG.ID3V2.Tag ID32Tag= (Audio.Metadata.MPEG.ID3V2.Tag) InputTag;
        List<Frame> TextFrames=ID32Tag.frameList(TextFrameID);
        if(TextFrames==null || TextFrames.isEmpty()){
            return null;
        }
        // The cast requires the ID to name a text identification frame.
        TextIdentificationFrame TextFrame= (TextIdentificationFrame) TextFrames.get(0);
        return TextFrame.toString();
    }
}
