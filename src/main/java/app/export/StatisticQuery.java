/*
 * Wraps a JDO PersistenceManagerFactory built from the application settings to query, delete and
 * persist StatisticTable rows. Every method but executeRangeQuery and newManager runs its work in
 * a fresh manager and transaction through inTransaction.
 */
package app.export;

import com.soso.common.jdo.model.StatisticTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;
import javax.jdo.Transaction;

/**
 * StatisticQuery - runs JDOQL queries on the StatisticTable store.
 */
public final class StatisticQuery {

    private PersistenceManagerFactory factory;

    public StatisticQuery(Properties settings) {
        this.factory = JDOHelper.getPersistenceManagerFactory(settings);
    }

    public List<StatisticTable> executeQuery(String query, Object... params) {
        List<StatisticTable> rows = new ArrayList<>();
        // Detached copies are returned so the rows stay readable after the manager is closed.
        inTransaction(pm -> rows.addAll(pm.detachCopyAll((List<StatisticTable>) pm.newQuery(query).executeWithArray(params))));
        return rows;
    }

    public void executeDelete(String query, Object... params) {
        inTransaction(pm -> pm.newQuery(query).deletePersistentAll(params));
    }

    public PersistenceManager newManager() {
        return factory.getPersistenceManager();
    }

    /**
     * Runs in a manager and transaction the caller opens and closes; rows stay attached, so
     * changes to them flush with that manager. The range end is exclusive, so 0 and 1 give the
     * first row.
     */
    public List<StatisticTable> executeRangeQuery(PersistenceManager pm, String query, long first, long last, Object... params) {
        Query rangeQuery = pm.newQuery(query);
        rangeQuery.setRange(first, last);
        return (List<StatisticTable>) rangeQuery.executeWithArray(params);
    }

    public void persist(Object object) {
        inTransaction(pm -> pm.makePersistent(object));
    }

    private void inTransaction(Consumer<PersistenceManager> work) {
        PersistenceManager pm = newManager();
        Transaction tx = pm.currentTransaction();
        try {
            tx.begin();
            work.accept(pm);
            tx.commit();
        } finally {
            // Still active only when the work or the commit threw, so the failed work is rolled
            // back before the manager closes.
            if (tx.isActive()) {
                tx.rollback();
            }
            pm.close();
        }
    }

}
