/*
 * Reads a WAV file's chunk list into an ID3v2 tag and audio properties. The constructors hand the
 * stream to the RIFF base class in little-endian mode. When canRead() holds, read() walks the
 * chunks once, keeping the first "fmt " data, the first "data" size, the first ID3v2 chunk and the
 * sample count from "fact". A file without "fmt " or "data" is marked invalid. Otherwise a missing
 * ID3v2 tag is replaced by an empty one, and Properties may be built from the collected values.
 * The tag and properties live in FilePrivate and are destroyed with the file.
 */
package Audio.Files.RIFF.WAV;

import Audio.Metadata.MPEG.ID3V2.FrameFactory;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUnion;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * WAV 文件："RIFF"、小端大小、"WAVE"，然后是 "fmt "、"data"、可选的 "fact" 与
 * 含 ID3v2 标签的 "ID3 "（或 "id3 "）块。
 */
public class File extends Audio.Files.RIFF.File {
    private static final String TAG = "Audio.Files.RIFF.WAV.File";

    /**
     * Slot of the ID3v2 tag in the TagUnion; read() fills it from a chunk or creates an empty one,
     * so every use must pass this same index.
     */
    private static final int ID3v2Index = 0;

    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector header = TagUtils.readHeader(stream, 12, false);
        // The four-byte RIFF size sits at offsets 4..7, so "WAVE" is looked for at offset 8.
        return header.startsWith("RIFF") && header.containsAt("WAVE", 8);
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream, Endianness.LittleEndian);
        if (canRead()) {
            // read() only runs when canRead() holds; otherwise d keeps its empty TagUnion and null
            // properties.
            read(readProperties, propertiesStyle);
        }
    }

    /**
     * 文件没有 ID3v2 标签时含一个空的 ID3v2 标签。
     */
    @Override
    public Tag tag() {
        return d.tag;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        readChunks("WAVE");
        // When the base class left the file invalid, read() returns at once, so no empty ID3v2 tag
        // is created and properties stay null.
        if (!isValid()) {
            return;
        }

        ByteVector format = null;
        long streamLength = 0;
        long totalSamples = 0;
        boolean hasData = false;
        for (int i = 0; i < chunkCount(); i++) {
            String name = chunkName(i);
            if ("ID3 ".equals(name) || "id3 ".equals(name)) {
                // Only the first "ID3 " or "id3 " chunk becomes the tag; each later one is logged
                // and ignored.
                if (d.tag.tag(ID3v2Index) == null) {
                    d.tag.set(ID3v2Index, new Audio.Metadata.MPEG.ID3V2.Tag(this, chunkOffset(i), FrameFactory.INSTANCE));
                } else {
                    Debug.debug(TAG, "read() -- 忽略重复的 ID3v2 块。");
                }
            }
            else if ("fmt ".equals(name) && format == null) {
                format = chunkData(i);
            }
            else if ("data".equals(name) && !hasData) {
                streamLength = chunkDataSize(i);
                hasData = true;
            }
            else if ("fact".equals(name) && chunkDataSize(i) >= 4) {
                totalSamples = chunkData(i).toUInt(0, false);
            }
        }

        if (format == null || !hasData) {
            Debug.debug(TAG, "read() -- 缺少 \"fmt \" 或 \"data\" 块。");
            setValid(false);
            return;
        }

        // 没有 ID3v2 块时建一个空标签
        d.tag.access(ID3v2Index, true, FrameFactory.INSTANCE);

        if (readProperties) {
            // With readProperties false, d.properties stays null and audioProperties() returns
            // null.
            d.properties = new Properties(format, streamLength, totalSamples, propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        // The base class is torn down first; d is set to null afterwards, so a second call skips
        // the block.
        super.onDestroy();
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {
        TagUnion tag = new TagUnion();
        Properties properties;

        /**
         * Properties are released before the tag, and each field is nulled, so calling destroy()
         * again does nothing.
         */
        @Override
        public void destroy() throws Exception {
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
}
