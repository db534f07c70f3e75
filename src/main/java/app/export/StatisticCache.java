/*
 * Reads and writes statistic counts in the shared CacheStore under string keys derived from type
 * and remark.
 */
package app.export;

/**
 * StatisticCache - cache keys of the statistic maps and cached counts by type and remark.
 */
public final class StatisticCache {

    private CacheStore cacheStore;

    public StatisticCache(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    public String keyFor(Object type) {
        return "statistic." + type;
    }

    public boolean contains(String type, String remark) {
        return cacheStore.get(countKey(type, remark)) != null;
    }

    public Integer get(String type, String remark) {
        return (Integer) cacheStore.get(countKey(type, remark));
    }

    public void put(String type, String remark, Integer count) {
        cacheStore.put(countKey(type, remark), count);
    }

    private String countKey(String type, String remark) {
        // For type EXPORT and remark pdf the key is statistic.EXPORT.count.pdf; a null remark
        // gives the suffix null.
        return keyFor(type) + ".count." + remark;
    }

}
