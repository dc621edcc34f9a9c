/*
 * Checks that TaskDispatcher runs tasks in dependency order and that TaskSortUtil rejects cycles.
 * Recording tasks run on a shared four-thread pool and append their simple class name to a
 * synchronized list when done, so the list shows finishing order; B needs A, and C needs A and B.
 * Loop and Loop2 depend on each other and only reach the sort. The pool serves all tests and is
 * shut down once after the class.
 */
package BrivoTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    static final ExecutorService POOL = Executors.newFixedThreadPool(4);
    /**
     * Pool threads append concurrently, hence the synchronized list; being static, it is cleared
     * by the test that reads it.
     */
    static final List<String> RUN = Collections.synchronizedList(new ArrayList<>());

    static class Recording extends Task {
        @Override public boolean needWait() { return true; }
        @Override public java.util.concurrent.Executor executor() { return POOL; }
        @Override public void run() {
            // The 20 ms sleep keeps each task busy long enough that, without the dependency waits,
            // idle pool threads would start B or C before A finished.
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            RUN.add(getClass().getSimpleName());
        }
    }
    static class A extends Recording { }
    static class B extends Recording {
        @Override public List<Class<? extends Task>> dependsOnOtherTask() { return Arrays.asList(A.class); }
    }
    static class C extends Recording {
        @Override public List<Class<? extends Task>> dependsOnOtherTask() { return Arrays.asList(A.class, B.class); }
    }
    static class Loop extends Task {
        @Override public List<Class<? extends Task>> dependsOnOtherTask() { return Arrays.asList(Loop2.class); }
    }
    static class Loop2 extends Task {
        @Override public List<Class<? extends Task>> dependsOnOtherTask() { return Arrays.asList(Loop.class); }
    }

    @AfterClass
    public static void shutDown() {
        POOL.shutdownNow();
    }

    @Test
    public void tasksRunAfterTheirDependencies() {
        RUN.clear();
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        // Added in reverse, so only the sort and the latches give the order.
        dispatcher.addTask(new C()).addTask(new B()).addTask(new A());
        dispatcher.start();
        // Blocks until the waited-for tasks finish, so RUN is complete before the assertion.
        dispatcher.await();
        assertEquals(Arrays.asList("A", "B", "C"), RUN);
    }

    @Test
    public void cyclicDependenciesAreRejected() {
        List<Task> tasks = Arrays.asList(new Loop(), new Loop2());
        assertThrows(IllegalStateException.class,
                () -> TaskSortUtil.INSTANCE.getSortResult(tasks, Arrays.asList(Loop.class, Loop2.class)));
    }
}
