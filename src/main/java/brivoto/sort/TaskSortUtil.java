package brivoto.sort;

import brivoto.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Orders tasks so each comes after the tasks it depends on, through the topological sort of
 * {@link DirectionGraph}. Used through INSTANCE.
 */
public final class TaskSortUtil {
    public static final TaskSortUtil INSTANCE = new TaskSortUtil();

    private TaskSortUtil() {
    }

    /**
     * clsAllTasks holds the class of each task of allTasks, at the same index. Dependencies on
     * classes that are not in the list are left out. A cycle throws IllegalStateException.
     */
    public List<Task> getSortResult(List<Task> allTasks, List<Class<? extends Task>> clsAllTasks) {
        DirectionGraph graph = new DirectionGraph(allTasks.size());
        for (int i = 0; i < allTasks.size(); i++) {
            List<Class<? extends Task>> depends = allTasks.get(i).dependsOnOtherTask();
            if (depends == null)
                continue;
            for (Class<? extends Task> cls : depends) {
                int index = clsAllTasks.indexOf(cls);
                if (index >= 0)
                    graph.addEdge(index, i);
            }
        }
        Vector<Integer> order = graph.topologicalSort();
        List<Task> result = new ArrayList<>(order.size());
        for (Integer index : order)
            result.add(allTasks.get(index));
        return result;
    }
}
