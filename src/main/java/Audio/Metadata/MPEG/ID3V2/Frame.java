package Audio.Metadata.MPEG.ID3V2;

import Audio.Utils.ByteVector;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.StringType;
import Audio.Utils.ZipUtils;

/**
 * One ID3v2 frame: a frame header followed by the frame's fields. Subclasses read and write the
 * fields of their frame type.
 */
public abstract class Frame
{
    private Header header;

    /**
     * A new, empty frame with the given four-character ID.
     */
    protected Frame(ByteVector frameID)
    {
        header = new Header(frameID.toString(StringType.Latin1));
    }

    /**
     * A frame over an already read header; the subclass then parses the fields with
     * parseFields(fieldData(data)).
     */
    protected Frame(Header header)
    {
        this.header = header;
    }

    public String frameID()
    {
        return header.frameID();
    }

    /**
     * The size of the frame's data, without the frame header.
     */
    public int size()
    {
        return header.frameSize();
    }

    public int headerSize()
    {
        return header.size();
    }

    public Header header()
    {
        return header;
    }

    /**
     * Frame types without text ignore this.
     */
    public void setText(String text)
    {
    }

    @Override
    public abstract String toString();

    public StringList toStringList()
    {
        return new StringList(toString());
    }

    public ByteVector render()
    {
        ByteVector fieldData = renderFields();
        header.setFrameSize(fieldData.size());
        ByteVector headerData = header.render();
        return headerData.append(fieldData);
    }

    /**
     * The frame as properties: text frames under their property name (TITLE, ARTIST, ...),
     * others as unsupported data.
     */
    public PropertyMap asProperties()
    {
        PropertyMap map = new PropertyMap();
        String key = frameIDToKey(frameID());
        if(key.isEmpty())
            map.addUnsupportedData(frameID());
        else
            map.insert(key, toStringList());
        return map;
    }

    protected abstract void parseFields(ByteVector data);

    protected abstract ByteVector renderFields();

    /**
     * The field bytes of the whole frame data, header skipped, decompressed where the frame is
     * compressed.
     */
    protected ByteVector fieldData(ByteVector frameData)
    {
        int headerSize = header.size();
        int frameDataOffset = headerSize;
        int frameDataLength = size();

        if(header.compression() || header.dataLengthIndicator())
        {
            // The four bytes after the header hold the size of the data once decoded.
            frameDataLength = SynchData.toUInt(frameData.mid(headerSize, 4));
            frameDataOffset += 4;
        }

        if(ZipUtils.isAvailable && header.compression() && !header.encryption())
        {
            if(frameData.size() <= frameDataOffset)
                return new ByteVector();
            return ZipUtils.decompress(frameData.mid(frameDataOffset, size() - (frameDataOffset - headerSize)));
        }

        return frameData.mid(frameDataOffset, frameDataLength);
    }

    /**
     * Reads a string that ends at the encoding's delimiter, from position[0] on, and moves
     * position[0] past the delimiter. Without a delimiter the string runs to the end of data.
     */
    protected static String readStringField(ByteVector data, StringType encoding, int[] position)
    {
        int start = position[0];
        if(start >= data.size())
            return "";

        ByteVector delimiter = textDelimiter(encoding);
        int end = data.find(delimiter, start, delimiter.size());
        if(end < start)
        {
            position[0] = data.size();
            return decodeString(data.mid(start), encoding);
        }

        position[0] = end + delimiter.size();
        return decodeString(data.mid(start, end - start), encoding);
    }

    /**
     * Decodes text with the frame's encoding; Latin-1 goes through the tag's Latin-1 handler.
     */
    protected static String decodeString(ByteVector data, StringType encoding)
    {
        if(encoding == StringType.Latin1)
            return Tag.latin1StringHandler().parse(data);
        return data.toString(encoding);
    }

    /**
     * One zero byte for Latin-1 and UTF-8, two for the UTF-16 encodings.
     */
    public static ByteVector textDelimiter(StringType encoding)
    {
        if(encoding == StringType.Latin1 || encoding == StringType.UTF8)
            return new ByteVector(1, '\0');
        return new ByteVector(2, '\0');
    }

