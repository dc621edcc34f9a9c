/*
 * Abstract player that keeps four lazily created listener lists and reports events by posting
 * messages to a DefaultEventHandler. That handler is built in the constructor on the looper of the
 * context's player event handler. Listeners therefore run on that looper's thread, not on the
 * thread that sent the event. After destroy, the instance's own sendMessage methods drop events
 * because the handler reference is gone. Subclasses supply the playback controls.
 */
package Player.Models;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

abstract public class Player {


    /**
     * Event codes carried in Message.what. Only 1, 2, 4 and 5 reach listeners; 0 and 3 are
     * consumed with no effect, and 7 to 10 fall into the empty default branch.
     */
    public final static int EVENT_NOP = 0;
    public final static int EVENT_PREPARED = 1;
    public final static int EVENT_PLAYBACK_COMPLETE = 2;
    public final static int EVENT_BUFFERING_UPDATE = 3;
    public final static int EVENT_SEEK_COMPLETE = 4;
    public final static int EVENT_PLAYBACK_PROGRESS_UPDATE = 5;
    public final static int EVENT_STARTED = 7;
    public final static int EVENT_PAUSED = 8;
    public final static int EVENT_STOPPED = 9;
    public final static int EVENT_SKIPPED = 10;


    /**
     * Runs on the looper given to its constructor, so every listener callback happens on that
     * looper's thread.
     */
    public static class DefaultEventHandler extends Handler {

        protected Player player;


        protected DefaultEventHandler(Player player, Looper looper) {
            super(looper);
            this.player = player;
        }


        @Override
        public void handleMessage(Message msg) {
            int size;
            // Listeners are notified in reverse registration order.
            switch (msg.what) {
                case EVENT_NOP:
                    return;


                case EVENT_PREPARED:
                    if (player.preparedListeners != null) {
                        size = player.preparedListeners.size();
                        // Walking down from the end lets a listener remove itself during its
                        // callback without an index error and without skipping those still to be
                        // called.
                        for (int i = size - 1; i >= 0; i--) {
                            player.preparedListeners.get(i).onPrepared(player);
                        }
                    }
                    return;


                case EVENT_PLAYBACK_COMPLETE:
                    if (player.completionListeners != null) {
                        size = player.completionListeners.size();
                        for (int i = size - 1; i >= 0; i--) {
                            player.completionListeners.get(i).onCompletion(player);
                        }
                    }
                    return;


                case EVENT_BUFFERING_UPDATE:
                    return;


                case EVENT_SEEK_COMPLETE:
                    if (player.seekCompleteListeners != null) {
                        size = player.seekCompleteListeners.size();
                        for (int i = size - 1; i >= 0; i--) {
                            player.seekCompleteListeners.get(i).onSeekComplete(player);
                        }
                    }
                    return;


                case EVENT_PLAYBACK_PROGRESS_UPDATE:
                    if (player.playbackProgressUpdateListeners != null) {
                        size = player.playbackProgressUpdateListeners.size();
                        for (int i = size - 1; i >= 0; i--) {
                            // msg.obj must be a Long. PlayerCore boxes its long argument, and a
                            // null obj would fail when unboxed.
                            player.playbackProgressUpdateListeners.get(i).onPlaybackProgressUpdate(player, (Long) msg.obj);
                        }
                    }
                    return;


                default:
            }
        }
    }


    public interface PreparedListener {
        void onPrepared(Player player);
    }


    public interface CompletionListener {
        void onCompletion(Player player);
    }


    public interface SeekCompleteListener {
        void onSeekComplete(Player player);
    }


    public interface PlaybackProgressUpdateListener {
        void onPlaybackProgressUpdate(Player player, long positionUs);
    }



    /**
     * Each list stays null until its first add, which is why every reader checks for null.
     */
    private ArrayList<PreparedListener> preparedListeners;
    private ArrayList<CompletionListener> completionListeners;
    private ArrayList<SeekCompleteListener> seekCompleteListeners;
    private ArrayList<PlaybackProgressUpdateListener> playbackProgressUpdateListeners;
    private DefaultEventHandler eventHandler;



