package Audio.Models;

import Audio.MIME;
import Audio.Metadata.Tag;
import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.List;

// This class is a basic representation of a file.

public abstract class File implements Lifecycle{

    // Types of seeks.
    public enum Position
    {
        /// Seek relative to the beginning of the file.
        Beginning,

        /// Seek relative to the current position in the file.
        Current,

        /// Seek relative to the end of the file.
        End
    };

    /// Creates a file on top of \a stream; the stream is not owned by the file.
    public File(Stream stream){
        // A non-owning file never destroys the stream; the caller keeps that duty.
        this(stream,false);
    }

    /// Creates a file on top of \a stream; if \a owner is true the stream is
    /// destroyed together with the file.
    public File(Stream stream, boolean owner) {
        this.stream=stream;
        streamOwner=owner;

        // The count starts at 1 for the creator. Each destroy() drops it, and the stream is
        // released when it reaches zero.
        acquire();
    }

    /// Returns the MIME type detected for this file.
    public String MIME() {
        // The type is detected from this file's contents or name by MIME.detectByFile, not stored.
        return MIME.detectByFile(this);
    }

    /// Returns whether or not the file on disk actually has audioProperties that
    /// Audio can read.
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid){
        this.valid=valid;
    }

    /// Returns the Tag for this file, or null.
    public Tag tag() { return null; }

    /// Returns the properties of the file's tag.
    public PropertyMap properties() {
        // tag() returns null in this class, so this and the other tag delegates below throw
        // NullPointerException unless a subclass overrides tag().
        return tag().properties();
    }

    /// Removes the given properties from the tag if it does not support them.
    public void removeUnsupportedProperties(StringList properties) {
        tag().removeUnsupportedProperties(properties);
    }

    /// Sets the properties of the file's tag and returns the tag's result.
    public PropertyMap setProperties(PropertyMap originalProperties) {return tag().setProperties(originalProperties);}

    /// Returns the keys of the tag's complex properties.
    public StringList complexPropertyKeys() { return tag().complexPropertyKeys(); }

    /// Returns tag data that is not easily reduced to a string, such as images,
    /// as a list of VariantMaps.
    public List<VariantMap> complexProperties(String key) { return tag().complexProperties(key); }

    /// Sets complex tag data for \a key, returning a success flag.
    public boolean setComplexProperties(String key, List<VariantMap> value) { return tag().setComplexProperties(key, value); }

    /// Returns the audioProperties for this file.  If no audio
    /// properties were read then this will return null.
    public AudioProperties audioProperties() { return null; }

    /// Returns the Audio::Stream object that the audio file is using.
    public Stream stream(){ return stream; }

    /// Returns whether or not the file exists.
    public boolean exists() {
        // All stream delegates throw NullPointerException once onDestroy() has cleared the stream.
        return stream.exists();
    }

    public String name(){
        return stream.name();
    }

    /// Returns the file name in the local file system encoding.
    public String path() {
        return stream.path();
    }

    /// Reads a block of size length at the current get pointer.
    public ByteVector readBlock(int length) throws Exception {
        return stream.readBlock(length);
    }

    /// Attempts to write the block data at the current get pointer.
    public void writeBlock(ByteVector block) throws Exception {
        stream.writeBlock(block);
    }

    public void write(byte[] data, int offset, int length) throws Exception {
        stream.write(data,offset,length);
    }

    public int read(byte[] buffer, int offset, int length) throws Exception {
        return stream.read(buffer, offset, length);
    }

    public void write(byte[] data) throws Exception {
        stream.write(data);
    }

    public int read(byte[] buffer) throws Exception {
        return stream.read(buffer);
    }

    /// Moves the get pointer to \a position which is relative to the beginning of
    /// the file.
    public void seek(long position) throws Exception {
        stream.seek(position);
    }

    /// Returns true if the stream is readable.
    public boolean canRead() {
        return stream.canRead();
    }

    /// Returns true if the stream is writable.
    public boolean canWrite() {
        return stream.canWrite();
    }

    public boolean readOnly() {
        return stream.readOnly();
    }

    /// Returns the length of the stream (in bytes).
    public long length() throws Exception {
        return stream.length();
    }

    public long position() throws Exception {
        return stream.position();
    }

    public long bufferSize() throws Exception {
        return stream.bufferSize();
    }

    public long minBufferSize() {
        return stream.minBufferSize();
    }

    public void clear() throws Exception {
        stream.clear();
    }

    public void truncate(long length) {
        stream.truncate(length);
    }

    /// Moves the get pointer to \a offset relative to \a position.
    ///
    /// \see Position
    public void seek(long offset, Position position) throws Exception {
        // A null position matches no branch and leaves the pointer unchanged.
        if (position == Position.Beginning) {
            stream.seek(offset);
        }
        else if (position == Position.Current) {
            // Relative to the current pointer: at 100 with offset -4 the pointer moves to 96.
            stream.seek(position() + offset);
        }
        else if (position == Position.End) {
            // Offsets before the start are clamped to 0: offset -20 on a 10-byte stream seeks to
            // 0, not -10.
            stream.seek(Math.max(0, length() + offset));
        }
    }

    /// Searches the file for \a pattern and returns the offset from the beginning
    /// of the stream.
    ///
    /// \note Matching being done in small blocks means \a pattern can't be too long.  C.f.
    /// bufferSize().
    ///
    /// \param pattern is the search term
    /// \param fromOffset the offset to start searching
    /// \param before a pattern which stops the search if found before \a pattern (optional)
    ///
    /// \return -1 if the pattern could not be found or the pattern is longer than the buffer
    /// size.
    /// \see bufferSize()
    public long find(ByteVector pattern)  throws Exception {
        return find(pattern, 0, null);
    }

    public long find(ByteVector pattern, long fromOffset) throws Exception {
        return find(pattern, fromOffset, null);
    }

    public long find(ByteVector pattern, long fromOffset, ByteVector before) throws Exception {
        // A match may straddle at most two consecutive blocks, so a pattern longer than one block
        // cannot be found and returns -1 at once.
        if(stream == null || pattern.size() > bufferSize()) {
            return -1;
        }

        // Every exit seeks back here, so the caller's read pointer is unchanged by the search.
        final long originalPosition = position();
        long bufferOffset = fromOffset;

        seek(fromOffset);
        int bufsize=(int)bufferSize();

        ByteVector buffer = readBlock(bufsize);
        // Index within the previous block where a prefix of the pattern starts at its tail, or -1
        // if there is none.
        int previousPartialMatch = -1;
        int beforePreviousPartialMatch = -1;

        while(!(buffer.isEmpty())) {
            // (1) previous partial match

            if(previousPartialMatch >= 0) {
                if(bufferSize() > previousPartialMatch) {
                    // Number of pattern bytes that sat at the end of the previous block. The rest
                    // of the pattern must then start at index 0 of this block.
                    final int patternOffset = (int)(bufferSize() - previousPartialMatch);
                    if(buffer.containsAt(pattern, 0, patternOffset)) {
                        seek(originalPosition);
                        // bufferOffset has already moved to this block, so step back one block.
                        // With 1024-byte blocks and a prefix at 1020 of the first block, this
                        // gives 1024 - 1024 + 1020 = 1020.
                        return bufferOffset - bufferSize() + previousPartialMatch;
                    }
                }
            }

            // The pattern check runs first, so a pattern straddling the boundary wins over a stop
            // pattern straddling the same boundary.
            if(before != null && (!before.isEmpty())) {
                if(beforePreviousPartialMatch >= 0 && bufferSize() > beforePreviousPartialMatch) {
                    final int beforeOffset = (int)(bufferSize() - beforePreviousPartialMatch);
                    if(buffer.containsAt(before, 0, beforeOffset)) {
                        seek(originalPosition);
                        return -1;
                    }
                }
            }

            // (2) pattern contained in current buffer

            long location = buffer.find(pattern);
            // A pattern anywhere in this block wins, even if the stop pattern occurs earlier in
            // the same block.
            if(location >= 0) {
                seek(originalPosition);
                return bufferOffset + location;
            }

            if(before != null && !before.isEmpty() && buffer.find(before) >= 0) {
                seek(originalPosition);
                return -1;
            }

            // (3) partial match

            previousPartialMatch = buffer.endsWithPartialMatch(pattern);

            if(before != null && !before.isEmpty()) {
                beforePreviousPartialMatch = buffer.endsWithPartialMatch(before);
            }

            // bufferOffset is the file offset of the buffer's first byte. It advances by a full
            // block each pass.
            bufferOffset += bufferSize();
            buffer = readBlock(bufsize);
        }

        // Couldn't find it.

        clear();
        seek(originalPosition);
        return -1;
    }

    public long find(String stringPattern) throws Exception {
        return find(stringPattern,0,null);
    }

    public long find(String stringPattern, long fromOffset) throws Exception {
        return find(stringPattern,fromOffset,null);
    }

    public long find(String stringPattern, long fromOffset, ByteVector before) throws Exception {
        // The length limit is counted in String characters here, not in bytes.
        if(stream == null || stringPattern.length() > bufferSize()) {
            return -1;
        }

        final long originalPosition = position();
        long bufferOffset = fromOffset;

        seek(fromOffset);

        int bufsize=(int)bufferSize();
        ByteVector buffer = readBlock(bufsize);
        int previousPartialMatch = -1;
        int beforePreviousPartialMatch = -1;
        while(!buffer.isEmpty()) {
            // (1) previous partial match

            if(previousPartialMatch >= 0) {
                if(bufferSize() > previousPartialMatch) {
                    final int patternOffset = (int)(bufferSize() - previousPartialMatch);
                    if(buffer.containsAt(stringPattern, 0, patternOffset)) {
                        seek(originalPosition);
                        return bufferOffset - bufferSize() + previousPartialMatch;
                    }
                }
            }

            if(before != null && !before.isEmpty()) {
                if(beforePreviousPartialMatch >= 0 && bufferSize() > beforePreviousPartialMatch) {
                    final int beforeOffset = (int)(bufferSize() - beforePreviousPartialMatch);
                    if(buffer.containsAt(before, 0, beforeOffset)) {
                        seek(originalPosition);
                        return -1;
                    }
                }
            }

            // (2) pattern contained in current buffer

            long location = buffer.find(stringPattern);

            if(location >= 0)
            {
                seek(originalPosition);
                return bufferOffset + location;
            }

            if(before != null && !before.isEmpty() && buffer.find(before) >= 0) {
                seek(originalPosition);
                return -1;
            }

            // (3) partial match

            previousPartialMatch = buffer.endsWithPartialMatch(stringPattern);


            if(before != null && !before.isEmpty()) {
                beforePreviousPartialMatch = buffer.endsWithPartialMatch(before);
            }

            bufferOffset += bufferSize();
            buffer = readBlock(bufsize);
        }

        // Couldn't find it.

        clear();
        // The search ran to the end of the stream. clear() runs before the seek back, as Stream
        // does after its last short read.
        seek(originalPosition);
        return -1;
    }

    /// Works like find() above, but searches backwards.
    public long rfind(ByteVector pattern) throws Exception{
        return rfind(pattern, 0, null);
    }

    /// Works like find() above, but searches backwards.
    public long rfind(ByteVector pattern, long fromOffset) throws Exception{
        return rfind(pattern, fromOffset, null);
    }

    /// Works like find() above, but searches backwards.
    public long rfind(ByteVector pattern, long fromOffset, final ByteVector before) throws Exception {
        if(stream == null ||pattern.size() > bufferSize()) {
            return -1;
        }

        // The position in the file that we're currently at, relative to the
        // beginning of the file.

        final long originalPosition = position();
        ByteVector buffer;

        // 0 means "search from the end", so a backward search cannot start at offset 0 itself.
        if(fromOffset == 0) {
            fromOffset = length();
        }

        // Step backwards one buffer at a time until the pattern, the stop pattern
        // or the beginning of the stream is reached.
        long bufferLength=bufferSize();
        // Start one pattern length past fromOffset so a match starting at fromOffset fits in the
        // first block. With fromOffset 5000, a 4-byte pattern and 1024-byte blocks, the first read
        // covers 3980..5003.
        long bufferOffset = pattern.size() + fromOffset;
        do {
            if(bufferOffset > bufferLength) {
                bufferOffset -= bufferLength;
            }

            else {
                // The last block shrinks to what remains before it. With bufferOffset 300, bytes
                // 0..299 are read from offset 0. The pass after that reads 0 bytes, gets an empty
                // block and ends the search.
                bufferLength = bufferOffset;
                bufferOffset = 0;
            }

            seek(bufferOffset);
            buffer = readBlock((int)bufferLength);
            if(buffer.isEmpty()) {
                clear();
                seek(originalPosition);
                return -1;
            }

            long location = buffer.rfind(pattern);
            if(location >= 0) {
                seek(originalPosition);
                return bufferOffset + location;
            }
        } while(before == null || before.isEmpty() || buffer.rfind(before) < 0);

        seek(originalPosition);
        return -1;
    }

    public long rfind(String stringPattern) throws Exception{
        return rfind(stringPattern, 0, null);
    }

    /// Works like find() above, but searches backwards.
    public long rfind(String stringPattern, long fromOffset) throws Exception{
        return rfind(stringPattern, fromOffset, null);
    }

    /// Works like find() above, but searches backwards.
    public long rfind(String stringPattern, long fromOffset, final ByteVector before) throws Exception {
        if(stream == null || stringPattern.length() > bufferSize()) {
            return -1;
        }

        // The position in the file that we're currently at, relative to the
        // beginning of the file.

        final long originalPosition = position();
        ByteVector buffer;

        if(fromOffset == 0) {
            fromOffset = length();
        }

        // Step backwards one buffer at a time until the pattern, the stop pattern
        // or the beginning of the stream is reached.
        long bufferLength=bufferSize();
        long bufferOffset = stringPattern.length() + fromOffset;
        do {
            if(bufferOffset > bufferLength) {
                bufferOffset -= bufferLength;
            }
            else {
                bufferLength = bufferOffset;
                bufferOffset = 0;
            }

            seek(bufferOffset);
            buffer = readBlock((int)bufferLength);

            if(buffer.isEmpty()) {
                clear();
                seek(originalPosition);
                return -1;
            }

            long location = buffer.rfind(stringPattern);

            if(location >= 0) {
                seek(originalPosition);
                return bufferOffset + location;
            }
        } while(before == null || before.isEmpty() || buffer.rfind(before) < 0);

        seek(originalPosition);
        return -1;
    }

    /// Insert the data at \a offset, replacing \a replace bytes.
    ///
    /// \warning This is a fairly low level method that's used by other more
    /// powerful methods, think before using.
    public void insert(ByteVector data,long offset, long replace) throws Exception {
        stream.insert(data, offset, replace);
    }

    /// Remove a block of the size \a length at the position \a start.
    /// @see insert()
    public void removeBlock(long start, long length) throws Exception {
        stream.removeBlock(start, length);
    }

    /**
     * The count is only changed under the file's monitor.
     */
    synchronized void acquire(){
        acquired++;
    }

    private void release() throws Exception {
        boolean release=false;
        synchronized (File.this){
            // onDestroy() runs outside the lock. Extra destroy() calls push the count below zero
            // and run onDestroy() again. By then the stream is null, so an owned stream is
            // destroyed only once.
            if(--acquired<=0){ release=true; }

        }

        if(release){ onDestroy(); }
    }

    protected void onDestroy() throws Exception {
        if(streamOwner){
            if(stream!=null){ stream.destroy(); }

        }

        // Clearing the reference makes later delegates fail fast and keeps repeated onDestroy()
        // calls from destroying the stream again.
        stream=null;
    }

    @Override
    public void destroy() throws Exception {
        release();
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            // Finalization bypasses the acquire count and releases an owned stream even if
            // destroy() was never called.
            onDestroy();
        }finally{
            super.finalize();
        }
    }

    private Stream stream;

    private boolean streamOwner;
    private int acquired;
    private boolean valid=true;
    private boolean isRecycled;
}
