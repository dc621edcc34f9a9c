/*
 * Keeps the shared in-memory artist list and moves it to and from the Artist table in SQLite.
 * GetAllArtistFromDatabase reads every row into Artist objects, sorts them with
 * SortOrderForArtistList and replaces ArtistList. SaveArtistListToDataBase wipes the table and
 * rewrites a given list in batched transactions. The sort clusters artists that share an album ID,
 * orders each cluster, and then orders the clusters by their first artist's name. Database errors
 * are shown through Utils.showAlertMessage instead of being thrown.
 */
package Library;

import Util.Sort.SortOrderUtils;
import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistLibrary
{
	/**
	 * Replaced by GetAllArtistFromDatabase after a successful read; GetAllArtistFromArtistList
	 * re-sorts and returns it and may return null.
	 */
	public static ArrayList<Artist> ArtistList;
	
	
	/**
	 * Re-sorts the cached list in place on every call and returns that same instance.
	 */
	public static ArrayList<Artist> GetAllArtistFromArtistList()
	{
		if(ArtistList != null)
			SortOrderForArtistList(ArtistList);
		
		return ArtistList;
	}
	
	/**
	 * Returns null only for a null context; after a failure it alerts and returns whatever rows
	 * were read so far, unsorted, or an empty list.
	 */
	public static ArrayList<Artist> GetAllArtistFromDatabase(Context Context)
	{
		if(Context == null)
			return null;
		
		
		SQLiteHelper Helper = null;
		SQLiteDatabase DB = null;
		Cursor Cursor1 = null;
		ArrayList<Artist> _ArtistList = null;
		try
		{
			// Uses the same name, version and schema as SaveArtistListToDataBase, so both reach
			// the same table.
			Helper = new SQLiteHelper(Context,"[Artist]",2,SQLHelper.CreateArtist());
			DB = Helper.getWritableDatabase();
			Cursor1 = DB.rawQuery
			(
				"SELECT _id, ID, Name, Count, AlbumId FROM Artist;",
				null
			);
				
			if(Cursor1 == null)
				return new ArrayList<Artist>();
			
			_ArtistList = new ArrayList<Artist>();
			
			// getColumnIndexOrThrow throws when a column is missing, which lands in the catch
			// block below.
			int IDIndex = Cursor1.getColumnIndexOrThrow("ID");
			int NameIndex = Cursor1.getColumnIndexOrThrow("Name");
			int CountIndex = Cursor1.getColumnIndexOrThrow("Count");
			int AlbumIdIndex = Cursor1.getColumnIndexOrThrow("AlbumId");
			
			while (Cursor1.moveToNext())
			{
				int Id = Cursor1.getInt(IDIndex);
				String Name = Cursor1.getString(NameIndex);
				int Count = Cursor1.getInt(CountIndex);
				String AlbumId = Cursor1.getString(AlbumIdIndex);
				
				// Rows named with the sentinel get the constant itself, so the reference
				// comparison in the instance IsUnknownArtist recognizes them.
				boolean IsUnknownArtist = Artist.IsUnknownArtist(Name);
				if (IsUnknownArtist){
					Name = Artist._UNKNOWN_ARTIST_;
				}
				
				Artist Artist1 = new Artist(Id,Name,Count,IsUnknownArtist);
				Artist1.SetAlbumID(AlbumId);
				
				_ArtistList.add(Artist1);
			}
			
			
			// The old list is cleared before being replaced, so any caller still holding it sees
			// it empty rather than stale.
			SortOrderForArtistList(_ArtistList);
			if(ArtistList != null)
				ArtistList.clear();
			ArtistList = _ArtistList;
			
			
			return ArtistList;
		}
		catch (Exception E)
		{
			// After the alert and stack trace, control falls through to the return after the
			// finally block.
			Utils.showAlertMessage("\u4ece\u97f3\u4e50\u5e93\u4e2d\u8bfb\u53d6\u827a\u672f\u5bb6\u65f6\u51fa\u9519\uff1a\n" + E.toString());
			
			E.printStackTrace();
		}
		finally
		{
			// Each null check covers a failure that happened before that resource was assigned.
			if (Cursor1 != null)
				Cursor1.close();
			if (DB != null)
				DB.close();
			if (Helper != null)
				Helper.close();
		}
		
		if(_ArtistList == null)
			_ArtistList = new ArrayList<Artist>();
		
		return _ArtistList;
	}
	
	
	
	
	/**
	 * The table is cleared before the null or empty check, so passing an empty or null list erases
	 * every stored artist.
	 */
	public static void SaveArtistListToDataBase(Context Context,ArrayList<Artist> ArtistList)
	{
		if(Context == null)
			return;
		
		
		SQLiteHelper SQLiteHelper1 = null;
		SQLiteDatabase DB = null;
		Cursor Cursor1 = null;
		
		try
		{
			SQLiteHelper1 = new SQLiteHelper(Context,"[Artist]",2,SQLHelper.CreateArtist());
			DB = SQLiteHelper1.getWritableDatabase();
			
			
			DB.delete("Artist", null, null);
			
			
			if(ArtistList == null || ArtistList.isEmpty())
				return;
			
			Artist[] ArtistArrays = ArtistList.toArray(new Artist[0]);
			if(ArtistArrays == null || ArtistArrays.length <= 0)
				return;
			

			ContentValues Values = new ContentValues();
			int Count = 0;
			// _id is renumbered from 0 in list order, separate from the artist's own ID; the
			// single ContentValues is reused because every key is overwritten for each row.
			int _id = 0;
			DB.beginTransaction();
			
			for(Artist Artist1 : ArtistArrays)
			{
				// Null entries are skipped without using up an _id, so the _id values stay
				// contiguous.
				if(Artist1 == null)
					continue;
				
				Values.put("_id",_id);
				Values.put("ID",Artist1.Id);
				Values.put("Name",Artist1.Name);
				Values.put("Count",Artist1.Count);
				Values.put("AlbumId",Artist1.GetAlbumID());
				
				DB.insert("Artist",null, Values);
				
				_id++;
				Count++;
				
				// commit in batches of 150 rows
				if (Count >= 150) {
					// Example: 400 artists commit as 150, then 150, and the last 100 are committed
					// after the loop.
					Count = 0;
					DB.setTransactionSuccessful();
					DB.endTransaction();
					DB.beginTransaction();
				}
			}
			
			// Commits the remaining rows; with exactly 150 artists this closes an empty
			// transaction that was opened right after the batch commit.
			DB.setTransactionSuccessful();
			DB.endTransaction();
		}
		catch (Exception E)
		{
			// Save failures are only alerted; batches that were already committed stay in the
			// table.
			Utils.showAlertMessage("\u4fdd\u5b58\u827a\u672f\u5bb6\u65f6\u51fa\u9519\uff1a\n" + E.toString());
		}
		finally
		{
			if (Cursor1 != null)
				Cursor1.close();
			if (DB != null)
				DB.close();
			if (SQLiteHelper1 != null)
				SQLiteHelper1.close();
		}
	}
	
	
	
	/**
	 * Sorts in place. Example: A on albums [1,2], B on [2] and C on [5] give the groups {A,B} and
	 * {C}. Candidates are matched only against the group's first artist, so an artist linked only
	 * through B stays out of A's group.
	 */
	public static void SortOrderForArtistList(ArrayList<Artist> ArtistList)
	{
		if(ArtistList == null || ArtistList.size() == 0)
			return;
		
		final SortOrderUtils SortOrderUtils1 = new SortOrderUtils();
		
		// group artists that share at least one album ID
		ArrayList<ArrayList<Artist>> AllCombinationList = new ArrayList<ArrayList<Artist>>();
		Artist[] Artists = ArtistList.toArray(new Artist[0]);
		// Marks artists already placed in a group, so each artist lands in exactly one group.
		boolean[] HasBeenReadFlag = new boolean[Artists.length];
		for(int I=0;I<Artists.length;I++)
		{
			Artist Artist1 = Artists[I];
			if(Artist1 == null || HasBeenReadFlag[I] == true)
				continue;
			
			HasBeenReadFlag[I] = true;
			ArrayList<Artist> CombinationList = new ArrayList<Artist>();
			CombinationList.add(Artist1);
			
			// Artists with no album IDs stay alone in a group of their own.
			if(Artist1.AlbumID != null && Artist1.AlbumID.length > 0)
			{
				for(int II=0;II<Artists.length;II++)
				{
					Artist ArtistT = Artists[II];
					if(ArtistT != null && ArtistT != Artist1 && HasBeenReadFlag[II] == false)
					{
						boolean IsCanAdd = false;
						if(ArtistT.AlbumID != null && ArtistT.AlbumID.length > 0)
						{
							for(int OAlbumID : Artist1.AlbumID)
							{
								for(int TAlbumID : ArtistT.AlbumID)
								{
									if(OAlbumID == TAlbumID)
										IsCanAdd = true;
								}
							}
						}
						
						if(IsCanAdd)
						{
							HasBeenReadFlag[II] = true;
							CombinationList.add(ArtistT);
						}
					}
				}
			}
			else
			{
				for(int II=0;II<Artists.length;II++)
				{
					Artist ArtistT = Artists[II];
				}
			}
			
			AllCombinationList.add(CombinationList);
		}
		
		
		
		// Size is read before the groups are sorted; sorting leaves the count unchanged, so the
		// same value is used when flattening.
		int Size = AllCombinationList.size();
		for(int I=0;I<Size;I++)
		{
			ArrayList<Artist> CombinationList = AllCombinationList.get(I);
			if(CombinationList == null)
				continue;
			
			
			// within a group: empty names first (ordered by count), the rest by name
			Collections.sort
			(
				CombinationList,
				new Comparator<Artist>()
				{
					@Override
					public int compare(Artist O, Artist T)
					{
						// If both names are empty they compare by Count ascending; only O empty
						// gives -1; only T empty gives 1; otherwise the SortOrderUtils keys
						// decide.
						int CompareSortOrder = 0;
						String CompareO = O.Name;
						String CompareT = T.Name;
						
						if(CompareO == null || CompareO.length() == 0)
							CompareSortOrder = -1;
						if(CompareT == null || CompareT.length() == 0)
						{
							if(CompareSortOrder == -1)
							{
								if(O.Count < T.Count)
									CompareSortOrder = -1;
								else if(O.Count > T.Count)
									CompareSortOrder = 1;
								else
									CompareSortOrder = 0;
								
								return CompareSortOrder;
							}
							else
								CompareSortOrder = 1;
						}
						
						if(CompareSortOrder == 0)
						{
							CompareSortOrder = SortOrderUtils1.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils1.GetChineseSortByEnglishOrder(CompareT));
						}
						
						
						
						return CompareSortOrder;
					}
				}
			);
		}
		
		
		
		// order the groups by the name of their first artist
		Collections.sort
		(
			AllCombinationList,
			new Comparator<ArrayList<Artist>>()
			{
				@Override
				public int compare(ArrayList<Artist> O, ArrayList<Artist> T)
				{
					int CompareSortOrder = 0;
					
					if(O.size() == 0 && T.size() == 0)
						return CompareSortOrder;
					
					Artist ArtistO = O.get(0);
					Artist ArtistT = T.get(0);
					if(ArtistO == null && ArtistT == null)
						return CompareSortOrder;
					
					
					
					
					if(ArtistO == null)
						CompareSortOrder = -1;
					else if(ArtistT == null)
						CompareSortOrder = 1;
					else
					{
						String CompareO = ArtistO.Name;
						String CompareT = ArtistT.Name;
						// A missing first name is keyed as "*" so it still gets a comparable key.
						if(CompareO == null || CompareO.length() == 0)
							CompareO = "*";
						if(CompareT == null || CompareT.length() == 0)
							CompareT = "*";
						
						CompareSortOrder = SortOrderUtils1.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils1.GetChineseSortByEnglishOrder(CompareT));
					}
					
					return CompareSortOrder;
				}
			}
		);

		
		// The caller's list is refilled in group order, so the same instance ends up sorted.
		ArtistList.clear();
		for(int I=0;I<Size;I++)
		{
			ArrayList<Artist> CombinationList = AllCombinationList.get(I);
			if(CombinationList == null || CombinationList.size() == 0)
				continue;
			
			ArtistList.addAll(CombinationList);
		}
	}
	
}
