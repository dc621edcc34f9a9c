/*
 * Opens an Ogg Opus stream: it checks the first packet for the identification header and parses
 * the second packet, after its 8-byte marker, as a Xiph comment, then reads audio properties from
 * the same file. Reading runs only when canRead() holds. tag() and audioProperties() return fields
 * of the private holder, which stay null when reading stops early. onDestroy releases the comment
 * and properties through the holder and then drops it.
 */
package Audio.Files.OGG.OPUS;

import Audio.Metadata.OGG.XiphComment;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Ogg Opus 文件。第一个包是 "OpusHead" 标识头，第二个包是 "OpusTags" 加 Xiph 注释（没有成帧位）。
 */
public class File extends Audio.Files.OGG.File {

    private static final String TAG = "Audio.Files.OGG.OPUS.File";

    public static boolean isSupported(Stream stream) throws Exception {
        // Only the first 1024 bytes are searched, so both markers must appear within that prefix.
        ByteVector buffer = TagUtils.readHeader(stream, 1024, true);
        return buffer.find("OggS") >= 0 && buffer.find("OpusHead") >= 0;
    }

    @Override
    public String MIME() {
        return "audio/opus";
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        if (canRead()) {
            read(readProperties, propertiesStyle);
        }
    }

    @Override
    public Tag tag() {
        return d.comment;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        // If no page holds packet 0, packet() has already marked the file invalid.
        if (!packet(0).startsWith("OpusHead")) {
            Debug.debug(TAG, "read() -- 无效的 Opus 标识头。");
            setValid(false);
            return;
        }
        ByteVector data = packet(1);
        if (!data.startsWith("OpusTags")) {
            Debug.debug(TAG, "read() -- 找不到 Opus 注释头。");
            setValid(false);
            return;
        }
        // mid(8) skips the 8-byte "OpusTags" marker.
        d.comment = new XiphComment(data.mid(8));

        if (readProperties) {
            // Properties reads packets 0 and 1 and the first and last page headers of this file.
            d.properties = new Properties(this, propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        super.onDestroy();
        // The null check lets a second destroy do nothing.
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {
        XiphComment comment;
        Properties properties;

        @Override
        public void destroy() throws Exception {
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (comment != null) {
                comment.destroy();
                comment = null;
            }
        }
    }
}