    private PlayerContext playerContext;


    /**
     * The handler is built here, so the context must already provide its player event handler.
     */
    protected Player(PlayerContext playerContext) {
        this.playerContext = playerContext;
        eventHandler = createEventHandler();
    }


    public PlayerContext getPlayerContext() {
        return playerContext;
    }


    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected DefaultEventHandler createEventHandler() {
        return new DefaultEventHandler(this, playerContext.getPlayerEventHandler().getLooper());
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
     * Afterwards sendMessage(int) and sendMessage(int, Object) drop events silently, while the
     * listener lists are kept.
     */
    public void destroy() {
        playerContext = null;
        eventHandler = null;
    }



    public void sendMessage(int what) {
        sendMessage(what, null);
    }



    public void sendMessage(int what, Object obj) {
        // Read once into a local so that a destroy on another thread between the null check and
        // the send cannot cause a null dereference.
        Handler eventHandler = this.eventHandler;
        if (eventHandler == null) {
            return;
        }
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        eventHandler.sendMessage(msg);
    }



    /**
     * Sends through the given handler instead of this player's own, so it still works after
     * destroy.
     */
    public void sendMessage(Handler eventHandler, int what, Object obj) {
        if (eventHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        eventHandler.sendMessage(msg);
    }



    /**
     * Null is ignored. The same listener may be added more than once and is then notified once per
     * registration.
     */
    public void addPreparedListener(PreparedListener l) {
        if (l == null) {
            return;
        }
        if (preparedListeners == null) {
            preparedListeners = new ArrayList<PreparedListener>();
        }
        preparedListeners.add(l);
    }


    public void removePreparedListener(PreparedListener l) {
        if (l == null) {
            return;
        }
        if (preparedListeners == null) {
            return;
        }
        // ArrayList.remove drops only the first matching registration, compared by equals.
        preparedListeners.remove(l);
    }


    public void addCompletionListener(CompletionListener l) {
        if (l == null) {
            return;
        }
        if (completionListeners == null) {
            completionListeners = new ArrayList<CompletionListener>();
        }
        completionListeners.add(l);
    }


    public void removeCompletionListener(CompletionListener l) {
        if (l == null) {
            return;
        }
        if (completionListeners == null) {
            return;
        }
        completionListeners.remove(l);
    }


    public void addSeekCompleteListener(SeekCompleteListener l) {
        if (l == null) {
            return;
        }
        if (seekCompleteListeners == null) {
            seekCompleteListeners = new ArrayList<SeekCompleteListener>();
        }
        seekCompleteListeners.add(l);
    }


    public void removeSeekCompleteListener(SeekCompleteListener l) {
        if (l == null) {
            return;
        }
        if (seekCompleteListeners == null) {
            return;
        }
        seekCompleteListeners.remove(l);
    }


    public void addPlaybackProgressUpdateListener(PlaybackProgressUpdateListener l) {
        if (l == null) {
            return;
        }
        if (playbackProgressUpdateListeners == null) {
            playbackProgressUpdateListeners = new ArrayList<PlaybackProgressUpdateListener>();
        }
        playbackProgressUpdateListeners.add(l);
    }


    public void removePlaybackProgressUpdateListener(PlaybackProgressUpdateListener l) {
        if (l == null) {
            return;
        }
        if (playbackProgressUpdateListeners == null) {
            return;
        }
        playbackProgressUpdateListeners.remove(l);
    }



    abstract public void start();

    abstract public void stop();

    abstract public void pause();

    abstract public void prepare();

    abstract public void reset();

    abstract public void seeTo(long position);

    abstract public void setVolume(float volume);

    abstract public void setVolume(float leftVolume, float rightVolume);

    abstract public void setLooping(boolean looping);

    abstract public long getCurrentPosition();
}
