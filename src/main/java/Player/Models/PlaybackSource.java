/*
 * Abstract source of playback with an optional CueSheet and a seek offset in microseconds, both
 * settable after construction. The cue sheet starts as null and the seek offset at zero.
 * Finalization calls the subclass's destroy.
 */
package Player.Models;

abstract public class PlaybackSource {


    private CueSheet cueSheet;
    private long seekMicroseconds;

    protected PlaybackSource() {

    }



    public void setCueSheet(CueSheet cueSheet) {
        this.cueSheet = cueSheet;
    }


    public CueSheet getCueSheet() {
        return cueSheet;
    }


    public void setSeekMicroseconds(long seekMicroseconds) {
        this.seekMicroseconds = seekMicroseconds;
    }


    public long getSeekMicroseconds() {
        return seekMicroseconds;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }


    abstract public void destroy();

    abstract public String path();

    abstract public String name();

    abstract public boolean isValid();
}
