/*
 * Wraps one Task as a Runnable that runs it on the current thread. It sets the thread priority
 * from the task, blocks until the task's dependency latch reaches zero, then runs the task and its
 * optional tail. Last, it marks the task finished. When built with a TaskDispatcher, it then
 * releases the tasks that depend on this one and records completion there.
 */
package BrivoTo;

public final class DispatchRunnable implements Runnable {
    private Task task;
    private TaskDispatcher taskDispatcher;

    /**
     * Without a dispatcher, finishing releases no dependents and records nothing.
     */
    public DispatchRunnable(Task task) {
        this.task = task;
    }

    public DispatchRunnable(Task task, TaskDispatcher taskDispatcher) {
        this.task = task;
        this.taskDispatcher = taskDispatcher;
    }

    @Override
    public void run() {
        final Task task = this.task;
        android.os.Process.setThreadPriority(task.priority());
        // Returns at once for a task with no dependencies; otherwise waits for one countDown per
        // listed class.
        task.waitToCountDown();
        task.setRunning(true);
        try {
            task.run();
            Runnable tail = task.getTailRunnable();
            if (null != tail) {
                tail.run();
            }
        } finally {
            // Also when run() or the tail throws, the task is marked finished and its dependents
            // are released.
            task.setFinished(true);
            final TaskDispatcher taskDispatcher = this.taskDispatcher;
            if (null != taskDispatcher) {
                taskDispatcher.countDownChildren(task);
                taskDispatcher.markTaskDone(task);
            }
        }
    }
}
