/*
 * Returns the recording time text of an ID3v2 tag, taken from its first "TDRC" frame, or null for
 * a null tag, a tag that is not ID3v2, or a tag without that frame.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.Frames.TextIdentificationFrame;

import java.util.List;

public class RecordingTimeTag {
    public static String ID3V2_RecordingTime(Tag InputTag){
        if(InputTag==null){
            return null;
        }
        if(!(InputTag instanceof Audio.Metadata.MPEG.ID3V2.Tag)){
            return null;
        }
        Audio.Metadata.MPEG.ID3V2.Tag ID32Tag= (Audio.Metadata.MPEG.ID3V2.Tag) InputTag;
        List<Frame> TDRCFrames=ID32Tag.frameList("TDRC");
        if(TDRCFrames==null || TDRCFrames.isEmpty()){
            return null;
        }
        // Any later TDRC frames are ignored.
        TextIdentificationFrame TDRCFrame= (TextIdentificationFrame) TDRCFrames.get(0);
        return TDRCFrame.toString();
    }
}
