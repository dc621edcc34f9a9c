/*
 * Runs one Task on a worker thread. It sets the thread priority from the task, blocks until the
 * task's dependency latch reaches zero, marks the task running, and runs the task and then its
 * optional tail runnable. In the finally block it marks the task finished and, when a
 * TaskDispatcher was given, asks it to count down the task's children and mark the task done, even
 * if the task threw.
 */
package brivoto.task;

import android.os.Process;

import brivoto.dispatcher.TaskDispatcher;

public final class DispatchRunnable implements Runnable {
    private Task task;
    private TaskDispatcher taskDispatcher;

    /**
     * Without a dispatcher, nothing here counts down the tasks that depend on this one.
     */
    public DispatchRunnable(Task task) {
        this.task = task;
    }

    public DispatchRunnable(Task task, TaskDispatcher dispatcher) {
        this.task = task;
        this.taskDispatcher = dispatcher;
    }

    @Override
    public void run() {
        Task task = this.task;
        Process.setThreadPriority(task.priority());
        // Waits here, after the priority is set, until each upstream task has counted down; an
        // interrupt ends the wait early.
        task.waitToCountDown();
        task.setRunning(true);
        try {
            task.run();
            Runnable tailRunnable = task.getTailRunnable();
            if (null != tailRunnable) {
                tailRunnable.run();
            }
        } finally {
            task.setFinished(true);
            TaskDispatcher taskDispatcher = this.taskDispatcher;
            if (null != taskDispatcher) {
                // Dependents are released only after the task and tail runnable returned or threw
                // and the finished flag was set.
                taskDispatcher.countDownChildren(task);
                taskDispatcher.markTaskDone(task);
            }
        }
    }

}
