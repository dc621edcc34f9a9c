/*
 * Declares what a schedulable task offers: wait flag, dependency classes, priority, body, executor
 * and an after-run hook.
 */
package BrivoTo;

import java.util.List;
import java.util.concurrent.Executor;

public interface ITask {
    //是否需要等待，线程阻塞，执行完毕后继续线程
    boolean needWait();
    //依赖的子任务
    List<Class<? extends Task>> dependsOnOtherTask();
    //优先级
    int priority();
    //任务
    void run();
    //执行的线程
    Executor executor();
    Runnable getTailRunnable();
}
