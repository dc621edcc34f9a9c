package Audio.Metadata.MPEG.ID3V2;

/**
 * The ID3v2.4 footer, a copy of the header with "3DI" as identifier, at the end of the tag.
 */
public class Footer
{
    public static int size()
    {
        return 10;
    }
}
