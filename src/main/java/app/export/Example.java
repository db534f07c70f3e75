/*
 * Runs a backup export of files given on the command line into example.zip, prints the first task
 * log row and the archive path, then stores a setting and counts one EXPORT statistic, all against
 * one context built from the app.properties resource.
 */
package app.export;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Example - exports the files of a folder, puts a setting and counts a statistic.
 */
public final class Example {

    // Arguments: the folder, then the ids of its files to export.
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        settings.load(Example.class.getResourceAsStream("/app.properties"));
        AppContext context = new AppContext(settings);

        // args[0] is the source folder, so the ids start at the second argument; a non-numeric id
        // throws NumberFormatException.
        Long[] fileIds = Arrays.stream(args).skip(1).map(Long::valueOf).toArray(Long[]::new);
        new BackupExporter(context).execute(new ExportTask.Builder().setName("example.zip").setUserId(1L)
            .setFileIds(fileIds).setExtra(args[0]).setDescription("Example export").build());
        TaskLog.Row row = context.getTaskLog().getRows().get(0);
        System.out.println("Task log: " + row.name() + " " + Arrays.toString(row.fileIds()) + " status " + row.status());
        System.out.println("Archive: " + context.getFileStore().resolvePath("example.zip"));

        SettingsCache settingsCache = new SettingsCache(context);
        settingsCache.putSetting("theme", "dark");
        System.out.println("Setting theme: " + settingsCache.getSetting("theme"));

        StatisticCounterApi counter = StatisticCounter.getInstance(context);
        counter.increment(1, "EXPORT");
        // The flush writes the cached count to the store, which queryCount reads.
        counter.flush();
        System.out.println("Stored EXPORT count: " + counter.queryCount("EXPORT", null));
    }

}
