/*
 * Builds an in-memory chunk list for RIFF-style containers; the byte order of size fields is fixed
 * at construction. readChunks checks the form type in the 12-byte header, then walks chunk headers
 * until the data runs out or a name is not printable. It records each chunk's data offset and
 * size, and subclasses then look chunks up by index. Chunk sizes that run past the end of the file
 * are clipped to it.
 */
package Audio.Files.RIFF;

import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * RIFF 类文件（WAV 为小端的 "RIFF"，AIFF 为大端的 "FORM"）的块列表。
 * <p>12 字节的文件头：标识、32 位大小、格式类型。之后每块为 4 字节标识、32 位大小和数据，
 * 奇数大小的块后有 1 个填充字节。
 */
public abstract class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.RIFF.File";

    public enum Endianness {
        BigEndian,
        LittleEndian
    }

    private static class Chunk {
        String name;
        /**
         * 块数据（块头之后）的偏移量。
         */
        long offset;
        long size;
    }

    private final List<Chunk> chunks = new ArrayList<>();
    /**
     * Chooses the byte order used to read every chunk size.
     */
    private final boolean bigEndian;

    protected File(Stream stream, Endianness endianness) {
        super(stream);
        bigEndian = endianness == Endianness.BigEndian;
    }

    protected int chunkCount() {
        return chunks.size();
    }

    protected String chunkName(int index) {
        return chunks.get(index).name;
    }

    protected long chunkOffset(int index) {
        return chunks.get(index).offset;
    }

    protected long chunkDataSize(int index) {
        return chunks.get(index).size;
    }

    protected ByteVector chunkData(int index) throws Exception {
        Chunk chunk = chunks.get(index);
        seek(chunk.offset);
        // Clamped to int for readBlock, so a chunk larger than Integer.MAX_VALUE bytes is read
        // only in part.
        return readBlock((int) Math.min(chunk.size, Integer.MAX_VALUE));
    }

    /**
     * 读取文件头和块列表。文件头的格式类型不是 format 时文件无效。
     */
    protected void readChunks(String format) throws Exception {
        long fileLength = length();
        seek(0);
        ByteVector header = readBlock(12);
        if (header.size() != 12 || !header.containsAt(format, 8)) {
            Debug.debug(TAG, "readChunks() -- 文件头无效。");
            setValid(false);
            return;
        }

        long offset = 12;
        // A full 8-byte chunk header must fit before the end of the file.
        while (offset + 8 <= fileLength) {
            seek(offset);
            ByteVector chunkHeader = readBlock(8);
            String name = chunkHeader.mid(0, 4).toString();
            // An unprintable name ends the walk; chunks already read are kept.
            if (!isValidChunkName(chunkHeader)) {
                Debug.debug(TAG, "readChunks() -- 无效的块标识，停止读取。");
                break;
            }
            long size = chunkHeader.toUInt(4, bigEndian);
            if (offset + 8 + size > fileLength) {
                // 最后一块被截断（或以流方式写入时大小未知），只保留文件中的部分
                Debug.debug(TAG, "readChunks() -- 块 \"" + name + "\" 超出文件范围。");
                // For example, in a 1000-byte file, a chunk at 900 that claims 500 bytes gets size
                // 92.
                size = fileLength - offset - 8;
            }
            Chunk chunk = new Chunk();
            chunk.name = name;
            chunk.offset = offset + 8;
            chunk.size = size;
            chunks.add(chunk);

            // Odd sizes skip a pad byte; for example, size 7 advances the offset by 16 bytes.
            offset += 8 + size + (size & 1);
        }
    }

    /**
     * 块标识须为 4 个可打印 ASCII 字符。
     */
    private static boolean isValidChunkName(ByteVector name) {
        for (int i = 0; i < 4; i++) {
            int c = name.at(i) & 0xff;
            // Printable ASCII is 32 through 126.
            if (c < 32 || c > 126) {
                return false;
            }
        }
        return true;
    }
}
