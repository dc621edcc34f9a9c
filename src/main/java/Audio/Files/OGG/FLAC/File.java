/*
 * Reads Ogg-wrapped FLAC by taking header packets in order: the first packet identifies the
 * mapping, later packets each hold one metadata block, and the walk stops at the block flagged
 * last. Only STREAMINFO and the first Xiph comment are kept; other blocks are skipped. STREAMINFO
 * feeds the shared FLAC Properties, with the file length minus the header packets used as the
 * audio byte count.
 */
package Audio.Files.OGG.FLAC;

import Audio.Metadata.FLAC.MetadataBlock;
import Audio.Metadata.OGG.XiphComment;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Ogg 封装的 FLAC 文件。
 * <p>第一个包为 0x7F "FLAC"、主次版本（各 1 字节）、其后头包数（16 位大端）、"fLaC"，
 * 然后是 STREAMINFO 元数据块（含 4 字节块头）。之后每个头包是一个 FLAC 元数据块，
 * 其中 VORBIS_COMMENT 块含有 Xiph 注释。
 * 旧的映射（1.1.1 之前）第一个包只有 "fLaC"，STREAMINFO 在第二个包中。
 */
public class File extends Audio.Files.OGG.File {

    private static final String TAG = "Audio.Files.OGG.FLAC.File";

    public static boolean isSupported(Stream stream) throws Exception {
        // The two markers may appear anywhere in the first 1024 bytes; their order and position
        // are not checked.
        ByteVector buffer = TagUtils.readHeader(stream, 1024, true);
        return buffer.find("OggS") >= 0 && buffer.find("fLaC") >= 0;
    }

    @Override
    public String MIME() {
        return "audio/flac";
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
        ByteVector streamInfo = null;
        int index = 0;

        ByteVector first = packet(0);
        // New mapping: after the 13-byte prefix the STREAMINFO block starts with its 4-byte
        // header, so streamInfo keeps that header for the last-flag test and the size check.
        if (first.size() >= 13 && (first.at(0) & 0xff) == 0x7f && first.containsAt("FLAC", 1)
                && first.containsAt("fLaC", 9)) {
            streamInfo = first.mid(13);
            index = 1;
        }
        else if (first.equals("fLaC")) {
            // Old mapping: STREAMINFO has to come from a later packet, found by type in the loop.
            index = 1;
        }
        else {
            Debug.debug(TAG, "read() -- 无效的 Ogg FLAC 标识头。");
            setValid(false);
            return;
        }

        // When STREAMINFO is itself flagged last, no further packet is read and no comment is
        // parsed.
        boolean last = streamInfo != null && (streamInfo.size() > 0 && (streamInfo.at(0) & 0x80) != 0);
        // 逐个读取头包中的元数据块，直到最后一块
        while (!last && isValid()) {
            ByteVector block = packet(index);
            if (block.size() < 4) {
                break;
            }
            last = (block.at(0) & 0x80) != 0;
            int type = block.at(0) & 0x7f;
            // Only the first STREAMINFO and first VORBIS_COMMENT count; the 4 header bytes are
            // stripped before the comment is parsed.
            if (type == MetadataBlock.BlockType.StreamInfo.value && streamInfo == null) {
                streamInfo = block;
            }
            else if (type == MetadataBlock.BlockType.VorbisComment.value && d.comment == null) {
                d.comment = new XiphComment(block.mid(4));
            }
            // index ends one past the last packet handled, which is the number of header packets
            // subtracted later.
            index++;
        }

        // 4 header bytes plus the 18 bytes FLAC Properties reads.
        if (streamInfo == null || streamInfo.size() < 4 + 18) {
            Debug.debug(TAG, "read() -- 找不到 STREAMINFO。");
            setValid(false);
            return;
        }
        if (d.comment == null) {
            d.comment = new XiphComment();
        }

        if (readProperties) {
            long streamLength = length();
            // Example: a 2,000,000-byte file with header packets of 51, 38 and 4,000 bytes leaves
            // 1,995,911.
            for (int i = 0; i < index; i++) {
                streamLength -= packet(i).size();
            }
            d.properties = new Audio.Files.FLAC.Properties(streamInfo.mid(4), streamLength, propertiesStyle);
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
        XiphComment comment;
        Audio.Files.FLAC.Properties properties;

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
