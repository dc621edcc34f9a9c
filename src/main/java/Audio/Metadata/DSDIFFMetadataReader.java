/*
 * Reads a DSDIFF (FRM8) file from its start and fills the caller's AudioFormat and DFF objects
 * with the sample rate, channel count, compression type and the position and size of the audio
 * data. It also picks up an embedded ID3v2 tag. ReadDSDIFF checks the 16-byte form header, then
 * walks chunk headers (a 4-character ID plus an 8-byte size) in one loop until the stream reports
 * nothing available, keeping ReadIndex as the running byte offset. The container chunks PROP and
 * DIIN are not skipped, so the same loop handles their nested chunks. Once the header has been
 * read, ReadDSDIFF closes the stream and packs the outcome into a three-slot array that
 * ReturnResult, ReturnErrorInfo and GetID3Tag unpack.
 */
package Audio.Metadata;

import Audio.AudioFormat;
import Audio.ByteUtils;
import Audio.Decode.DFF;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;

public class DSDIFFMetadataReader
{
    /**
     * Unboxes slot 0 of an array built by ReadDSDIFF; an array of another shape fails with a cast
     * or index exception.
     */
    public boolean ReturnResult(Object[] ObjectArray)
    {
        return (boolean) ObjectArray[0];
    }

    /**
     * Slot 1 holds error text, which ReadDSDIFF sets only when it catches an exception; otherwise
     * it is null.
     */
    public String ReturnErrorInfo(Object[] ObjectArray)
    {
        if (ObjectArray[1] == null)
        {
            return null;
        }

        return (String) ObjectArray[1];
    }

    /**
     * Slot 2 holds the tag from an ID3 chunk, or null when no such chunk was read or the ID3v2
     * reader produced none.
     */
    public ID3Tag GetID3Tag(Object[] ObjectArray)
    {
        if (ObjectArray[2] == null)
        {
            return null;
        }

        return (ID3Tag) ObjectArray[2];
    }

    /**
     * True only when the buffer starts with the FRM8 form ID; a buffer shorter than four bytes
     * gives false instead of an index error.
     */
    public static boolean IsDSDIFF(byte[] Data)
    {
        return Data.length >= 4 && Data[0] == 'F' && Data[1] == 'R' && Data[2] == 'M' && Data[3] == '8';
    }

    /**
     * DSDIFF integers are big-endian, and every multi-byte field in this reader is decoded here
     * with the flag set to true.
     */
    private long GetSize(byte[] Data, int Offset, int Size)
    {
        return ByteUtils.toNumber(Data, Offset, Size, true);
    }

