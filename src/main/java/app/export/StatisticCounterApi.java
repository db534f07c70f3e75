package app.export;

import java.util.Map;

/**
 * StatisticCounterApi - counts statistics by type and remark and flushes them to the store.
 */
public interface StatisticCounterApi {

    void increment(int count, String type);

    void incrementWithRemark(int count, String type, String remark);

    void submitEntry(StatisticEntry statisticEntry);

    /**
     * getCount may answer from the cache after its first read; queryCount reads the stored row, 0
     * when there is none.
     */
    Integer getCount(String type, String remark);

    Integer queryCount(String type, String remark);

    void reset(String type, String remark);

    void clearKey(String type);

    Map<String, StatisticEntry> getAll();

    void flush();

}
