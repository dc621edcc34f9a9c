package Audio.Models;

import Audio.Utils.ByteVector;

public abstract class Stream implements Lifecycle {
	
    public static final String TAG="Stream";

    // Reads longer than this are clamped to the stream length in readBlock().
    public long minBufferSize(){ return 1024; }

    public abstract String name();

    public abstract String path();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean exists();

    public abstract int read(byte[] buffer,int offset,int length)  throws Exception;

    public abstract int read(byte[] buffer)  throws Exception;

    public abstract void write(byte[] data,int offset,int length)  throws Exception;

    public abstract void write(byte[] data)  throws Exception;

    public abstract void seek(long position)  throws Exception;

    public abstract long position()  throws Exception;

    public abstract long length()  throws Exception;

    public abstract long bufferSize()  throws Exception;

    public void clear()  throws Exception{}

    /**
     * The base implementation does nothing; only subclasses that can shorten storage change the
     * length.
     */
    public void truncate(long length){}

    public ByteVector readBlock(int length) throws Exception {
        int blockLen;

        // Unreadable streams and non-positive lengths yield an empty block, which ends the search
        // loops in File.
        if(!canRead() || length <= 0){
            return ByteVector.EMPTY();
        }

        // The clamp uses the whole stream length, not the bytes left after the pointer. A
        // 4096-byte request on a 3000-byte stream allocates 3000 bytes, and the resize below trims
        // any shorter read.
        if(length>minBufferSize()) {
            int streamLen = (int) length();
            if(length>streamLen){ length=streamLen; }

        }

        ByteVector blockbuf  = new ByteVector(length);
        blockLen=read(blockbuf.data(),0,length);

        blockbuf.resize(blockLen);

        return blockbuf;
    }

    public void writeBlock(ByteVector block) throws Exception{
        write(block.data(),0,block.size());
    }


    public void insert(ByteVector data,long offset, long replace)  throws Exception {
        // Read-only streams are left untouched without any error.
        if(readOnly()) {
            return;
        }

        int bufferLength;

        if(data.size() == replace) {
            // Same size: overwrite in place, nothing shifts.
            seek(offset);
            writeBlock(data);
            return;
        }
        else if(data.size() < replace) {
            // Shrinking: overwrite, then remove the rest of the replaced range. Writing 3 bytes
            // over 10 at offset 100 writes 100..102 and removes 7 bytes at 103.
            seek(offset);
            writeBlock(data);
            removeBlock(offset + data.size(), replace - data.size());
            return;
        }

        // aboutToOverwrite holds a buffer worth of data that is about to be
        // overwritten, data holds the bytes to be written at the write position.

        bufferLength = (int)bufferSize();

        // Grow the buffer until it can hold all the bytes displaced by the insert.

        if(data.size() - replace > bufferLength)
            while(data.size() - replace > bufferLength)
                bufferLength += (int)bufferSize();
        // bufferLength is now a multiple of bufferSize at least as large as the growth: with
        // 1024-byte blocks, growing by 3000 gives 3072. Reading starts after the replaced bytes,
        // because those are overwritten and not carried forward.
        long readPosition = offset + replace;
        long writePosition = offset;

        ByteVector aboutToOverwrite = new ByteVector(bufferLength);

        while(true) {
            // Seek to the position to read from and read a buffer.

            seek(readPosition);
            // Bytes ahead of the write are saved before the write below overwrites them.
            int bytesRead = read(aboutToOverwrite.data());
            aboutToOverwrite.resize(bytesRead);
            readPosition += bufferLength;

            // Check to see if we just read the last block.  We need to call clear() if we
            // did so that the last write succeeds.

            if(bytesRead < bufferLength) {
                // A short read means end of stream; clear() lets the following write succeed.
                clear();
            }

            // Go back to the write position and write the pending data.

            seek(writePosition);

            // Pending data is written before the exit check, so the final carried block is never
            // lost.
            writeBlock(data);

            // If there was no data to read, we are done writing, so break.
            if(bytesRead <= 0) {
                break;
            }

            // The data that was just read is written on the next pass.
            writePosition += data.size();
            // The block just saved becomes the data written on the next pass, one position further
            // on.
            data=aboutToOverwrite;
            aboutToOverwrite = new ByteVector(bufferLength);
        }
    }

    public void removeBlock(long offset, long replace) throws Exception{
        if(readOnly()){ return; }

        // MAX_VALUE only forces the first pass; the loop ends when a read returns 0 bytes.
        Integer lastBufSize=Integer.MAX_VALUE;

        // Each block is read replace bytes ahead and written back at the write position. Removing
        // 10 bytes at 100 copies 110.. onto 100.., one block at a time.
        long readPostition = offset + replace;
        long writePosition = offset;

        int bufferLength=(int)bufferSize();

        ByteVector buffer = new ByteVector(bufferLength);

        while(lastBufSize!=0) {
            seek(readPostition);
            lastBufSize = read(buffer.data());
            readPostition += lastBufSize;

            // Check to see if we just read the last block.  We need to call clear()
            // if we did so that the last write succeeds.
            if(lastBufSize < buffer.size()) {
                clear();
                // The buffer is trimmed so the write copies only the bytes actually read.
                buffer.resize(lastBufSize);

            }

            // Write the block of data we just read back to the file.  Then, seek to
            // the position we need to read the next block from.
            seek(writePosition);
            write(buffer.data());
            writePosition += lastBufSize;
        }

        truncate(writePosition);

        buffer.destroy();
    }

    public boolean readOnly()
    {
        // insert() and removeBlock() do nothing when this is true.
        return !canWrite();
    }

    @Override
    public abstract void destroy() throws Exception;

    @Override
    protected void finalize() throws Throwable {
        try {
            // Finalization calls destroy(), so destroy() may run both explicitly and again here.
            destroy();
        } finally {
            super.finalize();
        }
    }

}
