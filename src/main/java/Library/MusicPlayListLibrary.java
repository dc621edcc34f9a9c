/*
 * Keeps the play queue as two in-memory lists of music ids, one in set order and one that can hold
 * a shuffled copy, and stores each in its own table (PlayList and PlayList2) of the
 * "[MusicPlayList]" SQLite database. Init loads both tables and a stored flag that picks the
 * active list; the read accessors consult whichever list that flag selects. Setting or adding
 * songs changes both lists and rewrites both tables, a drag rewrites only the active one, and
 * deletes remove ids from both lists and both tables. Each database method opens and closes its
 * own helper and connection and reports errors through an alert instead of throwing.
 */
package Library;

import Util.LocalDataUtil;
import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class MusicPlayListLibrary
{
    /**
     * Shared instance; Init and SetUsePlayList2 use this class's simple name as the preference
     * group, so the flag is stored under "MusicPlayListLibrary".
     */
    public static MusicPlayListLibrary INSTANCE = new MusicPlayListLibrary();

    //////////////////////////////////////////////////
    // 播放列表

    public boolean UsePlayList2;
    /**
     * Both fields start null, so Init (or one of the Set methods) has to run before the size, id
     * and position accessors are used.
     */
    private ArrayList<Integer> PlayList;
    private ArrayList<Integer> PlayList2;

    /**
     * Reads the flag (default false) and loads both tables; when one list comes back empty it is
     * filled from the other, e.g. PlayList [3,7] with PlayList2 [] gives both [3,7]. The copy is
     * made only in memory, and the emptied table is not rewritten here.
     */
    public void Init(Context Context)
    {
        UsePlayList2 = LocalDataUtil.getBooleanData(Context, INSTANCE.getClass().getSimpleName(), "UsePlayList2", false);
        PlayList = GetMusicPlayListFromDataBase(Context);
        PlayList2 = GetMusicPlayListFromDataBase2(Context);
        // 空的先同步
        if (PlayList.isEmpty())
        {
            PlayList.addAll(PlayList2);
        }
        else if (PlayList2.isEmpty())
        {
            PlayList2.addAll(PlayList);
        }
    }

    /**
     * The field changes at once while the preference is written asynchronously, so readers in this
     * process see the new value before it is persisted.
     */
    private void SetUsePlayList2(Context Context, boolean UsePlayList2)
    {
        this.UsePlayList2 = UsePlayList2;
        LocalDataUtil.putBooleanDataASync(Context, INSTANCE.getClass().getSimpleName(), "UsePlayList2", UsePlayList2);
    }

    /**
     * Rebuilds PlayList2 from PlayList on every call, so a shuffle always starts from the set
     * order rather than the previous shuffle; a seeded Random gives a repeatable order. Only the
     * PlayList2 table is saved, and when PlayList is empty nothing is saved although the flag is
     * still switched on.
     */
    public void UseShufflePlayList(Context Context, Random Random)
    {
        SetUsePlayList2(Context, true);
        {
            PlayList2.clear();
            PlayList2.addAll(PlayList);
            if (PlayList2 != null && !PlayList2.isEmpty())
            {
                Collections.shuffle(PlayList2, Random);
                SaveMusicPlayListToDataBase2(Context, PlayList2);
                return;
            }
        }
    }

    /**
     * Only flips the flag; the shuffled list and its table stay as they are, and the next shuffle
     * rebuilds them anyway.
     */
    public void UseOriginalPlayList(Context Context)
    {
        SetUsePlayList2(Context, false);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the queue without
     * reaching the database.
     */
    public ArrayList<Integer> GetPlayList()
    {
        if (!UsePlayList2)
        {
            return PlayList;
        }
        else
        {
            return PlayList2;
        }
    }

    public boolean IsNotEmpty()
    {
        if (!UsePlayList2)
        {
            return PlayList != null && !PlayList.isEmpty();
        }
        else
        {
            return PlayList2 != null && !PlayList2.isEmpty();
        }
    }

    public int GetSize()
    {
        if (!UsePlayList2)
        {
            return PlayList.size();
        }
        else
        {
            return PlayList2.size();
        }
    }

    /**
     * Delegates to ArrayList.get, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Integer GetMusicId(int Position)
    {
        if (!UsePlayList2)
        {
            return PlayList.get(Position);
        }
        else
        {
            return PlayList2.get(Position);
        }
    }

    /**
     * Returns 0 both for a match at the front and for a missing id, so callers cannot tell the two
     * apart; for [5,9,2], searching 2 gives 2 and searching 4 gives 0.
     */
    private int _GetPlayListPosition(ArrayList<Integer> PlayList, Integer MusicIdToSearch)
    {
        if (PlayList != null)
        {
            int Position = PlayList.indexOf(MusicIdToSearch);
            if (Position < 0 || Position >= PlayList.size())
            {
                return 0;
            }
            return Position;
        }
        return 0;
    }

    /**
     * The int argument is boxed, so indexOf matches ids by value through equals.
     */
    public int GetPlayListPosition(int MusicIdToSearch)
    {
        if (!UsePlayList2)
        {
            return _GetPlayListPosition(PlayList, MusicIdToSearch);
        }
        else
        {
            return _GetPlayListPosition(PlayList2, MusicIdToSearch);
        }
    }

    /**
     * Several ids go through removeAll, which drops every occurrence; a single id goes through
     * remove(Object) because the element is an Integer, so it removes by value, not by index, and
     * only the first occurrence. For [4,8,4], deleting {4} gives [8,4] while deleting {4,9} gives
     * [8]; an empty array changes nothing.
     */
    private void _DeleteMusic(ArrayList<Integer> PlayList, Integer[] MusicIdArray)
    {
        if (PlayList != null && !PlayList.isEmpty())
        {
            if (MusicIdArray.length > 1)
            {
                PlayList.removeAll(Arrays.asList(MusicIdArray));
            }
            else if (MusicIdArray.length == 1)
            {
                PlayList.remove(MusicIdArray[0]);
            }
        }
    }

    /**
     * Applies to both lists and both tables whatever the flag says, so the two lists keep holding
     * the same songs.
     */
    public void DeleteMusic(Context Context, Integer[] MusicIdArray)
    {
        if (MusicIdArray != null)
        {
            _DeleteMusic(PlayList, MusicIdArray);
            _DeleteMusic(PlayList2, MusicIdArray);
            DeleteMusicInDataBase(Context, MusicIdArray);
            DeleteMusicInDataBase2(Context, MusicIdArray);
        }
    }

    /**
     * Removes at From and then inserts at To in the shortened list: [A,B,C,D] with From 1 and To 3
     * becomes [A,C,D] and then [A,C,D,B]. Returns false for an empty list or when either index is
     * not below the size, so the caller skips the save.
     */
    public boolean _DragToNewPosition(ArrayList<Integer> PlayList, int From, int To)
    {
        if (PlayList != null && !PlayList.isEmpty())
        {
            int Size = PlayList.size();
            if (From < Size && To < Size)
            {
                Integer MusicID = PlayList.get(From);
                PlayList.remove(From);
                PlayList.add(To, MusicID);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the active list and its table are reordered; the other list keeps its order.
     */
    public void DragToNewPosition(Context Context, int From, int To)
    {
        if (!UsePlayList2)
        {
            if (_DragToNewPosition(PlayList, From, To))
            {
                SaveMusicPlayListToDataBase(Context, PlayList);
            }
        }
        else
        {
            if (_DragToNewPosition(PlayList2, From, To))
            {
                SaveMusicPlayListToDataBase2(Context, PlayList2);
            }
        }
    }

    /**
     * Rebuilds both lists from MusicLibrary.MusicList in library order, switches back to the
     * set-order list and saves both tables. Null entries are skipped; when the playing id appears
     * more than once the last match wins, and when it is absent 0 is returned. A null library list
     * returns 0 with nothing changed.
     */
    public int SetPlayListByMusicList(Context Context, int PlayingMusicId)
    {
        ArrayList<Music> MusicList = MusicLibrary.MusicList;
        if (MusicList == null)
        {
            return 0;
        }
        SetUsePlayList2(Context, false);
        if (PlayList == null)
        {
            PlayList = new ArrayList<>();
        }
        else
        {
            PlayList.clear();
        }
        if (PlayList2 == null)
        {
            PlayList2 = new ArrayList<>();
        }
        else
        {
            PlayList2.clear();
        }
        int Position = 0;
        if (!MusicList.isEmpty())
        {
            // Iterates over an array snapshot of the shared library list rather than over the list
            // itself.
            Music[] MusicArray = MusicList.toArray(new Music[MusicList.size()]);
            for (int Index = 0; Index < MusicArray.length; Index++)
            {
                Music musicData = MusicArray[Index];
                if (musicData != null)
                {
                    PlayList.add(musicData.Id);
                    PlayList2.add(musicData.Id);
                    if (musicData.Id == PlayingMusicId)
                    {
                        Position = Index;
                    }
                }
            }
        }
        SaveMusicPlayListToDataBase(Context, PlayList);
        SaveMusicPlayListToDataBase2(Context, PlayList2);
        return Position;
    }

    /**
     * Same reset as SetPlayListByMusicList but from the caller's ids, copied as given. The
     * returned position is the first match found by _GetPlayListPosition, or 0 when the id is
     * absent.
     */
    public int SetPlayList(Context Context, ArrayList<Integer> MusicIds, int PlayingMusicId)
    {
        if (MusicIds == null)
        {
            return 0;
        }
        SetUsePlayList2(Context, false);
        if (PlayList == null)
        {
            PlayList = new ArrayList<>();
        }
        else
        {
            PlayList.clear();
        }
        if (PlayList2 == null)
        {
            PlayList2 = new ArrayList<>();
        }
        else
        {
            PlayList2.clear();
        }
        PlayList.addAll(MusicIds);
        PlayList2.addAll(MusicIds);
        SaveMusicPlayListToDataBase(Context, PlayList);
        SaveMusicPlayListToDataBase2(Context, PlayList2);
        return _GetPlayListPosition(PlayList, PlayingMusicId);
    }

    /**
     * Moves or inserts MusicIdToAdd just after LastAddedId so that repeated adds form a chain. For
     * [A,B,C,X] with A last added, adding X removes X to get [A,B,C], finds A at 0 and inserts at
     * 1, giving [A,X,B,C] and returning X; adding Y next gives [A,X,Y,B,C]. When LastAddedId is
     * not in the list, the song returns to its old index if it had one (otherwise nothing is
     * added) and LastAddedId is returned unchanged.
     */
    public Integer _AddMusicInPlayList(ArrayList<Integer> PlayList, final int MusicIdToAdd, Integer LastAddedId)
    {
        if (PlayList != null && LastAddedId != MusicIdToAdd)
        {
            // Removing any existing copy first means the song is moved, not duplicated.
            int RemovePosition = PlayList.indexOf(MusicIdToAdd);
            if (RemovePosition >= 0 && RemovePosition < PlayList.size())
            {
                PlayList.remove(RemovePosition);
            }
            // 插到上次添加的歌曲后面
            int AddPosition = PlayList.indexOf(LastAddedId);
            if (AddPosition >= 0)
            {
                // When LastAddedId is the last item, the song is appended. For [A,B,C]
                // with C last added, X goes in at 3, giving [A,B,C,X].
                if (AddPosition + 1 <= PlayList.size())
                {
                    AddPosition++;
                }
                PlayList.add(AddPosition, MusicIdToAdd);
                LastAddedId = MusicIdToAdd;
            }
            else if (RemovePosition >= 0)
            {
                PlayList.add(RemovePosition, MusicIdToAdd);
            }
        }
        return LastAddedId;
    }

    /**
     * Needs the active list to be non-empty and the song to differ from the last one added. Both
     * lists are updated with the same anchor, so the song lands after that anchor in each list
     * even when their orders differ. Both tables are rewritten, and the active list's result is
     * returned so the caller can pass it back as the next LastAddedId.
     */
    public Integer AddMusicInPlayList(Context Context, final int MusicIdToAdd, Integer LastAddedId)
    {
        // 是否存在->是否同一首
        if (IsNotEmpty() && LastAddedId != MusicIdToAdd)
        {
            // 播放列表1
            Integer result1 = _AddMusicInPlayList(PlayList, MusicIdToAdd, LastAddedId);
            // 播放列表2
            Integer result2 = _AddMusicInPlayList(PlayList2, MusicIdToAdd, LastAddedId);
            SaveMusicPlayListToDataBase(Context, PlayList);
            SaveMusicPlayListToDataBase2(Context, PlayList2);
            if (!UsePlayList2)
            {
                return result1;
            }
            else
            {
                return result2;
            }
        }
        return LastAddedId;
    }

    //////////////////////////////////////////////////
    // 数据库 PlayList 操作

    public ArrayList<Integer> GetMusicPlayListFromDataBase(Context Context)
    {
        // A null Context returns null instead of an empty list. On any error the alert is shown
        // and the ids read so far are returned, which may be an empty list.
        if (Context == null)
        {
            return null;
        }
        ArrayList<Integer> Result = new ArrayList<>();
        SQLiteDatabase DB = null;
        SQLiteHelper Helper = null;
        Cursor Cursor = null;
        try
        {
            // Runs only when the stored version is below 2: it renames the older Music table to
            // PlayList and then executes the statements from CreateMusicPlayList to create the
            // version 2 tables.
            SQLiteHelper.OnUpgradeSQLiteDatabaseCallback UpgradeSQLiteDatabaseCallback = new SQLiteHelper.OnUpgradeSQLiteDatabaseCallback()
            {
                @Override
                public void OnCallback(SQLiteDatabase DB, int OldVersion, int NewVersion)
                {
                    if (OldVersion < 2)
                    {
                        // 旧版本的表名为 Music
                        String SQL = "ALTER TABLE Music RENAME TO PlayList;";
                        DB.execSQL(SQL);
                        // 创建版本 2 的表
                        for (String _SQL : SQLHelper.CreateMusicPlayList())
                        {
                            DB.execSQL(_SQL);
                        }
                    }
                }
            };
            // Database name "[MusicPlayList]" at version 2; the same name and version are used by
            // every method below.
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList(), null, UpgradeSQLiteDatabaseCallback);
            DB = Helper.getWritableDatabase();
            // ｜ 排序 ｜ ID ｜
            Cursor = DB.rawQuery("SELECT SortIndex, ID FROM PlayList;", null);
            // Throws when the ID column is missing, which the catch below turns into an alert.
            int ID = Cursor.getColumnIndexOrThrow("ID");
            while (Cursor.moveToNext())
            {
                Result.add(Cursor.getInt(ID));
            }
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("读取播放列表时出错：\n" + E.toString());
        }
        finally
        {
            // The cursor, database and helper are each closed here, on success as well as on
            // failure.
            if (Cursor != null)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
        return Result;
    }

    /**
     * Replaces the whole table: every row is deleted, then one row is inserted per non-null id
     * with SortIndex set to that id's index in the list. A skipped null still advances Index, so
     * SortIndex can have gaps, and an empty list leaves the table empty.
     */
    public void SaveMusicPlayListToDataBase(Context Context, ArrayList<Integer> PlayList)
    {
        if (Context == null || PlayList == null)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        boolean HasCursor = false;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList());
            DB = Helper.getWritableDatabase();
            // 数据库操作
            DB.delete("PlayList", null, null);
            if (!PlayList.isEmpty())
            {
                Integer[] MusicIdArrays = PlayList.toArray(new Integer[PlayList.size()]);
                ContentValues Values = new ContentValues();
                int Count = 0;
                // Inserts are grouped into transactions; the delete above runs before any of them.
                DB.beginTransaction();    //手动设置开始事务
                for (int Index = 0; Index < MusicIdArrays.length; Index++)
                {
                    Integer MusicId = MusicIdArrays[Index];
                    if (MusicId != null)
                    {
                        Values.put("SortIndex", Index);
                        Values.put("ID", MusicId);
                        DB.insert("PlayList", null, Values);
                        Count++;
                        // 每 150 条提交一次事务
                        if (Count >= 150)
                        {
                            Count = 0;
                            DB.setTransactionSuccessful();
                            DB.endTransaction();  //处理完成
                            DB.beginTransaction();
                        }
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();  //处理完成
            }
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("保存播放列表时出错：\n" + E.toString());
        }
        finally
        {
            if (HasCursor)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * Does nothing for a null Context or a null or empty array. Each non-null id is bound as a
     * string argument to "ID=?", so every row with that id is removed, and the single-element Args
     * array is reused for each delete.
     */
    public void DeleteMusicInDataBase(Context Context, Integer[] MusicArrays)
    {
        if (Context == null || MusicArrays == null || MusicArrays.length <= 0)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        boolean HasCursor = false;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList());
            DB = Helper.getWritableDatabase();
            // 数据库操作
            int Count = 0;
            String[] Args = new String[1];
            DB.beginTransaction();    //手动设置开始事务
            for (int Index = 0; Index < MusicArrays.length; Index++)
            {
                Integer MusicId = MusicArrays[Index];
                if (MusicId != null)
                {
                    Args[0] = String.valueOf(MusicId);
                    DB.delete("PlayList", "ID=?", Args);
                    Count++;
                    // 每 150 条提交一次事务
                    if (Count >= 150)
                    {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();  //处理完成
                        DB.beginTransaction();
                    }
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();  //处理完成
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("从播放列表中删除歌曲时出错：\n" + E.toString());
        }
        finally
        {
            if (HasCursor)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
    }


    //////////////////////////////////////////////////
    // 数据库 PlayList2 操作

    public ArrayList<Integer> GetMusicPlayListFromDataBase2(Context Context)
    {
        // Reads PlayList2 the same way as the first reader, but without an upgrade callback; a
        // null Context returns null and an error returns what was read so far.
        if (Context == null)
        {
            return null;
        }
        ArrayList<Integer> Result = new ArrayList<>();
        SQLiteDatabase DB = null;
        SQLiteHelper Helper = null;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList());
            DB = Helper.getWritableDatabase();
            // ｜ 排序 ｜ ID ｜
            Cursor = DB.rawQuery("SELECT SortIndex, ID FROM PlayList2;", null);
            int ID = Cursor.getColumnIndexOrThrow("ID");
            while (Cursor.moveToNext())
            {
                Result.add(Cursor.getInt(ID));
            }
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("读取播放列表时出错：\n" + E.toString());
        }
        finally
        {
            if (Cursor != null)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
        return Result;
    }

    /**
     * Mirrors SaveMusicPlayListToDataBase for the PlayList2 table, including the full delete, the
     * SortIndex taken from the list index and the 150-row batches; the PlayList parameter hides
     * the field of the same name.
     */
    public void SaveMusicPlayListToDataBase2(Context Context, ArrayList<Integer> PlayList)
    {
        if (Context == null || PlayList == null)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        boolean HasCursor = false;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList());
            DB = Helper.getWritableDatabase();
            // 数据库操作
            DB.delete("PlayList2", null, null);
            if (!PlayList.isEmpty())
            {
                Integer[] MusicIdArrays = PlayList.toArray(new Integer[PlayList.size()]);
                ContentValues Values = new ContentValues();
                int Count = 0;
                DB.beginTransaction();    //手动设置开始事务
                for (int Index = 0; Index < MusicIdArrays.length; Index++)
                {
                    Integer MusicId = MusicIdArrays[Index];
                    if (MusicId != null)
                    {
                        Values.put("SortIndex", Index);
                        Values.put("ID", MusicId);
                        DB.insert("PlayList2", null, Values);
                        Count++;
                        // 每 150 条提交一次事务
                        if (Count >= 150)
                        {
                            Count = 0;
                            DB.setTransactionSuccessful();
                            DB.endTransaction();  //处理完成
                            DB.beginTransaction();
                        }
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();  //处理完成
            }
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("保存播放列表时出错：\n" + E.toString());
        }
        finally
        {
            if (HasCursor)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * Mirrors DeleteMusicInDataBase for the PlayList2 table; DeleteMusic calls both so the two
     * tables drop the same ids.
     */
    public void DeleteMusicInDataBase2(Context Context, Integer[] MusicArrays)
    {
        if (Context == null || MusicArrays == null || MusicArrays.length <= 0)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        boolean HasCursor = false;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "[MusicPlayList]", 2, SQLHelper.CreateMusicPlayList());
            DB = Helper.getWritableDatabase();
            // 数据库操作
            int Count = 0;
            String[] Args = new String[1];
            DB.beginTransaction();    //手动设置开始事务
            for (int Index = 0; Index < MusicArrays.length; Index++)
            {
                Integer MusicId = MusicArrays[Index];
                if (MusicId != null)
                {
                    Args[0] = String.valueOf(MusicId);
                    DB.delete("PlayList2", "ID=?", Args);
                    Count++;
                    // 每 150 条提交一次事务
                    if (Count >= 150)
                    {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();  //处理完成
                        DB.beginTransaction();
                    }
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();  //处理完成
        }
        catch (Exception E)
        {
            Utils.showAlertMessage("从播放列表中删除歌曲时出错：\n" + E.toString());
        }
        finally
        {
            if (HasCursor)
            {
                Cursor.close();
            }
            if (DB != null)
            {
                DB.close();
            }
            if (Helper != null)
            {
                Helper.close();
            }
        }
    }

}
