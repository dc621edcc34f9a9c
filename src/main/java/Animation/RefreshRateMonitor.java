/*
 * Measures the display refresh rate by counting Choreographer frame callbacks over windows of
 * about one second. Rates above 58 frames per second are published to AnimationUtils.RefreshRate.
 * start arms the first callback; doFrame re-posts itself until a window closes, then computes the
 * rate and opens a new window unless exit was requested.
 */
package Animation;

import android.view.Choreographer;

public class RefreshRateMonitor implements Choreographer.FrameCallback, Runnable {

    private boolean Debug = true;

    private static final int MONITOR_TIME = 1000;

    private long startTime = -1;
    private long endTime = -1;
    private long vSyncCount = 0;
    private boolean exit = false;

    public void exit() {
        exit = true;
    }

    public void release() {
    }

    private void reset() {
        startTime = -1;
        endTime = -1;
        vSyncCount = 0;
    }

    private void calculationRefreshRate() {
        // Nanoseconds to milliseconds; e.g. 61 frames over 1008 ms gives (int)(61000/1008) = 60.
        long durationMs = (endTime - startTime) / 1000000;
        int result = (int) ((vSyncCount * 1000.0) / durationMs);

        // Only rates above 58 replace the shared value.
        if (result > 58)
            AnimationUtils.RefreshRate = result;
    }

    @Override
    public void run() {
        calculationRefreshRate();
        if (!exit) {
            start();
        } else {
            release();
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first callback of a window sets its start time.
        if (startTime == -1)
            startTime = frameTimeNanos;
        vSyncCount += 1;
        long time = (frameTimeNanos - startTime) / 1000000;
        // Once a window reaches MONITOR_TIME ms, the rate is computed and, unless exit is set,
        // counting starts over.
        if (time >= MONITOR_TIME) {
            endTime = frameTimeNanos;
            calculationRefreshRate();
            if (!exit) {
                reset();
                Choreographer.getInstance().postFrameCallback(this);
            }
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void start() {
        reset();
        Choreographer.getInstance().postFrameCallback(this);
    }

}
