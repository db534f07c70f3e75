package app.export;

/**
 * KeyValueStore - a namespace of the context's key-value store.
 */
public abstract class KeyValueStore {

    private MemoryStore store;

    protected KeyValueStore(MemoryStore store) {
        this.store = store;
    }

    protected MemoryStore store() {
        return store;
    }

    /**
     * Subclasses name the namespace of the shared MemoryStore they use.
     */
    public abstract String getNamespace();

}
