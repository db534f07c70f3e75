package app.export;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TaskLog - keeps the rows of executed tasks in order: status "1" finished, "2" failed.
 */
public final class TaskLog {

    private List<Row> rows;

    public TaskLog() {
        // Rows are only appended. Copy-on-write lets readers iterate while tasks are being logged.
        this.rows = new CopyOnWriteArrayList<>();
    }

    public void logTask(Long userId, Long[] fileIds, String name, String status, String message) {
        // The fileIds array is kept as given.
        rows.add(new Row(userId, fileIds, name, status, message));
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * Row - one logged task.
     */
    public record Row(Long userId, Long[] fileIds, String name, String status, String message) {
    }

}
