/*
 * Copies the common metadata of an AudioFile's tag into plain fields that the getters return as
 * they are. parse tests the flags bitmask: bit 1 reads text and number fields, bit 2 reads
 * pictures through PictureTag.getPictures. Reading text first copies the generic Tag values, then
 * passes either the tag or, for a TagUnion, only its first sub-tag to one of three format readers
 * (ID3v2, Xiph comment, MP4), which fill date, disc/track, ReplayGain and similar fields. parse
 * does not reset fields first, so a second call keeps any value the new tag lacks. destroy
 * releases strings and pictures and is also run from finalize.
 */
package Audio.Metadata;

import Audio.AudioFile;
import Audio.Metadata.MP4.Item;
import Audio.Metadata.MPEG.ID3V2.FrameList;
import Audio.Metadata.MPEG.ID3V2.Frames.UserTextIdentificationFrame;
import Audio.Metadata.OGG.FieldListMap;
import Audio.Metadata.OGG.XiphComment;
import Audio.Models.Lifecycle;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;

import java.util.List;

/**
 * Audio.Metadata.TagHelper
 * 标签帮助类
 *
 * 在此类里保存各种标签类型的相同属性
 *
 * 此类的设定是保存常见的一些信息
 * 对于标签的复杂信息仍需使用到各标签的自定义解析以获取
 */
public class TagHelper implements Lifecycle
{
    /**
     * Bitwise OR of the text flag (1) and the picture flag (2), so parse runs both branches.
     */
    public static final int FLAG_ALL_TAG = 3;
    public static final int FLAG_TEXT_AND_INTEGER_TAG = 1;
    public static final int FLAG_PICTURE_TAG = 2;

    private int flags = FLAG_ALL_TAG;

    /**
     * Only stores the flags; nothing is read until parse is called, so getters return null or 0
     * until then.
     */
    public TagHelper(int _flags)
    {
        flags = _flags;
    }

    /**
     * flags must be assigned before parse, because parse reads them to decide which parts to load.
     */
    public TagHelper(AudioFile media, int _flags)
    {
        flags = _flags;
        parse(media);
    }

    public TagHelper()
    {
        this(FLAG_ALL_TAG);
    }

    public TagHelper(AudioFile media)
    {
        this(media, FLAG_ALL_TAG);
    }
    
    public String encoder()
    {
        return _Encoder;
    }
    
    public String title()
    {
        return _Title;
    }
    
    public String artist()
    {
        return _Artist;
    }
    
    public String album()
    {
        return _Album;
    }
    
    public String albumArtist()
    {
        return _AlbumArtist;
    }
    
    public String comment()
    {
        return _Comment;
    }
    
    public String genre()
    {
        return _Genre;
    }
    
    public String date()
    {
        return _Date;
    }

    public String track()
    {
        return _Track;
    }

    public String disc()
    {
        return _Disc;
    }

    public String discSubTitle()
    {
        return _DiscSubTitle;
    }

    public String lyrics()
    {
        return _Lyrics;
    }

    public String copyright()
    {
        return _Copyright;
    }

    public String ISRC()
    {
        return _ISRC;
    }

    public String language()
    {
        return _Language;
    }

    public int discTotal()
    {
        return _DiscTotal;
    }

    public int discNumber()
    {
        return _DiscNumber;
    }

    public int trackTotal()
    {
        return _TrackTotal;
    }

    public int trackNumber()
    {
        return _TrackNumber;
    }

    /**
     * Takes the first four characters of the date, e.g. "2019-05-01" gives "2019" and so 2019; a
     * null date or one shorter than four characters gives 0.
     */
    public int year()
    {
        if (_Date != null && _Date.length() >= 4)
        {
            return parseNumber(_Date.substring(0, 4));
        }
        return 0;
    }

    /**
     * A flags value of 0 reads nothing; a value of 3 reads text first, then pictures.
     */
    public void parse(AudioFile media)
    {
        if ((flags & FLAG_TEXT_AND_INTEGER_TAG) != 0)
        {
            parseTextAndInteger(media);
        }
        if ((flags & FLAG_PICTURE_TAG) != 0)
        {
            parsePicture(media);
        }
    }

