/*
 * Central catalogue of the SQLite schema. It holds bracketed data names, table and column name
 * constants, CREATE TABLE statements, SELECT statements that mirror them, and static methods that
 * bundle the CREATE statements into arrays. Each array fits the OnCreateExecSQL parameter of
 * SQLiteHelper, which runs the statements in array order. The same table name is reused with
 * different columns: there are three Music tables and two Artist tables. So each array has to
 * target its own database, and the groups must never be mixed. The Name_ constants and the SELECT
 * column lists must stay in step with the CREATE strings.
 */
package Library;

public class SQLHelper
{
    /**
     * Of the data names below, BaseDataName is the only one without brackets, and
     * MusicCollectionDataBasicName is the only one ending in an underscore.
     */
    public static final String ArtistDataName
            = "[Artist]";
    public static final String ArtistSeparatorDataName
            = "[ArtistSeparator]";
    public static final String BaseDataName
            = "Data";
    public static final String CUETrackDataName
            = "[CUETrack]";
    public static final String MusicCollectionDataBasicName
            = "[MusicCollection]_";
    public static final String MusicPlayListDataName
            = "[MusicPlayList]";
    public static final String PlaybackHistoryDataName
            = "[PlaybackHistory]";

    public static final int MaximumNumberOfOperations = 150;
    public static final int Version = 2;

    /**
     * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting a null ID assigns
     * the next free integer. IsNotAlbum is declared boolean, which SQLite gives NUMERIC affinity
     * rather than a real boolean type.
     */
    public static final String CREATE_ALBUM
            = "CREATE TABLE IF NOT EXISTS Album (ID INTEGER PRIMARY KEY, Album TEXT, Artist TEXT, Date INTEGER, Count INTEGER, Duration INTEGER, IsNotAlbum boolean, OrderMethod TEXT);";

    public static final String CREATE_ALBUMARTIST
            = "CREATE TABLE IF NOT EXISTS AlbumArtist (ID INTEGER PRIMARY KEY, AlbumArtist TEXT, Artist TEXT, Date INTEGER, Count INTEGER, Duration INTEGER, OrderMethod TEXT);";

    public static final String CREATE_ARTIST
            = "CREATE TABLE IF NOT EXISTS Artist (ID INTEGER PRIMARY KEY, Artist TEXT, OrderMethod TEXT);";

    public static final String Create_ArtistSeparator_List
            = "CREATE TABLE IF NOT EXISTS ArtistSeparator (_id INTEGER PRIMARY KEY, Separator TEXT);";
    /**
     * Reuses the table name Artist but with a different column set from CREATE_ARTIST. The two
     * must live in different databases, because IF NOT EXISTS silently keeps whichever layout was
     * created first.
     */
    public static final String Create_Artist_List
            = "CREATE TABLE IF NOT EXISTS Artist (_id INTEGER PRIMARY KEY, ID INTEGER, Name TEXT, Count INTEGER, AlbumId TEXT);";
    public static final String Create_CUETrack
            = "CREATE TABLE IF NOT EXISTS CUETrack (SortIndex INTEGER PRIMARY KEY, ID INTEGER, StartTime INTEGER, EndTime INTEGER);";
    public static final String Create_ExcludeSeparatedArtistNames_List
            = "CREATE TABLE IF NOT EXISTS ExcludeSeparatedArtistNames (_id INTEGER PRIMARY KEY, Name TEXT);";
    /**
     * Has the same columns as CREATE_MUSIC plus a leading SortIndex key. ID here is an ordinary
     * column with no unique constraint and may repeat, while SortIndex, as the rowid alias, fixes
     * the row order.
     */
    public static final String Create_MusicByMusicCollection
            = "CREATE TABLE IF NOT EXISTS Music (SortIndex INTEGER PRIMARY KEY, ID INTEGER, Path TEXT, FileName TEXT, Title TEXT, Artist TEXT, Album TEXT, AlbumId INTEGER, AlbumArtist TEXT, Date INTEGER, Track INTEGER, Disc INTEGER, Duration INTEGER, Size INTEGER, FileModificationTime INTEGER, FileAdditionTime INTEGER);";
    /**
     * Playlist tables store only an ordering key and an ID. PlayList2 has exactly the same layout
     * as PlayList.
     */
    public static final String Create_PlayList
            = "CREATE TABLE IF NOT EXISTS PlayList (SortIndex INTEGER PRIMARY KEY, ID INTEGER);";
    public static final String Create_PlayList2
            = "CREATE TABLE IF NOT EXISTS PlayList2 (SortIndex INTEGER PRIMARY KEY, ID INTEGER);";
    /**
     * This is a third table named Music, holding playback statistics per ID. It only takes effect
     * in a database where neither of the other Music definitions has run.
     */
    public static final String Create_PlaybackHistoryList
            = "CREATE TABLE IF NOT EXISTS Music (_id INTEGER PRIMARY KEY, ID INTEGER, PlaybackCount INTEGER, TotalPlaybackDuration INTEGER, LastPlaybackTime INTEGER);";

