/*
 * Splits whole-file audio entries in MusicLibrary.MusicList into one Music entry per CUE sheet
 * track. The static CUETrackList keeps each such track's start and end time, keyed by the track's
 * Music id. CUE files are queued with AddCUEFile. ParseCUE then reads each sheet, finds the audio
 * file every track names among the loaded music, builds a Music per track, and finally swaps the
 * used source entries for the new tracks. MusicList must therefore be filled before ParseCUE runs.
 * GetCUETrack looks ranges up by id, and the two database methods reload and persist the same map
 * in a CUETrack table.
 */
package Library;

import Library.CUE.CUEReader;
import Library.CUE.CUETrack;
import Library.CUE.Track;

import Util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CUELibrary {
    /**
     * Music id to time range within the source file; ParseCUE and the database load both clear it
     * before refilling.
     */
    public static HashMap<Integer, CUETrack> CUETrackList = new HashMap<>();
    /**
     * Files queued by AddCUEFile; a ParseCUE run that reaches its end clears the list it was
     * passed.
     */
    public static ArrayList<File> _CUEList = new ArrayList<>();

    public static void AddCUEFile(File CUEFile) {
        if (_CUEList != null) {
            _CUEList.add(CUEFile);
        }
    }

    /**
     * Null when the map is null or empty, or when no track has this id.
     */
    public static CUETrack GetCUETrack(int Id) {
        if (CUETrackList == null || CUETrackList.isEmpty()) {
            return null;
        }
        return CUETrackList.get(Id);
    }

    /**
     * Returns early, leaving CUETrackList untouched, when MusicList or CUEList is null or empty.
     * Otherwise CUETrackList is cleared first, so only tracks from this run remain. An exception
     * before the final swap leaves MusicList unchanged and is shown as an alert.
     */
    public static void ParseCUE(ArrayList<File> CUEList) {
        try {
            if (MusicLibrary.MusicList == null || MusicLibrary.MusicList.isEmpty()) {
                return;
            }
            if (CUEList == null || CUEList.isEmpty()) {
                return;
            }

            CUETrackList.clear();
            // Snapshot searched linearly for each source lookup, separate from the list that is
            // modified at the end.
            Music[] MusicArrays = MusicLibrary.MusicList.toArray(new Music[0]);
            // Keyed by source id, so a file shared by many tracks is collected, and later removed,
            // once.
            HashMap<Integer, Music> SourceMusicHashMap = new HashMap<>();
            ArrayList<Music> AddMusicList = new ArrayList<>();
            for (File CUEFile : CUEList) {
                if (CUEFile == null) {
                    continue;
                }
                if (!CUEFile.exists()) {
                    continue;
                }

                String Path = CUEFile.getAbsolutePath();
                // FILE names in the sheet are resolved against the CUE file's own folder, giving
                // TrackFilePath as that folder plus the name as written.
                Path = MusicLibrary.withoutFileName(Path) + "/";

                CUEReader CUEReader = new CUEReader(CUEFile);
                ArrayList<Track> TrackList = CUEReader.GetTrackList();

                if (TrackList == null) {
                    CUEReader.Release();
                    continue;
                }
                if (TrackList.isEmpty()) {
                    CUEReader.Release();
                    continue;
                }

                String Album = CUEReader.CUETITLE;
                // A value of 0 makes the first track's DateInt the date. Date isn't reset per
                // track, so once a track sets a non-zero value it stays for the rest of the sheet.
                int Date = CUEReader.GetNumber(CUEReader.CUEDATE);
                int TrackListSize = TrackList.size();

                Music SourceMusic = null;
                for (int TrackIndex = 0; TrackIndex < TrackListSize; TrackIndex++) {
                    Track track = TrackList.get(TrackIndex);
                    if (track == null || track.FILE == null) {
                        continue;
                    }

                    String TrackFilePath = Path + track.FILE;
                    // A source matches only if its id equals this hash of the exact path text and
                    // its path equals the path ignoring case. The hash is case-sensitive, so a
                    // sheet naming the file in a different case finds no source.
                    int SourceMusicID = TrackFilePath.hashCode();
                    // Reuse the previous source file when consecutive tracks share it
                    if (SourceMusic == null || SourceMusic.Id != SourceMusicID || !SourceMusic.Path.equalsIgnoreCase(TrackFilePath)) {
                        SourceMusic = null;
                        for (Music Music : MusicArrays) {
                            if (Music.Id == SourceMusicID && Music.Path.equalsIgnoreCase((TrackFilePath))) {
                                SourceMusic = Music;
                                break;
                            }
                        }
                    }

                    // Tracks whose audio file isn't among the loaded music get no entry and no
                    // time range.
                    if (SourceMusic == null) {
                        continue;
                    }

                    // The track id is the hash of path + "+" + track number + "/" + title. If that
                    // equals the source file's own id, performer, songwriter and start time are
                    // appended, so the track doesn't share the id of the entry being removed.
                    String Hash = TrackFilePath + "+" + track.TRACK + "/" + track.TITLE;
                    if (Hash.hashCode() == SourceMusic.Id) {
                        String s = track.PERFORMER;
                        String s1 = track.SONGWRITER;
                        Hash = Hash + "/" + s + "/" + s1 + track.StartTime;
                    }

                    long FileModificationTime = SourceMusic.FileModificationTime;
                    // Each parse stamps its tracks with the current time, while modification time
                    // and size are copied from the source file.
                    long FileAdditionTime = System.currentTimeMillis();

                    String FileName = SourceMusic.FileName;
                    String Title = track.TITLE;
                    int AlbumId = -1;
                    String Artist = track.PERFORMER;
                    String AlbumArtist = Album;
                    long Size = SourceMusic.Size;
                    // Computed in the units of the track's times, e.g. a start of 1000 and an end
                    // of 5000 give 4000.
                    long Duration = track.EndTime - track.StartTime;
                    if (Date == 0) {
                        Date = track.DateInt;
                    }
                    int TrackNumber = track.TrackID;
                    int DiscNumber = 1;

                    // With no sheet title, getFileType of the CUE path becomes the album. Album
                    // isn't reset per track, so that value carries over to later tracks and also
                    // fills AlbumArtist.
                    if (Album == null) {
                        Album = MusicLibrary.getFileType(CUEFile.getAbsolutePath());
                    }
                    if (Album != null) {
                        AlbumId = Album.hashCode();
                        AlbumArtist = Album;
                    }

                    Music TrackMusic = new Music(
                            Hash.hashCode(),
                            TrackFilePath,
                            FileName,
                            Title,
                            Artist,
                            Album,
                            AlbumId,
                            AlbumArtist,
                            Date,
                            TrackNumber,
                            DiscNumber,
                            Duration,
                            Size,
                            FileModificationTime,
                            FileAdditionTime
                    );
                    AddMusicList.add(TrackMusic);
                    // Ranges are keyed by the new track id; a later track with the same id
                    // overwrites the earlier range.
                    CUETrackList.put(TrackMusic.Id, new CUETrack(TrackMusic.Id, track.StartTime, track.EndTime));

                    SourceMusicHashMap.put(SourceMusic.Id, SourceMusic);
                }

                if (TrackList != null) {
                    TrackList.clear();
                }
                CUEReader.Release();
            }

            // Replace the whole-file entries with their split tracks
            Collection<Music> RemoveValues = SourceMusicHashMap.values();
            // Only sources with at least one built track are removed, so audio files whose sheets
            // matched nothing stay listed.
            MusicLibrary.MusicList.removeAll(RemoveValues);
            MusicLibrary.MusicList.addAll(AddMusicList);

            SourceMusicHashMap.clear();
            AddMusicList.clear();
            // Empties the caller's list, e.g. _CUEList, so the same files aren't parsed again.
            CUEList.clear();
        } catch (Exception e) {
            Utils.showAlertMessage("解析 CUE 分轨文件出错：\n" + e.toString());
        }
    }

    /**
     * Returns null for a null context. Otherwise it refills the shared CUETrackList with every row
     * of the CUETrack table and returns that same map. On an exception the map may hold only the
     * rows read before it, and it is still returned.
     */
    public static HashMap<Integer, CUETrack> GetAllCUETrackFromDatabase(Context context) {
        if (context == null) {
            return null;
        }
        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, "[CUETrack]", 2, SQLHelper.CreateCUETrack());
            DB = Helper.getReadableDatabase();
            cursor = DB.rawQuery("SELECT SortIndex, ID, StartTime, EndTime FROM CUETrack;", null);

            if (cursor == null) {
                // A null cursor returns the map as it was, without clearing it.
                return CUETrackList;
            }
            if (CUETrackList != null) {
                CUETrackList.clear();
            } else {
                CUETrackList = new HashMap<>();
            }

            int IDIndex = cursor.getColumnIndexOrThrow("ID");
            int StartTimeIdex = cursor.getColumnIndexOrThrow("StartTime");
            int EndTimeIndex = cursor.getColumnIndexOrThrow("EndTime");
            while (cursor.moveToNext()) {
                int MusicId = cursor.getInt(IDIndex);
                long StartTime = cursor.getLong(StartTimeIdex);
                long EndTime = cursor.getLong(EndTimeIndex);

                CUETrack Track = new CUETrack(MusicId, StartTime, EndTime);
                CUETrackList.put(MusicId, Track);
            }

            cursor.close();
        } catch (Exception E) {
            Utils.showAlertMessage("从数据库中读取 CUE 音轨时出错：\n" + E.toString());
            E.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (DB != null) {
                DB.close();
                DB = null;
            }
            if (Helper != null) {
                Helper.close();
                Helper = null;
            }
        }

        return CUETrackList;
    }

    //保存 CUE

    public static void SaveCUETrackListInDataBase(Context context, HashMap<Integer, CUETrack> List) {
        // A null or empty map leaves the table untouched. Otherwise all rows are deleted and each
        // range is written with SortIndex 0, 1, 2 and so on, in the map's iteration order.
        if (context == null || List == null || List.isEmpty()) {
            return;
        }

        SQLiteHelper Helper = null;
        SQLiteDatabase DB = null;
        Cursor cursor = null;
        try {
            Helper = new SQLiteHelper(context, "[CUETrack]", 2, SQLHelper.CreateCUETrack());
            DB = Helper.getWritableDatabase();
            DB.delete("CUETrack", null, null);
            Collection<CUETrack> TrackList = List.values();
            if (TrackList == null || TrackList.isEmpty()) {
                return;
            }

            ContentValues Values = new ContentValues();
            CUETrack[] TrackArrays = TrackList.toArray(new CUETrack[0]);
            int Count = 0;

            DB.beginTransaction();
            if (TrackArrays != null && TrackArrays.length > 0) {
                for (int Index = 0; Index < TrackArrays.length; Index++) {
                    CUETrack Track = TrackArrays[Index];
                    Values.put("SortIndex", Index);
                    Values.put("ID", Track.ID);
                    Values.put("StartTime", Track.StartTime);
                    Values.put("EndTime", Track.EndTime);
                    DB.insert("CUETrack", null, Values);

                    Count++;

                    // Commit in batches of 150 rows
                    if (Count >= 150) {
                        Count = 0;
                        DB.setTransactionSuccessful();
                        DB.endTransaction();
                        DB.beginTransaction();
                    }
                }
            }
            DB.setTransactionSuccessful();
            DB.endTransaction();
        } catch (Exception E) {
            Utils.showAlertMessage("保存 CUE 音轨信息时出错：\n" + E.toString(), Toast.LENGTH_LONG);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (DB != null) {
                DB.close();
                DB = null;
            }
            if (Helper != null) {
                Helper.close();
                Helper = null;
            }
        }
    }
}