    /**
     * 解析文字协议的歌曲信息、和伴随的一些数字内容
     */
    private void parseTextAndInteger(AudioFile media)
    {
        Tag baseTag = media.tag();
        // With no tag, every field keeps its previous value.
        if (baseTag == null)
        {
            return;
        }

        // These six come from the shared Tag accessors, so they are filled for every tag type,
        // including a union.
        _Title = baseTag.title();
        _Artist = baseTag.artist();
        _Album = baseTag.album();
        _AlbumArtist = baseTag.albumArtist();
        _Comment = baseTag.comment();
        _Genre = baseTag.genre();

        // 联合标签只解析第一个子标签
        if (baseTag instanceof TagUnion)
        {
            TagUnion _union = (TagUnion)baseTag;
            // Only index 0 is examined; if it is null, the format-specific fields stay unset while
            // the generic ones above are already filled.
            Tag _union_tag = _union.tag(0);
            if (_union_tag != null)
            {
                switchTag(_union_tag);
            }
        }
        else
        {
            switchTag(baseTag);
        }
    }

    /**
     * Tags of any type other than these three are ignored, leaving the format-specific fields
     * untouched.
     */
    private void switchTag(Tag tag)
    {
        // 切换解析器内容
        if (tag instanceof Audio.Metadata.MPEG.ID3V2.Tag)
        {
            parseID3V2Tag((Audio.Metadata.MPEG.ID3V2.Tag)tag);
        }
        else if (tag instanceof XiphComment)
        {
            parseXiphComment((XiphComment)tag);
        }
        else if (tag instanceof Audio.Metadata.MP4.Tag)
        {
            parseMP4Tag((Audio.Metadata.MP4.Tag)tag);
        }
    }

    private int parseNumber(String text)
    {
        return StringHelper.toInt(text);
    }

    /**
     * Uses only the first frame with this ID; a missing or empty frame list gives null.
     */
    private String getTextFromID3V2(Audio.Metadata.MPEG.ID3V2.Tag tag, String frameID)
    {
        String _return = null;
        FrameList _frames = tag.frameList(frameID);
        if (_frames != null && !_frames.isEmpty())
        {
            _return = _frames.get(0).toString();
        }
        return _return;
    }

    /**
     * Looks up a user-defined text frame by its description key and renders its whole field list
     * as one string, or null when no such frame exists.
     */
    private String getTXXXFromID3V2(Audio.Metadata.MPEG.ID3V2.Tag tag, String key)
    {
        String _return = null;
        UserTextIdentificationFrame frame = UserTextIdentificationFrame.find(tag, key);
        if (frame != null)
        {
            _return = frame.fieldList().toString();
        }
        return _return;
    }

