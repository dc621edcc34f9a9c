/*
 * Reads the ID3v2 tag at the current position of an audio file into an ID3Tag and returns a
 * three-slot Object array {success flag, error text, tag}, which ReturnResult, ReturnErrorInfo and
 * GetID3Tag unpack. ReadID3V2 hands the parsing to the MPEG ID3V2 Tag class and the helper tag
 * classes. _ReadID3V2 instead parses the 10-byte header, the optional extended header and each
 * frame by hand from an in-memory copy of the tag body. The text helpers pick a charset from a
 * frame's leading encoding byte and an optional UTF-16 byte-order mark.
 */
package Audio.Metadata;

import App.Application;

import Audio.Files.SimpleFile;
import Audio.Metadata.MPEG.ID3V2.FrameFactory;
import Audio.Streams.SimpleStream;

import Util.IO.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import util_Exception.ExceptionActivity;

//音乐文件元数据读取器
public class ID3v2MetadataReader {

    /**
     * Slot 0 of a result array holds the Boolean success flag; the cast unboxes it, so a null slot
     * throws a NullPointerException.
     */
    public boolean ReturnResult(final Object[] Arrays) {
        return (boolean) Arrays[0];
    }

    /**
     * Slot 1 holds the error text, which is null when the reader recorded no error.
     */
    public String ReturnErrorInfo(final Object[] Arrays) {
        if (Arrays[1] == null) return null;
        return (String) Arrays[1];
    }

    /**
     * Slot 2 holds the ID3Tag that was filled; both readers always put a non-null tag there, even
     * when reading fails.
     */
    public ID3Tag GetID3Tag(final Object[] Arrays) {
        if (Arrays[2] == null) return null;
        return (ID3Tag) Arrays[2];
    }

    /**
     * Checks only the three-byte "ID3" marker, so it accepts any version and any array of at least
     * three bytes that starts with it.
     */
    public static boolean IsID3v2Tag(final byte[] Bytes) {
        return (Bytes.length >= 3 && Bytes[0] == 'I' && Bytes[1] == 'D' && Bytes[2] == '3');
    }

    /**
     * Expects exactly the 10-byte tag header: "ID3", major version 3, a byte 4 other than 0xFF,
     * and the high bit clear in each of the four size bytes, because each size byte carries only 7
     * bits. The flag byte at index 5 is not checked.
     */
    public static boolean IsID3v2_3Tag(final byte[] Bytes) {
        return (Bytes.length == 10 && Bytes[0] == 'I' && Bytes[1] == 'D' && Bytes[2] == '3' && Bytes[3] == 3 && Bytes[4] != (byte) 0xFF &&
                (Bytes[6] & 0xFF) < 128 && (Bytes[7] & 0xFF) < 128 && (Bytes[8] & 0xFF) < 128 && (Bytes[9] & 0xFF) < 128);
    }

    /**
     * Same test as IsID3v2_3Tag but for major version 4.
     */
    public static boolean IsID3v2_4Tag(final byte[] Bytes) {
        return (Bytes.length == 10 && Bytes[0] == 'I' && Bytes[1] == 'D' && Bytes[2] == '3' && Bytes[3] == 4 && Bytes[4] != (byte) 0xFF &&
                (Bytes[6] & 0xFF) < 128 && (Bytes[7] & 0xFF) < 128 && (Bytes[8] & 0xFF) < 128 && (Bytes[9] & 0xFF) < 128);
    }

    /**
     * Joins bytes 4 to 7 of a frame header as a plain big-endian 32-bit number, which is how v2.3
     * stores frame sizes; for example 00 00 01 02 gives 258.
     */
    private int GetFrameHeaderLength(final byte[] FrameHeader) {
        return ((FrameHeader[4] & 0xFF) << 24) | ((FrameHeader[5] & 0xFF) << 16) | ((FrameHeader[6] & 0xFF) << 8) | (FrameHeader[7] & 0xFF);
    }

