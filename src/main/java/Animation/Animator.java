/*
 * Tracks the progress, from 0 to 1, of one animation that a caller advances by calling Run once
 * per frame. In time-count mode, progress comes from wall-clock milliseconds since the start, plus
 * an optional delay. In frame-count mode, it comes from counting Run calls against a frame total
 * derived from the duration and a refresh rate. A Set...Animator method chooses the mode and
 * resets state; the caller then reads AnimationProgress, may reshape it with an overlay, and maps
 * it to values with InterpolateInt or InterpolateFloat until IsComplete turns true.
 */
package Animation;

public class Animator {

    public static final int Animation_TimeCount = 0;
    public static final int Animation_FrameCount = 1;
    public int AnimationMode = Animation_TimeCount;
    public int Duration;
    /**
     * Copied from the shared rate when the animator is constructed.
     */
    public int FrameRate = AnimationUtils.RefreshRate;

    /**
     * 0 means not started, so Run sets it on its first call.
     */
    public long StartTime;

    public int FinalFrameCount;
    public int CurrentFrameCount;

    /**
     * Milliseconds in time-count mode, remaining frames in frame-count mode.
     */
    public int Delay;

    //0-1
    public float AnimationProgress;
    /**
     * Precomputed 1/Duration so Run multiplies instead of dividing.
     */
    public float DurationReciprocal;

    public boolean IsRunning = false;
    public boolean IsComplete = true;

    public boolean IsRunning() {
        return IsRunning;
    }

    public boolean IsComplete() {
        return IsComplete;
    }

    //刷新时间,在第一次跑之前。
    public void Start() {
        // Because StartTime is then non-zero, Run will not add Delay to it.
        StartTime = System.currentTimeMillis();
    }

    public void Run() {
        long CurrentTime;
        switch (AnimationMode) {
            case Animation_TimeCount:
                if (StartTime == 0) {
                    StartTime = System.currentTimeMillis();
                    // The start is pushed into the future, and Run returns early until it is
                    // reached, leaving progress at its old value.
                    if (Delay > 0) {
                        StartTime += Delay;
                    }
                }
                CurrentTime = System.currentTimeMillis();
                if (CurrentTime < StartTime) {
                    return;
                }

                int TimePassed = (int) (CurrentTime - StartTime);
                // For example, Duration 300 with 150 ms elapsed gives 150 * (1/300) = 0.5.
                float AnimationProgress = Math.min(1, TimePassed * DurationReciprocal);
                IsRunning = AnimationProgress < 1;
                IsComplete = !IsRunning;
                this.AnimationProgress = AnimationProgress;
                break;
            case Animation_FrameCount:
                // Each Run during the delay consumes one frame without advancing.
                if (Delay > 0) {
                    Delay--;
                    return;
                }

                if (CurrentFrameCount < FinalFrameCount) {
                    CurrentFrameCount++;
                    IsRunning = true;
                    IsComplete = false;
                    // For example, with 18 final frames the ninth call gives 9 / 18 = 0.5.
                    this.AnimationProgress = (float) CurrentFrameCount / FinalFrameCount;
                } else {
                    IsRunning = false;
                    IsComplete = true;
                }
                break;
        }
    }

    public void OverlayAnimationProgressFromSpringAnimation(final SpringAnimation SpringAnimation) {
        // Replaces the linear progress; apply it after each Run, since every advancing Run
        // recomputes progress from the time or the frame count.
        AnimationProgress = (float) SpringAnimation.GetInterpolation(AnimationProgress);
    }

    //这种插值之后可能会使得进度大于1
    public void OverlayAnimationProgressFromNonlinearInterpolator(final NonlinearInterpolator NonlinearInterpolator) {
        AnimationProgress = NonlinearInterpolator.getInterpolation(AnimationProgress);
    }

    //动画总时长统计设置
    public void SetTimeCountAnimator(final int Duration) {
        AnimationMode = Animation_TimeCount;
        this.Duration = Duration;
        // Delay is not reset here, so a delay set earlier carries over.
        DurationReciprocal = 1f / Duration;
        StartTime = 0;
        AnimationProgress = 0;
        IsRunning = true;
        IsComplete = false;
    }

    //动画总帧数统计设置
    public void SetFrameCountAnimator(final int Duration) {
        SetFrameCountAnimator(Duration, AnimationUtils.RefreshRate);
    }

    public void SetFrameCountAnimator(final int Duration, final int FrameRate) {
        AnimationMode = Animation_FrameCount;
        // Speed scales the duration, so 2f doubles the frame total.
        this.Duration = (int) (Duration * AnimationUtils.AnimationSpeed);//动画速度
        this.FrameRate = FrameRate;
        float FrameTimePassed = 1000f / this.FrameRate;
        // For example, 300 ms at 60 Hz is 300 / 16.67 ms, giving 18 frames.
        FinalFrameCount = (int) (this.Duration / FrameTimePassed);
        CurrentFrameCount = 0;
        AnimationProgress = 0;
        Delay = 0;
        IsRunning = true;
        IsComplete = false;
        // A positive duration too short for one frame, such as 10 ms at 60 Hz, uses the unscaled
        // millisecond value as the frame count instead, here 10 frames.
        if (Duration > 0 && FinalFrameCount == 0) {
            FinalFrameCount = Duration;
        }
    }

    public void SetFrameCountAnimator(final int Duration, final boolean InheritAnimationProgress, final boolean ReverseAnimationProgress) {
        SetFrameCountAnimator(Duration, AnimationUtils.RefreshRate, InheritAnimationProgress, ReverseAnimationProgress);
    }

