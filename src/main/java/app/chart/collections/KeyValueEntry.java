/*
 * Mutable key/value pair; IndexedTreeMap.removeEntryAt returns one holding the removed key and
 * value. The key is fixed and the value can be replaced.
 */
package app.chart.collections;

import java.util.Map;

public class KeyValueEntry<K, V> implements Map.Entry<K, V> {
    public final K key;
    public V value;

    public KeyValueEntry(final K key, final V value) {
        this.key = key;
        this.value = value;
    }

    @Override public K getKey() {
        return key;
    }

    @Override public V getValue() {
        return value;
    }

    @Override public V setValue(final V value) {
        this.value = value;
        return value;
    }
}
