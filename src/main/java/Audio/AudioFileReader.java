/*
 * Opens an audio file, recognizes its container from the first ten bytes, and hands the stream to
 * a format-specific metadata reader. That reader fills the shared AudioFormat and one tag object
 * (ID3Tag, FLACTag or M4ATag), plus DSF or DFF decoder state for DSD files. Tag getters and the
 * two information dumps then switch on the numeric MusicMime set during that read. Decoding is a
 * separate phase: StartDecodeAudioData reopens the file, seeks to the audio chunk and sizes a read
 * buffer, ReadSampleData fills SampleData under Lock, and one Decode method converts that buffer
 * to PCM bytes, floats or DSD. Release resets every counter and closes both streams.
 */
package Audio;

import Audio.Decode.DFF;
import Audio.Decode.DSF;
import Audio.Decode.DXD;
import Audio.Metadata.AIFFMetadataReader;
import Audio.Metadata.AudioTag;
import Audio.Metadata.DSDIFFMetadataReader;
import Audio.Metadata.DSFMetadataReader;
import Audio.Metadata.FLACMetadataReader;
import Audio.Metadata.FLACTag;
import Audio.Metadata.ID3Tag;
import Audio.Metadata.ID3v2MetadataReader;
import Audio.Metadata.M4AMetadataReader;
import Audio.Metadata.M4ATag;
import Audio.Metadata.PictureTag;
import Audio.Metadata.WAVMetadataReader;
import Audio.Utils.PictureType;

import Util.IO.BufferedRandomAccessFile;
import Util.Utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

// 音频文件读取器，用于解码音频文件
// 支持格式：WAV，MP3，FLAC，DSD，M4A，AIFF
public class AudioFileReader{
    // 文件
    private File MusicFile;
    /**
     * FilePath outlives MusicFile: ReleaseIO nulls MusicFile at the end of StartReadAudioFile, so
     * StartDecodeAudioData rebuilds the File from this absolute path.
     */
    private String FilePath;
    /**
     * Used only while StartReadAudioFile parses headers and tags; ReleaseIO closes it once parsing
     * ends, and decoding opens its own RandomAccessFile instead.
     */
    private BufferedRandomAccessFile MusicFileInputStream;
    
    // 音频信息
    private int MusicMime = -1;     // 音频类型（0：WAV 1：MP3 2：FLAC 3：DSD 4：M4A 5：AIFF）
    
    // 是否读取图片
    private boolean ReadPicture = true;
    
    // 标签类
    private ID3Tag ID3Tag;
    /**
     * Each read assigns at most one tag field: ID3Tag for WAV, MP3, DSF, DSDIFF and AIFF, FLACTag
     * for FLAC, M4ATag for M4A. The getters choose among them by MusicMime rather than by which
     * field is non-null, except in the default branch of GetAudioTag.
     */
    private FLACTag FLACTag;
    private M4ATag M4ATag;
    /**
     * DSF is created only by the DSF branch of StartReadAudioFile and DFF only by the DSDIFF
     * branch; each is handed to its metadata reader, then read for SampleRate, ChannelNum and
     * block size when decoding starts and emptied by Release.
     */
    private DSF DSF;
    private DFF DFF;
    /**
     * Created lazily by StartDecodeAudioData for the two DSD formats and initialised once, guarded
     * by its PreCalculated flag; Release clears the DSF and DFF filter buffers only when this is
     * non-null.
     */
    public DXD DXD;
    
    // 音频格式
    public AudioFormat AudioFormat = new AudioFormat();
    
    // 是否读取成功
    private boolean IsReadSuccessful = false; 
    // 是否可以解码
    private boolean IsCanDecode = false;
    // 是否正在解码
    private boolean IsDecoding = false;
    // 音频数据起始位置
    private long PointerToAudioDataChunk = 0;
    // 音频数据块大小
    private long SizeOfAudioDataChunk = 0;
    // 已读取的数据时间
    private long SampleTime = 0;
    // 随机可读文件
    private BufferedRandomAccessFile RandomAccessFile = null;
    // 读取线程锁
    private Object Lock;
    // 采样点每次读取大小
    private int BytesPerSample = 0;
    // 计算每秒读取的采样数据大小
    private int BytesPerAudioSampleData = 0;
    // 读取的采样数据大小
    private int ReadSampleSize = 0;
    // 单个采样数据大小
    private int SampleDataSize = 0;
    // 读取的采样数据
    private volatile byte[] SampleData = null;
    /**
     * Replaced with a fresh DataUtils on each successful StartDecodeAudioData after the previous
     * one is released; the PCM decode methods call its converters, so they depend on a started
     * decode.
     */
    private DataUtils DataUtilsInstance;
    
    // 每次读取的缓冲时长（毫秒）
    private final int BUFFER_TARGET_STREAM_MS = 20;
    // 每秒毫秒数
    private final int MILLIS_PER_SECOND = 1000;
    