    /**
     * The encoding to write the strings with: Latin-1 is kept only if every character fits, and
     * ID3v2.3 knows no UTF-8 or UTF-16BE, so those become UTF-16 there.
     */
    protected StringType checkTextEncoding(StringList fields, StringType encoding)
    {
        if(encoding == StringType.Latin1)
        {
            for(String s : fields)
            {
                for(int i = 0; i < s.length(); i++)
                {
                    if(s.charAt(i) > 0xFF)
                    {
                        encoding = StringType.UTF8;
                        break;
                    }
                }
            }
        }

        if(header.version() < 4 && (encoding == StringType.UTF8 || encoding == StringType.UTF16BE))
            encoding = StringType.UTF16;

        return encoding;
    }

    /**
     * The ID3v2 text encoding byte for an encoding.
     */
    protected static byte encodingByte(StringType encoding)
    {
        switch(encoding)
        {
            case Latin1: return 0;
            case UTF16BE: return 2;
            case UTF8: return 3;
            default: return 1;
        }
    }

    private static final String[][] frameTranslation =
    {
        { "TALB", "ALBUM" },
        { "TBPM", "BPM" },
        { "TCOM", "COMPOSER" },
        { "TCON", "GENRE" },
        { "TCOP", "COPYRIGHT" },
        { "TDEN", "ENCODINGTIME" },
        { "TDLY", "PLAYLISTDELAY" },
        { "TDOR", "ORIGINALDATE" },
        { "TDRC", "DATE" },
        { "TDRL", "RELEASEDATE" },
        { "TDTG", "TAGGINGDATE" },
        { "TENC", "ENCODEDBY" },
        { "TEXT", "LYRICIST" },
        { "TFLT", "FILETYPE" },
        { "TIT1", "WORK" },
        { "TIT2", "TITLE" },
        { "TIT3", "SUBTITLE" },
        { "TKEY", "INITIALKEY" },
        { "TLAN", "LANGUAGE" },
        { "TLEN", "LENGTH" },
        { "TMED", "MEDIA" },
        { "TMOO", "MOOD" },
        { "TOAL", "ORIGINALALBUM" },
        { "TOFN", "ORIGINALFILENAME" },
        { "TOLY", "ORIGINALLYRICIST" },
        { "TOPE", "ORIGINALARTIST" },
        { "TOWN", "OWNER" },
        { "TPE1", "ARTIST" },
        { "TPE2", "ALBUMARTIST" },
        { "TPE3", "CONDUCTOR" },
        { "TPE4", "REMIXER" },
        { "TPOS", "DISCNUMBER" },
        { "TPUB", "LABEL" },
        { "TRCK", "TRACKNUMBER" },
        { "TRSN", "RADIOSTATION" },
        { "TRSO", "RADIOSTATIONOWNER" },
        { "TSOA", "ALBUMSORT" },
        { "TSOP", "ARTISTSORT" },
        { "TSOT", "TITLESORT" },
        { "TSO2", "ALBUMARTISTSORT" },
        { "TSOC", "COMPOSERSORT" },
        { "TSRC", "ISRC" },
        { "TSSE", "ENCODING" },
        { "TSST", "DISCSUBTITLE" },
        { "TCMP", "COMPILATION" },
        { "COMM", "COMMENT" },
        { "USLT", "LYRICS" },
    };

    /**
     * The property name of a frame ID, or "" if it has none.
     */
    public static String frameIDToKey(String frameID)
    {
        for(String[] pair : frameTranslation)
        {
            if(pair[0].equals(frameID))
                return pair[1];
        }
        return "";
    }

    /**
     * The frame header: ID, size and flags. ID3v2.2 headers are 6 bytes (3-character ID, 3-byte
     * size, no flags); ID3v2.3 and 2.4 headers are 10 bytes, with a synch-safe size in 2.4.
     */
    public static class Header
    {
        private String frameID = "";
        private int frameSize = 0;
        private int version = 4;
        private boolean tagAlterPreservation = false;
        private boolean fileAlterPreservation = false;
        private boolean readOnly = false;
        private boolean compression = false;
        private boolean encryption = false;
        private boolean unsynchronisation = false;
        private boolean dataLengthIndicator = false;

