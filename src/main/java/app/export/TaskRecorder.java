package app.export;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * TaskRecorder - keeps recorded tasks in order until they are taken to execute.
 */
public final class TaskRecorder {

    private Queue<Task> tasks;

    public TaskRecorder() {
        this.tasks = new ConcurrentLinkedQueue<>();
    }

    public void record(Task task) {
        tasks.add(task);
    }

    public Task next() {
        // Returns null when nothing is recorded; tasks come out in the order they were recorded.
        return tasks.poll();
    }

}
