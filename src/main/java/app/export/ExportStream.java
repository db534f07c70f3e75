package app.export;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * ExportStream - the archive stream of an export task and the buffer it writes to.
 */
public interface ExportStream {

    void setTaskId(Long taskId);

    /**
     * The zip stream and its buffer are attached separately. ArchiveUploader reads the buffer back
     * to find entries already written.
     */
    void attachZip(ZipOutputStream zipStream);

    void attachBuffer(ByteArrayOutputStream buffer);

    ZipOutputStream getZipStream();

    ByteArrayOutputStream getBuffer();

    String summary();

}
