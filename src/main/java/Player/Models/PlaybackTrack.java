/*
 * Pairs a player context with a playback source and carries a validity flag that is false until
 * setValid changes it. destroy does nothing here, and finalization calls it.
 */
package Player.Models;

public class PlaybackTrack {

    private boolean isValid;
    protected PlayerContext playerContext;
    protected PlaybackSource playbackSource;


    public PlaybackTrack(PlayerContext playerContext, PlaybackSource playbackSource) {
        this.playerContext = playerContext;
        this.playbackSource = playbackSource;
    }


    public boolean isValid() {
        return isValid;
    }


    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }


    public void destroy() {

    }


    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
