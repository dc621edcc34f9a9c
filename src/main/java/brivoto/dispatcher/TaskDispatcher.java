/*
 * Collects tasks and records, for each task class, the added tasks that depend on it. On start it
 * orders them through TaskSortUtil so each comes after its dependencies, then submits each to its
 * own executor. For a finished task, countDownChildren counts down the tasks that depend on its
 * class and markTaskDone records it as finished. When a task is added after one of its
 * dependencies already finished, it is counted down at once. needWaitCount and the latch track the
 * needWait() tasks, so await can block on them; addTask must come before start.
 */
package brivoto.dispatcher;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import brivoto.sort.TaskSortUtil;
import brivoto.task.DispatchRunnable;
import brivoto.task.Task;

/**
 * 收集任务，按依赖关系排序后交给各自的执行器执行。
 * A task runs once every task it depends on has finished; needWait() tasks can be awaited.
 */
public class TaskDispatcher {
    private static final long WAIT_TIME = 10000;

    /**
     * Not final: start replaces it with the sorted list.
     */
    private List<Task> allTasks = new ArrayList<>();
    /**
     * Kept in add order, at the same index as each task in the unsorted allTasks, as getSortResult
     * requires.
     */
    private final List<Class<? extends Task>> clsAllTasks = new ArrayList<>();
    /**
     * Key is a task class, value the added tasks that depend on it.
     */
    private final HashMap<Class<? extends Task>, List<Task>> dependedHashMap = new HashMap<>();
    private final List<Class<? extends Task>> finishedTasks = new ArrayList<>();
    private final List<Future<?>> futures = new ArrayList<>();
    private final AtomicInteger needWaitCount = new AtomicInteger();
    private CountDownLatch countDownLatch;

    private TaskDispatcher() {
    }

    public static TaskDispatcher createInstance() {
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Task task) {
        if (task == null)
            return this;
        List<Class<? extends Task>> depends = task.dependsOnOtherTask();
        if (depends != null) {
            for (Class<? extends Task> cls : depends) {
                if (cls == null)
                    continue;
                List<Task> dependents = dependedHashMap.get(cls);
                if (dependents == null)
                    dependedHashMap.put(cls, dependents = new ArrayList<>());
                dependents.add(task);
                // 依赖的任务已经完成时直接计数减一
                synchronized (finishedTasks) {
                    if (finishedTasks.contains(cls))
                        task.countDown();
                }
            }
        }
        allTasks.add(task);
        clsAllTasks.add(task.getClass());
        if (task.needWait())
            needWaitCount.getAndIncrement();
        return this;
    }

    /**
     * Sorts the tasks and submits each to its executor. Must be called on the main thread. Tasks
     * without an executor are not run.
     */
    public void start() {
        if (Looper.getMainLooper() != Looper.myLooper())
            throw new RuntimeException("must be called from UiThread");
        if (allTasks.isEmpty())
            return;
        // clsAllTasks still matches the unsorted list here, so the sort must see them together
        // before allTasks is replaced.
        allTasks = TaskSortUtil.INSTANCE.getSortResult(allTasks, clsAllTasks);
        // The count is the needWait() tasks not yet marked done: two such tasks give a latch of 2,
        // released once both reach markTaskDone.
        countDownLatch = new CountDownLatch(needWaitCount.get());
        for (Task task : allTasks) {
            ExecutorService executor = (ExecutorService) task.executor();
            if (executor != null)
                futures.add(executor.submit(new DispatchRunnable(task, this)));
            // Set even when there is no executor and the task never runs.
            task.setExecuted(true);
        }
    }

    public void cancel() {
        for (Future<?> future : futures)
            future.cancel(true);
    }

    /**
     * Releases the tasks that wait for this task's class.
     */
    public void countDownChildren(Task task) {
        List<Task> dependents = dependedHashMap.get(task.getClass());
        if (dependents == null)
            return;
        for (Task dependent : dependents)
            dependent.countDown();
    }

    public void markTaskDone(Task task) {
        synchronized (finishedTasks) {
            finishedTasks.add(task.getClass());
        }
        if (task.needWait()) {
            // Null when a task finishes before start has created the latch.
            if (countDownLatch != null)
                countDownLatch.countDown();
            needWaitCount.getAndDecrement();
        }
    }

    /**
     * Waits at most 10 seconds for the needWait() tasks.
     */
    public void await() {
        try {
            // Returns at once when no needWait() task is left; otherwise it returns after
            // WAIT_TIME even if tasks are still pending, and an interrupt only prints and returns.
            if (needWaitCount.get() > 0 && countDownLatch != null)
                countDownLatch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
