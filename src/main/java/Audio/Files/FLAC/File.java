/*
 * Parses a native FLAC stream by finding the "fLaC" marker and walking the metadata blocks in file
 * order. It keeps the STREAMINFO bytes, the first Xiph comment, every picture that parses and any
 * other non-padding blocks in d. A malformed header, a truncated block or a wrong first block
 * marks the file invalid and stops reading. After the walk, the bytes past the last block are
 * counted as audio and passed with STREAMINFO to Properties for length and bitrate.
 */
package Audio.Files.FLAC;

import Audio.Metadata.FLAC.MetadataBlock;
import Audio.Metadata.FLAC.Picture;
import Audio.Metadata.FLAC.UnknownMetadataBlock;
import Audio.Metadata.OGG.XiphComment;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;

/**
 * FLAC 文件。布局：可选的 ID3v2 标签，"fLaC"，然后是若干元数据块，
 * 每块有 1 字节的头（最高位表示最后一块，低 7 位为类型）和 24 位大端的长度。
 * 第一块必须是 34 字节的 STREAMINFO。标签是 VORBIS_COMMENT 块中的 Xiph 注释，
 * 图片来自 PICTURE 块。
 */
public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.FLAC.File";

    /**
     * 流（跳过开头的 ID3v2 标签后）必须以 "fLaC" 开头，这样 Ogg FLAC 不会被当成 FLAC。
     */
    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector buffer = TagUtils.readHeader(stream, 4, true);
        return buffer.startsWith("fLaC");
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        // When canRead() is false, or read stops early, d.comment stays null, so tag() returns
        // null rather than an empty comment.
        if (canRead()) {
            read(readProperties, propertiesStyle);
        }
    }

    /**
     * 没有 VORBIS_COMMENT 块时返回一个空注释。
     */
    @Override
    public XiphComment tag() {
        return d.comment;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    /**
     * 注释的键，PICTURE 块存在时再加上 "PICTURE"。
     */
    @Override
    public StringList complexPropertyKeys() {
        StringList keys = d.comment.complexPropertyKeys();
        // The key is added once, so a comment that already reports "PICTURE" is not listed twice.
        if (!d.pictures.isEmpty() && !keys.contains("PICTURE")) {
            keys.append("PICTURE");
        }
        return keys;
    }

    /**
     * "PICTURE" 先返回 PICTURE 块中的图片，再返回注释中的图片。
     */
    @Override
    public List<VariantMap> complexProperties(String key) {
        List<VariantMap> properties = new ArrayList<>();
        // The key is upper-cased first, so "picture" also matches; any other key returns only what
        // the comment gives.
        if ("PICTURE".equals(key.toUpperCase())) {
            for (Picture picture : d.pictures) {
                properties.add(XiphComment.pictureToProperty(picture));
            }
        }
        properties.addAll(d.comment.complexProperties(key));
        return properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        long[] location = new long[1];
        ByteVector marker = TagUtils.readHeader(stream(), 4, true, location);
        if (!marker.startsWith("fLaC")) {
            Debug.debug(TAG, "read() -- 找不到 FLAC 标识。");
            setValid(false);
            return;
        }

        // The first block header is taken to follow the 4-byte marker found at location[0].
        long position = location[0] + 4;
        ByteVector streamInfo = null;
        boolean last = false;
        while (!last) {
            // Each pass seeks to position, which grows by the 4 header bytes plus the block
            // length, e.g. 4 + 34 = 38 past the marker after STREAMINFO.
            seek(position);
            ByteVector header = readBlock(4);
            if (header.size() != 4) {
                Debug.debug(TAG, "read() -- 元数据块头不完整。");
                setValid(false);
                return;
            }
            last = (header.at(0) & 0x80) != 0;
            int type = header.at(0) & 0x7f;
            // The 24-bit length is at most 16,777,215; a block running past the end returns fewer
            // bytes and stops the read below.
            int length = (int) header.toUInt(1, 3, true);
            ByteVector data = readBlock(length);
            if (data.size() != length) {
                Debug.debug(TAG, "read() -- 元数据块超出文件范围。");
                setValid(false);
                return;
            }

            if (streamInfo == null) {
                // 第一块必须是 STREAMINFO
                if (type != MetadataBlock.BlockType.StreamInfo.value || length != 34) {
                    Debug.debug(TAG, "read() -- 第一个元数据块不是 STREAMINFO。");
                    setValid(false);
                    return;
                }
                streamInfo = data;
            }
            else if (type == MetadataBlock.BlockType.VorbisComment.value && d.comment == null) {
                d.comment = new XiphComment(data);
            }
            else if (type == MetadataBlock.BlockType.Picture.value) {
                Picture picture = new Picture();
                if (picture.parse(data)) {
                    d.pictures.add(picture);
                } else {
                    Debug.debug(TAG, "read() -- 无法解析 PICTURE 块。");
                }
            }
            else if (type != MetadataBlock.BlockType.Padding.value) {
                d.blocks.add(new UnknownMetadataBlock(MetadataBlock.BlockType.fromInt(type), data));
            }
            position += 4 + length;
        }

        // Reached only after a full walk, so a file read to the end always has a comment object,
        // empty when no block held one.
        if (d.comment == null) {
            d.comment = new XiphComment();
        }

        if (readProperties) {
            // position now points just past the last metadata block, so length() - position is the
            // audio byte count; e.g. a 1,000,000-byte file whose metadata ends at 8,234 gives
            // 991,766.
            d.properties = new Properties(streamInfo, length() - position, propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        // The base file is released before the parsed parts; the null check makes a second call
        // skip d.
        super.onDestroy();
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {
        XiphComment comment;
        Properties properties;
        List<Picture> pictures = new ArrayList<>();
        /**
         * 其他元数据块（APPLICATION、SEEKTABLE、CUESHEET 等）。
         */
        List<MetadataBlock> blocks = new ArrayList<>();

        @Override
        public void destroy() throws Exception {
            // Each held object is destroyed, then the lists are emptied so no destroyed picture or
            // block stays reachable.
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (comment != null) {
                comment.destroy();
                comment = null;
            }
            for (Picture picture : pictures) {
                picture.destroy();
            }
            pictures.clear();
            for (MetadataBlock block : blocks) {
                block.destroy();
            }
            blocks.clear();
        }
    }
}
