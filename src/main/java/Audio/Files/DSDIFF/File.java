/*
 * Opens a DSDIFF file by walking the top-level chunks after the 16-byte form header. The walk
 * collects the sample rate and channel count from PROP, the size of the DSD or DST audio chunk,
 * the DST frame details, the DIIN title and artist, and the first ID3 chunk. Each chunk is clipped
 * to the form's declared end, and the walk stops when fewer than 12 bytes remain. A file with no
 * audio chunk is marked invalid. Otherwise, an empty ID3v2 tag is made if none was found, and
 * properties are computed from the gathered values.
 */
package Audio.Files.DSDIFF;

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
 * DSDIFF（DFF）文件。所有数值为大端。
 * <p>"FRM8"、64 位大小、"DSD "，然后是若干块：4 字节标识、64 位大小、数据，奇数大小后有填充字节。
 * "PROP" 块（类型 "SND "）含 "FS  "（采样率）、"CHNL"（声道数）、"CMPR"（"DSD " 或 "DST "）子块；
 * "DSD " 块是未压缩的音频，"DST " 块是压缩的音频（"FRTE" 子块给出帧数与帧率）；
 * "DIIN" 块的 "DITI"、"DIAR" 子块是标题与艺术家；"ID3 " 块是 ID3v2 标签。
 * <p>标签由 ID3v2 标签（序号 0）与 DIIN 标签（序号 1）组成。
 */