    public void SetFrameCountAnimator(final int Duration, final int FrameRate, final boolean InheritAnimationProgress, final boolean ReverseAnimationProgress) {
        if (!InheritAnimationProgress && !ReverseAnimationProgress) {
            SetFrameCountAnimator(Duration, FrameRate);
        } else {
            // Reads the old run's fraction from the counters before the reset below overwrites
            // them. For example, 6 of 24 frames done gives 0.25, reversed to 0.75, and a new total
            // of 36 frames resumes at frame 27.
            float InheritProgress = FinalFrameCount > 0 ? (float) CurrentFrameCount / FinalFrameCount : 0;
            if (ReverseAnimationProgress && FinalFrameCount > 0) {
                InheritProgress = 1 - InheritProgress;
            }
            SetFrameCountAnimator(Duration, FrameRate);
            CurrentFrameCount = (int) (FinalFrameCount * InheritProgress);
            AnimationProgress = InheritProgress;
        }
    }

    /**
     * Call this after choosing the mode, since the conversion depends on the mode and
     * SetFrameCountAnimator clears Delay; for example, 100 ms at 60 Hz becomes 6 frames.
     */
    public void SetDelay(int Duration) {
        // The compound assignment truncates the scaled value back to an int.
        Duration *= AnimationUtils.AnimationSpeed;
        switch (AnimationMode) {
            case Animation_TimeCount:
                Delay = Duration;
                break;
            case Animation_FrameCount:
                float FrameTimePassed = 1000f / FrameRate;
                Delay = (int) (Duration / FrameTimePassed);
                break;
        }
    }

    public void SetDelayIfNot(final int Duration) {
        if (Delay > 0) {
            return;
        }
        SetDelay(Duration);
    }

    public void SkipDelay() {
        // Moving the start back by the pending delay makes an animation that has already started
        // behave as if the wait had ended.
        if (AnimationMode == Animation_TimeCount && StartTime > 0) {
            StartTime -= Delay;
        }
        Delay = 0;
    }

    /**
     * Jumps forward by the given milliseconds, spending any pending delay first and the remainder
     * on progress.
     */
    public void SeekProgress(int Duration) {
        if (Duration <= 0) {
            return;
        }

        long CurrentTime;
        switch (AnimationMode) {

            case Animation_TimeCount:
                if (StartTime == 0) {
                    StartTime = System.currentTimeMillis();
                    // For example, Delay 100 and a 30 ms seek leave Delay 70 and nothing to
                    // advance, so the start is placed 70 ms ahead.
                    if (Delay > 0) {
                        int _Delay = Delay;
                        Delay -= Duration;
                        Duration -= _Delay;

                        if (Duration < 0) {
                            Duration = 0;
                        }
                        if (Delay > 0) {
                            StartTime += Delay;
                        }
                    }
                }
                // Moving the start earlier by the remaining milliseconds enlarges the elapsed
                // time, and so the progress.
                StartTime -= Duration;
                CurrentTime = System.currentTimeMillis();
                if (CurrentTime < StartTime) {
                    return;
                }

                int TimePassed = (int) (CurrentTime - StartTime);
                float AnimationProgress = Math.min(1, TimePassed * DurationReciprocal);
                IsRunning = true;
                IsComplete = false;
                this.AnimationProgress = AnimationProgress;
                break;
            case Animation_FrameCount:
                // Only the frame-count branch scales the seek by AnimationSpeed.
                Duration *= AnimationUtils.AnimationSpeed;
                float FrameTimePassed = 1000f / FrameRate;
                int FrameCount = Math.round(Duration / FrameTimePassed);

                if (Delay > 0) {
                    int _Delay = Delay;
                    // Delay may go negative here; Run treats any value not above 0 as no delay.
                    Delay -= FrameCount;
                    FrameCount -= _Delay;

                    if (FrameCount < 0) {
                        FrameCount = 0;
                    }
                }

                // Clamped so that seeking never pushes the counter past the final frame.
                CurrentFrameCount = Math.min(FinalFrameCount, CurrentFrameCount + FrameCount);
                IsRunning = true;
                IsComplete = false;
                this.AnimationProgress = (float) CurrentFrameCount / FinalFrameCount;
                break;
        }
    }

    public void Reset() {
        switch (AnimationMode) {
            case Animation_TimeCount:
                // Progress is kept until the next Run restarts the clock, which re-applies Delay.
                StartTime = 0;
                IsRunning = true;
                IsComplete = false;
                break;
            case Animation_FrameCount:
                CurrentFrameCount = 0;
                AnimationProgress = 0;
                Delay = 0;
                IsRunning = true;
                IsComplete = false;
                break;
        }
    }

    public void Stop() {
        switch (AnimationMode) {
            case Animation_TimeCount:
                StartTime = 0;
                IsRunning = false;
                IsComplete = true;
                break;
            case Animation_FrameCount:
                // Jumps the counter to the end so the next Run reports completion.
                CurrentFrameCount = FinalFrameCount;
                Delay = 0;
                IsRunning = false;
                IsComplete = true;
                break;
        }
    }

    public int InterpolateInt(final int From, final int To) {
        // The delta is truncated toward zero before From is added; for example, progress 0.5 from
        // 0 to 5 gives 2.
        return (int) (AnimationProgress * (To - From)) + From;
    }

    public float InterpolateFloat(final float From, final float To) {
        return (AnimationProgress) * (To - From) + From;
    }
}
