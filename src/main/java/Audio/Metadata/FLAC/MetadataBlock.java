/*
 * Base type for FLAC metadata blocks: each subclass reports its block type through code(),
 * serialises its body through render(), and takes part in the Lifecycle destroy protocol.
 * BlockType pairs each named block with its numeric code.
 */
package Audio.Metadata.FLAC;

import Audio.Models.Lifecycle;
import Audio.Utils.ByteVector;

public abstract class MetadataBlock
        implements Lifecycle {
    public enum BlockType {
        StreamInfo(0),
        Padding(1),
        Application(2),
        SeekTable(3),
        VorbisComment(4),
        CueSheet(5),
        Picture(6);

        public final int value;

        BlockType(int value) {
            this.value = value;
        }

        /**
         * Any code outside 0 to 6, for example 7 or -1, maps to Padding rather than failing.
         */
        public static BlockType fromInt(int value) {
            switch (value) {
                case 0: return StreamInfo;
                case 1: return Padding;
                case 2: return Application;
                case 3: return SeekTable;
                case 4: return VorbisComment;
                case 5: return CueSheet;
                case 6: return Picture;
                default: return Padding;
            }
        }
    }

    public abstract BlockType code();
    public abstract ByteVector render();
}
