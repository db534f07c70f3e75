package app.export;

/**
 * Statistics - the statistic parts of the shared cache.
 */
public final class Statistics {

    private StatisticCache cache;

    public Statistics(CacheStore cacheStore) {
        // Shares the context's CacheStore rather than keeping a cache of its own.
        this.cache = new StatisticCache(cacheStore);
    }

    public StatisticCache getCache() {
        return cache;
    }

}
