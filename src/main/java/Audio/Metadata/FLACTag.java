package Audio.Metadata;

public class FLACTag extends AudioTag
{
    public	String	Encoder	= "无";//编码器
    public	String	ALBUM	= null;//专辑名
    public	String	ARTIST	= null;//艺术家
    public	String	TITLE	= null;//标题
    public	String	TRACKNUMBER	= null;//音轨
    public	String	DISCNUMBER	= null;//碟
    public	String	GENRE	= null;//流派
    public	String YEAR	= null;//年份
    public	String COPYRIGHT	= null;//版权
    public	String DATE	= null;//日期
    public	String ISRC	= null;//ISRC国际标准音像代码
    public	String LICENSE	= null;//授权
    public	String LYRICS	= null;//歌词
    public	String ORGANIZATION	= null;//组织
    public	String DESCRIPTION	= null;//说明
    public	String VERSION	= null;//版本
    public	String LOCATION	= null;//位置
    public	String CONTACT	= null;//联系
    public	String PERFORMER	= null;//演奏人
    public	String ENCODER	= null;//编码器标识（ENCODER 字段）
    public	String ALBUMARTIST	= null;//专辑艺术家 Contains The Artist Name As Found Within A Pre-existing Compilation
}
