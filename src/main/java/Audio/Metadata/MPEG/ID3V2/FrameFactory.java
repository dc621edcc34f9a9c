package Audio.Metadata.MPEG.ID3V2;

import Audio.Metadata.MPEG.ID3V2.Frames.AttachedPictureFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.CommentsFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.TextIdentificationFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UniqueFileIdentifierFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UnknownFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UnsynchronizedLyricsFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UserTextIdentificationFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UserUrlLinkFrame;
import Audio.Utils.ByteVector;
import Audio.Utils.StringType;

/**
 * Makes Frame objects of the right type from the bytes of a tag, and brings frames of ID3v2.2 and
 * 2.3 tags to their ID3v2.4 IDs.
 */
public class FrameFactory
{
    public static final FrameFactory INSTANCE = new FrameFactory();

    private StringType defaultEncoding = StringType.Latin1;

    /**
     * The encoding of frames the tag creates; it is widened on rendering when the text needs it.
     */
    public StringType defaultTextEncoding()
    {
        return defaultEncoding;
    }

    /**
     * The frame at the start of data, or null when no frame header is there (bad ID, size of
     * zero or running past data).
     */
    public Frame createFrame(ByteVector data, Header tagHeader)
    {
        int version = tagHeader.majorVersion();
        Frame.Header header = new Frame.Header(data, version);
        String frameID = header.frameID();

        if(frameID.length() != (version < 3 ? 3 : 4)
                || header.frameSize() <= (header.dataLengthIndicator() ? 4 : 0)
                || header.frameSize() > data.size() - header.size())
            return null;

        for(int i = 0; i < frameID.length(); i++)
        {
            char c = frameID.charAt(i);
            if((c < 'A' || c > 'Z') && (c < '0' || c > '9'))
                return null;
        }

        // ID3v2.4 unsynchronises frame by frame; the frame data is decoded here and the header
        // keeps the stored size, so the tag moves on by the bytes the frame takes in the file.
        if(version > 3 && (tagHeader.unsynchronisation() || header.unsynchronisation()))
        {
            ByteVector frameData = SynchData.decode(data.mid(header.size(), header.frameSize()));
            data = data.mid(0, header.size()).append(frameData);
        }

        if(header.encryption() || !updateFrame(header))
            return new UnknownFrame(data, header);

        frameID = header.frameID();

        if(frameID.startsWith("T"))
        {
            if(frameID.equals("TXXX"))
                return new UserTextIdentificationFrame(data, header);
            return new TextIdentificationFrame(data, header);
        }
        if(frameID.equals("COMM"))
            return new CommentsFrame(data, header);
        if(frameID.equals("APIC"))
            return new AttachedPictureFrame(data, header);
        if(frameID.equals("USLT"))
            return new UnsynchronizedLyricsFrame(data, header);
        if(frameID.equals("UFID"))
            return new UniqueFileIdentifierFrame(data, header);
        if(frameID.equals("WXXX"))
            return new UserUrlLinkFrame(data, header);

        return new UnknownFrame(data, header);
    }

    /**
     * Joins the ID3v2.3 date parts: TDRC (from TYER) "2004" with TDAT "1705" and TIME "1345"
     * becomes "2004-05-17T13:45".
     */
    public void rebuildAggregateFrames(Tag tag)
    {
        if(tag.header().majorVersion() >= 4)
            return;

        FrameList tdrcList = tag.frameList("TDRC");
        FrameList tdatList = tag.frameList("TDAT");
        if(tdrcList == null || tdrcList.size() != 1 || tdatList == null || tdatList.size() != 1)
            return;

        if(!(tdrcList.get(0) instanceof TextIdentificationFrame) || !(tdatList.get(0) instanceof UnknownFrame))
            return;

        TextIdentificationFrame tdrc = (TextIdentificationFrame)tdrcList.get(0);
        String year = tdrc.toString();
        String date = textOf((UnknownFrame)tdatList.get(0));
        if(tdrc.fieldList().size() != 1 || year.length() != 4 || date.length() != 4)
            return;

        String result = year + '-' + date.substring(2, 4) + '-' + date.substring(0, 2);

        FrameList timeList = tag.frameList("TIME");
        if(timeList != null && timeList.size() == 1 && timeList.get(0) instanceof UnknownFrame)
        {
            String time = textOf((UnknownFrame)timeList.get(0));
            if(time.length() == 4)
                result += 'T' + time.substring(0, 2) + ':' + time.substring(2, 4);
        }

        tdrc.setText(result);
    }

