package app.export;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CacheEntry - one stored value of the cache, telling its listeners when a commit replaces it.
 */
public final class CacheEntry {

    private Object value;
    private List<ChangeListener> listeners;

    CacheEntry(Object value) {
        this.value = value;
        // A copy-on-write list lets a listener be added while changed() is iterating.
        this.listeners = new CopyOnWriteArrayList<>();
    }

    Object getValue() {
        return value;
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Only CacheStore.commit calls this, after its replace succeeded.
     */
    void changed(String key, Object newValue) {
        for (ChangeListener listener : listeners) {
            listener.onChange(key, newValue);
        }
    }

    /**
     * ChangeListener - told of the new value of a committed key.
     */
    public interface ChangeListener {
        void onChange(String key, Object obj);
    }

}
