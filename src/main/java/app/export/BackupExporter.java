/*
 * Builds a zip archive for an export task: it copies any entries already saved under the task's
 * name in the key-value store, lets ArchiveUploader add the task's files, and then saves the
 * finished bytes to the file store. On an ExportException the partial archive goes back into the
 * key-value store, and the task is recorded again as BACKUP under the same name, which is the key
 * copyExistingEntries reads from. Any other exception logs the task with status "2" and drops its
 * cache entry. The zip stream and its buffer live on the ExportStream, and each save closes the
 * stream before reading the buffer.
 */
package app.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * BackupExporter - writes export tasks into zip backup archives.
 */
public final class BackupExporter extends TaskHandler {

    private AppContext context;
    
    public BackupExporter(AppContext context) {
        this.context = context;
    }

    @Override
    public void execute(Task task) {
        // The cast is outside the try, so a Task that is not an ExportTask throws
        // ClassCastException here and neither catch branch runs.
        ExportTask exportTask = (ExportTask) task;
        Map<String, Object> params = exportTask.getParams();
        ExportStream exportStream = new ZipExportStream();
        exportStream.setTaskId(exportTask.getTaskId());
        try {
            // Attach a new zip stream holding the entries of the stored archive.
            copyExistingEntries(exportStream, exportTask.getName());
            ArchiveUploader archiveUploader = new ArchiveUploader(exportTask.getFileIds(), exportTask.getExtra());
            archiveUploader.upload(exportStream, exportTask.getFileIds(), exportTask.getDescription(), params);
            // Save to the file store.
            uploadArchive(exportStream, exportTask.getName(), exportTask.getFileIds(), exportTask.getUserId());

            MessageLog.info("Export finished. " + exportStream.summary());
        } catch (ExportException ee) {
            // Closing the stream and storing its bytes under the task name keeps the entries
            // written before the failure, so the re-recorded backup task starts from them.
            saveArchive(exportStream, exportTask.getName());
            AppLogger.logError(ee);
            // Record the task again as a backup export.
            getRecorder().record(new ExportTask.Builder()
                .setName(exportTask.getName()).setUserId(exportTask.getUserId())
                .setFileIds(exportTask.getFileIds()).setExtra(exportTask.getExtra())
                .setDescription(exportTask.getDescription()).setType(ExportType.BACKUP.name())
                .setParams(params).build());
        }
        catch (Exception e) {
            // The UncheckedIOException from copyExistingEntries also lands here, because it is not
            // an ExportException.
            AppLogger.logError(e);
            context.getTaskLog().logTask(exportTask.getUserId(), exportTask.getFileIds(), exportTask.getName(), "2", e.getMessage());
            context.getCacheStore().remove(exportTask.getName());
        }
    }

    /**
     * Save export stream bytes to the key-value store under the archive name.
     */
    private void saveArchive(ExportStream exportStream, String archiveName) {
        try {
            // Closing the ZipOutputStream writes the zip's central directory into the buffer, and
            // without it the bytes are not a readable archive. A close failure is only logged, and
            // the buffer is stored anyway.
            exportStream.getZipStream().close();
        } catch (IOException e) {
            AppLogger.logError(e);
        }
        context.getKeyValueStore().putBytes(archiveName, exportStream.getBuffer().toByteArray());
    }

    /**
     * Save export stream to the file store, log the task and remove its cache entry.
     */
    private void uploadArchive(ExportStream exportStream, String archiveName, Long[] fileIds, Long userId) {
        try {
            exportStream.getZipStream().close();
        } catch (IOException e) {
            AppLogger.logError(e);
        }
        context.getFileStore()
            .saveFile(IdGenerator.generate(), IdGenerator.generate(), archiveName, exportStream.getBuffer().toByteArray());
        context.getTaskLog().logTask(userId, fileIds, archiveName, "1", null);
        // Runs only after saveFile and the status "1" log entry succeed; a saveFile exception
        // skips both and goes to the catch blocks in execute.
        context.getCacheStore().remove(archiveName);
    }

    /**
     * Attach a new zip export stream copying entries from the existing zip archive.
     */
    private void copyExistingEntries(ExportStream exportStream, String archiveName) {
        byte[] archiveBytes = context.getKeyValueStore().getBytes(archiveName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zipStream = new ZipOutputStream(out);
        // The new stream and buffer are attached before the null check, so a run with nothing
        // stored still starts with an empty archive.
        exportStream.attachZip(zipStream);
        exportStream.attachBuffer(out);
        if (archiveBytes != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(archiveBytes);
            try {
                ZipInputStream zipInputStream = new ZipInputStream(in);
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    zipStream.putNextEntry(zipEntry);
                    if (!zipEntry.isDirectory()) {
                        // Bytes are counted per entry, and the stream is flushed once the count
                        // passes the threshold. With full 1024-byte reads, the tenth read brings
                        // it to 10240 and triggers a flush, then the count restarts at zero.
                        int bufferThreshold = 10000;
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        int bufferSize = 0;
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            bufferSize += len;
                            zipStream.write(buffer, 0, len);
                            if (bufferSize > bufferThreshold) {
                                zipStream.flush();
                                bufferSize = 0;
                            }
                        }
                        zipStream.flush();
                    }
                    zipStream.closeEntry();
                }
                zipInputStream.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Returns the file store path of the dated backup archive for the given name.
     */
    public String backupPath(String archiveName) {
        // The name is joined as "/backup/" + name + "_" + today's date as yyyyMMdd in the context
        // clock's zone + ".zip", and the file store's resolvePath result is returned.
        String path = "/backup/" + archiveName
            + "_" + DateFormatter.format(new Date(), "yyyyMMdd", context.getClock().getZone()) + ".zip";
        return context.getFileStore().resolvePath(path);
    }

    @Override
    protected TaskRecorder getRecorder() {
        return context.getServices().getRecorder();
    }

}
