/*
 * Turns playback sources into playback tracks on a background thread that the constructor starts.
 * put wraps a source in a pooled request and hands it to the worker's request queue. The worker
 * takes requests one at a time, builds a track with the factory, and stores it in a track queue
 * that obtainPlaybackTrack reads. Each queue holds two items, and a full queue destroys its oldest
 * entry to admit the new one. clear discards pending work while the worker keeps running. destroy
 * stops and joins the worker, then destroys everything still queued or pooled.
 */
package Player.Models;

import Util.Pools;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class PlaybackQueueManager {


    private static final String TAG = "PlaybackQueueManager";


    public static final int MSG_PLAYBACKQUEUE_EMPTY = 0;


    public interface OnPlaybackQueueEmptyLisyener {
        public void onPlaybackQueueEmpty();
    }


    public interface OnEmptyQueueListener {
        public void onEmpty();
    }


    /**
     * Worker that owns both bounded queues. Requests come in through enqueue, tracks go out
     * through dequeue, and run builds one track per request in between.
     */
    private static class QueueThread extends Thread {

        private PlayerContext playerContext;
        private ArrayBlockingQueue<PlaybackQueueRequest> playbackQueueRequestQueue;
        private ArrayBlockingQueue<PlaybackTrack> playbackTrackQueue;
        private PlaybackTrackFactory playbackTrackFactory;
        private Handler eventHandler;
        /**
         * Volatile so that a flag set by destroy on another thread is seen by the run loop.
         */
        private volatile boolean death;
        public OnEmptyQueueListener onEmptyQueueListener;


        protected QueueThread(PlayerContext playerContext, PlaybackTrackFactory playbackTrackFactory, Handler eventHandler) {
            this.playerContext = playerContext;
            // Capacity two with fair ordering, so threads blocked on taking or inserting are
            // served in arrival order.
            playbackQueueRequestQueue = new ArrayBlockingQueue<PlaybackQueueRequest>(2, true);
            playbackTrackQueue = new ArrayBlockingQueue<PlaybackTrack>(2, true);
            this.playbackTrackFactory = playbackTrackFactory;
            this.eventHandler = eventHandler;
        }


        /**
         * One cycle: wait for a request, build its track, and store the track. A failure is logged
         * and ends the cycle without storing a track, and run then starts the next cycle unless
         * death is set.
         */
        public void runInner() {
            PlaybackQueueRequest request;
            PlaybackTrack playbackTrack = null;

            try {
                while (playbackQueueRequestQueue.remainingCapacity() > 2) {
                    request = playbackQueueRequestQueue.poll();
                    if (request != null) {
                        request.destroy();
                    }
                }

                // Blocks until a request arrives. The interrupt sent by destroy lands here and
                // ends the cycle.
                request = playbackQueueRequestQueue.take();
            } catch (InterruptedException ex) {
                Log.w(TAG, ex);
                return;
            }

            try {
                // Building runs on the worker thread, so a slow factory delays later requests but
                // not the caller of put.
                playbackTrack = playbackTrackFactory.build(playerContext, request);
            } catch (Exception e) {
                Log.w(TAG, "Failed to create PlaybackTrack", e);
                return;
            }

            try {
                // When the queue is full, drop the oldest track to make room for the new one.
                if (!playbackTrackQueue.offer(playbackTrack)) {
                    PlaybackTrack oldPlaybackTrack = playbackTrackQueue.poll();
                    if (oldPlaybackTrack != null) {
                        oldPlaybackTrack.destroy();
                    }
                    playbackTrackQueue.put(playbackTrack);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to create PlaybackTrack", e);
                return;
            }
        }


        @Override
        public void run() {
            // destroy sets death, interrupts a wait for a request and joins, so the loop ends
            // after the iteration in progress.
            while (!death) {
                runInner();
            }
        }


        /**
         * Synchronized so that two callers cannot both free the same slot and then block in put.
         * For example, with requests A and B queued, enqueue(C) destroys A and leaves B and C.
         */
        synchronized public void enqueue(PlaybackQueueRequest request) {
            try {
                // When the queue is full, drop the oldest request to make room for the new one.
                if (!playbackQueueRequestQueue.offer(request)) {
                    PlaybackQueueRequest oldRequest = playbackQueueRequestQueue.poll();
                    if (oldRequest != null) {
                        oldRequest.destroy();
                    }
                    playbackQueueRequestQueue.put(request);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting to insert reaches the caller as an unchecked
                // exception.
                throw new RuntimeException("Failed to enqueue async playback queue request", e);
            }
        }


        /**
         * With block true this waits for a track, and an interrupt is logged and yields null. With
         * block false an empty queue also yields null.
         */
        public PlaybackTrack dequeue(boolean block) {
            PlaybackTrack playbackTrack = null;
            try {
                playbackTrack = (block) ? playbackTrackQueue.take() : playbackTrackQueue.poll();
            } catch (InterruptedException e) {
                Log.w(TAG, e);
            }
            return playbackTrack;
        }


        /**
         * Destroys every pending request and track but leaves the worker running. A request the
         * worker has already taken is not affected, and its track may still appear afterwards.
         */
        public void clear() {
            PlaybackQueueRequest request;
            PlaybackTrack playbackTrack;

            if (playbackQueueRequestQueue != null) {
                while ((request = playbackQueueRequestQueue.poll()) != null) {
                    request.destroy();
                }
                playbackQueueRequestQueue.clear();
            }

            if (playbackTrackQueue != null) {
                while ((playbackTrack = playbackTrackQueue.poll()) != null) {
                    playbackTrack.destroy();
                }
                playbackTrackQueue.clear();
            }
        }


        public void destroy() {
            PlaybackQueueRequest request;
            PlaybackTrack playbackTrack;

            // A second call returns at once because death is already set.
            if (death) {
                return;
            }

            death = true;
            // Wakes the thread if it waits for a request, so join returns.
            this.interrupt();

            try {
                // Waiting for the worker to finish keeps it from touching the queues while they
                // are drained and set to null. If the caller is interrupted during the wait, the
                // drain proceeds anyway.
                this.join();
            } catch (InterruptedException e) {
            }

            if (playbackQueueRequestQueue != null) {
                while ((request = playbackQueueRequestQueue.poll()) != null) {
                    request.destroy();
                }
                playbackQueueRequestQueue.clear();
                playbackQueueRequestQueue = null;
            }

            if (playbackTrackQueue != null) {
                while ((playbackTrack = playbackTrackQueue.poll()) != null) {
                    playbackTrack.destroy();
                }
                playbackTrackQueue.clear();
                playbackTrackQueue = null;
            }

            playbackTrackFactory = null;
            eventHandler = null;
            playerContext = null;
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


    private PlayerContext playerContext;
    private QueueThread queueThread;
    /**
     * Holds up to ten recycled requests for obtainRequest. releaseRequest returns requests here.
     */
    private Pools.SynchronizedPool<PlaybackQueueRequest> playbackQueueRequestPool = new Pools.SynchronizedPool<PlaybackQueueRequest>(10);
    private PlaybackTrackFactory playbackTrackFactory;
    private Handler eventHandler;


    /**
     * Rejects a null factory. The thread is created and started here.
     */
    public PlaybackQueueManager(PlayerContext playerContext, PlaybackTrackFactory playbackTrackFactory) {
        if (playbackTrackFactory == null) {
            throw new RuntimeException("playbackTrackFactory = null");
        }
        this.playbackTrackFactory = playbackTrackFactory;
        // The context argument goes straight to the worker, which passes it to the factory for
        // each track.
        queueThread = new QueueThread(playerContext, this.playbackTrackFactory, eventHandler);
        queueThread.start();
    }


    /**
     * Stops the worker before destroying pooled requests. A second call finds both fields null and
     * does nothing. clear, obtainPlaybackTrack and put use the thread without a null check, so
     * they must not be called after this.
     */
    public void destroy() {
        PlaybackQueueRequest request;

        if (queueThread != null) {
            queueThread.destroy();
            queueThread = null;
        }

        if (playbackQueueRequestPool != null) {
            while ((request = playbackQueueRequestPool.acquire()) != null) {
                request.destroy();
            }
            playbackQueueRequestPool = null;
        }

        eventHandler = null;
        playerContext = null;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }


    public void clear() {
        queueThread.clear();
    }


    /**
     * Has no effect once destroy has cleared the thread.
     */
    public void setOnEmptyQueueListener(OnEmptyQueueListener onEmptyQueueListener) {
        if (queueThread != null) {
            queueThread.onEmptyQueueListener = onEmptyQueueListener;
        }
    }


    public PlaybackTrack obtainPlaybackTrack(boolean block) {
        return queueThread.dequeue(block);
    }


    /**
     * If two requests are already waiting, the older one is destroyed, so a burst of puts keeps
     * only the latest two unprocessed sources.
     */
    public void put(PlaybackSource playbackSource) {
        PlaybackQueueRequest request = obtainRequest();
        request.playbackSource = playbackSource;
        queueThread.enqueue(request);
    }



    /**
     * Reuses a pooled request when the pool yields one, and otherwise allocates a new request.
     */
    protected PlaybackQueueRequest obtainRequest() {
        PlaybackQueueRequest request = playbackQueueRequestPool.acquire();
        if (request == null) {
            request = new PlaybackQueueRequest();
        }
        return request;
    }



    /**
     * Destroys the request before pooling it, so obtainRequest hands out only requests that have
     * already been destroyed.
     */
    protected void releaseRequest(PlaybackQueueRequest request) {
        request.destroy();
        playbackQueueRequestPool.release(request);
    }
}
