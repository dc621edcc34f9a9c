/*
 * Parses the metadata section at the start of a FLAC stream. After checking a four-byte signature,
 * ReadFLAC walks the metadata blocks one header at a time: it fills the caller's AudioFormat from
 * the stream-info block, a FLACTag from the comment block, and the tag's picture list from picture
 * blocks. The result comes back as an Object array of success flag, error text and tag, which
 * callers unpack with ReturnResult, ReturnErrorInfo and GetFLACTag. ReadFLAC closes the file
 * itself after parsing, so callers must not read from it afterwards.
 */
package Audio.Metadata;

import Audio.AudioFormat;

import Util.IO.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class FLACMetadataReader
{
    /**
     * Index 0 of the array built by ReadFLAC holds the success flag. The cast unboxes it, so the
     * array must come from ReadFLAC.
     */
    public boolean ReturnResult(final Object[] ResultArguments)
    {//结果
        return (boolean)ResultArguments[0];
    }
    /**
     * Index 1 holds text only when an OutOfMemoryError ended parsing, and is null otherwise.
     */
    public String ReturnErrorInfo(final Object[] ResultArguments)
    {//错误信息
        if(ResultArguments[1] == null)
            return null;
        else
            return (String)ResultArguments[1];
    }
    /**
     * ReadFLAC puts a FLACTag at index 2 even on failure, in which case it holds only its default
     * values.
     */
    public FLACTag GetFLACTag(final Object[] ResultArguments)
    {//音频标签
        if(ResultArguments[2] == null)
            return null;
        else
            return (FLACTag)ResultArguments[2];
    }
    /**
     * Compares the first four bytes with a fixed signature. Arrays shorter than four bytes are
     * rejected before any indexing.
     */
    public static boolean IsFLACTag(final byte[] FLAC)
    {//是否是FLAC文件
        return (FLAC.length >= 4 && FLAC[0] == 102 && FLAC[1] == 76 && FLAC[2] == 97 && FLAC[3] == 67);
    }

    public static boolean IsLYRICS(final byte[] LYRICS, final int CutStart)
    {//是否是LYRICS
        return (LYRICS.length >= 7 
                && LYRICS[CutStart + 0] == 76
                && LYRICS[CutStart + 1] == 89
                && LYRICS[CutStart + 2] == 82
                && LYRICS[CutStart + 3] == 73
                && LYRICS[CutStart + 4] == 67
                && LYRICS[CutStart + 5] == 83
                && LYRICS[CutStart + 6] == 61);
    }
    
    /**
     * Any exception, including an unsupported charset or a bad copy range, is turned into a null
     * result.
     */
    private String getFLACMetadataTag(final byte[] LYRICS, final int CutStart)
    {//获取标签
        try
        {
            byte[] TagBytes = new byte[LYRICS.length - CutStart];
            System.arraycopy(LYRICS, 7, TagBytes, 0, TagBytes.length);
            return new String(TagBytes, "UTF-8");
        }
        catch(Exception TagGetError)
        {
            return null;
        }
    }

    /**
     * ReadPicture decides whether picture blocks are decoded or skipped, and a non-null
     * audioFormat is filled in place. IOExceptions and runtime exceptions propagate after the file
     * is closed, while running out of memory is reported in the returned array.
     */
    public Object[] ReadFLAC(BufferedRandomAccessFile MusicFileInputStream, final boolean ReadPicture, AudioFormat audioFormat) throws IOException
    {//读取Flac文件
        boolean IsReadSuccessful = false;
        String ErrorInfo = null;
        FLACTag flacTag = new FLACTag();
        // Scratch buffer for each field. It is reassigned to a fresh array of the needed size
        // before each read.
        byte[] Bytes = new byte[4];
        MusicFileInputStream.read(Bytes);
        // When the signature does not match, the file is closed and the method returns failure
        // with no error text and an empty tag.
        if(!IsFLACTag(Bytes))
            MusicFileInputStream.close();
        else
        {
            // Declared outside the try so that the out-of-memory message can report the header of
            // the block being parsed.
            int Size = 0;
            int IsMetadataEnd = 0;
            int BlockType = 0;

            try
            {
                if(audioFormat == null)
                    audioFormat = new AudioFormat();
                
                // These fields are set before any block is read, so they hold even if parsing
                // stops early.
                audioFormat.FileFormat = 2;
                audioFormat.EndianOrder = 1;
                byte[] MetaDataID3Header = new byte[4];
                // Each pass reads one four-byte block header. The loop ends at end of file, after
                // the block flagged as last, or at one of the protective breaks.
                while(true)
                {
                    if(MusicFileInputStream.read(MetaDataID3Header) <= 0)
                        break;
                    
                    // Bit 7 of the first byte marks the last block, the low seven bits give the
                    // type, and the next three bytes form a big-endian length. For example, 0x84
                    // 00 01 2C gives last=1, type 4 and size 300.
                    IsMetadataEnd = (MetaDataID3Header[0] >> 7) & 0x01;
                    BlockType = MetaDataID3Header[0] & 0x7F;
                    Size = ((MetaDataID3Header[1] & 0xff) << 16) | ((MetaDataID3Header[2] & 0xff) << 8) | (MetaDataID3Header[3] & 0xff);
                    
                    // Implausible headers are skipped by their stated length rather than read,
                    // which caps a block allocation at 16 MiB. If such a block carries the last
                    // flag, the scan ends.
                    if(Size > 16 * 1024 * 1024 || Size < 1 || BlockType > 6)
                    {
                        MusicFileInputStream.skipBytes(Size);
                        if(IsMetadataEnd == 1)
                            break;
                        continue;
                    }
                    // With ReadPicture false, a last-flagged picture block ends the scan without
                    // skipping, since nothing after the metadata is read here.
                    if(!ReadPicture && BlockType == 6)
                    {//不读取图片时跳过图片块
                        if(IsMetadataEnd == 1)
                            break;
                        MusicFileInputStream.skipBytes(Size);
                    }
                    else
                    {
                        Bytes = new byte[Size];
                        // The block is read in a single call. The returned count, not Size, bounds
                        // the later parsing, and an empty read stops the scan.
                        final int ReadResult = MusicFileInputStream.read(Bytes);
                        if(ReadResult > 16 * 1024 * 1024 || ReadResult < 1 || BlockType > 6)//保护机制
                            break;
                        
                        if(BlockType == 0)//Stream Info
                        {
                            // ready counts the bytes consumed from the block so that the remainder
                            // can be sized.
                            int ready = 0;
                            ByteArrayInputStream StreamInfo = new ByteArrayInputStream(Bytes);
                            //6 ^ 0 Minimum block size "nnnn" (hex)
                            Bytes = new byte[2];
                            ready += StreamInfo.read(Bytes);
                            //6 ^ 2 Maximum block size "nnnn" (hex)
                            Bytes = new byte[2];
                            ready += StreamInfo.read(Bytes);
                            //6 ^ 4 Minimum frame size "nnnnnn" (hex)
                            Bytes = new byte[3];
                            ready += StreamInfo.read(Bytes);
                            //6 ^ 7 Maximum frame size "nnnnnn" (hex)
                            Bytes = new byte[3];
                            ready += StreamInfo.read(Bytes);
                            
                            // After the ten bytes of block and frame sizes, the rest of the block
                            // is read at once, and the fields below are bit-packed from its start.
                            Bytes = new byte[ReadResult - ready];
                            ready += StreamInfo.read(Bytes);
                            
                            // Sample rate is 20 bits: byte 0, byte 1 and the high nibble of byte
                            // 2. For example, 0x0A, 0xC4, 0x42 gives 40960 + 3136 + 4 = 44100.
                            audioFormat.SampleRate = ((Bytes[0] & 0xFF) << 12) | ((Bytes[1] & 0xFF) << 4);
                            audioFormat.SampleRate |= ((Bytes[2] >> 4) & 0xF);

                            // Channel count is bits 3 to 1 of byte 2, plus one. With 0x42 that is
                            // 1 + 1 = 2.
                            audioFormat.ChannelNum = ((Bytes[2] & 0x0E) >> 1) + 1;

                            // Bits per sample is five bits, made of the low bit of byte 2 and the
                            // high nibble of byte 3, plus one. With 0x42 and 0xF0 that is 15 + 1 =
                            // 16.
                            audioFormat.BitPerSample = ((Bytes[2] & 0x1) << 4 | ((Bytes[3] >> 4) & 0xF)) + 1;

                            //36位音频采样数
                            long TotalSamples = ((long)(Bytes[3] & 0xF) << 32) | ((long)(Bytes[4] & 0xFF) << 24) | ((Bytes[5] & 0xFF) << 16) | ((Bytes[6] & 0xFF) << 8) | (Bytes[7] & 0xFF);

                            // The 36-bit sample count spans the low nibble of byte 3 and bytes 4
                            // to 7. A count of zero leaves the duration untouched.
                            if(TotalSamples > 0 && audioFormat.SampleRate > 0)
                            {
                                // Multiplying by a million before dividing keeps microsecond
                                // precision and stays within a long even for the largest 36-bit
                                // count. For example, 441000 samples at 44100 Hz give 10000000 µs.
                                audioFormat.DurationUs = (TotalSamples * 1000000) / (long)audioFormat.SampleRate;
                            }

                            StreamInfo.close();
                        }
                        else if(BlockType == 4)
                        {
                            int ready = 0;
                            final ByteArrayInputStream VendorString = new ByteArrayInputStream(Bytes);
                            Bytes = new byte[4];
                            ready += VendorString.read(Bytes);
                            // Comment-block lengths are little-endian, unlike the big-endian
                            // header and picture fields, so bytes 05 00 00 00 mean 5.
                            int Length = (Bytes[0] & 0xFF) | (Bytes[1] & 0xFF) << 8 | (Bytes[2] & 0xFF) << 16 | (Bytes[3] & 0xFF) << 24;
                            // A negative or oversized vendor length ends the whole metadata scan,
                            // not just this block, and the read is still reported as successful.
                            if(Length < 0 || Length > VendorString.available())//保护机制
                                break;
                            Bytes = new byte[Length];
                            ready += VendorString.read(Bytes);
                            // The vendor string goes to Encoder, while an ENCODER comment entry is
                            // stored separately in its own field.
                            flacTag.Encoder = new String(Bytes, "UTF-8");

                            // A vendor string of the form "reference NAME VER STAMP" is rewritten
                            // as "NAME VER". When the fourth token has at least eight characters,
                            // " (UTC aaaa-bb-cc)" is appended, built from its characters 0-3, 4-5
                            // and 6-7. Tokens past the fourth are dropped.
                            if(flacTag.Encoder.startsWith("reference "))
                            {
                                final String info[] = flacTag.Encoder.split(" ");
                                if(info.length >= 4)
                                {
                                    final StringBuilder date = new StringBuilder();
                                    date.append(info[1]).append(' ').append(info[2]);
                                    if(info[3].length() >= 8)
                                    {
                                        date.append(' ').append("(UTC ");
                                        date.append(info[3].substring(0, 4)).append('-');
                                        date.append(info[3].substring(4, 6)).append('-');
                                        date.append(info[3].substring(6, 8)).append(")");
                                    }
                                    flacTag.Encoder = date.toString();
                                }
                            }

                            Length += 4;//4 byte user comment list length
                            {
                                // The comment count is consumed so that the stream stays aligned.
                                // The loop below stops on exhausted data rather than on this
                                // count.
                                Bytes = new byte[4];
                                ready += VendorString.read(Bytes);//读取数量
                                while(true)
                                {
                                    // Fewer than four remaining bytes means no further length
                                    // prefix can be read.
                                    if(ready >= ReadResult || VendorString.available() < 4)
                                        break;
                                    
                                    Bytes = new byte[4];
                                    ready += VendorString.read(Bytes);//读取长度
                                    
                                    // Each entry is a little-endian length followed by that many
                                    // bytes of "KEY=value" text.
                                    final int TagLength = (Bytes[0] & 0xFF) | (Bytes[1] & 0xFF) << 8 | (Bytes[2] & 0xFF) << 16 | (Bytes[3] & 0xFF) << 24;
                                    // A bad entry length ends only the comment loop, so the
                                    // entries parsed so far are kept.
                                    if(TagLength < 0 || TagLength > VendorString.available())
                                        break;
                                    final byte[] Tag = new byte[TagLength];
                                    ready += VendorString.read(Tag);//读取标签
                                    
                                    // Splits at the first equals sign, so a value may itself
                                    // contain "=". For example, "TITLE=A=B" gives key TITLE and
                                    // value "A=B", and an entry with no "=" becomes a key with an
                                    // empty value.
                                    int tagIndex = 0;
                                    for(byte Current; tagIndex < Tag.length; ++tagIndex)
                                    {
                                        Current = Tag[tagIndex];
                                        if(Current == 61)//等号
                                            break;
                                    }
                                    
                                    final String TAG_KEY = new String(Tag, 0, tagIndex, "UTF-8");
                                    final String TAG_VALUE = tagIndex < Tag.length ? new String(Tag, tagIndex + 1, Tag.length - (tagIndex + 1), "UTF-8") : "";
                               
                                    // Keys are matched exactly and case-sensitively. A repeated
                                    // key overwrites the earlier value in its named field.
                                    switch(TAG_KEY)
                                    {
                                        case FLACConstant.ALBUM:
                                            flacTag.ALBUM = TAG_VALUE;
                                            break;
                                        case FLACConstant.ALBUMARTIST:
                                            flacTag.ALBUMARTIST = TAG_VALUE;
                                            break;
                                        case FLACConstant.ARTIST:
                                            flacTag.ARTIST = TAG_VALUE;
                                            break;
                                        case FLACConstant.COPYRIGHT:
                                            flacTag.COPYRIGHT = TAG_VALUE;
                                            break;
                                        case FLACConstant.CONTACT:
                                            flacTag.CONTACT = TAG_VALUE;
                                            break;
                                        case FLACConstant.DATE:
                                            flacTag.DATE = TAG_VALUE;
                                            break;
                                        case FLACConstant.DESCRIPTION:
                                            flacTag.DESCRIPTION = TAG_VALUE;
                                            break;
                                        case FLACConstant.DISCNUMBER:
                                            flacTag.DISCNUMBER = TAG_VALUE;
                                            break;
                                        case FLACConstant.ENCODER:
                                            flacTag.ENCODER = TAG_VALUE;
                                            break;
                                        case FLACConstant.GENRE:
                                            flacTag.GENRE = TAG_VALUE;
                                            break;
                                        case FLACConstant.ISRC:
                                            flacTag.ISRC = TAG_VALUE;
                                            break;
                                        case FLACConstant.LICENSE:
                                            flacTag.LICENSE = TAG_VALUE;
                                            break;
                                        case FLACConstant.LYRICS:
                                            flacTag.LYRICS = TAG_VALUE;
                                            break;
                                        case FLACConstant.LOCATION:
                                            flacTag.LOCATION = TAG_VALUE;
                                            break;
                                        case FLACConstant.ORGANIZATION:
                                            flacTag.ORGANIZATION = TAG_VALUE;
                                            break;
                                        case FLACConstant.PERFORMER:
                                            flacTag.PERFORMER = TAG_VALUE;
                                            break;
                                        case FLACConstant.TITLE:
                                            flacTag.TITLE = TAG_VALUE;
                                            break;
                                        case FLACConstant.TRACKNUMBER:
                                            flacTag.TRACKNUMBER = TAG_VALUE;
                                            break;
                                        case FLACConstant.VERSION:
                                            flacTag.VERSION = TAG_VALUE;
                                            break;
                                        case FLACConstant.YEAR:
                                            flacTag.YEAR = TAG_VALUE;
                                            break;
                                        default:
                                            // Any other key, including a lowercase spelling of a
                                            // known one, is handed to the inherited PutMetadata.
                                            flacTag.PutMetadata(TAG_KEY, TAG_VALUE);
                                            break;
                                    }
                                }
                            }
                        
                            VendorString.close();
                        }
                        else if(BlockType == 6)
                        {
                            int ready = 0;
                            // Picture fields are read in a fixed order: type, MIME length and
                            // text, description length and text, width, height, depth, index
                            // count, data length and data.
                            final ByteArrayInputStream Picture = new ByteArrayInputStream(Bytes);
                            
                            //读取图像类型
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            // All picture integers are 32-bit big-endian. For example, 00 00 00 03
                            // gives type 3.
                            final int PictureType = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            
                            //读取图像格式
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            String PictureMIME = null;
                            int PictureMIMELength = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            // A bad length here ends the whole metadata scan, and this picture is
                            // dropped.
                            if(PictureMIMELength < 0 || PictureMIMELength > Picture.available())//保护机制
                                break;
                            // A zero length leaves the MIME as null rather than an empty string.
                            if(PictureMIMELength > 0)
                            {
                                Bytes = new byte[PictureMIMELength];
                                ready += Picture.read(Bytes);
                                PictureMIME = new String(Bytes, "UTF-8");
                            }

                            //读取图像描述
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            String PictureDescription = null;
                            int PictureDescriptionLength = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            // Same rule as the MIME length: a bad value ends the scan, and zero
                            // leaves the description null.
                            if(PictureDescriptionLength < 0 || PictureDescriptionLength > Picture.available())//保护机制
                                break;
                            if(PictureDescriptionLength > 0)
                            {
                                Bytes = new byte[PictureDescriptionLength];
                                ready += Picture.read(Bytes);
                                PictureDescription = new String(Bytes, "UTF-8");
                            }
                            
                            //读取图像尺寸
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            final int PictureWidth = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);

                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            final int PictureHeight = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            
                            //读取图像颜色深度
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            final int PictureDepth = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);

                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            final int PictureIndexNum = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            
                            //读取图像数据
                            Bytes = new byte[4];
                            ready += Picture.read(Bytes);
                            final int PictureDataLength = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);
                            // The data length is checked against what remains in the block, so a
                            // truncated picture is never added.
                            if(PictureDataLength < 0 || PictureDataLength > Picture.available())//保护机制
                                break;
                            final byte[] PictureBytes = new byte[PictureDataLength];
                            ready += Picture.read(PictureBytes);
                        
                            Picture.close();
                            // Only a fully parsed picture reaches the list, because each earlier
                            // break skips this code.
                            PictureTag pictureTag = new PictureTag();
                            pictureTag.data = PictureBytes;
                            pictureTag.type = PictureType;
                            pictureTag.description = PictureDescription;
                            pictureTag.mime = PictureMIME;
                            pictureTag.width = PictureWidth;
                            pictureTag.height = PictureHeight;
                            pictureTag.depth = PictureDepth;
                            pictureTag.indexNum = PictureIndexNum;
                            flacTag.PictureTagList.add(pictureTag);
                        }
                        
                        // The last-block flag is checked only after the block is handled, so the
                        // final block is still parsed.
                        if(IsMetadataEnd == 1)
                            break;
                    }
                }
                // Reached after any loop exit, including the protective breaks. True therefore
                // means no exception occurred, not that every block was parsed.
                IsReadSuccessful = true;//解析成功
            }
            catch(OutOfMemoryError Error)
            {
                // Out-of-memory is turned into a failed result carrying the header of the block
                // being parsed, and the file is still closed below.
                IsReadSuccessful = false;
                ErrorInfo = "ReadFLAC() "
                        + "Size：" + Size + "\n"
                        + "IsMetadataEnd：" + IsMetadataEnd + "\n"
                        + "BlockType：" + BlockType + "\n"
                        + "ReadFLAC() ERROR：" + Error.toString();
            }
            catch(IOException | RuntimeException ReadError)
            {
                // Closes the file before rethrowing, so the handle does not stay open when parsing
                // fails.
                MusicFileInputStream.close();
                throw ReadError;
            }

            if(MusicFileInputStream != null)
                MusicFileInputStream.close();
        }

        // Layout is [0] Boolean success, [1] error text or null, [2] the tag, and each is read
        // back by the three accessor methods above.
        return new Object[]{IsReadSuccessful, ErrorInfo, flacTag};
    }
}