    /**
     * Looks for a byte-order mark at Offset: FF FE gives "UTF-16", whose Java decoder reads and
     * drops the mark, and FE FF gives "UTF-16BE". If fewer than two bytes remain, or neither mark
     * is there, the caller's default is returned.
     */
    private String GetEncodingForUTF16(final byte[] Text, final int Offset, final String DefaultEncoding) {
        if (Text.length < Offset + 2) return DefaultEncoding;
        if (Text[Offset + 0] == (byte) 0xFF && Text[Offset + 1] == (byte) 0xFE) return "UTF-16";//LE (little-endian)
        if (Text[Offset + 0] == (byte) 0xFE && Text[Offset + 1] == (byte) 0xFF) return "UTF-16BE";//BE (big-endian)
        return DefaultEncoding;
    }

    /**
     * Source[0] is always read as the ID3 encoding byte (0 Latin-1, 1 and 2 UTF-16, 3 UTF-8), and
     * any other value keeps UTF-8. Offset is the index of the last byte before the text, so
     * decoding runs from Offset + 1 to the end of the array and keeps any trailing NUL bytes.
     * Example: {0,'A','B'} with Offset 0 gives "AB" in Latin-1. If Offset leaves a negative
     * length, the String constructor throws and the method returns null.
     */
    public String GetFrameContentText(final byte[] Source, int Offset) {
        if (Source == null || Source.length == 0) return null;
        String Encoding = "UTF-8";
        switch (Source[0]) {
            case 0:
                Encoding = "ISO-8859-1";
                break;
            case 1:
                Encoding = GetEncodingForUTF16(Source, Offset + 1, "UTF-16LE");
                break;
            case 2:
                Encoding = GetEncodingForUTF16(Source, Offset + 1, "UTF-16BE");
                break;
            case 3:
                Encoding = "UTF-8";
                break;
        }
        try {
            return new String(Source, Offset + 1, Source.length - Offset - 1, Encoding);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Works like GetFrameContentText, except that the text and the byte-order-mark check start
     * three bytes past Offset rather than one.
     */
    public String GetFrameContentTextForUSLT(final byte[] Source, int Offset) {
        if (Source == null) return null;
        String Encoding = "UTF-8";
        switch (Source[0]) {
            case 0:
                Encoding = "ISO-8859-1";
                break;
            case 1:
                Encoding = GetEncodingForUTF16(Source, Offset + 3, "UTF-16LE");
                break;
            case 2:
                Encoding = GetEncodingForUTF16(Source, Offset + 3, "UTF-16BE");
                break;
            case 3:
                Encoding = "UTF-8";
                break;
        }
        try {
            return new String(Source, Offset + 3, Source.length - Offset - 3, Encoding);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * ReadString makes its trial decode with the platform default charset, so a U+FFFD replacement
     * character means some bytes could not be decoded, and Latin-1 is chosen. Otherwise the first
     * candidate whose encode/decode round trip gives the same text wins. Because ISO-8859-1 comes
     * first, any text made only of characters up to U+00FF picks it. A charset the runtime lacks
     * throws and is skipped, and UTF-8 is the last resort.
     */
    private String GetEncoding(final String Text) {
        if (Text.indexOf(0xFFFD) >= 0) return "ISO-8859-1";
        String[] Encoding = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8", "GB2312", "GBK", "GB18030", "Big5", "Unicode", "ASCII"};
        for (int Index = 0; Index < Encoding.length; Index++) {
            try {
                if (Text.equals(new String(Text.getBytes(Encoding[Index]), Encoding[Index])))
                    return Encoding[Index];
            } catch (Exception ignored) {
            }
        }
        return "UTF-8";
    }

    /**
     * Length is an exclusive end index, not a count: bytes Offset up to Length - 1 are decoded, so
     * Offset equal to Length gives "" and a larger Offset gives null. For encoding 0 the charset
     * comes from GetEncoding's trial; for 1 and 2 the byte-order mark is looked for at Offset
     * itself, because callers pass the start of the text. A decoding failure returns null.
     */
    private String ReadString(byte[] Bytes, int Offset, int Length) {
        if (Bytes == null || Offset < 0 || Offset > Length) return null;
        String Encoding = "UTF-8";
        switch (Bytes[0]) {
            case 0://Latin alphabet
                Encoding = "ISO-8859-1";
                try {
                    Encoding = GetEncoding(new String(Bytes, Offset, Length - Offset));
                } catch (Exception ignored) {
                }
                break;
            case 1://UTF-16 encoded Unicode with BOM
                Encoding = GetEncodingForUTF16(Bytes, Offset, "UTF-16LE");
                break;
            case 2://UTF-16 encoded Unicode without BOM
                Encoding = GetEncodingForUTF16(Bytes, Offset, "UTF-16BE");
                break;
            case 3://UTF-8
                Encoding = "UTF-8";
        }
        try {
            return new String(Bytes, Offset, Length - Offset, Encoding);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The Tag is built at the stream's current file pointer, so the caller must place the stream
     * at the start of the tag. Exceptions are not rethrown. They are shown through
     * ExceptionActivity, and the method still returns {false, null, partly filled tag}. ErrorInfo
     * is never set here, so slot 1 is always null for this reader.
     */
    public Object[] ReadID3V2(BufferedRandomAccessFile FileStream, final boolean ReadPicture, final boolean CloseStream) throws IOException, Exception {
        boolean IsReadSuccessful = false;
        String ErrorInfo = null;
        ID3Tag tag = new ID3Tag();
        SimpleFile audioFile = null;
        try {
            SimpleStream stream = new SimpleStream(FileStream);
            audioFile = new SimpleFile(stream, CloseStream);
            // The frame factory is a single shared INSTANCE that is passed to each Tag this method
            // builds.
            Audio.Metadata.MPEG.ID3V2.Tag mpegTag =
                    new Audio.Metadata.MPEG.ID3V2.Tag(audioFile, FileStream.getFilePointer(), FrameFactory.INSTANCE);

            // The major version comes from the parsed header, so it is 3 for a v2.3 tag and 4 for
            // a v2.4 tag.
            tag.ID3V2Version = mpegTag.header().majorVersion();

            tag.TIT2 = mpegTag.title();
            tag.TPE1 = mpegTag.artist();
            tag.TPE2 = mpegTag.albumArtist();
            tag.TALB = mpegTag.album();
            tag.COMM = mpegTag.comment();
            tag.TCON = mpegTag.genre();
            tag.TCOP = OtherTextTag.ID3V2_OtherText(mpegTag, "TCOP");
            tag.TSSE = OtherTextTag.ID3V2_OtherText(mpegTag, "TSSE");
            tag.TDRC = RecordingTimeTag.ID3V2_RecordingTime(mpegTag);
            tag.TRCK = TrackTag.ID3V2_Track(mpegTag);
            tag.USLT = LyricsTag.ID3V2_Lyrics(mpegTag);
            // The year is the first four characters of the recording time; for example
            // "2010-05-01" gives "2010". Shorter values leave TYER unset.
            if (tag.TDRC != null && tag.TDRC.length() >= 4) tag.TYER = tag.TDRC.substring(0, 4);

            // Pictures are copied only when asked for; a null list from the helper is allowed and
            // simply adds nothing.
            if (ReadPicture) {
                List<PictureTag> PictureTagList = PictureTag.ID3V2_Picture(mpegTag);
                if (PictureTagList != null) {
                    tag.PictureTagList.addAll(PictureTagList);
                }
            }
            // The tag is destroyed before the success flag is set, so a failure inside destroy
            // still leaves the result false.
            mpegTag.destroy();
            IsReadSuccessful = true;
        } catch (Exception E) {
            ExceptionActivity.startExceptionActivityNoClearTask(Application.context, E);
        } finally {
            // audioFile stays null if building the stream wrappers threw, so the null check keeps
            // the finally block from failing on that path.
            if (audioFile != null) {
                audioFile.destroy();
            }
        }
        return new Object[]{IsReadSuccessful, ErrorInfo, tag};
    }

    /**
     * Reads the 10-byte header at the current position and accepts "ID3" with any major version of
     * 3 or more. It then loads the whole tag body into memory and walks it frame by frame. Only
     * OutOfMemoryError is caught and turned into ErrorInfo; any other exception reaches the caller
     * after the finally block has closed the stream when CloseStream is true.
     */
    public Object[] _ReadID3V2(BufferedRandomAccessFile MusicFileInputStream, final boolean ReadPicture, final boolean CloseStream) throws IOException {

        boolean IsReadSuccessful = false;
        String ErrorInfo = null;
        ID3Tag tag = new ID3Tag();

        byte[] Bytes = new byte[10];
        // The count returned by read is ignored; on a short file the missing bytes stay zero, so
        // the "ID3" check fails and nothing is parsed.
        MusicFileInputStream.read(Bytes);
        if (IsID3v2Tag(Bytes) && (Bytes[3] & 0xFF) >= 3) {

            tag.ID3V2Version = (Bytes[3] & 0xFF);

            int Version = (Bytes[3] & 0xFF);
            byte HeaderFlagsA = Bytes[4];
            byte HeaderFlagsB = Bytes[5];
            // Bit 6 of flag byte 5 marks an extended header, and bit 4 marks a footer.
            int HeaderFlagsBit6 = ((HeaderFlagsB >> 6) & 1);
            byte HeaderFlagsC = Bytes[5];
            byte HeaderFlagsD = Bytes[5];
            int HeaderFlagsBit4 = ((HeaderFlagsD >> 4) & 1);
            // The size is synchsafe: each of the four bytes gives 7 bits. Example: 00 00 02 01
            // gives (2 << 7) + 1 = 257. The largest value is 2^28 - 1, and the size excludes the
            // 10 header bytes.
            int HeaderSize = ((Bytes[6] & 0x7F) << 21) + ((Bytes[7] & 0x7F) << 14) + ((Bytes[8] & 0x7F) << 7) + (Bytes[9] & 0x7F);

            boolean IsExtendedHeader = (HeaderFlagsBit6 != 0);
            boolean IsHasFooterPresent = (HeaderFlagsBit4 != 0);
            if (HeaderSize < 0) HeaderSize = 0;
            // Padding size is known only from a v2.3 extended header; otherwise it stays 0 and the
            // padding check below never fires.
            int SizeOfPadding = 0;

            try {
                StringBuffer StringBuffer = new StringBuffer(4);

                // Bytes is reused to hold the whole tag body; an oversized HeaderSize surfaces
                // here as the OutOfMemoryError caught below.
                Bytes = new byte[HeaderSize];
                MusicFileInputStream.read(Bytes);

                ByteArrayInputStream ByteArrayInputStream = new ByteArrayInputStream(Bytes);
                int Available;
                // The label lets the padding and bad-size checks leave the loop from inside the
                // nested branches. Available is re-read on each pass for the padding test.
                ID3v2Frame:
                while ((Available = ByteArrayInputStream.available()) > 0) {

                    // The extended header can only come first in the body, so it is handled on the
                    // first pass only and the flag is then cleared.
                    if (IsExtendedHeader) {
                        IsExtendedHeader = false;

                        Bytes = new byte[4];
                        ByteArrayInputStream.read(Bytes);

                        // In v2.3 the 4-byte size counts the bytes after itself: 2 flag bytes, 4
                        // padding-size bytes and any CRC. Both read parts are subtracted and the
                        // rest is skipped. Example: size 10 gives 10 - 2 - 4 = 4 CRC bytes
                        // skipped.
                        if (Version == 3) {
                            int ExtendedHeaderSize = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);

                            Bytes = new byte[2];
                            ByteArrayInputStream.read(Bytes);
                            ExtendedHeaderSize -= 2;//2 bytes

                            Bytes = new byte[4];
                            ByteArrayInputStream.read(Bytes);
                            ExtendedHeaderSize -= 4;//4 bytes
                            SizeOfPadding = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);

                            if (ExtendedHeaderSize < 0) ExtendedHeaderSize = 0;
                            ByteArrayInputStream.skip(ExtendedHeaderSize);
                        } else if (Version == 4) {
                            // For v2.4 the size is decoded as a plain big-endian number and counts
                            // its own 4 bytes, followed by one count byte and that many flag bytes
                            // (raised to at least 1). Example: size 6 with count 1 gives 6 - 4 - 1
                            // - 1 = 0. A negative remainder makes ByteArrayInputStream.skip skip
                            // nothing.
                            int ExtendedHeaderSize = ((Bytes[0] & 0xFF) << 24) | ((Bytes[1] & 0xFF) << 16) | ((Bytes[2] & 0xFF) << 8) | (Bytes[3] & 0xFF);

                            ExtendedHeaderSize -= 4;//4 bytes
                            Bytes = new byte[1];
                            ByteArrayInputStream.read(Bytes);
                            ExtendedHeaderSize -= 1;//1 bytes
                            int NumberOfFlagBytes = Bytes[0];
                            if (NumberOfFlagBytes < 1) NumberOfFlagBytes = 1;

                            Bytes = new byte[NumberOfFlagBytes];
                            ByteArrayInputStream.read(Bytes);
                            ExtendedHeaderSize -= NumberOfFlagBytes;
                            byte FlagsA = Bytes[0];

                            ByteArrayInputStream.skip(ExtendedHeaderSize);
                        }
                    } else {

                        // Once the bytes left are no more than the declared padding, the rest is
                        // padding and the loop ends.
                        if (SizeOfPadding > 0 && SizeOfPadding >= Available) {
                            ByteArrayInputStream.close();
                            if (CloseStream) MusicFileInputStream.close();

                            break ID3v2Frame;
                        }

                        // Each pass reads one frame header; the two flag bytes are read but never
                        // examined.
                        Bytes = new byte[10];//标识ID（4字节）+ 帧的大小（4字节）+ 两个字节的标志位
                        ByteArrayInputStream.read(Bytes);

                        StringBuffer.setLength(0);
                        // Each ID byte is widened to a char from 0 to 255, so IDs compare as plain
                        // ASCII in the switch.
                        for (int Index = 0; Index < 4; Index++) StringBuffer.append((char) (Bytes[Index] & 0xFF));
                        String FrameId = StringBuffer.toString();

                        int FrameSize;
                        // v2.4 frame sizes are synchsafe and v2.3 sizes are plain 32-bit. A
                        // negative size (high bit set in v2.3) or one larger than the bytes left
                        // stops parsing, and the frames already read are kept.
                        if (Version == 4) {
                            FrameSize = ((Bytes[4] & 0x7F) << 21) + ((Bytes[5] & 0x7F) << 14) + ((Bytes[6] & 0x7F) << 7) + (Bytes[7] & 0x7F);
                        } else {
                            FrameSize = GetFrameHeaderLength(Bytes);
                        }
                        if (FrameSize < 0 || FrameSize > ByteArrayInputStream.available()) break ID3v2Frame;

                        byte[] frameContent;
                        int Offset;
                        int CharacterPerBytes;
                        int CharacterNULLNum;
                        int TextBytesSize;
                        // Only the skip test ignores case; the switch below needs the exact
                        // upper-case ID.
                        if (!ReadPicture && "APIC".equalsIgnoreCase(FrameId)) {
                            ByteArrayInputStream.skip(FrameSize);
                        } else {
                            switch (FrameId) {
                                // Plain text frames are all decoded from index 1 to the end of the
                                // frame, so any NUL terminator stays in the stored string.
                                case "TIT2":
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TIT2 = GetFrameContentText(frameContent, 0);
                                    break;
                                case "TPE1":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TPE1 = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TPE2":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TPE2 = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TALB":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TALB = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TCON":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TCON = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TCOP":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TCOP = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TDAT":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TDAT = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TDRC":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TDRC = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TPOS":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TPOS = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TRCK":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TRCK = GetFrameContentText(frameContent, Offset);
                                    if (tag.TRCK != null && tag.TRCK.length() > 0) {
                                    }
                                    break;
                                case "TSSE":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TSSE = GetFrameContentText(frameContent, Offset);
                                    break;
                                case "TYER":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    tag.TYER = GetFrameContentText(frameContent, Offset);
                                    // Spaces are removed first. A value longer than 4 characters
                                    // that contains '-' is split: three parts fill year, month and
                                    // day, and fewer parts keep at most the first 4 characters of
                                    // part one as the year. Any other value is parsed whole as the
                                    // year. Examples: "2010-05-01" gives 2010, 5 and 1, and "1999"
                                    // gives 1999. A parse failure is swallowed and leaves the
                                    // fields set so far.
                                    if (tag.TYER != null) try {
                                        tag.Date = tag.TYER.trim().replaceAll(" ", "");

                                        if (tag.Date.length() > 4 && tag.Date.contains("-")) {
                                            String[] DateDivision = tag.Date.split("-");
                                            if (DateDivision.length >= 3) {
                                                tag.TYER = DateDivision[0].trim();
                                                tag.Date_Year = Integer.valueOf(tag.TYER);
                                                tag.Data_Month = Integer.valueOf(DateDivision[1].trim());
                                                tag.Date_Day = Integer.valueOf(DateDivision[2].trim());
                                            } else {
                                                tag.Date = DateDivision[0].substring(0, (DateDivision[0].length() > 4 ? 4 : DateDivision[0].length()));
                                                tag.TYER = tag.Date;
                                                tag.Date_Year = Integer.parseInt(tag.TYER);
                                            }
                                        } else {
                                            tag.Date_Year = Integer.valueOf(tag.Date.trim());
                                        }
                                    } catch (Exception Exception) {
                                    }
                                    break;

                                // Finds the end of the language-plus-descriptor block by scanning
                                // for NUL or space bytes up to index CharacterPerBytes*3+1.
                                // Example (Latin-1): {0,'e','n','g',0,'H','i'} scans indices 1 to
                                // 4, finds NUL at 4, so End 4 and count 1 give Offset 1+3+1-1 = 4,
                                // and the text is decoded from 5 as "Hi". In UTF-16 two zero bytes
                                // in a row are needed, and End is moved back to the first one.
                                case "COMM":
                                    Offset = 0;

                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    int TextEncodingType = frameContent[Offset];//偏移1个字节--text encoding
                                    Offset++;

                                    CharacterPerBytes = (TextEncodingType == 1 || TextEncodingType == 2 ? 2 : 1);
                                    int Start = Offset;
                                    int End = Offset;
                                    int TextLength = Math.min(CharacterPerBytes * 3 + 1, frameContent.length - 1);
                                    CharacterNULLNum = 0;

                                    for (int charIndex = Start; charIndex <= TextLength; charIndex++) {
                                        byte b1 = frameContent[charIndex];
                                        char ch = (char) (b1 & 0xFF);
                                        if (ch == 0 || ch == ' ' || b1 == 0) {
                                            End = charIndex;
                                            CharacterNULLNum++;//NULL always belongs to the end of text bytes
                                            if (CharacterPerBytes == 2) {
                                                if (CharacterNULLNum >= 2) {
                                                    End--;
                                                    break;
                                                }
                                            } else break;
                                        } else if (CharacterNULLNum > 0) CharacterNULLNum--;
                                    }
                                    TextBytesSize = End - Start;
                                    Offset += (TextBytesSize + CharacterNULLNum - 1);

                                    tag.COMM = GetFrameContentText(frameContent, Offset);
                                    break;

                                // The scan starts at index 4, just past the encoding byte and 3
                                // language bytes, and steps one code unit at a time to the
                                // descriptor's terminator. Offset then points at the terminator's
                                // last byte, and decoding starts after it. Example:
                                // {0,'e','n','g',0,'L','a'} stops at 4 and decodes "La". With no
                                // terminator the start falls past the end, and the result is null.
                                case "USLT":
                                    Offset = 3;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    CharacterPerBytes = (frameContent.length > 0 && (frameContent[0] == 1 || frameContent[0] == 2) ? 2 : 1);
                                    for (Offset++; Offset + CharacterPerBytes <= frameContent.length; Offset += CharacterPerBytes)
                                        if (frameContent[Offset] == 0 && frameContent[Offset + CharacterPerBytes - 1] == 0) break;
                                    Offset += CharacterPerBytes - 1;//skip content descriptor
                                    tag.USLT = GetFrameContentText(frameContent, Offset);
                                    break;

                                // Frame layout: encoding byte, MIME type read as Latin-1 up to NUL
                                // or space, picture type byte, NUL-terminated description, then
                                // image data. Example: {0,"image/jpeg",0,3,'d',0,data} gives MIME
                                // end at 11, type 3 at 12, description "d" at 13, and data from
                                // 15. Only the first 64 bytes of the frame are searched for the
                                // description's end.
                                case "APIC"://Attached Picture
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);

                                    byte[] APIC = null;
                                    String PictureMIME = null;
                                    String PictureDescription = null;
                                    byte PictureType = 0;

                                    Offset = 0;

                                    TextEncodingType = frameContent[0];
                                    Offset++;

                                    StringBuilder StringBuilder = new StringBuilder();
                                    for (; Offset < frameContent.length; Offset++) {
                                        char ch = (char) (frameContent[Offset] & 0xFF);
                                        if (ch == 0 || ch == ' ') break;
                                        StringBuilder.append(ch);
                                    }
                                    PictureMIME = StringBuilder.toString();
                                    Offset++;

                                    PictureType = frameContent[Offset];

                                    StringBuilder.setLength(0);
                                    Offset++;

                                    Start = Offset;
                                    End = Offset;
                                    TextLength = Math.min(64, frameContent.length);
                                    for (int charIndex = Start; charIndex < TextLength; charIndex++) {
                                        byte b1 = frameContent[charIndex];
                                        char ch = (char) (b1 & 0xFF);
                                        // For UTF-16 the scan moves two bytes at a time, and End
                                        // marks the second byte of the double-NUL terminator, so
                                        // End - 1 excludes the terminator from the description.
                                        if (TextEncodingType == 1 || TextEncodingType == 2) {//consider UTF-16 BOM
                                            byte BT = frameContent[charIndex + 1];
                                            char CT = (char) (BT & 0xFF);
                                            if ((ch == 0 || b1 == 0) && (CT == 0 || BT == 0)) {
                                                End = charIndex + 1;
                                                break;
                                            }
                                            charIndex++;//increase once
                                            continue;
                                        }
                                        if (ch == 0 || b1 == 0) {
                                            End = charIndex;
                                            break;
                                        }
                                    }
                                    TextBytesSize = End - Start;
                                    if (TextBytesSize > (TextEncodingType == 1 || TextEncodingType == 2 ? 1 : 0))
                                        PictureDescription = ReadString(frameContent, Start, (TextEncodingType == 1 || TextEncodingType == 2) ? End - 1 : End);//consider BOM
                                    // Adding TextBytesSize + 1 moves Offset one byte past End, to
                                    // the first image byte, for both single-byte and UTF-16
                                    // descriptions.
                                    Offset += (TextBytesSize + 1);

                                    // StringBuilder.toString never returns null, so every APIC
                                    // frame that gets here adds a PictureTag, even when its MIME
                                    // is empty.
                                    if (PictureMIME != null) {
                                        APIC = new byte[frameContent.length - Offset];
                                        System.arraycopy(frameContent, Offset, APIC, 0, APIC.length);
                                    }
                                    if (APIC != null) {
                                        PictureTag PictureTag = new PictureTag();
                                        PictureTag.data = APIC;
                                        PictureTag.type = PictureType;
                                        PictureTag.description = PictureDescription;
                                        PictureTag.mime = PictureMIME;
                                        tag.PictureTagList.add(PictureTag);
                                    }
                                    break;

                                // Layout: encoding byte, NUL-terminated description, value.
                                // Example: {0,'M','O','O','D',0,'h','i'} finds NUL at 5, reads
                                // "MOOD" from 1 to 5, sets Offset 5, and decodes "hi" from 6. A
                                // description must be longer than one byte to be kept. For UTF-16,
                                // a non-zero byte lowers the NUL count, so only consecutive zero
                                // bytes end the scan.
                                case "TXXX":
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    if (FrameId != null && FrameId.length() == 4) {
                                        if ("TXXX".equals(FrameId)) {
                                            String Description = null;

                                            TextEncodingType = frameContent[0];
                                            Offset++;

                                            Start = Offset;
                                            End = Offset;
                                            TextLength = frameContent.length;
                                            CharacterNULLNum = 0;//检查当前连续NULL数量
                                            for (int charIndex = Start; charIndex < TextLength; charIndex++) {
                                                byte b1 = frameContent[charIndex];
                                                char ch = (char) (b1 & 0xFF);
                                                if (ch == 0) {
                                                    End = charIndex;
                                                    CharacterNULLNum++;//NULL>=2表示NULL字符出现在末尾
                                                    if (TextEncodingType == 1 || TextEncodingType == 2) {//consider UTF-16 BOM
                                                        if (CharacterNULLNum >= 2) break;
                                                    } else break;
                                                } else if (CharacterNULLNum > 0) CharacterNULLNum--;//已无连续NULL
                                            }
                                            TextBytesSize = End - Start;
                                            if (TextBytesSize > 1)//should >1
                                                Description = ReadString(frameContent, Start, End);
                                            Offset += TextBytesSize;
                                            if (CharacterNULLNum >= 2) Offset += CharacterNULLNum + 1;

                                            String TXXX = GetFrameContentText(frameContent, Offset);
                                            // A description that is empty or starts with a space
                                            // is dropped. "lyrics" fills USLT only while it is
                                            // empty, but a later USLT frame still replaces it.
                                            // REPLAYGAIN keys are stored upper-case, so every
                                            // spelling in the file ends up under the same key.
                                            if (Description != null && Description.length() > 0 && Description.charAt(0) != ' ') {
                                                if (tag.USLT == null && "lyrics".equals(Description.toLowerCase()))
                                                    tag.USLT = TXXX;//内嵌歌词
                                                String DescriptionUpperCase = Description.toUpperCase();
                                                if (DescriptionUpperCase.startsWith("REPLAYGAIN")) {
                                                    tag.PutMetadata(DescriptionUpperCase, TXXX);
                                                } else tag.PutMetadata(Description, TXXX);
                                            }
                                        }
                                    } else if (FrameId.charAt(0) == 'T')
                                        tag.PutMetadata(FrameId, GetFrameContentText(frameContent, Offset));
                                    break;

                                // Other frames whose ID starts with 'T' are stored under their ID;
                                // all other frames are read and dropped. Zero padding reads as an
                                // ID of four NUL chars with size 0, so it is walked 10 bytes at a
                                // time until the body runs out.
                                default:
                                    Offset = 0;
                                    frameContent = new byte[FrameSize];
                                    ByteArrayInputStream.read(frameContent);
                                    if (FrameId.charAt(0) == 'T')
                                        tag.PutMetadata(FrameId, GetFrameContentText(frameContent, Offset));
                                    break;
                            }
                        }
                    }
                }//ID3v2Frame:while
                // Success is set only when the frame loop ends without an exception.
                IsReadSuccessful = true;
                ByteArrayInputStream.close();
            } catch (OutOfMemoryError E) {
                IsReadSuccessful = false;
                // The message records the declared size, since an oversized synchsafe size is what
                // triggers the large allocations.
                ErrorInfo = "ReadID3V2() HeaderSize：" + HeaderSize + "\nReadID3V2() ERROR：" + E.toString();
            } finally {
                // This runs on every exit from the try block, including after the padding check
                // has already closed the stream.
                if (CloseStream && MusicFileInputStream != null) MusicFileInputStream.close();
            }
        } else {
            // A missing marker or a version below 3 returns {false, null, empty tag}.
            if (CloseStream) MusicFileInputStream.close();
        }

        // The layout matches the accessors: slot 0 success, slot 1 error text, slot 2 tag.
        return new Object[]{IsReadSuccessful, ErrorInfo, tag};
    }

}
