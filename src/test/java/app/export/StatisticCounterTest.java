/*
 * Tests the singleton StatisticCounter against the JDO store and shared cache of one context built
 * once for the class. Before each test all StatisticTable rows are deleted and the cached EXPORT
 * and BACKUP keys cleared, so counts start at zero. The cases cover summing in the cache, flushing
 * new and updated rows, stored counts read back, absolute entries, cached reads, resets and a
 * remark holding an apostrophe.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatisticCounterTest {

    private static final String ALL_ROWS = "select from com.soso.common.jdo.model.StatisticTable";

    // The counter keeps its first context for the whole JVM.
    private static AppContext context;
    private static StatisticCounterApi counter;

    @BeforeAll
    static void setUpContext() throws Exception {
        context = TestContexts.newContext(Files.createTempDirectory("statistics"));
        counter = StatisticCounter.getInstance(context);
    }

    @BeforeEach
    void clearCounts() {
        context.getQuery().executeDelete(ALL_ROWS);
        counter.clearKey("EXPORT");
        counter.clearKey("BACKUP");
    }

    @Test
    void incrementsAddUpInTheCache() {
        counter.increment(2, "EXPORT");
        counter.incrementWithRemark(3, "EXPORT", "pdf");
        counter.increment(1, "EXPORT");

        Map<String, StatisticEntry> all = counter.getAll();
        // Counts without a remark sum under EXPORT, 2 plus 1 giving 3, while the remarked one is
        // keyed EXPORT_pdf.
        assertEquals(List.of(3, 3), List.of(all.get("EXPORT").getCount(), all.get("EXPORT_pdf").getCount()));
        assertTrue(all.get("EXPORT").isDirty() && all.get("EXPORT_pdf").isDirty());
    }

    @Test
    void flushCreatesThenUpdatesRows() {
        counter.increment(2, "EXPORT");
        counter.incrementWithRemark(5, "BACKUP", "zip");
        counter.flush();
        assertEquals(5, counter.queryCount("BACKUP", "zip"));
        assertTrue(counter.getAll().values().stream().noneMatch(StatisticEntry::isDirty));

        counter.increment(1, "EXPORT");
        // Another writer holds the row: this flush fails, the next one writes.
        PersistenceManager pm = context.getQuery().newManager();
        pm.currentTransaction().begin();
        // setCount(9) changes the row inside this open transaction and pm.flush writes it, so the
        // row stays held until the rollback, and 9 is never committed.
        context.getQuery().executeRangeQuery(pm, ALL_ROWS + " where statisticType=='EXPORT'", 0, 1).get(0).setCount(9);
        pm.flush();
        counter.flush();
        pm.currentTransaction().rollback();
        pm.close();
        counter.flush();
        // The cached 2 plus 1 reaches the store once the other writer rolls back.
        assertEquals(3, counter.queryCount("EXPORT", null));
        // Only two rows, EXPORT and BACKUP zip, so later flushes updated rows in place.
        assertEquals(2, context.getQuery().executeQuery(ALL_ROWS).size());
    }

    @Test
    void relativeIncrementStartsFromStoredCountAndAbsoluteSets() {
        counter.increment(5, "EXPORT");
        counter.flush();
        counter.clearKey("EXPORT");
        // With the cache key gone, the increment starts from the stored 5, giving 7.
        counter.increment(2, "EXPORT");
        assertEquals(7, counter.getAll().get("EXPORT").getCount());

        StatisticEntry absolute = new StatisticEntry();
        absolute.setType("EXPORT");
        absolute.setCount(4);
        absolute.setAbsolute(true);
        counter.submitEntry(absolute);
        assertEquals(4, counter.getAll().get("EXPORT").getCount());
    }

    @Test
    void getCountAnswersFromTheCacheAfterTheFirstRead() {
        counter.incrementWithRemark(5, "BACKUP", "cached");
        counter.flush();
        assertEquals(5, counter.getCount("BACKUP", "cached"));

        counter.incrementWithRemark(1, "BACKUP", "cached");
        counter.flush();
        // After one more is flushed, getCount still answers the 5 it cached on its first read.
        assertEquals(5, counter.getCount("BACKUP", "cached"));
    }

    @Test
    void resetDropsKeyAndRowAndClearKeyEmptiesTheType() {
        counter.increment(2, "EXPORT");
        counter.incrementWithRemark(3, "EXPORT", "pdf");
        counter.flush();

        counter.reset("EXPORT", "pdf");
        assertFalse(counter.getAll().containsKey("EXPORT_pdf"));
        // queryCount gives 0 for the deleted pdf row, while the count without a remark keeps its
        // 2.
        assertEquals(List.of(0, 2), List.of(counter.queryCount("EXPORT", "pdf"), counter.queryCount("EXPORT", null)));
        counter.clearKey("EXPORT");
        assertTrue(counter.getAll().isEmpty());
    }

    @Test
    void countWithoutRemarkIsKeptApartFromRemarkedRows() {
        counter.incrementWithRemark(1, "EXPORT", "pdf");
        counter.flush();
        counter.increment(3, "EXPORT");
        counter.incrementWithRemark(2, "EXPORT", "it's");
        counter.flush();

        // The apostrophe remark is stored and found like any other, and the null remark is counted
        // apart from both pdf and it's.
        assertEquals(List.of(1, 3, 2), List.of(counter.queryCount("EXPORT", "pdf"), counter.queryCount("EXPORT", null),
            counter.queryCount("EXPORT", "it's")));
    }

}
