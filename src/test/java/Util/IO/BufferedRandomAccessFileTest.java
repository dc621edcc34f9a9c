/*
 * Writes three bytes through BufferedRandomAccessFile in MODE_ONLY_WRITE to a file that does not
 * yet exist, then, only after close, reads it back to check every byte reached disk.
 */
package Util.IO;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class BufferedRandomAccessFileTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theWriteOnlyModeOpensAFileAndWritesIt() throws Exception {
        File file = new File(temp.getRoot(), "out.bin");
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file, BufferedRandomAccessFile.MODE_ONLY_WRITE);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
    }
}
