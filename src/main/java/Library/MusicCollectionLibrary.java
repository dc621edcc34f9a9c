/*
 * Keeps the app's list of music collections in memory and mirrors it in SQLite. One shared
 * database named "Data" holds a MusicCollectionList table with one row per collection (Name,
 * Count, Duration, Size, OrderMethod). Each collection's songs live in their own database, named
 * "[MusicCollection]_" plus the collection name, in a Music table. Init loads the table into the
 * list held by INSTANCE, and most instance lookups return null or do nothing until that list
 * exists. Methods that change a collection's songs rewrite its Music table, recompute Count,
 * Duration and Size on the in-memory entry, then rewrite the whole MusicCollectionList table in
 * list order. Errors are caught and shown through Utils.showAlertMessage rather than thrown.
 */
package Library;

import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MusicCollectionLibrary
{
    /**
     * Shared instance. RepairMusicCollection reads and writes through it, so the names it saves
     * must be present in INSTANCE's list, not the receiver's.
     */
    public static MusicCollectionLibrary INSTANCE = new MusicCollectionLibrary();
    /**
     * Null until Init or WriteMusicCollectionInfoIfNotExists loads it. Its order is the order rows
     * are written back to MusicCollectionList.
     */
    private ArrayList<MusicCollection> MusicCollectionList;

    /**
     * Reads every MusicCollectionList row and swaps the result in. The loader returns null only
     * for a null Context. After a read error it returns the rows read so far, possibly none, and
     * that list still replaces the current one.
     */
    public void Init(Context Context)
    {
        ArrayList<MusicCollection> _MusicCollectionList;
        _MusicCollectionList = GetAllMusicCollectionFromDatabase(Context);
        if (_MusicCollectionList != null)
        {
            // The old list is emptied before being dropped, so a caller still holding it from
            // GetMusicCollectionList sees it become empty.
            if(MusicCollectionList != null)
                MusicCollectionList.clear();
            MusicCollectionList = _MusicCollectionList;
        }
    }
    /**
     * True once any list has been assigned, even an empty one.
     */
    public boolean HasInitialized()
    {
        return  MusicCollectionList != null;
    }

    /**
     * Returns the live list object, not a copy, so callers see later additions, removals and
     * moves.
     */
    public ArrayList<MusicCollection> GetMusicCollectionList()
    {
        return  MusicCollectionList;
    }
    /**
     * Unlike IsNotEmpty, this needs a loaded list; on a null list the size call throws
     * NullPointerException.
     */
    public int GetSize() { return MusicCollectionList.size(); }
    public boolean IsNotEmpty() { return !(MusicCollectionList == null || MusicCollectionList.isEmpty()); }
    /**
     * Writes the in-memory list over the MusicCollectionList table in list order. An empty list is
     * left unwritten, because SaveAllMusicCollectionListToDataBase returns early for it.
     */
    public void SaveMusicCollectionList(Context Context)
    {
        if (MusicCollectionList != null)
            SaveAllMusicCollectionListToDataBase(Context, MusicCollectionList);
    }

    /**
     * Linear scan using case-sensitive String.equals; returns the first collection whose Name
     * matches. Returns null when Name is null, when nothing is loaded, or when nothing matches.
     */
    public MusicCollection GetMusicCollectionFromName(String Name)
    {
        if (Name == null || MusicCollectionList == null || MusicCollectionList.isEmpty())
            return null;
        MusicCollection MusicCollection;
        for (final Iterator<MusicCollection> I = MusicCollectionList.iterator(); I.hasNext(); )
        {
            if (Name.equals((MusicCollection = I.next()).Name))
                return  MusicCollection;
        }
        return  null;
    }

    /**
     * Bounds-checked access: for a list of 3 entries, Index 3 or -1 gives null instead of
     * throwing.
     */
    public MusicCollection GetMusicCollectionFromIndex(int Index)
    {
        if (!IsNotEmpty()||Index < 0 || Index >= MusicCollectionList.size())
            return null;
        return  MusicCollectionList.get(Index);
    }
    /**
     * Moves one entry and saves the new order. Example with [A, B, C, D], From 0, To 2: removing A
     * leaves [B, C, D], and inserting at 2 gives [B, C, A, D]. Both indexes must be below the list
     * size, otherwise nothing happens; callers pass values from 0 upward.
     */
    public void DragMusicCollectionToNewPosition(Context Context, int From, int To)
    {
        if (IsNotEmpty())
        {
            int Size = MusicCollectionList.size();
            if (From < Size && To < Size)
            {
                MusicCollection MusicCollection = MusicCollectionList.get(From);
                MusicCollectionList.remove(From);
                MusicCollectionList.add(To, MusicCollection);
                SaveMusicCollectionList(Context);
            }
        }
    }
    /**
     * Matches by Name with String.equals, not by object identity, so a separate MusicCollection
     * carrying an existing name counts as present.
     */
    public boolean HasMusicCollectionFromList(MusicCollection MusicCollection1)
    {
        if (MusicCollection1 == null || MusicCollection1.Name == null || MusicCollectionList == null)
            return false;
        MusicCollection _MusicCollection;
        String MusicCollectionName = MusicCollection1.Name;
        for (int I = 0 ; I < MusicCollectionList.size(); I++)
        {
            _MusicCollection = MusicCollectionList.get(I);
            if (MusicCollectionName.equals(_MusicCollection.Name))
                return  true;
        }
        return  false;
    }

    /**
     * Checks only for the per-collection database file under the app's database directory; the
     * MusicCollectionList row is not consulted. Any exception is shown and reported as false.
     */
    public static boolean IsMusicCollectionDataBaseExists(Context Context1, String Name)
    {
        if (Context1 == null || Name == null || Name.isEmpty())
            return false;
        try {
            // Same naming rule used throughout this class: a collection named Rock maps to the
            // database [MusicCollection]_Rock.
            String DataBaseName = "[MusicCollection]_" + Name;
            File DataBaseFile = Context1.getDatabasePath(DataBaseName);
            if (DataBaseFile.exists())
                return true;
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        }
        return false;
    }

    /**
     * Name must not be null. Rejects names containing any of % / \ " ? *, since the name becomes
     * part of a database file name; for example "Rock/Pop" is refused.
     */
    public static boolean IsLegitimateName(String Name)
    {
        return  !Name.contains("%") && !Name.contains("/") && !Name.contains("\\")
                && !Name.contains("\"") && !Name.contains("?") && !Name.contains("*") ;
    }
    /**
     * Exact complement of IsLegitimateName over the same six characters; the create and write
     * paths use this form.
     */
    public static boolean IsNotLegitimateName(String Name)
    {
        return  Name.contains("%") || Name.contains("/") || Name.contains("\\")
                || Name.contains("\"") || Name.contains("?") || Name.contains("*");
    }

    /**
     * Opens the shared "Data" database and turns each MusicCollectionList row into a
     * MusicCollection, in row order. Returns null only when Context is null. On any exception the
     * alert is shown and the list built so far is returned, so an error yields an empty or partial
     * list rather than null.
     */
    public ArrayList<MusicCollection> GetAllMusicCollectionFromDatabase(Context Context)
    {
        if (Context == null) return null;
        ArrayList<MusicCollection> AllMusicCollectionList = new ArrayList<>();
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getReadableDatabase();
            String SelectQuery = "SELECT Name, Count, Duration, Size, OrderMethod FROM MusicCollectionList;";
            Cursor1 = DB.rawQuery(SelectQuery, null);
            if (Cursor1 != null) {
                int NameIndex = Cursor1.getColumnIndexOrThrow("Name");
                int CountIndex = Cursor1.getColumnIndexOrThrow("Count");
                int DurationIndex = Cursor1.getColumnIndexOrThrow("Duration");
                int SizeIndex = Cursor1.getColumnIndexOrThrow("Size");
                int OrderMethodIndex = Cursor1.getColumnIndexOrThrow("OrderMethod");
                while (Cursor1.moveToNext()) {
                    String Name = Cursor1.getString(NameIndex);
                    int Count = Cursor1.getInt(CountIndex);
                    long Duration = Cursor1.getLong(DurationIndex);
                    long Size = Cursor1.getInt(SizeIndex);
                    String OrderMethod = Cursor1.getString(OrderMethodIndex);
                    MusicCollection MusicCollection = new MusicCollection(Name, Count, Duration, Size, OrderMethod);
                    AllMusicCollectionList.add(MusicCollection);
                }
            }
        } catch (Exception E) {
            Utils.showAlertMessage("从数据库中读取歌单时出错：\n" + E.toString());
            E.printStackTrace();
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return  AllMusicCollectionList;
    }

    /**
     * Registers a collection and makes sure its song database exists. Name picks the database
     * file, while MusicCollection1 supplies the row written to MusicCollectionList. Names caught
     * by IsNotLegitimateName are refused with an alert, and nothing is created.
     */
    public void CreateMusicCollectionDataBase(Context Context1, String Name, MusicCollection MusicCollection1)
    {
        if (Context1 == null || Name == null || Name.isEmpty() || MusicCollection1 == null)
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
        if(IsNotLegitimateName(Name)){
            Utils.showAlertMessage("非法歌单名称", 0);
            return ;
            }
            String DataBaseName = "[MusicCollection]_" + Name;
            File DataBaseFile = Context1.getDatabasePath(DataBaseName);
            // An existing file is reused rather than recreated. If no listed collection has this
            // name, the entry is registered; otherwise nothing is written. Either way the method
            // returns without touching the file.
            if (DataBaseFile.exists()) {
                if(!HasMusicCollectionFromList(MusicCollection1))
                {
                    ArrayList<Music> MusicList = GetAllMusicFromMusicCollectionDataBase(Context1, MusicCollection1.Name);
                    if (MusicList != null) {
                        // The stored songs are counted only to set Count; Duration and Size keep
                        // whatever MusicCollection1 already holds.
                        MusicCollection1.Count = MusicList.size();
                        MusicList.clear();
                    }
                    WriteMusicCollectionInfoIfNotExists(Context1, MusicCollection1);
                }
                return ;
            }
            // The database is opened writable and closed right away, only so that it is in place
            // before the entry is registered.
            Helper = new SQLiteHelper(Context1, DataBaseName, 2, SQLHelper.CreateMusicCollection());
            Helper.getWritableDatabase().close();
            Helper.close();
            WriteMusicCollectionInfoIfNotExists(Context1, MusicCollection1);
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Inserts MusicCollection1 at the front of the in-memory list and writes the list to the
     * MusicCollectionList table. Despite the name, it does not check whether the name is already
     * listed. The in-memory list is loaded first if it never was.
     */
    public void WriteMusicCollectionInfoIfNotExists(Context Context, MusicCollection MusicCollection1)
    {
        if (Context == null || MusicCollection1 == null || MusicCollection1.Name == null || MusicCollection1.Name.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            if(IsNotLegitimateName(MusicCollection1.Name))
            {
                Utils.showAlertMessage("非法歌单名称", 0);
                return ;
            }
            // This lazy load lets the method run before Init. With a non-null Context the loader
            // returns a list, possibly empty.
            if(MusicCollectionList==null)
                MusicCollectionList = GetAllMusicCollectionFromDatabase(Context);
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // Empty-list case: the table is cleared and given a single row for this name with zero
            // Count, Duration and Size and a null OrderMethod. The in-memory list, meanwhile, gets
            // MusicCollection1 itself with whatever totals it carries.
            if (!IsNotEmpty()) {
                MusicCollection _MusicCollection = new MusicCollection(MusicCollection1.Name, 0, 0L, 0L, null);
                ContentValues Values = new ContentValues();
                Values.put("Name", _MusicCollection.Name);
                Values.put("Count", _MusicCollection.Count);
                Values.put("Duration", _MusicCollection.Duration);
                Values.put("Size", _MusicCollection.Size);
                Values.put("OrderMethod", _MusicCollection.OrderMethod);
                DB.beginTransaction();
                DB.delete("MusicCollectionList", null, null);
                DB.insert("MusicCollectionList", null, Values);
                DB.setTransactionSuccessful();
                DB.endTransaction();
                if(MusicCollectionList!=null)
                    MusicCollectionList.add(0, MusicCollection1);
                return ;
            }
            // Non-empty case: the new entry goes to index 0, then the table is deleted and
            // refilled from the whole list, so row order matches list order.
            MusicCollectionList.add(0, MusicCollection1);
            MusicCollection _MusicCollection = null;
            ContentValues Values = new ContentValues();
            int Size = MusicCollectionList.size();
            int Count = 0;
            // Rows are committed in chunks of 150. With 320 entries, the delete and the first 150
            // inserts commit together, then the next 150, then the last 20 at the final commit. A
            // failure after the first commit leaves only the rows already committed in the table.
            DB.beginTransaction();
            DB.delete("MusicCollectionList", null, null);
            for (int Index = 0; Index < Size; Index++) {
                _MusicCollection = MusicCollectionList.get(Index);
                Values.put("Name", _MusicCollection.Name);
                Values.put("Count", _MusicCollection.Count);
                Values.put("Duration", _MusicCollection.Duration);
                Values.put("Size", _MusicCollection.Size);
                Values.put("OrderMethod", _MusicCollection.OrderMethod);
                DB.insert("MusicCollectionList", null, Values);
                Count++;
                if (Count >= 150) {
                    Count = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        } catch (Exception E) {
        Utils.showAlertMessage(E.toString(), 1);
        } finally {
        if(Cursor1!=null)
            Cursor1.close();
        if(DB!=null)
            DB.close();
        if(Helper!=null)
            Helper.close();
        }
    }
    /**
     * Replaces every MusicCollectionList row with the given list, in its order, using the same
     * 150-row commit chunks as the other writers.
     */
    public static void SaveAllMusicCollectionListToDataBase(Context Context, ArrayList<MusicCollection> AllMusicCollectionList)
    {
        // A null or empty list returns before the database is opened, so the existing rows stay as
        // they are.
        if (Context == null || AllMusicCollectionList == null || AllMusicCollectionList.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            if (AllMusicCollectionList!=null && !AllMusicCollectionList.isEmpty()) {
                MusicCollection MusicCollection1 = null;
                ContentValues Values = new ContentValues();
                int Size = AllMusicCollectionList.size();
                int Count = 0;
                DB.beginTransaction();
                DB.delete("MusicCollectionList", null, null);
                for (int Index = 0; Index < Size; Index++) {
                    MusicCollection1 = AllMusicCollectionList.get(Index);
                    Values.put("Name", MusicCollection1.Name);
                    Values.put("Count", MusicCollection1.Count);
                    Values.put("Duration", MusicCollection1.Duration);
                    Values.put("Size", MusicCollection1.Size);
                    Values.put("OrderMethod", MusicCollection1.OrderMethod);
                    DB.insert("MusicCollectionList", null, Values);
                    Count++;
                    if (Count >= 150) {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
            }
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Overwrites the MusicCollectionList row whose Name equals MusicCollection1.Name with its
     * current fields. If no row has that name, nothing changes. The in-memory list is not touched.
     */
    public void UpdateMusicCollectionToDataBase(Context Context, MusicCollection MusicCollection1)
    {
        if (Context == null || MusicCollection1 == null)
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            ContentValues Values = new ContentValues();
            Values.put("Name", MusicCollection1.Name);
            Values.put("Count", MusicCollection1.Count);
            Values.put("Duration", MusicCollection1.Duration);
            Values.put("Size", MusicCollection1.Size);
            Values.put("OrderMethod", MusicCollection1.OrderMethod);
            DB.beginTransaction();
            DB.update("MusicCollectionList", Values, "Name=?", new String[]{String.valueOf(MusicCollection1.Name)});
            DB.setTransactionSuccessful();
            DB.endTransaction();
        } catch (Exception E) {
            Utils.showAlertMessage("更新歌单信息时出错：" + E.toString());
        } finally {
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Removes a collection in three steps: its song database file, then its MusicCollectionList
     * row, then its in-memory entry.
     */
    public void DeleteAnMusicCollectionDataBase(Context Context1, String Name)
    {
        if (Context1 == null || Name == null || Name.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try {
            String DataBaseName = "[MusicCollection]_" + Name;
            File DataBaseFile = Context1.getDatabasePath(DataBaseName);
            // When the song database file is missing, the method returns here and leaves both the
            // row and the in-memory entry in place.
            if (!DataBaseFile.exists())
                return ;
            // SQLiteDatabase.deleteDatabase removes the database file together with its journal
            // and related files.
            SQLiteDatabase.deleteDatabase(DataBaseFile);
            Helper = new SQLiteHelper(Context1, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            DB.beginTransaction();
            DB.delete("MusicCollectionList", "Name=?", new String[]{String.valueOf(Name)});
            DB.setTransactionSuccessful();
            DB.endTransaction();
            if(MusicCollectionList!=null)
            {
                // When no entry matches, the lookup gives null, and remove(null) changes the list
                // only if it holds a null element.
                MusicCollection MusicCollection = GetMusicCollectionFromName(Name);
                MusicCollectionList.remove(MusicCollection);
            }
        } catch (Exception E) {
            Utils.showAlertMessage("删除歌单时出错：" + E.toString());
        } finally {
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
    }
    /**
     * Deletes the song database file, then rewrites the whole MusicCollectionList table from
     * AllMusicCollectionList. That list should therefore already lack the deleted collection. The
     * in-memory list is not changed here.
     */
    public void _DeleteAnMusicCollectionDataBase(Context Context1, String Name, ArrayList<MusicCollection> AllMusicCollectionList)
    {
        if (Context1 == null || Name == null || Name.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            String DataBaseName = "[MusicCollection]_" + Name;
            File DataBaseFile = Context1.getDatabasePath(DataBaseName);
            if (!DataBaseFile.exists())
                return ;
            SQLiteDatabase.deleteDatabase(DataBaseFile);
            // With a null or empty list the table is not rewritten, so the deleted collection's
            // row stays.
            if (AllMusicCollectionList!=null && !AllMusicCollectionList.isEmpty()) {
                Helper = new SQLiteHelper(Context1, "Data", 2, SQLHelper.CreateBase());
                DB = Helper.getWritableDatabase();
                MusicCollection MusicCollection1 = null;
                ContentValues Values = new ContentValues();
                int Size = AllMusicCollectionList.size();
                int Count = 0;
                DB.beginTransaction();
                DB.delete("MusicCollectionList", null, null);
                for (int Index = 0; Index < Size; Index++) {
                    MusicCollection1 = AllMusicCollectionList.get(Index);
                    Values.put("Name", MusicCollection1.Name);
                    Values.put("Count", MusicCollection1.Count);
                    Values.put("Duration", MusicCollection1.Duration);
                    Values.put("Size", MusicCollection1.Size);
                    Values.put("OrderMethod", MusicCollection1.OrderMethod);
                    DB.insert("MusicCollectionList", null, Values);
                    Count++;
                    if (Count >= 150) {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
            }
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Renames a collection's song database file, then updates the MusicCollectionList row found
     * under the old Name with MusicCollection1's fields. The row's new name comes from
     * MusicCollection1.Name, not from NewName, so the two must agree for row and file to match.
     * The in-memory list is not changed here.
     */
    public void RenameForMusicCollectionDataBase(Context Context1, String Name, String NewName, MusicCollection MusicCollection1)
    {
        if (Context1 == null || Name == null || Name.isEmpty() || NewName == null || NewName.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            String DataBaseName = "[MusicCollection]_" + Name;
            File DataBaseFile = Context1.getDatabasePath(DataBaseName);
            if (!DataBaseFile.exists()) return ;
            String NewDataBaseName = "[MusicCollection]_" + NewName;
            File NewDataBaseFile = Context1.getDatabasePath(NewDataBaseName);
            // File.renameTo reports failure by returning false; the row is then left unchanged.
            if (!DataBaseFile.renameTo(NewDataBaseFile)) return ;
            Helper = new SQLiteHelper(Context1, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            //更新重命名后的歌单信息到歌单列表基表
            ContentValues Values = new ContentValues();
            Values.put("Name", MusicCollection1.Name);
            Values.put("Count", MusicCollection1.Count);
            Values.put("Duration", MusicCollection1.Duration);
            Values.put("Size", MusicCollection1.Size);
            Values.put("OrderMethod", MusicCollection1.OrderMethod);
            DB.beginTransaction();
            // The row is located by the old Name, because the new name is not yet in the table.
            DB.update("MusicCollectionList", Values, "Name=?", new String[]{String.valueOf(Name)});
            DB.setTransactionSuccessful();
            DB.endTransaction();
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Puts the given songs in front of those already stored in collection Name and rewrites its
     * Music table. It then refreshes the collection's Count, Duration and Size and saves the
     * collection list.
     */
    public void AddMusicToMusicCollectionDataBase(Context Context, String Name, Music[] MusicArraysToAdded)
    {
        if (Context == null || MusicArraysToAdded == null || MusicArraysToAdded.length <= 0)
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try {
            // Songs cannot be added to a collection the in-memory list does not contain; the
            // method returns quietly in that case.
            MusicCollection MusicCollection1 = GetMusicCollectionFromName(Name);
            if(MusicCollection1 == null)
                return ;
            //读取歌单中已有的歌曲
            ArrayList<Music> MusicList = GetAllMusicFromMusicCollectionDataBase(Context, Name);
            //新添加的歌曲排在前面，已有的歌曲接在后面
            ArrayList<Music> MusicListFiltered = new ArrayList<Music>();
            // Order example: stored [X, Y] plus added [Z] gives [Z, X, Y], written with SortIndex
            // 0, 1, 2. Null entries are dropped. Songs already stored are not filtered out, so
            // adding X again yields two X rows.
            for (Music Music1 : MusicArraysToAdded) {
                if (Music1 != null) {
                    MusicListFiltered.add(Music1);
                }
            }
            if (MusicList != null && !MusicList.isEmpty()) {
                MusicListFiltered.addAll(MusicList);
            }
            Music[] MusicArrays = MusicListFiltered.toArray(new Music[MusicListFiltered.size()]);
            if (MusicArrays == null || MusicArrays.length <= 0)
                return ;
            int _Count = 0;
            long _Duration = 0;
            long _Size = 0;

            String DataBaseName = "[MusicCollection]_" + Name;
            Helper = new SQLiteHelper(Context, DataBaseName, 2, SQLHelper.CreateMusicCollection());
            DB = Helper.getWritableDatabase();
            int SortIndex = 0, Count = 0;
            DB.beginTransaction();
            // The table is emptied and refilled starting in the first transaction chunk, so the
            // combined list replaces the old rows.
            DB.delete("Music", null, null);
            int Len = MusicArrays.length;
            ContentValues Values = new ContentValues();
            for (int Index = 0; Index < Len; Index++)
            {
                Music Music1 = MusicArrays[Index];
                if (Music1 == null)
                    continue;
                Values.put("SortIndex", SortIndex);
                Values.put("ID", Music1.Id);
                Values.put("Path", Music1.Path);
                Values.put("FileName", Music1.FileName);
                Values.put("Title", Music1.Title);
                Values.put("Artist", Music1.Artist);
                Values.put("Album", Music1.Album);
                Values.put("AlbumId", Music1.AlbumId);
                Values.put("AlbumArtist", Music1.AlbumArtist);
                Values.put("Date", Music1.Date);
                Values.put("Track", Music1.Track);
                Values.put("Disc", Music1.Disc);
                Values.put("Duration", Music1.Duration);
                Values.put("Size", Music1.Size);
                Values.put("FileModificationTime", Music1.FileModificationTime);
                Values.put("FileAdditionTime", Music1.FileAdditionTime);
                DB.insert("Music", null, Values);
                _Count++;
                // Totals come from the rows actually written. Size is summed in bytes and stored
                // below divided by 1024.
                _Duration += Music1.Duration;
                _Size += Music1.Size;
                SortIndex++;
                Count++;
                // 批量处理
                if (Count >= 150) {
                    Count = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
            // The songs database is closed before SaveMusicCollectionList opens "Data"; the
            // finally block closes both again.
            DB.close();
            Helper.close();
            MusicCollection1.Count = _Count;
            MusicCollection1.Duration = _Duration;

            // Integer division: songs of 3,145,728 and 1,048,576 bytes sum to 4,194,304, stored as
            // 4096. A zero total leaves the previous Size in place.
            if (_Size > 0)
                MusicCollection1.Size = _Size / 1024;
            SaveMusicCollectionList(Context);
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }

    /**
     * Reads every row of the collection's Music table into Music objects. Returns null for a null
     * Context or an empty Name. On an exception the alert is shown and the rows read so far are
     * returned.
     */
    public ArrayList<Music> GetAllMusicFromMusicCollectionDataBase(Context Context, String Name)
    {
        if (Context == null || Name == null || Name.isEmpty())
            return null;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        ArrayList<Music> MusicList = new ArrayList<Music>();
        try {
            String DataBaseName = "[MusicCollection]_" + Name;
            Helper = new SQLiteHelper(Context, DataBaseName, 2, SQLHelper.CreateMusicCollection());
            DB = Helper.getReadableDatabase();
            String SelectQuery = "SELECT SortIndex, ID, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime FROM Music;";
            // SortIndex is selected but not read back, so the list follows the order the query
            // returns its rows.
            Cursor1 = DB.rawQuery(SelectQuery, null);
            int IDIndex = Cursor1.getColumnIndexOrThrow("ID");
            int PathIndex = Cursor1.getColumnIndexOrThrow("Path");
            int FileNameIndex = Cursor1.getColumnIndexOrThrow("FileName");
            int TitleIndex = Cursor1.getColumnIndexOrThrow("Title");
            int ArtistIndex = Cursor1.getColumnIndexOrThrow("Artist");
            int AlbumIndex = Cursor1.getColumnIndexOrThrow("Album");
            int AlbumIdIndex = Cursor1.getColumnIndexOrThrow("AlbumId");
            int AlbumArtistIndex = Cursor1.getColumnIndexOrThrow("AlbumArtist");
            int DateIndex = Cursor1.getColumnIndexOrThrow("Date");
            int TrackIndex = Cursor1.getColumnIndexOrThrow("Track");
            int DiscIndex = Cursor1.getColumnIndexOrThrow("Disc");
            int DurationIndex = Cursor1.getColumnIndexOrThrow("Duration");
            int SizeIndex = Cursor1.getColumnIndexOrThrow("Size");
            int FileModificationTimeIndex = Cursor1.getColumnIndexOrThrow("FileModificationTime");
            int FileAdditionTimeIndex = Cursor1.getColumnIndexOrThrow("FileAdditionTime");
            while (Cursor1.moveToNext()) {
                int Id = Cursor1.getInt(IDIndex);
                String Path = Cursor1.getString(PathIndex);
                String FileName = Cursor1.getString(FileNameIndex);
                String Title = Cursor1.getString(TitleIndex);
                String Artist = Cursor1.getString(ArtistIndex);
                String Album = Cursor1.getString(AlbumIndex);
                int AlbumId = Cursor1.getInt(AlbumIdIndex);
                String AlbumArtist = Cursor1.getString(AlbumArtistIndex);
                int Date = Cursor1.getInt(DateIndex);
                int Track = Cursor1.getInt(TrackIndex);
                int Disc = Cursor1.getInt(DiscIndex);
                long Duration = Cursor1.getLong(DurationIndex);
                long Size = Cursor1.getLong(SizeIndex);
                long FileModificationTime = Cursor1.getLong(FileModificationTimeIndex);
                long FileAdditionTime = Cursor1.getLong(FileAdditionTimeIndex);
                // An empty Artist is derived from the file name.
                // MusicLibrary.withoutExtensionName(FileName) is cut at its first hyphen and
                // trimmed, so a result of "Singer - Song" gives "Singer". Without a hyphen, Title
                // is used, or "<unknown>" when Title is empty too. The derived Artist is not
                // written back to the table.
                if (Artist == null || Artist.length() == 0) {
                    Artist = MusicLibrary.withoutExtensionName(FileName);
                    int Index = Artist.indexOf("-");
                    if (Index != -1)
                        Artist = Artist.substring(0, Index).trim();
                    else Artist = Title == null || Title.length() == 0 ? "<unknown>" : Title;
                }
                Music Music1 = new Music(Id, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime);
                MusicList.add(Music1);
            }
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return MusicList;
    }
    /**
     * Replaces collection Name's Music table with MusicList in its order and recomputes Count,
     * Duration and Size the same way as AddMusicToMusicCollectionDataBase. An empty list returns
     * early, so this cannot clear a collection. The collection must be in the in-memory list.
     */
    public void SaveMusicListToMusicCollectionDataBase(Context Context, String Name, ArrayList<Music> MusicList)
    {
        if (Context == null || MusicList == null || MusicList.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
                MusicCollection MusicCollection1 = GetMusicCollectionFromName(Name);
                if(MusicCollection1 == null)
                    return ;
                int _Count = 0;
                long _Duration = 0;
                long _Size = 0;

                String DataBaseName = "[MusicCollection]_" + Name;
                Helper = new SQLiteHelper(Context, DataBaseName, 2, SQLHelper.CreateMusicCollection());
                DB = Helper.getWritableDatabase();
                int SortIndex = 0, Count = 0;
                Music[] MusicArrays = MusicList.toArray(new Music[MusicList.size()]);
                if(MusicArrays != null && MusicArrays.length >0)
                {
                    DB.beginTransaction();
                    DB.delete("Music", null, null);
                    int Len = MusicArrays.length;
                    ContentValues Values = new ContentValues();
                    for (int Index = 0; Index < Len; Index++) {
                        Music Music1 = MusicArrays[Index];
                        if (Music1 == null)
                            continue;
                        // Null entries are skipped without using up a SortIndex, so indexes stay
                        // consecutive from 0.
                        Values.put("SortIndex", SortIndex);
                        Values.put("ID", Music1.Id);
                        Values.put("Path", Music1.Path);
                        Values.put("FileName", Music1.FileName);
                        Values.put("Title", Music1.Title);
                        Values.put("Artist", Music1.Artist);
                        Values.put("Album", Music1.Album);
                        Values.put("AlbumId", Music1.AlbumId);
                        Values.put("AlbumArtist", Music1.AlbumArtist);
                        Values.put("Date", Music1.Date);
                        Values.put("Track", Music1.Track);
                        Values.put("Disc", Music1.Disc);
                        Values.put("Duration", Music1.Duration);
                        Values.put("Size", Music1.Size);
                        Values.put("FileModificationTime", Music1.FileModificationTime);
                        Values.put("FileAdditionTime", Music1.FileAdditionTime);
                        DB.insert("Music", null, Values);
                        _Count++;
                        _Duration += Music1.Duration;
                        _Size += Music1.Size;
                        SortIndex++;
                        Count++;
                        // 批量处理
                        if (Count >= 150) {
                            Count = 0;
                            DB.setTransactionSuccessful();
                            DB.endTransaction();
                            DB.beginTransaction();
                        }
                    }
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.close();
                    Helper.close();
                    MusicCollection1.Count = _Count;
                    MusicCollection1.Duration = _Duration;
                    // Same KB conversion as when adding: a byte total of 2,048,000 is stored as
                    // 2000.
                    if (_Size > 0) MusicCollection1.Size = _Size / 1024;
                    SaveMusicCollectionList(Context);
                }
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Deletes the given songs from collection Name's Music table by ID, then subtracts them from
     * the stored totals instead of recounting. Needs the in-memory list loaded and the collection
     * present in it.
     */
    public void DeleteMusicInMusicCollectionDataBase(Context Context, String Name, Music[] MusicArrays)
    {
        if (Context == null || MusicArrays == null || MusicArrays.length <= 0 || MusicCollectionList == null || MusicCollectionList.isEmpty())
            return ;
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor1 = null;
        try {
            MusicCollection MusicCollection1 = GetMusicCollectionFromName(Name);
            if(MusicCollection1 == null)
                return ;
            String DataBaseName = "[MusicCollection]_" + Name;
            Helper = new SQLiteHelper(Context, DataBaseName, 2, SQLHelper.CreateMusicCollection());
            DB = Helper.getWritableDatabase();
            DB.beginTransaction();
            //从歌单中删除选中的歌曲
            int Count = 0;
            String[] WhereArgs = new String[1];
            for (Music Music : MusicArrays) {
                if(Music==null)
                    continue;
                // Each delete removes every row carrying that ID.
                WhereArgs[0] = String.valueOf(Music.Id);
                DB.delete("Music", "ID=?", WhereArgs);
                Count++;
                if (Count >= 150) {
                    Count = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
            DB.close();
            Helper.close();
            int _Count = MusicCollection1.Count;
            long _Duration = MusicCollection1.Duration;
            // 歌单的 Size 以 KB 保存，先换算成字节再减去歌曲大小
            long _Size = MusicCollection1.Size * 1024L;
            // Totals drop once for each non-null song passed in, whether or not a row with its ID
            // existed.
            for (Music Music : MusicArrays) {
                if(Music==null)
                    continue;
                    _Count--;
                    _Duration -= Music.Duration;
                    _Size -= Music.Size;
            }
            // Clamping keeps Count and Duration from going below zero.
            MusicCollection1.Count = Math.max(0, _Count);
            MusicCollection1.Duration = Math.max(0, _Duration);
            // Example: Size 5000 KB is 5,120,000 bytes; removing a 2,048,000-byte song leaves
            // 3,072,000, stored as 3000. A result at or below zero ends as 0.
            if (_Size > 0) _Size /= 1024;
            MusicCollection1.Size = Math.max(0, _Size);
            SaveMusicCollectionList(Context);
        } catch (Exception E) {
            Utils.showAlertMessage(E.toString(), 1);
        } finally {
            if (Cursor1 != null)
                Cursor1.close();
            if (DB != null)
                DB.close();
            if (Helper != null)
                Helper.close();
        }
        return ;
    }
    /**
     * Repairs every stored collection against the songs currently held in MusicLibrary.MusicList.
     */
    public void RepairMusicCollection(Context Context)
    {
        RepairMusicCollection(Context, MusicLibrary.MusicList);
    }
    /**
     * Reads each collection listed in the "Data" database and finds its songs whose Id is absent
     * from MusicList, or whose Path differs from the library song with that Id. Those songs are
     * relinked to the first library song whose Path ends with the same file name, then the
     * collection's songs are written back. Library Path values must be non-null, since
     * equalsIgnoreCase and endsWith are called on them.
     */
    public void RepairMusicCollection(Context Context, ArrayList<Music> MusicList)
    {
        if (Context == null || MusicList == null || MusicList.isEmpty())
            return ;
        try{
            if(MusicList==null || MusicList.isEmpty())
                return ;
            Music[] MusicArray = MusicList.toArray(new Music[0]);
            if(MusicArray==null || MusicArray.length<=0)
                return ;
            // Collections come from the database, but the write-back goes through
            // SaveMusicListToMusicCollectionDataBase, which looks the name up in INSTANCE's
            // in-memory list; a collection missing there is not saved.
            ArrayList<MusicCollection> AllMusicCollectionList = INSTANCE.GetAllMusicCollectionFromDatabase(Context);
            if(AllMusicCollectionList==null || AllMusicCollectionList.isEmpty())
                return ;
            MusicCollection MusicCollection1;
            ArrayList<Music> MusicListByMusicCollection;
            Music MusicByCollection;
            boolean IsFind ;
            ArrayList<Music> NeedToSetList = new ArrayList<Music>();
            int Size= AllMusicCollectionList.size();
            for(int Index = 0 ;Index < Size ; Index ++){
                MusicCollection1 = AllMusicCollectionList.get(Index);
                if(MusicCollection1==null)
                    continue;
                MusicListByMusicCollection = INSTANCE.GetAllMusicFromMusicCollectionDataBase(Context,MusicCollection1.Name);
                if(MusicListByMusicCollection==null || MusicListByMusicCollection.isEmpty())
                    continue;
                Music[] MusicArrayByCollection = MusicListByMusicCollection.toArray(new Music[MusicListByMusicCollection.size()]);
                if(MusicArrayByCollection==null || MusicArrayByCollection.length<=0)
                    continue;
                //找出歌单中与曲库的 Id 或路径对不上的歌曲
                NeedToSetList.clear();
                // Matching example: a stored song with Id 7 at /a/x.mp3 is fine if the library
                // holds Id 7 at /A/X.MP3, since the path comparison ignores case. If the library's
                // Id 7 is at /b/x.mp3, the song is queued for relinking.
                for( int ListIndex =0;ListIndex < MusicArrayByCollection.length;ListIndex++){
                    MusicByCollection = MusicArrayByCollection[ListIndex];
                    if(MusicByCollection==null)
                        continue;
                    IsFind = false;
                    for(Music Music : MusicArray){
                        if(Music == null)
                            continue;
                        if(Music.Id == MusicByCollection.Id){
                            if (Music.Path.equalsIgnoreCase(MusicByCollection.Path)) {
                                IsFind = true;
                                break;
                            } else
                                NeedToSetList.add(MusicByCollection);
                        }
                    }
                    if(!IsFind)
                        NeedToSetList.add(MusicByCollection);
                }
                if(NeedToSetList.isEmpty())
                    continue;
                Music[] NeedToSetListArray = NeedToSetList.toArray(new Music[NeedToSetList.size()]);
                if (NeedToSetListArray==null || NeedToSetListArray.length <= 0)
                    continue;
                //按文件名在曲库中查找，并用曲库中的信息更新
                String FILEName,PATH;
                for(Music Music1 : NeedToSetListArray){
                    if(Music1==null)
                        continue;
                    // Relinking calls MusicLibrary.getFileName on the stored path and takes the
                    // first library song whose Path ends with that text. Every field listed below
                    // is copied over, including Id and ParentFolder. A song with no match keeps
                    // its old values and is still written back.
                    FILEName = MusicLibrary.getFileName(Music1.Path);
                    for(Music Music2 : MusicArray){
                        if(Music2==null)
                            continue;
                        PATH = Music2.Path;
                        if(PATH.endsWith(FILEName)){
                            Music1.Path = Music2.Path;
                            Music1.Id = Music2.Id;
                            Music1.FileName = Music2.FileName;
                            Music1.Title = Music2.Title;
                            Music1.Album = Music2.Album;
                            Music1.AlbumId = Music2.AlbumId;
                            Music1.Artist = Music2.Artist;
                            Music1.Size = Music2.Size;
                            Music1.Duration = Music2.Duration;
                            Music1.Date = Music2.Date;
                            Music1.AlbumArtist = Music2.AlbumArtist;
                            Music1.FileModificationTime = Music2.FileModificationTime;
                            Music1.FileAdditionTime = Music2.FileAdditionTime;
                            Music1.Track = Music2.Track;
                            Music1.Disc = Music2.Disc;
                            Music1.ParentFolder = Music2.ParentFolder;
                            break;
                        }
                    }
                }
                // Runs whenever at least one song was queued, so the whole collection is rewritten
                // and its Count, Duration and Size recomputed from the repaired list.
                INSTANCE.SaveMusicListToMusicCollectionDataBase(Context,MusicCollection1.Name,MusicListByMusicCollection);
                NeedToSetList.clear();
                MusicListByMusicCollection.clear();
            }
        }catch( Exception E){
            Utils.showAlertMessage("修复歌单时出错：\n" + E.toString());
        }
    }
}
