/*
 * Reads and writes settings in the context's key-value store, and every call passes the PC client
 * type's name as the namespace.
 */
package app.export;

import java.util.HashMap;
import java.util.Map;

/**
 * SettingsCache - settings stored under the PC namespace.
 */
public final class SettingsCache extends KeyValueStore {
    
    public SettingsCache(AppContext context) {
        // Every method reaches the wrapped store through store().
        super(context.getKeyValueStore());
    }

    public String getSetting(String key) {
        return store().getValue(getNamespace(), key);
    }

    public void putSettings(Map<String, Integer> values) {
        if (values != null) {
            Map<String, String> entryMap = new HashMap<>();
            for (String key: values.keySet()) {
                // Each Integer becomes its decimal string, for example 5 becomes "5", and a null
                // value becomes the string "null"; a null map writes nothing.
                entryMap.put(key, String.valueOf(values.get(key)));
            }
            store().putAll(getNamespace(), entryMap);
        }
    }

    public void putSetting(String key, String value) {
        store().putValue(getNamespace(), key, value);
    }

    public boolean hasSetting(String key) {
        return store().hasValue(getNamespace(), key);
    }

    public void removeSetting(String key) {
        store().removeValue(getNamespace(), key);
    }

    public void clearSettings() {
        store().clearValues(getNamespace());
    }

    @Override
    public String getNamespace() {
        return ClientType.PC.name();
    }
    
}
