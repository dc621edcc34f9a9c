/*
 * Schedules Tasks by class dependency. addTask records each task, the tasks that depend on its
 * class, and whether callers must wait for it. start, on the main thread, sorts the tasks with
 * TaskSortUtil, submits those that have an executor, then runs the rest inline in sorted order. A
 * finished task counts down its dependents' latches, and a finished must-wait task counts down the
 * shared latch that await blocks on. Call addTask before start, and await after it.
 */
package BrivoTo;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskDispatcher {
    private static final int WAIT_TIME = 10000;
    private List<Task> allTasks;
    /**
     * Classes of allTasks in the same order, handed to the sorter.
     */
    private List<Class<? extends Task>> clsAllTasks = new ArrayList();
    /**
     * Tasks with no executor, run inline by executeTaskMain after all executor tasks are
     * submitted.
     */
    private volatile List<Task> mainThreadTasks = new ArrayList<>();
    /**
     * Must-wait tasks not yet done: raised by addTask and executeTask, lowered by markTaskDone.
     */
    private final AtomicInteger needWaitCount;
    private final List<Task> needWaitTasks;
    /**
     * Gets only the classes of must-wait tasks, added as they finish.
     */
    private volatile List<Class<? extends Task>> finishedTasks;
    private CountDownLatch countDownLatch;
    private final List<Future<?>> futures;
    /**
     * Maps a dependency class to every task that lists it; countDownChildren reads it.
     */
    private final HashMap<Class<? extends Task>, ArrayList<Task>> dependedHashMap;
    private long startTime;

    private TaskDispatcher() {
        this.futures = new ArrayList();
        this.allTasks = new ArrayList();
        this.needWaitCount = new AtomicInteger();
        this.needWaitTasks = new ArrayList();
        this.finishedTasks = new ArrayList(100);
        this.dependedHashMap = new HashMap();
    }

    public void destroy() {
        if (this.futures != null) {
            this.futures.clear();
        }
        if (this.finishedTasks != null) {
            this.finishedTasks.clear();
        }
    }

    /**
     * start only handles tasks added before it runs; returns this so calls can be chained.
     */
    public final TaskDispatcher addTask(Task task) {
        if (task != null) {
            this.collectDepends(task);
            this.allTasks.add(task);
            this.clsAllTasks.add(task.getClass());
            if (this.ifNeedWait(task)) {
                this.needWaitTasks.add(task);
                this.needWaitCount.getAndIncrement();
            }
        }

        return this;
    }

    /**
     * @param task
     * 收集任务的依赖关系
     * */
    private final void collectDepends(Task task) {
        List<Class<? extends Task>> dependsOnOtherTask = task.dependsOnOtherTask();
        if (dependsOnOtherTask != null) {

            // A class listed twice adds the task twice here, so it is counted down twice, matching
            // the two counts its latch was given.
            for (Class<? extends Task> cls : dependsOnOtherTask) {
                if (cls != null) {
                    //依赖的这个类任务还没任何子任务
                    if (this.dependedHashMap.get(cls) == null){
                        this.dependedHashMap.put(cls, new ArrayList());
                    }

                    //收集父依赖加入到任务中
                    ArrayList<Task> dependents = this.dependedHashMap.get(cls);
                    if (dependents != null) {
                        dependents.add(task);
                    }

                    //依赖的任务已经完成时直接计数减一
                    if (this.finishedTasks.contains(cls)) {
                        task.countDown();
                    }
                }
            }
        }
    }

    private final boolean ifNeedWait(Task task) {
        return task.needWait();
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
        // Tasks without an executor run inline below, which is why this must be the main looper's
        // thread.
        if (Looper.getMainLooper() != Looper.myLooper())
            throw new RuntimeException("must be called from UiThread");

        if (null != this.allTasks && !this.allTasks.isEmpty()) {
            //对所有任务进行拓扑排序
            this.allTasks = TaskSortUtil.INSTANCE.getSortResult(this.allTasks, this.clsAllTasks);

            // Sized from tasks added so far; three must-wait tasks give a latch of 3.
            this.countDownLatch = new CountDownLatch(this.needWaitCount.get());
            // Executor tasks are submitted first, so they can run while main-thread tasks execute
            // below; a main-thread task that depends on one blocks this thread until that task
            // finishes.
            this.sendAndExecuteAsyncTasks();
            this.executeTaskMain();
        }
    }

    public final void cancel() {
        Iterator<Future<?>> iterator = this.futures.iterator();

        while(iterator.hasNext()) {
            Future<?> future = iterator.next();
            // true interrupts tasks already running; inline main-thread tasks are not covered.
            future.cancel(true);
        }

    }

    private final void executeTaskMain() {
        Iterator<Task> iterator = this.mainThreadTasks.iterator();

        while(iterator.hasNext()) {
            Task task = iterator.next();
            DispatchRunnable runnable = new DispatchRunnable(task, this);
            // Runs synchronously, so each task waits for its dependencies before the next one
            // starts.
            runnable.run();
        }

    }

    private final void sendAndExecuteAsyncTasks() {
        Iterator<Task> iterator = this.allTasks.iterator();

        while(iterator.hasNext()) {
            Task task = iterator.next();
            if (task.executor() == null) {
                this.mainThreadTasks.add(task);
            }
            // Called for every task; with no executor nothing is submitted.
            this.sendTaskReal(task);
            // Set even when the executor is null and the task is queued for the main thread.
            task.setExecuted(true);
        }

    }

    public final void countDownChildren(Task launchTask) {
        // Looked up by class, so each task listing this class is counted down once per listing.
        ArrayList<Task> arrayList = this.dependedHashMap.get(launchTask.getClass());
        if (arrayList != null && !arrayList.isEmpty()) {

            Iterator<Task> iterator = arrayList.iterator();

            while(iterator.hasNext()) {
                Task task = iterator.next();
                task.countDown();
            }

        }
    }

    /**
     * Synchronized because executor threads finish concurrently and both lists are plain
     * ArrayLists; a task without needWait changes nothing here.
     */
    public final synchronized void markTaskDone(Task task) {
        if (this.ifNeedWait(task)) {
            this.finishedTasks.add(task.getClass());
            this.needWaitTasks.remove(task);
            if (this.countDownLatch != null) {
                this.countDownLatch.countDown();
            }

            this.needWaitCount.getAndDecrement();
        }
    }

    private final void sendTaskReal(Task task) {
        // executor() must return an ExecutorService or null, otherwise this cast throws
        // ClassCastException.
        ExecutorService executor = (ExecutorService)task.executor();

        Future<?> future = executor == null ? null : executor.submit(new DispatchRunnable(task, this));
        if (future != null)
            this.futures.add(future);
    }

    /**
     * Dispatches one task without sorting or recording its dependents; with no executor it returns
     * after the count update and the task does not run.
     */
    public final void executeTask(Task task) {
        if (this.ifNeedWait(task)) {
            this.needWaitCount.getAndIncrement();
        }

        Executor executor = task.executor();
        if (executor == null) {
            return;
        }

        executor.execute(new DispatchRunnable(task, this));
    }

    public final void await() {
        try {
            // Returns at once when nothing is pending or start has not made the latch; otherwise
            // after the latch hits zero or 10,000 ms pass.
            if (this.needWaitCount.get() > 0) {
                if (this.countDownLatch != null) {
                    this.countDownLatch.await(10000L, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Like await, but with no time limit.
     */
    public final void awaitNotTimeout() {
        try {
            if (this.needWaitCount.get() > 0) {
                if (this.countDownLatch != null) {
                    this.countDownLatch.await();
                }
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The constructor is private, so each call here gives a separate dispatcher with its own
     * state.
     */
    public static TaskDispatcher createInstance() {
        return new TaskDispatcher();
    }
}