    /**
     * ExcludedPaths and SelectedPaths have no key or UNIQUE constraint, so the same Path can be
     * stored twice.
     */
    public static final String CREATE_ExcludedPaths
            = "CREATE TABLE IF NOT EXISTS ExcludedPaths (Path TEXT);";

    public static final String CREATE_MUSIC
            = "CREATE TABLE IF NOT EXISTS Music (ID INTEGER PRIMARY KEY, Path TEXT, FileName TEXT, Title TEXT, Artist TEXT, Album TEXT, AlbumId INTEGER, AlbumArtist TEXT, Date INTEGER, Track INTEGER, Disc INTEGER, Duration INTEGER, Size INTEGER, FileModificationTime INTEGER, FileAdditionTime INTEGER);";

    /**
     * Duration and Size are declared long, a type name without INT, so SQLite applies NUMERIC
     * affinity instead of INTEGER; whole numbers are still stored as integers. The table has no
     * key, so Name is not enforced to be unique.
     */
    public static final String CREATE_MUSICCOLLECTIONLIST
            = "CREATE TABLE IF NOT EXISTS MusicCollectionList (Name TEXT, Count INTEGER, Duration long, Size long, OrderMethod TEXT);";

    /**
     * SortOrder is created both by CreateBase and by CreateMusicCollection, pairing an ID with an
     * OrderMethod text.
     */
    public static final String CREATE_ORDER
            = "CREATE TABLE IF NOT EXISTS SortOrder (ID INTEGER PRIMARY KEY, OrderMethod TEXT);";

    public static final String CREATE_SelectedPaths
            = "CREATE TABLE IF NOT EXISTS SelectedPaths (Path TEXT);";

    /**
     * These are table and column names exactly as spelled in the CREATE strings, so renaming a
     * column means changing both places. For example, Name_TotalPlaybackDuation holds
     * TotalPlaybackDuration, the column declared in Create_PlaybackHistoryList.
     */
    public static final String Name_Album
            = "Album";
    public static final String Name_AlbumArtist
            = "AlbumArtist";
    public static final String Name_AlbumId
            = "AlbumId";
    public static final String Name_Artist
            = "Artist";
    public static final String Name_ArtistSeparator
            = "ArtistSeparator";
    public static final String Name_CUETrack
            = "CUETrack";
    public static final String Name_Count
            = "Count";
    public static final String Name_Date
            = "Date";
    public static final String Name_Disc
            = "Disc";
    public static final String Name_Duration
            = "Duration";
    public static final String Name_EndTime
            = "EndTime";
    public static final String Name_ExcludeSeparatedArtistNames
            = "ExcludeSeparatedArtistNames";
    public static final String Name_ExcludedPaths
            = "ExcludedPaths";
    public static final String Name_FileAdditionTime
            = "FileAdditionTime";
    public static final String Name_FileModificationTime
            = "FileModificationTime";
    public static final String Name_FileName
            = "FileName";
    public static final String Name_ID
            = "ID";
    public static final String Name_IsNotAlbum
            = "IsNotAlbum";
    public static final String Name_LastPlaybackTime
            = "LastPlaybackTime";
    public static final String Name_Music
            = "Music";
    public static final String Name_MusicCollectionList
            = "MusicCollectionList";
    public static final String Name_Name
            = "Name";
    public static final String Name_OrderMethod
            = "OrderMethod";
    public static final String Name_Path
            = "Path";
    public static final String Name_PlayList
            = "PlayList";
    public static final String Name_PlayList2
            = "PlayList2";
    public static final String Name_PlaybackCount
            = "PlaybackCount";
    public static final String Name_SelectedPaths
            = "SelectedPaths";
    public static final String Name_Separator
            = "Separator";
    public static final String Name_Size
            = "Size";
    public static final String Name_SortIndex
            = "SortIndex";
    public static final String Name_SortOrder
            = "SortOrder";
    public static final String Name_StartTime
            = "StartTime";
    public static final String Name_Title
            = "Title";
    public static final String Name_TotalPlaybackDuation
            = "TotalPlaybackDuration";
    public static final String Name_Track
            = "Track";
    public static final String Name__id
            = "_id";

