/*
 * Holds the SQL text for a local music library: column-name constants, CREATE TABLE statements
 * built from them, matching SELECT statements, and factory methods that return the statements
 * needed to set up each kind of database. Each SELECT lists its columns in the same order as the
 * matching CREATE, so a column change means editing both. Several statements create a table with
 * the same name but a different layout, and none uses "if not exists", so the arrays returned by
 * different Create methods cannot all run against one database.
 */
package music.hifistatus;

public class SQLHelper {
    public static final int MaximumNumberOfOperations = 150;
    public static final int Version = 1;
    public static final String BaseDataName = "Data";
    /**
     * These values carry square brackets as literal characters, and nothing in this class places
     * them inside SQL; the collection name ends in a colon, so anything appended to it follows the
     * colon directly.
     */
    public static final String ArtistDataName = "[Artist]";
    public static final String PlaybackHistoryDataName = "[PlaybackHistory]";
    public static final String MusicPlayListDataName = "[MusicPlayList]";
    public static final String CUETrackDataName = "[CUETrack]";
    public static final String MusicCollectionDataBasicName = "[MusicCollection]:";
    public static final String Name_ID = "ID";
    public static final String Name_Path = "Path";
    public static final String Name_FileName = "FileName";
    public static final String Name_Title = "Title";
    public static final String Name_Artist = "Artist";
    public static final String Name_Album = "Album";
    public static final String Name_AlbumId = "AlbumId";
    public static final String Name_AlbumArtist = "AlbumArtist";
    public static final String Name_Date = "Date";
    public static final String Name_Track = "Track";
    public static final String Name_Name = "Name";
    public static final String Name_Count = "Count";
    public static final String Name_Duration = "Duration";
    public static final String Name_Size = "Size";
    public static final String Name_OrderMethod = "OrderMethod";
    public static final String Name_PlaybackCount = "PlaybackCount";
    /**
     * The identifier and its value are spelled differently; the SQL uses only the value, so the
     * stored column is named TotalPlaybackDuration.
     */
    public static final String Name_TotalPlaybackDuation = "TotalPlaybackDuration";
    public static final String Name_LastPlaybackTime = "LastPlaybackTime";
    public static final String Name_Disc = "Disc";
    public static final String Name_FileModificationTime = "FileModificationTime";
    public static final String Name_FileAdditionTime = "FileAdditionTime";
    public static final String Name_IsNotAlbum = "IsNotAlbum";
    public static final String Name_Music = "Music";
    public static final String Name_ExcludedPaths = "ExcludedPaths";
    public static final String Name_SelectedPaths = "SelectedPaths";
    public static final String Name_MusicCollectionList = "MusicCollectionList";
    public static final String Name_SortIndex = "SortIndex";
    public static final String Name_SortOrder = "SortOrder";
    /**
     * Lowercase _id is a different column from ID: the artist list and playback history tables use
     * _id as their integer primary key and keep ID as an ordinary integer column.
     */
    public static final String Name__id = "_id";
    public static final String Name_StartTime = "StartTime";
    public static final String Name_EndTime = "EndTime";
    public static final String Name_CUETrack = "CUETrack";
    /**
     * varchar(0) gives the column text affinity in SQLite, which does not enforce the declared
     * length, so paths of any length are stored.
     */
    public static final String CREATE_SelectedPaths = "create table " + Name_SelectedPaths + " ("
            + Name_Path + " varchar(0))";
    public static final String CREATE_ExcludedPaths = "create table " + Name_ExcludedPaths + " ("
            + Name_Path + " varchar(0))";
    /**
     * ID is declared integer primary key, which SQLite treats as the rowid, so an insert with no
     * ID gets one assigned. The long columns have no "INT" in their type name, so SQLite gives
     * them numeric rather than integer affinity; whole numbers are still stored as integers.
     */
    public static final String CREATE_MUSIC = "create table " + Name_Music + " ("
            + Name_ID + " integer primary key, "
            + Name_Path + " varchar(0), "
            + Name_FileName + " varchar(0), "
            + Name_Title + " varchar(0), "
            + Name_Artist + " varchar(0), "
            + Name_Album + " varchar(0), "
            + Name_AlbumId + " integer, "
            + Name_AlbumArtist + " varchar(0), "
            + Name_Date + " integer, "
            + Name_Track + " integer, "
            + Name_Disc + " integer, "
            + Name_Duration + " long, "
            + Name_Size + " long, "
            + Name_FileModificationTime + " long, "
            + Name_FileAdditionTime + " long"
            + ")";
    public static final String CREATE_ARTIST = "create table " + Name_Artist + " ("
            + Name_ID + " integer primary key, "
            + Name_Artist + " varchar(0), "
            + Name_OrderMethod + " varchar(0)"
            + ")";
    /**
     * SQLite has no boolean type; IsNotAlbum gets numeric affinity, so true and false are held as
     * numbers.
     */
    public static final String CREATE_ALBUM = "create table " + Name_Album + " ("
            + Name_ID + " integer primary key, "
            + Name_Album + " varchar(0), "
            + Name_Artist + " varchar(0), "
            + Name_Date + " integer, "
            + Name_Count + " integer, "
            + Name_Duration + " integer, "
            + Name_IsNotAlbum + " boolean, "
            + Name_OrderMethod + " varchar(0)"
            + ")";
    public static final String CREATE_ALBUMARTIST = "create table " + Name_AlbumArtist + " ("
            + Name_ID + " integer primary key, "
            + Name_AlbumArtist + " varchar(0), "
            + Name_Artist + " varchar(0), "
            + Name_Date + " integer, "
            + Name_Count + " integer, "
            + Name_Duration + " integer, "
            + Name_OrderMethod + " varchar(0)"
            + ")";
    /**
     * This table has no primary key, so rows are told apart only by their contents; nothing here
     * stops two rows with the same Name.
     */
    public static final String CREATE_MUSICCOLLECTIONLIST = "create table " + Name_MusicCollectionList + " ("
            + Name_Name + " varchar(0), "
            + Name_Count + " integer, "
            + Name_Duration + " long, "
            + Name_Size + " long, "
            + Name_OrderMethod + " varchar(0)"
            + ")";
    /**
     * CreateBase and CreateMusicCollection both include this statement, and because it lacks "if
     * not exists" the two arrays cannot both run on the same database.
     */
    public static final String CREATE_ORDER = "create table " + Name_SortOrder + " ("
            + Name_ID + " integer primary key, "
            + Name_OrderMethod + " varchar(0)"
            + ")";
    /**
     * None of these SELECTs has a where or order by clause, so each returns every row of its table
     * in no guaranteed order.
     */
    public static final String RawQuery_SelectedPaths = "select " + Name_Path + " from " + Name_SelectedPaths;
    public static final String RawQuery_ExcludedPaths = "select " + Name_Path + " from " + Name_ExcludedPaths;
    public static final String RawQuery_MusicCollectionList = "select "
            + Name_Name + ", "
            + Name_Count + ", "
            + Name_Duration + ", "
            + Name_Size + ", "
            + Name_OrderMethod + " from " + Name_MusicCollectionList;
    /**
     * Result column positions follow this list: index 0 is ID, 1 is Path, and so on up to 14,
     * FileAdditionTime, matching the column order of CREATE_MUSIC.
     */
    public static final String RawQuery_Music = "select "
            + Name_ID + ", "
            + Name_Path + ", "
            + Name_FileName + ", "
            + Name_Title + ", "
            + Name_Artist + ", "
            + Name_Album + ", "
            + Name_AlbumId + ", "
            + Name_AlbumArtist + ", "
            + Name_Date + ", "
            + Name_Track + ", "
            + Name_Disc + ", "
            + Name_Duration + ", "
            + Name_Size + ", "
            + Name_FileModificationTime + ", "
            + Name_FileAdditionTime + " from " + Name_Music;
    public static final String RawQuery_Album = "select "
            + Name_ID + ", "
            + Name_Album + ", "
            + Name_Artist + ", "
            + Name_Date + ", "
            + Name_Count + ", "
            + Name_Duration + ", "
            + Name_IsNotAlbum + ", "
            + Name_OrderMethod + " from " + Name_Album;
    public static final String RawQuery_SortOrder = "select "
            + Name_ID + ", "
            + Name_OrderMethod + " from " + Name_SortOrder;
    /**
     * Same columns and the same table name as CREATE_MUSIC, but SortIndex is the integer primary
     * key and ID becomes an ordinary integer, so one track ID can occupy several positions in a
     * collection.
     */
    public static final String Create_MusicByMusicCollection = "create table " + Name_Music + " ("
            + Name_SortIndex + " integer primary key, "
            + Name_ID + " integer, "
            + Name_Path + " varchar(0), "
            + Name_FileName + " varchar(0), "
            + Name_Title + " varchar(0), "
            + Name_Artist + " varchar(0), "
            + Name_Album + " varchar(0), "
            + Name_AlbumId + " integer, "
            + Name_AlbumArtist + " varchar(0), "
            + Name_Date + " integer, "
            + Name_Track + " integer, "
            + Name_Disc + " integer, "
            + Name_Duration + " long, "
            + Name_Size + " long, "
            + Name_FileModificationTime + " long, "
            + Name_FileAdditionTime + " long"
            + ")";
    /**
     * Same layout as RawQuery_Music shifted by one: SortIndex is at index 0, ID at 1, and
     * FileAdditionTime at 15.
     */
    public static final String RawQuery_MusicByMusicCollection = "select "
            + Name_SortIndex + ", "
            + Name_ID + ", "
            + Name_Path + ", "
            + Name_FileName + ", "
            + Name_Title + ", "
            + Name_Artist + ", "
            + Name_Album + ", "
            + Name_AlbumId + ", "
            + Name_AlbumArtist + ", "
            + Name_Date + ", "
            + Name_Track + ", "
            + Name_Disc + ", "
            + Name_Duration + ", "
            + Name_Size + ", "
            + Name_FileModificationTime + ", "
            + Name_FileAdditionTime + " from " + Name_Music;
    /**
     * A second table named Artist with a different layout from CREATE_ARTIST; AlbumId is declared
     * varchar here, so under SQLite's affinity rules numbers stored in it are converted to text.
     */
    public static final String Create_Artist_List = "create table " + Name_Artist + " ("
            + Name__id + " integer primary key, "
            + Name_ID + " integer, "
            + Name_Name + " varchar(0), "
            + Name_Count + " integer, "
            + Name_AlbumId + " varchar(0)"
            + ")";
    public static final String RawQuery_Artist_List = "select "
            + Name__id + ", "
            + Name_ID + ", "
            + Name_Name + ", "
            + Name_Count + ", "
            + Name_AlbumId + " from " + Name_Artist;
    /**
     * The playlist table keeps only a position and a track ID per row; no other track fields are
     * stored here.
     */
    public static final String Create_PlayList = "create table " + Name_Music + " ("
            + Name_SortIndex + " integer primary key, "
            + Name_ID + " integer"
            + ")";
    public static final String RawQuery_PlayList = "select "
            + Name_SortIndex + ", "
            + Name_ID + " from " + Name_Music;
    /**
     * Playback history reuses the table name Music; _id is the row key while ID, count, total
     * duration and last playback time are ordinary columns, so nothing here stops two rows for one
     * ID.
     */
    public static final String Create_PlaybackHistoryList = "create table " + Name_Music + " ("
            + Name__id + " integer primary key, "
            + Name_ID + " integer, "
            + Name_PlaybackCount + " integer, "
            + Name_TotalPlaybackDuation + " long, "
            + Name_LastPlaybackTime + " long"
            + ")";
    public static final String RawQuery_PlaybackHistoryList = "select "
            + Name__id + ", "
            + Name_ID + ", "
            + Name_PlaybackCount + ", "
            + Name_TotalPlaybackDuation + ", "
            + Name_LastPlaybackTime + " from " + Name_Music;
    /**
     * Each CUE row ties a SortIndex to a track ID with a start and end time, so one ID can map to
     * several time ranges.
     */
    public static final String Create_CUETrack = "create table " + Name_CUETrack + " ("
            + Name_SortIndex + " integer primary key, "
            + Name_ID + " integer, "
            + Name_StartTime + " long, "
            + Name_EndTime + " long"
            + ")";
    public static final String RawQuery_CUETrack = "select "
            + Name_SortIndex + ", "
            + Name_ID + ", "
            + Name_StartTime + ", "
            + Name_EndTime + " from " + Name_CUETrack;

    /**
     * Returns a new array of the eight base statements in execution order; running it twice on the
     * same database fails at the first statement, since that table already exists.
     */
    public static String[] CreateBase() {
        return new String[]{CREATE_SelectedPaths, CREATE_ExcludedPaths, CREATE_MUSIC,
                CREATE_ARTIST, CREATE_ALBUM, CREATE_ALBUMARTIST, CREATE_MUSICCOLLECTIONLIST, CREATE_ORDER};
    }

    public static String[] CreateArtist() {
        return new String[]{Create_Artist_List};
    }

    /**
     * Returns a new two-statement array: a Music table keyed by SortIndex plus a SortOrder table.
     */
    public static String[] CreateMusicCollection() {
        return new String[]{Create_MusicByMusicCollection, CREATE_ORDER};
    }

    /**
     * This and the two methods below each return a new single-statement array, each creating a
     * table whose name or layout clashes with the base set.
     */
    public static String[] CreateMusicPlayList() {
        return new String[]{Create_PlayList};
    }

    public static String[] CreateCUETrack() {
        return new String[]{Create_CUETrack};
    }

    public static String[] CreatePlaybackHistoryList() {
        return new String[]{Create_PlaybackHistoryList};
    }
}
