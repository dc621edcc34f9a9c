/*
 * Static helpers that find tag blocks by comparing identifier bytes at fixed offsets in a File,
 * returning the byte offset or -1, and that read a block of bytes after any leading ID3v2 tag.
 * findAPE takes findID3v1's result, so the APE block is looked for just before an ID3v1 tag when
 * one exists. readHeader restores the stream's position when it is done.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.Header;
import Audio.Models.File;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;

public class TagUtils
{
    /**
     * For a 1000-byte file this seeks to 869, reads 8 bytes and expects the ID3v1 identifier at
     * block offset 3, i.e. at 872 (length minus 128), which is returned; a block equal to the APE
     * identifier is rejected.
     */
    public static long findID3v1(File file)  throws Exception
    {
        if (!file.isValid())
        {
            return -1;
        }

        if (file.length() >= 3 + 128)
        {
            file.seek(-(3 + 128), File.Position.End);
            long _position = file.position() + 3;

            ByteVector _block = file.readBlock(8);

            if (_block.containsAt(Audio.Metadata.MPEG.ID3V1.Tag.fileIdentifier(), 3) && !_block.equals(Audio.Metadata.APE.Tag.fileIdentifier()))
            {
                return _position;
            }
        }
        else
        {
            // Files shorter than 131 bytes are checked directly at 128 bytes from the end with a
            // 3-byte read.
            file.seek(-128, File.Position.End);
            long _position = file.position();

            ByteVector _block = file.readBlock(3);

            if (_block.equals(Audio.Metadata.MPEG.ID3V1.Tag.fileIdentifier()))
            {
                return _position;
            }
        }
        return -1;
    }

    /**
     * Only offset 0 is checked, so the result is either 0 or -1.
     */
    public static long findID3v2(File file)  throws Exception
    {
        if (!file.isValid())
        {
            return -1;
        }

        file.seek(0);
        ByteVector _block = file.readBlock(3);

        if (_block.equals(Header.fileIdentifier()))
        {
            return 0;
        }
        return -1;
    }

    public static long findAPE(File file, long ID3v1Location)  throws Exception
    {
        if (!file.isValid())
        {
            return -1;
        }

        // The identifier is expected 32 bytes before the ID3v1 tag, e.g. ID3v1 at 872 gives a
        // check at 840, or 32 bytes before the end when there is no ID3v1 tag.
        if (ID3v1Location >= 0)
        {
            file.seek(ID3v1Location - 32, File.Position.Beginning);
        }
        else
        {
            file.seek(-32, File.Position.End);
        }
        long _position = file.position();

        ByteVector _block = file.readBlock(8);

        if (_block.equals(Audio.Metadata.APE.Tag.fileIdentifier()))
        {
            return _position;
        }
        return -1;
    }

    /**
     * 读取音频文件中的信息
     * @param stream
     * @param bytes
     * @param tag
     * @param location
     * @return ByteVector
     */
    public static ByteVector readHeader(Stream stream, int bytes, boolean tag, long[] location)  throws Exception
    {
        // A null or unreadable stream gives an empty vector without moving the stream.
        if (stream == null || !stream.canRead())
        {
            return ByteVector.EMPTY();
        }

        long _old_position = stream.position();
        long _buffer_offset = 0;
        // When an ID3v2 header is found at offset 0, the read starts after the whole tag, e.g. a
        // complete size of 1034 means reading from byte 1034; otherwise it starts at 0.
        if (tag)
        {
            stream.seek(0);
            ByteVector data = stream.readBlock(Header.size());
            if (data.startsWith(Header.fileIdentifier()))
            {
                Header header = new Header(data);
                _buffer_offset = header.completeTagSize();
                header.destroy();
            }
        }
        stream.seek(_buffer_offset);

        ByteVector _return = stream.readBlock(bytes);
        stream.seek(_old_position);

        // If given, the array must hold at least one element; index 0 receives the offset where
        // the returned bytes begin.
        if (location != null)
        {
            location[0] = _buffer_offset;
        }
        return _return;
    }

    /**
     * 读取文件中的信息
     * @param stream
     * @param bytes
     * @param tag
     * @return ByteVector
     */
    public static ByteVector readHeader(Stream stream, int bytes, boolean tag)  throws Exception
    {
        return readHeader(stream, bytes, tag, (long[])null);
    }
}
