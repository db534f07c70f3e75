/*
 * Holds the task id, zip stream and byte buffer an export attaches and hands them back unchanged;
 * nothing here links the zip stream to the buffer.
 */
package app.export;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipExportStream - export stream writing a zip archive into a memory buffer.
 */
public final class ZipExportStream implements ExportStream {

    private Long taskId;
    private ZipOutputStream zipStream;
    private ByteArrayOutputStream buffer;

    @Override
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    @Override
    public void attachZip(ZipOutputStream zipStream) {
        this.zipStream = zipStream;
    }

    @Override
    public void attachBuffer(ByteArrayOutputStream buffer) {
        this.buffer = buffer;
    }

    @Override
    public ZipOutputStream getZipStream() {
        return zipStream;
    }

    @Override
    public ByteArrayOutputStream getBuffer() {
        return buffer;
    }

    @Override
    public String summary() {
        // Reads the buffer size, so attachBuffer must run first; task 5 with 120 buffered bytes
        // gives Task 5: 120 bytes.
        return "Task " + taskId + ": " + buffer.size() + " bytes.";
    }

}