        public Header(String frameID)
        {
            this.frameID = frameID;
        }

        public Header(ByteVector data, int version)
        {
            setData(data, version);
        }

        public void setData(ByteVector data, int version)
        {
            this.version = version;

            if(version < 3)
            {
                if(data.size() < 3)
                    return;
                frameID = data.mid(0, 3).toString(StringType.Latin1);
                if(data.size() < 6)
                    return;
                frameSize = data.toInt(3, 3, true);
                return;
            }

            if(data.size() < 4)
                return;
            frameID = data.mid(0, 4).toString(StringType.Latin1);
            if(data.size() < 10)
                return;

            int status = data.atUInt(8);
            int format = data.atUInt(9);

            if(version == 3)
            {
                frameSize = data.toInt(4, true);

                tagAlterPreservation = (status & 0x80) != 0;
                fileAlterPreservation = (status & 0x40) != 0;
                readOnly = (status & 0x20) != 0;

                compression = (format & 0x80) != 0;
                encryption = (format & 0x40) != 0;
            }
            else
            {
                frameSize = SynchData.toUInt(data.mid(4, 4));

                // Some writers store a plain integer here. When the synch-safe reading does not
                // land on a frame ID or padding but the plain one does, the plain one is used.
                if(frameSize > 127 && !isValidFrameStart(data, 10 + frameSize))
                {
                    int plainSize = data.toInt(4, true);
                    if(isValidFrameStart(data, 10 + plainSize))
                        frameSize = plainSize;
                }

                tagAlterPreservation = (status & 0x40) != 0;
                fileAlterPreservation = (status & 0x20) != 0;
                readOnly = (status & 0x10) != 0;

                compression = (format & 0x08) != 0;
                encryption = (format & 0x04) != 0;
                unsynchronisation = (format & 0x02) != 0;
                dataLengthIndicator = (format & 0x01) != 0;
            }
        }

        /**
         * True when offset is the end of the data, the start of padding, or holds a frame ID.
         */
        private static boolean isValidFrameStart(ByteVector data, int offset)
        {
            if(offset == data.size() || (offset < data.size() && data.at(offset) == 0))
                return true;
            if(offset + 4 > data.size())
                return false;
            return FrameFactory.isValidFrameID(data.mid(offset, 4).toString(StringType.Latin1));
        }

        public String frameID()
        {
            return frameID;
        }

        public void setFrameID(String frameID)
        {
            this.frameID = frameID;
        }

        public int frameSize()
        {
            return frameSize;
        }

        public void setFrameSize(int size)
        {
            frameSize = size;
        }

        public int version()
        {
            return version;
        }

        public void setVersion(int version)
        {
            this.version = version;
        }

        /**
         * The size of the frame header.
         */
        public int size()
        {
            return version < 3 ? 6 : 10;
        }

        public boolean tagAlterPreservation()
        {
            return tagAlterPreservation;
        }

        public boolean compression()
        {
            return compression;
        }

        public boolean encryption()
        {
            return encryption;
        }

        public boolean unsynchronisation()
        {
            return unsynchronisation;
        }

        public boolean dataLengthIndicator()
        {
            return dataLengthIndicator;
        }

        /**
         * Renders an ID3v2.3 or 2.4 header. The fields are written plain, so only the status
         * flags are kept.
         */
        public ByteVector render()
        {
            ByteVector v = ByteVector.fromString(frameID);
            if(version == 3)
                v.append(ByteVector.fromInt(frameSize));
            else
                v.append(SynchData.fromUInt(frameSize));

            int status;
            if(version == 3)
                status = (tagAlterPreservation ? 0x80 : 0) | (fileAlterPreservation ? 0x40 : 0) | (readOnly ? 0x20 : 0);
            else
                status = (tagAlterPreservation ? 0x40 : 0) | (fileAlterPreservation ? 0x20 : 0) | (readOnly ? 0x10 : 0);
            v.append((byte)status);
            v.append((byte)0);
            return v;
        }
    }
}