    /**
     * Each RawQuery lists columns in the same order as its CREATE statement, so cursor indexes
     * follow that order. In this query, index 0 is ID and index 7 is OrderMethod.
     */
    public static final String RawQuery_Album
            = "SELECT ID, Album, Artist, Date, Count, Duration, IsNotAlbum, OrderMethod FROM Album;";

    public static final String RawQuery_ArtistSeparator_List
            = "SELECT _id, Separator FROM ArtistSeparator;";
    public static final String RawQuery_Artist_List
            = "SELECT _id, ID, Name, Count, AlbumId FROM Artist;";
    public static final String RawQuery_CUETrack
            = "SELECT SortIndex, ID, StartTime, EndTime FROM CUETrack;";
    public static final String RawQuery_ExcludeSeparatedArtistNames_List
            = "SELECT _id, Name FROM ExcludeSeparatedArtistNames;";
    /**
     * Because SortIndex comes first, every Music column sits one index later than in
     * RawQuery_Music. ID is at 1 instead of 0, and FileAdditionTime is at 15 instead of 14.
     */
    public static final String RawQuery_MusicByMusicCollection
            = "SELECT SortIndex, ID, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime FROM Music;";
    public static final String RawQuery_PlayList
            = "SELECT SortIndex, ID FROM PlayList;";
    public static final String RawQuery_PlayList2
            = "SELECT SortIndex, ID FROM PlayList2;";
    /**
     * This reads the playback history layout of Music. Run against a database created with
     * CREATE_MUSIC it fails, since _id, PlaybackCount and the other history columns do not exist
     * there.
     */
    public static final String RawQuery_PlaybackHistoryList
            = "SELECT _id, ID, PlaybackCount, TotalPlaybackDuration, LastPlaybackTime FROM Music;";

    public static final String RawQuery_ExcludedPaths
            = "SELECT Path FROM ExcludedPaths;";

    public static final String RawQuery_Music
            = "SELECT ID, Path, FileName, Title, Artist, Album, AlbumId, AlbumArtist, Date, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime FROM Music;";

    public static final String RawQuery_MusicCollectionList
            = "SELECT Name, Count, Duration, Size, OrderMethod FROM MusicCollectionList;";

    public static final String RawQuery_SelectedPaths
            = "SELECT Path FROM SelectedPaths;";

    public static final String RawQuery_SortOrder
            = "SELECT ID, OrderMethod FROM SortOrder;";

    /**
     * Each Create method builds a new array per call, so a caller may alter the result without
     * affecting later calls.
     */
    public static String[] CreateArtist()
    {
        return new String[]{Create_Artist_List};
    }

    public static String[] CreateArtistSeparator()
    {
        return new String[]{Create_ArtistSeparator_List,
                Create_ExcludeSeparatedArtistNames_List};
    }

    /**
     * Creates the schema for the main database. None of these tables reference one another, so
     * reordering the list changes only the execution order.
     */
    public static String[] CreateBase()
    {
        return new String[]{CREATE_SelectedPaths,
                CREATE_ExcludedPaths,
                CREATE_MUSIC,
                CREATE_ARTIST,
                CREATE_ALBUM,
                CREATE_ALBUMARTIST,
                CREATE_MUSICCOLLECTIONLIST,
                CREATE_ORDER};
    }

    public static String[] CreateCUETrack()
    {
        return new String[]{Create_CUETrack};
    }

    /**
     * Includes CREATE_ORDER as well, so a collection database gets its own SortOrder table beside
     * its SortIndex-keyed Music table.
     */
    public static String[] CreateMusicCollection()
    {
        return new String[]{Create_MusicByMusicCollection, CREATE_ORDER};
    }

    public static String[] CreateMusicPlayList()
    {
        return new String[]{Create_PlayList, Create_PlayList2};
    }

    public static String[] CreatePlaybackHistoryList()
    {
        return new String[]{Create_PlaybackHistoryList};
    }

}