    /**
     * The text of a text frame kept as raw data (encoding byte, then the text).
     */
    private static String textOf(UnknownFrame frame)
    {
        ByteVector data = frame.data();
        if(data.size() < 2)
            return "";
        StringType encoding = StringType.fromInt(data.at(0));
        String s = Frame.decodeString(data.mid(1), encoding);
        int end = s.indexOf('\0');
        return end >= 0 ? s.substring(0, end) : s;
    }

    /**
     * True for four characters of A-Z and 0-9.
     */
    static boolean isValidFrameID(String frameID)
    {
        if(frameID.length() != 4)
            return false;
        for(int i = 0; i < 4; i++)
        {
            char c = frameID.charAt(i);
            if((c < 'A' || c > 'Z') && (c < '0' || c > '9'))
                return false;
        }
        return true;
    }

    /**
     * Renames ID3v2.2 and 2.3 frames to their ID3v2.4 IDs. Returns false for frames that have no
     * ID3v2.4 form; those are kept as unknown frames.
     */
    protected boolean updateFrame(Frame.Header header)
    {
        String frameID = header.frameID();

        if(header.version() < 3)
        {
            for(String dropped : v22Dropped)
            {
                if(frameID.equals(dropped))
                    return false;
            }
            for(String[] pair : v22Conversion)
            {
                if(frameID.equals(pair[0]))
                {
                    header.setFrameID(pair[1]);
                    return true;
                }
            }
            // Other three-character IDs are kept as unknown frames.
            return false;
        }

        if(header.version() == 3)
        {
            for(String dropped : v23Dropped)
            {
                if(frameID.equals(dropped))
                    return false;
            }
            if(frameID.equals("TORY"))
                header.setFrameID("TDOR");
            else if(frameID.equals("TYER"))
                header.setFrameID("TDRC");
            else if(frameID.equals("IPLS"))
                header.setFrameID("TIPL");
        }

        return true;
    }

    private static final String[] v22Dropped = { "CRM", "EQU", "LNK", "RVA", "TIM", "TSI", "TDA" };

    private static final String[] v23Dropped = { "EQUA", "RVAD", "TIME", "TRDA", "TSIZ", "TDAT" };

    private static final String[][] v22Conversion =
    {
        { "BUF", "RBUF" }, { "CNT", "PCNT" }, { "COM", "COMM" }, { "CRA", "AENC" },
        { "ETC", "ETCO" }, { "GEO", "GEOB" }, { "IPL", "TIPL" }, { "MCI", "MCDI" },
        { "MLL", "MLLT" }, { "PIC", "APIC" }, { "POP", "POPM" }, { "REV", "RVRB" },
        { "SLT", "SYLT" }, { "STC", "SYTC" }, { "TAL", "TALB" }, { "TBP", "TBPM" },
        { "TCM", "TCOM" }, { "TCO", "TCON" }, { "TCP", "TCMP" }, { "TCR", "TCOP" },
        { "TDY", "TDLY" }, { "TEN", "TENC" }, { "TFT", "TFLT" }, { "TKE", "TKEY" },
        { "TLA", "TLAN" }, { "TLE", "TLEN" }, { "TMT", "TMED" }, { "TOA", "TOPE" },
        { "TOF", "TOFN" }, { "TOL", "TOLY" }, { "TOR", "TDOR" }, { "TOT", "TOAL" },
        { "TP1", "TPE1" }, { "TP2", "TPE2" }, { "TP3", "TPE3" }, { "TP4", "TPE4" },
        { "TPA", "TPOS" }, { "TPB", "TPUB" }, { "TRC", "TSRC" }, { "TRD", "TDRC" },
        { "TRK", "TRCK" }, { "TS2", "TSO2" }, { "TSA", "TSOA" }, { "TSC", "TSOC" },
        { "TSP", "TSOP" }, { "TSS", "TSSE" }, { "TST", "TSOT" }, { "TT1", "TIT1" },
        { "TT2", "TIT2" }, { "TT3", "TIT3" }, { "TXT", "TEXT" }, { "TXX", "TXXX" },
        { "TYE", "TDRC" }, { "UFI", "UFID" }, { "ULT", "USLT" }, { "WAF", "WOAF" },
        { "WAR", "WOAR" }, { "WAS", "WOAS" }, { "WCM", "WCOM" }, { "WCP", "WCOP" },
        { "WPB", "WPUB" }, { "WXX", "WXXX" },
    };
}
