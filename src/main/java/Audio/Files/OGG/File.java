/*
 * Rebuilds Ogg packets from pages read lazily from the start of the file, and writes replaced
 * packets back by re-paging the affected span. readNextPage appends each parsed page to pages and
 * each completed packet to packets, carrying an unfinished packet across pages in pendingPacket.
 * packet() and setPacket() call it until the requested index exists. setPacket() only records
 * replacements in dirtyPackets. save() then finds a page range that holds the dirty packets,
 * renders new pages over those bytes, shifts later page sequence numbers, and clears all cached
 * state so the next read rescans the changed file.
 */
package Audio.Files.OGG;

import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ogg 文件的基础类：把页拆回包，供 Vorbis、Speex、Opus 与 Ogg FLAC 读取头包，
 * 并可以把修改过的包重新分页写回文件。
 * <p>页按需从文件开头依次读取，头包都在最前面几页，所以读取标签不会扫描整个文件。
 */
public abstract class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.OGG.File";

    protected File(Stream stream) {
        super(stream);
    }

    /**
     * 返回第 index 个包（从 0 开始）。包不存在时返回空数据，并将文件标为无效。
     */
    public ByteVector packet(int index) throws Exception {
        // A replaced packet is returned before any page is read, so callers see pending edits
        // before save() runs.
        if (dirtyPackets.containsKey(index)) {
            return dirtyPackets.get(index);
        }
        // Pages are parsed one at a time, and only until the index exists; asking for packet 1
        // when both header packets fit in the first page reads just that page.
        while (packets.size() <= index) {
            if (!readNextPage()) {
                Debug.debug(TAG, "packet() -- 找不到请求的包 " + index);
                // The whole file is marked invalid so that format subclasses can stop after
                // getting an empty result.
                setValid(false);
                return new ByteVector();
            }
        }
        return packets.get(index);
    }

    /**
     * 用 data 替换第 index 个包，save() 时写入文件。
     */
    public void setPacket(int index, ByteVector data) throws Exception {
        // 先确认包存在，重新分页需要知道它所在的页
        while (packets.size() <= index) {
            if (!readNextPage()) {
                Debug.debug(TAG, "setPacket() -- 找不到请求的包 " + index);
                // Unlike packet(), a missing index is ignored here and the file stays valid.
                return;
            }
        }
        // The TreeMap keeps keys sorted, which save() relies on when it takes firstKey and
        // lastKey.
        dirtyPackets.put(index, data);
    }

    /**
     * 文件中第一页的页头；没有有效页时返回 null。
     */
    public PageHeader firstPageHeader() throws Exception {
        // The first page is read on demand when no page has been parsed yet.
        if (pages.isEmpty() && !readNextPage()) {
            return null;
        }
        return pages.get(0).header;
    }

    /**
     * 文件中最后一页的页头（从文件末尾向前查找 "OggS"）；没有有效页时返回 null。
     */
    public PageHeader lastPageHeader() throws Exception {
        // The result is cached; save() resets it because the tail of the file may have moved.
        if (lastPageHeader == null) {
            // Searching backwards from the end reaches the last page without parsing every page
            // before it.
            long offset = rfind("OggS");
            if (offset < 0) {
                return null;
            }
            PageHeader header = new PageHeader(this, offset);
            if (!header.isValid()) {
                return null;
            }
            lastPageHeader = header;
        }
        return lastPageHeader;
    }

    /**
     * 把 setPacket() 修改过的包写回文件。受影响的页重新分页，每个包从新页开始；
     * 页数变化时，之后各页的页序号与 CRC 随之更新。
     */
    public boolean save() throws Exception {
        if (readOnly()) {
            Debug.debug(TAG, "save() -- 文件是只读的。");
            return false;
        }
        // Having nothing to write counts as success.
        if (dirtyPackets.isEmpty()) {
            return true;
        }

        // The cast holds because dirtyPackets is created as a TreeMap. The smallest and largest
        // dirty indices bound the span to re-page.
        int minDirty = ((TreeMap<Integer, ByteVector>) dirtyPackets).firstKey();
        int maxDirty = ((TreeMap<Integer, ByteVector>) dirtyPackets).lastKey();

        int startPage = pageOfPacket(minDirty);
        // Steps back while the page opens with a continued packet, so the span starts on a page
        // where a packet begins.
        while (startPage > 0 && pages.get(startPage).header.firstPacketContinued()) {
            startPage--;
        }
        int endPage = pageOfPacketEnd(maxDirty);
        // Extends the span while its last page ends with an unfinished packet, so that the span
        // ends on a packet boundary.
        while (endPage >= 0 && !pages.get(endPage).header.lastPacketCompleted()) {
            Page tail = pages.get(endPage);
            endPage = pageOfPacketEnd(tail.firstPacketIndex + tail.header.packetSizes().size() - 1);
        }
        // A lookup returns -1 when the packet or the page where it ends is unknown, and the file
        // is then left untouched.
        if (startPage < 0 || endPage < 0) {
            return false;
        }

        Page first = pages.get(startPage);
        Page last = pages.get(endPage);
        int firstPacket = first.firstPacketIndex;
        // lastPacket is the final packetSizes entry of the last page, which is the last packet
        // inside the span.
        int lastPacket = last.firstPacketIndex + last.header.packetSizes().size() - 1;

        // The new pages reuse the stream serial and continue numbering from the first replaced
        // page.
        int serial = first.header.streamSerialNumber();
        int sequence = first.header.pageSequenceNumber();

        ByteVector data = new ByteVector();
        int pageCount = 0;
        for (int i = firstPacket; i <= lastPacket; i++) {
            // Unchanged packets in the span are rewritten from the cache, so the whole span is
            // rebuilt together.
            ByteVector packet = dirtyPackets.containsKey(i) ? dirtyPackets.get(i) : packets.get(i);
            // Each packet keeps the granule position of the page where it originally ended, and
            // that value goes on the last page the packet now occupies.
            long granule = pages.get(pageOfPacketEnd(i)).header.absoluteGranularPosition();
            // The stream begin and end flags carry over only to the first and last packets of the
            // span.
            boolean firstOfStream = i == firstPacket && first.header.firstPageOfStream();
            boolean lastOfStream = i == lastPacket && last.header.lastPageOfStream();
            // sequence + pageCount numbers pages consecutively across packets; if the first packet
            // needs 2 pages starting at sequence 1, the next packet starts at 3.
            pageCount += renderPackets(data, packet, serial, sequence + pageCount, granule, firstOfStream, lastOfStream);
        }

        long oldStart = first.offset;
        // oldEnd is just past the last page's body, so the replaced range covers the header and
        // data of every page in the span.
        long oldEnd = last.offset + last.header.size() + last.header.dataSize();
        insert(data, oldStart, oldEnd - oldStart);

        // delta is the change in page count. If 2 old pages are replaced by 3 new ones, delta is
        // +1, and every later page of the same stream moves up by one.
        int delta = pageCount - (endPage - startPage + 1);
        if (delta != 0) {
            // Renumbering starts right after the inserted data, which is where the following pages
            // now sit.
            renumberPages(oldStart + data.size(), serial, delta);
        }

        // 文件已改变，重新读取
        pages.clear();
        packets.clear();
        dirtyPackets.clear();
        pendingPacket = null;
        // Setting -2 makes the next read search for the first page again.
        nextPageOffset = -2;
        lastPageHeader = null;
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 私有成员
    ///////////////////////////////////////////////////////////////////////////////

    private static class Page {
        /**
         * Byte offset of the page's "OggS" capture pattern in the file.
         */
        long offset;
        PageHeader header;
        /**
         * 本页第一个包（或包片段）的序号。
         */
        int firstPacketIndex;
    }

    /**
     * Parsed pages in file order; pageOfPacket and pageOfPacketEnd return indices into this list.
     */
    private final List<Page> pages = new ArrayList<>();
    /**
     * Holds completed packets only; a packet that spans pages is added once, when its last
     * fragment is read.
     */
    private final List<ByteVector> packets = new ArrayList<>();
    private final Map<Integer, ByteVector> dirtyPackets = new TreeMap<>();
    /**
     * Holds the fragments of a packet not yet completed, carried from one page to the next.
     */
    private ByteVector pendingPacket;
    /**
     * 下一页的偏移量；-2 表示尚未查找第一页，-1 表示没有更多的页。
     */
    private long nextPageOffset = -2;
    private PageHeader lastPageHeader;

    /**
     * Parses the page at nextPageOffset, records it, adds its completed packets and moves to the
     * byte right after it. Returns false at end of file or at the first invalid page.
     */
    private boolean readNextPage() throws Exception {
        if (nextPageOffset == -2) {
            // The first page is located by searching for "OggS", so bytes before it are skipped.
            nextPageOffset = find("OggS");
        }
        if (nextPageOffset < 0 || nextPageOffset >= length()) {
            // Once the offset is -1, later calls return false at once.
            nextPageOffset = -1;
            return false;
        }

        PageHeader header = new PageHeader(this, nextPageOffset);
        if (!header.isValid()) {
            nextPageOffset = -1;
            return false;
        }

        Page page = new Page();
        page.offset = nextPageOffset;
        page.header = header;
        // firstPacketIndex is the number of the next packet to complete, which is also the packet
        // that a continued fragment belongs to.
        page.firstPacketIndex = packets.size();
        pages.add(page);

        if (!header.firstPacketContinued()) {
            // 上一个未完成的包在流中断掉了
            pendingPacket = null;
        }

        // Packet data starts right after the header and segment table.
        seek(nextPageOffset + header.size());
        List<Integer> sizes = header.packetSizes();
        for (int i = 0; i < sizes.size(); i++) {
            ByteVector chunk = readBlock(sizes.get(i));
            if (pendingPacket == null) {
                pendingPacket = chunk;
            } else {
                pendingPacket.append(chunk);
            }
            // Every entry except the last is a complete packet. The last one is complete only if
            // the page's final lacing value is below 255.
            if (i < sizes.size() - 1 || header.lastPacketCompleted()) {
                packets.add(pendingPacket);
                pendingPacket = null;
            }
        }

        // The next header is expected right after this page's body, with no new search.
        nextPageOffset += header.size() + header.dataSize();
        return true;
    }

    /**
     * 包 index 开始所在的页。
     */
    private int pageOfPacket(int index) {
        // Scans forward, so the first page whose entries include the index is where the packet
        // starts; returns -1 when no parsed page holds it.
        for (int p = 0; p < pages.size(); p++) {
            Page page = pages.get(p);
            int count = page.header.packetSizes().size();
            if (index >= page.firstPacketIndex && index < page.firstPacketIndex + count) {
                return p;
            }
        }
        return -1;
    }

    /**
     * 包 index 结束所在的页。
     */
    private int pageOfPacketEnd(int index) throws Exception {
        // packet() reads pages until the index exists; an empty result beyond the cache means the
        // packet is absent.
        if (packet(index).isEmpty() && index >= packets.size()) {
            return -1;
        }
        // Scans backward so that a packet spanning pages matches its last page; if that page
        // leaves it unfinished, -1 is returned.
        for (int p = pages.size() - 1; p >= 0; p--) {
            Page page = pages.get(p);
            int count = page.header.packetSizes().size();
            if (index >= page.firstPacketIndex && index < page.firstPacketIndex + count) {
                boolean endsHere = index < page.firstPacketIndex + count - 1 || page.header.lastPacketCompleted();
                return endsHere ? p : -1;
            }
        }
        return -1;
    }

    /**
     * 把一个包分到一页或多页追加到 out，返回页数。每页最多 255 段。
     */
    private static int renderPackets(ByteVector out, ByteVector packet, int serial, int sequence, long granule,
                                     boolean firstOfStream, boolean lastOfStream) {
        // A packet of n bytes takes n/255 full segments plus one shorter closing segment, even
        // when n is a multiple of 255. For example, 600 bytes gives lacing values 255, 255, 90,
        // and 510 bytes gives 255, 255, 0.
        int segmentTotal = packet.size() / 255 + 1;
        // Ceiling division with at most 255 segments per page, so 300 segments need 2 pages.
        int pageCount = (segmentTotal + 254) / 255;
        int dataOffset = 0;
        int segmentIndex = 0;
        for (int p = 0; p < pageCount; p++) {
            int segments = Math.min(255, segmentTotal - segmentIndex);
            ByteVector table = new ByteVector();
            int pageDataSize = 0;
            for (int s = 0; s < segments; s++, segmentIndex++) {
                // Only the packet's final segment is short, and its lacing value is size mod 255.
                int lacing = segmentIndex < segmentTotal - 1 ? 255 : packet.size() % 255;
                table.append((byte) lacing);
                pageDataSize += lacing;
            }
            boolean lastPage = p == pageCount - 1;

            int flags = 0;
            if (p > 0) {
                // 0x01 marks continuation pages. 0x02 and 0x04 apply only to the first and last
                // page of this packet.
                flags |= 0x01;
            }
            if (p == 0 && firstOfStream) {
                flags |= 0x02;
            }
            if (lastPage && lastOfStream) {
                flags |= 0x04;
            }

            ByteVector page = new ByteVector("OggS");
            page.append((byte) 0);
            page.append((byte) flags);
            // A page on which the packet does not end gets granule -1.
            page.append(ByteVector.fromLong(lastPage ? granule : -1, false));
            page.append(ByteVector.fromInt(serial, false));
            page.append(ByteVector.fromInt(sequence + p, false));
            // Placeholder for the CRC at bytes 22..25, which setChecksum fills in.
            page.append(ByteVector.fromInt(0, false));
            // segments is at most 255, so the count fits in one byte.
            page.append((byte) segments);
            page.append(table);
            page.append(packet.mid(dataOffset, pageDataSize));
            dataOffset += pageDataSize;

            setChecksum(page);
            out.append(page);
        }
        return pageCount;
    }

    /**
     * 从 offset 起，序列号为 serial 的各页页序号加 delta，并重算 CRC。
     */
    private void renumberPages(long offset, int serial, int delta) throws Exception {
        // Walks page headers from offset to the end of the file and stops at the first invalid
        // one. Pages of other streams are stepped over unchanged.
        long end = length();
        while (offset < end) {
            PageHeader header = new PageHeader(this, offset);
            if (!header.isValid()) {
                return;
            }
            int pageSize = header.size() + header.dataSize();
            if (header.streamSerialNumber() == serial) {
                seek(offset);
                ByteVector page = readBlock(pageSize);
                ByteVector sequence = ByteVector.fromInt(header.pageSequenceNumber() + delta, false);
                for (int i = 0; i < 4; i++) {
                    // The sequence number sits at bytes 18..21, little-endian, the same place
                    // PageHeader reads it from.
                    page.set(18 + i, sequence.at(i));
                }
                // The page bytes changed, so the CRC has to be computed again.
                setChecksum(page);
                seek(offset);
                writeBlock(page);
            }
            offset += pageSize;
        }
    }

    /**
     * One precomputed entry for each possible top byte of the running CRC.
     */
    private static final int[] CRC_TABLE = new int[256];

    static {
        // Ogg 的 CRC-32：多项式 0x04c11db7，初值 0，不反转，结果不取反
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                // Bits are processed most significant first: shift left, and XOR the polynomial
                // when the bit shifted out was set.
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    /**
     * 计算整页（CRC 字段为 0）的校验和并写入字节 22..25。
     */
    private static void setChecksum(ByteVector page) {
        // The checksum covers the whole page, including this field, so the field must be zero
        // during the computation.
        for (int i = 22; i < 26; i++) {
            page.set(i, (byte) 0);
        }
        int crc = 0;
        byte[] data = page.data();
        for (byte b : data) {
            // The top byte of the running value, XORed with the next data byte, selects the table
            // entry.
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ (b & 0xff)) & 0xff];
        }
        // Stored little-endian, like the other header fields.
        ByteVector value = ByteVector.fromInt(crc, false);
        for (int i = 0; i < 4; i++) {
            page.set(22 + i, value.at(i));
        }
    }
}
