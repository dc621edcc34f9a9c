/*
 * Returns the text of the first unsynchronized lyrics frame ("USLT") of an ID3v2 tag, or null for
 * a null tag, a tag of another kind, or a tag without such frames.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Frames.UnsynchronizedLyricsFrame;

public class LyricsTag {
    public static String ID3V2_Lyrics(Tag InputTag){
        if(InputTag==null){
            return null;
        }
        if(!(InputTag instanceof Audio.Metadata.MPEG.ID3V2.Tag)){
            return null;
        }
        Audio.Metadata.MPEG.ID3V2.Tag ID32Tag= (Audio.Metadata.MPEG.ID3V2.Tag) InputTag;
        FrameList lyricFrames=ID32Tag.frameListMap().get("USLT");
        if(lyricFrames==null || lyricFrames.isEmpty()){
            return null;
        }
        // When a tag carries several lyric frames, only the first is read.
        UnsynchronizedLyricsFrame lyricsFrame= (UnsynchronizedLyricsFrame) lyricFrames.get(0);
        return lyricsFrame.toString();
    }
}
