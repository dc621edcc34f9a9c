/*
 * Mutable record of one item's playback statistics: its Id, how many times it was played, total
 * time played and the latest play time.
 */
package Library;

public class PlaybackHistory
{

    public int Id;
    public int PlaybackCount;
    public long TotalPlaybackDuration;
    public long LastPlaybackTime;

    public PlaybackHistory(final int Id, final int PlaybackCount, final long TotalPlaybackDuration, final long LastPlaybackTime)
    {
        this.Id = Id;
        this.PlaybackCount = PlaybackCount;
        this.TotalPlaybackDuration = TotalPlaybackDuration;
        this.LastPlaybackTime = LastPlaybackTime;
    }

}
