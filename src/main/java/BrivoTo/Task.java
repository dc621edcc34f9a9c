/*
 * Base task with default behaviour: no dependencies, no wait, priority 10, empty body, no executor
 * and no tail. It holds a latch sized to its dependency count, which the dispatcher counts down
 * and DispatchRunnable waits on. It also holds volatile lifecycle flags that are set from
 * whichever thread dispatches or runs it.
 */
package BrivoTo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class Task implements ITask {
    private volatile boolean isExecuted;
    private volatile boolean isWaiting;
    private volatile boolean isRunning;
    private volatile boolean isFinished;
    private final CountDownLatch depends;

    public Task() {
        // This overridable call runs before a subclass's own fields are initialized, so an
        // override must build its list without them; a list of two classes gives a latch of 2.
        List<Class<? extends Task>> depends = dependsOnOtherTask();
        this.depends = new CountDownLatch(depends == null ? 0 : depends.size());
    }

    @Override
    public List<Class<? extends Task>> dependsOnOtherTask() {
        return null;
    }

    @Override
    public boolean needWait() {
        return false;
    }

    /**
     * On interruption the trace is printed and the method returns with the latch possibly above
     * zero, so the caller goes on to run the task.
     */
    public final void waitToCountDown() {
        try {
            this.depends.await();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Calls once the count is zero have no effect.
     */
    public final void countDown() {
        this.depends.countDown();
    }

    @Override
    public int priority() {
        // Android thread priorities run from -20 (highest) to 19, so 10 lowers the running
        // thread's priority.
        return 10;
    }

    @Override
    public void run() {}

    @Override
    public Executor executor() {
        // Null makes TaskDispatcher run the task inline on the thread that calls start.
        return null;
    }

    @Override
    public Runnable getTailRunnable() {
        return null;
    }

    public final boolean isExecuted() {
        return this.isExecuted;
    }

    public final void setExecuted(boolean executed) {
        this.isExecuted = executed;
    }

    public final boolean isWaiting() {
        return this.isWaiting;
    }

    public final void setWaiting(boolean waiting) {
        this.isWaiting = waiting;
    }

    public final boolean isRunning() {
        return this.isRunning;
    }

    public final void setRunning(boolean running) {
        this.isRunning = running;
    }

    public final boolean isFinished() {
        return this.isFinished;
    }

    public final void setFinished(boolean finished) {
        this.isFinished = finished;
    }

}
