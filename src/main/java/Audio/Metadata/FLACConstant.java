/*
 * Holds the exact comment key names that FLACMetadataReader matches in its switch, and maps a FLAC
 * picture type number to a Chinese label. Numbers 0 to 20 each have a label, and any other value,
 * including a negative one, yields "无".
 */
package Audio.Metadata;

/**
 * All members are static. Each string value equals its key text exactly, so a comment key must
 * match in both case and spelling to be routed to a named FLACTag field.
 */
public final class FLACConstant
{
    public	static final	String	ALBUM		= "ALBUM";			//专辑名
    public	static final	String	ARTIST		= "ARTIST";			//艺术家
    public	static final	String	TITLE		= "TITLE";			//标题
    public	static final	String	TRACKNUMBER	= "TRACKNUMBER";	//音轨
    public	static final	String	DISCNUMBER	= "DISCNUMBER";		//碟
    public	static final	String	YEAR		= "YEAR";			//年份
    public	static final	String	DATE		= "DATE";			//日期
    public	static final	String	GENRE		= "GENRE";			//流派
    public	static final	String	COPYRIGHT	= "COPYRIGHT";		//版权
    public	static final	String	VERSION		= "VERSION";		//版本
    public	static final	String	ISRC		= "ISRC";			//ISRC国际标准音像代码
    public	static final	String	ENCODER		= "ENCODER";		//编码
    public	static final	String	LICENSE		= "LICENSE";		//授权
    public	static final	String	LYRICS		= "LYRICS";			//歌词
    public	static final	String	ORGANIZATION= "ORGANIZATION";	//组织
    public	static final	String	DESCRIPTION	= "DESCRIPTION";	//说明
    public	static final	String	LOCATION	= "LOCATION";		//位置
    public	static final	String	CONTACT		= "CONTACT";		//联系
    public	static final	String	PERFORMER	= "PERFORMER";		//演奏人
    /**
     * Matching is exact, so a key spelled with a space or an underscore inside it does not land in
     * ALBUMARTIST and goes to the generic metadata instead.
     */
    public	static final	String	ALBUMARTIST	= "ALBUMARTIST";	//专辑艺术家 Contains The Artist Name As Found Within A Pre-existing Compilation
    
    //获取FLAC内嵌图片的类型
    public static String GetPictureTypeInFLAC(final int Type)
    {
        // The type read from a picture block is a 32-bit big-endian integer, so values above 20
        // can occur and fall to the default. For example, 3 gives the front-cover label.
        switch(Type)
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
            return "艺术家照片";
        case 8:
            return "演唱者照片";
        case 9:
            return "指挥者照片";
        case 10:
            return "乐队、剧团照片";
        case 11:
            return "作曲家照片";
        case 12:
            return "作词家照片";
        case 13:
            return "录音场地照片";
        case 14:
            return "录音过程照片";
        case 15:
            return "表演过程照片";
        case 16:
            return "相关视频截图";
        case 17:
            return "万彩图";
        case 18:
            return "印象图";
        case 19:
            return "艺术家、艺术团队 Logo";
        case 20:
            return "发行商、工作室 Logo";
        default:
            return "无";
        }
    }
}