    /**
     * Unlike the Xiph reader, this one also fills _Disc, _Track and _Encoder.
     */
    private void parseID3V2Tag(Audio.Metadata.MPEG.ID3V2.Tag tag)
    {
        _Subtitle = getTextFromID3V2(tag, "TIT3");
        _Date = getTextFromID3V2(tag, "TDRC");
        _ReplayGain_Album_Gain = getTXXXFromID3V2(tag, "REPLAYGAIN_ALBUM_GAIN");
        _ReplayGain_Album_Peak = getTXXXFromID3V2(tag, "REPLAYGAIN_ALBUM_PEAK");
        _ReplayGain_Album_Range = getTXXXFromID3V2(tag, "REPLAYGAIN_ALBUM_RANGE");
        _ReplayGain_Reference_Loudness = getTXXXFromID3V2(tag, "REPLAYGAIN_REFERENCE_LOUDNESS");
        _ReplayGain_Track_Gain = getTXXXFromID3V2(tag, "REPLAYGAIN_TRACK_GAIN");
        _ReplayGain_Track_Peak = getTXXXFromID3V2(tag, "REPLAYGAIN_TRACK_PEAK");
        _ReplayGain_Track_Range = getTXXXFromID3V2(tag, "REPLAYGAIN_TRACK_RANGE");
        _Copyright = getTextFromID3V2(tag, "TCOP");
        _ISRC = getTextFromID3V2(tag, "TSRC");
        _Language = getTextFromID3V2(tag, "TLAN");

        _DiscSubTitle = getTextFromID3V2(tag, "TSST");

        _Disc = getTextFromID3V2(tag, "TPOS");
        // A null or empty TPOS leaves both disc counts as they were.
        if (StringHelper.isNotEmpty(_Disc))
        {
            // Java's split drops trailing empty parts: "2/3" gives number 2 and total 3, while
            // "2/" and "2" both give only number 2, with the total left unchanged.
            String[] _Disc_List = _Disc.split("/");
            int _disc_list_size = _Disc_List.length;
            if (_disc_list_size > 1)
            {
                _DiscNumber = parseNumber(_Disc_List[0]);
                _DiscTotal = parseNumber(_Disc_List[1]);
            }
            else
            {
                _DiscNumber = parseNumber(_Disc_List[0]);
            }
        }

        _Track = getTextFromID3V2(tag, "TRCK");
        if (StringHelper.isNotEmpty(_Track))
        {
            String[] _Track_List = _Track.split("/");
            int _track_list_size = _Track_List.length;
            if (_track_list_size > 1)
            {
                _TrackNumber = parseNumber(_Track_List[0]);
                _TrackTotal = parseNumber(_Track_List[1]);
            }
            else
            {
                _TrackNumber = parseNumber(_Track_List[0]);
            }
        }

        // Lyrics come from the shared LyricsTag helper rather than from a single frame ID.
        _Lyrics = LyricsTag.ID3V2_Lyrics(tag);

        _Encoder = getTextFromID3V2(tag, "TSSE");
    }

    /**
     * Xiph fields can hold several values; only the first is used, and a missing or empty list
     * gives null.
     */
    private String getTextFromXiphComment(FieldListMap tag, String key)
    {
        String _return = null;
        StringList _field = tag.value(key);
        if (_field != null && !_field.isEmpty())
        {
            _return = _field.front();
        }
        return _return;
    }

    private void parseXiphComment(XiphComment tag)
    {
        FieldListMap _fields = tag.fieldListMap();
        // An absent or empty field map returns before any assignment, so earlier values survive.
        if (_fields == null || _fields.isEmpty())
        {
            return;
        }

        _Subtitle = getTextFromXiphComment(_fields, "SUBTITLE");
        _Date = getTextFromXiphComment(_fields, "DATE");
        _ReplayGain_Album_Gain = getTextFromXiphComment(_fields, "REPLAYGAIN_ALBUM_GAIN");
        _ReplayGain_Album_Peak = getTextFromXiphComment(_fields, "REPLAYGAIN_ALBUM_PEAK");
        _ReplayGain_Album_Range = getTextFromXiphComment(_fields, "REPLAYGAIN_ALBUM_RANGE");
        _ReplayGain_Reference_Loudness = getTextFromXiphComment(_fields, "REPLAYGAIN_REFERENCE_LOUDNESS");
        _ReplayGain_Track_Gain = getTextFromXiphComment(_fields, "REPLAYGAIN_TRACK_GAIN");
        _ReplayGain_Track_Peak = getTextFromXiphComment(_fields, "REPLAYGAIN_TRACK_PEAK");
        _ReplayGain_Track_Range = getTextFromXiphComment(_fields, "REPLAYGAIN_TRACK_RANGE");
        _Copyright = getTextFromXiphComment(_fields, "COPYRIGHT");
        _ISRC = getTextFromXiphComment(_fields, "ISRC");
        _Language = getTextFromXiphComment(_fields, "LANGUAGE");

        _DiscSubTitle = getTextFromXiphComment(_fields, "DISCSUBTITLE");

        String _discTotal = getTextFromXiphComment(_fields, "DISCTOTAL");
        // TOTALDISCS is used only when DISCTOTAL is absent, not when it is merely empty.
        if (_discTotal == null)
        {
            _discTotal = getTextFromXiphComment(_fields, "TOTALDISCS");
        }
        if (_discTotal != null)
        {
            _DiscTotal = parseNumber(_discTotal);
        }

        String _trackTotal = getTextFromXiphComment(_fields, "TRACKTOTAL");
        if (_trackTotal == null)
        {
            _trackTotal = getTextFromXiphComment(_fields, "TOTALTRACKS");
        }
        if (_trackTotal != null)
        {
            _TrackTotal = parseNumber(_trackTotal);
        }

        // Numbers are read after the totals, so a "1/2" here overrides a separate DISCTOTAL of 3
        // and leaves the total at 2.
        String _discNumber = getTextFromXiphComment(_fields, "DISCNUMBER");
        String _trackNumber = getTextFromXiphComment(_fields, "TRACKNUMBER");
        if (StringHelper.isNotEmpty(_discNumber))
        {
            if (_discNumber.indexOf('/') == -1)
            {
                _DiscNumber = parseNumber(_discNumber);
            }
            else
            {
                String[] _Disc_List = _discNumber.split("/");
                int _disc_list_size = _Disc_List.length;
                // A value with a slash but only one part, such as "1/", splits to one element, so
                // neither the number nor the total is set.
                if (_disc_list_size > 1)
                {
                    _DiscNumber = parseNumber(_Disc_List[0]);
                    _DiscTotal = parseNumber(_Disc_List[1]);
                }
            }
        }
        // Same rules as the disc number: no slash gives only the number, "5/12" gives 5 and 12.
        if (StringHelper.isNotEmpty(_trackNumber))
        {
            if (_trackNumber.indexOf('/') == -1)
            {
                _TrackNumber = parseNumber(_trackNumber);
            }
            else
            {
                String[] _Track_List = _trackNumber.split("/");
                int _track_list_size = _Track_List.length;
                if (_track_list_size > 1)
                {
                    _TrackNumber = parseNumber(_Track_List[0]);
                    _TrackTotal = parseNumber(_Track_List[1]);
                }
            }
        }

        _Lyrics = getTextFromXiphComment(_fields, "LYRICS");
    }

