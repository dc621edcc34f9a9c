package Audio.Codec;

/**
 * Each constant carries a fixed numeric code that is independent of its ordinal.
 */
public enum CodecType
{
    /* Unknown type. */
    Unknown(0),
    /* Advanced Audio Coding. */
    AAC(1),
    /* Apple Lossless Audio Codec(ALAC). */
    ALAC(2);

    public final int value;

    CodecType(int value)
    {
        this.value = value;
    }
}
