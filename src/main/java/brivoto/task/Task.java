/*
 * Base type for a dispatched task: subclasses override run, dependsOnOtherTask, priority,
 * executor, needWait and getTailRunnable, while the final methods manage a dependency latch and
 * status flags. The latch is sized in the base constructor from dependsOnOtherTask, which runs
 * before subclass field initializers, so an override must build its list without relying on its
 * own fields. Each completed upstream task calls countDown once, and waitToCountDown blocks until
 * the count is zero. The flags are volatile, so a flag set on the thread running the task is seen
 * by other threads.
 */
package brivoto.task;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * 此类表示即将执行的任务，所有任务需要继承改类，该类实现了{@link ITask}接口。
 */
public class Task implements ITask {
    private final CountDownLatch depends;
	private volatile boolean isExecuted;    //指示该任务是否已执行
	private volatile boolean isWaiting; //指示该任务的状态
	private volatile boolean isRunning; //指示该任务的状态
	private volatile boolean isFinished; //指示该任务的状态

    public Task() {
        List<Class<? extends Task>> dependsOnOtherTask = dependsOnOtherTask();
        // A null list gives a count of 0, so the task never waits; a list of two classes means it
        // runs only after two countDown calls.
        depends = new CountDownLatch(null == dependsOnOtherTask ? 0 : dependsOnOtherTask.size());
    }
	/**
     * 获得该任务所依赖的上游任务。
     *
     * @return 该任务上游任务列表；可以返回null。
     */
    @Override
    public List<Class<? extends Task>> dependsOnOtherTask() {
        return null;
    }
    /**
     * 指示是否需要等待该任务。
     *
     * @return 默认返回false。
     */
    @Override
    public boolean needWait() {
        return false;
    }
	public final void waitToCountDown() {
        try {
            depends.await();	//等待所依赖的任务全部执行完
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * 指定执行该任务的Executor。
     *
     * @return 默认返回null。
     */
    @Override
    public Executor executor() {
        return null;
    }
    public final void countDown() {
        // Once the count is zero, further calls have no effect.
        depends.countDown();	//该计数器减一
    }
    /**
     * 任务的优先级。
     *
     * @return 传给android.os.Process.setThreadPriority()的线程优先级；默认是10。
     */
    @Override
    public int priority() {
        return 10;
    }
    /**
     * 获得在run()执行后执行的Runnable。
     *
     * @return 可以返回null。
     */
    @Override
    public Runnable getTailRunnable() {
        return null;
    }
    /**
     * 执行该任务的核心方法。
     */
    @Override
    public void run() {
    }

    //getter and setter
    public final boolean isExecuted() {
        return isExecuted;
    }
	
	public final boolean isWaiting() {
        return isWaiting;
    }
    public final void setExecuted(boolean isExecuted) {
        this.isExecuted = isExecuted;
    }
	public final boolean isRunning() {
        return isRunning;
    }
	 public final void setWaiting(boolean isWaiting) {
         this.isWaiting = isWaiting;
     }
	public final boolean isFinished() {
        return isFinished;
    }
    public final void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }
	 public final void setFinished(boolean isFinished) {
         this.isFinished = isFinished;
     }
}
