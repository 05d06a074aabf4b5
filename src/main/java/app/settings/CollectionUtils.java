/*
 * Sorts both lists in place, so callers see them reordered, then compares them element by element.
 */
package app.settings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtils {
  public static <T> boolean sortedEquals(List<T> list1, List<T> list2, Comparator<? super T> comparator) {
    Collections.sort(list1, comparator);
    Collections.sort(list2, comparator);

    return list1.equals(list2);
  }
}
