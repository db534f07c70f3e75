package app.export;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Metrics - keeps the statistic updates given up after their retries.
 */
public final class Metrics {

    private Failures failures;

    public Metrics() {
        this.failures = new Failures();
    }

    public Failures getFailures() {
        return failures;
    }

    /**
     * Failures - the given up updates, as "count type remark".
     */
    public static final class Failures {

        /**
         * Copy-on-write, so failures can be added from several threads.
         */
        private List<String> updates;

        public Failures() {
            this.updates = new CopyOnWriteArrayList<>();
        }

        public void recordFailure(int count, String type, String remark) {
            // e.g. count 3, type EXPORT and remark null are kept as "3 EXPORT null".
            updates.add(count + " " + type + " " + remark);
        }

    }

}
