/*
 * Two map helpers: a reverse lookup by value and a copy ordered by ascending value.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {

    public static <K, V> K findKeyByValue(Map<K, V> map, V valueToFind) {
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                // The match is null-safe and the first hit in the map's iteration order wins; a
                // null result can also mean no match or a null map.
                if ((entry.getValue() == null && valueToFind == null) || ((entry.getValue() != null) && entry.getValue().equals(valueToFind))) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public static LinkedHashMap<String, Integer> sortByValue(Map<String, Integer> unsortMap) {

        // 1. Copy the keys and values of the Map into lists
        List<String> keyList = new ArrayList<>(unsortMap.keySet());
        List<Integer> valList = new ArrayList<>(unsortMap.values());

        // 2. Sort the values in natural order
        Collections.sort(valList);
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<>();

        // Example: {a=3, b=1, c=3} sorts its values to [1, 3, 3] and yields {b=1, a=3, c=3}. The
        // first pass for 3 takes both keys and the second finds none; ties keep key-set order.
        for (Integer val : valList) {
            Iterator<String> keyIt = keyList.iterator();

            while (keyIt.hasNext()) {
                String key = keyIt.next();
                if (unsortMap.get(key).equals(val)) {
                    keyIt.remove();
                    sortedMap.put(key, val);
                }
            }
        }
        return sortedMap;
    }
}
