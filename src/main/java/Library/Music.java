/*
 * Holds one track's metadata in public mutable fields that the constructors fill. No constructor
 * sets ParentFolder, Hide or IsCUETrack, so they start as null, false and false.
 */
package Library;

public class Music {
	public int Id, AlbumId;
	public int Date;
	/**
	 * Track and Disc default to 0, and the shorter constructor also passes 0 for them.
	 */
	public int Track = 0, Disc = 0;
	public long Size, Duration;
	public long FileAdditionTime, FileModificationTime;
	public String Path, FileName, ParentFolder, Title, Artist, Album, AlbumArtist;
	public boolean Hide = false;
	public boolean IsCUETrack = false;

	public Music(int Id, String Path, String FileName, String Title, String Artist, String Album, int AlbumId, String AlbumArtist,
				 int Date, int Track, int Disc, long Duration, long Size, long FileModificationTime, long FileAdditionTime) {
		this.Id = Id;
		this.Path = Path;
		this.FileName = FileName;
		this.Title = Title;
		this.Artist = Artist;
		this.Album = Album;
		this.AlbumId = AlbumId;
		this.AlbumArtist = AlbumArtist;
		this.Date = Date;
		this.Track = Track;
		this.Disc = Disc;
		this.Duration = Duration;
		this.Size = Size;
		this.FileModificationTime = FileModificationTime;
		this.FileAdditionTime = FileAdditionTime;
	}
	
	/**
	 * Delegates to the full constructor with Track, Disc, FileModificationTime and
	 * FileAdditionTime all set to 0.
	 */
	public Music(int Id, String Path, String FileName, String Title, String Artist, String Album, int AlbumId, String AlbumArtist, int Date, long Duration, long Size){
		this(Id, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, 0, 0, Duration, Size, 0, 0);
    }
	
	@Override
	public String toString(){
		// Writes one "label：value" line per field, using a full-width colon and ending every line
		// with '\n'. IsCUETrack is not printed, and a null string field shows as "null" through
		// StringBuilder.append.
		StringBuilder builder = new StringBuilder();
		builder.append("Id：").append(Id).append('\n');
		builder.append("Path：").append(Path).append('\n');
		builder.append("FileName：").append(FileName).append('\n');
		builder.append("Title：").append(Title).append('\n');
		builder.append("Artist：").append(Artist).append('\n');
		builder.append("Album：").append(Album).append('\n');
		builder.append("AlbumId：").append(AlbumId).append('\n');
		builder.append("AlbumArtist：").append(AlbumArtist).append('\n');
		builder.append("Date：").append(Date).append('\n');
		builder.append("Track：").append(Track).append('\n');
		builder.append("Disc：").append(Disc).append('\n');
		builder.append("Duration：").append(Duration).append('\n');
		builder.append("Size：").append(Size).append('\n');
		builder.append("FileModificationTime：").append(FileModificationTime).append('\n');
		builder.append("FileAdditionTime：").append(FileAdditionTime).append('\n');
		builder.append("ParentFolder：").append(ParentFolder).append('\n');
		builder.append("Hide：").append(Hide).append('\n');
		return builder.toString();
	}
}
