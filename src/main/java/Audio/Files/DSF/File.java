/*
 * Opens a DSF file by reading the 28-byte DSD chunk, then jumping past it by its own size to the
 * "fmt " chunk. Up to 1024 bytes of that chunk's body are read for the properties. An ID3v2 tag is
 * read at the metadata offset when that offset lies inside the file; otherwise an empty tag is
 * created. A missing DSD or fmt chunk marks the file invalid.
 */
package Audio.Files.DSF;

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
 * DSF（DSD Stream File）文件。所有数值为小端。
 * <p>"DSD " 块（28 字节）：标识、块大小（64 位，28）、文件总大小（64 位）、
 * 元数据块的偏移量（64 位，0 表示没有）；然后是 "fmt " 块和 "data" 块。
 * 元数据块是一个 ID3v2 标签。
 */
public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.DSF.File";

    private static final int ID3v2Index = 0;

    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector header = TagUtils.readHeader(stream, 4, false);
        return header.startsWith("DSD ");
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

    /**
     * 文件没有元数据块时含一个空的 ID3v2 标签。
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
        seek(0);
        ByteVector header = readBlock(28);
        if (header.size() != 28 || !header.startsWith("DSD ")) {
            Debug.debug(TAG, "read() -- 不是 DSF 文件。");
            setValid(false);
            return;
        }
        long chunkSize = header.toLong(4, false);
        long metadataOffset = header.toLong(20, false);

        // The fmt chunk follows the DSD chunk, so it starts at the DSD chunk's own size, which is
        // 28 in a normal file.
        seek(chunkSize);
        ByteVector format = readBlock(12);
        if (format.size() != 12 || !format.startsWith("fmt ")) {
            Debug.debug(TAG, "read() -- 找不到 \"fmt \" 块。");
            setValid(false);
            return;
        }
        long formatSize = format.toLong(4, false);
        // The fmt size includes its 12-byte header. The rest is appended so format holds the whole
        // chunk from "fmt ", capped at 1024 body bytes and never a negative count.
        format.append(readBlock((int) Math.max(0, Math.min(formatSize - 12, 1024))));

        // An offset of 0 means there is no metadata, and an offset at or past the end of the file
        // is ignored as well.
        if (metadataOffset > 0 && metadataOffset < length()) {
            d.tag.set(ID3v2Index, new Audio.Metadata.MPEG.ID3V2.Tag(this, metadataOffset, FrameFactory.INSTANCE));
        }
        // 没有元数据块时建一个空标签
        d.tag.access(ID3v2Index, true, FrameFactory.INSTANCE);

        if (readProperties) {
            // The properties receive the fmt chunk with its 12-byte header still at the front.
            d.properties = new Properties(format, propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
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