    /**
     * Expects the stream positioned at the file's first byte. A null AudioFormat or DFF is
     * replaced by a local object that the caller never sees, so pass instances to receive the
     * parsed values. Returns {Boolean success, String error, ID3Tag tag}.
     */
    public Object[] ReadDSDIFF(BufferedRandomAccessFile MusicFileInputStream,boolean GetImageData,AudioFormat AudioFormat,DFF DFF) throws IOException
    {
        boolean ReadSuccess = false;
        String ErrorInfo = null;
        ID3Tag ID3Tag=null;
        // Running offset from the file start, advanced by the byte counts that reads and skips
        // return; it is stored as the audio data pointer when a DSD or DST chunk is reached.
        long ReadIndex = 0L;
        long Size = 16L;
        int HeaderSize = (int) Size;
        // 16 bytes: the FRM8 ID, the 8-byte form size and the 4-byte form type, which leaves the
        // stream at the first chunk inside the form.
        byte[] Data = new byte[(int) Size];
        ReadIndex += MusicFileInputStream.read(Data);
        // A non-DSDIFF file is closed and reported as a failure with no error text.
        if(!IsDSDIFF(Data))
        {
            MusicFileInputStream.close();
        }
        else
        {
            try
            {
                if (AudioFormat == null)
                {
                    AudioFormat = new AudioFormat();
                }

                AudioFormat.FileFormat = 3;
                AudioFormat.AudioFormat = 436207617;
                // DSD audio carries one bit per sample; FS sets this again once the rate is known.
                AudioFormat.BitPerSample = 1;
                if (DFF == null)
                {
                    DFF = new DFF();
                }

                Size = 4L;
                StringBuffer stringBuffer = new StringBuffer((int) Size);
                long size = GetSize(Data, 4, 8);
                // Each pass consumes one 12-byte chunk header and then the whole body, part of it,
                // or nothing; the loop ends when available() reaches zero.
                while (MusicFileInputStream != null && MusicFileInputStream.available() > 0L)
                {
                    Size = 4L;
                    Data = new byte[(int) Size];
                    ReadIndex += MusicFileInputStream.read(Data);
                    stringBuffer.setLength(0);
                    for (int i = 0; i < 4; ++i)
                    {
                        // Each byte is masked to 0–255 and taken as a character, forming IDs such
                        // as "PROP" or "FS  ".
                        stringBuffer.append((char) (Data[i] & 0xFF));
                    }

                    String ChunkID = stringBuffer.toString();
                    Size = 8L;
                    Data = new byte[(int) Size];
                    ReadIndex += MusicFileInputStream.read(Data);
                    // Size of the chunk body, not counting this 12-byte header.
                    long ChunkSize = GetSize(Data, 0, 8);
                    switch (ChunkID) 
                    {
                        case "FVER":
                            // A body shorter than the 4 version bytes is skipped whole.
                            if (ChunkSize < 4L)
                            {
                                ReadIndex += MusicFileInputStream.skip(ChunkSize);
                            } 
                            else
                            {
                            	Size=4L;
                                byte[] FVERData = new byte[(int) Size];
                                ReadIndex += MusicFileInputStream.read(FVERData);
                                int VersionNumber = (int) GetSize(FVERData, 0, 1);
                                int AdditionVersionNumber = (int) GetSize(FVERData, 1, 1);
                                // Combines the first two version bytes; for example, bytes 1 and 5
                                // give 15. The other two bytes are not consulted.
                                DFF.FormatVersion = VersionNumber * 10 + AdditionVersionNumber;
                            }
                            break;
                        case "COMT":
                            byte[] COMTData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(COMTData);
                            int Offset = 0;
                            // The comment count is read, but the walk below is bounded by the
                            // chunk size instead.
                            int NumComments = (int) GetSize(COMTData, Offset, 2);
                            Offset += 2;
                            // Each comment is a 14-byte header (2-byte year, month, day, hour and
                            // minute bytes, 2-byte type, 2-byte reference, 4-byte text length)
                            // followed by text padded to an even length; a 5-byte text rounds to
                            // 6, so Offset advances by 20.
                            while (Offset < ChunkSize)
                            {
                                int TimeStampYear = (int) GetSize(COMTData, Offset, 2);
                                int TimeStampMonth = (int) GetSize(COMTData, Offset + 2, 1);
                                int TimeStampDay = (int) GetSize(COMTData, Offset + 3, 1);
                                int TimeStampHour = (int) GetSize(COMTData, Offset + 4, 1);
                                int TimeStampMinutes = (int) GetSize(COMTData, Offset + 5, 1);
                                int CommentType = (int) GetSize(COMTData, Offset + 6, 2);
                                int CommentReference = (int) GetSize(COMTData, Offset + 8, 2);
                                int CountCommentText = (int) GetSize(COMTData, Offset + 10, 4);
                                if (CountCommentText % 2 != 0)
                                {
                                    ++CountCommentText;
                                }
                                Offset += 14 + CountCommentText;
                            }
                            break;
                        case "FS  ":
                            // A too-small body is skipped so that the 4-byte rate is never taken
                            // from the bytes that follow.
                            if (ChunkSize < 4L)
                            {
                                ReadIndex += MusicFileInputStream.skip(ChunkSize);
                            } 
                            else
                            {
                                Size = 4L;
                                byte[] SampleRateData = new byte[(int) Size];
                                ReadIndex += MusicFileInputStream.read(SampleRateData);
                                // For example, 2822400; the same value goes into both output
                                // objects.
                                long SamplingFrequency = GetSize(SampleRateData, 0, 4);
                                AudioFormat.SampleRate = (int) SamplingFrequency;
                                AudioFormat.BitPerSample = 1;
                                DFF.SampleRate = (int) SamplingFrequency;
                                DFF.BitsPerSample = 1;
                            }
                            break;
                        case "CHNL":
                            Size = 2L;
                            byte[] ChannelNumData = new byte[(int) Size];
                            ReadIndex += MusicFileInputStream.read(ChannelNumData);
                            // A 2-byte channel count precedes one 4-character ID per channel.
                            int ChannelNum = (int) GetSize(ChannelNumData, 0, 2);
                            AudioFormat.ChannelNum = ChannelNum;
                            DFF.ChannelNum = ChannelNum;
                            long CountSize = ChunkSize - 2L;
                            byte[] CHNLData = new byte[(int) CountSize];
                            ReadIndex += MusicFileInputStream.read(CHNLData);
                            // For example, a 10-byte body leaves CountSize 8, which gives two
                            // channel IDs.
                            int CountID = (int) (CountSize / 4L);
                            if (CountID > 0)
                            {
                                for (int i = 0; i < CountID; ++i)
                                {
                                    // The hashCode switch below only narrows the candidates; each
                                    // branch's equals check confirms the actual ID.
                                    String ChannelID = new String(CHNLData, i * 4, 4);
                                    // Channel identifiers are matched but not used
                                    switch (ChannelID.hashCode()) 
                                    {
                                        case 2027773:
                                        	if(ChannelID.equals("C   "))
                                        	{
                                            }
                                            break;
                                        case 2333557:
                                        	if(ChannelID.equals("LFE "))
                                        	{
                                            }
                                            break;
                                        case 2523649:
                                        	if(ChannelID.equals("RS  "))
                                        	{
                                            }
                                            break;
                                        case 2369197:
                                        	if(ChannelID.equals("MLFT"))
                                        	{
                                            }
                                            break;
                                        case 2374994:
                                        	if(ChannelID.equals("MRGT"))
                                        	{
                                            }
                                            break;
                                        case 2547943:
                                        	if(ChannelID.equals("SLFT"))
                                        	{
                                            }
                                            break;
                                        case 2553740:
                                        	if(ChannelID.equals("SRGT"))
                                        	{
                                            }
                                            break;
                                        case 2344903:
                                            if (ChannelID.equals("LS  "))
                                            {
                                            }
                                            break;
                                        default:
                                    }
                                }
                            }
                            break;
                        case "CMPR":
                            byte[] CMPRData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(CMPRData);
                            // The first four bytes name the compression; any type other than DSD
                            // or DST leaves FormatID unchanged.
                            String CompressionType = new String(CMPRData, 0, 4);
                            if ("DSD ".equalsIgnoreCase(CompressionType))
                            {
                                DFF.FormatID = 0;
                            }
                            else if ("DST ".equalsIgnoreCase(CompressionType))
                            {
                                DFF.FormatID = 1;
                            }

                            // Length byte of the readable compression name that follows; the name
                            // itself is not decoded.
                            int CompressionNameCount = (int) GetSize(CMPRData, 4, 1);
                            break;
                        case "PROP":
                            // PROP is a container, so only its 4-byte property type is consumed;
                            // its nested chunks (FS, CHNL, CMPR, ABSS, LSCO) are then parsed by
                            // the following loop passes.
                            Size = 4L;
                            Data = new byte[(int) Size];
                            ReadIndex += MusicFileInputStream.read(Data);
                            break;
                        case "ABSS":
                            byte[] BAssData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(BAssData);
                            // Absolute start time: 2-byte hours, 1-byte minutes and seconds, and a
                            // 4-byte sample offset.
                            int Hours = (int) GetSize(BAssData, 0, 2);
                            int Minutes = (int) GetSize(BAssData, 2, 1);
                            int Seconds = (int) GetSize(BAssData, 3, 1);
                            int Samples = (int) GetSize(BAssData, 4, 4);
                            break;
                        case "DIIN":
                            // DIIN is a container with no fields of its own; nothing is consumed,
                            // so its nested chunks such as DIAR, DITI, EMID, MARK and MANF come
                            // next in the loop.
                            break;
                        case "MARK":
                            ReadIndex += MusicFileInputStream.skip(ChunkSize);
                            break;
                        case "DSTI":
                            ReadIndex += MusicFileInputStream.skip(ChunkSize);
                            break;
                        case "DIAR":
                            byte[] DIARData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(DIARData);
                            // The 4-byte text length is read and rounded up to even, but the
                            // artist text is not extracted.
                            int CountArtistText = (int) GetSize(DIARData, 0, 4);
                            if (CountArtistText % 2 != 0)
                            {
                                ++CountArtistText;
                            }
                            // Chunk bodies are padded to an even length; the pad byte lies outside
                            // ChunkSize, so it is skipped separately to keep the next header
                            // aligned.
                            if (ChunkSize % 2L != 0L)
                            {
                                ReadIndex += MusicFileInputStream.skip(1L);
                            }
                            break;
                        case "DITI":
                            byte[] DITIData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(DITIData);
                            int CountTitleText = (int) GetSize(DITIData, 0, 4);
                            if (CountTitleText % 2 != 0)
                            {
                                ++CountTitleText;
                            }
                            // Same pad-byte handling as DIAR, so the next chunk header starts at
                            // the right byte.
                            if (ChunkSize % 2L != 0L)
                            {
                                ReadIndex += MusicFileInputStream.skip(1L);
                            }
                            break;
                        case "ID3 ":
                        case "id3 ":
                            // The ID3v2 reader gets the stream at the start of the chunk body and
                            // reads on from there; a later ID3 chunk replaces an earlier tag.
                            ID3v2MetadataReader id3v2MetadataReader = new ID3v2MetadataReader();
                            Object[] FileObject = id3v2MetadataReader.ReadID3V2(MusicFileInputStream, GetImageData,false);
                            ID3Tag = id3v2MetadataReader.GetID3Tag(FileObject);
                            break;
                        case "EMID":
                            byte[] EMIDData = new byte[(int) ChunkSize];
                            // The edited-master body is read only to move past it.
                            ReadIndex += MusicFileInputStream.read(EMIDData);
                            break;
                        case "DST ":
                            // DST-compressed audio; the pointer is the offset just after this
                            // chunk's 12-byte header.
                            DFF.DataSize = ChunkSize;
                            DFF.PointerToAudioDataChunk = ReadIndex;
                            AudioFormat.PointerToAudioDataChunk = ReadIndex;
                            AudioFormat.SizeOfAudioDataChunk = ChunkSize;
                            MusicFileInputStream.skip(ChunkSize);
                            break;
                        case "DSTC":
                        case "DSTF":
                        case "FRTE":
                            // DST frame-related chunks are stepped over by their declared size.
                            MusicFileInputStream.skip(ChunkSize);
                            break;
                        case "DSD ":
                            // An odd size is rounded up to include the pad byte, so DataSize and
                            // the skip both cover it.
                            if (ChunkSize % 2L != 0L)
                            {
                                ++ChunkSize;
                            }

                            // Takes the channel count, which CHNL must already have set.
                            DFF.BlockSizePerChannel = DFF.ChannelNum;
                            DFF.DataSize = ChunkSize;
                            DFF.PointerToAudioDataChunk = ReadIndex;
                            AudioFormat.SizeOfAudioDataChunk = ChunkSize;
                            AudioFormat.PointerToAudioDataChunk = ReadIndex;
                            int CountBytes = AudioFormat.SampleRate / 8;
                            // Duration in microseconds: one bit per sample gives SampleRate/8
                            // bytes per second per channel. For example, 2822400 Hz stereo gives
                            // 705600 bytes/s, so a 70,560,000-byte chunk is 100 s, or 100,000,000
                            // µs. Adding 0.5 before the cast rounds to the nearest value. This
                            // needs FS and CHNL parsed first.
                            long Duration = (long) (1000000.0 * ((double) AudioFormat.SizeOfAudioDataChunk / (AudioFormat.ChannelNum * CountBytes)) + 0.5);
                            AudioFormat.DurationUs = Duration;
                            MusicFileInputStream.skip(ChunkSize);
                            break;
                        case "LSCO":
                            byte[] LSCOData = new byte[2];
                            // Only the 2-byte loudspeaker configuration type is read, which is the
                            // whole of this chunk's usual body.
                            ReadIndex += MusicFileInputStream.read(LSCOData);
                            int Type = (int) GetSize(LSCOData, 0, 2);
                            break;
                        case "MANF":
                            byte[] MANFData = new byte[(int) ChunkSize];
                            ReadIndex += MusicFileInputStream.read(MANFData);
                            // Subtracts the 4-byte manufacturer ID and rounds the rest up to even;
                            // the data itself is not decoded.
                            int CountManData = (int) ChunkSize - 4;
                            if (CountManData % 2 != 0)
                            {
                                ++CountManData;
                            }
                            break;
                        default:
                            // An unknown chunk is skipped by its declared size.
                            ReadIndex += MusicFileInputStream.skip(ChunkSize);
                            break;
                    }
                }

                // Success means the loop reached its end without throwing, even if no audio chunk
                // was found.
                ReadSuccess = true;
                if (MusicFileInputStream != null)
                {
                    MusicFileInputStream.close();
                }
            }
            catch (Exception exception)
            {
                ReadSuccess = false;
                // Any exception during chunk parsing lands here; values already written into
                // AudioFormat and DFF stay in place.
                ErrorInfo = "ReadDSDIFF() HeaderSize：" + HeaderSize + "\nReadDSF() ERROR：" + exception.toString();
                if (MusicFileInputStream != null)
                {
                    MusicFileInputStream.close();
                }
            }
        }

        // The slot order must match the three accessor methods above.
        Object[] result = new Object[] {ReadSuccess, ErrorInfo, ID3Tag};
        return result;
    }
}
