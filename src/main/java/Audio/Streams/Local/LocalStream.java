/*
 * Presents a file on disk as a Stream by opening it through a BufferedRandomAccessFile and
 * forwarding each I/O call to that handle. Position, length and buffer size come from the handle,
 * while name, path and the exists and canRead checks come from the File. destroy closes the handle
 * and nulls both fields, after which I/O calls and the File queries throw NullPointerException.
 */
package Audio.Streams.Local;

import Audio.Models.Stream;

import Util.IO.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;

public class LocalStream extends Stream {

    private File localFile;
    private BufferedRandomAccessFile bufferedRandomAccessFile;

    public LocalStream(String path) throws IOException {
        this(new File(path));
    }

    public LocalStream(File localFile) throws IOException {
        this.localFile = localFile;
        // Mode "r" opens the handle read-only, matching canWrite always reporting false.
        this.bufferedRandomAccessFile = new BufferedRandomAccessFile(localFile, "r");
    }

    @Override
    public void write(byte[] b, int off, int len) throws Exception {
        bufferedRandomAccessFile.write(b, off, len);
    }

    @Override
    public int read(byte[] b, int off, int len) throws Exception {
        return bufferedRandomAccessFile.read(b, off, len);
    }

    @Override
    public void write(byte[] b) throws Exception {
        bufferedRandomAccessFile.write(b);
    }

    @Override
    public int read(byte[] b) throws Exception {
        return bufferedRandomAccessFile.read(b);
    }

    @Override
    public void seek(long pos) throws Exception {
        bufferedRandomAccessFile.seek(pos);
    }

    @Override
    public long length() throws Exception {
        return bufferedRandomAccessFile.length();
    }

    @Override
    public long position() throws Exception {
        // The handle's file pointer is the stream position, so seek and read both move it.
        return bufferedRandomAccessFile.getFilePointer();
    }

    @Override
    public long bufferSize() throws Exception {
        return bufferedRandomAccessFile.bufferSize();
    }

    /**
     * Returns null after destroy.
     */
    public File file() {
        return this.localFile;
    }

    /**
     * These query the File on disk, not the open handle, so they can change while the stream is
     * open; canWrite instead follows the read-only handle.
     */
    @Override
    public boolean exists() {
        return this.localFile.exists();
    }

    @Override
    public String name() {
        return this.localFile.getName();
    }

    @Override
    public String path() {
        return this.localFile.getAbsolutePath();
    }

    @Override
    public boolean canRead() {
        return this.localFile.canRead();
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void clear() throws Exception {
        bufferedRandomAccessFile.clear();
    }

    @Override
    public void destroy() {
        try {
            // Close errors are swallowed, and the finally block still drops both references, so a
            // second destroy finds a null handle and does nothing.
            if (bufferedRandomAccessFile != null) bufferedRandomAccessFile.close();
        } catch (IOException ex) {

        } finally {
            this.localFile = null;
            this.bufferedRandomAccessFile = null;
        }
    }
}
