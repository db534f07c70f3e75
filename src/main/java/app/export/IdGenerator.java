package app.export;

import java.util.concurrent.atomic.AtomicLong;

/**
 * IdGenerator - generates ids unique in the process.
 */
public final class IdGenerator {

    // Start from the time so that ids of an earlier run are not given again.
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis());

    public static Long generate() {
        // The first id is the start time plus one. Concurrent callers never get the same id.
        return LAST.incrementAndGet();
    }

}
