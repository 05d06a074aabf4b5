package app.settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that can be emptied in one step, handing back what it held.
 */
public class DrainableList<T> extends LinkedList<T> {

    /**
     * Removes every element and returns them in order; the list is empty afterwards.
     */
    public synchronized List<T> drain() {
        List<T> out = new ArrayList<>(this);
        clear();
        return out;
    }
}
