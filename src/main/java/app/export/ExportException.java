package app.export;

/**
 * ExportException - an export that could not write all its files.
 */
public class ExportException extends Exception {

    /**
     * ArchiveUploader throws it when a file of the task is missing.
     */
    public ExportException(String message) {
        super(message);
    }

}
