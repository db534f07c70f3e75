package app.export;

/**
 * ExportType - the kinds of export task.
 */
public enum ExportType {
    /**
     * Its name is the type text a recorded retry task carries.
     */
    BACKUP
}
