package Player.Models;

/**
 * A request for the queue thread to build a PlaybackTrack from a PlaybackSource. Requests are
 * pooled, so destroy only lets go of the source; the track built from it keeps using it.
 */
public class PlaybackQueueRequest {

    public PlaybackSource playbackSource;


    public void destroy() {
        playbackSource = null;
    }
}
