package app.cache.engine.file.util;

import java.util.HashMap;

/**
 * Values kept by integer handle.
 */
public class HandleMap<V> {

    private final HashMap<Integer, V> values = new HashMap<>();

    public V put(int handle, V value) {
        return values.put(handle, value);
    }

    public V get(int handle) {
        return values.get(handle);
    }

    public V remove(int handle) {
        return values.remove(handle);
    }
}
