/*
 * Keeps one callback registry per thread and drives it from the platform Choreographer. Adding the
 * first callback posts a frame callback. Each frame then runs every live callback in insertion
 * order, and the frame callback reposts itself while the list is non-empty. Removal only nulls the
 * slot and marks the list dirty; nulls are purged after a frame's pass, so removals made from
 * inside a callback never shift the indices being iterated.
 */
package Animation;

import android.view.Choreographer;

import java.util.ArrayList;

public class AnimationHandler {

    /**
     * Handlers are per thread, so a callback added on one thread is invisible to another thread's
     * handler.
     */
    private static final ThreadLocal<AnimationHandler> ThreadInstance = new ThreadLocal<>();

    private final ArrayList<AnimationFrameCallback> AnimationCallbacks = new ArrayList<>();
    private AnimationFrameCallbackProvider Provider;

    /**
     * Becomes true once a slot has been nulled, telling CleanUpList that a purge pass is needed.
     */
    private boolean ListDirty = false;

    public static AnimationHandler GetInstance() {
        if (ThreadInstance.get() == null) {
            ThreadInstance.set(new AnimationHandler());
        }
        return ThreadInstance.get();
    }

    /**
     * Passing null restores the default Choreographer-based provider; a frame callback already
     * posted stays with the old provider.
     */
    public void SetProvider(AnimationFrameCallbackProvider Provider) {
        if (Provider == null) {
            this.Provider = new FrameCallbackProvider();
        } else {
            this.Provider = Provider;
        }
    }

    private AnimationFrameCallbackProvider GetProvider() {
        if (Provider == null) {
            Provider = new FrameCallbackProvider();
        }
        return Provider;
    }

    public void AddAnimationFrameCallback(final AnimationFrameCallback Callback) {
        // Size counts nulled slots too, so a frame callback is posted only when the list holds no
        // entries at all; otherwise the running loop picks the new callback up.
        if (AnimationCallbacks.size() == 0) {
            GetProvider().PostFrameCallback(FrameCallback);
        }

        if (!AnimationCallbacks.contains(Callback)) {
            AnimationCallbacks.add(Callback);
        }
    }

    public void RemoveCallback(AnimationFrameCallback Callback) {
        int Id = AnimationCallbacks.indexOf(Callback);
        if (Id >= 0) {
            // Nulling instead of removing keeps indices stable for a DoAnimationFrame pass that
            // may be making this call from inside a callback.
            AnimationCallbacks.set(Id, null);
            ListDirty = true;
        }
    }

    private void DoAnimationFrame() {
        // Size is read once, so callbacks appended during this pass first run on the next frame.
        int Size = AnimationCallbacks.size();
        for (int I = 0; I < Size; I++) {
            AnimationFrameCallback Callback = AnimationCallbacks.get(I);
            if (Callback != null) {
                Callback.DoAnimationFrame();
            }
        }
        CleanUpList();
    }

    private void CleanUpList() {
        if (ListDirty) {
            // Iterating backwards means remove(I) shifts only entries that were already checked.
            for (int I = AnimationCallbacks.size() - 1; I >= 0; I--) {
                if (AnimationCallbacks.get(I) == null) {
                    AnimationCallbacks.remove(I);
                }
            }
            ListDirty = false;
        }
    }

    private int GetCallbackSize() {
        int Count = 0;
        int Size = AnimationCallbacks.size();
        for (int I = Size - 1; I >= 0; I--) {
            if (AnimationCallbacks.get(I) != null) {
                Count++;
            }
        }
        return Count;
    }

    interface AnimationFrameCallback {
        boolean DoAnimationFrame();
    }

    private Choreographer.FrameCallback FrameCallback = new Choreographer.FrameCallback() {

        @Override
        public void doFrame(long FrameTimeNanos) {
            // Once cleanup has emptied the list, the next frame sees size 0 and does not repost,
            // which ends the loop until a callback is added again.
            if (AnimationCallbacks.size() > 0) {
                DoAnimationFrame();
                GetProvider().PostFrameCallback(this);
            }
        }
    };

    public interface AnimationFrameCallbackProvider {

        void PostFrameCallback(Choreographer.FrameCallback Callback);

        long GetFrameTime();

        long GetFrameDelay();
    }

    private class FrameCallbackProvider implements AnimationFrameCallbackProvider {

        private Choreographer Choreographer;

        public FrameCallbackProvider() {
            Choreographer = android.view.Choreographer.getInstance();
        }

        @Override
        public void PostFrameCallback(Choreographer.FrameCallback Callback) {
            Choreographer.postFrameCallback(Callback);
        }

        @Override
        public long GetFrameTime() {
            return 0;//not implemented
        }

        @Override
        public long GetFrameDelay() {
            return 0;//not implemented
        }
    }
}
