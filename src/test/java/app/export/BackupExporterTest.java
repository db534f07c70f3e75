/*
 * Tests BackupExporter against a context rooted in a temporary folder that also holds source files
 * 1 and 2. The cases cover a full export saved to the folder, a missing file that keeps the
 * partial archive in the key-value store and records a BACKUP task, a rerun that completes it,
 * another failure, and the dated backup path.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupExporterTest {

    @TempDir
    Path folder;

    private AppContext context;
    private BackupExporter exporter;

    @BeforeEach
    void setUp() throws IOException {
        context = TestContexts.newContext(folder);
        exporter = new BackupExporter(context);
        Files.writeString(folder.resolve("1"), "first");
        Files.writeString(folder.resolve("2"), "second");
    }

    /**
     * Every test uses the name report.zip, user 7 and the temp folder as extra, so the archive is
     * saved beside the source files.
     */
    private ExportTask task(Long... fileIds) {
        return new ExportTask.Builder().setName("report.zip").setUserId(7L).setFileIds(fileIds)
            .setExtra(folder.toString()).setDescription("Monthly report").setParams(Map.of("format", "zip")).build();
    }

    // Reads each entry's text, failing on an entry written twice.
    private Map<String, String> entries(byte[] archive) throws IOException {
        Map<String, String> entries = new HashMap<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(archive));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // put returns the previous value, so assertNull fails if a name appears twice in the
            // archive.
            assertNull(entries.put(entry.getName(), new String(in.readAllBytes())), entry.getName());
        }
        return entries;
    }

    @Test
    void exportsFilesIntoTheStoredArchive() throws IOException {
        // A cache entry under the archive name is expected to be gone after the export.
        context.getCacheStore().put("report.zip", "pending");

        exporter.execute(task(1L, 2L));

        byte[] stored = Files.readAllBytes(folder.resolve("report.zip"));
        assertEquals(Map.of("1", "first", "2", "second"), entries(stored));
        // The comment closes the archive.
        assertTrue(new String(stored).endsWith("Monthly report"));
        TaskLog.Row row = context.getTaskLog().getRows().get(0);
        // Status 1 marks a finished task.
        assertEquals(List.of(7L, 1L, 2L, "report.zip", "1"), List.of(row.userId(), row.fileIds()[0], row.fileIds()[1], row.name(), row.status()));
        assertNull(row.message());
        assertNull(context.getCacheStore().get("report.zip"));
    }

    @Test
    void missingFileKeepsTheArchiveAndRecordsABackupTask() throws IOException {
        ExportTask exportTask = task(1L, 2L, 3L);
        exporter.execute(exportTask);

        // With file 3 missing nothing is saved to the folder, yet the archive bytes holding
        // entries 1 and 2 are kept in the key-value store under the archive name.
        assertFalse(Files.exists(folder.resolve("report.zip")));
        assertEquals(Map.of("1", "first", "2", "second"), entries(context.getKeyValueStore().getBytes("report.zip")));
        ExportTask recorded = assertInstanceOf(ExportTask.class, context.getServices().getRecorder().next());
        // The recorded task copies every value of the failed task and gets type BACKUP.
        assertEquals(List.of("BACKUP", "report.zip", 7L, folder.toString(), "Monthly report", exportTask.getParams()),
            List.of(recorded.getType(), recorded.getName(), recorded.getUserId(), recorded.getExtra(),
                recorded.getDescription(), recorded.getParams()));
        assertArrayEquals(exportTask.getFileIds(), recorded.getFileIds());
        // A stored archive cut in its second entry's header fails the next export.
        byte[] stored = context.getKeyValueStore().getBytes("report.zip");
        // The second local header signature is searched from index 4 to skip the first at 0;
        // adding the 30-byte fixed header length cuts the bytes just before the second entry's
        // name.
        context.getKeyValueStore().putBytes("report.zip", Arrays.copyOf(stored, new String(stored, "ISO-8859-1").indexOf("PK\3\4", 4) + 30));
        exporter.execute(recorded);
        assertEquals("2", context.getTaskLog().getRows().get(0).status());
    }

    @Test
    void recordedBackupTaskCompletesTheArchive() throws IOException {
        exporter.execute(task(1L, 2L, 3L));
        // Creating file 3 lets the recorded rerun succeed.
        Files.writeString(folder.resolve("3"), "third");

        exporter.execute(context.getServices().getRecorder().next());

        // entries fails on duplicates, so this shows the rerun added only file 3 to entries 1 and
        // 2.
        assertEquals(Map.of("1", "first", "2", "second", "3", "third"), entries(Files.readAllBytes(folder.resolve("report.zip"))));
        assertEquals("1", context.getTaskLog().getRows().get(0).status());
    }

    @Test
    void otherFailureLogsTheTaskAsFailed() throws IOException {
        // Files.exists is true for a folder named 4, so reading it fails with an IOException
        // instead of the missing-file path.
        Files.createDirectory(folder.resolve("4"));
        context.getCacheStore().put("report.zip", "pending");

        exporter.execute(task(1L, 4L));

        TaskLog.Row row = context.getTaskLog().getRows().get(0);
        // Status 2 marks a failure, with the exception message kept in the row.
        assertEquals(List.of("2", "Is a directory"), List.of(row.status(), row.message()));
        assertNull(context.getCacheStore().get("report.zip"));
    }

    @Test
    void backupPathIsDatedInTheClockZone() {
        // The expected date comes from the context clock in yyyyMMdd form, so the test holds in
        // whatever zone that clock uses.
        String today = LocalDate.now(context.getClock()).format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        assertEquals(folder.resolve("backup/report_" + today + ".zip").toString(), exporter.backupPath("report"));
    }

}
