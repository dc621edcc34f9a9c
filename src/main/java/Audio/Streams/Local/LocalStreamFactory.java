/*
 * Singleton factory that claims paths beginning with the platform separator, such as
 * "/music/a.mp3" on Unix, and opens them as LocalStream.
 */
package Audio.Streams.Local;

import Audio.Models.Stream;
import Audio.Models.StreamFactory;

import java.io.File;
import java.io.IOException;

public class LocalStreamFactory extends StreamFactory {

    public static final LocalStreamFactory INSTANCE = new LocalStreamFactory();

    private LocalStreamFactory() {

    }

    @Override
    public boolean findFactory(String path) {
        // An empty path throws StringIndexOutOfBoundsException.
        return path.charAt(0) == File.separatorChar;
    }

    @Override
    public Stream create(String path) throws IOException {
        return new LocalStream(path);
    }

}
