/*
 * Holds facts read about one audio file (path, name, sample rate, channels, bit width, encoding,
 * microsecond duration, MIME type, lyrics flag and raw metadata text) in public fields that other
 * code fills in directly, and turns them into Chinese display text. getAllInformation builds a
 * multi-line summary, calling getEncoding to name the numeric encoding and getDuration to turn the
 * duration into minutes and seconds; toString returns that summary. Some fields are printed only
 * when positive or non-null, the rest always.
 */
package Player;

import android.media.AudioFormat;

import androidx.annotation.NonNull;

import java.util.Locale;

public class AudioInformation {

    //文件路径
    public String Path;
    //文件名称
    public String AudioName;
    //文件采样率
    public int SampleRate = 0;
    //文件声道数
    public int ChannelCount = 0;
    //文件位深
    public int BitWidth = 0;
    //文件编码
    public int Encoding = -1;
    //音频时长（微秒）
    public long Duration = -1;
    //文件格式
    public String Mime = null;
    //是否有歌词
    public boolean HasLyrics = false;
    //文件元数据全文
    public String AudioMetadata;

    /**
     * Converts Duration from microseconds to whole seconds with two divisions by 1000, then splits
     * that into minutes and leftover seconds, adding a leading zero when seconds are below 10.
     * Example: 125,000,000 gives 125 s, so Minute 2 and Second 5, producing "2 分 05 秒". The
     * default of -1 truncates to 0 in integer division and yields "0 分 00 秒".
     */
    public String getDuration() {

        String ResultDuration;

        int Minute = (int) (this.Duration / 1000 / 1000 / 60);
        int Second = (int) (this.Duration / 1000 / 1000 % 60);

        if (Second < 10) {
            ResultDuration = String.format(Locale.getDefault(), "%d 分 0%d 秒", Minute, Second);
        } else {
            ResultDuration = String.format(Locale.getDefault(), "%d 分 %d 秒", Minute, Second);
        }

        return ResultDuration;

    }//getDuration

    /**
     * Maps Encoding, which holds an android.media.AudioFormat encoding code, to the constant's
     * name. ENCODING_INVALID gives the unknown label, and the literal 436207616 gets the
     * ENCODING_DSD label as written. Any other value, including the default -1, falls to the
     * default branch, which appends the raw number so unlisted codes can still be identified.
     */
    public String getEncoding() {

        String ResultEncoding;

        switch (Encoding) {
            //定义在audio_encoding，由安卓API提供
            case AudioFormat.ENCODING_PCM_16BIT:
                ResultEncoding = "ENCODING_PCM_16BIT";
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                ResultEncoding = "ENCODING_PCM_8BIT";
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                ResultEncoding = "ENCODING_PCM_FLOAT";
                break;
            case AudioFormat.ENCODING_AC3:
                ResultEncoding = "ENCODING_AC3";
                break;
            case AudioFormat.ENCODING_E_AC3:
                ResultEncoding = "ENCODING_E_AC3";
                break;
            case AudioFormat.ENCODING_DTS:
                ResultEncoding = "ENCODING_DTS";
                break;
            case AudioFormat.ENCODING_DTS_HD:
                ResultEncoding = "ENCODING_DTS_HD";
                break;
            case AudioFormat.ENCODING_MP3:
                ResultEncoding = "ENCODING_MP3";
                break;
            case AudioFormat.ENCODING_AAC_LC:
                ResultEncoding = "ENCODING_AAC_LC";
                break;
            case AudioFormat.ENCODING_AAC_HE_V1:
                ResultEncoding = "ENCODING_AAC_HE_V1";
                break;
            case AudioFormat.ENCODING_AAC_HE_V2:
                ResultEncoding = "ENCODING_AAC_HE_V2";
                break;
            case AudioFormat.ENCODING_IEC61937:
                ResultEncoding = "ENCODING_IEC61937";
                break;
            case AudioFormat.ENCODING_DOLBY_TRUEHD:
                ResultEncoding = "ENCODING_DOLBY_TRUEHD";
                break;
            case AudioFormat.ENCODING_INVALID:
                ResultEncoding = "未知";
                break;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                ResultEncoding = "ENCODING_PCM_24BIT_PACKED";
                break;
            case AudioFormat.ENCODING_PCM_32BIT:
                ResultEncoding = "ENCODING_PCM_32BIT";
                break;
            case 436207616:
                ResultEncoding = "ENCODING_DSD";
                break;

            default:
                ResultEncoding = "未知编码：" + Encoding;
                break;

        }//switch

        return ResultEncoding;

    }//getEncoding

    /**
     * Builds newline-separated lines in a fixed order. Name, path, MIME, duration, channel count
     * and lyrics are always present, so a null Path or Mime shows as "null" through StringBuilder.
     * Encoding, sample rate and bit width appear only when positive, which hides the -1 and 0
     * defaults and ENCODING_INVALID (0).
     */
    public String getAllInformation() {

        StringBuilder Info = new StringBuilder();
        Info.append("名称：");
        Info.append(this.AudioName);

        Info.append('\n');
        Info.append("文件路径：");
        Info.append(this.Path);

        Info.append('\n');
        Info.append("文件扩展类型：");
        Info.append(this.Mime);

        if (this.Encoding > 0) {
            //如果音频编码信息不为空
            Info.append('\n');
            Info.append("编码：");
            Info.append(this.getEncoding());
        }

        Info.append('\n');
        Info.append("时长：");
        Info.append(this.getDuration());

        if (this.SampleRate > 0) {
            //如果音频采样率信息不为空
            Info.append('\n');
            Info.append("采样率：");
            Info.append(this.SampleRate).append(" Hz");
        }

        Info.append('\n');
        Info.append("声道数：");
        Info.append(this.ChannelCount).append(" 声道");

        if (this.BitWidth > 0) {
            //如果音频位深信息不为空
            Info.append('\n');
            Info.append("位深：");
            Info.append(this.BitWidth).append(" Bit");
        }

        Info.append('\n');
        Info.append("歌词："+ (this.HasLyrics ? "有" : "无"));

        // Metadata goes last, after a blank line, because it is free text that may span several
        // lines itself.
        if (this.AudioMetadata != null) {

            //如果音频元数据不为空
            Info.append('\n').append('\n');
            Info.append("元数据：");
            Info.append('\n');
            Info.append(this.AudioMetadata);

        }//if

        return Info.toString();

    }//getAllInformation

    @NonNull
    @Override
    public String toString() {

        String Info;
        if ((Info = getAllInformation()) == null) Info = "114514";

        return Info;

    }//toString

}
