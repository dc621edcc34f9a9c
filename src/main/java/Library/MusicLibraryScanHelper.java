/*
 * Builds a list of Music records from audio files found under given folders. startScanMusic first
 * has searchLocalMusic walk the root folders breadth-first, skipping excluded path prefixes and,
 * if asked, folders that hold a .nomedia file; it gathers audio files and passes CUE files to
 * CUELibrary. When a non-empty previous list is supplied, the files are scanned on the calling
 * thread, and old records whose path hash matches and whose file is not newer are reused.
 * Otherwise the files are split among MultiThreadedScanHandler tasks on a fixed thread pool, each
 * calling scanMusic. Results accumulate in the shared musicList until release empties it.
 */
package Library;

import Audio.AudioFile;
import Audio.Metadata.TagHelper;
import Audio.Models.AudioProperties;

import Util.Array.ArrayHelper;
import Util.StringUtil;
import Util.TimeConsumingCalculation;
import Util.Utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An instance keeps state between scans: musicList is appended to and only cleared by release, so
 * a second startScanMusic without release adds to the earlier results.
 */
public class MusicLibraryScanHelper {
    private static void debug(String tag, Object msg) {
        // String.valueOf makes a null message log as the text "null" instead of failing.
        Log.i(tag, String.valueOf(msg));
    }

    private static void debug(Object msg) {
        debug("MusicLibraryScanHelper", msg);
    }

    public interface OnProgressListener {
        public void onBegin();

        public void onProgressChange(String path, int finishedCount, int totalCount);

        public void onFinished(int currentFileCount, int currentTotalFileCount);
    }

    /**
     * Filled on the calling thread in both paths; in the multi-threaded path, handler results are
     * merged only after the pool has been waited on.
     */
    public ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Previous scan result, read only by the single-threaded path, which copies it into an array
     * before matching.
     */
    public ArrayList<Music> oldMusicList;
    private OnProgressListener onProgressListener;
    /**
     * True exactly when the last startScanMusic call received a non-empty old list; it selects the
     * incremental single-threaded path.
     */
    public boolean fastSearchMusic;

