package app.export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CacheStore - shared in-memory cache whose commits fail when the key changed since its entry was read.
 */
public final class CacheStore {

    private Map<String, CacheEntry> entries;

    public CacheStore() {
        this.entries = new ConcurrentHashMap<>();
    }

    public Object get(String key) {
        CacheEntry entry = entries.get(key);
        return entry == null ? null : entry.getValue();
    }

    public void put(String key, Object value) {
        entries.put(key, new CacheEntry(value));
    }

    /**
     * Same as put: it never checks the old entry, unlike commit.
     */
    public void replace(String key, Object value) {
        put(key, value);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public CacheEntry getEntry(String key) {
        return entries.get(key);
    }

    /**
     * Stores the value only when the key still holds the given entry, then tells its listeners.
     */
    public boolean commit(String key, CacheEntry entry, Object value) {
        // ConcurrentHashMap.replace compares by equals. CacheEntry keeps Object's identity
        // equality, so any put or commit since the read makes this fail, even with an equal value.
        if (!entries.replace(key, entry, new CacheEntry(value))) {
            return false;
        }
        // The old entry's listeners are told, and the new entry starts with none.
        entry.changed(key, value);
        return true;
    }

}
