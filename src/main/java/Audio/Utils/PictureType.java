/*
 * Maps the numeric picture-type codes 0x00 to 0x14 to display names in English or Chinese, and
 * maps English names back to codes. Both string tables are indexed by the code itself, so each
 * must keep the same order as the constants. The forward lookups return an empty string for codes
 * outside the table, and the reverse lookup only understands the English names.
 */
package Audio.Utils;

import java.util.Locale;

public class PictureType {

    public static final int Other = 0x00;
    public static final int FileIcon = 0x01;
    public static final int OtherFileIcon = 0x02;
    public static final int FrontCover = 0x03;
    public static final int BackCover = 0x04;
    public static final int LeafletPage = 0x05;
    public static final int Media = 0x06;
    public static final int LeadArtist = 0x07;
    public static final int Artist = 0x08;
    public static final int Conductor = 0x09;
    public static final int Band = 0x0A;
    public static final int Composer = 0x0B;
    public static final int Lyricist = 0x0C;
    public static final int RecordingLocation = 0x0D;
    public static final int DuringRecording = 0x0E;
    public static final int DuringPerformance = 0x0F;
    public static final int MovieScreenCapture = 0x10;
    public static final int ColouredFish = 0x11;
    public static final int Illustration = 0x12;
    public static final int BandLogo = 0x13;
    public static final int PublisherLogo = 0x14;

    /**
     * Entry n names code n, e.g. TypeStrings[0x03] is "Front Cover"; 21 entries cover 0x00 to
     * 0x14.
     */
    public static final String[] TypeStrings = {
        "Other", "File Icon", "Other File Icon", "Front Cover", "Back Cover", "Leaflet Page", "Media",
        "Lead Artist", "Artist", "Conductor", "Band", "Composer", "Lyricist", "Recording Location",
        "During Recording", "During Performance", "Movie Screen Capture", "Coloured Fish",
        "Illustration", "Band Logo", "Publisher Logo"
    };
    public static final String[] TypeStrings_Chinese = {
            "其他", "文件图标", "其他文件图标", "封面", "封底", "内页", "媒体", "首席艺术家", "艺术家", "指挥", "乐队", "作曲家", "作词者", "录制地点", "录制期间", "演出期间", "电影屏幕截图", "彩色鱼", "插图", "乐队标志", "出版商标志"
    };

    public static String pictureTypeToString(int Type) {
        // Out-of-range codes such as -1 or 21 give an empty string instead of throwing.
        if (Type < 0 || Type >= TypeStrings.length) return "";
        return TypeStrings[Type];
    }

    public static String pictureTypeToStringLocale(int Type) {
        // Chooses Chinese when the default locale's language code contains "zh", and English
        // otherwise.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("zh")) {
            return pictureTypeToStringChinese(Type);
        }
        return pictureTypeToString(Type);
    }

    public static String pictureTypeToStringChinese(int Type) {
        if (Type < 0 || Type >= TypeStrings_Chinese.length) return "";
        return TypeStrings_Chinese[Type];
    }

    public static int pictureTypeFromString(String Text) {
        // Case-sensitive exact match against the English names only; unknown or null text yields
        // Other (0), so "front cover" returns 0.
        for (int I = 0; I < TypeStrings.length; I++)
            if (TypeStrings[I].equals(Text))
                return I;
        return Other;
    }
}