    /**
     * Only valid items of string-list type produce text, and integer pairs (trkn, disk) as
     * "first/second". Items stored as any other type give null.
     */
    private String getTextFromMP4Tag(Audio.Metadata.MP4.Tag tag, String key)
    {
        String _return = null;
        Item _item = tag.item(key);
        if (_item != null && _item.isValid() && _item.type() == Item.Type.StringList)
        {
            _return = _item.toStringList().toString();
        }
        else if (_item != null && _item.isValid() && _item.type() == Item.Type.IntPair)
        {
            // For example, a pair of 3 and 12 becomes "3/12", which parseMP4Tag then splits back
            // into number and total.
            _return = _item.toIntPair().first + "/" + _item.toIntPair().second;
        }
        return _return;
    }

    private void parseMP4Tag(Audio.Metadata.MP4.Tag tag)
    {
        // Freeform keys use the "----:com.apple.iTunes:" prefix plus a name; the others are
        // four-character atom names, some starting with the © character.
        _Subtitle = getTextFromMP4Tag(tag, "----:com.apple.iTunes:SUBTITLE");
        _Date = getTextFromMP4Tag(tag, "\u00a9day");
        _ReplayGain_Album_Gain = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_ALBUM_GAIN");
        _ReplayGain_Album_Peak = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_ALBUM_PEAK");
        _ReplayGain_Album_Range = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_ALBUM_RANGE");
        _ReplayGain_Reference_Loudness = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_REFERENCE_LOUDNESS");
        _ReplayGain_Track_Gain = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_TRACK_GAIN");
        _ReplayGain_Track_Peak = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_TRACK_PEAK");
        _ReplayGain_Track_Range = getTextFromMP4Tag(tag, "----:com.apple.iTunes:REPLAYGAIN_TRACK_RANGE");
        _Copyright = getTextFromMP4Tag(tag, "cprt");
        _ISRC = getTextFromMP4Tag(tag, "----:com.apple.iTunes:ISRC");
        _Language = getTextFromMP4Tag(tag, "----:com.apple.iTunes:LANGUAGE");

        _DiscSubTitle = getTextFromMP4Tag(tag, "----:com.apple.iTunes:DISCSUBTITLE");

        // A disk item of integer-pair type always yields "a/b", so the split gives two parts; a
        // string-list item may give only one, which then sets only the number.
        _Disc = getTextFromMP4Tag(tag, "disk");
        if (StringHelper.isNotEmpty(_Disc))
        {
            String[] _Disc_List = _Disc.split("/");
            int _disc_list_size = _Disc_List.length;
            if (_disc_list_size > 1)
            {
                _DiscNumber = parseNumber(_Disc_List[0]);
                _DiscTotal = parseNumber(_Disc_List[1]);
            }
            else
            {
                _DiscNumber = parseNumber(_Disc_List[0]);
            }
        }

        _Track = getTextFromMP4Tag(tag, "trkn");
        if (StringHelper.isNotEmpty(_Track))
        {
            String[] _Track_List = _Track.split("/");
            int _track_list_size = _Track_List.length;
            if (_track_list_size > 1)
            {
                _TrackNumber = parseNumber(_Track_List[0]);
                _TrackTotal = parseNumber(_Track_List[1]);
            }
            else
            {
                _TrackNumber = parseNumber(_Track_List[0]);
            }
        }

        _Lyrics = getTextFromMP4Tag(tag, "\u00a9lyr");

        _Encoder = getTextFromMP4Tag(tag, "\u00a9too");

        // 迭代取得comment，注释取顺序
        // 【概述-长描述】
        if (StringHelper.isEmpty(_Comment))
        {
            _Comment = getTextFromMP4Tag(tag, "desc");
        }
        if (StringHelper.isEmpty(_Comment))
        {
            _Comment = getTextFromMP4Tag(tag, "ldes");
        }
    }

