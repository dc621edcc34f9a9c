/*
 * Builds a list of Music entries from the device's audio media store and supplies the string
 * helpers that scan relies on. SearchMusicFromSystem walks the query cursor row by row, filters
 * rows by the path prefixes held in MusicLibrary, and fills missing title and artist values from
 * the file name before creating each Music. The filters and the name fallbacks are static helpers
 * with no shared state.
 */
package Library;

import Util.MathUtils;
import Util.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MusicUtil
{

    /**
     * Rolling hash with multiplier 39, then folds the high 16 bits into the low ones. For "ab":
     * 97, then 39*97+98 = 3881, and 3881>>>16 is 0, giving 3881. An empty string gives 0.
     */
    public static int GetHashCode(final String Value)
    {
        int HashCode = 0;

        final int Length = Value.length();
        if (Length > 0)
        {
            final char[] Char = Value.toCharArray();

            for (int Index = 0; Index < Char.length; ++Index)
                HashCode = 39 * HashCode + Char[Index];
        }

        return HashCode ^ (HashCode >>> 16);
    }

    /**
     * Plain prefix test: true as soon as any entry starts FilePath, false for an empty array.
     */
    public static boolean IsFilePath(String[] FilePaths, String FilePath)
    {
        for (String CurrentFilePath : FilePaths)
        {
            if (FilePath.startsWith(CurrentFilePath))
                return true;
        }

        return false;
    }

    /**
     * Splits on hyphens and takes the last part when there are two or three parts, so "Artist -
     * Song" gives "Song". Any other count returns the name unchanged.
     */
    public static String GetTitleFromFileName(String FileName)
    {
        if (FileName == null)
            return null;

        String[] Parts = FileName.split("-");
        if (Parts.length == 2)
            return Parts[1].trim();

        if (Parts.length == 3)
            return Parts[2].trim();

        return FileName;
    }

    /**
     * Mirrors GetTitleFromFileName: "01-Artist-Song" gives "Artist". With no hyphen, the whole
     * name comes back trimmed.
     */
    public static String GetArtistFromFileName(String FileName)
    {
        if (FileName == null)
            return null;

        String[] Parts = FileName.split("-");

        if (Parts.length == 2)
            return Parts[0].trim();

        if (Parts.length == 3)
            return Parts[1].trim();

        return Parts[0].trim();
    }

    /**
     * Returns null only for a null context. An exception is shown as an alert and the rows
     * collected up to that point are returned.
     */
    public static ArrayList<Music> SearchMusicFromSystem(Context AppContext)
    {
        if (AppContext == null)
            return null;

        ArrayList<Music> MusicList = new ArrayList<Music>();

        Cursor ResultCursor = null;
        try
        {
            ContentResolver Resolver = AppContext.getContentResolver();

            // A null projection requests every column, sorted by title without regard to case.
            ResultCursor = Resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title COLLATE NOCASE ASC");

            String[] FinalSelectedPaths = MusicLibrary.SelectedPaths;
            boolean                SelectedFilePathsEnabled = FinalSelectedPaths != null;

            String[] FinalExcludeFilePath = MusicLibrary.ExcludedPaths;
            boolean                ExcludeFilePathEnabled = FinalExcludeFilePath != null;

            int IDIndex             = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

            int PathIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            int FileNameIndex = ResultCursor.getColumnIndexOrThrow(
                    MediaStore.MediaColumns.DISPLAY_NAME);
            int TitleIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int ArtistIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int AlbumIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            // Only checked for presence; the album id is derived from the album name below
            ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            int AlbumArtistIndex = ResultCursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.ALBUM_ARTIST);
            // Year and disc are read with getColumnIndex, so a missing column gives -1 instead of
            // throwing.
            int DateIndex = ResultCursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int TrackIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
            int DiscIndex = ResultCursor.getColumnIndex("disc_number");
            int DurationIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int SizeIndex = ResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int FileModificationTimeIndex = ResultCursor.getColumnIndexOrThrow(
                    MediaStore.MediaColumns.DATE_MODIFIED);
            // Only checked for presence; the addition time is the current time
            ResultCursor.getColumnIndexOrThrow(
                    MediaStore.MediaColumns.DATE_ADDED);

            int ID;
            while (ResultCursor.moveToNext())
            {
                String FilePath = ResultCursor.getString(PathIndex);
                // Rows without a path skip both filters and keep their media store row id as the
                // ID.
                if (FilePath == null)
                    ID = ResultCursor.getInt(IDIndex);
                else
                {
                    // A path must match a selected prefix, when that list is set, and must not
                    // match an excluded prefix.
                    if (SelectedFilePathsEnabled && ! IsFilePath(FinalSelectedPaths, FilePath))
                        continue;

                    if (ExcludeFilePathEnabled && IsFilePath(FinalExcludeFilePath, FilePath))
                        continue;

                    // A row with a path takes the path's hash as its ID, so the same file gets the
                    // same ID on each scan.
                    ID = FilePath.hashCode();
                }

                String FileName = MusicLibrary.withoutExtensionName(ResultCursor.getString(FileNameIndex));
                String Title = ResultCursor.getString(TitleIndex);
                String Artist = ResultCursor.getString(ArtistIndex);
                String Album = ResultCursor.getString(AlbumIndex);
                int   AlbumID = - 1;
                String AlbumArtist = ResultCursor.getString(AlbumArtistIndex);
                String Date = ResultCursor.getString(DateIndex);

                // Keeps only the first four characters, so "2019-05-01" becomes "2019". A null or
                // empty year becomes "0".
                if (Date != null && ! Date.isEmpty())
                {
                    if (Date.length() > 4)
                        Date = Date.substring(0, 4);
                }
                else
                    Date = "0";

                int DateValue = MathUtils.parseNumber(Date);
                int Track = ResultCursor.getInt(TrackIndex);
                int Disc = 0;
                // Disc stays 0 when the device has no disc_number column.
                if (DiscIndex >= 0)
                {
                    Disc = ResultCursor.getInt(DiscIndex);
                }
                long Duration = ResultCursor.getLong(DurationIndex) * 1000L;
                long Size = ResultCursor.getLong(SizeIndex);
                // DATE_MODIFIED holds seconds, so multiplying by 1000 gives milliseconds.
                long FileModificationTime = ResultCursor.getLong(FileModificationTimeIndex) * 1000;
                long FileAdditionTime = System.currentTimeMillis();

                if (Title == null || Title.isEmpty() || "<unknown>".equalsIgnoreCase(Title))
                    Title = GetTitleFromFileName(FileName);

                if (Artist == null || Artist.isEmpty() || "<unknown>".equalsIgnoreCase(Artist))
                    Artist = GetArtistFromFileName(FileName);

                // Artist is resolved first, so a file-name artist can also become the album
                // artist.
                if (AlbumArtist == null || AlbumArtist.isEmpty() || "<unknown>".equalsIgnoreCase(AlbumArtist))
                    AlbumArtist = Artist;

                // Tracks in albums with the same name share an AlbumID; a null album keeps -1.
                if(Album != null) AlbumID = Album.hashCode();
                Music Music = new Music(ID, FilePath, FileName, Title, Artist, Album, AlbumID, AlbumArtist, DateValue, Track, Disc, Duration, Size, FileModificationTime, FileAdditionTime);

                MusicList.add(Music);
            }
        }
        catch (Exception Ex)
        {
            Utils.showAlertMessage(Ex.toString());
        }
        finally
        {
            // Closed in finally so the cursor is released even when a column lookup throws.
            if (ResultCursor != null)
                ResultCursor.close();
        }

        return MusicList;
    }
}
