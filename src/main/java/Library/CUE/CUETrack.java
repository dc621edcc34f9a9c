/*
 * Holds a track's numeric ID with its start and end times, all set by the constructor and left
 * public.
 */
package Library.CUE;

public class CUETrack {
    public int ID;
    public long StartTime;
    public long EndTime;
    public CUETrack(final int _ID, final long StartTime, final long EndTime) {
        this.ID = _ID;
        this.StartTime = StartTime;
        this.EndTime = EndTime;
    }
}
