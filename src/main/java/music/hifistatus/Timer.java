package music.hifistatus;

import android.os.SystemClock;

/**
 * A stopwatch for the time a track is listened to: Start begins at zero, Pause and Continue
 * leave out the paused time, and Stop returns the listened time in milliseconds.
 */
public class Timer {
    private long StartTime = 0;
    private long ElapsedTime = 0;
    private boolean IsRunning = false;

    public synchronized void Start() {
        ElapsedTime = 0;
        StartTime = SystemClock.elapsedRealtime();
        IsRunning = true;
    }

    public synchronized void Pause() {
        if (!IsRunning) return;
        ElapsedTime += SystemClock.elapsedRealtime() - StartTime;
        IsRunning = false;
    }

    public synchronized void Continue() {
        if (IsRunning) return;
        StartTime = SystemClock.elapsedRealtime();
        IsRunning = true;
    }

    /**
     * Returns the listened time in milliseconds and resets the stopwatch.
     */
    public synchronized long Stop() {
        Pause();
        long Time = ElapsedTime;
        ElapsedTime = 0;
        return Time;
    }
}
