/*
 * Public, mutable record for one cue-sheet track: text fields for its tags and source file, a
 * numeric date, replay-gain floats, and index, gap, start and end times that begin at zero.
 */
package Library.CUE;

public class Track {
    public int TrackID;
    public String TRACK;
    public String TRACKType;
    public String INDEX;
    public String ISRC;
    public String TITLE;
    public String PERFORMER;
    public String SONGWRITER;
    public String FILE;
    public String FILEType;
    public String DATE;
    public int DateInt;
    public String GENRE;
    public String COMMENT;
    public String DISCID;
    public String CATALOG;
    public float REPLAYGAIN_TRACK_GAIN;
    public float REPLAYGAIN_TRACK_PEAK;

    public long Index00 = 0;
    public long Index01 = 0;
    public long PREGAP = 0;
    public long POSTGAP = 0;

    public long StartTime = 0;
    public long EndTime = 0;
}
