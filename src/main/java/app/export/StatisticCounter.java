/*
 * Keeps running statistic counts in the shared cache store and writes them to StatisticTable rows
 * through JDO. For each type the cache holds one map from a key (the type, or type_remark) to a
 * StatisticEntry. mergeEntry updates that map with an optimistic commit and marks the changed
 * entry dirty. flush later writes the dirty entries to the store and commits the map back with
 * them clean. A relative update on an uncached key starts from the stored count, so the map holds
 * totals, not deltas.
 */
package app.export;

import com.soso.common.jdo.model.StatisticTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.Transaction;

/**
 * StatisticCounter - keeps statistic counts in the shared cache and flushes them to the StatisticTable store.
 */
public final class StatisticCounter implements StatisticCounterApi {

    private AppContext context;
    /**
     * Volatile so a thread that reads a non-null value in the double-checked getInstance also sees
     * the fully built instance.
     */
    private static volatile StatisticCounterApi instance;
    /**
     * Caps mergeEntry at ten commit attempts per call.
     */
    private int maxRetries = 10; // For concurrent retries inside commit.
    
    private StatisticCounter(AppContext context) {
        this.context = context;
    }

    /**
     * Only the call that creates the instance uses its context; later calls get that same instance
     * whatever context they pass.
     */
    public static StatisticCounterApi getInstance(AppContext context) {
        if (instance == null) {
            // Thread safe singleton.
            synchronized (StatisticCounter.class) {
                if (instance == null) {
                    instance = new StatisticCounter(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void increment(int count, String type) {
        // Delegates with a null remark, so the count is kept under the bare type key.
        incrementWithRemark(count, type, null);
    }

    @Override
    public void incrementWithRemark(int count, String type, String remark) {
        StatisticEntry statisticEntry = new StatisticEntry();
        statisticEntry.setCount(count);
        statisticEntry.setType(type);
        statisticEntry.setRemark(remark);
        submitEntry(statisticEntry);
    }

    @Override
    public void submitEntry(StatisticEntry statisticEntry) {
        mergeEntry(statisticEntry);
    }

    @Override
    public Integer getCount(String type, String remark) {
        StatisticCache statisticCache = context.getStatistics().getCache();
        Integer total = 0;
        // Load existing values if a cache is found matching type, otherwise fetch and cache result.
        if (statisticCache.contains(type, remark)) {
            total = statisticCache.get(type, remark);
        } else {
            total = queryCount(type, remark);
            // A missing row caches 0 as well, so that pair is not queried again while the 0 stays
            // cached.
            statisticCache.put(type, remark, total);
        }
        return total;
    }

    @Override
    public Integer queryCount(String type, String remark) {
        Integer total = 0;
        StatisticQuery statisticQuery = context.getQuery();
        // Query store for the stored count matching type and remark.
        String query = "select from " + StatisticTable.class.getName()
            + " where statisticType==:type";
        // A null remark is matched with remark==null instead of a parameter, though remark is
        // still passed along; type "A" with remark "x" matches only rows for "A" and "x".
        if (remark != null) {
            query += " & remark==:remark";
        } else {
            query += " & remark==null";
        }
        List<StatisticTable> statisticList = statisticQuery.executeQuery(query, type, remark);
        if (statisticList != null && !statisticList.isEmpty()) {
            // Only the first row's count is used; with no rows the result stays 0.
            total = statisticList.get(0).getCount();
        }
        return total;
    }

    @Override
    public void reset(String type, String remark) {
        String key = type;
        if (remark != null) {
            key = type + "_" + remark;
        }
        // Rebuild the cached map without this key.
        String cacheKey = context.getStatistics().getCache().keyFor(type);
        synchronized (type) {
            CacheStore cacheStore = context.getCacheStore();
            // Instead of removing from the cached map in place, a new synchronized map holding
            // every other entry is put back. Resetting type "X" with remark "a" keeps "X" and
            // "X_b" but drops "X_a".
            Map<String, StatisticEntry> syncCache = Collections.synchronizedMap(new HashMap<String, StatisticEntry>());
            // Get existing map for this type.
            Map<String, StatisticEntry> statisticMap = (Map<String, StatisticEntry>) cacheStore.get(cacheKey);
            if (statisticMap != null) {
                for (String keyFound : statisticMap.keySet()) {
                    // Keep every entry except the removed key.
                    if (!keyFound.equals(key)) {
                        syncCache.put(keyFound, statisticMap.get(keyFound));
                    }
                }
            }
            cacheStore.put(cacheKey, syncCache);
        }
        StatisticQuery statisticQuery = context.getQuery();
        String query = "select from " + StatisticTable.class.getName()
            + " where statisticType==:type";
        if (remark != null) {
            query += " & remark==:remark";
        } else {
            query += " & remark==null";
        }
        // Once the stored rows are deleted, queryCount returns 0, so the next relative merge on
        // this key starts from 0.
        statisticQuery.executeDelete(query, type, remark);
    }

    @Override
    public void clearKey(String type) {
        String cacheKey = context.getStatistics().getCache().keyFor(type);
        // Only the cached map is emptied and the stored rows remain, so the next relative merge on
        // a key of this type reloads its stored count.
        synchronized (type) {
            context.getCacheStore().replace(cacheKey, 
                Collections.synchronizedMap(new HashMap<String, StatisticEntry>()));
        }
    }

    private void mergeEntry(StatisticEntry statisticEntry) {
        final String type = statisticEntry.getType();
        synchronized (type) {
            String cacheKey = context.getStatistics().getCache().keyFor(type);
            final String remark = statisticEntry.getRemark();
            final int count = statisticEntry.getCount();
            boolean complete = true;
            int cnt = 0;
            final CacheStore cache = context.getCacheStore();
            do {
                // The entry handle and the map are read again on each attempt, so a retry works on
                // whatever value is in the cache at that point.
                CacheEntry cacheEntry = cache.getEntry(cacheKey);
                Map<String, StatisticEntry> statisticMap = (Map<String, StatisticEntry>) cache.get(cacheKey);
                String key = type;
                if (remark != null) {
                    key = type + "_" + remark;
                }
                // Create new statisticMap if none is cached.
                if (statisticMap == null) {
                    statisticMap = new HashMap<>();
                }
                StatisticEntry stat = new StatisticEntry();
                stat.setType(type);
                stat.setRemark(remark);
                // Start from the cached count of this key.
                if (statisticMap.containsKey(key) && statisticMap.get(key) != null) {
                    stat.setCount(statisticMap.get(key).getCount());
                } else {
                    stat.setCount(0);
                    // Load the stored count for relative updates.
                    if (!statisticEntry.isAbsolute()) {
                        // For a relative update on an uncached key, the stored total is the base;
                        // a stored 10 with a count of -2 gives 8.
                        stat.setCount(queryCount(type, remark));
                    }
                }
                // Set absolute count or increment/decrement.
                if (statisticEntry.isAbsolute()) {
                    // An absolute count of 4 gives 4 whatever was cached, while a relative 3 on a
                    // cached 5 gives 8.
                    stat.setCount(count);
                } else {
                    stat.setCount(stat.getCount() + count);
                }
                // Mark entry for flushing.
                stat.setDirty(true);
                statisticMap.put(key, stat);
                if (cacheEntry == null) {
                    // With no cache entry the map is stored unconditionally, and complete keeps
                    // its value, which is true on the first attempt.
                    cache.replace(cacheKey, statisticMap);
                } else {
                    // Replace the cached value when the entry changes.
                    cacheEntry.addListener(new CacheEntry.ChangeListener() {
                        @Override
                        public void onChange(String key, Object obj) {
                            cache.replace(key, obj);
                        }
                    });
                    complete = cache.commit(cacheKey, cacheEntry, statisticMap);
                }
                cnt++;
            } while (!complete && (!context.isStopping() && maxRetries > cnt));
            if (!complete) {
                MessageLog.warn("Concurrent modifications.");
                // An update that never committed is recorded as a failure with its count, type and
                // remark.
                context.getMetrics().getFailures().recordFailure(count, type, remark);
            }
        }
    }

    @Override
    public Map<String, StatisticEntry> getAll() {
        CacheStore cache = context.getCacheStore();
        Map<String, StatisticEntry> statisticMapAll = new HashMap<>();
        // Keys carry their type, so the maps of different types merge into one result; the values
        // are the cached entry objects themselves.
        for (StatisticType type : StatisticType.values()) {
            String cacheKey = context.getStatistics().getCache().keyFor(type);
            Map<String, StatisticEntry> statisticMap = (Map<String, StatisticEntry>) cache.get(cacheKey);
            if (statisticMap != null) {
                statisticMapAll.putAll(statisticMap);
            }
        }
        return statisticMapAll;
    }

    @Override
    public void flush() {
        final CacheStore cache = context.getCacheStore();
        List<String> typeKeys = new ArrayList<>();
        for (StatisticType type : StatisticType.values()) {
            typeKeys.add(context.getStatistics().getCache().keyFor(type.name()));
        }
        for (final String cacheKey : typeKeys) {
            CacheEntry cacheEntry = cache.getEntry(cacheKey);
            Map<String, StatisticEntry> statisticMap = (Map<String, StatisticEntry>) cache.get(cacheKey);
            if (statisticMap != null && !statisticMap.isEmpty()) {
                StatisticQuery query = context.getQuery();
                for (String key: statisticMap.keySet()) {
                    StatisticEntry statisticEntry = statisticMap.get(key);
                    // Only dirty entries are written; mergeEntry marks every entry it stores as
                    // dirty.
                    if (!statisticEntry.isDirty()) {
                        continue;
                    }
                    boolean commited = false;
                    // Each entry gets its own persistence manager and transaction, so one failing
                    // entry does not roll back the others.
                    PersistenceManager pm = query.newManager();
                    Transaction tx = pm.currentTransaction();
                    try {
                        tx.begin();
                        // Find this entry with type & remark.
                        String queryString = "select from " + StatisticTable.class.getName()
                            + " where statisticType==:type";
                        if (statisticEntry.getRemark() != null) {
                            queryString += " & remark==:remark";
                        } else {
                            queryString += " & remark==null";
                        }
                        // The range 0 to 1 fetches at most one matching row.
                        List<StatisticTable> entryList = query.executeRangeQuery(pm, queryString, 0, 1,
                            statisticEntry.getType(), statisticEntry.getRemark());
                        if (entryList != null && !entryList.isEmpty()) {
                            // Setting the count on the managed row writes it at tx.commit. The
                            // cached total is written, not a delta: a stored 10 after two +1
                            // merges becomes 12.
                            entryList.get(0).setCount(statisticEntry.getCount());
                            commited = true;
                        }
                        tx.commit();
                    } catch (Exception e) {
                        // The finally block still rolls back and closes the manager before
                        // continue moves on, and the entry stays dirty.
                        AppLogger.logError(e);
                        // Retry the entry on the next flush.
                        continue;
                    } finally {
                        if (tx.isActive()) {
                            tx.rollback();
                        }
                        pm.close();
                    }
                    if (!commited) {
                        // Create entry if it does not exist.
                        StatisticTable statisticTable = new StatisticTable();
                        // With no existing row, a new one is persisted under a generated id after
                        // the transaction has closed.
                        statisticTable.setId(IdGenerator.generate());
                        statisticTable.setStatisticType(statisticEntry.getType());
                        statisticTable.setRemark(statisticEntry.getRemark());
                        statisticTable.setCount(statisticEntry.getCount());
                        query.persist(statisticTable);
                    }
                    statisticEntry.setDirty(false);
                }
                // Commit the map with the flushed entries marked clean.
                cacheEntry.addListener(new CacheEntry.ChangeListener() {
                    @Override
                    public void onChange(String key, Object obj) {
                        cache.replace(key, obj);
                    }
                });
                cache.commit(cacheKey, cacheEntry, statisticMap);
            }
        }
    }

}
