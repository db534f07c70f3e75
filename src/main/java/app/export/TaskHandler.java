package app.export;

/**
 * TaskHandler - executes tasks and records tasks to run again.
 */
public abstract class TaskHandler {

    public abstract void execute(Task task);

    /**
     * Subclasses supply the recorder that tasks to run again are put into.
     */
    protected abstract TaskRecorder getRecorder();

}
