package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V1.Genres;

/**
 * M4AMetadataReader 从 ilst 读出的各项（均为原始字节转成的字符串）与封面。
 */
public class M4ATag extends AudioTag
{
	public	String	Name	= null;//标题 ©nam
	public	String	Artist	= null;//艺术家 ©ART
	public	String	Album	= null;//专辑 ©alb
	public	String	Date	= null;//日期 ©day
	public	String	Comment	= null;//备注 ©cmt
	public	String	Encoder	= null;//编码器 ©too
	public	String	Genre	= null;//流派 ©gen 或 gnre
	public	String	Lyrics	= null;//歌词 ©lyr
	public	String	Write	= null;//作曲 ©wrt
	public	String	AlbumArtist	= null;//专辑艺术家 aART
	public	String	Track	= null;//音轨 trkn
	public	String	Disk	= null;//碟号 disk
	public	String	Description	= null;//说明 desc
	public	String	LongDescription	= null;//长说明 ldes
	public	String	Copyright	= null;//版权 cprt
	public	byte[]	PictureBytes	= null;//封面 covr

	/**
	 * gnre 保存的是 ID3v1 流派序号加一，例如 1 为 "Blues"。超出范围时返回空字符串。
	 */
	public static String GetGenreTypeInM4A(int GenreType)
	{
		return Genres.genre(GenreType - 1);
	}
}
