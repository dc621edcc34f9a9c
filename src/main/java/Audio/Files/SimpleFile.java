package Audio.Files;

import Audio.Models.File;
import Audio.Models.Stream;

/**
 * A File of no particular format over a stream, for readers that take the tags at a known
 * offset themselves. It has no tag and no audio properties of its own.
 */
public class SimpleFile extends File {

    /**
     * With owner set, destroying the file also destroys the stream.
     */
    public SimpleFile(Stream stream, boolean owner) {
        super(stream, owner);
    }
}
