/*
 * Adapts an already open BufferedRandomAccessFile supplied by the caller into a Stream, forwarding
 * reads, writes, seeks and size queries unchanged. It has no file name, so name and path both
 * return the handle's toString. The exists, canRead and canWrite checks only test that a handle
 * was passed in. destroy closes the handle but keeps the reference.
 */
package Audio.Streams;

import Audio.Models.Stream;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;

public class SimpleStream extends Stream {
    private BufferedRandomAccessFile bufferedRandomAccessFile;

    /**
     * The handle is stored as given; with a null handle, exists, canRead and canWrite return false
     * and the I/O and name methods throw NullPointerException.
     */
    public SimpleStream(BufferedRandomAccessFile bufferedRandomAccessFile) throws IOException {
        this.bufferedRandomAccessFile = bufferedRandomAccessFile;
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
        return bufferedRandomAccessFile.getFilePointer();
    }

    @Override
    public long bufferSize() throws Exception {
        return bufferedRandomAccessFile.bufferSize();
    }

    public BufferedRandomAccessFile File() {
        return this.bufferedRandomAccessFile;
    }

    @Override
    public boolean exists() {
        return this.bufferedRandomAccessFile != null;
    }

    @Override
    public String name() {
        return this.bufferedRandomAccessFile.toString();
    }

    @Override
    public String path() {
        return this.bufferedRandomAccessFile.toString();
    }

    @Override
    public boolean canRead() {
        return this.bufferedRandomAccessFile != null;
    }

    @Override
    public boolean canWrite() {
        return this.bufferedRandomAccessFile != null;
    }

    @Override
    public void destroy() {
        try {
            // IOException from close is ignored and the field is not cleared, so File() still
            // returns the closed handle.
            bufferedRandomAccessFile.close();
        } catch (IOException ex) {
        }
    }
}
