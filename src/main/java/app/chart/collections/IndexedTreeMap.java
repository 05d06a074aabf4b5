/*
 * Pairs a TreeMap with a parallel key list, so entries can be read and removed by position.
 * Positions follow the order put and insertAt placed keys, not the sorted order. maxGap records
 * the largest distance seen between the last two list keys after each addition. The casts in
 * updateMaxGap require Double keys.
 */
package app.chart.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

// a map facilitating index based access to the underlying keys
public class IndexedTreeMap<K, V> extends TreeMap<K, V> {
    public final List<K> keys;
    public double maxGap = 0;

    public IndexedTreeMap() {
        keys = new ArrayList<K>();
    }

    public K keyAt(final int index) {
        return keys.get(index);
    }

    public V valueAt(final int index) {
        return get(keys.get(index));
    }

    @Override public void clear() {
        updateMaxGap();
        super.clear();
        keys.clear();
    }

    /**
     * The index places the key in the list only; the tree still orders it by key.
     */
    public V insertAt(final int index, final K key, final V value) {
        keys.add(index, key);
        updateMaxGap();
        return super.put(key, value);
    }

    public KeyValueEntry<K, V> removeEntryAt(final int index) {
        final K removedKey = keys.remove(index);
        final V removedValue = remove(removedKey);
        return new KeyValueEntry<K, V>(removedKey, removedValue);
    }

    public final void updateMaxGap() {
        if (keys.size() < 2) {
            maxGap = 0;
        } else if (Math.abs((Double)keys.get(keys.size() - 1) - (Double)keys.get(keys.size() - 2)) > maxGap) {
            maxGap = Math.abs((Double)keys.get(keys.size() - 1) - (Double)keys.get(keys.size() - 2));
        }
    }

    @Override public V put(K k, V v) {
        keys.add(k);
        updateMaxGap();
        return super.put(k, v);
    }
}
