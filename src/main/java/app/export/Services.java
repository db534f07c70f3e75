package app.export;

/**
 * Services - the services the handlers hand work on to.
 */
public final class Services {

    /**
     * One recorder per context; tasks recorded there are taken back out with next().
     */
    private TaskRecorder recorder;

    public Services() {
        this.recorder = new TaskRecorder();
    }

    public TaskRecorder getRecorder() {
        return recorder;
    }

}
