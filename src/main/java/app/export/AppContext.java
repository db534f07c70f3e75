/*
 * Builds one instance of each store and service the export code uses from a Properties object and
 * hands them out through getters. The Statistics view wraps the same CacheStore that getCacheStore
 * returns, so statistic counts and other cached values share one map. The constructor registers a
 * JVM shutdown hook that sets the stopping flag, which isStopping reports.
 */
package app.export;

import java.time.Clock;
import java.util.Properties;

/**
 * AppContext - holds the stores and services of the backend, built from its settings.
 */
public final class AppContext {

    private MemoryStore keyValueStore;
    private CacheStore cacheStore;
    private FileStore fileStore;
    private TaskLog taskLog;
    private Services services;
    private Statistics statistics;
    private StatisticQuery query;
    private Metrics metrics;
    private Clock clock;
    /**
     * Volatile so that the write made on the shutdown hook thread is seen by other threads calling
     * isStopping.
     */
    private volatile boolean stopping;

    public AppContext(Properties settings) {
        this.keyValueStore = new MemoryStore();
        this.cacheStore = new CacheStore();
        // The folder comes from the filestore.folder setting; the whole settings object also
        // configures the JDO factory inside StatisticQuery.
        this.fileStore = new FileStore(settings.getProperty("filestore.folder"));
        this.taskLog = new TaskLog();
        this.services = new Services();
        this.statistics = new Statistics(cacheStore);
        this.query = new StatisticQuery(settings);
        this.metrics = new Metrics();
        this.clock = Clock.systemDefaultZone();
        // The context is stopping once the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stopping = true));
    }

    public MemoryStore getKeyValueStore() {
        return keyValueStore;
    }

    public CacheStore getCacheStore() {
        return cacheStore;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    public TaskLog getTaskLog() {
        return taskLog;
    }

    public Services getServices() {
        return services;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public StatisticQuery getQuery() {
        return query;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public Clock getClock() {
        return clock;
    }

    public boolean isStopping() {
        return stopping;
    }

}
