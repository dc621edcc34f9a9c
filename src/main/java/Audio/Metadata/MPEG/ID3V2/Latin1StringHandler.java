package Audio.Metadata.MPEG.ID3V2;

import Audio.Utils.ByteVector;
import Audio.Utils.StringType;

/**
 * Turns the bytes of frames marked as Latin-1 into a String. A subclass can decode them with
 * another charset; Tag.setLatin1StringHandler installs it.
 */
public class Latin1StringHandler
{
    public String parse(ByteVector data)
    {
        return data.toString(StringType.Latin1);
    }
}
