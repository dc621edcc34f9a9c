/*
 * Holds the Player it belongs to and turns each notify call into an event message on that player's
 * handler. Listeners therefore hear of preparation, progress, seek completion and completion on
 * the handler's looper. Subclasses supply playback controls that mirror Player's, except for the
 * two-channel setVolume.
 */
package Player.Models;

/**
 * Base for a playback engine. It reports state changes to its owning Player as events.
 */
abstract public class PlayerCore {

    protected Player player;



    protected PlayerCore(Player player) {
        this.player = player;
    }



    public void getAdjustedSeekPositionUs() {

    }


    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }


    /**
     * After this, every notify method dereferences a null player, so a core must stop notifying
     * before it is destroyed.
     */
    public void destroy() {
        player = null;
    }


    /**
     * The long is boxed to the Long that the handler casts msg.obj to, and it is delivered
     * unchanged as the listener's position argument.
     */
    protected void notifyPlaybackProgressUpdate(long currentTimeMs) {
        player.sendMessage(Player.EVENT_PLAYBACK_PROGRESS_UPDATE, currentTimeMs);
    }


    protected void notifySeekComplete() {
        player.sendMessage(Player.EVENT_SEEK_COMPLETE);
    }


    protected void notifyPlaybackComplete() {
        player.sendMessage(Player.EVENT_PLAYBACK_COMPLETE);
    }


    protected void notifyPrepared() {
        player.sendMessage(Player.EVENT_PREPARED);
    }


    /**
     * Player's handler has no listeners for started, paused, stopped or skipped events, so these
     * are dropped.
     */
    protected void notifyStarted() {
        player.sendMessage(Player.EVENT_STARTED);
    }


    protected void notifyPaused() {
        player.sendMessage(Player.EVENT_PAUSED);
    }


    protected void notifyStopped() {
        player.sendMessage(Player.EVENT_STOPPED);
    }


    protected void notifySkipped() {
        player.sendMessage(Player.EVENT_SKIPPED);
    }


    abstract public void start();

    abstract public void stop();

    abstract public void pause();

    abstract public void prepare();

    abstract public void reset();

    abstract public void seeTo(long position);

    abstract public void setVolume(float volume);

    abstract public void setLooping(boolean looping);

    abstract public long getCurrentPosition();

}
