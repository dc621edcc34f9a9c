package brivoto.task;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * 任务接口，{@link Task}实现了此接口。
 */
public interface ITask {

    /**
     * 获取该任务所依赖的上游任务列表。
     * @return 该任务上游任务类型列表；任务若无上游任务，则返回null即可。
     */
    List<Class<? extends Task>> dependsOnOtherTask();

    /**
     * 指示是否需要等待该任务。
     */
    boolean needWait();

    /**
     * 指示执行该任务的线程优先级。
     * @return 传给android.os.Process.setThreadPriority()的线程优先级。
     */
    int priority();

    /**
     * 执行该任务的核心方法！
     */
    void run();

    /**
     * 指示执行run()方法的执行器。
     * @return 可以返回null。
     */
    Executor executor();

    /**
     * 获取在run()执行后执行的Runnable。
     *
     * @return 可以返回null。
     */
    Runnable getTailRunnable();
}
