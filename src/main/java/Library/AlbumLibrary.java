/*
 * Builds the ordered track list for one album. GetMusicArraysForAlbum filters the shared
 * MusicLibrary.MusicList by album ID and passes the matches to SortOrder. SortOrder orders them by
 * disc and track number, or by a title key from SortOrderUtils when the album is flagged
 * IsNotAlbum or both tracks being compared have track 0. When nothing matches, the caller gets
 * null, never an empty array.
 */
package Library;

import Util.Sort.SortOrderUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class AlbumLibrary
{
	/**
	 * Returns null for a null album, a null or empty library, or no matching tracks, so callers
	 * must test for null rather than for length zero.
	 */
	public static Music[] GetMusicArraysForAlbum(Album Album1)
	{
		if(Album1 == null)
			return null;
		
		Collection<Music> Musics = MusicLibrary.MusicList;
		if(Musics == null)
			return null;
		
		
		// toArray copies the shared collection, so the loop below walks a snapshot rather than the
		// live list.
		Music[] MusicArrays = Musics.toArray(new Music[0]);
		if(MusicArrays == null || MusicArrays.length <= 0)
			return null;
		
		ArrayList<Music> SameAlbumMusic = new ArrayList<Music>();
		for(Music Music1 : MusicArrays)
		{
			if(Music1 == null)
				continue;
			
			if(Music1.AlbumId == Album1.Id)
				SameAlbumMusic.add(Music1);
		}
		
		
		if(SameAlbumMusic.size() > 1)
		{
			SortOrder(SameAlbumMusic,Album1.IsNotAlbum);
		}
		
		
		Music[] MusicArrays1 = SameAlbumMusic.toArray(new Music[0]);
		if(MusicArrays1 != null && MusicArrays1.length > 0)
			return MusicArrays1;
		else
			return null;
	}
	
	
	
	/**
	 * Sorts the given list in place; IsNotAlbum is final so the anonymous comparator can capture
	 * it.
	 */
	public static void SortOrder(ArrayList<Music> List,final boolean IsNotAlbum)
	{
		if(List == null || List.isEmpty())
			return;
		
		final SortOrderUtils SortOrderUtils1 = new SortOrderUtils();
		Collections.sort
		(
			List,
			new Comparator<Music>()
			{
				@Override
				public int compare(Music O, Music T)
				{
					int CompareSortOrder = 0;
					if(!IsNotAlbum)
					{
						// Each disc adds 1000 (disc 0 adds nothing), so track 3 on disc 2 keys as
						// 2003 and disc 2 follows disc 1.
						int MusicOTrack = O.Track + (Math.max(0, O.Disc)) * 1000;
						int MusicTTrack = T.Track + (Math.max(0, T.Disc)) * 1000;
						
						if (O.Track == 0 && T.Track == 0)	// no track numbers: order by title, falling back to the file name
						{
							String CompareO = O.Title;
							String CompareT = T.Title;
							if (CompareO == null || CompareO.length() == 0) CompareO = O.FileName;
							if (CompareT == null || CompareT.length() == 0) CompareT = T.FileName;
							
							CompareSortOrder = SortOrderUtils1.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils1.GetChineseSortByEnglishOrder(CompareT));
						}
						else
						{   
		        	    	// If only one of the two tracks has track 0, they are still compared
		        	    	// by key, so a numberless track on disc 0 (key 0) sorts before
		        	    	// numbered ones; keys keep disc order only while track numbers stay
		        	    	// below 1000.
		        	    	if (MusicOTrack < MusicTTrack) 
		        	    	{
								CompareSortOrder = -1;
							} 
		        	    	else if (MusicOTrack > MusicTTrack)
							{
		        	    		CompareSortOrder = 1;
							}
		        	    }
					}
					else
					{
						// Non-album collections ignore disc and track and sort by title, or by
						// file name when the title is empty.
						String CompareO = O.Title;
						String CompareT = T.Title;
						if (CompareO == null || CompareO.length() == 0) CompareO = O.FileName;
						if (CompareT == null || CompareT.length() == 0) CompareT = T.FileName;
						
						CompareSortOrder = SortOrderUtils1.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils1.GetChineseSortByEnglishOrder(CompareT));
					}
					
					
					return CompareSortOrder;
				}
			}
		);
	}
	
	
}
