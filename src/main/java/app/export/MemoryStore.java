/*
 * Keeps string values in separate maps per namespace plus a flat map of byte arrays by name, all
 * held in concurrent maps in memory.
 */
package app.export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MemoryStore - in-memory key-value store of values by namespace and of bytes by name.
 */
public final class MemoryStore {

    private Map<String, Map<String, String>> values;
    private Map<String, byte[]> bytes;

    public MemoryStore() {
        this.values = new ConcurrentHashMap<>();
        this.bytes = new ConcurrentHashMap<>();
    }

    public String getValue(String namespace, String key) {
        return namespace(namespace).get(key);
    }

    public void putValue(String namespace, String key, String value) {
        namespace(namespace).put(key, value);
    }

    public void putAll(String namespace, Map<String, String> entries) {
        namespace(namespace).putAll(entries);
    }

    public boolean hasValue(String namespace, String key) {
        return namespace(namespace).containsKey(key);
    }

    public void removeValue(String namespace, String key) {
        namespace(namespace).remove(key);
    }

    /**
     * Drops the whole namespace map; the next access starts a fresh empty one.
     */
    public void clearValues(String namespace) {
        values.remove(namespace);
    }

    public byte[] getBytes(String name) {
        return bytes.get(name);
    }

    public void putBytes(String name, byte[] data) {
        bytes.put(name, data);
    }

    private Map<String, String> namespace(String namespace) {
        // Creates an empty namespace on first use, so reads of an unknown namespace give null or
        // false instead of failing; such reads also leave that empty map behind.
        return values.computeIfAbsent(namespace, name -> new ConcurrentHashMap<>());
    }

}
