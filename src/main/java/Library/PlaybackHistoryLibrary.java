/*
 * Keeps each song's play count, total play duration and last play time in a cached static list
 * that mirrors a SQLite table named Music. The list is loaded from the table on demand, read by
 * song ID, and changed in place when a play is recorded, with each change written back as an
 * update-or-insert of that single row. Pruning drops entries whose song is no longer in the music
 * library and then rewrites the whole table from the cached list. Every database method opens its
 * own helper and database and closes both before returning, and reports errors through an alert
 * instead of throwing.
 */
package Library;

import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlaybackHistoryLibrary {

    /**
     * Shared cache of history entries, null until first loaded; the save, prune and lookup methods
     * all read or change this one list.
     */
    public static ArrayList<PlaybackHistory> GlobalPlaybackHistoryList = null;
    /**
     * Fraction between 0 and 1, kept in range by the setter below.
     */
    public static float SaveHistoryThreshold = 0.5f;

    public static void SetSaveHistoryThreshold(final float Threshold)
    {
        // Clamps to 0 to 1; for example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        SaveHistoryThreshold = Math.min(1.0f, Math.max(0.0f, Threshold));
    }

    /**
     * 初始化播放历史数据表
     */
    public static void InitPlaybackHistoryDataBase(Context Context)
    {
        if(Context == null)
        {
            return;
        }
        // Only a null or empty cache is reloaded, so an empty table is read again on every call
        // while a filled cache is kept as is.
        if(GlobalPlaybackHistoryList != null && !GlobalPlaybackHistoryList.isEmpty())
        {
            return;
        }
        GlobalPlaybackHistoryList = GetAllPlaybackHistoryListByPlaybackHistoryDataBase(Context);
    }

    /**
     * 重置播放历史数据列表
     */
    public static void ResetInitPlaybackHistoryDataBase(Context Context)
    {
        if(Context == null)
        {
            return;
        }
        // Clearing in place before replacing means any code still holding the old list reference
        // sees it emptied.
        if(GlobalPlaybackHistoryList != null && !GlobalPlaybackHistoryList.isEmpty())
        {
            GlobalPlaybackHistoryList.clear();
        }
        GlobalPlaybackHistoryList = GetAllPlaybackHistoryListByPlaybackHistoryDataBase(Context);
    }

    public static PlaybackHistory GetPlaybackHistoryByMusicID(final int Id) {
        if(GlobalPlaybackHistoryList == null)
        {
            return null;
        }
        // Loops over an array copy instead of the list's iterator, so an add to the list during
        // the loop cannot raise ConcurrentModificationException; the first entry with a matching
        // ID wins.
        for(PlaybackHistory History : GlobalPlaybackHistoryList.toArray(new PlaybackHistory[0]))
        {
            if(History.Id == Id)
            {
                return History;
            }
        }
        return null;
    }
    public static int GetPlaybackCountByMusicID(final int Id)
    {
        if(GlobalPlaybackHistoryList == null)
        {
            return 0;
        }
        // An ID with no entry, or a cache that was never loaded, gives a count of 0.
        PlaybackHistory History = GetPlaybackHistoryByMusicID(Id);
        if(History != null)
        {
            return History.PlaybackCount;
        }
        return 0;
    }
    /**
     * Synchronized on the class so two recorded plays cannot both miss the lookup and add
     * duplicate entries for one song. Only this song's row is written, not the whole table.
     * Example: an entry with count 3 and duration 120 recorded with 1 and 45 becomes count 4 and
     * duration 165.
     */
    public static synchronized void SaveAMusicPlaybackHistory(Context Context, int MusicId,final int PlaybackCount,final long PlaybackDuration)
    {
        if(Context == null)
        {
            return;
        }
        PlaybackHistory History = null;
        if(GlobalPlaybackHistoryList != null) {
            for (PlaybackHistory Item : GlobalPlaybackHistoryList.toArray(new PlaybackHistory[0])) {
                if (Item.Id == MusicId) {
                    History = Item;
                    break;
                }
            }
        }
        // A new entry starts with the given count and duration and joins the cached list. An
        // existing entry is changed in place, adding to its totals, so the cached list reflects the
        // change as well. Times are seconds since the epoch.
        if(History == null)
        {
            History = new PlaybackHistory(MusicId,PlaybackCount,PlaybackDuration,System.currentTimeMillis() / 1000L);
            // With no cache loaded, the new entry is written to the table but not kept in memory.
            if(GlobalPlaybackHistoryList != null)
                GlobalPlaybackHistoryList.add(History);
        }
        else
        {
            History.PlaybackCount += PlaybackCount;
            History.TotalPlaybackDuration += PlaybackDuration;
            History.LastPlaybackTime = System.currentTimeMillis() / 1000L;
        }
        UpdateMusicInPlaybackHistoryDataBase(Context,new PlaybackHistory[]{History});
    }

    public static void CleanDoesNotExistInHistoryMusic(Context Context)
    {
        try
        {
            // Loads the cache first so the prune has entries to check, then writes the pruned list
            // back as the full table contents.
            PlaybackHistoryLibrary.InitPlaybackHistoryDataBase(Context);
            PlaybackHistoryLibrary.CleanDoesNotExistInHistoryMusic(PlaybackHistoryLibrary.GlobalPlaybackHistoryList, MusicLibrary.MusicList);
            PlaybackHistoryLibrary.SavePlaybackHistoryToPlaybackHistoryDataBase(Context, PlaybackHistoryLibrary.GlobalPlaybackHistoryList);
        }
        catch (Exception E)
        {
            Utils.showAlertMessage(E.toString());
        }
    }

    /**
     * Removes from the history list, in place, each entry whose ID matches no song in the music
     * list. Either list being null or empty leaves the history untouched, so an unloaded library
     * never wipes the history. Example: history IDs 1, 2, 5 against songs 1 and 5 removes only the
     * entry for 2. Each entry is compared with every song, so the cost grows with the product of
     * the two sizes.
     */
    public static void CleanDoesNotExistInHistoryMusic(ArrayList<PlaybackHistory> PlaybackHistoryList,ArrayList<Music> MusicList)
    {
        if(PlaybackHistoryList == null || PlaybackHistoryList.isEmpty() || MusicList == null || MusicList.isEmpty())
        {
            return;
        }
        ArrayList<PlaybackHistory> CleanPlaybackHistoryList = new ArrayList<>();
        PlaybackHistory[] PlaybackHistoryArrays = PlaybackHistoryList.toArray(new PlaybackHistory[0]);
        Music[] MusicArrays = MusicList.toArray(new Music[0]);
        for(PlaybackHistory History : PlaybackHistoryArrays)
        {
            boolean NotExist = true;
            for (int Index = 0; Index < MusicArrays.length; Index++)
            {
                Music Item = MusicArrays[Index];
                if (Item.Id == History.Id)
                {
                    NotExist = false;
                    break;
                }
            }
            if(NotExist)
            {
                CleanPlaybackHistoryList.add(History);
            }
        }
        // Entries are collected first and removed afterwards so the list is not changed while it
        // is being checked.
        PlaybackHistoryList.removeAll(CleanPlaybackHistoryList);
    }

    /**
     * 从播放历史数据表中读取所有播放历史
     */
    public static ArrayList<PlaybackHistory> GetAllPlaybackHistoryListByPlaybackHistoryDataBase(Context Context)
    {
        if(Context == null)
        {
            return null;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Records = null;
        ArrayList<PlaybackHistory> PlaybackHistoryList = new ArrayList<>();
        try {
            // The same name, version and creation statement are used by every method here, so they
            // all open one table layout.
            Helper = new SQLiteHelper(Context, "[PlaybackHistory]", 2, SQLHelper.CreatePlaybackHistoryList());
            DB = Helper.getReadableDatabase();
            // The _id column is selected but not read; entries are built from the other four
            // columns only.
            Records = DB.rawQuery("SELECT _id, ID, PlaybackCount, TotalPlaybackDuration, LastPlaybackTime FROM Music;", null);

            //获取列索引
            int IDIndex = Records.getColumnIndexOrThrow("ID");
            // A missing column throws here and is caught below, giving an empty list.
            int PlaybackCountIndex = Records.getColumnIndexOrThrow("PlaybackCount");
            int TotalPlaybackDurationIndex = Records.getColumnIndexOrThrow("TotalPlaybackDuration");
            int LastPlaybackTimeIndex = Records.getColumnIndexOrThrow("LastPlaybackTime");

            //读取每一首播放历史
            while (Records.moveToNext())
            {
                int MusicId = Records.getInt(IDIndex);
                int PlaybackCount = Records.getInt(PlaybackCountIndex);
                long TotalPlaybackDuration = Records.getLong(TotalPlaybackDurationIndex);
                long LastPlaybackTime = Records.getLong(LastPlaybackTimeIndex);
                PlaybackHistory History = new PlaybackHistory(MusicId, PlaybackCount, TotalPlaybackDuration, LastPlaybackTime);
                PlaybackHistoryList.add(History);
            }
        }
        catch (Exception ex)
        {
            // On a failure partway through, rows read so far are still returned; the caller never
            // gets null from this path.
            Utils.showAlertMessage("读取播放历史时出错：\n" + ex.toString());
        }
        finally
        {
            // Closed in reverse order of opening: cursor, then database, then helper.
            if (Records != null)
            {
                Records.close();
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
        return PlaybackHistoryList;
    }

    /**
     * 将播放历史保存到播放历史数据表中
     */
    public static void SavePlaybackHistoryToPlaybackHistoryDataBase(Context Context, ArrayList<PlaybackHistory> PlaybackHistoryList)
    {
        if(Context == null)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Records = null;
        try {
            final int MaxSize = 150;
            Helper = new SQLiteHelper(Context, "[PlaybackHistory]", 2, SQLHelper.CreatePlaybackHistoryList());
            DB = Helper.getWritableDatabase();
            // The table is emptied before the transaction begins, so the delete commits on its
            // own; an empty list then leaves the table empty.
            DB.delete("Music", null, null);

            //保存播放历史
            int Counters = 0;
            int RowId = 0;
            // A null list throws here after the table has already been cleared, and is reported by
            // the alert.
            PlaybackHistory[] PlaybackHistoryArrays = PlaybackHistoryList.toArray(new PlaybackHistory[0]);
            if (PlaybackHistoryArrays == null || PlaybackHistoryArrays.length <= 0)
            {
                return;
            }

            // One ContentValues is reused because every row puts the same five keys, each put
            // replacing the last row's value.
            ContentValues Values = new ContentValues();
            DB.beginTransaction();
            for (PlaybackHistory History : PlaybackHistoryArrays)
            {
                if (History == null)
                {
                    continue;
                }
                // Row IDs run 0, 1, 2 and so on in list order; null entries are skipped without
                // using up an ID.
                Values.put("_id", RowId);
                Values.put("ID", History.Id);
                Values.put("PlaybackCount", History.PlaybackCount);
                Values.put("TotalPlaybackDuration", History.TotalPlaybackDuration);
                Values.put("LastPlaybackTime", History.LastPlaybackTime);
                DB.insert("Music", null, Values);
                RowId++;
                //每插入一批提交一次事务
                Counters++;
                // Commits every 150 rows and starts a new transaction; for 320 rows, commits
                // happen after 150 and 300, and the last 20 commit after the loop. Batches already
                // committed stay in the table if a later row fails.
                if (Counters >= MaxSize)
                {
                    Counters = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch (Exception ex)
        {
            Utils.showAlertMessage("保存播放历史时出错：\n" + ex.toString());
        }
        finally
        {
            if (Records != null)
            {
                Records.close();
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
     * 更新播放历史数据表中对应的项
     */
    public static void UpdateMusicInPlaybackHistoryDataBase(Context Context,PlaybackHistory[] PlaybackHistoryArrays)
    {
        if(Context == null || PlaybackHistoryArrays == null || PlaybackHistoryArrays.length <= 0)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Records = null;
        try {
            final int MaxSize = 150;
            Helper = new SQLiteHelper(Context, "[PlaybackHistory]", 2, SQLHelper.CreatePlaybackHistoryList());
            DB = Helper.getWritableDatabase();
            DB.beginTransaction();
            //保存历史
            int Counters = 0;
            ContentValues Values = new ContentValues();
            for (int Index = 0; Index < PlaybackHistoryArrays.length; Index++)
            {
                PlaybackHistory History = PlaybackHistoryArrays[Index];
                if(History == null)
                {
                    continue;
                }
                Values.put("ID", History.Id);
                Values.put("PlaybackCount", History.PlaybackCount);
                Values.put("TotalPlaybackDuration", History.TotalPlaybackDuration);
                Values.put("LastPlaybackTime", History.LastPlaybackTime);
                //不存在时插入新记录
                int Result = DB.update("Music", Values, "ID=?", new String[]{String.valueOf(History.Id)});
                if (Result == 0)
                {
                    DB.insert("Music", null, Values);
                }
                Counters++;
                // Same 150-row batching as the full save: each batch is committed before the next
                // one starts.
                if (Counters >= MaxSize)
                {
                    Counters = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch (Exception ex)
        {
            Utils.showAlertMessage("从播放历史中删除歌曲时出错：\n" + ex.toString());
        }
        finally
        {
            if (Records != null)
            {
                Records.close();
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
     * Deletes the rows for the given song IDs from the table only; the cached list is not changed.
     * Null IDs are skipped and do not count toward a batch.
     */
    public static void DeleteMusicInPlaybackHistoryDataBase(Context Context,Integer[] MusicArrays)
    {
        if(Context == null || MusicArrays == null || MusicArrays.length <= 0)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Records = null;
        try {
            final int MaxSize = 150;
            Helper = new SQLiteHelper(Context, "[PlaybackHistory]", 2, SQLHelper.CreatePlaybackHistoryList());
            DB = Helper.getWritableDatabase();
            DB.beginTransaction();
            //删除历史
            int Counters = 0;
            // The one-element argument array is reused, with its value replaced for each ID before
            // the delete.
            String[] WhereArgs = new String[1];
            for(Integer MusicID : MusicArrays)
            {
                if(MusicID == null)
                {
                    continue;
                }
                WhereArgs[0] = String.valueOf(MusicID.intValue());
                DB.delete("Music", "ID=?", WhereArgs);
                Counters++;
                if (Counters >= MaxSize)
                {
                    Counters = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch (Exception ex)
        {
            Utils.showAlertMessage("从播放历史中删除歌曲时出错：\n" + ex.toString());
        }
        finally
        {
            if (Records != null)
            {
                Records.close();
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
     * 删除播放历史数据表中的所有播放历史
     */
    public static void DeleteAllPlaybackHistoryToPlaybackHistoryDataBase(Context Context)
    {
        if(Context == null)
        {
            return;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Records = null;
        try {
            Helper = new SQLiteHelper(Context, "[PlaybackHistory]", 2, SQLHelper.CreatePlaybackHistoryList());
            DB = Helper.getWritableDatabase();
            // Clears the table only; the cached list keeps its entries until it is reset or
            // reloaded.
            DB.delete("Music", null, null);
        }
        catch (Exception ex)
        {
            Utils.showAlertMessage("删除所有播放历史时出错：\n" + ex.toString());
        }
        finally
        {
            if (Records != null)
            {
                Records.close();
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
