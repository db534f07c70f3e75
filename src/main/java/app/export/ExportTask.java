/*
 * An export task whose values are set through its Builder; the private constructor leaves only the
 * builder to create one. The task id is drawn from IdGenerator when the builder is created, before
 * any setter runs. The tests and Example pass the source folder as extra, and a task recorded for
 * a rerun carries type BACKUP.
 */
package app.export;

import java.util.Map;

/**
 * ExportTask - a task exporting files into a named archive.
 */
public final class ExportTask extends Task {

    private Long taskId;
    private String name;
    private Long userId;
    private Long[] fileIds;
    private String extra;
    private String description;
    private String type;
    private Map<String, Object> params;

    private ExportTask() {
        this.taskId = IdGenerator.generate();
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Returns the stored array itself, so changes to it show in the task.
     */
    public Long[] getFileIds() {
        return fileIds;
    }

    public String getExtra() {
        return extra;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Builder - sets the values of a new export task.
     */
    public static final class Builder {

        /**
         * Each setter writes straight into this one task; nothing is copied.
         */
        private ExportTask task;

        public Builder() {
            this.task = new ExportTask();
        }

        public Builder setName(String name) {
            task.name = name;
            return this;
        }

        public Builder setUserId(Long userId) {
            task.userId = userId;
            return this;
        }

        public Builder setFileIds(Long[] fileIds) {
            task.fileIds = fileIds;
            return this;
        }

        public Builder setExtra(String extra) {
            task.extra = extra;
            return this;
        }

        public Builder setDescription(String description) {
            task.description = description;
            return this;
        }

        public Builder setType(String type) {
            task.type = type;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            task.params = params;
            return this;
        }

        /**
         * Returns the same instance on each call, so setters used after build still change a task
         * already handed out.
         */
        public ExportTask build() {
            return task;
        }

    }

}
