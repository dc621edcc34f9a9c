/*
 * Names ID3v2 frame identifiers as string constants and maps an ID3 picture type number to a
 * Chinese label. Numbers 0 to 20 each have a label, and every other value returns "无".
 */
package Audio.Metadata;

/**
 * Each constant's value equals its four-character frame ID, so the constants can serve as case
 * labels in a switch on frame ID strings.
 */
public final class ID3
{
    public static final String TIT2  = "TIT2";//标题
    public static final String TPE1  = "TPE1";
    public static final String TRCK  = "TRCK";
    public static final String TYER  = "TYER";
    public static final String TDAT  = "TDAT";
    public static final String TCON  = "TCON";
    public static final String TALB	= "TALB";//专辑名
    public static final String TPE2 = "TPE2";//艺术家
    public static final String TPOS	= "TPOS";//碟
    public static final String TDRC	= "TDRC";//年份
    public static final String TSSE	= "TSSE";//编码器
    public static final String TCOP	= "TCOP";//版权
    public static final String USLT	= "USLT";//歌词
    public static final String COMM	= "COMM";//注释
    public static final String APIC = "APIC";
    
    //获取MP3内嵌图片的类型
    public static String GetPictureTypeInID3(final int Type)
    {
        // The numbering covers the same 0 to 20 range as the FLAC table in FLACConstant, but
        // several labels differ in wording, so the two methods give different display text for the
        // same number.
        switch (Type)
        {
            case 0:
                return "其他";
            case 1:
                return "文件图标";
            case 2:
                return "其他文件图标";
            case 3:
                return "封面（正面）";
            case 4:
                return "封面（背面）";
            case 5:
                return "宣传图";
            case 6:
                return "媒体图像（CD 标签面）";
            case 7:
                return "首席艺术家/首席表演者/独奏者";
            case 8:
                return "艺术家/表演者";
            case 9:
                return "指挥";
            case 10:
                return "乐队/管弦乐队";
            case 11:
                return "作曲家";
            case 12:
                return "作词/文本作者";
            case 13:
                return "录制地点";
            case 14:
                return "录音期间";
            case 15:
                return "演出期间";
            case 16:
                return "电影/视频截图";
            case 17:
                return "一条颜色鲜艳的鱼";
            case 18:
                return "插图";
            case 19:
                return "乐队/艺术家标识";
            case 20:
                return "出版商/工作室标识";
            default:
                return "无";
        }
    }
}
