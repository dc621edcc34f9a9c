/*
 * Pairs an image payload with its format for MP4 cover art. The state lives in a private holder.
 * copyFrom() builds a new holder that shares the source's ByteVector, and swap() exchanges holders
 * between two objects. equals() compares format and data, while hashCode() uses the format alone,
 * so equal objects still get equal hashes.
 */
package Audio.Metadata.MP4;

import Audio.Files.MP4.AtomDataType;
import Audio.Utils.ByteVector;
import java.util.Objects;

public class CoverArt {
    public enum Format {
        JPEG(AtomDataType.TypeJPEG.value),
        PNG(AtomDataType.TypePNG.value),
        BMP(AtomDataType.TypeBMP.value),
        GIF(AtomDataType.TypeGIF.value),
        Unknown(AtomDataType.TypeImplicit.value);

        public final int value;

        Format(int value) {
            this.value = value;
        }

        /**
         * Each listed code maps to its format, and any other code returns Unknown.
         */
        public static Format fromInt(int value) {
            switch (value) {
                case 13: return JPEG;
                case 14: return PNG;
                case 27: return BMP;
                case 12: return GIF;
                default: return Unknown;
            }
        }
    }

    private static class CoverArtPrivate {
        ByteVector data;
        /**
         * A CoverArt from the no-arg constructor therefore reports JPEG with null data.
         */
        Format format = Format.JPEG;
    }

    private CoverArtPrivate d = new CoverArtPrivate();

    public CoverArt() {
    }

    public CoverArt(Format format, ByteVector data) {
        d.format = format;
        d.data = data;
    }

    public static CoverArt copyFrom(CoverArt item) {
        CoverArt coverArt = new CoverArt();
        coverArt.d.format = item.d.format;
        coverArt.d.data = item.d.data;
        return coverArt;
    }

    public void swap(CoverArt item) {
        CoverArtPrivate coverArtPrivate = item.d;
        item.d = d;
        d = coverArtPrivate;
    }

    public Format format() {
        return d.format;
    }

    public ByteVector data() {
        return d.data;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof CoverArt) {
            CoverArt other = (CoverArt)object;
            // Objects.equals lets two null payloads compare equal.
            return format() == other.format() && Objects.equals(data(), other.data());
        }
        return this == object;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(format());
    }
}
