/*
 * Describes one music file in the library: file facts, audio format and tag fields, each carrying
 * an @Order value from 0 to 21 in declaration order. The path is also the identity, because equals
 * and hashCode compare only it. A path starting with ':' marks a track cut from a cue sheet: it
 * holds a track number between the ':track:' prefix and the next ':', followed by the real file
 * path. splitArtist breaks raw artist strings into separate trimmed names.
 */
package Library.Data.Track;

import Database.Annotation.Order;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Music {

    /**
     * Seven characters long, which is why the cue-sheet helpers below search from index 7.
     */
    public static final String TRACK_PREFIX = ":track:";
    /**
     * Each entry goes to String.split and so is read as a regular expression; none of these four
     * contain regex metacharacters.
     */
    public static final String[] DEFAULT_DELIMITER = new String[] { ",", "/", ";", "、" };

    /**
     * 文件的绝对路径
     */
    @Order(value = 0)
    public String path;

    /**
     * 文件加入媒体库的时间
     */
    @Order(value = 1)
    public long addedTime;

    /**
     * 文件上次更改的时间
     */
    @Order(value = 2)
    public long lastModified;

    /**
     * 文件的总字节数
     */
    @Order(value = 3)
    public long size;

    /**
     * 音乐总时长
     */
    @Order(value = 4)
    public long duration;

    /**
     * 采样率
     */
    @Order(value = 5)
    public int sampleRate;

    /**
     * 位宽
     */
    @Order(value = 6)
    public int bitsPerSample;

    /**
     * 声道数
     */
    @Order(value = 7)
    public int channelCount;

    /**
     * 声道布局
     */
    @Order(value = 8)
    public String channelLayout;

    /**
     * 比特率
     */
    @Order(value = 9)
    public int bitrate;

    /**
     * Music Title
     */
    @Order(value = 10)
    public String title;

    /**
     * Music Track Artist
     */
    @Order(value = 11)
    public List<String> artist;

    /**
     * Music Album Title
     */
    @Order(value = 12)
    public String albumTitle;

    /**
     * Music Album Artist
     */
    @Order(value = 13)
    public List<String> albumArtist;

    /**
     * Music Genre
     */
    @Order(value = 14)
    public String genre;

    /**
     * Music Disc Number
     */
    @Order(value = 15)
    public String discNumber;

    /**
     * Music Disc Total
     */
    @Order(value = 16)
    public String discTotal;

    /**
     * Music Track Number
     */
    @Order(value = 17)
    public String trackNumber;

    /**
     * Music Track Total
     */
    @Order(value = 18)
    public String trackTotal;

    /**
     * Music Published date
     */
    @Order(value = 19)
    public String date;

    /**
     * Music Track ISRC
     */
    @Order(value = 20)
    public String isrc;

    /**
     * Music Track Copyright
     */
    @Order(value = 21)
    public String copyright;

    /**
     * get file absolute path (include magic path)
     * 
     * @return file absolute path
     */
    public String getAbsolutePath() {
        if (this.path == null) {
            return null;
        }
        // A non-null path must be non-empty, since its first character decides the form. A path
        // beginning with File.separatorChar is returned as stored.
        final char firstChar = this.path.charAt(0);
        if (firstChar == File.separatorChar) {
            return this.path;
        } else if (firstChar == ':') {
            // Skips the ':track:<number>:' head: for ':track:3:/music/a.flac' the ':' found from
            // index 7 sits at 8, giving '/music/a.flac'. If no ':' follows, indexOf gives -1 and
            // the whole string comes back.
            return this.path.substring(this.path.indexOf(':', 7) + 1);
        }
        // Any other first character, such as a relative name, yields null.
        return null;
    }

    public String getTrackNumberFromCueSheet() {
        // Null and plain paths fall back to the stored trackNumber tag.
        if (this.path == null || this.path.charAt(0) != ':') {
            return this.trackNumber;
        }
        // Takes the text between the prefix and the next ':', so ':track:12:/a.flac' gives '12'.
        return this.path.substring(7, this.path.indexOf(':', 7));
    }

    public boolean hasCueSheet() {
        return this.path != null && this.path.charAt(0) == ':';
    }

    @Override
    public int hashCode() {
        return this.path != null ? this.path.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Music)) {
            return false;
        } else {
            final Music o = (Music) obj;
            // Two objects with null paths count as equal, which matches hashCode returning 0 for
            // null.
            return o.path == this.path || (o.path != null && o.path.equals(this.path));
        }
    }

    /**
     * Splits with the four default delimiters; the raw ArrayList it returns holds Strings.
     */
    public static final ArrayList splitArtist(List<String> artistList) {
        return splitArtist(artistList, DEFAULT_DELIMITER);
    }

    public static final ArrayList splitArtist(List<String> artistList, String[] delimiter) {
        ArrayList<String> listTmp = new ArrayList<>();
        // artistList must not be null; an empty list gives an empty result.
        Iterator<String> iterator = artistList.iterator();
        String string;
        while (iterator.hasNext()) {
            string = iterator.next();
            // split every artist entry by each delimiter in turn
            ArrayList<String> parts = new ArrayList<>();
            parts.add(string);
            // Each pass splits every piece left by the previous pass, so 'A, B/C' becomes 'A', '
            // B/C' after ',' and then 'A', ' B', 'C' after '/'.
            for (String delimiterString : delimiter) {
                ArrayList<String> splitParts = new ArrayList<>();
                for (String part : parts) {
                    for (String artistSplit : part.split(delimiterString)) {
                        splitParts.add(artistSplit);
                    }
                }
                parts = splitParts;
            }
            listTmp.addAll(parts);
        }
        // Second pass trims each piece and drops empty ones, which removes the spaces left by
        // splitting and the blanks from doubled delimiters such as 'A,,B'.
        iterator = listTmp.iterator();
        ArrayList<String> ret = new ArrayList<>();
        while (iterator.hasNext()) {
            string = iterator.next().trim();
            if (!string.isEmpty()) {
                ret.add(string);
            }
        }
        return ret;
    }
}
