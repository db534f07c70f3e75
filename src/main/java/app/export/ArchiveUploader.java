/*
 * Copies files from a source folder into an export's zip stream, one entry per file id, each named
 * by the id's decimal text and read from the folder file of that name. Names already present in
 * the bytes the stream has written so far are skipped, so running the same ids again only adds
 * what is missing.
 */
package app.export;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ArchiveUploader - writes the files of an export task into its archive stream.
 */
public final class ArchiveUploader {

    private Path folder;

    public ArchiveUploader(Long[] fileIds, String extra) {
        this.folder = Paths.get(extra);
    }

    /**
     * Writes one entry a file id, named by the id, keeping the entries the archive already holds.
     */
    public void upload(ExportStream exportStream, Long[] fileIds, String description, Map<String, Object> params)
        throws ExportException, IOException {
        ZipOutputStream zipStream = exportStream.getZipStream();
        zipStream.setComment(description);
        Set<String> heldNames = new HashSet<>();
        // Reads back the local entry headers in the buffer; ZipInputStream needs no central
        // directory, so a stream still being written can be listed.
        ZipInputStream written = new ZipInputStream(new ByteArrayInputStream(exportStream.getBuffer().toByteArray()));
        for (ZipEntry entry; (entry = written.getNextEntry()) != null; ) {
            heldNames.add(entry.getName());
        }
        for (Long fileId : fileIds) {
            String name = String.valueOf(fileId);
            if (heldNames.contains(name)) {
                continue;
            }
            Path file = folder.resolve(name);
            if (!Files.exists(file)) {
                // Stops at the first missing file, leaving the entries written before it in the
                // stream.
                throw new ExportException("File not found: " + file);
            }
            byte[] content = Files.readAllBytes(file);
            zipStream.putNextEntry(new ZipEntry(name));
            zipStream.write(content);
            zipStream.closeEntry();
        }
    }

}