public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.DSDIFF.File";

    private static final int ID3v2Index = 0;
    private static final int DIINIndex = 1;

    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector header = TagUtils.readHeader(stream, 16, false);
        return header.startsWith("FRM8") && header.containsAt("DSD ", 12);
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
        return d.tag;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        seek(0);
        ByteVector header = readBlock(16);
        if (header.size() != 16 || !header.startsWith("FRM8") || !header.containsAt("DSD ", 12)) {
            Debug.debug(TAG, "read() -- 不是 DSDIFF 文件。");
            setValid(false);
            return;
        }
        // The FRM8 size counts the bytes after its 12-byte id and size field, so the form ends 12
        // bytes past that value. The file length caps a size that claims more.
        long end = Math.min(length(), 12 + header.toLong(4, true));

        int sampleRate = 0;
        int channels = 0;
        long dsdSize = -1;
        long dstSize = -1;
        long dstFrames = 0;
        int dstFrameRate = 0;

        long offset = 16;
        // Each chunk needs a 12-byte id and size header, so a trailing fragment shorter than that
        // ends the walk.
        while (offset + 12 <= end) {
            seek(offset);
            ByteVector chunk = readBlock(12);
            String id = chunk.mid(0, 4).toString();
            long size = chunk.toLong(4, true);
            long dataOffset = offset + 12;
            // A negative size, or one running past the end, is clamped to end - dataOffset. The
            // next offset then reaches end and the loop stops.
            if (size < 0 || dataOffset + size > end) {
                Debug.debug(TAG, "read() -- 块 \"" + id + "\" 超出文件范围。");
                size = end - dataOffset;
            }

            if ("PROP".equals(id)) {
                // PROP is read up to 64 KiB. Its data begins with the "SND " property type,
                // followed by sub-chunks starting at byte 4.
                ByteVector data = readBlock((int) Math.min(size, 65536));
                if (data.startsWith("SND ")) {
                    int pos = 4;
                    while (pos + 12 <= data.size()) {
                        String subId = data.mid(pos, 4).toString();
                        int subSize = (int) data.toLong(pos + 4, true);
                        // A sub-chunk that runs past the buffer stops the scan instead of being
                        // read.
                        if (subSize < 0 || pos + 12 + subSize > data.size()) {
                            break;
                        }
                        if ("FS  ".equals(subId) && subSize >= 4) {
                            sampleRate = (int) data.toUInt(pos + 12, true);
                        } else if ("CHNL".equals(subId) && subSize >= 2) {
                            channels = data.toUShort(pos + 12, true);
                        }
                        // An odd-sized sub-chunk is followed by one pad byte, so a 5-byte one
                        // advances 12+5+1 = 18.
                        pos += 12 + subSize + (subSize & 1);
                    }
                }
            }
            else if ("DSD ".equals(id)) {
                dsdSize = size;
            }
            else if ("DST ".equals(id)) {
                dstSize = size;
                // The first 18 bytes of DST data are read as the FRTE sub-chunk: the id, a 64-bit
                // size, a 32-bit frame count at 12 and a 16-bit frame rate at 16.
                ByteVector frameInfo = readBlock(18);
                if (frameInfo.size() == 18 && frameInfo.startsWith("FRTE")) {
                    dstFrames = frameInfo.toUInt(12, true);
                    dstFrameRate = frameInfo.toUShort(16, true);
                }
            }
            else if ("DIIN".equals(id)) {
                readDIIN(readBlock((int) Math.min(size, 65536)));
            }
            else if ("ID3 ".equals(id) || "id3 ".equals(id)) {
                // Only the first ID3 chunk is kept; any later one is skipped.
                if (d.tag.tag(ID3v2Index) == null) {
                    d.tag.set(ID3v2Index, new Audio.Metadata.MPEG.ID3V2.Tag(this, dataOffset, FrameFactory.INSTANCE));
                }
            }
            // Chunks are padded to an even length. For example, data at 28 with size 7 puts the
            // next chunk at 28+7+1 = 36.
            offset = dataOffset + size + (size & 1);
        }

        if (dsdSize < 0 && dstSize < 0) {
            Debug.debug(TAG, "read() -- 找不到音频数据块。");
            setValid(false);
            return;
        }

        // 没有 ID3 块时建一个空标签
        d.tag.access(ID3v2Index, true, FrameFactory.INSTANCE);

        if (readProperties) {
            long sampleCount = 0;
            int bitrate = 0;
            if (dsdSize >= 0) {
                if (channels > 0) {
                    // Each DSD byte holds 8 one-bit samples spread over the channels, so 1,000,000
                    // bytes of stereo give 4,000,000 samples per channel.
                    sampleCount = dsdSize * 8 / channels;
                }
                // Uncompressed DSD carries one bit per sample per channel, so the bitrate is the
                // rate times channels in kbit/s. For example, 2,822,400 Hz stereo gives 5645
                // kbit/s.
                bitrate = (int) ((long) sampleRate * channels / 1000.0 + 0.5);
            } else if (dstFrameRate > 0) {
                // For DST, frames divided by frame rate give the duration. For example, 7500
                // frames at 75 per second is 100,000 ms, and a 50,000,000-byte chunk then averages
                // 4000 kbit/s.
                sampleCount = dstFrames * sampleRate / dstFrameRate;
                double length = dstFrames * 1000.0 / dstFrameRate;
                if (length > 0) {
                    bitrate = (int) (dstSize * 8.0 / length + 0.5);
                }
            }
            d.properties = new Properties(sampleRate, channels, sampleCount, bitrate, propertiesStyle);
        }
    }

    /**
     * "DITI" 与 "DIAR" 子块：32 位的文字长度，然后是文字。
     */
    private void readDIIN(ByteVector data) {
        Audio.Metadata.DSDIFF.Tag tag = null;
        int pos = 0;
        while (pos + 12 <= data.size()) {
            String id = data.mid(pos, 4).toString();
            int size = (int) data.toLong(pos + 4, true);
            if (size < 0 || pos + 12 + size > data.size()) {
                break;
            }
            if (("DITI".equals(id) || "DIAR".equals(id)) && size >= 4) {
                // The text length is capped to what the sub-chunk holds after its 4-byte count.
                int count = (int) Math.min(data.toUInt(pos + 12, true), size - 4);
                String text = data.mid(pos + 16, count).toString();
                if (tag == null) {
                    tag = new Audio.Metadata.DSDIFF.Tag();
                    // 缺少的字段读作空字符串
                    tag.setTitle("");
                    tag.setArtist("");
                }
                if ("DITI".equals(id)) {
                    tag.setTitle(text);
                } else {
                    tag.setArtist(text);
                }
            }
            // This uses the same even-length padding as the top-level chunks.
            pos += 12 + size + (size & 1);
        }
        if (tag != null) {
            // The DIIN tag goes into its slot only if at least one DITI or DIAR sub-chunk was
            // found.
            d.tag.set(DIINIndex, tag);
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