    /**
     * Uses a duration of 0; every alert is prefixed with the class name so its source can be told
     * apart.
     */
    public void ShowAlertMessage(String Text) {
        ShowAlertMessage(Text,0);
    }
    public void ShowAlertMessage(final String Text, final int Duration) {
        Utils.showAlertMessage("AudioFileReader："+Text,Duration);
    }
    public AudioFileReader() {}
    /**
     * Reading starts inside the constructor, so ReadPicture still has its default true here; to
     * skip pictures, use the no-argument constructor, call SetReadPicture, then
     * StartReadAudioFile.
     */
    public AudioFileReader(final File File) throws Exception {
        StartReadAudioFile(File);
    }
    /**
     * A null Path makes new File throw before the file checks run, so this overload can raise an
     * exception where a bad File would return quietly.
     */
    public AudioFileReader(final String Path) throws Exception {
        StartReadAudioFile(Path);
    } 
    public int GetAudioMIMEInInteger() {
        return MusicMime;
    }
    /**
     * Code 3 covers both DSF and DSDIFF, since both branches of StartReadAudioFile store 3; -1 and
     * any other value fall back to the unknown label.
     */
    public String GetAudioMIME() {
        switch(MusicMime) {
            case 0 : return "WAV";
            case 1 : return "MP3";
            case 2 : return "FLAC";
            case 3 : return "DSD/DSF/DFF";
            case 4 : return "M4A";
            case 5 : return "AIFF";
        }
        return "未知";
    }
    /**
     * Only affects the next StartReadAudioFile call, where it is passed to every metadata reader;
     * changing it afterwards does not add or remove pictures already read.
     */
    public void SetReadPicture(boolean ReadPicture) {
        this.ReadPicture = ReadPicture;
    }
    /**
     * For a recognized format only the matching tag is returned, even if another tag field is set.
     * The default branch, reached when MusicMime is -1 after Release or a failed read, returns the
     * first non-null tag in FLAC, ID3, M4A order, because Release keeps the tag references.
     */
    public AudioTag GetAudioTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag; break;
            case 2:if(FLACTag != null) return FLACTag; break;
            case 4:if(M4ATag != null) return M4ATag; break;
            default:
                        if(FLACTag != null) return FLACTag;
                        if(ID3Tag != null) return ID3Tag;
                        if(M4ATag != null) return M4ATag;
                        break;
        }
        return null;
    }
    public ID3Tag getID3Tag() {
        return ID3Tag;
    }
    public FLACTag getFLACTag() {
        return FLACTag;
    }
    public M4ATag getM4ATag() {
        return M4ATag;
    }
    // 转换图像为首个封面
    private byte[] GetAudioPictureByConverImage(AudioTag AudioTag) {
        // The last type 0x03 entry with non-empty data wins, because later matches overwrite
        // CoverPicture; failing that, the last non-empty type 0x06 entry is used. Example: types
        // [6, 3, 3], all with data, return the third entry. With neither type present, the data of
        // the list's first entry is returned as stored, without the null and empty checks the loop
        // applies.
        if(AudioTag == null) return null;
        if(AudioTag.PictureTagList.isEmpty()) return null;
        int Size = AudioTag.PictureTagList.size();
        PictureTag CoverPicture = null;
        PictureTag MediaImage = null;
        for(int Index = 0;Index < Size;Index++) {
            PictureTag PictureTag = AudioTag.PictureTagList.get(Index);
            if(PictureTag == null || PictureTag.data == null || PictureTag.data.length == 0) continue;
            if(PictureTag.type == 0x03) CoverPicture = PictureTag;
            else if(PictureTag.type == 0x06) MediaImage = PictureTag;
        }
        if(CoverPicture != null) return CoverPicture.data;
        if(MediaImage != null) return MediaImage.data;
        if(Size >= 1) {
            PictureTag PictureTag = AudioTag.PictureTagList.get(0);
            return PictureTag.data;
        }
        return null;
    }
    /**
     * ID3 and FLAC sources go through the cover preference of GetAudioPictureByConverImage; M4A
     * keeps a single PictureBytes array and returns it as-is. Any MusicMime outside 0 to 5 returns
     * null.
     */
    public byte[] GetAudioPictureBytes() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) {byte[] Picture = GetAudioPictureByConverImage(ID3Tag); if(Picture != null) return Picture;} break;
            case 2:if(FLACTag != null) {byte[] Picture = GetAudioPictureByConverImage(FLACTag); if(Picture != null) return Picture;} break;
            case 4:if(M4ATag != null) return M4ATag.PictureBytes; break;
        }
        return null;
    }
    // 转换图像为首个艺术家图像
    private byte[] GetAudioPictureByArtistImage(AudioTag AudioTag) {
        // Returns the data of the first non-empty picture whose type is 0x07, 0x08, 0x0A or 0x0B,
        // in list order; there is no fallback to other types inside this method.
        if(AudioTag == null) return null;
        if(AudioTag.PictureTagList.isEmpty()) return null;
        int Size = AudioTag.PictureTagList.size();
        for(int Index = 0;Index < Size;Index++) {
            PictureTag PictureTag = AudioTag.PictureTagList.get(Index);
            if(PictureTag == null || PictureTag.data == null || PictureTag.data.length == 0) continue;
            switch(PictureTag.type) {
                case 0x07:
                case 0x08:
                case 0x0A:
                case 0x0B:return PictureTag.data;
            }
        }
        return null;
    }
    /**
     * Falls back to the cover selection when no artist-typed picture exists, so a file holding
     * only a cover still yields an image; M4A has no typed pictures and returns PictureBytes
     * directly.
     */
    public byte[] GetAudioPictureBytesByArtist() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) {byte[] Picture = GetAudioPictureByArtistImage(ID3Tag); if(Picture != null) return Picture; Picture = GetAudioPictureByConverImage(ID3Tag); if(Picture != null) return Picture;} break;
            case 2:if(FLACTag != null) {byte[] Picture = GetAudioPictureByArtistImage(FLACTag); if(Picture != null) return Picture; Picture = GetAudioPictureByConverImage(FLACTag); if(Picture != null) return Picture;} break;
            case 4:if(M4ATag != null) return M4ATag.PictureBytes; break;
        }
        return null;
    }
    /**
     * The single-field getters below share one mapping: MusicMime 0, 1, 3 and 5 read the ID3
     * frame, 2 the FLAC field and 4 the M4A field; a null tag or an unknown code yields null.
     */
    public String GetAudioMetadataTitleTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:            
            case 5:if(ID3Tag != null) return ID3Tag.TIT2; break;
            case 2:if(FLACTag != null) return FLACTag.TITLE; break;
            case 4:if(M4ATag != null) return M4ATag.Name; break;
        }
        return null;
    }
    public String GetAudioMetadataArtistTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TPE1; break;
            case 2:if(FLACTag != null) return FLACTag.ARTIST; break;
            case 4:if(M4ATag != null) return M4ATag.Artist; break;
        }
        return null;
    }
    public String GetAudioMetadataAlbumTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TALB; break;
            case 2:if(FLACTag != null) return FLACTag.ALBUM; break;
            case 4:if(M4ATag != null) return M4ATag.Album; break;
        }
        return null;
    }
    public String GetAudioMetadataAlbumArtistTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TPE2; break;
            case 2:if(FLACTag != null) return FLACTag.ALBUMARTIST; break;
            case 4:if(M4ATag != null) return M4ATag.AlbumArtist; break;
        }
        return null;
    }
    /**
     * Prefers ID3 TDAT, then TDRC, then TYER, and FLAC DATE over YEAR; the ID3 branch returns TYER
     * even when it is null, so the result is null only when all three are missing.
     */
    public String GetAudioMetadataDateTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:
                    if(ID3Tag != null) {
                        if(ID3Tag.TDAT != null) return ID3Tag.TDAT;
                        if(ID3Tag.TDRC != null) return ID3Tag.TDRC;
                        return ID3Tag.TYER;
                    }
                    break;
            case 2:
                    if(FLACTag != null) {
                        if(FLACTag.DATE != null) return FLACTag.DATE;
                        return FLACTag.YEAR;
                    }
                    break;
            case 4:
                if(M4ATag != null) return M4ATag.Date; 
                break;
        }
        return null;
    }
    public String GetAudioMetadataDateByYearTag() {
        // Keeps only the first four characters of a longer value, so a full date string shrinks to
        // its leading year part; values of four characters or fewer, and null, pass through
        // unchanged.
        String Year = GetAudioMetadataDateTag();
        if(Year != null && Year.length() > 4) Year = Year.substring(0,4);
        return Year;
    }
    public String GetAudioMetadataTrackNumberTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TRCK; break;
            case 2:if(FLACTag != null) return FLACTag.TRACKNUMBER; break;
            case 4:if(M4ATag != null) return M4ATag.Track; break;
        }
        return null;
    }
    public String GetAudioMetadataDiscNumberTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TPOS; break;
            case 2:if(FLACTag != null) return FLACTag.DISCNUMBER; break;
            case 4:if(M4ATag != null) return M4ATag.Disk; break;
        }
        return null;
    }
    public String GetAudioMetadataGenreTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TCON; break;
            case 2:if(FLACTag != null) return FLACTag.GENRE; break;
            case 4:if(M4ATag != null) return M4ATag.Genre; break;
        }
        return null;
    }
    /**
     * M4A tries Description, then LongDescription, then Comment, returning the first non-null one;
     * the other formats read a single field.
     */
    public String GetAudioMetadataDescriptionTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.COMM; break;
            case 2:if(FLACTag != null) return FLACTag.DESCRIPTION; break;
            case 4:
                if(M4ATag != null) {
                    if(M4ATag.Description != null) return M4ATag.Description;
                    if(M4ATag.LongDescription != null) return M4ATag.LongDescription;
                    if(M4ATag.Comment != null) return M4ATag.Comment;
                } 
                break;
        }
        return null;
    }
    public String GetAudioMetadataEncoderTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TSSE; break;
            case 2:if(FLACTag != null) return FLACTag.ENCODER; break;
            case 4:if(M4ATag != null) return M4ATag.Encoder; break;
        }
        return null;
    }
    public String GetAudioMetadataCopyrightTag() {
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:if(ID3Tag != null) return ID3Tag.TCOP; break;
            case 2:if(FLACTag != null) return FLACTag.COPYRIGHT; break;
            case 4:if(M4ATag != null) return M4ATag.Copyright; break;
        }
        return null;
    }
    public String GetLyricsText() {
        // FLAC and M4A return their own lyrics field whenever that tag exists, even if the field
        // is null. Every other case, including FLAC or M4A with a null tag and MusicMime -1, falls
        // through to ID3 USLT.
        if(MusicMime == 2) {if(FLACTag != null) return FLACTag.LYRICS;}
        else if(MusicMime == 4) {if(M4ATag != null) return M4ATag.Lyrics;}
        if(ID3Tag != null) return ID3Tag.USLT;
        return null;
    }
    public LinkedHashMap<String,String> GetAudioMetadataInformationList() {
        // Builds label-to-value pairs in insertion order for display, with the placeholder 无 for
        // missing fields. It returns null for an unknown MusicMime and also when the tag that
        // format needs is null, because those cases break out to the final return.
        LinkedHashMap<String,String> Info = new LinkedHashMap<>();
        // One StringBuilder is reused for every entry; the setLength(0) after each put keeps a
        // value from running into the next label, so any added entry must clear it the same way.
        StringBuilder StringBuilder = new StringBuilder();
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:
                if(ID3Tag != null) {
                    // Only versions 3 and 4 get a minor number; any other ID3V2Version value shows
                    // as plain v2.
                    if(ID3Tag.ID3V2Version == 3) Info.put("ID3 Version：","v2.3");
                    else if(ID3Tag.ID3V2Version == 4) Info.put("ID3 Version：","v2.4");
                    else Info.put("ID3 Version：","v2");
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TIT2 != null ? ID3Tag.TIT2 : "无");Info.put("标题/TIT2：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TPE1 != null ? ID3Tag.TPE1 : "无");Info.put("作者/TPE1：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TPE2 != null ? ID3Tag.TPE2 : "无");Info.put("专辑艺术家/TPE2：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TALB != null ? ID3Tag.TALB : "无");Info.put("专辑/TALB：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TRCK != null ? ID3Tag.TRCK : "无");Info.put("音轨/TRCK：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TPOS != null ? ID3Tag.TPOS : "无");Info.put("碟号/TPOS：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TYER != null ? ID3Tag.TYER : "无");Info.put("年份/TYER：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TDAT != null ? ID3Tag.TDAT : "无");Info.put("日期/TDAT：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TDRC != null ? ID3Tag.TDRC : "无");Info.put("日期/TDRC：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TCON != null ? ID3Tag.TCON : "无");Info.put("风格/TCON：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.COMM != null ? ID3Tag.COMM : "无");Info.put("备注/COMM：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TCOP != null ? ID3Tag.TCOP : "无");Info.put("版权/TCOP：",StringBuilder.toString());
                    StringBuilder.setLength(0);StringBuilder.append(ID3Tag.TSSE != null ? ID3Tag.TSSE : "无");Info.put("编码器/TSSE：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    try {
                        // Extra frames from MetadataList are stored under their key plus the
                        // full-width colon; a key equal to an existing label replaces that value
                        // but keeps the label's earlier position, as LinkedHashMap.put does. An
                        // exception while iterating is reported, and the picture and lyrics
                        // entries after this block are still added.
                        if(ID3Tag.MetadataList != null && ID3Tag.MetadataList.size() > 0) {
                            for(Map.Entry<String,String> Metadata : ID3Tag.MetadataList.entrySet()) {
                                StringBuilder.append(Metadata.getKey()).append("：");
                                Info.put(StringBuilder.toString(),Metadata.getValue());
                                StringBuilder.setLength(0);
                            }
                        }
                    } catch(Exception E) {
                        ShowAlertMessage("读取 ID3 标签时出错：" + E.toString());
                    }
                    // Every picture reuses the same three labels, so with several pictures the map
                    // holds one entry per label carrying the last non-null picture's values.
                    // Pictures with null data are still listed here, unlike in
                    // GetAudioMetadataInformation.
                    if(!ID3Tag.PictureTagList.isEmpty()) {
                        for(int Index = 0;Index < ID3Tag.PictureTagList.size();Index++) {
                            PictureTag PictureTag = ID3Tag.PictureTagList.get(Index);
                            if(PictureTag == null) continue;
                            StringBuilder.append(PictureTag.mime != null ? PictureTag.mime : "无");Info.put("图片文件扩展类型：",StringBuilder.toString());
                            StringBuilder.setLength(0);
                            Info.put("图片类型：",PictureType.pictureTypeToStringLocale(PictureTag.type));
                            StringBuilder.append(PictureTag.description != null ? PictureTag.description : "无");Info.put("图片描述：",StringBuilder.toString());
                            StringBuilder.setLength(0);
                        }
                    }
                    // Missing lyrics are shown with the same placeholder as other fields so the
                    // label is always present.
                    if(ID3Tag.USLT != null) StringBuilder.append(ID3Tag.USLT);
                    else StringBuilder.append("无");
                    Info.put("歌词/USLT：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    return Info;
                }
                break;
            case 2:
                    if(FLACTag != null) {
                        // FLACTag.Encoder, separate from the ENCODER field further down, is
                        // wrapped in brackets and appended without a null check, so a null value
                        // appears as the text null.
                        StringBuilder.append('[').append(FLACTag.Encoder).append(']');Info.put("编码器：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.TITLE != null ? FLACTag.TITLE : "无");Info.put("标题/TITLE：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.ARTIST != null ? FLACTag.ARTIST : "无");Info.put("作者/ARTIST：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.PERFORMER != null ? FLACTag.PERFORMER : "无");Info.put("演奏者/PERFORMER：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.ALBUMARTIST != null ? FLACTag.ALBUMARTIST : "无");Info.put("专辑艺术家/ALBUMARTIST：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.ALBUM != null ? FLACTag.ALBUM : "无");Info.put("专辑/ALBUM：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.VERSION != null ? FLACTag.VERSION : "无");Info.put("版本/VERSION：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.TRACKNUMBER != null ? FLACTag.TRACKNUMBER : "无");Info.put("音轨/TRACKNUMBER：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.DISCNUMBER != null ? FLACTag.DISCNUMBER : "无");Info.put("碟号/DISCNUMBER：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.GENRE != null ? FLACTag.GENRE : "无");Info.put("流派/GENRE：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.DATE != null ? FLACTag.DATE : "无");Info.put("日期/DATE：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.YEAR != null ? FLACTag.YEAR : "无");Info.put("年份/YEAR：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.DESCRIPTION != null ? FLACTag.DESCRIPTION : "无");Info.put("描述/DESCRIPTION：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.COPYRIGHT != null ? FLACTag.COPYRIGHT : "无");Info.put("版权/COPYTIGHT：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        StringBuilder.append(FLACTag.ENCODER != null ? FLACTag.ENCODER : "无");Info.put("编码器标识/ENCODER：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        try {
                            if(FLACTag.MetadataList != null && FLACTag.MetadataList.size() > 0) {
                                for(Map.Entry<String,String> Metadata : FLACTag.MetadataList.entrySet()) {
                                    StringBuilder.append(Metadata.getKey()).append("：");
                                    Info.put(StringBuilder.toString(),Metadata.getValue());
                                    StringBuilder.setLength(0);
                                }
                            }
                        } catch(Exception E) {
                            ShowAlertMessage("读取 Flac 标签时出错：" + E.toString());
                        }
                        if(!FLACTag.PictureTagList.isEmpty()) {
                            for(int Index = 0;Index < FLACTag.PictureTagList.size();Index++) {
                                PictureTag PictureTag = FLACTag.PictureTagList.get(Index);
                                if(PictureTag == null) continue;
                                StringBuilder.append(PictureTag.mime != null ? PictureTag.mime : "无");Info.put("图片文件扩展类型：",StringBuilder.toString());
                                StringBuilder.setLength(0);
                                Info.put("图片类型：",PictureType.pictureTypeToStringLocale(PictureTag.type));
                                StringBuilder.append(PictureTag.description != null ? PictureTag.description : "无");Info.put("图片描述：",StringBuilder.toString());
                                StringBuilder.setLength(0);
                                // Width, height, depth and index count are added only for pictures
                                // that carry data; under the shared labels a later picture
                                // overwrites an earlier picture's values.
                                if(PictureTag.data != null) {
                                    Info.put("图片宽度：",String.valueOf(PictureTag.width));
                                    Info.put("图片高度：",String.valueOf(PictureTag.height));
                                    Info.put("图片深度：",String.valueOf(PictureTag.depth));
                                    Info.put("图片索引数：",String.valueOf(PictureTag.indexNum));
                                }
                            }
                        }
                        // Lyrics begin on a new line so that multi-line text sits below its label
                        // rather than after it.
                        if(FLACTag.LYRICS != null) StringBuilder.append('\n').append(FLACTag.LYRICS);
                        else StringBuilder.append("无");
                        Info.put("歌词/LYRICS：",StringBuilder.toString());
                        StringBuilder.setLength(0);
                        return Info;
                    }
                    break;
            case 4:
                if(M4ATag != null) {
                    // M4A values come straight from the tag, with atom names in the labels; this
                    // format produces no MetadataList or picture entries.
                    StringBuilder.append(M4ATag.Name != null ? M4ATag.Name : "无");Info.put("标题/©nam：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Artist != null ? M4ATag.Artist : "无");Info.put("作者/©ART：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Album != null ? M4ATag.Album : "无");Info.put("专辑/©alb：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Date != null ? M4ATag.Date : "无");Info.put("日期/©day：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Comment != null ? M4ATag.Comment : "无");Info.put("备注/©cmt：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Encoder != null ? M4ATag.Encoder : "无");Info.put("编码器/©too：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Lyrics != null ? M4ATag.Lyrics : "无");Info.put("歌词/©lyr：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.AlbumArtist != null ? M4ATag.AlbumArtist : "无");Info.put("专辑艺术家/aART：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Track != null ? M4ATag.Track : "无");Info.put("音轨/trkn：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Disk != null ? M4ATag.Disk : "无");Info.put("碟号/disk：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Description != null ? M4ATag.Description : "无");Info.put("说明/desc：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.LongDescription != null ? M4ATag.LongDescription : "无");Info.put("长说明/ldes：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Genre != null ? M4ATag.Genre : "无");Info.put("流派/gnre：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    StringBuilder.append(M4ATag.Copyright != null ? M4ATag.Copyright: "无");Info.put("版权/cprt：",StringBuilder.toString());
                    StringBuilder.setLength(0);
                    return Info;
                } 
                break;
            // Unknown MusicMime, including -1 after Release or a failed read, yields null rather
            // than an empty map.
            default:return null;
        }
        return null;
    }
    public String GetAudioMetadataInformation() {
        // Builds the same information as one newline-separated string in the same order as the
        // list version, except that pictures without data are skipped and every listed FLAC
        // picture gets its size lines.
        StringBuilder Info = new StringBuilder();
        switch(MusicMime) {
            case 0:
            case 1:
            case 3:
            case 5:
                if(ID3Tag != null) {
                    if(ID3Tag.ID3V2Version == 3) Info.append("ID3 v2.3");
                    else if(ID3Tag.ID3V2Version == 4) Info.append("ID3 v2.4");
                    else Info.append("ID3 v2");
                    Info.append('\n');Info.append("标题/TIT2：").append(ID3Tag.TIT2 != null ? ID3Tag.TIT2 : "无");
                    Info.append('\n');Info.append("作者/TPE1：").append(ID3Tag.TPE1 != null ? ID3Tag.TPE1 : "无");
                    Info.append('\n');Info.append("专辑艺术家/TPE2：").append(ID3Tag.TPE2 != null ? ID3Tag.TPE2 : "无");
                    Info.append('\n');Info.append("专辑/TALB：").append(ID3Tag.TALB != null ? ID3Tag.TALB : "无");
                    Info.append('\n');Info.append("音轨/TRCK：").append(ID3Tag.TRCK != null ? ID3Tag.TRCK : "无");
                    Info.append('\n');Info.append("碟号/TPOS：").append(ID3Tag.TPOS != null ? ID3Tag.TPOS : "无");
                    Info.append('\n');Info.append("年份/TYER：").append(ID3Tag.TYER != null ? ID3Tag.TYER : "无");
                    Info.append('\n');Info.append("日期/TDAT：").append(ID3Tag.TDAT != null ? ID3Tag.TDAT : "无");
                    Info.append('\n');Info.append("日期/TDRC：").append(ID3Tag.TDRC != null ? ID3Tag.TDRC : "无");
                    Info.append('\n');Info.append("风格/TCON：").append(ID3Tag.TCON != null ? ID3Tag.TCON : "无");
                    Info.append('\n');Info.append("备注/COMM：").append(ID3Tag.COMM != null ? ID3Tag.COMM : "无");
                    Info.append('\n');Info.append("版权/TCOP：").append(ID3Tag.TCOP != null ? ID3Tag.TCOP : "无");
                    Info.append('\n');Info.append("编码器/TSSE：").append(ID3Tag.TSSE != null ? ID3Tag.TSSE : "无");
                    Info.append('\n');
                    // A failure while walking MetadataList is reported and the remaining picture
                    // and lyrics lines are still appended.
                    try {
                        if(ID3Tag.MetadataList != null && ID3Tag.MetadataList.size() > 0) {
                            for(Map.Entry<String,String> Metadata : ID3Tag.MetadataList.entrySet()) {
                                Info.append(Metadata.getKey()).append("：");
                                Info.append(Metadata.getValue()).append('\n');
                            }
                        }
                    } catch(Exception E) {
                        ShowAlertMessage("读取 ID3 标签时出错：" + E.toString());
                    }
                    if(!ID3Tag.PictureTagList.isEmpty()) {
                        int Size = ID3Tag.PictureTagList.size();
                        for(int Index = 0;Index < Size;Index++) {
                            PictureTag PictureTag = ID3Tag.PictureTagList.get(Index);
                            if(PictureTag == null || PictureTag.data == null || PictureTag.data.length <= 0) continue;
                            Info.append("图片文件扩展类型：").append(PictureTag.mime != null ? PictureTag.mime : "无");Info.append('\n');
                            Info.append("图片类型：").append(PictureType.pictureTypeToStringLocale(PictureTag.type));Info.append('\n');
                            Info.append("图片描述：").append(PictureTag.description != null ? PictureTag.description : "无");Info.append('\n');
                        }
                    }
                    Info.append("歌词/USLT：");
                    // Lyrics start on their own line; a missing USLT prints the placeholder on the
                    // label line instead.
                    if(ID3Tag.USLT != null) Info.append('\n').append(ID3Tag.USLT);
                    else Info.append("无");
                    return Info.toString();
                }
                break;
            case 2:
                    if(FLACTag != null) {
                        // The bracketed encoder line is written even when FLACTag.Encoder is null,
                        // which StringBuilder prints as null.
                        Info.append("编码器：[").append(FLACTag.Encoder).append(']').append('\n');
                        Info.append("标题/TITLE：").append(FLACTag.TITLE != null ? FLACTag.TITLE : "无");Info.append('\n');
                        Info.append("作者/ARTIST：").append(FLACTag.ARTIST != null ? FLACTag.ARTIST : "无");Info.append('\n');
                        Info.append("演奏者/PERFORMER：").append(FLACTag.PERFORMER != null ? FLACTag.PERFORMER : "无");Info.append('\n');
                        Info.append("专辑艺术家/ALBUMARTIST：").append(FLACTag.ALBUMARTIST != null ? FLACTag.ALBUMARTIST : "无");Info.append('\n');
                        Info.append("专辑/ALBUM：").append(FLACTag.ALBUM != null ? FLACTag.ALBUM : "无");Info.append('\n');
                        Info.append("版本/VERSION：").append(FLACTag.VERSION != null ? FLACTag.VERSION : "无");Info.append('\n');
                        Info.append("音轨/TRACKNUMBER：").append(FLACTag.TRACKNUMBER != null ? FLACTag.TRACKNUMBER : "无");Info.append('\n');
                        Info.append("碟号/DISCNUMBER：").append(FLACTag.DISCNUMBER != null ? FLACTag.DISCNUMBER : "无");Info.append('\n');
                        Info.append("流派/GENRE：").append(FLACTag.GENRE != null ? FLACTag.GENRE : "无");Info.append('\n');
                        Info.append("日期/DATE：").append(FLACTag.DATE != null ? FLACTag.DATE : "无");Info.append('\n');
                        Info.append("年份/YEAR：").append(FLACTag.YEAR != null ? FLACTag.YEAR : "无");Info.append('\n');
                        Info.append("描述/DESCRIPTION：").append(FLACTag.DESCRIPTION != null ? FLACTag.DESCRIPTION : "无");Info.append('\n');
                        Info.append("版权/COPYRIGHT：").append(FLACTag.COPYRIGHT != null ? FLACTag.COPYRIGHT : "无");Info.append('\n');
                        Info.append("编码器标识/ENCODER：").append(FLACTag.ENCODER != null ? FLACTag.ENCODER : "无");Info.append('\n');
                        try {
                            if(FLACTag.MetadataList != null && FLACTag.MetadataList.size() > 0) {
                                for(Map.Entry<String,String> Metadata : FLACTag.MetadataList.entrySet()) {
                                    Info.append(Metadata.getKey()).append("：");
                                    Info.append(Metadata.getValue()).append('\n');
                                }
                            }
                        } catch(Exception E) {
                            ShowAlertMessage("读取 Flac 标签时出错：" + E.toString());
                        }
                        if(!FLACTag.PictureTagList.isEmpty()) {
                            int Size = FLACTag.PictureTagList.size();
                            for(int Index = 0;Index < Size;Index++) {
                                PictureTag PictureTag = FLACTag.PictureTagList.get(Index);
                                if(PictureTag == null || PictureTag.data == null || PictureTag.data.length <= 0) continue;
                                Info.append("图片文件扩展类型：").append(PictureTag.mime != null ? PictureTag.mime : "无");Info.append('\n');
                                Info.append("图片类型：").append(PictureType.pictureTypeToStringLocale(PictureTag.type));Info.append('\n');
                                Info.append("图片描述：").append(PictureTag.description != null ? PictureTag.description : "无");Info.append('\n');
                                if(PictureTag.data != null) {Info.append("图片宽度：").append(PictureTag.width);Info.append('\n');}
                                if(PictureTag.data != null) {Info.append("图片高度：").append(PictureTag.height);Info.append('\n');}
                                if(PictureTag.data != null) {Info.append("图片深度：").append(PictureTag.depth);Info.append('\n');}
                                if(PictureTag.data != null) {Info.append("图片索引数：").append(PictureTag.indexNum);Info.append('\n');}
                            }
                        }
                        Info.append("歌词/LYRICS：");
                        if(FLACTag.LYRICS != null) Info.append('\n').append(FLACTag.LYRICS);
                        else Info.append("无");
                        return Info.toString();
                    }
                    break;
            case 4:
                    // Unlike ID3 and FLAC, M4A lyrics are printed inline after their label and
                    // every line ends with a newline.
                    if(M4ATag != null) {
                        Info.append("标题/©nam：").append(M4ATag.Name != null ? M4ATag.Name : "无");Info.append('\n');
                        Info.append("作者/©ART：").append(M4ATag.Artist != null ? M4ATag.Artist : "无");Info.append('\n');
                        Info.append("专辑/©alb：").append(M4ATag.Album != null ? M4ATag.Album : "无");Info.append('\n');
                        Info.append("日期/©day：").append(M4ATag.Date != null ? M4ATag.Date : "无");Info.append('\n');
                        Info.append("备注/©cmt：").append(M4ATag.Comment != null ? M4ATag.Comment : "无");Info.append('\n');
                        Info.append("编码器/©too：").append(M4ATag.Encoder != null ? M4ATag.Encoder : "无");Info.append('\n');
                        Info.append("歌词/©lyr：").append(M4ATag.Lyrics != null ? M4ATag.Lyrics : "无");Info.append('\n');
                        Info.append("专辑艺术家/aART：").append(M4ATag.AlbumArtist != null ? M4ATag.AlbumArtist : "无");Info.append('\n');
                        Info.append("音轨/trkn：").append(M4ATag.Track != null ? M4ATag.Track : "无");Info.append('\n');
                        Info.append("碟号/disk：").append(M4ATag.Disk != null ? M4ATag.Disk : "无");Info.append('\n');
                        Info.append("说明/desc：").append(M4ATag.Description != null ? M4ATag.Description : "无");Info.append('\n');
                        Info.append("长说明/ldes：").append(M4ATag.LongDescription != null ? M4ATag.LongDescription : "无");Info.append('\n');
                        Info.append("流派/gnre：").append(M4ATag.Genre != null ? M4ATag.Genre : "无");Info.append('\n');
                        Info.append("版权/cprt：").append(M4ATag.Copyright != null ? M4ATag.Copyright : "无");Info.append('\n');
                        return Info.toString();
                    } 
                    break;
            // Unknown formats return null rather than an empty string.
            default:return null;
        }
        return null;
    }
    // 音频格式
    public AudioFormat getAudioFormat() {
        return AudioFormat;
    }
    // 设置音频格式
    private void SetAudioFormat() {
        // Copies the chunk position and size that the metadata reader stored in AudioFormat into
        // private fields; seeking, reading and timing use these copies, so they stay 0 unless a
        // read branch reached this call.
        PointerToAudioDataChunk = AudioFormat.PointerToAudioDataChunk;
        SizeOfAudioDataChunk = AudioFormat.SizeOfAudioDataChunk;
    }
    // 返回音频信息
    public String GetAudioFormatInformation() {
        // FileFormat 0x04 and any unlisted AudioFormat code leave the text after their labels
        // empty; the duration appears twice, raw in microseconds and formatted by
        // GetAudioDuration.
        if(AudioFormat == null) return null;
        StringBuilder StringBuilder = new StringBuilder();
        StringBuilder.append("FileFormat：");
        switch(AudioFormat.FileFormat) {
            case 0x00: StringBuilder.append("WAVE");break;
            case 0x01: StringBuilder.append("MP3");break;
            case 0x02: StringBuilder.append("FLAC");break;
            case 0x03: StringBuilder.append("DSD");break;
            case 0x05: StringBuilder.append("AIFF");break;
        }
        StringBuilder.append('\n');
        StringBuilder.append("AudioFormat：");
        switch(AudioFormat.AudioFormat) {
            case 0x0001: StringBuilder.append("PCM");break;
            case 0x0002: StringBuilder.append("ADPCM");break;
            case 0x0003: StringBuilder.append("FLOAT");break;
            case 0x0005: StringBuilder.append("MSGM");break;
            case 0x0006: StringBuilder.append("ALAW");break;
            case 0x0007: StringBuilder.append("MULAW");break;
            case 0x0011: StringBuilder.append("DVI_ADPCM");break;
            case 0xFFFE: StringBuilder.append("EXTENSIBLE");break;
            case 0x1A000000: StringBuilder.append("DSD/DSF");break;
            case 0x1A000001: StringBuilder.append("DSD/DSDIFF");break;
        }
        StringBuilder.append('\n');
        StringBuilder.append("BitPerSample：").append(AudioFormat.BitPerSample).append('\n');
        StringBuilder.append("SampleRate：").append(AudioFormat.SampleRate).append('\n');
        StringBuilder.append("ChannelsCount：").append(AudioFormat.ChannelNum).append('\n');
        StringBuilder.append("ByteRate：").append(AudioFormat.ByteRate).append('\n');
        StringBuilder.append("DurationUs：").append(AudioFormat.DurationUs);
        StringBuilder.append('\n').append("AudioDuration：").append(GetAudioDuration(AudioFormat.DurationUs));
        return StringBuilder.toString();
    }
    // 返回歌曲时长
    public static String GetAudioDuration(final long Duration) {
        // Takes microseconds, truncates to whole seconds, then splits into zero-padded minutes and
        // seconds. Example: 245,600,000 µs is 245 s, giving 04 : 05. Minutes never wrap into
        // hours, so 3,725 s gives 62 : 05.
        StringBuilder ResultDuration = new StringBuilder();
        int Minute = (int) ((Duration / 1000 / 1000) / 60);
        int Second = (int) ((Duration / 1000 / 1000) % 60);
        if(Minute < 10) ResultDuration.append('0');
        ResultDuration.append(Minute).append(" : ");
        if(Second < 10) ResultDuration.append('0');
        ResultDuration.append(Second);
        return ResultDuration.toString();
    }
    // 返回音频数据大小
    public long GetAudioDataSize() {
        // Chunk size copied by SetAudioFormat; 0 until a read succeeds and again after Release.
        return SizeOfAudioDataChunk;
    }
    
    // DSD转PCM的降采样率，大于 0 时进行降采样
    private int DSD2PCMDownSampleRate = 0;
    /**
     * Only StartDecodeAudioData reads this, initialising DSF or DFF downsampling when it is
     * positive, so it must be set before decoding starts; Release resets it to 0.
     */
    public void SetDSD2PCMDownSampleRate(final int SampleRate) {
        DSD2PCMDownSampleRate = SampleRate;
    }
  
    // 获取DSD每个PCM采样代表采样率
    public int getDSDPerPCMSampleRate() {
        // The two DSD formats delegate to the DSF or DFF object built during the read; every other
        // format returns SampleRate / 8, so 2,822,400 becomes 352,800.
        if(AudioFormat == null) return 0;
        if(AudioFormat.AudioFormat == 0x1A000000) return DSF.getDSDPerPCMSampleRate();
        else if(AudioFormat.AudioFormat == 0x1A000001) return DFF.getDSDPerPCMSampleRate();
        return AudioFormat.SampleRate / 8;
    }
    
    // 释放内存
    public void Release() {
        // Tag releases run in their own try so that a failure there still lets the decoding state
        // and streams below be reset.
        try {
            if(ID3Tag != null) ID3Tag.Release();
            if(FLACTag != null) FLACTag.Release();
            if(M4ATag != null) M4ATag.Release();
        } catch(Exception E) {ShowAlertMessage("释放标签内存时出错：" + E.toString());}
        try {
            // Counters, flags and MusicMime return to their initial values, so format-keyed
            // getters return null and IsCanDecode fails until another StartReadAudioFile; the tag,
            // AudioFormat, DSF and DFF references themselves are kept.
            BytesPerSample = 0;
            BytesPerAudioSampleData = 0;
            ReadSampleSize = 0;
            SampleDataSize = 0;
            SampleData = null;
            SampleTime = 0;
            PointerToAudioDataChunk = 0;
            SizeOfAudioDataChunk = 0;
            IsReadSuccessful = false;
            IsCanDecode = false;
            IsDecoding = false;
            MusicMime = -1;
            if(DataUtilsInstance != null) DataUtilsInstance.Release();
            DataUtilsInstance = null;
            DSD2PCMDownSampleRate = 0;
            // DSF and DFF filter buffers are cleared only when DXD exists, which is once a DSD
            // decode has started; each FIR goes through DXD.FIRDestory and each FIFO array is
            // dropped before its list is nulled.
            if(DXD != null) {
                if(DSF != null) {
                    if(DSF.FIRS != null) {
                        for(DXD.FIR FIR : DSF.FIRS) DXD.FIRDestory(FIR);
                        DSF.FIRS = null;
                    }
                    if(DSF.FIFOS != null) {
                        for(DXD.FIFO FIFO : DSF.FIFOS) FIFO.FIFO = null;
                        DSF.FIFOS = null;
                    }
                    DSF.DownSamplingFloatOut = null;
                    DSF.FinalFloatPCMData = null;
                    DSF.Float64PCMData = null;
                    DSF.Floats = null;
                    DSF.FinalDSD = null;
                }
                if(DFF != null) {
                    if(DFF.FIRS != null) {
                        for(DXD.FIR FIR : DFF.FIRS) DXD.FIRDestory(FIR);
                        DFF.FIRS = null;
                    }
                    if(DFF.FIFOS != null) {
                        for(DXD.FIFO FIFO : DFF.FIFOS) FIFO.FIFO = null;
                        DFF.FIFOS = null;
                    }
                    DFF.FinalFloatPCMData = null;
                    DFF.Float64PCMData = null;
                }
            }
            // ReleaseIO also nulls MusicFile, but FilePath survives Release, so
            // StartDecodeAudioData can still reopen the same file afterwards.
            ReleaseIO();
        } catch(Exception E) {ShowAlertMessage("释放 AudioFileReader 时出错：" + E.toString());}
    }
    
    // 释放IO
    public void ReleaseIO() {
        // Closes the header stream and the decode stream without touching the decoding flags; with
        // RandomAccessFile null, ReadSampleData returns -1 and SeekTo does nothing until decoding
        // is restarted.
        try {
            if(MusicFileInputStream != null) {
                MusicFileInputStream.close();
                MusicFileInputStream = null;
            }
            if(RandomAccessFile != null) {
                RandomAccessFile.close();
                RandomAccessFile = null;
            }
            if(MusicFile != null) MusicFile = null;
        } catch(Exception E) {ShowAlertMessage("释放 IO 时出错：" + E.toString());}
    }
    
    // 是否可以解码
    public boolean IsCanDecode() {
        // Requires a successful read plus nonzero rate, channel count and bit depth, and accepts
        // only WAV, DSD and AIFF containers with the listed encodings, so FLAC, MP3 and M4A are
        // always rejected. On acceptance it also sets the IsCanDecode field, which Release and the
        // end or failure of decoding clear.
        if(!IsReadSuccessful || AudioFormat == null) return false;
        if(AudioFormat.SampleRate == 0 || AudioFormat.ChannelNum == 0 || AudioFormat.BitPerSample == 0) return false;
        if(AudioFormat.FileFormat != 0x00 && AudioFormat.FileFormat != 0x03 && AudioFormat.FileFormat != 0x05) return false; // 文件格式不支持
        switch(AudioFormat.AudioFormat) {   // 音频格式
            case 0x0001:        // PCM
            case 0x0003:        // FLOAT
            case 0x0006:        // ALAW
            case 0x0007:        // MULAW
            case 0x1A000000:    // DSD/DSF
                    IsCanDecode = true;
                    return true;
            case 0x1A000001:    // DSD/DSDIFF
                    // DSDIFF whose DFF.FormatID is 1 is refused; any other FormatID, or a missing
                    // DFF object, is accepted.
                    if(DFF != null && DFF.FormatID == 1) return false;
                    IsCanDecode = true;
                    return true;
        }
        return false;
    }
    // 音频数据检查
    public boolean AudioDataCheck() {
        // Applies the same format rules as IsCanDecode but neither requires IsReadSuccessful nor
        // sets any field, so it tests the parsed format alone.
        if(AudioFormat == null) return false;
        if(AudioFormat.SampleRate == 0 || AudioFormat.ChannelNum == 0 || AudioFormat.BitPerSample == 0) return false;
        if(AudioFormat.FileFormat != 0x00 && AudioFormat.FileFormat != 0x03 && AudioFormat.FileFormat != 0x05) return false; // 文件格式不支持
        switch(AudioFormat.AudioFormat) {   // 音频格式
            case 0x0001:        // PCM
            case 0x0003:        // FLOAT
            case 0x0006:        // ALAW
            case 0x0007:        // MULAW
            case 0x1A000000:    // DSD/DSF
                    return true;
            case 0x1A000001:    // DSD/DSDIFF
                    return DFF == null || DFF.FormatID != 1;
        }
        return false;
    }
    // 开始解码音频
    public boolean StartDecodeAudioData() {
        // Returns false when the format check fails or no data chunk was located. A format
        // that fails IsCanDecode does not proceed.
        if(!IsCanDecode() || (PointerToAudioDataChunk <= 0 && SizeOfAudioDataChunk <= 0)) return false;
        try {
            // Lock is created here, before IsDecoding becomes true, so the synchronized blocks in
            // SeekTo, GetSampleTime and ReadSampleData always have an object while decoding.
            Lock = new Object();
            // MusicFile is normally null here because ReleaseIO ran at the end of
            // StartReadAudioFile, so it is rebuilt from FilePath.
            if(MusicFile == null) {if(FilePath == null) return false;MusicFile = new File(FilePath);}
            // Closing any earlier streams first lets this method be called again to restart
            // decoding from the chunk start.
            if(MusicFileInputStream != null) {MusicFileInputStream.close();MusicFileInputStream = null;}
            if(RandomAccessFile != null) {RandomAccessFile.close();RandomAccessFile = null;}
            // Bytes per sample is bit depth shifted right by 3, so 24 bits gives 3. A-law and
            // mu-law at 16 bits are read as 1 byte each, and DSD is read byte by byte.
            BytesPerSample = AudioFormat.BitPerSample >> 3;
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x0001:
                case 0x0003:BytesPerSample = AudioFormat.BitPerSample >> 3;break;
                case 0x0006:
                case 0x0007:
                                if(BytesPerSample == 2) BytesPerSample = 1;break;
                case 0x1A000000:
                case 0x1A000001:BytesPerSample = 1;break;
            }
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x0001:
                case 0x0003:
                case 0x0006:
                case 0x0007:{
                        // Here BytesPerAudioSampleData is bytes per second and each read covers 40
                        // ms. Example: 44,100 Hz, 2 channels, 16 bits gives 44,100 × 2 × 2 =
                        // 176,400 bytes per second and 176,400 × 40 / 1000 = 7,056 bytes per read.
                        BytesPerAudioSampleData = AudioFormat.SampleRate * AudioFormat.ChannelNum * BytesPerSample;
                        int BUFFER_STREAM_MS = 40;
                        ReadSampleSize = BytesPerAudioSampleData * BUFFER_STREAM_MS / MILLIS_PER_SECOND;
                        SampleDataSize = ReadSampleSize;
                 }break;
                case 0x1A000000:{
                        // DSF reads one block per channel per call, so a block size of 4,096 with
                        // 2 channels reads 8,192 bytes; without a DSF object the start fails.
                        if(DSF == null) return false;
                        if(DXD == null) DXD = new DXD();
                        if(!DXD.PreCalculated) DXD.Init();
                        // DSD bytes per second are rate × channels / 8, so 2,822,400 Hz stereo
                        // gives 705,600.
                        BytesPerAudioSampleData = DSF.SampleRate * DSF.ChannelNum / 8;
                        ReadSampleSize = DSF.BlockSizePerChannel * DSF.ChannelNum;
                        SampleDataSize = ReadSampleSize;
                        // Downsampling is prepared only here, which is why
                        // SetDSD2PCMDownSampleRate has to come before this call.
                        if(DSD2PCMDownSampleRate > 0) DSF.InitDownSampling(DSD2PCMDownSampleRate);
                }break;
                case 0x1A000001:{
                        if(DFF == null) return false;
                        if(DXD == null) DXD = new DXD();
                        if(!DXD.PreCalculated) DXD.Init();
                        // DSDIFF has no block size in this path, so it reads 20 ms per call:
                        // 705,600 bytes per second × 20 / 1000 = 14,112 bytes.
                        BytesPerAudioSampleData = DFF.SampleRate * DFF.ChannelNum / 8;
                        ReadSampleSize = BytesPerAudioSampleData * BUFFER_TARGET_STREAM_MS / MILLIS_PER_SECOND;
                        SampleDataSize = ReadSampleSize;
                        if(DSD2PCMDownSampleRate > 0) DFF.InitDownSampling(DSD2PCMDownSampleRate);
                }break;
            }
            RandomAccessFile = new BufferedRandomAccessFile(MusicFile,"r",65536);
            long Length = RandomAccessFile.length();
            // Positions or sizes larger than the file make the start fail before any seek, and the
            // new stream is closed again.
            if(PointerToAudioDataChunk > Length || SizeOfAudioDataChunk > Length) {RandomAccessFile.close();RandomAccessFile = null;return false;}
            // Reading begins at the first byte of the audio chunk; GetSampleTime measures time as
            // the distance from this point.
            RandomAccessFile.seek(PointerToAudioDataChunk);
            if(DataUtilsInstance != null) DataUtilsInstance.Release();
            DataUtilsInstance = new DataUtils();
            // IsDecoding becomes true only after every step above has succeeded; Advance reports
            // this flag.
            IsDecoding = true;
            return true;
        } catch(Exception E) {
            // Any failure clears both flags and closes the decode stream, leaving the parsed
            // header state in place for another attempt.
            IsDecoding = false;
            IsCanDecode = false; 
            try { if(RandomAccessFile != null) {RandomAccessFile.close();RandomAccessFile = null;} }
            catch (Exception e) { }
            return false;
        } 
    }
    // 定位
    public void SeekTo(long TimeUs) {
        // The time is cut to whole seconds first, so 3,500,000 µs seeks as for 3 s: at 176,400
        // bytes per second that is chunk start plus 529,200. DSF positions are then rounded down
        // to a whole multiple of block size × channels; 3 s at 705,600 bytes per second is
        // 2,116,800, which becomes 258 × 8,192 = 2,113,536. Targets past the chunk end are clamped
        // to it.
        if(IsDecoding && RandomAccessFile != null && SizeOfAudioDataChunk > 0) {
            try {
                // Shares Lock with ReadSampleData so that a seek never moves the file pointer in
                // the middle of a buffer read.
                synchronized(Lock) {
                    long Seek = PointerToAudioDataChunk;
                    switch(AudioFormat.AudioFormat) {   // 音频格式
                        case 0x0001:
                        case 0x0003:
                        case 0x0006:
                        case 0x0007:Seek += (TimeUs / 1000000) * BytesPerAudioSampleData;break;
                        case 0x1A000000:{long Position = (TimeUs / 1000000) * BytesPerAudioSampleData;int Frames = DSF.BlockSizePerChannel * DSF.ChannelNum;Seek += ((Position / Frames) * Frames);}break;
                        case 0x1A000001:Seek += (TimeUs / 1000000) * BytesPerAudioSampleData;break;
                    }
                    long MaxSize = PointerToAudioDataChunk + SizeOfAudioDataChunk;
                    if(Seek <= MaxSize) RandomAccessFile.seek(Seek);
                    else RandomAccessFile.seek(MaxSize);
                }
            } catch(Exception E) { }
        }
    }
    // 是否可以读取采样数据
    public boolean Advance() {
        // Stays true until the chunk is exhausted, a decode method finds no buffer, a start
        // attempt fails or Release runs.
        return IsDecoding;
    }  
    // 获取采样时间
    public long GetSampleTime() {
        // Time is the number of bytes past the chunk start divided by bytes per second, rounded to
        // the nearest microsecond. Example: 529,200 bytes at 44,100 Hz stereo 16-bit is 3.0 s,
        // giving 3,000,000. DSD uses channels × rate / 8 as bytes per second. The file pointer
        // already sits after the last buffer read, so the time is the end of that buffer.
        if(IsDecoding) {
            try {
                synchronized(Lock) {
                    long Pointer = Math.max(0,RandomAccessFile.getFilePointer() - PointerToAudioDataChunk);
                    switch(AudioFormat.AudioFormat) {   // 音频格式
                        case 0x0001:
                        case 0x0003:
                        case 0x0006:
                        case 0x0007:{
                                long TimeUs = (long)(((double)Pointer / (AudioFormat.ChannelNum * AudioFormat.SampleRate * BytesPerSample)) * 1E06 + 0.5);
                                SampleTime = TimeUs;
                        }break;
                        case 0x1A000000:{
                                long TimeUs = (long)(((double)Pointer / (AudioFormat.ChannelNum * AudioFormat.SampleRate / 8)) * 1E06 + 0.5);
                                SampleTime = TimeUs;
                        }break;
                        case 0x1A000001:{
                                long TimeUs = (long)(((double)Pointer / (AudioFormat.ChannelNum * AudioFormat.SampleRate / 8)) * 1E06 + 0.5);
                                SampleTime = TimeUs;
                        }break;
                    }
                    
                }
            } catch(Exception E) {}
        }
        // When not decoding, or if the computation throws, the last computed value is returned;
        // Release resets it to 0.
        return SampleTime;
    }
    // 读取返回采样数据
    public int ReadSampleData_(byte[] Buffer,int Offset) {
        // Reads into the internal buffer first, then copies min(Buffer.length, SampleData.length)
        // bytes from index 0 of SampleData whatever the Offset. A non-null empty Buffer returns -1
        // after the file position has already advanced.
        int ReadSize = ReadSampleData(Offset);
        if(ReadSize > 0) {
            if(Buffer != null && Buffer.length <= 0) return -1;
            if(Buffer == null) Buffer = new byte[SampleData.length];
            System.arraycopy(SampleData,0,Buffer,0,Math.min(Buffer.length,SampleData.length));
        }
        return ReadSize;
    }
    // 读取的采样数据缓冲
    private void CreateSampleDataBufferIfNeed(final int Size) {
        // Reallocates only when the size changes, so consecutive full reads reuse one array; the
        // shortened last buffer, and a full one after it, allocate anew.
        if(SampleData == null || SampleData.length != Size) SampleData = new byte[Size];
    }
    // 读取采样数据
    public int ReadSampleData(int Offset) {
        // Returns the number of bytes read into SampleData from Offset on, 0 once the chunk is
        // exhausted, which also ends decoding and drops the buffer, or -1 when not decoding, when
        // Offset lies outside 0 to SampleDataSize, or on an I/O exception.
        if(IsDecoding && RandomAccessFile != null && SizeOfAudioDataChunk > 0 && Offset >= 0 && Offset <= SampleDataSize) {
            try {
                synchronized(Lock) {
                    // Checks whether a full buffer would pass the chunk end and, if so, shrinks
                    // the buffer to what remains. Example: chunk end 10,000,000, pointer 9,996,000
                    // and SampleDataSize 7,056 overrun by 3,056, so the buffer becomes 4,000
                    // bytes.
                    long ReadPosition = RandomAccessFile.getFilePointer() + SampleDataSize;
                    long MaxSize = PointerToAudioDataChunk + SizeOfAudioDataChunk;
                    if(ReadPosition > MaxSize) {
                        int NewSampleDataSize = (int)(SampleDataSize - (ReadPosition - MaxSize));
                        // A pointer already at or past the end leaves nothing to read, so decoding
                        // ends here and the caller sees 0.
                        if(NewSampleDataSize <= 0) {
                            IsDecoding = false;IsCanDecode = false;SampleData = null;
                            return 0;
                        }
                        CreateSampleDataBufferIfNeed(NewSampleDataSize);
                    } else CreateSampleDataBufferIfNeed(SampleDataSize);
                    // SampleData.length less Offset bounds the read, not SampleDataSize, so the
                    // shortened last buffer is filled exactly.
                    int ReadSize = RandomAccessFile.read(SampleData,Offset,SampleData.length - Offset);
                    // A read that returns nothing also ends decoding; a short positive read is
                    // returned as-is.
                    if(ReadSize <= 0) {IsDecoding = false;IsCanDecode = false;SampleData = null;return 0;} 
                    return ReadSize;
                }
            } catch(Exception E) {return -1;}
        }
        return -1;
    }
    // 采样数据解码返回 PCM 字节
    public byte[] DecodeSampleDataToBytePCM() {
        // Converts the buffer filled by the last ReadSampleData. Little-endian PCM or float of 16,
        // 24, 32 or 64 bits comes back as SampleData itself, so the caller must use it before the
        // next read reuses the array. A-law and mu-law are expanded to 16-bit only when
        // BitPerSample is 16; other depths and DSD return null.
        if(!IsDecoding) return null;
        try {
            // An empty buffer means the stream has ended, so decoding is marked finished here too.
            if(SampleData == null || SampleData.length <= 0) {IsDecoding = false;IsCanDecode = false;return null;}
            // EndianOrder 0x1000 sends every format except A-law and mu-law through
            // BIG_ENDIAN_2_LITTLE_ENDIAN and stores the result back in SampleData, so each buffer
            // should be decoded once; a second call converts it again.
            if(AudioFormat.EndianOrder == 0x1000) {
                switch(AudioFormat.AudioFormat) {   // 音频格式
                    case 0x0006:
                    case 0x0007:break;
                    default:SampleData = DataUtils.BIG_ENDIAN_2_LITTLE_ENDIAN(SampleData, AudioFormat.BitPerSample);break;
                }
            }
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x0001:
                case 0x0003:{
                    switch(AudioFormat.BitPerSample) {
                        case 16:
                        case 24:
                        case 32:
                        case 64:
                                    return SampleData;
                    }
                }break;
                case 0x0006:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.ConvertAlawToFloat(SampleData));break;
                case 0x0007:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.ConvertMulawToFloat(SampleData));break;
            }
        } catch(Exception E) { }
        // Converter exceptions are swallowed and show up as null, the same as an unsupported
        // format.
        return null;
    }
    // 采样数据解码返回 16 位 PCM 字节
    public byte[] DecodeSampleDataTo16BitBytePCM() {
        // Brings every supported PCM and float depth to 16-bit through floats: integer data uses
        // the signed-integer converters, while 32 and 64 bits with AudioFormat 0x0003 use the IEEE
        // float and double converters.
        if(!IsDecoding) return null;
        try {
            if(SampleData == null || SampleData.length <= 0) {IsDecoding = false;IsCanDecode = false;return null;}
            if(AudioFormat.EndianOrder == 0x1000) {
                switch(AudioFormat.AudioFormat) {   // 音频格式
                    case 0x0006:
                    case 0x0007:break;
                    default:SampleData = DataUtils.BIG_ENDIAN_2_LITTLE_ENDIAN(SampleData, AudioFormat.BitPerSample);break;
                }
            }
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x0001:
                case 0x0003:{
                    switch(AudioFormat.BitPerSample) {
                        case 16 :return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert16BitToFloat(SampleData));
                        case 24 :return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert24BitToFloat(SampleData));
                        case 32 :if(AudioFormat.AudioFormat == 0x0003) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert32BitIEEEFloatToFloat(SampleData));
                                     else return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert32BitToFloat(SampleData));
                        case 64 :if(AudioFormat.AudioFormat == 0x0003) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert64BitIEEEDoubleToFloat(SampleData));
                                     else return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.Convert64BitToFloat(SampleData));
                    }
                }break;
                case 0x0006:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.ConvertAlawToFloat(SampleData));break;
                case 0x0007:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertFloatTo16Bit(DataUtilsInstance.ConvertMulawToFloat(SampleData));break;
            }
        } catch(Exception E) { }
        return null;
    }
    // 采样数据解码返回 PCM 数据
    public float[] DecodeSampleDataToFloatPCM() {
        // Same dispatch as the 16-bit variant but stops at floats; bit depths outside 16, 24, 32
        // and 64 fall out of the inner switch and return null.
        if(!IsDecoding) return null;
        try {
            if(SampleData == null || SampleData.length <= 0) {IsDecoding = false;IsCanDecode = false;return null;}
            if(AudioFormat.EndianOrder == 0x1000) {
                switch(AudioFormat.AudioFormat) {   // 音频格式
                    case 0x0006:
                    case 0x0007:break;
                    default:SampleData = DataUtils.BIG_ENDIAN_2_LITTLE_ENDIAN(SampleData, AudioFormat.BitPerSample);break;
                }
            }
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x0001:
                case 0x0003:{
                    switch(AudioFormat.BitPerSample) {
                        case 16 :return DataUtilsInstance.Convert16BitToFloat(SampleData);
                        case 24 :return DataUtilsInstance.Convert24BitToFloat(SampleData);
                        case 32 :if(AudioFormat.AudioFormat == 0x0003) return DataUtilsInstance.Convert32BitIEEEFloatToFloat(SampleData);
                                     else return DataUtilsInstance.Convert32BitToFloat(SampleData);
                        case 64 :if(AudioFormat.AudioFormat == 0x0003) return DataUtilsInstance.Convert64BitIEEEDoubleToFloat(SampleData);
                                     else return DataUtilsInstance.Convert64BitToFloat(SampleData);
                    }
                }break;
                case 0x0006:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertAlawToFloat(SampleData);break;
                case 0x0007:if(AudioFormat.BitPerSample == 16) return DataUtilsInstance.ConvertMulawToFloat(SampleData);break;
            }
        } catch(Exception E) { }
        return null;
    }
    // 采样数据解码返回 DSD-PCM 数据
    public float[] DecodeSampleDataToFloatPCMFromDSD() {
        // The DSF or DFF object decodes the buffer with the shared DXD filters, and the PCM is
        // then fetched from that same object through GetFinalFloatPCMData rather than from
        // SampleData.
        if(!IsDecoding) return null;
        try {
            if(SampleData == null || SampleData.length <= 0) {IsDecoding = false;IsCanDecode = false;return null;}
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x1A000000: {DSF.Decode(DXD,SampleData);return DSF.GetFinalFloatPCMData();}
                case 0x1A000001: {DFF.Decode(DXD,SampleData);return DFF.GetFinalFloatPCMData();}
            }
        } catch(Exception E) { }
        return null;
    }
    // 采样数据解码返回 DSD 数据（Big-Endian）
    public byte[] DecodeSampleDataToDSDBigEndian() {
        // DSF buffers pass through DSF.DSD2BigEndian with DXD, while DSDIFF buffers are returned
        // unchanged as read from the file; other formats yield null.
        if(!IsDecoding) return null;
        try {
            if(SampleData == null || SampleData.length <= 0) {IsDecoding = false;IsCanDecode = false;return null;}
            switch(AudioFormat.AudioFormat) {   // 音频格式
                case 0x1A000000:return DSF.DSD2BigEndian(DXD,SampleData);
                case 0x1A000001:return SampleData;
            }
        } catch(Exception E) { }
        return null;
    }
    
    // 是否读取成功
    public boolean IsReadAudioSuccessful() {
        // True whenever the metadata reader reported success, including MP3 and M4A files that
        // cannot be decoded here.
        return IsReadSuccessful;
    }
    public boolean IsReadAudioFormatSuccessful() {
        // Stricter than IsReadAudioSuccessful: also false when FileFormat is -1 or 0x01, so a file
        // read through the ID3 branch reports no usable audio format even when its tags were read.
        if(AudioFormat == null || AudioFormat.FileFormat == -1 || AudioFormat.FileFormat == 0x01) return false;
        return IsReadSuccessful;
    }
    // 开始读取音频文件
    public void StartReadAudioFile(final String Path) throws Exception {
        StartReadAudioFile(new File(Path));
    }
    public void StartReadAudioFile(final File File) throws Exception {
        // Missing, non-regular or unreadable files return without throwing and without changing
        // any state, so callers must check IsReadAudioSuccessful afterwards.
        if(File == null || !File.isFile() || !File.canRead()) return;
        try {
            MusicFile = File;
            FilePath = MusicFile.getAbsolutePath();
            MusicFileInputStream = new BufferedRandomAccessFile(MusicFile,"r",65536);
            // Only the first ten bytes are sniffed; the stream is then rewound so each metadata
            // reader parses from byte 0.
            byte[] Bytes = new byte[10];
            MusicFileInputStream.read(Bytes);
            MusicFileInputStream.seek(0);
            // Signatures are tried in a fixed order and the first match wins; the ID3v2 check
            // comes first, so any file starting with such a header is treated as MP3 (MusicMime 1)
            // without testing the other formats.
            if(ID3v2MetadataReader.IsID3v2Tag(Bytes)) {
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                // FileFormat is set before parsing because this reader is not given AudioFormat;
                // IsCanDecode rejects 0x01, so files taking this branch offer metadata only.
                AudioFormat.FileFormat = 0x01;
                MusicMime = 1;
                ID3v2MetadataReader ID3v2MetadataReader = new ID3v2MetadataReader();
                // Each reader returns an Object array that the same reader unpacks: its tag getter
                // extracts the tag and ReturnResult gives the success flag.
                Object[] Result = ID3v2MetadataReader.ReadID3V2(MusicFileInputStream,ReadPicture,true);
                ID3Tag = ID3v2MetadataReader.GetID3Tag(Result);
                IsReadSuccessful = ID3v2MetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null && AudioFormat.FileFormat == -1) {AudioFormat.FileFormat = 0x01;SetAudioFormat();}
            }else if(FLACMetadataReader.IsFLACTag(Bytes)) {
                MusicMime = 2;
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                FLACMetadataReader FLACMetadataReader = new FLACMetadataReader();
                Object[] Result = FLACMetadataReader.ReadFLAC(MusicFileInputStream,ReadPicture,AudioFormat);
                FLACTag = FLACMetadataReader.GetFLACTag(Result);
                IsReadSuccessful = FLACMetadataReader.ReturnResult(Result);
                // FLAC gets EndianOrder 0x0001, so the decode methods apply no byte swap, though
                // IsCanDecode still rejects FileFormat 0x02.
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x02;AudioFormat.EndianOrder = 0x0001;SetAudioFormat();}
            }else if(DSFMetadataReader.IsDSF(Bytes)) {
                // DSF and DSDIFF both report MusicMime 3 and share the ID3 tag path; the DSF or
                // DFF object created in each branch is what tells them apart later.
                MusicMime = 3;
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                if(DSF == null) DSF = new DSF();
                DSFMetadataReader DSFMetadataReader = new DSFMetadataReader();
                Object[] Result = DSFMetadataReader.ReadDSF(MusicFileInputStream,ReadPicture,AudioFormat,DSF);
                ID3Tag = DSFMetadataReader.GetID3Tag(Result);
                IsReadSuccessful = DSFMetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x03;SetAudioFormat();}
            }else if(DSDIFFMetadataReader.IsDSDIFF(Bytes)) {
                MusicMime = 3;
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                if(DFF == null) DFF = new DFF();
                DSDIFFMetadataReader DSDIFFMetadataReader = new DSDIFFMetadataReader();
                Object[] Result = DSDIFFMetadataReader.ReadDSDIFF(MusicFileInputStream,ReadPicture,AudioFormat,DFF);
                ID3Tag = DSDIFFMetadataReader.GetID3Tag(Result);
                IsReadSuccessful = DSDIFFMetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x03;SetAudioFormat();}
            }else if(WAVMetadataReader.IsWAV(Bytes)) {
                MusicMime = 0;
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                WAVMetadataReader WAVMetadataReader = new WAVMetadataReader();
                Object[] Result = WAVMetadataReader.ReadWAV(MusicFileInputStream, ReadPicture,AudioFormat);
                ID3Tag = WAVMetadataReader.GetID3Tag(Result);
                IsReadSuccessful = WAVMetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x00;SetAudioFormat();}
            }else if(M4AMetadataReader.IsM4A(Bytes)) {
                // M4A is the only branch that neither creates nor passes AudioFormat, so the
                // reader fills no format details and FileFormat is set only after a successful
                // read.
                MusicMime = 4;
                M4AMetadataReader M4AMetadataReader = new M4AMetadataReader();
                Object[] Result = M4AMetadataReader.ReadM4A(MusicFileInputStream,ReadPicture);
                M4ATag = M4AMetadataReader.GetM4ATag(Result);
                IsReadSuccessful = M4AMetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x04;AudioFormat.EndianOrder = 0x0001;SetAudioFormat();}
            }else if(AIFFMetadataReader.IsAIFF(Bytes)) {
                MusicMime = 5;
                if(AudioFormat == null) AudioFormat = new AudioFormat();
                AIFFMetadataReader AIFFMetadataReader = new AIFFMetadataReader();
                Object[] Result = AIFFMetadataReader.ReadAIFF(MusicFileInputStream, ReadPicture,AudioFormat);
                ID3Tag = AIFFMetadataReader.GetID3Tag(Result);
                IsReadSuccessful = AIFFMetadataReader.ReturnResult(Result);
                if(IsReadSuccessful && AudioFormat != null) {AudioFormat.FileFormat = 0x05;SetAudioFormat();}
                // Runs after every AIFF read, successful or not: a sample rate of zero or less, or
                // of 384,000 and above, is shown as an alert holding just the number.
                final int SampleRate = AudioFormat.SampleRate;
                if(SampleRate <= 0 || SampleRate >= 384000) ShowAlertMessage(String.valueOf(AudioFormat.SampleRate));
            }else {MusicMime = -1;Release();}
            // The header stream is closed and MusicFile nulled whether or not the read succeeded;
            // decoding later reopens the file from FilePath.
            ReleaseIO();
        } catch(Exception E) {
            // Any exception leaves MusicMime at -1 with everything released; it is reported
            // through the alert and not rethrown to the caller.
            MusicMime = -1;
            Release();
            ShowAlertMessage("读取音频文件时出错：");
        }
    }
}
