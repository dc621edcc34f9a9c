/*
 * Holds values parsed from an ID3v2 tag as public fields named after their frame IDs, along with
 * split date parts and the tag's major version, which starts at 4.
 */
package Audio.Metadata;

public class ID3Tag extends AudioTag
{
    /**
     * Major-version bytes 3 and 4 and revision 0, as they appear in an ID3v2 header.
     */
    public static final byte ID3V2_3_VERSION = 0x03;//ID3版本对应信息
    public static final byte ID3V2_4_VERSION = 0x04;//ID3版本对应信息
    public static final byte ID3V2_REVISION = 0x00;
    

    public int		Date_Year	=	0;//年
    public int		Data_Month	=	0;
    public int		Date_Day	=	0;
    public String	Date	= null;
    public String	TIT2	= null;//标题
    public String	TPE1	= null;
    public String	TRCK	= null;
    public String	TYER	= null;
    public String	TDAT	= null;
    public String	TCON	= null;
    public String	TALB	= null;//专辑名
    public String	TPE2	= null;//艺术家
    public String	TPOS	= null;//碟
    public String	TDRC	= null;//年份
    public String	TSSE	= null;//编码器
    public String	TCOP	= null;//版权
    public String	USLT	= null;//歌词
    public String	COMM	= null;//注释
    public int		ID3V2Version	=	4;//ID3版本号
}