    /**
     * Replaces any earlier list without clearing the pictures in it.
     */
    private void parsePicture(AudioFile media)
    {
        _Pictures = PictureTag.getPictures(media);
    }

    /**
     * 内存控制
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable
    {
        // destroy runs first; finally makes sure super.finalize still runs if destroy throws.
        try
        {
            destroy();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Lyrics, disc text, subtitle, language, ReplayGain strings and the four int counts are not
     * cleared here, so those getters still answer after destroy.
     */
    @Override
    public void destroy()
    {
        _Encoder = null;

        _Title = null;
        _Artist = null;
        _Album = null;
        _AlbumArtist = null;
        _Comment = null;
        _Genre = null;
        _Date = null;
        _Track = null;

        _DiscSubTitle = null;
        _Copyright = null;
        _ISRC = null;

        // Each picture's data, description and MIME type are dropped before the list is emptied
        // and released.
        if (_Pictures != null)
        {
            for (PictureTag _picture : _Pictures)
            {
                _picture.data = null;
                _picture.description = null;
                _picture.mime = null;
            }
            _Pictures.clear();
            _Pictures = null;
        }
    }

    /**
     * Strings stay null until a parse finds the matching field.
     */
    private String _Encoder;
    private String _Title;
    private String _Artist;
    private String _Album;
    private String _AlbumArtist;
    private String _Comment;
    private String _Genre;
    private String _Date;
    private String _Track;
    private String _Disc;
    private String _DiscSubTitle;
    private String _Lyrics;
    private String _Subtitle;

    /**
     * 0 means absent or not yet parsed; values are set only from a successful split or a total
     * field.
     */
    private int _DiscNumber;
    private int _DiscTotal;
    private int _TrackNumber;
    private int _TrackTotal;

    private String _Language;
    private String _Copyright;
    private String _ISRC;

    /**
     * Null until parse runs with the picture flag, and again after destroy.
     */
    private List<PictureTag> _Pictures;

    /**
     * REPLAYGAIN
     */
    private String _ReplayGain_Reference_Loudness; // dB LUFS - Loudness Units relative to Full Scale
    private String _ReplayGain_Album_Gain; // dB
    private String _ReplayGain_Album_Peak;
    private String _ReplayGain_Album_Range; // dB
    private String _ReplayGain_Track_Gain; // dB
    private String _ReplayGain_Track_Peak;
    private String _ReplayGain_Track_Range; // dB
}