    /**
     * Returns the helper to its empty state; also run from finalize.
     */
    public void release() {
        fastSearchMusic = false;
        musicList.clear();
        oldMusicList = null;
        onProgressListener = null;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void startScanMusic(String[] scanFilePath, String[] excludeFilePath, boolean readDotNoMediaFile,
            boolean scanSubFolder) {
        startScanMusic(scanFilePath, excludeFilePath, readDotNoMediaFile, scanSubFolder, null);
    }

    public void startScanMusic(String[] scanFilePath, String[] excludeFilePath, boolean readDotNoMediaFile,
            boolean scanSubFolder, ArrayList<Music> oldMusicList) {
        // A null or empty root array only shows an alert; musicList, oldMusicList and
        // fastSearchMusic keep their previous values.
        if (scanFilePath == null || scanFilePath.length == 0) {
            Utils.showAlertMessage("未指定扫描路径！");
            return;
        }
        this.oldMusicList = oldMusicList;
        // Example: passing null or an empty list gives false, so every file is read again with the
        // multi-threaded scan.
        fastSearchMusic = oldMusicList != null && !oldMusicList.isEmpty();
        if (fastSearchMusic) {
            singleThreadedScanMusic(scanFilePath, excludeFilePath, readDotNoMediaFile, scanSubFolder);
        } else {
            multiThreadedScanMusic(scanFilePath, excludeFilePath, readDotNoMediaFile, scanSubFolder);
        }
    }

    public static Music scanMusic(File currentSearchFile) {
        // The current time becomes the addition time, so the file is treated as newly added.
        return scanMusic(currentSearchFile, System.currentTimeMillis());
    }

    public static Music scanMusic(File currentSearchFile, long fileAdditionTime) {
        String currentSearchAudioFilePath = currentSearchFile.getAbsolutePath();
        // The id is the hash of the absolute path, so the same path yields the same id in every
        // scan, which the incremental matching relies on; different paths can still share a hash.
        int id = currentSearchAudioFilePath.hashCode();
        long fileModificationTime = currentSearchFile.lastModified();

        String currentSearchAudioFileName = MediaFile.withoutExtensionName(currentSearchFile.getName());
        String parentFolder = MediaFile.getFileTitle(MediaFile.toFilePath(currentSearchFile.getParent()));
        String title = null;
        String album = null;
        // Stays -1 when no album text is found.
        int albumId = -1;
        String artist = null;
        int year = 0;
        String albumArtist = null;
        long fileSize = currentSearchFile.length();
        long duration = 0l;
        int trackNumber = 0;
        int discNumber = 0;
        AudioFile audioFile = null;
        try {
            audioFile = new AudioFile(currentSearchFile);
            if (!audioFile.isNull()) {
                // Every tag field is copied into locals before destroy, so nothing refers to the
                // helper afterwards.
                TagHelper tw = audioFile.createTagHelper(1);
                if (tw != null) {
                    title = tw.title();
                    artist = tw.artist();
                    album = tw.album();
                    albumArtist = tw.albumArtist();
                    year = tw.year();
                    trackNumber = tw.trackNumber();
                    discNumber = tw.discNumber();
                    tw.destroy();
                }
                AudioProperties audioProperties = audioFile.audioProperties();
                if (audioProperties != null) {
                    // The stored duration is 1000 times the value lengthInMilliseconds returns,
                    // e.g. 2500 gives 2,500,000.
                    duration = 1000L * audioProperties.lengthInMilliseconds();
                }
            }
        } catch (Exception ex) {
            debug("AudioFile Read Error: " + ex.toString());
        } finally {
            // Runs whether or not reading succeeded; any exception from destroy, including one on
            // a null audioFile, is caught and logged.
            try {
                audioFile.destroy();
            } catch (Exception ex) {
                debug("AudioFile Destroy Error: " + ex.toString());
            }
        }
        if (StringUtil.IsEmpty(title)) {
            // 从文件名解析歌曲信息
            title = MusicUtil.GetTitleFromFileName(currentSearchAudioFileName);
        }
        if (StringUtil.IsEmpty(artist)) {
            // 从文件名解析歌曲信息
            artist = MusicUtil.GetArtistFromFileName(currentSearchAudioFileName);
        }
        // Fallback chain for the album artist: the tag value, then the artist (which may already
        // come from the file name), then the parentFolder value.
        if (StringUtil.IsEmpty(albumArtist)) {
            albumArtist = artist;
            if (StringUtil.IsEmpty(albumArtist)) {
                albumArtist = parentFolder;
            }
        }
        if (StringUtil.IsNotEmpty(album)) {
            // The album id is the hash of the album text alone, so tracks with the same album name
            // share an id regardless of artist or folder.
            albumId = album.hashCode();
        }
        Music music = new Music(id, currentSearchAudioFilePath, currentSearchAudioFileName, title, artist, album,
                albumId, albumArtist, year, trackNumber, discNumber, duration, fileSize, fileModificationTime,
                fileAdditionTime);
        // ParentFolder is not a constructor argument and is set separately.
        music.ParentFolder = parentFolder;
        return music;
    }

    private void singleThreadedScanMusic(String[] scanFilePath, String[] excludeFilePath, boolean readDotNoMediaFile,
            boolean scanSubFolder) {
        if (scanFilePath == null) {
            return;
        }
        try {
            File[] musicFiles;
            TimeConsumingCalculation timeConsumingCalculation = new TimeConsumingCalculation();
            Music currentMusic;
            // readFlag marks old entries that have already been matched, so each old record is
            // reused at most once and is skipped by later searches.
            Music[] oldMusicArray = null;
            boolean[] readFlag = null;
            boolean hasOldMusicList = false;
            if (fastSearchMusic) {
                oldMusicArray = oldMusicList.toArray(new Music[oldMusicList.size()]);
                readFlag = new boolean[oldMusicArray.length];
                hasOldMusicList = oldMusicArray != null && oldMusicArray.length > 0;
            }
            File currentSearchFile;
            String currentSearchAudioFilePath;
            timeConsumingCalculation.Start();
            // The scan order is the order searchLocalMusic returns files in.
            ArrayList<File> musicFilesList = searchLocalMusic(scanFilePath, excludeFilePath, readDotNoMediaFile,
                    scanSubFolder);

            musicFiles = musicFilesList.toArray(new File[musicFilesList.size()]);

            for (int i = 0; i < musicFiles.length; i++) {
                currentSearchFile = musicFiles[i];
                currentSearchAudioFilePath = currentSearchFile.getAbsolutePath();
                int currentId = currentSearchAudioFilePath.hashCode();
                long fileModificationTime = currentSearchFile.lastModified();
                // New files get the current time as their addition time.
                long fileAdditionTime = System.currentTimeMillis();
                if (hasOldMusicList) {
                    boolean needRescan = false;
                    currentMusic = null;
                    // Linear search over the not-yet-matched old entries by Id only, so the cost
                    // grows with files times old entries in the worst case.
                    for (int indexT = 0; indexT < oldMusicArray.length; indexT++) {
                        if (!readFlag[indexT]) {
                            currentMusic = oldMusicArray[indexT];
                            if (currentMusic.Id == currentId) {
                                readFlag[indexT] = true;
                                break;
                            } else {
                                currentMusic = null;
                            }
                        }
                    }
                    if (currentMusic == null) {
                        needRescan = true;
                    }
                    if (!needRescan && currentMusic != null) {
                        // Example: recorded modification time 1000, file now 2000, so the file is
                        // read again but keeps its original addition time; with 1000 or less, the
                        // old record is reused and no tags are read.
                        if (fileModificationTime > currentMusic.FileModificationTime) {
                            fileAdditionTime = currentMusic.FileAdditionTime;
                        } else {
                            musicList.add(currentMusic);
                            continue;
                        }
                    }
                }
                // Reached for unmatched files, files modified since the last scan, or when there
                // is no old list.
                currentMusic = scanMusic(currentSearchFile, fileAdditionTime);
                musicList.add(currentMusic);
            }
            timeConsumingCalculation.End();
        } catch (Exception e) {
            // Entries added before an exception stay in musicList.
            Utils.showAlertMessage(e.toString());
        }
    }

    private void multiThreadedScanMusic(String[] scanFilePath, String[] excludeFilePath, boolean readDotNoMediaFile,
            boolean scanSubFolder) {
        // Falls back to 8 if the processor count cannot be read; otherwise three threads per
        // processor, e.g. 4 processors give 12 threads and 12 parts.
        int maxThreadNum = 8;
        try {
            maxThreadNum = Runtime.getRuntime().availableProcessors() * 3;
        } catch (Exception ex) {
        }
        try {
            ArrayList<File> musicFilesList = searchLocalMusic(scanFilePath, excludeFilePath, readDotNoMediaFile,
                    scanSubFolder);
            // The submit loop below reads maxThreadNum parts by index, so it expects SplitList to
            // return at least that many lists.
            List<List<File>> parts = ArrayHelper.SplitList(musicFilesList, maxThreadNum);
            ArrayList<MultiThreadedScanHandler> multiThreadedScanHandlerList = new ArrayList<MultiThreadedScanHandler>(
                    maxThreadNum);
            // The pool has one thread per handler, so all parts can run at the same time.
            ExecutorService executor = Executors.newFixedThreadPool(maxThreadNum);
            List<File> musicFiles = null;
            MultiThreadedScanHandler multiThreadedScanHandler = null;
            for (int i = 0; i < maxThreadNum; i++) {
                musicFiles = parts.get(i);
                multiThreadedScanHandler = new MultiThreadedScanHandler(musicFiles);
                multiThreadedScanHandlerList.add(multiThreadedScanHandler);
                executor.submit(multiThreadedScanHandler);
            }
            // shutdown lets the submitted tasks finish without accepting new ones;
            // awaitTermination then blocks the caller for at most 30 minutes.
            executor.shutdown();
            try {
                executor.awaitTermination(30, TimeUnit.MINUTES);// 最多等待多少时间
                ArrayList<Music> resultList;
                // Results are merged in handler order, which follows the order of the parts rather
                // than the order in which the tasks finished.
                for (int i = 0; i < multiThreadedScanHandlerList.size(); i++) {
                    multiThreadedScanHandler = multiThreadedScanHandlerList.get(i);
                    resultList = multiThreadedScanHandler.getResult();
                    if (resultList != null && !resultList.isEmpty()) {
                        musicList.addAll(resultList);
                    }
                    // addAll has already copied the Music references into musicList, so clearing
                    // the handler's own lists does not affect the merged result.
                    multiThreadedScanHandler.release();
                }
            } catch (Exception e) {
                Utils.showAlertMessage(e.toString());
            } finally {
                multiThreadedScanHandlerList.clear();
                parts.clear();
                musicFilesList.clear();
            }
        } catch (Exception e) {
            Utils.showAlertMessage(e.toString());
        }
    }

    /**
     * Scans one part of the file list; every file gets the current time as its addition time
     * through scanMusic(File).
     */
    private static class MultiThreadedScanHandler implements Runnable {

        private List<File> musicFiles;
        private ArrayList<Music> result;

        public MultiThreadedScanHandler(List<File> musicFiles) {
            this.musicFiles = musicFiles;
        }

        public ArrayList<Music> getResult() {
            return result;
        }

        /**
         * After release, getResult returns null.
         */
        public void release() {
            if (musicFiles != null) {
                musicFiles.clear();
                musicFiles = null;
            }

            if (result != null) {
                result.clear();
                result = null;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                release();
            } finally {
                super.finalize();
            }
        }

        @Override
        public void run() {
            // An empty or released part leaves result null, which the merge loop skips.
            if (musicFiles == null || musicFiles.isEmpty()) {
                return;
            }
            File[] musicFiles = this.musicFiles.toArray(new File[this.musicFiles.size()]);
            File currentSearchFile = null;
            Music currentMusic = null;
            int currentFileCount = musicFiles.length;
            // A second run reuses and empties the existing list instead of appending to it.
            if (result == null) {
                result = new ArrayList<>(currentFileCount);
            } else {
                result.clear();
            }
            for (int i = 0; i < currentFileCount; i++) {
                currentSearchFile = musicFiles[i];
                currentMusic = scanMusic(currentSearchFile);
                result.add(currentMusic);
            }
        }
    }

    public interface OnMultiThreadedScanHandlerCallBack {
        public void onProgressCallback(String path, int currentFileCount, int currentTotalFileCount);

        public void onFinished(int currentFileCount, int currentTotalFileCount);
    }

    /**
     * Works in two passes: first it gathers every accepted folder breadth-first, then it lists
     * each gathered folder's files, so no file is scanned until all folders are known.
     */
    public ArrayList<File> searchLocalMusic(String[] scanFilePath, String[] excludeFilePath, boolean readDotNoMediaFile,
            boolean scanSubFolder) {
        // Returns null for a null root array and after any exception; otherwise it returns a list,
        // possibly empty.
        if (scanFilePath == null) {
            return null;
        }
        try {
            TimeConsumingCalculation timeConsumingCalculation = new TimeConsumingCalculation();
            // A null exclusion array turns off every exclusion check below.
            boolean readExclusionFolderTable = excludeFilePath != null;
            ArrayList<File> localMusicFileArrayList = new ArrayList<>();
            ArrayList<File> childFolder = new ArrayList<>();

            timeConsumingCalculation.Start();
            Queue<File> queue = new ArrayDeque<>();
            String currentScanFilePath;
            File currentSearchFile;
            File[] filesList;
            int index;
            // Collect all readable, non-excluded folders breadth-first
            for (index = 0; index < scanFilePath.length; index++) {
                currentScanFilePath = scanFilePath[index];
                if (currentScanFilePath == null) {
                    continue;
                }
                // The normalized path from MusicLibrary.toFilePath is used both for the prefix
                // test and to open the root folder.
                currentScanFilePath = MusicLibrary.toFilePath(currentScanFilePath);
                if (readExclusionFolderTable) {
                    boolean jumping = false;
                    for (String currentExcludeFilePath : excludeFilePath) {
                        // Plain string prefix match: excluding "/music/a" also excludes
                        // "/music/ab".
                        if (currentScanFilePath.startsWith(currentExcludeFilePath)) {
                            jumping = true;
                            break;
                        }
                    }
                    if (jumping) {
                        continue;
                    }
                }
                currentSearchFile = new File(currentScanFilePath);
                // Roots that are missing, are not directories or cannot be read are skipped
                // without notice.
                if (!currentSearchFile.exists() || !currentSearchFile.isDirectory() || !currentSearchFile.canRead()) {
                    continue;
                }
                // A .nomedia file directly inside a folder skips that folder, and because its
                // children are never queued, its whole subtree.
                if (readDotNoMediaFile) {
                    File noMediaFile = new File(currentScanFilePath + "/.nomedia");
                    if (noMediaFile.exists() && noMediaFile.isFile()) {
                        continue;
                    }
                }
                // The queue is drained completely before the next root, so one queue serves all
                // roots.
                queue.add(currentSearchFile);
                while (!queue.isEmpty()) {
                    currentSearchFile = queue.poll();
                    // Polled folders are tested with getAbsolutePath rather than the normalized
                    // form used for roots.
                    if (readExclusionFolderTable) {
                        String path = currentSearchFile.getAbsolutePath();
                        boolean jumping = false;
                        for (String currentExcludeFilePath : excludeFilePath) {
                            if (path.startsWith(currentExcludeFilePath)) {
                                jumping = true;
                                break;
                            }
                        }
                        if (jumping) {
                            continue;
                        }
                    }
                    if (readDotNoMediaFile) {
                        File noMediaFile = new File(currentSearchFile.getAbsolutePath() + "/.nomedia");
                        if (noMediaFile.exists() && noMediaFile.isFile()) {
                            continue;
                        }
                    }
                    // No duplicate check is made, so overlapping roots such as /a and /a/b add
                    // /a/b twice and list its files twice.
                    childFolder.add(currentSearchFile);
                    filesList = currentSearchFile.listFiles();
                    // listFiles returns null on an I/O error; such a folder is still kept in
                    // childFolder but adds no subfolders.
                    if (filesList == null) {
                        continue;
                    }
                    for (File file : filesList) {
                        if (file.isDirectory()) {
                            if (readExclusionFolderTable) {
                                String path = file.getAbsolutePath();
                                boolean jumping = false;
                                for (String excludePath : excludeFilePath) {
                                    if (path.startsWith(excludePath)) {
                                        jumping = true;
                                        break;
                                    }
                                }
                                if (jumping) {
                                    continue;
                                }
                            }
                            queue.add(file);
                        }
                    }
                }
            }
            // Collect audio files and register CUE files in the gathered folders
            for (index = 0; index < childFolder.size(); index++) {
                currentSearchFile = childFolder.get(index);
                filesList = currentSearchFile.listFiles();
                if (filesList == null) {
                    continue;
                }
                for (File file : filesList) {
                    if (file.isFile()) {
                        currentScanFilePath = file.getAbsolutePath();
                        // Files are normalized before the exclusion test, matching how roots are
                        // tested.
                        currentScanFilePath = MusicLibrary.toFilePath(currentScanFilePath);
                        if (readExclusionFolderTable) {
                            boolean jumping = false;
                            for (String currentExcludeFilePath : excludeFilePath) {
                                if (currentScanFilePath.startsWith(currentExcludeFilePath)) {
                                    jumping = true;
                                    break;
                                }
                            }
                            if (jumping) {
                                continue;
                            }
                        }
                        currentSearchFile = file;
                        if (currentSearchFile.exists() && currentSearchFile.canRead()) {
                            String currentSearchAudioFilePath = currentSearchFile.getAbsolutePath();
                            // The audio type check comes first; CUE files are only registered with
                            // CUELibrary as a side effect and are not part of the returned list.
                            if (MediaFile.isAudioFileType(currentSearchAudioFilePath)) {
                                localMusicFileArrayList.add(currentSearchFile);
                            } else if (MediaFile.isCUEFileType(currentSearchAudioFilePath)) {
                                CUELibrary.AddCUEFile(currentSearchFile);
                            }
                        }
                    }
                }
            }
            timeConsumingCalculation.End();
            queue.clear();
            childFolder.clear();
            // Files come back grouped by folder in breadth-first order, each group in the order
            // listFiles returned them.
            return localMusicFileArrayList;
        } catch (Exception e) {
            Utils.showAlertMessage(e.toString());
            return null;
        }
    }

    /**
     * As a last resort, the garbage collector clears the lists and listener through release.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

}
