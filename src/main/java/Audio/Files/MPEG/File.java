/*
 * Opens an MPEG audio stream and records where its ID3v2, ID3v1 and APE tags start, keeping the
 * tag objects in a TagUnion at fixed slots. read finds the tags in a fixed order, ID3v2 first,
 * then ID3v1, then APE, and can also build the audio Properties. strip deletes tag bytes from the
 * file and moves the stored offsets of the tags that remain. The frame-offset methods scan
 * 1024-byte blocks through a sliding byte window, looking for a sync pattern whose Header reads as
 * valid. A location of -1 means that tag is absent, and the has-methods test only these locations.
 */
package Audio.Files.MPEG;

import Audio.Metadata.APE.Footer;
import Audio.Metadata.MPEG.ID3V2.FrameFactory;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUnion;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;

public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.MPEG.File";

    /**
     * Tag types, combinable as bit flags.
     */
    public enum TagTypes {
        NoTags(0x0000),
        ID3v1(0x0001),
        ID3v2(0x0002),
        APE(0x0004),
        AllTags(0xffff),
        ;

        private final int value;

        TagTypes(int value) {
            this.value = value;
        }
    }

    /**
     * TagUnion slot for each tag kind, shared by the accessors, strip and read.
     */
    public final static int ID3v2Index = 0;
    public final static int APEIndex = 1;
    public final static int ID3v1Index = 2;

    private FilePrivate state;

    /**
     * Returns true on the first valid frame header within the first 1024 bytes. p[0] gives the
     * stream offset of buffer index 0, and AdapterFile lets Header read the raw stream. The stream
     * position is restored whether or not a frame is found.
     */
    public static boolean isSupported(Stream stream) throws Exception {
        // Look for a valid frame header in the first 1024 bytes of the file.
        long[] p = new long[1];
        ByteVector buffer = TagUtils.readHeader(stream, 1024, true, p);
        if (buffer.isEmpty()) {
            return false;
        }
        long position = stream.position();
        AdapterFile adapterFile = new AdapterFile(stream);
        for (int i = 0; i < buffer.size() - 1; i++) {
            if (MPEGUtils.isFrameSync(buffer, i)) {
                Header header = new Header(adapterFile, p[0] + i, true);
                if (header.isValid()) {
                    stream.seek(position);
                    return true;
                }
            }
        }
        stream.seek(position);
        return false;
    }

    public String MIME() {
        return "audio/mpeg";
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average, null);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average, null);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        this(stream, readProperties, propertiesStyle, null);
    }

    public File(Stream stream, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        this(stream, true, propertiesStyle, null);
    }

    /**
     * A null frame factory falls back to FrameFactory.INSTANCE, and nothing is read unless canRead
     * allows it.
     */
    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle, FrameFactory frameFactory) throws Exception {
        super(stream);
        state = new FilePrivate(frameFactory);
        if (canRead()) {
            read(readProperties, propertiesStyle);
        }
    }

    public Tag tag() {
        return state.tag;
    }

    public Audio.Metadata.MPEG.ID3V2.Tag ID3v2Tag(boolean create) {
        return (Audio.Metadata.MPEG.ID3V2.Tag) state.tag.access(ID3v2Index, create, state.ID3v2FrameFactory);
    }

    public Audio.Metadata.MPEG.ID3V2.Tag ID3v2Tag() {
        return ID3v2Tag(false);
    }

    public Audio.Metadata.MPEG.ID3V1.Tag ID3v1Tag(boolean create) {
        return (Audio.Metadata.MPEG.ID3V1.Tag) state.tag.access(Audio.Metadata.MPEG.ID3V1.Tag.class, ID3v1Index, create);
    }

    public Audio.Metadata.MPEG.ID3V1.Tag ID3v1Tag() {
        return ID3v1Tag(false);
    }

    public Audio.Metadata.APE.Tag APETag(boolean create) {
        return (Audio.Metadata.APE.Tag) state.tag.access(Audio.Metadata.APE.Tag.class, APEIndex, create);
    }

    public Audio.Metadata.APE.Tag APETag() {
        return APETag(false);
    }

    public boolean strip() throws Exception {
        return strip(TagTypes.AllTags, true);
    }

    public boolean strip(TagTypes tags) throws Exception {
        return strip(tags, true);
    }

    /**
     * The order matters. Removing ID3v2 first shifts the APE and ID3v1 offsets down by its size,
     * so with ID3v2 at 0 of size 1000, an APE tag at 50000 moves to 49000. Removing APE then
     * shifts ID3v1 the same way. If freeMemory is false, the tag objects stay in the union while
     * their locations read as absent. The method returns false only for a read-only file.
     */
    public boolean strip(TagTypes tags, boolean freeMemory) throws Exception {
        if (readOnly()) {
            Debug.debug(TAG, "strip() -- 无法从只读文件中剥离标记。");
            return false;
        }

        if ((tags.value & TagTypes.ID3v2.value) != 0 && state.ID3v2Location >= 0) {
            // Remove physically.
            removeBlock(state.ID3v2Location, state.ID3v2OriginalSize);
            if (state.APELocation >= 0) {
                state.APELocation -= state.ID3v2OriginalSize;
            }
            if (state.ID3v1Location >= 0) {
                state.ID3v1Location -= state.ID3v2OriginalSize;
            }
            state.ID3v2Location = -1;
            state.ID3v2OriginalSize = 0;
            if (freeMemory) {
                state.tag.set(ID3v2Index, null);
            }
        }
        if ((tags.value & TagTypes.ID3v1.value) != 0 && state.ID3v1Location >= 0) {
            // Cuts the file at the ID3v1 start, dropping that tag and everything after it.
            truncate(state.ID3v1Location);
            state.ID3v1Location = -1;
            if (freeMemory) {
                state.tag.set(ID3v1Index, null);
            }
        }
        if ((tags.value & TagTypes.APE.value) != 0 && state.APELocation >= 0) {
            removeBlock(state.APELocation, state.APEOriginalSize);
            if (state.ID3v1Location >= 0) {
                state.ID3v1Location -= state.APEOriginalSize;
            }
            state.APELocation = -1;
            state.APEOriginalSize = 0;
            if (freeMemory) {
                state.tag.set(APEIndex, null);
            }
        }
        return true;
    }

    public boolean hasAPETag() {
        return state.APELocation >= 0;
    }

    public boolean hasID3v1Tag() {
        return state.ID3v1Location >= 0;
    }

    public boolean hasID3v2Tag() {
        return state.ID3v2Location >= 0;
    }

    public PropertyMap properties() {
        return state.tag.properties();
    }

    public void removeUnsupportedProperties(StringList properties) {
        state.tag.removeUnsupportedProperties(properties);
    }

    public PropertyMap setProperties(PropertyMap originalProperties) {
        PropertyMap properties = originalProperties;
        if (ID3v1Tag() != null) {
            ID3v1Tag().setProperties(properties);
        }
        // ID3v1 is updated only if it exists. ID3v2 is created if needed, and its result is the
        // return value.
        return ID3v2Tag(true).setProperties(properties);
    }

    public AudioProperties audioProperties() {
        return state.properties;
    }

    /**
     * Scans forward one 1024-byte block at a time until a valid header is found, returning -1 once
     * a read comes back empty.
     */
    public long nextFrameOffset(long position) throws Exception {
        ByteVector buffer;
        ByteVector frameSync = new ByteVector(2, (char) 0);
        byte[] frameSyncData = frameSync.data();
        final int bufferSize = 1024;
        while (true) {
            seek(position);
            buffer = readBlock(bufferSize);
            if (buffer.isEmpty()) {
                return -1;
            }
            byte[] bufferData = buffer.data();

            for (int i = 0; i < bufferData.length; i++) {
                frameSyncData[0] = frameSyncData[1];
                frameSyncData[1] = bufferData[i];
                if (MPEGUtils.isFrameSync(frameSync)) {
                    // The pair starts at i + position - 1. At i = 0 its first byte is the last
                    // byte of the previous block, so a sync split across two blocks is still
                    // found.
                    Header header = new Header(this, i + position - 1, true);
                    if (header.isValid()) {
                        return i + position - 1;
                    }
                }
            }
            position += bufferSize;
        }
    }

    /**
     * Steps back in blocks of up to 1024 bytes, and the last step starts at offset 0. It returns
     * -1 if nothing is found.
     */
    public long previousFrameOffset(long position) throws Exception {
        ByteVector buffer;
        ByteVector frameSync = new ByteVector(2, (char) 0);
        byte[] frameSyncData = frameSync.data();
        final int bufferSize = 1024;
        long previousPosition = position;
        while (previousPosition > 0) {
            long seekPosition = Math.min(previousPosition, bufferSize);
            previousPosition -= seekPosition;

            seek(previousPosition);
            buffer = readBlock(bufferSize);

            if (buffer.isEmpty()) {
                return -1;
            }
            byte[] bufferData = buffer.data();

            // Filling slot 0 from byte i keeps the pair in file order while walking backwards.
            for (int i = bufferData.length - 1; i >= 0; i--) {
                frameSyncData[1] = frameSyncData[0];
                frameSyncData[0] = bufferData[i];
                if (MPEGUtils.isFrameSync(frameSync)) {
                    Header header = new Header(this, i + previousPosition, true);
                    if (header.isValid()) {
                        // Gives the offset just past the frame that was found, not its start.
                        return i + previousPosition + header.frameLength();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Searches only the first 1024 bytes after the complete ID3v2 tag. If no valid frame is there,
     * the file is marked invalid.
     */
    public long firstFrameOffset() throws Exception {
        long position = 0;
        if (hasID3v2Tag()) {
            position = state.ID3v2Location + ID3v2Tag().header().completeTagSize();
        }
        ByteVector buffer;
        ByteVector frameSync = new ByteVector(2, (char) 0);
        byte[] frameSyncData = frameSync.data();
        final int bufferSize = 1024;
        seek(position);
        buffer = readBlock(bufferSize);
        if (buffer.isEmpty()) {
            return -1;
        }
        byte[] bufferData = buffer.data();
        for (int i = 0; i < bufferData.length; i++) {
            frameSyncData[0] = frameSyncData[1];
            frameSyncData[1] = bufferData[i];
            if (MPEGUtils.isFrameSync(frameSync)) {
                Header header = new Header(this, i + position - 1, true);
                if (header.isValid()) {
                    return i + position - 1;
                }
            }
        }
        setValid(false);
        return -1;
    }

    public long lastFrameOffset() throws Exception {
        long position;
        // The end of the audio is the start of the tag.
        if (hasAPETag()) {
            position = state.APELocation - 1;
        }
        else if (hasID3v1Tag()) {
            position = state.ID3v1Location - 1;
        }
        else {
            position = length();
        }
        return previousFrameOffset(position);
    }

    public void read(boolean readProperties, AudioProperties.ReadStyle style) throws Exception {
        // Look for an ID3v2 tag.

        state.ID3v2Location = findID3v2(style);
        // ID3v2's original size is stored so that strip can remove exactly that many bytes.
        if (state.ID3v2Location >= 0) {
            state.tag.set(ID3v2Index, new Audio.Metadata.MPEG.ID3V2.Tag(this, state.ID3v2Location, state.ID3v2FrameFactory));
            state.ID3v2OriginalSize = ID3v2Tag().header().completeTagSize();
        }
        // Look for an ID3v1 tag.
        state.ID3v1Location = TagUtils.findID3v1(this);
        if (state.ID3v1Location >= 0) {
            state.tag.set(ID3v1Index, new Audio.Metadata.MPEG.ID3V1.Tag(this, state.ID3v1Location));
        }
        // Look for an APE tag.
        state.APELocation = TagUtils.findAPE(this, state.ID3v1Location);
        if (state.APELocation >= 0) {
            state.tag.set(APEIndex, new Audio.Metadata.APE.Tag(this, state.APELocation));
            state.APEOriginalSize = APETag().footer().completeTagSize();
            // Converts the footer position to the tag start. A footer at 10000 with Footer.size()
            // of 32 and a complete size of 532 gives 10000 + 32 - 532 = 9500.
            state.APELocation = state.APELocation + Footer.size() - state.APEOriginalSize;
        }
        if (readProperties) {
            state.properties = new Properties(this, style);
        }
        // Create empty ID3v2 and ID3v1 tags if they are missing.
        ID3v2Tag(true);
        ID3v1Tag(true);
    }

    /**
     * 查找ID3v2标记的位置。
     */
    private long findID3v2(AudioProperties.ReadStyle readStyle) throws Exception {

        // Returns 0 if the ID3v2 identifier starts the file. In Fast mode nothing further is
        // checked, and a valid frame at offset 0 also means there is no tag.
        if (!isValid()) {
            return -1;
        }

        ByteVector header = Audio.Metadata.MPEG.ID3V2.Header.fileIdentifier();
        seek(0);
        // Look for an ID3v2 tag at the beginning of the file.
        if (readBlock(header.size()).equals(header)) {
            return 0;
        }

        // In fast mode only the start of the file is checked.
        if (readStyle == AudioProperties.ReadStyle.Fast) {
            return -1;
        }

        // If the file starts with a valid frame, there is no ID3v2 tag.
        Header firstHeader = new Header(this, 0, true);
        if (firstHeader.isValid()) {
            return -1;
        }

        ByteVector buffer;
        ByteVector frameSync = new ByteVector(2, (char) 0);
        byte[] frameSyncData = frameSync.data();
        ByteVector tagHeader = new ByteVector(3, (char) 0);
        byte[] tagHeaderData = tagHeader.data();

        long position = 0;
        final int bufferSize = (int) minBufferSize();
        seek(position);
        buffer = readBlock(bufferSize);
        if (buffer.isEmpty()) {
            return -1;
        }
        byte[] bufferData = buffer.data();
        // Within minBufferSize bytes, a valid frame found first means the audio has begun, so -1
        // is returned. A 3-byte window matching the identifier returns its first byte, i - 2.
        for (int i = 0; i < bufferData.length; i++) {
            frameSyncData[0] = frameSyncData[1];
            frameSyncData[1] = bufferData[i];
            if (MPEGUtils.isFrameSync(frameSync)) {
                Header h = new Header(this, i + position - 1, true);
                if (h.isValid()) {
                    return -1;
                }
            }
            tagHeaderData[0] = tagHeaderData[1];
            tagHeaderData[1] = tagHeaderData[2];
            tagHeaderData[2] = bufferData[i];
            if (tagHeader.equals(header)) {
                return i + position - 2;
            }
        }
        return -1;
    }

    public void onDestroy() throws Exception {
        // The parent is torn down before the private state and its tags are released.
        super.onDestroy();
        if (state != null) {
            state.destroy();
            state = null;
        }
    }

    /**
     * Holds the tag locations and sizes, with -1 for absent, plus the frame factory, the
     * properties and the tag union.
     */
    private static class FilePrivate implements Lifecycle {
        Properties properties;
        long ID3v2Location = -1;
        long ID3v2OriginalSize = 0;
        long APELocation = -1;
        long APEOriginalSize = 0;
        long ID3v1Location = -1;
        FrameFactory ID3v2FrameFactory;
        TagUnion tag;

        FilePrivate(FrameFactory frameFactory) {
            ID3v2FrameFactory = frameFactory != null ? frameFactory : FrameFactory.INSTANCE;
            tag = new TagUnion();
        }

        FilePrivate() {
            this(null);
        }

        public void destroy() throws Exception {
            ID3v2FrameFactory = null;
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (tag != null) {
                tag.destroy();
                tag = null;
            }
        }
    }

    /**
     * A bare File over a stream that has no properties and a no-op destroy. isSupported uses it so
     * Header can read before any MPEG File exists.
     */
    private static class AdapterFile extends Audio.Models.File {

        AdapterFile(Stream stream) {
            super(stream);
        }

        public AudioProperties audioProperties() {
            return null;
        }

        public void destroy() throws Exception {
        }
    }
}
