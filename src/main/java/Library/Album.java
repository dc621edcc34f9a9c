/*
 * Plain holder for one album's fields, filled through its constructor; IsNotAlbum makes
 * AlbumLibrary.SortOrder order the album's tracks by title instead of by disc and track.
 */
package Library;

public class Album
{
	public int Id;
	public String Name;
	public String Artist;
	public int Date;
	public int Count;
	public long Duration;
	public boolean IsNotAlbum;
	public String OrderMethod;
	
	
	public Album(int Id,String Name,String Artist,int Date,int Count,long Duration,boolean IsNotAlbum,String OderMethod)
	{
		this.Id = Id;
		this.Name = Name;
		this.Artist = Artist;
		this.Date = Date;
		this.Count = Count;
		this.Duration = Duration;
		this.IsNotAlbum = IsNotAlbum;
		this.OrderMethod = OderMethod;
	}
}
