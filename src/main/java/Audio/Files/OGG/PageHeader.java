/*
 * Parses one Ogg page header at a given offset: first the 27 fixed bytes, then the segment table.
 * From these it derives the header size, the body size and the byte size of each packet or
 * fragment on the page. valid becomes true only after every read succeeds; on an early return the
 * fields keep their defaults.
 */
package Audio.Files.OGG;

import Audio.Models.File;
import Audio.Utils.ByteVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Ogg 页头（RFC 3533）。布局：
 * "OggS"、版本（1 字节，必须为 0）、标志（0x01 续包、0x02 流的第一页、0x04 流的最后一页）、
 * 绝对粒度位置（64 位小端）、流序列号、页序号、CRC（均为 32 位小端）、段数，
 * 然后是段表（每段 1 字节的长度）。一个包由若干 255 字节的段和一个小于 255 的段组成。
 */
public class PageHeader {
    private boolean valid;
    private boolean firstPacketContinued;
    private boolean firstPageOfStream;
    private boolean lastPageOfStream;
    private long absoluteGranularPosition;
    private int streamSerialNumber;
    private int pageSequenceNumber;
    private int size;
    private int dataSize;
    private List<Integer> packetSizes = new ArrayList<>();
    /**
     * Defaults to true, so a page with no segments counts as ending cleanly.
     */
    private boolean lastPacketCompleted = true;

    /**
     * 读取位于 pageOffset 的页头。页头无效时 isValid() 为 false。
     */
    public PageHeader(File file, long pageOffset) throws Exception {
        file.seek(pageOffset);
        ByteVector data = file.readBlock(27);
        // A short read, a wrong capture pattern or a nonzero version leaves the header invalid.
        if (data.size() != 27 || !data.startsWith("OggS") || data.at(4) != 0) {
            return;
        }
        int flags = data.at(5) & 0xff;
        firstPacketContinued = (flags & 0x01) != 0;
        firstPageOfStream = (flags & 0x02) != 0;
        lastPageOfStream = (flags & 0x04) != 0;
        // Little-endian fields at fixed offsets 6, 14 and 18.
        absoluteGranularPosition = data.toLong(6, false);
        streamSerialNumber = data.toInt(14, false);
        pageSequenceNumber = data.toInt(18, false);

        int segmentCount = data.at(26) & 0xff;
        ByteVector segments = file.readBlock(segmentCount);
        if (segments.size() != segmentCount) {
            return;
        }
        // 27 fixed bytes plus one per segment; for example, 3 segments give 30.
        size = 27 + segmentCount;

        int packetSize = 0;
        // Lacing values add up until a value below 255 ends a packet; for example, 255, 255, 10
        // gives one 520-byte packet.
        for (int i = 0; i < segmentCount; i++) {
            int lacing = segments.at(i) & 0xff;
            dataSize += lacing;
            packetSize += lacing;
            if (lacing < 255) {
                packetSizes.add(packetSize);
                packetSize = 0;
            }
        }
        // A trailing 255 means the last run does not finish on this page, so it is kept as a
        // fragment and flagged.
        if (segmentCount > 0 && (segments.at(segmentCount - 1) & 0xff) == 255) {
            // 最后一个包在下一页继续
            packetSizes.add(packetSize);
            lastPacketCompleted = false;
        }
        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * 本页结束的最后一个包结束时的 PCM 位置；-1 表示本页没有包结束。
     */
    public long absoluteGranularPosition() {
        return absoluteGranularPosition;
    }

    public boolean firstPacketContinued() {
        return firstPacketContinued;
    }

    public boolean lastPacketCompleted() {
        return lastPacketCompleted;
    }

    public boolean firstPageOfStream() {
        return firstPageOfStream;
    }

    public boolean lastPageOfStream() {
        return lastPageOfStream;
    }

    public int streamSerialNumber() {
        return streamSerialNumber;
    }

    public int pageSequenceNumber() {
        return pageSequenceNumber;
    }

    /**
     * 页内各包（或包片段）的字节数。
     */
    public List<Integer> packetSizes() {
        // Returns the internal list itself, not a copy.
        return packetSizes;
    }

    /**
     * 页头（含段表）的字节数。
     */
    public int size() {
        return size;
    }

    /**
     * 页头之后的数据字节数。
     */
    public int dataSize() {
        return dataSize;
    }
}
