/*
 * Keeps the song library in shared static state and moves it to and from the Music, Album,
 * SortOrder and path tables of the "Data" database. The static state is the song list, the scan
 * and exclude folder lists, and the per-ID sort settings. A full update scans the selected
 * folders, groups songs into albums and artists, then rewrites those tables. A fast update
 * compares a fresh scan with the previous list by song ID and writes only added, changed or
 * removed rows. Reading fills MusicList, sorts it with setting 0 and returns it keyed by ID, and
 * the read and update entry points call Init first so paths and sort settings are loaded.
 */
package Library;

import Util.Sort.SortOrderUtils;
import Util.TimeConsumingCalculation;
import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MusicLibrary
{
    /**
     * Shared instance used only for the instance methods of this class. Every other member is
     * static and works directly on the static fields below, so all callers see the same list and
     * settings.
     */
    public static MusicLibrary INSTANCE = new MusicLibrary();

    /**
     * 音乐列表
     */
    public static ArrayList<Music> MusicList = new ArrayList<>();

    /**
     * 选择的路径（扫描此路径中的音频文件）
     */
    public static String[] SelectedPaths = new String[0];

    /**
     * 排除的路径（不扫描此路径中的音频文件）
     */
    public static String[] ExcludedPaths = new String[0];

    /**
     * 基础音乐列表顺序，int代表需要排序的ID，string代表排序方式
     */
    public static LinkedHashMap<Integer, String> BaseMusicListOrder = new LinkedHashMap<Integer, String>();

    /**
     * 获取音乐列表中音乐总数量
     * @return 音乐总数量
     */
    public int GetNumberOfAllMusic()
    {
        // MusicList can be null after a failed scan, and this reports 0 in that case rather than
        // throwing.
        if(MusicList != null) {
            return MusicList.size();
        }
        return 0;
    }

    /**
     * 获取音乐数组
     * @return 音乐数组
     */
    public Music[] GetMusicArrray(){
        if(MusicList != null) {
            // Returns a new array, so a caller can keep iterating it even after the list is later
            // cleared or refilled. Returns null only when MusicList itself is null.
            return MusicList.toArray(new Music[MusicList.size()]);
        }
        return null;
    }

    /**
     * 初始化
     * @param Context 上下文环境
     */
    public static void Init(Context Context)
    {
        // Each setting loads only while its in-memory value is null or empty. Once paths and
        // orders exist, repeated calls make no reads for them. The artist separator setup below
        // runs on every call.
        if(SelectedPaths == null || SelectedPaths.length == 0)
        {
            GetSelectedPaths(Context);
        }
        if (ExcludedPaths == null || ExcludedPaths.length == 0)
        {
            GetExcludedPaths(Context);
        }
        ArtistSeparatorDatabase.Init(Context);

        // ReadBaseMusicListOrder performs the same emptiness test itself; this outer check only
        // saves the call.
        if(BaseMusicListOrder.isEmpty()) {
            ReadBaseMusicListOrder(Context);
        }
    }

    /**
     * 设置选择的路径
     * @param Paths 路径列表
     */
    public static void SetSelectedPaths(String[] Paths)
    {
        // Keeps the caller's array object rather than a copy, so later edits to that array show
        // through here. Nothing is written to the database until SaveSelectPaths or SavePaths
        // runs.
        SelectedPaths = Paths;
    }

    /**
     * 获取选择的路径
     * @param Context 上下文环境
     * @return 路径列表
     */
    public static String[] GetSelectedPaths(Context Context)
    {
        // The table is read only while the cached array is null or empty. With a null Context the
        // cache is returned unchanged, and it may be empty or null.
        if(SelectedPaths == null || SelectedPaths.length == 0)
        {
            if(Context == null)
            {
                return SelectedPaths;
            }
            else
            {
                SQLiteHelper Helper = null;
                SQLiteDatabase DB = null;
                Cursor Cursor = null;
                try
                {
                    // Each call opens its own helper on "Data" with version 2 and closes cursor,
                    // database and helper in finally, so no connection is held between calls.
                    Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
                    DB = Helper.getReadableDatabase();
                    Cursor = DB.rawQuery("SELECT Path FROM SelectedPaths;", null);
                    if(Cursor == null)
                    {
                        return SelectedPaths;
                    }
                    ArrayList<String> List = new ArrayList<>();
                    // Throws when the Path column is missing. The catch then reports the error,
                    // and the cached array keeps its earlier value.
                    int PathIndex = Cursor.getColumnIndexOrThrow("Path");
                    while(Cursor.moveToNext())
                    {
                        String Path = Cursor.getString(PathIndex);
                        List.add(Path);
                    }
                    // The cache is replaced only after every row has been read, so an exception
                    // part way through leaves the previous array in place.
                    SelectedPaths = List.toArray(new String[0]);
                    List.clear();
                }
                catch(Exception E)
                {
                    // Errors are shown through Utils.showAlertMessage instead of being rethrown,
                    // so the caller still receives the cached value.
                    Utils.showAlertMessage("读取路径时出错："+E.toString());
                }
                finally
                {
                    if(Cursor != null)
                    {
                        Cursor.close();
                    }
                    if(DB != null)
                    {
                        DB.close();
                    }
                    if(Helper != null)
                    {
                        Helper.close();
                    }
                }
                return SelectedPaths;
            }
        }
        return SelectedPaths;
    }

    /**
     * 保存选择的路径
     * @param Context 上下文环境
     */
    public static void SaveSelectPaths(Context Context) {
        // A null Context returns before any table is touched, so the stored list stays as it was.
        if (Context == null)
            return;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor = null;
        try {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // Every row is deleted before anything is inserted, so the stored list is always
            // replaced, never merged. When SelectedPaths is null the method returns here and
            // leaves the table empty.
            DB.delete("SelectedPaths",null,null);
            if(SelectedPaths == null) {
                return;
            }
            // One ContentValues object is reused for every row. Each put overwrites Path, so each
            // insert carries only the current path.
            ContentValues Values = new ContentValues();
            int TransactionCount = 0;
            DB.beginTransaction();
            for(int i = 0; i < SelectedPaths.length; ++i)
            {
                String Path = SelectedPaths[i];
                Values.put("Path",Path);
                DB.insert("SelectedPaths",null,Values);
                TransactionCount++;
                // After every 150 inserts the open transaction is committed and a new one is
                // started. For 320 paths, commits happen after rows 150 and 300, and the final
                // commit below covers the last 20. Batches already committed remain in the table
                // if a later insert fails.
                if (TransactionCount >= 150) {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            // Commits the last partial batch. This batch is empty when the count was an exact
            // multiple of 150.
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("保存路径时出错："+E.toString());
        }
        finally
        {
            if(Cursor != null)
            {
                Cursor.close();
            }
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 设置排除扫描的路径
     * @param Paths 路径列表
     */
    public static void SetExcludedPaths(String[] Paths)
    {
        // The exclusion-list counterpart of SetSelectedPaths. The array is stored as given and is
        // saved only by SaveExcludedPaths or SavePaths.
        ExcludedPaths = Paths;
    }

    /**
     * 获取排除扫描的路径
     * @param Context 上下文环境
     * @return 路径列表
     */
    public static String[] GetExcludedPaths(Context Context)
    {
        // Mirrors GetSelectedPaths against the ExcludedPaths table, with the same caching rule,
        // null-Context rule and error handling.
        if(ExcludedPaths == null || ExcludedPaths.length == 0)
        {
            if(Context == null)
            {
                return ExcludedPaths;
            }
            else
            {
                SQLiteHelper Helper = null;
                SQLiteDatabase DB = null;
                Cursor Cursor = null;
                try
                {
                    Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
                    DB = Helper.getReadableDatabase();
                    Cursor = DB.rawQuery("SELECT Path FROM ExcludedPaths;", null);
                    if(Cursor == null)
                    {
                        return ExcludedPaths;
                    }
                    ArrayList<String> List = new ArrayList<>();
                    int PathIndex = Cursor.getColumnIndexOrThrow("Path");
                    while(Cursor.moveToNext())
                    {
                        String Path = Cursor.getString(PathIndex);
                        List.add(Path);
                    }
                    // Replaces the cache only after all rows are read, as GetSelectedPaths does.
                    ExcludedPaths = List.toArray(new String[0]);
                    List.clear();
                }
                catch(Exception E)
                {
                    Utils.showAlertMessage("读取路径时出错："+E.toString());
                }
                finally
                {
                    if(Cursor != null)
                    {
                        Cursor.close();
                    }
                    if(DB != null)
                    {
                        DB.close();
                    }
                    if(Helper != null)
                    {
                        Helper.close();
                    }
                }
                return ExcludedPaths;
            }
        }
        return ExcludedPaths;
    }

    /**
     * 保存排除的路径
     * @param Context 上下文环境
     */
    public static void SaveExcludedPaths(Context Context)
    {
        // Runs the same delete, then batched insert, sequence as SaveSelectPaths, against the
        // ExcludedPaths table and from the ExcludedPaths field.
        if(Context == null)
            return;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // The table is cleared before the null check, so a null ExcludedPaths leaves it empty.
            DB.delete("ExcludedPaths",null,null);
            if(ExcludedPaths == null)
            {
                return;
            }
            ContentValues Values = new ContentValues();
            int TransactionCount = 0;
            DB.beginTransaction();
            for(int i = 0; i < ExcludedPaths.length; ++i)
            {
                String Path = ExcludedPaths[i];
                Values.put("Path",Path);
                DB.insert("ExcludedPaths",null,Values);
                TransactionCount++;
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("保存路径时出错："+E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 保存路径
     * @param Context 上下文环境
     * @param Name 表名
     * @param Paths 路径列表
     */
    public static void SavePaths(Context Context, String Name, String[] Paths)
    {
        // General form of the two save methods. Name selects the table and Paths supplies the
        // rows, and a null Paths empties that table. Neither static path field is read or changed.
        if(Context == null || Name == null)
        {
            return;
        }

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // Name is placed as the table name for both the delete and the inserts, not as a bound
            // argument. It therefore has to be an existing table that has a Path column.
            DB.delete(Name,null,null);
            if(Paths == null)
            {
                return;
            }
            ContentValues Values = new ContentValues();
            int TransactionCount = 0;
            DB.beginTransaction();
            for(int i = 0; i < Paths.length; ++i)
            {
                String Path = Paths[i];
                Values.put("Path",Path);
                DB.insert(Name,null,Values);
                TransactionCount++;
                // Uses the same 150-row commit batching as the other save methods.
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("保存路径时出错："+E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 操作数据库
     * @param Context 上下文环境
     */
    public void _insert(Context Context)
    {
        // Opens "Data" with its own two CREATE TABLE IF NOT EXISTS statements instead of
        // SQLHelper.CreateBase(). It then inserts one row into Music and one into Album, and
        // finally deletes every Album row. Any exception is passed to Utils.showAlertMessage with
        // a second argument of 1.
        try
        {
            String SQL = "insert into Music(Path, FileName, Title, Artist, Album, Duration) values(?, ?, ?, ?, ?, ?)";
            String[] CurrentSQL_list = {"CREATE TABLE IF NOT EXISTS Music (ID INTEGER PRIMARY KEY, Path TEXT, FileName TEXT, Title TEXT, Artist TEXT, Album TEXT, AlbumId INTEGER, AlbumArtist TEXT, Date INTEGER, Track INTEGER, Disc INTEGER, Duration INTEGER, Size INTEGER, FileModificationTime INTEGER, FileAdditionTime INTEGER);",
                                        "CREATE TABLE IF NOT EXISTS Album (ID INTEGER PRIMARY KEY, Album TEXT, Artist TEXT, Date INTEGER, Count INTEGER, Duration INTEGER, IsNotAlbum boolean, OrderMethod TEXT);"};

            SQLiteHelper Helper = new SQLiteHelper(Context, "Data", 2, CurrentSQL_list);
            SQLiteDatabase DB = Helper.getWritableDatabase();
            // The bound values fill the six placeholders in order, and Duration receives 0. This
            // Music row is not removed afterward, while the delete below empties Album.
            DB.execSQL(SQL,new Object[]{"路径","文件名","标题","艺术家","专辑",0});
            SQL = "insert into Album(Album, Artist, Date, MusicFilePath) values(?, ?, ?, ?)";
            DB.execSQL(SQL,new Object[]{"专辑名称","艺术家","日期","歌曲文件路径"});
            DB.delete("Album",null,null);
            DB.close();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString(),1);
        }
    }

    /**
     * 重命名数据库
     * @param Context 上下文环境
     * @param OldName 原名称
     * @param NewName 新名称
     */
    public static void _RenameForDataBase(Context Context, String OldName, String NewName)
    {
        try
        {
            // Context.getDatabasePath resolves both names inside the app's database directory.
            // Only thrown exceptions reach the alert, because the boolean result of renameTo is
            // not used.
            File DataBaseFile = Context.getDatabasePath(OldName);
            File NewDataBaseFile = Context.getDatabasePath(NewName);
            DataBaseFile.renameTo(NewDataBaseFile);
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString(),1);
        }
    }

    /**
     * 删除数据库
     * @param Context 上下文环境
     * @param Name 数据库名称
     */
    public static void _DeleteDataBase(Context Context, String Name)
    {
        try
        {
            // SQLiteDatabase.deleteDatabase removes the database file together with its journal
            // and related files.
            SQLiteDatabase.deleteDatabase(Context.getDatabasePath(Name));
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString(),1);
        }
    }

    /**
     * 从数据库中删除所有音乐
     * @param Context 上下文环境
     */
    public static void _DeleteMusicLibrary(Context Context)
    {
        try
        {
            // Deletes every Music row. The Album, SortOrder and path tables are left as they are.
            String SQL = "DELETE FROM Music";
            String[] CurrentSQL_list = {"CREATE TABLE IF NOT EXISTS Music (ID INTEGER PRIMARY KEY, Path TEXT, FileName TEXT, Title TEXT, Artist TEXT, Album TEXT, AlbumId INTEGER, AlbumArtist TEXT, Date INTEGER, Track INTEGER, Disc INTEGER, Duration INTEGER, Size INTEGER, FileModificationTime INTEGER, FileAdditionTime INTEGER);",
                    "CREATE TABLE IF NOT EXISTS Album (ID INTEGER PRIMARY KEY, Album TEXT, Artist TEXT, Date INTEGER, Count INTEGER, Duration INTEGER, IsNotAlbum boolean, OrderMethod TEXT);"};

            SQLiteHelper Helper = new SQLiteHelper(Context, "Data", 2, CurrentSQL_list);
            SQLiteDatabase DB = Helper.getWritableDatabase();
            DB.execSQL(SQL,new Object[0]);
            DB.close();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString(),1);
        }
    }

    /**
     * 将所有音乐添加到数据库
     * @param Context 上下文环境
     * @param HashMap 音乐HashMap
     */
    public static void _AddAllMusic(Context Context, LinkedHashMap<Integer,Music> HashMap)
    {
        try
        {
            // Each song fills only six columns. ID is not supplied, so SQLite assigns it as the
            // INTEGER PRIMARY KEY, and the song's own Id is not stored.
            String SQLAddMusic = "insert into Music(Path, FileName, Title, Artist, Album, Duration) values(?, ?, ?, ?, ?, ?)";
            String[] CurrentSQL_list = {"CREATE TABLE IF NOT EXISTS Music (ID INTEGER PRIMARY KEY, Path TEXT, FileName TEXT, Title TEXT, Artist TEXT, Album TEXT, AlbumId INTEGER, AlbumArtist TEXT, Date INTEGER, Track INTEGER, Disc INTEGER, Duration INTEGER, Size INTEGER, FileModificationTime INTEGER, FileAdditionTime INTEGER);",
                    "CREATE TABLE IF NOT EXISTS Album (ID INTEGER PRIMARY KEY, Album TEXT, Artist TEXT, Date INTEGER, Count INTEGER, Duration INTEGER, IsNotAlbum boolean, OrderMethod TEXT);"};

            SQLiteHelper Helper = new SQLiteHelper(Context, "Data", 2, CurrentSQL_list);
            SQLiteDatabase DB = Helper.getWritableDatabase();

            // Values are inserted in the map's iteration order, and null entries are skipped. Each
            // insert is its own statement, with no enclosing transaction.
            Object[] MusicArray = HashMap.values().toArray();
            Music Music = null;
            for (Object musicValue : MusicArray) {
                Music = (Music) musicValue;
                if (Music != null) {
                    DB.execSQL(SQLAddMusic,new Object[]{Music.Path,Music.FileName,Music.Title,Music.Artist,Music.Album,Music.Duration});
                }
            }
            DB.close();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString(),1);
        }
    }

    /**
     * 更新数据库中音乐
     * @param Context 上下文环境
     * @param Musics 要处理得音乐列表
     */
    public static void _UpdateMusicInDatabase_(Context Context, Music[] Musics)
    {
        // Null or empty input returns before the database is opened.
        if(Context == null || Musics == null || Musics.length == 0)
            return;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            int TransactionCount = 0;
            DB.beginTransaction();
            for(int i = 0; i < Musics.length; ++i)
            {
                Music Music = Musics[i];
                // A new ContentValues is built for each song. Track and Disc are not in it, so
                // those columns keep their stored values.
                ContentValues Values = new ContentValues();
                Values.put("Path",Music.Path);
                Values.put("FileName",Music.FileName);
                Values.put("Title",Music.Title);
                Values.put("Artist",Music.Artist);
                Values.put("Album",Music.Album);
                Values.put("AlbumId",Music.AlbumId);
                Values.put("AlbumArtist",Music.AlbumArtist);
                Values.put("Date",Music.Date);
                Values.put("Duration",Music.Duration);
                Values.put("Size",Music.Size);
                Values.put("FileModificationTime",Music.FileModificationTime);
                Values.put("FileAdditionTime",Music.FileAdditionTime);
                String Selection = "ID=?";
                String[] SelectionArgs = {String.valueOf(Music.Id)};
                // Matches rows by ID. A song with no stored row updates nothing, and nothing is
                // inserted for it.
                DB.update("Music",Values,Selection,SelectionArgs);
                TransactionCount++;
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 从数据库中删除音乐（根据ID）
     * @param Context 上下文环境
     * @param Musics 要处理得音乐列表
     */
    public static void _DeleteMusicByID(Context Context, Music[] Musics)
    {
        if(Context == null || Musics == null || Musics.length == 0)
            return;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            DB.beginTransaction();
            int TransactionCount = 0;
            for(int i = 0; i < Musics.length; ++i)
            {
                Music Music = Musics[i];
                String Selection = "ID=?";
                String[] SelectionArgs = {String.valueOf(Music.Id)};
                // Deletes one row for each song ID, and an ID with no row has no effect. Album
                // counts and durations are not adjusted here.
                DB.delete("Music",Selection,SelectionArgs);
                TransactionCount++;
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 读取音乐列表排序顺序
     * @param Context 上下文环境
     */
    public static void ReadBaseMusicListOrder(Context Context) {
        // The defaults go in before the table is read, so IDs 0 and 1 have a setting even when the
        // table is missing or empty. Any later call finds the map non-empty and returns at once. A
        // first call with a null Context therefore fixes the map at the defaults, and the table is
        // not read on later calls.
        if(BaseMusicListOrder.isEmpty())
        {
            BaseMusicListOrder.put(0,"MusicName");
            BaseMusicListOrder.put(1,"Album");
        }
        else
        {
            return;
        }

        if (Context == null)
            return;


        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getReadableDatabase();
            // Each row overwrites the default for its ID, and rows with other IDs are added. A
            // stored row (0, "Artist,ConnectionCombination_None") makes the song list sort flat by
            // artist.
            Cursor = DB.rawQuery("SELECT ID, OrderMethod FROM SortOrder;", null);
            if(Cursor == null)
            {
                return;
            }
            int IDIndex = Cursor.getColumnIndexOrThrow("ID");
            int OrderIndex = Cursor.getColumnIndexOrThrow("OrderMethod");
            while(Cursor.moveToNext())
            {
                int ID = Cursor.getInt(IDIndex);
                String Order = Cursor.getString(OrderIndex);
                BaseMusicListOrder.put(ID,Order);
            }
        }
        catch(Exception E)
        {
            // On an error the map keeps the defaults plus whatever rows were read before the
            // failure.
            Utils.showAlertMessage("读取排序顺序时出错："+E.toString());
        }
        finally
        {
            if(Cursor != null)
            {
                Cursor.close();
            }
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 更新键值，将ID:Order键值对更新写入数据库
     * @param Context 上下文环境
     * @param ID ID
     * @param Order 要添加的顺序
     */
    public static void UpdateListOrderInDatabase(Context Context,int ID, String Order)
    {
        // A null or empty Order returns without changing either the map or the table.
        if(Context == null || Order == null || Order.isEmpty())
            return;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            if(BaseMusicListOrder != null)
            {
                // The in-memory setting is changed before the write, so sorting uses the new value
                // even when the database write below fails.
                BaseMusicListOrder.put(ID, Order);
            }
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            ContentValues Values = new ContentValues();
            Values.put("ID",ID);
            Values.put("OrderMethod",Order);
            String Selection = "ID=?";
            String[] SelectionArgs = {String.valueOf(ID)};
            // Acts as an upsert: update the row for this ID, and insert one when no row matched
            // (Result is 0).
            int Result = DB.update("SortOrder",Values,Selection,SelectionArgs);
            if(Result == 0)
            {
                DB.insert("SortOrder",null,Values);
            }
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 根据排序顺序文字获取Int顺序
     * @param Order 顺序文字
     * @return 返回Int顺序
     */
    public static int GetOrderIntByOrderString(String Order)
    {
        // Unknown, null or empty names return -1, which callers treat as no sort method. The input
        // is trimmed, so " Album" taken from "X, Album" still gives 3. Values 1 to 5 compare text
        // fields. Values 6, 8 and 10 compare date, modification time and addition time ascending,
        // and 7, 9 and 11 are their descending forms. Value 12 is playback count.
        int OrderMethod = -1;
        if(Order != null && Order.length() > 0)
        {
            switch (Order.trim()) {
                case "MusicName":
                    OrderMethod = 1;
                    break;
                case "Album":
                    OrderMethod = 3;
                    break;
                case "Artist":
                    OrderMethod = 2;
                    break;
                case "AlbumArtist":
                    OrderMethod = 4;
                    break;
                case "FileName":
                    OrderMethod = 5;
                    break;
                case "Year":
                    OrderMethod = 6;
                    break;
                case "YearDescendingOrder":
                    OrderMethod = 7;
                    break;
                case "ModificationTime":
                    OrderMethod = 8;
                    break;
                case "ModificationTimeDescendingOrder":
                    OrderMethod = 9;
                    break;
                case "AdditionTime":
                    OrderMethod = 10;
                    break;
                case "AdditionTimeDescendingOrder":
                    OrderMethod = 11;
                    break;
                case "PlaybackCountOrder":
                    OrderMethod = 12;
                    break;
            }
        }
        return OrderMethod;
    }

    /**
     * 根据连接方式文字获取Int顺序
     * @param ConnectionCombination 连接方式文字
     * @return 返回Int顺序
     */
    public static int GetConnectionCombinationIntByConnectionCombinationString(String ConnectionCombination)
    {
        // 0 means sort the whole list flat. 1, 2 and 3 mean first group by album ID, artist or
        // album artist. -1 means the text is not a grouping name.
        int ConnectionCombinationMethod = -1;
        if(ConnectionCombination != null && ConnectionCombination.length() > 0)
        {
            switch (ConnectionCombination.trim()) {
                case "ConnectionCombination_None":
                    ConnectionCombinationMethod = 0;
                    break;
                case "ConnectionCombination_Album":
                    ConnectionCombinationMethod = 1;
                    break;
                case "ConnectionCombination_Artist":
                    ConnectionCombinationMethod = 2;
                    break;
                case "ConnectionCombination_AlbumArtist":
                    ConnectionCombinationMethod = 3;
                    break;
            }
        }
        return ConnectionCombinationMethod;
    }

    /**
     * 获取要对音乐列表排序的顺序等文字
     * @param OrderID ID
     * @return 返回顺序等文字
     */
    public static String GetSortOrderString(final int OrderID)
    {
        // Returns the first comma-separated part that is a known sort method. The part is returned
        // as written, not trimmed: for "ConnectionCombination_Album, Artist" the result is "
        // Artist". GetIntOrder keeps the last known method instead, so "Album,Artist" gives the
        // text "Album" but the number 2. The method returns null when the ID has no setting or no
        // part matches.
        if(BaseMusicListOrder!= null) {
            String Order = BaseMusicListOrder.get(OrderID);
            if (Order != null && Order.length() > 0) {
                String[] SortOrderMethod = Order.trim().split(",");
                if (SortOrderMethod.length > 1) {
                    for (String Method : SortOrderMethod) {
                        int Result = GetOrderIntByOrderString(Method);
                        if(Result != -1)
                        {
                            return Method;
                        }
                    }
                } else if (SortOrderMethod.length == 1) {
                    int Result = GetOrderIntByOrderString(SortOrderMethod[0]);
                    if(Result != -1)
                    {
                        return SortOrderMethod[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取要对音乐列表排序的连接方式文字
     * @param OrderID ID
     * @return 返回连接方式文字
     */
    public static String GetConnectionCombinationString(final int OrderID)
    {
        // Runs the same scan as GetSortOrderString, but for the grouping part. For
        // "Year,ConnectionCombination_Artist" it returns "ConnectionCombination_Artist".
        if(BaseMusicListOrder!= null) {
            String Order = BaseMusicListOrder.get(OrderID);
            if (Order != null && Order.length() > 0) {
                String[] SortOrderMethod = Order.trim().split(",");
                if (SortOrderMethod.length > 1) {
                    for (String Method : SortOrderMethod) {
                        int Result = GetConnectionCombinationIntByConnectionCombinationString(Method);
                        if(Result != -1)
                        {
                            return Method;
                        }
                    }
                } else if (SortOrderMethod.length == 1) {
                    int Result = GetConnectionCombinationIntByConnectionCombinationString(SortOrderMethod[0]);
                    if(Result != -1)
                    {
                        return SortOrderMethod[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取要对音乐列表排序的Int顺序
     * @param Order 顺序文字
     * @return 返回对应数字
     */
    public static int[] GetIntOrder(final String Order)
    {
        // Returns {sort method, grouping}, each -1 when absent, and a null Order for a missing ID
        // gives {-1, -1}. Each part is tried first as a sort method and only then as a grouping
        // name. A later part of the same kind overwrites an earlier one.
        // "AdditionTimeDescendingOrder,ConnectionCombination_Album" gives {11, 1}, and "Album"
        // alone gives {3, -1}.
        int OrderMethod = -1;
        int ConnectionCombinationMethod = -1;
        if(Order != null && Order.length() > 0)
        {
            String[] SortOrderMethod = Order.trim().split(",");
            if(SortOrderMethod.length > 1)
            {
                for (String Method : SortOrderMethod) {
                    int Result = GetOrderIntByOrderString(Method);
                    if(Result != -1) {
                        OrderMethod = Result;
                    }
                    else
                    {
                        Result = GetConnectionCombinationIntByConnectionCombinationString(Method);
                        if(Result != -1)
                        {
                            ConnectionCombinationMethod = Result;
                        }
                    }
                }
            }
            else if(SortOrderMethod.length == 1)
            {
                int Result = GetOrderIntByOrderString(SortOrderMethod[0]);
                if(Result != -1)
                {
                    OrderMethod = Result;
                }
                else
                {
                    Result = GetConnectionCombinationIntByConnectionCombinationString(SortOrderMethod[0]);
                    if(Result != -1)
                    {
                        ConnectionCombinationMethod = Result;
                    }
                }
            }
        }
        return new int[]{OrderMethod,ConnectionCombinationMethod};
    }

    /**
     * 对音乐列表进行排序
     * @param MusicList 要排序的音乐列表
     * @param EnableSortOrderList 是否开启用户自定义排序顺序
     * @param OrderID ID
     */
    public static void SortOrder(ArrayList<Music> MusicList,final boolean EnableSortOrderList,final int OrderID)
    {
        // Sorts the given list in place using setting OrderID. The EnableSortOrderList argument is
        // not read. Null or empty lists return unchanged.
        if(MusicList == null || MusicList.size() == 0)
        {
            return;
        }

        List<Music> List = MusicList;

        // A single SortOrderUtils serves every comparison in this call. Text fields are passed
        // through GetChineseSortByEnglishOrder, and the results are compared with compareTo.
        SortOrderUtils SortOrderUtils = new SortOrderUtils();

        int[] OrderInt;

        int OrderMethod = -1; // 顺序
        int ConnectionCombinationMethod = -1; // 连接方式
        if(BaseMusicListOrder!= null) {

            String Order = BaseMusicListOrder.get(OrderID);
            OrderInt = GetIntOrder(Order);
            OrderMethod = OrderInt[0];
            ConnectionCombinationMethod = OrderInt[1];
        }

        // Only the sort method gets a default, 1 (title). A setting without a grouping part keeps
        // -1, so neither the flat branch nor the grouping branch below runs and the list keeps its
        // incoming order. This is the case for the seeded defaults "MusicName" and "Album".
        if(OrderMethod < 0) // 小于0代表无
        {
            OrderMethod = 1; // 默认为歌曲标题排序
        }

        final int FinalOrderMethod = OrderMethod;
        final int FinalConnectionCombinationMethod = ConnectionCombinationMethod;

        // With grouping 0 the list is sorted flat, one song against another, by the chosen field.
        // Collections.sort is stable, so songs that compare equal keep their relative order.
        if(FinalConnectionCombinationMethod == 0) // 0代表不连接组合，直接排序
        {
            Collections.sort(List, new Comparator<Music>() {
                @Override
                public int compare(Music O, Music T) {
                    String CompareO, CompareT;
                    int CompareSortOrder = 0;
                    // Methods 1 to 5 compare text. An empty or null field falls back to the song's
                    // parent folder, and then to "*", so untagged songs sort among the folder
                    // names.
                    if(FinalOrderMethod > 0 && FinalOrderMethod < 6) // 按文字升序
                    {
                        CompareO = null;
                        CompareT = null;
                        switch (FinalOrderMethod)
                        {
                            case 1:
                                CompareO = O.Title;
                                CompareT = T.Title;
                                break;
                            case 2:
                                CompareO = O.Artist;
                                CompareT = T.Artist;
                                break;
                            case 3:
                                CompareO = O.Album;
                                CompareT = T.Album;
                                break;
                            case 4:
                                CompareO = O.AlbumArtist;
                                CompareT = T.AlbumArtist;
                                break;
                            case 5:
                                CompareO = O.FileName;
                                CompareT = T.FileName;
                                break;
                        }
                        if(CompareO == null || CompareO.length() == 0)
                        {
                            CompareO = (O.ParentFolder != null && O.ParentFolder.length() > 0) ? O.ParentFolder : "*";
                        }
                        if(CompareT == null || CompareT.length() == 0)
                        {
                            CompareT = (T.ParentFolder != null && T.ParentFolder.length() > 0) ? T.ParentFolder : "*";
                        }
                        CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                    }
                    else if(FinalOrderMethod >= 6) // 按数值排序
                    {
                        // Methods 6 to 12 compare longs. Descending order flips the result signs
                        // instead of swapping the arguments, and equal values return 0.
                        boolean DescendingOrder = false;
                        long CompareL, CompareR; // 降序时比较结果取反
                        switch (FinalOrderMethod)
                        {
                            case 6:
                                CompareL = O.Date;
                                CompareR = T.Date;
                                break;
                            case 7:
                                CompareL = O.Date;
                                CompareR = T.Date;
                                DescendingOrder = true;
                                break;
                            case 8:
                                CompareL = O.FileModificationTime;
                                CompareR = T.FileModificationTime;
                                break;
                            case 9:
                                CompareL = O.FileModificationTime;
                                CompareR = T.FileModificationTime;
                                DescendingOrder = true;
                                break;
                            case 10:
                                CompareL = O.FileAdditionTime;
                                CompareR = T.FileAdditionTime;
                                break;
                            case 11:
                                CompareL = O.FileAdditionTime;
                                CompareR = T.FileAdditionTime;
                                DescendingOrder = true;
                                break;
                            // Counts come from PlaybackHistoryLibrary and are looked up twice per
                            // comparison. The most-played songs come first. When both counts are 0
                            // the comparison uses modification time, still descending, so unplayed
                            // songs list from newest to oldest modification.
                            case 12:
                                CompareL = PlaybackHistoryLibrary.GetPlaybackCountByMusicID(O.Id);
                                CompareR = PlaybackHistoryLibrary.GetPlaybackCountByMusicID(T.Id);
                                if(CompareL == 0 && CompareR == 0)
                                {
                                    CompareL = O.FileModificationTime;
                                    CompareR = T.FileModificationTime;
                                }
                                DescendingOrder = true;
                                break;
                            // Any other value from 6 upward compares modification time ascending.
                            default:
                                CompareL = O.FileModificationTime;
                                CompareR = T.FileModificationTime;
                        }

                        if(!DescendingOrder) {
                            if (CompareL < CompareR) {
                                CompareSortOrder = -1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = 1;
                            }
                        }
                        else {
                            if (CompareL < CompareR) {
                                CompareSortOrder = 1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = -1;
                            }
                        }
                    }
                    return CompareSortOrder;
                }
            });
        }
        // Grouping takes four steps. Songs are gathered into groups by key, each group is sorted
        // internally, the groups are ordered by their first song using the chosen sort method, and
        // finally the list is rebuilt group by group.
        if(FinalConnectionCombinationMethod > 0 && FinalConnectionCombinationMethod <= 3) {
            ArrayList<ArrayList<Music>> AllCombinationList = new ArrayList<>();

            // Works on an array snapshot because the list is cleared and refilled at the end.
            Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
            boolean[] HasBeenReadFlag = new boolean[Musics.length];

            for (int i = 0; i < Musics.length; ++i) {
                Music Music = Musics[i];
                if (Music != null) {
                    // The flag marks songs already placed in a group, so each song lands in
                    // exactly one group. Each group starts with the earliest unplaced song. Every
                    // candidate is checked against that first song, so finding a group costs O(n²)
                    // comparisons overall.
                    if (!HasBeenReadFlag[i]) {
                        HasBeenReadFlag[i] = true;
                        ArrayList<Music> CombinationList = new ArrayList<>();
                        CombinationList.add(Music);
                        // The scan runs over the whole array, but every earlier position is
                        // already flagged, so in effect only later songs can join.
                        for (int iT = 0; iT < Musics.length; ++iT) {
                            Music t = Musics[iT];
                            if (t != null) {
                                if (t != Music) {
                                    if (!HasBeenReadFlag[iT]) {
                                        boolean IsCanAdd = false;
                                        switch (FinalConnectionCombinationMethod) {
                                            // Album grouping requires the two AlbumId values to be
                                            // exactly equal.
                                            case 1: {
                                                int AlbumID = Music.AlbumId;
                                                int AlbumIDR = t.AlbumId;
                                                if (AlbumIDR == AlbumID) {
                                                    IsCanAdd = true;
                                                }
                                                break;
                                            }
                                            // Artist and album-artist grouping compare
                                            // case-insensitively. A null value on either song
                                            // never matches, so each song with a null artist forms
                                            // a group of its own.
                                            case 2: {
                                                String Artist = Music.Artist;
                                                String ArtistR = t.Artist;
                                                if (ArtistR != null && ArtistR.equalsIgnoreCase(Artist)) {
                                                    IsCanAdd = true;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                String AlbumArtist = Music.AlbumArtist;
                                                String AlbumArtistR = t.AlbumArtist;
                                                if (AlbumArtistR != null && AlbumArtistR.equalsIgnoreCase(AlbumArtist)) {
                                                    IsCanAdd = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (IsCanAdd) {
                                            HasBeenReadFlag[iT] = true;
                                            CombinationList.add(t);
                                        }
                                    }
                                }
                            }
                        }

                        AllCombinationList.add(CombinationList);
                    }
                }
            }

            int CombinationListSize = AllCombinationList.size();
            // Each group is sorted internally before the groups are ordered, because the group
            // order below depends on the song that ends up first.
            for (int i = 0; i < CombinationListSize; ++i) {
                ArrayList<Music> CombinationList = AllCombinationList.get(i);
                if (CombinationList != null) {
                    Collections.sort(CombinationList, new Comparator<Music>() {
                        @Override
                        public int compare(Music O, Music T) {
                            String CompareO, CompareT;
                            int CompareSortOrder = 0;
                            switch (FinalConnectionCombinationMethod) {
                                case 1: {
                                    // The track key is Track + 1000 × Disc (a negative disc
                                    // counts as 0), so songs go in disc then track order: disc
                                    // 0 track 5 gives 5, disc 1 track 5 gives 1005, and disc 2
                                    // track 3 gives 2003.
                                    int MusicOTrack = O.Track + (1000 * Math.max(0, O.Disc));
                                    int MusicTTrack = T.Track + (1000 * Math.max(0, T.Disc));
                                    // Titles decide only when both tracks are 0, with the file
                                    // name used when a title is empty. If just one track is 0, the
                                    // numeric key still applies and the untracked song (key 1000 ×
                                    // its disc) comes first on its disc.
                                    if (O.Track == 0 && T.Track == 0) {
                                        CompareO = O.Title;
                                        CompareT = T.Title;
                                        if (CompareO == null || CompareO.isEmpty())
                                            CompareO = O.FileName;
                                        if (CompareT == null || CompareT.isEmpty())
                                            CompareT = T.FileName;
                                        CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                                        break;
                                    }
                                    if (MusicOTrack < MusicTTrack) {
                                        CompareSortOrder = -1;
                                    } else if (MusicOTrack > MusicTTrack) {
                                        CompareSortOrder = 1;
                                    }
                                    break;
                                }
                                // Artist and album-artist groups order their songs by title, using
                                // the file name when the title is empty. Disc and track numbers
                                // are not used for these groups.
                                case 2: {
                                    CompareO = O.Title;
                                    CompareT = T.Title;
                                    if (CompareO == null || CompareO.isEmpty())
                                        CompareO = O.FileName;
                                    if (CompareT == null || CompareT.isEmpty())
                                        CompareT = T.FileName;
                                    CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                                    break;
                                }
                                case 3: {
                                    CompareO = O.Title;
                                    CompareT = T.Title;
                                    if (CompareO == null || CompareO.isEmpty())
                                        CompareO = O.FileName;
                                    if (CompareT == null || CompareT.isEmpty())
                                        CompareT = T.FileName;
                                    CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                                    break;
                                }
                            }
                            return CompareSortOrder;
                        }
                    });

                }
            }

            // Groups are ordered by their first song after the internal sort, with the same field
            // rules as the flat sort. For album groups sorted by Year, each album's position comes
            // from the date of its first track in disc and track order.
            Collections.sort(AllCombinationList, new Comparator<ArrayList<Music>>() {
                @Override
                public int compare(ArrayList<Music> O, ArrayList<Music> T) {
                    String CompareO, CompareT;
                    int CompareSortOrder = 0;
                    // Every group starts with one song, so in practice these size and null checks
                    // never return early.
                    if (O.size() == 0 && T.size() == 0) {
                        return CompareSortOrder;
                    }
                    Music MusicO = O.get(0);
                    Music MusicT = T.get(0);
                    if (MusicO == null && MusicT == null) {
                        return CompareSortOrder;
                    }
                    if (MusicO == null) {
                        CompareSortOrder = -1;
                    } else if (MusicT == null) {
                        CompareSortOrder = 1;
                    } else if (FinalOrderMethod > 0 && FinalOrderMethod < 6) {
                        CompareO = null;
                        CompareT = null;
                        switch (FinalOrderMethod) {
                            case 1:
                                CompareO = MusicO.Title;
                                CompareT = MusicT.Title;
                                break;
                            case 2:
                                CompareO = MusicO.Artist;
                                CompareT = MusicT.Artist;
                                break;
                            case 3:
                                CompareO = MusicO.Album;
                                CompareT = MusicT.Album;
                                break;
                            case 4:
                                CompareO = MusicO.AlbumArtist;
                                CompareT = MusicT.AlbumArtist;
                                break;
                            case 5:
                                CompareO = MusicO.FileName;
                                CompareT = MusicT.FileName;
                                break;
                        }
                        if (CompareO == null || CompareO.length() == 0) {
                            CompareO = (MusicO.ParentFolder != null && MusicO.ParentFolder.length() > 0) ? MusicO.ParentFolder : "*";
                        }
                        if (CompareT == null || CompareT.length() == 0) {
                            CompareT = (MusicT.ParentFolder != null && MusicT.ParentFolder.length() > 0) ? MusicT.ParentFolder : "*";
                        }
                        CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                    } else if (FinalOrderMethod >= 6) {
                        boolean DescendingOrder = false;
                        long CompareL, CompareR; // 降序时比较结果取反
                        switch (FinalOrderMethod) {
                            case 6:
                                CompareL = MusicO.Date;
                                CompareR = MusicT.Date;
                                break;
                            case 7:
                                CompareL = MusicO.Date;
                                CompareR = MusicT.Date;
                                DescendingOrder = true;
                                break;
                            case 8:
                                CompareL = MusicO.FileModificationTime;
                                CompareR = MusicT.FileModificationTime;
                                break;
                            case 9:
                                CompareL = MusicO.FileModificationTime;
                                CompareR = MusicT.FileModificationTime;
                                DescendingOrder = true;
                                break;
                            case 10:
                                CompareL = MusicO.FileAdditionTime;
                                CompareR = MusicT.FileAdditionTime;
                                break;
                            case 11:
                                CompareL = MusicO.FileAdditionTime;
                                CompareR = MusicT.FileAdditionTime;
                                DescendingOrder = true;
                                break;
                            case 12:
                                CompareL = PlaybackHistoryLibrary.GetPlaybackCountByMusicID(MusicO.Id);
                                CompareR = PlaybackHistoryLibrary.GetPlaybackCountByMusicID(MusicT.Id);
                                if (CompareL == 0 && CompareR == 0) {
                                    CompareL = MusicO.FileModificationTime;
                                    CompareR = MusicT.FileModificationTime;
                                }
                                DescendingOrder = true;
                                break;
                            default:
                                CompareL = MusicO.FileModificationTime;
                                CompareR = MusicT.FileModificationTime;
                        }

                        if (!DescendingOrder) {
                            if (CompareL < CompareR) {
                                CompareSortOrder = -1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = 1;
                            }
                        } else {
                            if (CompareL < CompareR) {
                                CompareSortOrder = 1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = -1;
                            }
                        }
                    }
                    return CompareSortOrder;
                }
            });

            // Clears the parameter list and appends the groups in their sorted order. The static
            // MusicList changes only when it is the list that was passed in.
            MusicList.clear();

            for (int i = 0; i < CombinationListSize; ++i) {
                ArrayList<Music> CombinationList = AllCombinationList.get(i);
                if (CombinationList != null) {
                    if (!CombinationList.isEmpty()) {
                        MusicList.addAll(CombinationList);
                    }
                }
            }
        }
    }

    /**
     * 从数据库中读取出音乐列表
     * @param Context 上下文环境
     * @return 音乐列表
     */
    public static LinkedHashMap<Integer,Music> GetAllMusicFromDatabase(Context Context)
    {
        TimeConsumingCalculation t = new TimeConsumingCalculation();
        StringBuilder sb = new StringBuilder();

        // Returns null only for a null Context. Every other path returns a map, which is empty
        // when the read fails or finds no rows.
        if(Context == null)
        {
            return null;
        }

        // Init loads the sort settings, which SortOrder below reads for ID 0.
        Init(Context);

        LinkedHashMap<Integer,Music> Map = null;

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor Cursor = null;
        try
        {
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            Cursor = DB.rawQuery("SELECT ID, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime FROM Music;", null);
            // A null cursor returns an empty map and leaves MusicList untouched. The finally block
            // still closes the database and helper.
            if(Cursor == null)
            {
                Map = new LinkedHashMap<>();
                return Map;
            }
            int IDIndex = Cursor.getColumnIndexOrThrow("ID");
            int PathIndex = Cursor.getColumnIndexOrThrow("Path");
            int FileNameIndex = Cursor.getColumnIndexOrThrow("FileName");
            int TitleIndex = Cursor.getColumnIndexOrThrow("Title");
            int ArtistIndex = Cursor.getColumnIndexOrThrow("Artist");
            int AlbumIndex = Cursor.getColumnIndexOrThrow("Album");
            int AlbumIdIndex = Cursor.getColumnIndexOrThrow("AlbumId");
            int AlbumArtistIndex = Cursor.getColumnIndexOrThrow("AlbumArtist");
            int DateIndex = Cursor.getColumnIndexOrThrow("Date");
            int TrackIndex = Cursor.getColumnIndexOrThrow("Track");
            int DiscIndex = Cursor.getColumnIndexOrThrow("Disc");
            int DurationIndex = Cursor.getColumnIndexOrThrow("Duration");
            int SizeIndex = Cursor.getColumnIndexOrThrow("Size");
            int FileModificationTimeIndex = Cursor.getColumnIndexOrThrow("FileModificationTime");
            int FileAdditionTimeIndex = Cursor.getColumnIndexOrThrow("FileAdditionTime");


            // The static list is cleared and reused, or created again when a failed scan had left
            // it null.
            if (MusicList != null) {
                MusicList.clear();
            } else {
                MusicList = new ArrayList<>();
            }

            while(Cursor.moveToNext())
            {
                int ID = Cursor.getInt(IDIndex);
                String Path = Cursor.getString(PathIndex);
                String FileName = Cursor.getString(FileNameIndex);
                String Title = Cursor.getString(TitleIndex);
                String Artist = Cursor.getString(ArtistIndex);
                String Album = Cursor.getString(AlbumIndex);
                int AlbumId = Cursor.getInt(AlbumIdIndex);
                String AlbumArtist = Cursor.getString(AlbumArtistIndex);
                int Date = Cursor.getInt(DateIndex);
                int Track = Cursor.getInt(TrackIndex);
                int Disc = Cursor.getInt(DiscIndex);
                long Duration = Cursor.getLong(DurationIndex);
                long Size = Cursor.getLong(SizeIndex);
                long FileModificationTime = Cursor.getLong(FileModificationTimeIndex);
                long FileAdditionTime = Cursor.getLong(FileAdditionTimeIndex);

                // Empty title or artist tags are filled from the file name through MusicUtil. Only
                // the in-memory song gets the filled value, and the stored row keeps its empty
                // tag.
                if(Title == null || Title.isEmpty())
                {
                    Title = MusicUtil.GetTitleFromFileName(FileName);
                }
                if(Artist == null || Artist.isEmpty())
                {
                    Artist = MusicUtil.GetArtistFromFileName(FileName);
                }

                // Track and Disc are read from the row, so album grouping can order songs by disc
                // and track.
                Music Music = new Music(ID, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime);
                MusicList.add(Music);
            }
            // Sorting with setting 0 happens before the map is built, so the map's iteration order
            // is the display order.
            SortOrder(MusicList,true,0);

            // Returns null when no rows were read, and the check at the end turns that into an
            // empty map.
            Map = GetAllMusicList(MusicList);
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("从音乐库中读取歌曲时出错：\n"+E.toString());
            E.printStackTrace();
        }
        finally
        {
            if(Cursor != null)
            {
                Cursor.close();
            }
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
        if(Map == null) {
            return new LinkedHashMap<>();
        }
        else
        {
            return Map;
        }
    }

    /**
     * 根据音乐列表获取LinkedHashMap
     * @return 返回LinkedHashMap
     */
    public static LinkedHashMap<Integer,Music> GetAllMusicByMusicList() {
        // Unlike GetAllMusicList, this first sorts the static MusicList in place with setting 0.
        // It returns null when that list is null or empty.
        if (MusicList == null || MusicList.isEmpty()) {
            return null;
        }

        SortOrder(MusicList,true,0);

        LinkedHashMap<Integer,Music> Map = new LinkedHashMap<>(MusicList.size());
        Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
        for(int i = 0; i < Musics.length; ++i)
        {
            Music Music = Musics[i];
            if(Music != null)
            {
                // A LinkedHashMap keeps the sorted order. A repeated ID replaces the value but
                // keeps the position where that ID first appeared.
                Map.put(Music.Id,Music);
            }
        }
        return Map;
    }

    /**
     * 获取LinkedHashMap
     * @param MusicList 音乐列表
     * @return 返回LinkedHashMap
     */
    public static LinkedHashMap<Integer,Music> GetAllMusicList(ArrayList<Music> MusicList) {
        // Does not sort: the map follows the list's current order. Returns null for null or empty
        // input.
        if (MusicList == null || MusicList.isEmpty()) {
            return null;
        }

        LinkedHashMap<Integer,Music> Map = new LinkedHashMap<>(MusicList.size());
        Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
        for(int i = 0; i < Musics.length; ++i)
        {
            Music Music = Musics[i];
            if(Music != null)
            {
                Map.put(Music.Id,Music);
            }
        }
        return Map;
    }

    /**
     * 对专辑界面专辑列表排序
     * @param AlbumList 要排序的专辑列表
     * @param EnableSortOrderList 是否开启用户自定义排序顺序
     * @param OrderID ID
     */
    private static void SortOrderForAlbum(ArrayList<Album> AlbumList,final boolean EnableSortOrderList,final int OrderID)
    {
        // The album version of SortOrder, called with setting 1 by GetAllAlbumFromDatabase and
        // SortAlbumList. The EnableSortOrderList argument is not read. Without a grouping part in
        // the setting, the list keeps its incoming order.
        if(AlbumList == null || AlbumList.size() == 0)
        {
            return;
        }

        List<Album> List = AlbumList;

        SortOrderUtils SortOrderUtils = new SortOrderUtils();

        int[] OrderInt;

        int OrderMethod = -1; // 顺序
        int ConnectionCombinationMethod = -1; // 连接方式
        if(BaseMusicListOrder!= null) {

            String Order = BaseMusicListOrder.get(OrderID);
            OrderInt = GetIntOrder(Order);
            OrderMethod = OrderInt[0];
            ConnectionCombinationMethod = OrderInt[1];
        }

        if(OrderMethod < 0) // 小于0代表无
        {
            OrderMethod = 1;
        }

        final int FinalOrderMethod = OrderMethod;
        final int FinalConnectionCombinationMethod = ConnectionCombinationMethod;

        if(FinalConnectionCombinationMethod == 0) // 0代表不连接组合，直接排序
        {
            Collections.sort(List, new Comparator<Album>() {
                @Override
                public int compare(Album O, Album T) {
                    String CompareO, CompareT;
                    int CompareSortOrder = 0;
                    if(FinalOrderMethod > 0 && FinalOrderMethod < 6) // 按文字升序
                    {
                        CompareO = null;
                        CompareT = null;
                        // Only method 2 (artist) and method 3 (album name) choose a field. For
                        // methods 1, 4 and 5 both keys become "*" and compare equal, so the stable
                        // sort keeps the input order.
                        switch (FinalOrderMethod)
                        {
                            case 2:
                                CompareO = O.Artist;
                                CompareT = T.Artist;
                                break;
                            case 3:
                                CompareO = O.Name;
                                CompareT = T.Name;
                                break;
                        }
                        if(CompareO == null || CompareO.length() == 0)
                        {
                            CompareO = "*";
                        }
                        if(CompareT == null || CompareT.length() == 0)
                        {
                            CompareT = "*";
                        }
                        CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                    }
                    else if(FinalOrderMethod >= 6) // 按数值排序
                    {
                        // Only methods 6 and 7 (date) set values. Methods 8 to 12 leave both
                        // values at 0, so every pair compares equal.
                        boolean DescendingOrder = false;
                        long CompareL = 0, CompareR = 0; // 降序时比较结果取反
                        switch (FinalOrderMethod)
                        {
                            case 6:
                                CompareL = O.Date;
                                CompareR = T.Date;
                                break;
                            case 7:
                                CompareL = O.Date;
                                CompareR = T.Date;
                                DescendingOrder = true;
                                break;
                        }

                        if(!DescendingOrder) {
                            if (CompareL < CompareR) {
                                CompareSortOrder = -1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = 1;
                            }
                        }
                        else {
                            if (CompareL < CompareR) {
                                CompareSortOrder = 1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = -1;
                            }
                        }
                    }
                    return CompareSortOrder;
                }
            });
        }
        // Only artist grouping (2) puts more than one album in a group. With grouping 1 or 3 each
        // album forms its own group, so the result is simply the group ordering below.
        if(FinalConnectionCombinationMethod > 0 && FinalConnectionCombinationMethod <= 3) {
            ArrayList<ArrayList<Album>> AllCombinationList = new ArrayList<>();

            Album[] Albums = AlbumList.toArray(new Album[AlbumList.size()]);
            boolean[] HasBeenReadFlag = new boolean[Albums.length];

            for (int i = 0; i < Albums.length; ++i) {
                Album Album = Albums[i];
                if (Album == null) {
                    continue;
                }
                if (!HasBeenReadFlag[i]) {
                    HasBeenReadFlag[i] = true;
                    ArrayList<Album> CombinationList = new ArrayList<>();
                    CombinationList.add(Album);
                    for (int iT = 0; iT < Albums.length; ++iT) {
                        Album t = Albums[iT];
                        if(t == null)
                        {
                            continue;
                        }
                        if(t == Album)
                        {
                            continue;
                        }
                        if(HasBeenReadFlag[iT])
                        {
                            continue;
                        }
                        // Album artists match case-insensitively, and an album with a null artist
                        // stays in a group of its own.
                        boolean IsCanAdd = false;
                        switch (FinalConnectionCombinationMethod) {
                            case 2: {
                                String Artist = Album.Artist;
                                String ArtistR = t.Artist;
                                if (ArtistR != null && ArtistR.equalsIgnoreCase(Artist)) {
                                    IsCanAdd = true;
                                }
                                break;
                            }
                        }
                        if (IsCanAdd) {
                            HasBeenReadFlag[iT] = true;
                            CombinationList.add(t);
                        }
                    }

                    AllCombinationList.add(CombinationList);
                }
            }

            int CombinationListSize = AllCombinationList.size();
            for (int i = 0; i < CombinationListSize; ++i) {
                ArrayList<Album> CombinationList = AllCombinationList.get(i);
                if (CombinationList != null) {
                    Collections.sort(CombinationList, new Comparator<Album>() {
                        @Override
                        public int compare(Album O, Album T) {
                            String CompareO, CompareT;
                            int CompareSortOrder = 0;
                            switch (FinalConnectionCombinationMethod) {
                                // Within an artist group, albums are ordered by name. An empty
                                // name falls back to the artist.
                                case 2: {
                                    CompareO = O.Name;
                                    CompareT = T.Name;
                                    if(CompareO == null || CompareO.length() == 0)
                                    {
                                        CompareO = O.Artist;
                                    }
                                    if(CompareT == null || CompareT.length() == 0)
                                    {
                                        CompareT = T.Artist;
                                    }
                                    CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                                    break;
                                }
                            }
                            return CompareSortOrder;
                        }
                    });

                }
            }

            // Groups are ordered by their first album after the internal sort, with the same field
            // rules as the flat album sort.
            Collections.sort(AllCombinationList, new Comparator<ArrayList<Album>>() {
                @Override
                public int compare(ArrayList<Album> O, ArrayList<Album> T) {
                    String CompareO, CompareT;
                    int CompareSortOrder = 0;
                    if (O.size() == 0 && T.size() == 0) {
                        return CompareSortOrder;
                    }
                    Album AlbumO = O.get(0);
                    Album AlbumT = T.get(0);
                    if (AlbumO == null && AlbumT == null) {
                        return CompareSortOrder;
                    }
                    if (AlbumO == null) {
                        CompareSortOrder = -1;
                    } else if (AlbumT == null) {
                        CompareSortOrder = 1;
                    } else if (FinalOrderMethod > 0 && FinalOrderMethod < 6) {
                        CompareO = null;
                        CompareT = null;
                        switch (FinalOrderMethod) {
                            case 2:
                                CompareO = AlbumO.Artist;
                                CompareT = AlbumT.Artist;
                                break;
                            case 3:
                                CompareO = AlbumO.Name;
                                CompareT = AlbumT.Name;
                                break;
                        }
                        if (CompareO == null || CompareO.length() == 0) {
                            CompareO = "*";
                        }
                        if (CompareT == null || CompareT.length() == 0) {
                            CompareT = "*";
                        }
                        CompareSortOrder = SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
                    } else if (FinalOrderMethod >= 6) {
                        boolean DescendingOrder = false;
                        long CompareL = 0, CompareR = 0; // 降序时比较结果取反
                        switch (FinalOrderMethod) {
                            case 6:
                                CompareL = AlbumO.Date;
                                CompareR = AlbumT.Date;
                                break;
                            case 7:
                                CompareL = AlbumO.Date;
                                CompareR = AlbumT.Date;
                                DescendingOrder = true;
                                break;
                        }

                        if (!DescendingOrder) {
                            if (CompareL < CompareR) {
                                CompareSortOrder = -1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = 1;
                            }
                        } else {
                            if (CompareL < CompareR) {
                                CompareSortOrder = 1;
                            } else if (CompareL > CompareR) {
                                CompareSortOrder = -1;
                            }
                        }
                    }
                    return CompareSortOrder;
                }
            });

            AlbumList.clear();

            for (int i = 0; i < CombinationListSize; ++i) {
                ArrayList<Album> CombinationList = AllCombinationList.get(i);
                if (CombinationList == null) {
                    continue;
                }
                if (CombinationList.size() == 0) {
                    continue;
                }

                AlbumList.addAll(CombinationList);
            }
        }
    }

    /**
     * 获取专辑界面专辑LinkedHashMap
     * @param Context 上下文环境
     * @return 返回LinkedHashMap
     */
    public static LinkedHashMap<Integer, Album> GetAllAlbumFromDatabase(Context Context)
    {
        // Returns null for a null Context. Otherwise it returns a map, which is empty when reading
        // fails or the table has no rows.
        if(Context == null)
        {
            return null;
        }

        Init(Context);

        LinkedHashMap<Integer,Album> Map = null;

        // The helper and database are opened before the try, so an exception while opening reaches
        // the caller instead of the alert.
        SQLiteHelper Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
        SQLiteDatabase DB = Helper.getReadableDatabase();
        Cursor Cursor = null;
        try
        {
            Cursor = DB.rawQuery("SELECT ID, Album, Artist, Date, Count, Duration, IsNotAlbum, OrderMethod FROM Album;", null);
            if(Cursor == null)
            {
                Map = new LinkedHashMap<>();
                return Map;
            }
            int IDIndex = Cursor.getColumnIndexOrThrow("ID");
            int AlbumIndex = Cursor.getColumnIndexOrThrow("Album");
            int ArtistIndex = Cursor.getColumnIndexOrThrow("Artist");
            int DateIndex = Cursor.getColumnIndexOrThrow("Date");
            int CountIndex = Cursor.getColumnIndexOrThrow("Count");
            int DurationIndex = Cursor.getColumnIndexOrThrow("Duration");
            int IsNotAlbumIndex = Cursor.getColumnIndexOrThrow("IsNotAlbum");
            int OrderMethodIndex = Cursor.getColumnIndexOrThrow("OrderMethod");

            ArrayList<Album> AlbumList = new ArrayList<>();
            while(Cursor.moveToNext())
            {
                int ID = Cursor.getInt(IDIndex);
                String Album = Cursor.getString(AlbumIndex);
                String Artist = Cursor.getString(ArtistIndex);
                int Date = Cursor.getInt(DateIndex);
                int Count = Cursor.getInt(CountIndex);
                long Duration = Cursor.getLong(DurationIndex);
                // IsNotAlbum is read as an integer, and only 1 counts as true.
                boolean IsNotAlbum = Cursor.getInt(IsNotAlbumIndex) == 1;
                String OrderMethod = Cursor.getString(OrderMethodIndex);

                Album AlbumS = new Album(ID, Album, Artist, Date, Count, Duration, IsNotAlbum, OrderMethod);
                AlbumList.add(AlbumS);
            }
            // Sorted with setting 1 so the returned map iterates in album display order.
            SortOrderForAlbum(AlbumList,true, 1);

            Map = GetAllAlbumList(AlbumList);
            // Clearing the list leaves the map intact, because the map holds its own references to
            // the albums.
            AlbumList.clear();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("从音乐库中读取专辑时出错：\n"+E.toString());
            E.printStackTrace();
        }
        finally
        {
            if(Cursor != null)
            {
                Cursor.close();
            }
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
        if(Map == null) {
            return new LinkedHashMap<>();
        }
        else
        {
            return Map;
        }
    }

    /**
     * 对专辑列表排序
     * @param AlbumList 专辑列表
     * @return 返回LinkedHashMap
     */
    public static LinkedHashMap<Integer,Album> SortAlbumList(LinkedHashMap<Integer,Album> AlbumList) {
        // Copies the map's values into a list, sorts that list with setting 1 and builds a new map
        // in the new order. The input map keeps its original order. Returns null for null or empty
        // input.
        if (AlbumList == null || AlbumList.isEmpty()) {
            return null;
        }
        else
        {
            LinkedHashMap<Integer,Album> Map = new LinkedHashMap<>(AlbumList.size());
            Collection<Album> Values = AlbumList.values();
            ArrayList<Album> List = new ArrayList<>(Values.size());
            List.addAll(Values);
            SortOrderForAlbum(List,true, 1);
            Album[] Albums = List.toArray(new Album[List.size()]);
            for(int i = 0; i < Albums.length; ++i)
            {
                Album Album = Albums[i];
                if(Album != null)
                {
                    Map.put(Album.Id,Album);
                }
            }
            return Map;
        }
    }

    /**
     * 获取LinkedHashMap
     * @param AlbumList 专辑列表
     * @return 返回LinkedHashMap
     */
    public static LinkedHashMap<Integer,Album> GetAllAlbumList(ArrayList<Album> AlbumList) {
        // Builds an ID-keyed map in list order without sorting, skipping null entries. Returns
        // null for null or empty input.
        if (AlbumList == null || AlbumList.isEmpty()) {
            return null;
        }

        LinkedHashMap<Integer,Album> Map = new LinkedHashMap<>(AlbumList.size());
        Album[] Albums = AlbumList.toArray(new Album[0]);
        for(int i = 0; i < Albums.length; ++i)
        {
            Album Album = Albums[i];
            if(Album != null)
            {
                Map.put(Album.Id,Album);
            }
        }
        return Map;
    }

    /**
     * 根据音乐列表更新所有艺术家列表
     * @param MusicList 音乐列表
     * @return 返回所有艺术家列表
     */
    public static ArrayList<Artist> UpdateAllArtistListByMusicList(ArrayList<Music> MusicList) {
        // Counts songs per artist name and collects their album IDs, then returns the artists
        // sorted by ArtistLibrary. The songs' Artist fields are rewritten along the way, trimmed
        // or taken from the parent folder. Returns null for null or empty input.
        if (MusicList == null || MusicList.isEmpty()) {
            return null;
        }

        int UnknownArtistCount = 0;
        // Fixed to true, so a song with no usable artist takes its parent folder name as its
        // artist whenever it has one.
        boolean EnableFolderArtistMode = true;

        HashMap<String, Artist> Map = new HashMap<>();

        String[] SeparatorArray = ArtistSeparatorDatabase.SeparatorArray;

        Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
        for (Music Music : Musics) {
            String Artist;
            if (Music != null) {
                if(Music.Artist != null) {
                    // The trimmed artist is written back into the song, so later album grouping
                    // and saves see the cleaned value.
                    Artist = Music.Artist.trim();
                    Music.Artist = Artist;
                    // When the artist is empty after trimming, the parent folder becomes the
                    // artist and is stored on the song. A song with no parent folder is counted
                    // toward the unknown group and skipped.
                    if (Artist.length() <= 0) {
                        if(EnableFolderArtistMode && Music.ParentFolder != null && Music.ParentFolder.length() > 0) {
                            Music.Artist = Music.ParentFolder;
                            Artist = Music.ParentFolder;
                        }
                        else {
                            UnknownArtistCount++;
                            continue;
                        }
                    }
                }
                else
                {
                    if(EnableFolderArtistMode && Music.ParentFolder != null && Music.ParentFolder.length() > 0) {
                        Music.Artist = Music.ParentFolder;
                        Artist = Music.ParentFolder;
                    }
                    else {
                        UnknownArtistCount++;
                        continue;
                    }
                }
                // Separators are tried in array order, and only the first one found in the name is
                // used, because of the break below. With separators "&" then ";", the name "A & B;
                // C" becomes "A" and "B; C".
                if (SeparatorArray != null)
                {
                    boolean separatorBoolean = false;
                    for (String Separator : SeparatorArray)
                    {
                        // An empty separator would be contained in every name, so it is skipped.
                        if (Separator.isEmpty())
                        {
                            continue;
                        }
                        if (!Artist.contains(Separator))
                        {
                            continue;
                        }
                        // Pattern.quote makes the separator literal, so characters such as | or .
                        // split as themselves and not as regex syntax.
                        String[] artists = Artist.split(Pattern.quote(Separator));
                        for (String artistName : artists)
                        {
                            artistName = artistName.trim();
                            Artist artistS = null;
                            // Keys are matched by exact, case-sensitive text, so "abc" and "ABC"
                            // become separate artists.
                            if (Map.containsKey(artistName))
                            {
                                artistS = Map.get(artistName);
                            }
                            if (artistS == null)
                            {
                                // The artist ID is the String hashCode of the name, so the same
                                // name gets the same ID in every update. A song adds 1 to each
                                // part's count and records its AlbumId there.
                                artistS = new Artist(artistName.hashCode(),artistName,1);
                                artistS.PutAlbumID(Music.AlbumId);
                                Map.put(artistName, artistS);
                                separatorBoolean = true;
                            }
                            else
                            {
                                artistS.Count = artistS.Count + 1;
                                artistS.PutAlbumID(Music.AlbumId);
                                separatorBoolean = true;
                            }
                        }
                        break;
                    }

                    // When no separator matched, the whole trimmed name is the key, following the
                    // same new-or-increment rule as above.
                    if (!separatorBoolean)
                    {
                        Artist artistS = null;
                        if (Map.containsKey(Artist))
                        {
                            artistS = Map.get(Artist);
                        }
                        if (artistS == null)
                        {
                            artistS = new Artist(Artist.hashCode(),Artist,1);
                            artistS.PutAlbumID(Music.AlbumId);
                            Map.put(Artist, artistS);
                        }
                        else
                        {
                            artistS.Count = artistS.Count + 1;
                            artistS.PutAlbumID(Music.AlbumId);
                        }
                    }
                }
                else
                {
                    Artist artistS = null;
                    if (Map.containsKey(Artist))
                    {
                        artistS = Map.get(Artist);
                    }
                    if (artistS == null)
                    {
                        artistS = new Artist(Artist.hashCode(),Artist,1);
                        artistS.PutAlbumID(Music.AlbumId);
                        Map.put(Artist, artistS);
                    }
                    else
                    {
                        artistS.Count = artistS.Count + 1;
                        artistS.PutAlbumID(Music.AlbumId);
                    }
                }
            }
        }
        // Songs with neither an artist nor a parent folder are pooled under one entry with a fixed
        // name. Its count is the number of such songs, and it is built with the extra true
        // argument. A real artist with that same name would be replaced in the map.
        if(UnknownArtistCount > 0)
        {
            String Artist = "音乐";
            Map.put(Artist, new Artist("_UNKNOWN_ARTIST_".hashCode(),Artist,UnknownArtistCount,true));
        }

        Collection<Artist> Artists = Map.values();
        if(Artists == null) {
            return null;
        }
        Artist[] ArtistArrays = Artists.toArray(new Artist[Artists.size()]);
        if(ArtistArrays != null && ArtistArrays.length > 0) {
            ArrayList<Artist> List = new ArrayList<>(ArtistArrays.length);
            for (Artist Artist : ArtistArrays) {
                if (Artist != null) {
                    List.add(Artist);
                }
            }
            // Null values are filtered out above, and ArtistLibrary orders the list before it is
            // returned.
            ArtistLibrary.SortOrderForArtistList(List);

            return List;
        }
        return null;
    }

    /**
     * 根据音乐列表更新专辑列表
     * @param MusicList 音乐列表
     * @return 返回专辑列表
     */
    private static ArrayList<Album> UpdateAlbumByMusicList(ArrayList<Music> MusicList)
    {
        // Groups songs into albums, sets each song's AlbumId and returns new Album objects. There
        // are three kinds of album. A tagged album is keyed by the trimmed album tag plus a
        // compatible artist. A folder album holds untagged songs with the same parent folder. One
        // unknown album holds everything else. Returns null for null or empty input.
        if(MusicList == null || MusicList.size() == 0)
        {
            return null;
        }

        // Fixed to true, so an untagged song with a parent folder always becomes part of a folder
        // album.
        boolean EnableFolderAlbumMode = true;

        ArrayList<Music> SameAlbumMusicList = new ArrayList<>();
        ArrayList<Music> UnknownAlbumMusicList = new ArrayList<>();
        ArrayList<Album> AlbumList = new ArrayList<>();

        int L = MusicList.size();

        Music[] Musics = MusicList.toArray(new Music[L]);
        boolean[] HasBeenReadFlag = new boolean[L];

        for(int i = 0; i < L; ++i)
        {
            Music Music = Musics[i];
            // Songs already pulled into an earlier album are skipped. The flag is set before the
            // null check, so null entries are consumed as well.
            if(HasBeenReadFlag[i])
            {
                continue;
            }
            HasBeenReadFlag[i] = true;
            if(Music == null)
            {
                continue;
            }
            String Album;
            String Artist;
            boolean IsFolderAlbum = false;

            // With no album tag, a song that has a parent folder becomes a folder album named
            // after that folder, and Music.Album is left null. A song without a folder goes to the
            // unknown album.
            if(Music.Album == null)
            {
                if(EnableFolderAlbumMode && Music.ParentFolder != null && Music.ParentFolder.length() > 0) {
                    IsFolderAlbum = true;
                    Music.Album = null;
                    Album = Music.ParentFolder;
                }
                else {
                    UnknownAlbumMusicList.add(Music);
                    continue;
                }
            }
            else {
                // The trimmed tag is written back into the song, so saved rows and later
                // comparisons use it.
                Album = Music.Album.trim();
                Music.Album = Album;
                if (Album.length() <= 0) {
                    if(EnableFolderAlbumMode && Music.ParentFolder != null && Music.ParentFolder.length() > 0) {
                        IsFolderAlbum = true;
                        Music.Album = null;
                        Album = Music.ParentFolder;
                    }
                    else {
                        UnknownAlbumMusicList.add(Music);
                        continue;
                    }
                }
            }

            // A tagged album also needs an artist, so a tagged song with no usable artist goes to
            // the unknown album. A folder album takes the folder name as its artist.
            if(Music.Artist == null)
            {
                if(!EnableFolderAlbumMode || !IsFolderAlbum) {
                    UnknownAlbumMusicList.add(Music);
                    continue;
                }
                else {
                    Music.Artist = Music.ParentFolder;
                    Artist = Music.ParentFolder;
                }
            }
            else {
                Artist = Music.Artist.trim();
                Music.Artist = Artist;
                if (Artist.length() <= 0) {
                    if(!EnableFolderAlbumMode || !IsFolderAlbum) {
                        UnknownAlbumMusicList.add(Music);
                        continue;
                    }
                    else
                    {
                        Music.Artist = Music.ParentFolder;
                        Artist = Music.ParentFolder;
                    }
                }
            }

            // The first song always belongs to its own album, and matching songs are appended
            // below.
            SameAlbumMusicList.add(Music);

            int AlbumDate = 0;

            // For a tagged album, other unplaced songs join when their trimmed album tag matches
            // ignoring case and their artist is compatible with the first song's artist. The album
            // date starts from the first song's date.
            if(!IsFolderAlbum) {
                AlbumDate = Music.Date;
                String TempArtist = Artist;
                int ArtistLength = Artist.length();
                for (int i2 = 0; i2 < L; ++i2) {
                    Music Music2 = Musics[i2];
                    if (Music2 == Music) {
                        continue;
                    }
                    if (HasBeenReadFlag[i2]) {
                        continue;
                    }
                    if (Music2 == null) {
                        continue;
                    }

                    String Album2;
                    String Artist2;
                    // 艺术家取自父文件夹时长度按0计算
                    int ArtistLength2 = 0;
                    // A candidate with no album tag never joins a tagged album. It stays unflagged
                    // and is handled later in its own outer iteration.
                    if (Music2.Album == null) {
                        continue;
                    }
                    Album2 = Music2.Album.trim();
                    Music2.Album = Album2;
                    if (Album2.length() <= 0) {
                        continue;
                    }
                    if (!Album.equalsIgnoreCase(Album2)) {
                        continue;
                    }
                    // A candidate with no usable artist takes its parent folder as its artist,
                    // written back to the song, and is skipped when it has no folder. The
                    // write-back happens even when the artists then fail to match.
                    if (Music2.Artist == null) {
                        if(Music2.ParentFolder != null && Music2.ParentFolder.length() > 0) {
                            Music2.Artist = Music2.ParentFolder;
                            Artist2 = Music2.ParentFolder;
                        }
                        else {
                            continue;
                        }
                    } else {
                        Artist2 = Music2.Artist.trim();
                        Music2.Artist = Artist2;
                        ArtistLength2 = Artist2.length();
                        if (ArtistLength2 <= 0) {
                            if(Music2.ParentFolder != null && Music2.ParentFolder.length() > 0) {
                                Music2.Artist = Music2.ParentFolder;
                                Artist2 = Music2.ParentFolder;
                            }
                            else {
                                continue;
                            }
                        }
                    }

                    // Artists of different lengths match when the longer name contains the shorter
                    // one, case-sensitively. Equal lengths must match ignoring case. With "A"
                    // first and then "A feat. B", they match and TempArtist becomes "A feat. B".
                    // Each candidate is compared with the first song's artist, not with
                    // TempArtist, so TempArtist ends up as the last longer name that matched.
                    boolean EqualsArtist = false;
                    if (ArtistLength2 > ArtistLength) {
                        if (Artist2.contains(Artist)) {
                            EqualsArtist = true;
                            TempArtist = Artist2;
                        }
                    } else if (ArtistLength > ArtistLength2) {
                        if (Artist.contains(Artist2)) {
                            EqualsArtist = true;
                            TempArtist = Artist;
                        }
                    } else {
                        EqualsArtist = Artist.equalsIgnoreCase(Artist2);
                    }

                    if (EqualsArtist) {
                        HasBeenReadFlag[i2] = true;
                        SameAlbumMusicList.add(Music2);
                        // The date is compared only with the first song, so the result is the last
                        // differing date seen, not the maximum. A first song from 2000 followed by
                        // matches from 2010 and 2005 gives 2005.
                        if (Music.Date > Music2.Date) {
                            AlbumDate = Music.Date;
                        } else if (Music2.Date > Music.Date) {
                            AlbumDate = Music2.Date;
                        }
                    }
                }

                // The ID is the hashCode of the album name, "+" and the chosen artist. The same
                // grouping therefore yields the same ID in later updates, which the fast update
                // uses to find the stored album.
                int AlbumId = (Album+"+"+TempArtist).hashCode();
                int AlbumCount = SameAlbumMusicList.size();
                long AlbumDuration = 0;
                Music[] s = SameAlbumMusicList.toArray(new Music[SameAlbumMusicList.size()]);
                for (Music value : s) {
                    // Every song in the album gets the new AlbumId, and the album duration is the
                    // sum of the songs' durations.
                    value.AlbumId = AlbumId;
                    AlbumDuration += value.Duration;
                }
                SameAlbumMusicList.clear();
                AlbumList.add(new Album(AlbumId, Album, TempArtist, AlbumDate, AlbumCount, AlbumDuration, false, null));
            }
            else
            {
                // For a folder album the artist is fixed to "*", so the ID depends only on the
                // folder-derived name.
                AlbumDate = Music.Date;
                String AlbumTitle = Album;
                Artist = "*";
                for (int i2 = 0; i2 < L; ++i2) {
                    Music Music2 = Musics[i2];
                    if (Music2 == Music) {
                        continue;
                    }
                    if (HasBeenReadFlag[i2]) {
                        continue;
                    }
                    if (Music2 == null) {
                        continue;
                    }

                    // 只合并没有专辑名、以父文件夹作为专辑的音乐
                    String Album2;
                    if (Music2.Album == null) {
                        if(Music2.ParentFolder != null && Music2.ParentFolder.length() > 0) {
                            Music2.Album = null;
                            Album2 = Music2.ParentFolder;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    else {
                        Album2 = Music2.Album.trim();
                        Music2.Album = Album2;
                        if (Album2.length() > 0) {
                            continue;
                        }
                        if(Music2.ParentFolder != null && Music2.ParentFolder.length() > 0) {
                            Music2.Album = null;
                            Album2 = Music2.ParentFolder;
                        }
                        else
                        {
                            continue;
                        }
                    }

                    // A candidate joins when its folder-derived name matches ignoring case, or
                    // when the two songs' ParentFolder values match ignoring case.
                    boolean EqualsAlbum = false;
                    if(Album != null && Album2 != null)
                    {
                        if(Album.equalsIgnoreCase(Album2))
                        {
                            EqualsAlbum = true;
                        }
                    }
                    if(!EqualsAlbum)
                    {
                        if(Music.ParentFolder != null && Music.ParentFolder.equalsIgnoreCase(Music2.ParentFolder))
                        {
                            EqualsAlbum = true;
                        }
                    }

                    // The date rule matches the tagged case: each member is compared only with the
                    // first song.
                    if (EqualsAlbum) {
                        HasBeenReadFlag[i2] = true;
                        SameAlbumMusicList.add(Music2);
                        if (Music.Date > Music2.Date) {
                            AlbumDate = Music.Date;
                        } else if (Music2.Date > Music.Date) {
                            AlbumDate = Music2.Date;
                        }
                    }
                }

                // A folder album's ID hashes the folder name with "+*", so a tagged album and a
                // folder album with the same name still get different IDs.
                int AlbumId = (Album+"+"+Artist).hashCode();
                int AlbumCount = SameAlbumMusicList.size();
                long AlbumDuration = 0;
                Music[] s = SameAlbumMusicList.toArray(new Music[SameAlbumMusicList.size()]);
                for (Music value : s) {
                    value.AlbumId = AlbumId;
                    AlbumDuration += value.Duration;
                }
                SameAlbumMusicList.clear();
                AlbumList.add(new Album(AlbumId, AlbumTitle, Artist, AlbumDate, AlbumCount, AlbumDuration, true, null));
            }
        }

        // All songs without a usable album or artist form one album with a fixed title and artist.
        // Its ID hashes those fixed strings, so the ID is the same in every update.
        int AlbumCount = UnknownAlbumMusicList.size();
        if(AlbumCount > 0) {
            String AlbumTitle = "未知专辑";
            String AlbumArtist = "未知音乐家";
            int AlbumDate = 0;
            long AlbumDuration = 0;
            int AlbumId = (AlbumTitle+"+"+AlbumArtist).hashCode();
            Music[] s = UnknownAlbumMusicList.toArray(new Music[UnknownAlbumMusicList.size()]);
            for (Music value : s) {
                value.AlbumId = AlbumId;
                // The album date is the first positive date in list order, not the latest.
                if (AlbumDate == 0) {
                    if (value.Date > 0) {
                        AlbumDate = value.Date;
                    }
                }
                AlbumDuration += value.Duration;
            }
            UnknownAlbumMusicList.clear();
            AlbumList.add(new Album(AlbumId, AlbumTitle, AlbumArtist, AlbumDate, AlbumCount, AlbumDuration, true, null));
        }

        return AlbumList;
    }

    /**
     * 开始更新音乐库
     * @param Context 上下文环境
     */
    public static void StartUpdateMusicLibrary(Context Context)
    {
        // Full rebuild. It scans the folders, processes the CUE lists, groups albums, replaces the
        // Music and Album tables, and then rebuilds and saves the artists. A null Context does
        // nothing.
        if(Context == null)
        {
            return;
        }

        // Init loads SelectedPaths and ExcludedPaths, which the scan below uses.
        Init(Context);

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            // StartScanMusic appends to MusicList, so the list is emptied first.
            MusicList.clear();
            StartScanMusic(SelectedPaths, ExcludedPaths, true, true);
            if(MusicList == null)
            {
                // The scan failed. The stored library stays, and the list is read back from it.
                GetAllMusicFromDatabase(Context);
                return;
            }
            // The collected CUE list is parsed and its track list saved before albums are built.
            CUELibrary.ParseCUE(CUELibrary._CUEList);
            CUELibrary.SaveCUETrackListInDataBase(Context, CUELibrary.CUETrackList);
            // Grouping runs before the inserts because it sets AlbumId and the trimmed Album and
            // Artist on each song, and the Music rows then store those values.
            ArrayList<Album> AlbumList = UpdateAlbumByMusicList(MusicList);
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // Old rows are deleted and the songs reinserted with their own Id values.
            // ContentValues is reused, and every key is put again for each song.
            DB.delete("Music", null, null);
            ContentValues Values = new ContentValues();
            Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
            int TransactionCount = 0;
            DB.beginTransaction();
            for (Music Music : Musics) {
                if (Music == null) {
                    continue;
                }
                Values.put("ID", Music.Id);
                Values.put("Path", Music.Path);
                Values.put("FileName", Music.FileName);
                Values.put("Title", Music.Title);
                Values.put("Artist", Music.Artist);
                Values.put("Album", Music.Album);
                Values.put("AlbumId", Music.AlbumId);
                Values.put("AlbumArtist", Music.AlbumArtist);
                Values.put("Date", Music.Date);
                Values.put("Track", Music.Track);
                Values.put("Disc", Music.Disc);
                Values.put("Duration", Music.Duration);
                Values.put("Size", Music.Size);
                Values.put("FileModificationTime", Music.FileModificationTime);
                Values.put("FileAdditionTime", Music.FileAdditionTime);
                DB.insert("Music",null,Values);
                TransactionCount++;
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();

            // The Album table is emptied even when grouping produced no albums.
            DB.delete("Album", null, null);

            ContentValues values = new ContentValues();
            if ((AlbumList != null) && (AlbumList.size() > 0)) {
                Album[] Albums = AlbumList.toArray(new Album[AlbumList.size()]);
                TransactionCount = 0;
                DB.beginTransaction();
                for (Album Album : Albums) {
                    if (Album == null) {
                        continue;
                    }
                    values.put("ID", Integer.valueOf(Album.Id));
                    values.put("Album", Album.Name);
                    values.put("Artist", Album.Artist);
                    values.put("Date", Integer.valueOf(Album.Date));
                    values.put("Count", Integer.valueOf(Album.Count));
                    values.put("Duration", Long.valueOf(Album.Duration));
                    // The boolean is stored through ContentValues, which GetAllAlbumFromDatabase
                    // reads back as 1 for true.
                    values.put("IsNotAlbum", Boolean.valueOf(Album.IsNotAlbum));
                    values.put("OrderMethod", Album.OrderMethod);
                    DB.insert("Album", null, values);
                    if (++TransactionCount >= 150) {
                        TransactionCount = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
                AlbumList.clear();
            }

            // The database and helper are closed before the artist step, and the finally block
            // calls close on them again.
            DB.close();
            Helper.close();

            // Rebuilds the shared artist list from the regrouped songs and saves it.
            ArtistLibrary.ArtistList = UpdateAllArtistListByMusicList(MusicList);
            ArtistLibrary.SaveArtistListToDataBase(Context, ArtistLibrary.ArtistList);

        }
        catch(Exception E)
        {
            Utils.showAlertMessage("更新音乐库时出错：\n"+E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 快速更新音乐库
     * @param Context 上下文环境
     */
    public static void StartFastUpdateMusicLibrary(Context Context)
    {
        // Incremental update. It rescans using the previous list, inserts new IDs, updates songs
        // whose modification time increased and deletes IDs the scan did not return. Album totals
        // are adjusted in memory and written back. Phase timings are shown at the end.
        if(Context == null)
        {
            return;
        }

        Init(Context);

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {

            ArrayList<Album> AddAlbumList;
            ArrayList<Album> OldAlbumList = null;
            ArrayList<Album> NewAlbumList = null;
            LinkedHashMap<Integer, Album> AlbumHashMap;
            // When nothing is loaded yet, the stored songs are read first so the scan has an old
            // list to compare with.
            if (MusicList == null || MusicList.isEmpty()) {
                GetAllMusicFromDatabase(Context);
            }
            // The old list is kept aside, and MusicList becomes a new empty list, sized like the
            // old one, that the scan fills.
            ArrayList<Music> OldMusicList = MusicList;
            MusicList = new ArrayList<>(OldMusicList.size());
            TimeConsumingCalculation t = new TimeConsumingCalculation();
            StringBuilder sb = new StringBuilder();
            t.Start();

            // Passes the old list and FastSearchMusic true so the helper's fast path receives the
            // previous songs.
            StartScanMusic(SelectedPaths, ExcludedPaths, true, true, OldMusicList, true);

            sb.append(t.End("读取文件耗时")).append('\n');
            if (MusicList == null) {
                // The scan failed. The stored library stays, and the list is read back from it.
                GetAllMusicFromDatabase(Context);
                return;
            }
            t.Start();
            CUELibrary.ParseCUE(CUELibrary._CUEList);
            CUELibrary.SaveCUETrackListInDataBase(Context, CUELibrary.CUETrackList);
            sb.append(t.End("处理 CUE 音轨数据耗时")).append('\n');
            t.Start();
            // Old albums are loaded so that their counts and durations can be adjusted in memory
            // and then written back.
            AlbumHashMap = GetAllAlbumFromDatabase(Context);
            sb.append(t.End("读取旧专辑数据耗时")).append('\n');
            t.Start();
            ArrayList<Music> SameMusic = new ArrayList<>();
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();

            Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
            Music[] OldMusics = OldMusicList.toArray(new Music[OldMusicList.size()]);
            // Marks old songs that a new song matched by ID. Any old song left unflagged after the
            // loop was not returned by the scan.
            boolean[] HasBeenReadFlag = new boolean[OldMusics.length];

            ContentValues Values = new ContentValues();
            int TransactionCount = 0;
            String Where = "ID=?";
            String[] WhereArgs = new String[1];
            DB.beginTransaction();
            for (int i = 0; i < Musics.length; ++i) {
                Music m = Musics[i];
                Music e = null;
                boolean InsertNewMusic = false;
                // Linear search by ID over the still-unmatched old songs, so this pass grows
                // quadratically with library size. A matched old song is flagged so later searches
                // skip it.
                if (OldMusics.length != 0) {
                    for (int i2 = 0; i2 < OldMusics.length; ++i2) {
                        if(HasBeenReadFlag[i2])
                        {
                            continue;
                        }
                        e = OldMusics[i2];
                        if (e.Id == m.Id) {
                            HasBeenReadFlag[i2] = true;
                            break;
                        }
                        else {
                            // e is reset on every miss, so after the loop it is non-null only when
                            // a match was found.
                            e = null;
                        }
                    }
                    if (e == null) {
                        InsertNewMusic = true;
                    }
                } else {
                    InsertNewMusic = true;
                }
                // A new ID gets a full row inserted and is queued in SameMusic for album grouping.
                if(InsertNewMusic) {
                    Values.put("ID", m.Id);
                    Values.put("Path", m.Path);
                    Values.put("FileName", m.FileName);
                    Values.put("Title", m.Title);
                    Values.put("Artist", m.Artist);
                    Values.put("Album", m.Album);
                    Values.put("AlbumId", m.AlbumId);
                    Values.put("AlbumArtist", m.AlbumArtist);
                    Values.put("Date", m.Date);
                    Values.put("Track", m.Track);
                    Values.put("Disc", m.Disc);
                    Values.put("Duration", m.Duration);
                    Values.put("Size", m.Size);
                    Values.put("FileModificationTime", m.FileModificationTime);
                    Values.put("FileAdditionTime", m.FileAdditionTime);

                    DB.insert("Music", null, Values);

                    SameMusic.add(m);
                }
                else
                {
                    if (m.FileModificationTime > e.FileModificationTime) {
                        // The changed song is regrouped below, so it leaves its old album first,
                        // as a removed song does.
                        if (AlbumHashMap != null) {
                            Album Album = AlbumHashMap.get(e.AlbumId);
                            if (Album != null) {
                                Album.Count = Math.max(0, Album.Count - 1);
                                Album.Duration = Math.max(0, Album.Duration - e.Duration);
                            }
                        }
                        Values.put("ID", m.Id);
                        Values.put("Path", m.Path);
                        Values.put("FileName", m.FileName);
                        Values.put("Title", m.Title);
                        Values.put("Artist", m.Artist);
                        Values.put("Album", m.Album);
                        Values.put("AlbumId", m.AlbumId);
                        Values.put("AlbumArtist", m.AlbumArtist);
                        Values.put("Date", m.Date);
                        Values.put("Track", m.Track);
                        Values.put("Disc", m.Disc);
                        Values.put("Duration", m.Duration);
                        Values.put("Size", m.Size);
                        Values.put("FileModificationTime", m.FileModificationTime);
                        Values.put("FileAdditionTime", m.FileAdditionTime);

                        // Rewrites the whole row by ID. A song whose modification time did not
                        // increase is neither written nor queued, so its stored row and album
                        // totals stay as they are.
                        WhereArgs[0] = String.valueOf(m.Id);

                        DB.update("Music", Values, Where, WhereArgs);

                        SameMusic.add(m);
                    }
                }

                // Every scanned song counts toward the 150-row batch, including unchanged songs
                // that wrote nothing.
                TransactionCount++;
                if (TransactionCount >= 150) {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }

            // 删除已不存在的旧音乐，并从所属专辑中扣除
            for(int i = 0; i < OldMusics.length; ++i)
            {
                if(HasBeenReadFlag[i]) {
                    continue;
                }
                Music music = OldMusics[i];
                if (AlbumHashMap != null) {
                    // Album rows are not deleted here. Math.max keeps count and duration at 0 or
                    // above, so an emptied album keeps its row with a count of 0.
                    Album Album = AlbumHashMap.get(music.AlbumId);
                    if (Album != null) {
                        Album.Count = Math.max(0, Album.Count - 1);
                        Album.Duration = Math.max(0, Album.Duration - music.Duration);
                    }
                }
                WhereArgs[0] = String.valueOf(music.Id);
                DB.delete("Music", Where, WhereArgs);
                TransactionCount++;

                if (TransactionCount >= 150) {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }

            DB.setTransactionSuccessful();
            DB.endTransaction();
            // MusicList already refers to the new list, so clearing only empties the old snapshot.
            OldMusicList.clear();
            sb.append(t.End("更新音乐数据库耗时")).append('\n');
            t.Start();


            AddAlbumList = new ArrayList<>();

            // Every stored album, changed or not, is gathered for writing back.
            if (AlbumHashMap != null && !AlbumHashMap.isEmpty()) {
                OldAlbumList = new ArrayList<>(AlbumHashMap.size());
                Collection<Album> Values_ = AlbumHashMap.values();
                OldAlbumList.addAll(Values_);
            }

            // Only new and changed songs are grouped. An added song merges into a stored album
            // only when grouping produces that album's existing ID.
            if (!SameMusic.isEmpty()) {
                NewAlbumList = UpdateAlbumByMusicList(SameMusic);
                // Their rows were written before grouping, so the AlbumId and the trimmed Album
                // and Artist that grouping set are written to them now.
                DB.beginTransaction();
                for (Music Music : SameMusic) {
                    Values.clear();
                    Values.put("Artist", Music.Artist);
                    Values.put("Album", Music.Album);
                    Values.put("AlbumId", Music.AlbumId);
                    WhereArgs[0] = String.valueOf(Music.Id);
                    DB.update("Music", Values, Where, WhereArgs);
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
            }

            // Iterates an array copy, so removing merged groups from NewAlbumList inside the loop
            // is allowed.
            if (NewAlbumList != null && !NewAlbumList.isEmpty()) {
                Album[] Albums = NewAlbumList.toArray(new Album[NewAlbumList.size()]);
                for (int i = 0; i < Albums.length; i++) {
                    Album i_A = Albums[i];
                    if (i_A == null) {
                        continue;
                    }

                    // AlbumHashMap is not null here, because GetAllAlbumFromDatabase returns null
                    // only for a null Context.
                    Album Album = AlbumHashMap.get(i_A.Id);
                    if (Album == null) {
                        continue;
                    }
                    if (Album.Id != i_A.Id) {
                        continue;
                    }
                    // A group whose ID matches a stored album is merged into it: counts and
                    // durations add, and the later date wins. Take an album with count 10 and
                    // duration 2400 that had a changed 240-long song subtracted to give 9 and
                    // 2160. Regrouping adds 1 and 240 back, restoring 10 and 2400.
                    Album.Count += i_A.Count;
                    Album.Duration += i_A.Duration;
                    if (i_A.Date > Album.Date) {
                        Album.Date = i_A.Date;
                    }
                    // The merged group is dropped so it is not written a second time as a new
                    // album.
                    NewAlbumList.remove(i_A);
                }
            }

            // Old albums are written first, then the remaining new groups.
            if (OldAlbumList != null && !OldAlbumList.isEmpty()) {
                AddAlbumList.addAll(OldAlbumList);
            }
            if (NewAlbumList != null && !NewAlbumList.isEmpty()) {
                AddAlbumList.addAll(NewAlbumList);
            }

            sb.append(t.End("检查专辑耗时")).append('\n');
            t.Start();
            Values = new ContentValues();
            if (AddAlbumList.size() > 0) {
                Album[] Albums = AddAlbumList.toArray(new Album[AddAlbumList.size()]);
                TransactionCount = 0;
                DB.beginTransaction();
                for (Album Album : Albums) {
                    Values.put("ID", Album.Id);
                    Values.put("Album", Album.Name);
                    Values.put("Artist", Album.Artist);
                    Values.put("Date", Album.Date);
                    Values.put("Count", Album.Count);
                    Values.put("Duration", Album.Duration);
                    Values.put("IsNotAlbum", Album.IsNotAlbum);
                    Values.put("OrderMethod", Album.OrderMethod);
                    WhereArgs[0] = String.valueOf(Album.Id);
                    // Upsert per album: update by ID, and insert when no row matched.
                    int r = DB.update("Album", Values, Where, WhereArgs);
                    if (r == 0) {
                        DB.insert("Album", null, Values);
                    }
                    TransactionCount++;
                    if (TransactionCount >= 150) {
                        TransactionCount = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }

                DB.setTransactionSuccessful();
                DB.endTransaction();
                AddAlbumList.clear();
            }

            if (OldAlbumList != null) {
                OldAlbumList.clear();
            }
            if (NewAlbumList != null) {
                NewAlbumList.clear();
            }
            if (AlbumHashMap != null) {
                AlbumHashMap.clear();
            }
            SameMusic.clear();

            sb.append(t.End("更新专辑耗时")).append('\n');
            t.Start();
            // Artists are rebuilt from the whole new song list, not just the changed songs.
            ArtistLibrary.ArtistList = UpdateAllArtistListByMusicList(MusicList);
            ArtistLibrary.SaveArtistListToDataBase(Context, ArtistLibrary.ArtistList);

            sb.append(t.End("更新艺术家耗时"));
            // The timings collected in sb for each phase are shown through Utils.showAlertMessage
            // with a second argument of 1.
            Utils.showAlertMessage(sb.toString(),1);
        }
        catch(Exception E)
        {
            Utils.showAlertMessage("更新音乐库时出错：" + E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 开始更新音乐库（从系统媒体库获取）
     * @param Context 上下文环境
     */
    public static void StartUpdateMusicLibraryFromSystem(Context Context)
    {
        // Full rebuild from MusicUtil.SearchMusicFromSystem instead of a folder scan. CUE files
        // are still found by walking the selected folders. The table writes follow
        // StartUpdateMusicLibrary.
        if(Context == null)
        {
            return;
        }

        Init(Context);

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        try
        {
            MusicList.clear();
            // The returned list replaces MusicList. A null result stops before any table is
            // touched, and MusicList then stays null.
            MusicList = MusicUtil.SearchMusicFromSystem(Context);
            if(MusicList == null)
            {
                return;
            }
            // StartSearchCURFile rewrites entries of the array it receives, so SelectedPaths
            // itself loses trailing slashes and has excluded entries set to null.
            StartSearchCURFile(SelectedPaths, ExcludedPaths, true, true);
            CUELibrary.ParseCUE(CUELibrary._CUEList);
            CUELibrary.SaveCUETrackListInDataBase(Context, CUELibrary.CUETrackList);
            ArrayList<Album> AlbumList = UpdateAlbumByMusicList(MusicList);
            Helper = new SQLiteHelper(Context, "Data", 2, SQLHelper.CreateBase());
            DB = Helper.getWritableDatabase();
            // Rows are deleted and reinserted with the songs' own IDs, after grouping has set
            // AlbumId and trimmed tags.
            DB.delete("Music", null, null);
            ContentValues Values = new ContentValues();
            Music[] Musics = MusicList.toArray(new Music[MusicList.size()]);
            int TransactionCount = 0;
            DB.beginTransaction();
            for (Music Music : Musics) {
                Values.put("ID", Music.Id);
                Values.put("Path", Music.Path);
                Values.put("FileName", Music.FileName);
                Values.put("Title", Music.Title);
                Values.put("Artist", Music.Artist);
                Values.put("Album", Music.Album);
                Values.put("AlbumId", Music.AlbumId);
                Values.put("AlbumArtist", Music.AlbumArtist);
                Values.put("Date", Music.Date);
                Values.put("Track", Music.Track);
                Values.put("Disc", Music.Disc);
                Values.put("Duration", Music.Duration);
                Values.put("Size", Music.Size);
                Values.put("FileModificationTime", Music.FileModificationTime);
                Values.put("FileAdditionTime", Music.FileAdditionTime);
                DB.insert("Music",null,Values);
                TransactionCount++;
                if(TransactionCount >= 150)
                {
                    TransactionCount = 0;
                    DB.setTransactionSuccessful();
                    DB.endTransaction();
                    DB.beginTransaction();
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
            DB.delete("Album", null, null);

            ContentValues values = new ContentValues();
            if ((AlbumList != null) && (!AlbumList.isEmpty())) {
                Album[] Albums = AlbumList.toArray(new Album[AlbumList.size()]);
                TransactionCount = 0;
                DB.beginTransaction();
                for (Album Album : Albums) {
                    values.put("ID", Album.Id);
                    values.put("Album", Album.Name);
                    values.put("Artist", Album.Artist);
                    values.put("Date", Album.Date);
                    values.put("Count", Album.Count);
                    values.put("Duration", Album.Duration);
                    values.put("IsNotAlbum", Album.IsNotAlbum);
                    values.put("OrderMethod", Album.OrderMethod);
                    DB.insert("Album", null, values);
                    TransactionCount++;
                    if (TransactionCount >= 150) {
                        TransactionCount = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
                DB.setTransactionSuccessful();
                DB.endTransaction();
                AlbumList.clear();
            }

            DB.close();
            Helper.close();

            // Rebuilds and saves the shared artist list from the system list.
            ArtistLibrary.ArtistList = UpdateAllArtistListByMusicList(MusicList);
            ArtistLibrary.SaveArtistListToDataBase(Context, ArtistLibrary.ArtistList);

        }
        catch(Exception E)
        {
            Utils.showAlertMessage("更新音乐库时出错：\n"+E.toString());
        }
        finally
        {
            if(DB != null)
            {
                DB.close();
            }
            if(Helper != null)
            {
                Helper.close();
            }
        }
    }

    /**
     * 开始扫描并读取音乐
     * @param ScanFilePath 扫描的文件列表
     * @param ExcludeFilePath 排除扫描的文件列表
     */
    public static void StartScanMusic(final String[] ScanFilePath, final String[] ExcludeFilePath)
    {
        // Both flags default to true.
        StartScanMusic(ScanFilePath, ExcludeFilePath,true,true);
    }

    /**
     * 开始扫描并读取音乐
     * @param ScanFilePath 扫描的文件列表
     * @param ExcludeFilePath 排除扫描的文件列表
     * @param ReadDotNoMediaFile 是否读取忽略点NoMedia文件
     * @param ScanSubFolder 是否扫描子文件夹
     */
    public static void StartScanMusic(final String[] ScanFilePath, final String[] ExcludeFilePath, boolean ReadDotNoMediaFile, boolean ScanSubFolder)
    {
        // Full scan: no old list, and FastSearchMusic is false.
        StartScanMusic(ScanFilePath, ExcludeFilePath,ReadDotNoMediaFile,ScanSubFolder, null,false);
    }

    /**
     * 开始扫描并读取音乐
     * @param ScanFilePath 扫描的文件列表
     * @param ExcludeFilePath 排除扫描的文件列表
     * @param ReadDotNoMediaFile 是否读取忽略点NoMedia文件
     * @param ScanSubFolder 是否扫描子文件夹
     * @param OldMusicList 原来的数据列表
     * @param FastSearchMusic 是否快速读取
     */
    public static void StartScanMusic(final String[] ScanFilePath, final String[] ExcludeFilePath, boolean ReadDotNoMediaFile, boolean ScanSubFolder, ArrayList<Music> OldMusicList, boolean FastSearchMusic)
    {
        // Appends the helper's results to MusicList, so callers clear or replace the list first.
        // release is called after the copy. Any exception is reported and leaves MusicList null.
        try
        {
            MusicLibraryScanHelper MusicLibraryUpdateHelper = new MusicLibraryScanHelper();
            // The fast path passes the old list to the helper, and the full path omits it.
            if(FastSearchMusic)
            {
                MusicLibraryUpdateHelper.startScanMusic(ScanFilePath, ExcludeFilePath, ReadDotNoMediaFile, ScanSubFolder, OldMusicList);
            }
            else
            {
                MusicLibraryUpdateHelper.startScanMusic(ScanFilePath, ExcludeFilePath, ReadDotNoMediaFile, ScanSubFolder);
            }
            MusicList.addAll(MusicLibraryUpdateHelper.musicList);
            MusicLibraryUpdateHelper.release();
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString());
            // Null tells the callers that the scan failed, so they stop before they rewrite the
            // Music table from a partial list.
            MusicList = null;
        }
    }

    /**
     * 开始搜索CUE文件
     * @param ScanFilePath 扫描的文件列表
     * @param ExcludeFilePath 排除扫描的文件列表
     * @param ReadDotNoMediaFile 是否读取忽略点NoMedia文件
     * @param ScanSubFolder 是否扫描子文件夹
     */
    public static void StartSearchCURFile(final String[] ScanFilePath, final String[] ExcludeFilePath, boolean ReadDotNoMediaFile, boolean ScanSubFolder)
    {
        // Walks paths recursively and adds each readable CUE file to CUELibrary. A folder that
        // contains a .nomedia file is skipped with all of its contents. ReadDotNoMediaFile and
        // ScanSubFolder are passed down but not read, so subfolders are always walked.
        if(ScanFilePath == null)
        {
            return;
        }
        try
        {
            for(int i = 0; i < ScanFilePath.length; ++i) {
                String FilePath = ScanFilePath[i];
                if(FilePath == null) {
                    continue;
                }
                // The first pass rewrites the caller's array: each path loses one trailing slash,
                // and excluded paths become null.
                FilePath = toFilePath(FilePath);
                ScanFilePath[i] = FilePath;
                if (ExcludeFilePath != null) {
                    for (String ExcludeFilePath_ : ExcludeFilePath) {
                        // Exclusion is a plain prefix test, so excluding /music/a also skips
                        // /music/ab.
                        if (FilePath.startsWith(ExcludeFilePath_)) {
                            ScanFilePath[i] = null;
                            break;
                        }
                    }
                }
            }
            // The second pass visits only the entries left non-null.
            for(int i = 0; i < ScanFilePath.length; ++i) {
                String FilePath = ScanFilePath[i];
                if (FilePath == null) {
                    continue;
                }
                File file = new File(FilePath);
                // Paths that are missing or unreadable are skipped without a message.
                if (!(file.exists() && file.canRead())) {
                    continue;
                }
                // A single file is added only when MediaFile.isCUEFileType accepts its absolute
                // path.
                if(file.isFile()) {
                    String Path = file.getAbsolutePath();
                    if(MediaFile.isCUEFileType(Path))
                    {
                        CUELibrary.AddCUEFile(file);
                    }
                }
                else {
                    // A .nomedia file directly inside a folder skips the whole subtree.
                    String PointNoMediaFileFullPath = FilePath + "/" + ".nomedia";
                    File pointNoMediaFile = new File(PointNoMediaFileFullPath);
                    if (pointNoMediaFile.exists() && pointNoMediaFile.isFile()) {
                        continue;
                    }
                    else {
                        // file.list returns null for a folder that cannot be listed, and such a
                        // folder is skipped.
                        String[] SubFile = file.list();
                        if (SubFile != null) {
                            String[] SubFileFullPath = new String[SubFile.length];
                            for (int i2 = 0; i2 < SubFileFullPath.length; ++i2) {
                                SubFileFullPath[i2] = FilePath + "/" + SubFile[i2];
                            }
                            // The child paths are a new array, so the nested first pass rewrites
                            // only that array. Recursion depth follows folder depth.
                            StartSearchCURFile(SubFileFullPath, ExcludeFilePath, ReadDotNoMediaFile, ScanSubFolder);
                        }
                    }
                }
            }
        }
        catch(Exception E)
        {
            Utils.showAlertMessage(E.toString());
        }
    }

    /**
     * 去除路径末尾的斜杠
     * @param FilePath 路径
     * @return 不以斜杠结尾的路径
     */
    public static String toFilePath(String FilePath) {

        if (FilePath != null) {

            // Removes one trailing slash only. "/a/b/" gives "/a/b", "/a//" gives "/a/" and "/"
            // gives "". An empty string throws from charAt(-1).
            if (FilePath.charAt(FilePath.length() - 1) == '/') {

                return FilePath.substring(0, FilePath.lastIndexOf('/'));
            }
        }
        return FilePath;
    }

    /**
     * 将路径转换为文件名
     * @param FilePath 路径
     * @return 文件名
     */
    public static String getFileName(String FilePath) {

        if (FilePath != null) {

            // A slash at index 0 is not treated as a separator, so "/song.mp3" is returned
            // unchanged. "/a/song.mp3" gives "song.mp3", and "/a/" gives "".
            int index = FilePath.lastIndexOf('/');

            if (index > 0) {

                int Length = FilePath.length();

                return FilePath.substring(Math.min(Length, index + 1), Length);
            }
        }
        return FilePath;
    }

    /**
     * 去除路径中的文件名
     * @param FilePath 路径
     * @return 所在目录路径
     */
    public static String withoutFileName(String FilePath) {

        if (FilePath != null) {

            // Cuts at the last slash after index 0. "/a/b.mp3" gives "/a", while "/b.mp3" and
            // "b.mp3" come back unchanged.
            int index = FilePath.lastIndexOf('/');

            if (index > 0) {

                FilePath = FilePath.substring(0, index);
            }
        }
        return FilePath;
    }

    /**
     * 去除文件扩展名
     * @param FilePath 路径
     * @return 不含扩展名的路径
     */
    public static String withoutExtensionName(String FilePath) {

        if (FilePath != null) {

            // Cuts at the last dot anywhere in the path, even a dot in a folder name: "/a.b/c"
            // gives "/a". A dot at index 0, as in ".nomedia", leaves the text unchanged.
            int index = FilePath.lastIndexOf('.');

            if (index > 0) {

                FilePath = FilePath.substring(0, index);
            }
        }
        return FilePath;
    }

    /**
     * 获取文件类型
     *
     * @param mFile 文件路径
     * @return 大写的扩展名，没有扩展名时返回null
     */
    public static String getFileType(String mFile) {
        // Upper-cases with Locale.ROOT, so the result does not depend on the device language.
        // "song.flac" gives "FLAC", "song." gives "" and a name with no dot gives null. A null
        // argument throws.
        int lastDot = mFile.lastIndexOf('.');
        if (lastDot < 0)
            return null;
        else
            return mFile.substring(lastDot + 1).toUpperCase(
                    Locale.ROOT);
    }

    /**
     * 获取文件标题
     *
     * @param mFile 文件路径
     * @return 不含目录和扩展名的文件名
     */
    public static String getFileTitle(String mFile) {
        // The folder part is dropped only when something follows the last slash, so "/m/" stays
        // "/m/".
        int lastSlash = mFile.lastIndexOf('/');
        if (lastSlash >= 0) {
            lastSlash++;
            if (lastSlash < mFile.length())
                mFile = mFile.substring(lastSlash);
        }
        // The extension is removed at the last dot after index 0. "/m/a.b.mp3" gives "a.b", and
        // ".hidden" keeps its leading dot.
        int lastDot = mFile.lastIndexOf('.');
        if (lastDot > 0)
            mFile = mFile.substring(0, lastDot);
        return mFile;
    }
}
