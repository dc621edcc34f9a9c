/*
 * Holds one artist row and the album IDs it appears on. The IDs live in an int array and go to and
 * from a comma-separated string through ParseAlbumId and AlbumID2String. PutAlbumID appends an ID
 * only if it is not already present.
 */
package Library;

import Util.MathUtils;

public class Artist
{
	public int Id;
	public String Name;
	public int Count;
	public int[] AlbumID;
	public boolean UnknownArtist;
	
	/**
	 * Sentinel name for the unknown-artist row; the static IsUnknownArtist compares against it by
	 * value.
	 */
	public static final String _UNKNOWN_ARTIST_ = "_UNKNOWN_ARTIST_";
	
	
	public Artist(int Id,String Name,int Count)
	{
		this(Id,Name,Count,false);
	}
	
	public Artist(int Id,String Name,int Count,boolean UnknownArtist)
	{
		this.Id = Id;
		this.Name = Name;
		this.Count = Count;
		this.UnknownArtist=UnknownArtist; 
	}
	

	public void SetAlbumID(String AlbumID)
	{
		this.AlbumID = ParseAlbumId(AlbumID);
	}
	
	public String GetAlbumID()
	{
		return AlbumID2String(AlbumID);
	}
	public boolean IsUnknownArtist()
	{
		// Compares references, so it is true only when Name holds this very constant, as
		// ArtistLibrary assigns on load; an equal string from elsewhere does not match.
		return (Name == _UNKNOWN_ARTIST_);
	}
	
	public static boolean IsUnknownArtist(String Name) {
		return _UNKNOWN_ARTIST_.equals(Name);
	}
	
	/**
	 * Grows the array by one for each new ID, copying the old entries. Example: [4,7] plus 9 gives
	 * [4,7,9], while plus 7 leaves it unchanged.
	 */
	public synchronized void PutAlbumID(int ID)
	{
		if(AlbumID == null)
		{
			AlbumID = new int[1];
			AlbumID[0] = ID;
		}
		else
		{
			if(IndexOfAlbumID(ID) == -1)
			{
				int[] NewAlbumID = new int[AlbumID.length + 1];
				System.arraycopy(AlbumID,0,NewAlbumID,0,AlbumID.length);
				NewAlbumID[NewAlbumID.length - 1] = ID;
				
				AlbumID = NewAlbumID;
			}
		}
	}
	
	public int IndexOfAlbumID(int ID)
	{
		if(AlbumID == null)
			return -1;
		
		for(int I=0;I<AlbumID.length;I++)
		{
			if(AlbumID[I] == ID)
				return I;
		}
		
		return -1;
	}
	
	
	/**
	 * Example: "3,15" gives [3,15], with each piece parsed by MathUtils.parseNumber; null or empty
	 * input gives null, not an empty array.
	 */
	public static int[] ParseAlbumId(String AlbumID)
	{
		if(AlbumID == null || AlbumID.isEmpty())
			return null;
		
		String[] AlbumIDArray = AlbumID.split(",");
		int Length = AlbumIDArray.length;
		if(AlbumIDArray == null || Length <= 0)
			return null;
		
		int[] _ID = new int[Length];
		for(int I=0;I<Length;I++)
			_ID[I] = MathUtils.parseNumber(AlbumIDArray[I]);
		
		return _ID;
	}
	
	/**
	 * Inverse of ParseAlbumId: [3,15] becomes "3,15"; null or empty gives an empty string.
	 */
	public static String AlbumID2String(int[] AlbumID)
	{
		if(AlbumID != null && AlbumID.length > 0)
		{
			StringBuilder Value = new StringBuilder().append(AlbumID[0]);
			for(int I=1;I<AlbumID.length;I++)
				Value.append(',').append(AlbumID[I]);
			
			return Value.toString();
		}
		else
			return "";
	}
	
}
