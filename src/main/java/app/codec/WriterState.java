/*
 * Keeps the shared output buffer and a stack with one counter per open JSON object or array;
 * JsonWriter pushes on begin, pops on end, and checks the top counter to decide on a comma.
 */
package app.codec;

import java.util.ArrayList;
import java.util.List;

public class WriterState {
    public List<Integer> counts = new ArrayList<>();
    public StringBuilder buffer = null;
    /**
     * A new level starts at -1, so the first name written there sees no earlier field.
     */
    public Integer baseLevel = new Integer(-1);

    public StringBuilder getBuffer() {
        return buffer;
    }

    public void incrementCount() {
        Integer val = counts.get(lastIndex());
        counts.set(lastIndex(), val + 1);
    }

    public boolean isCountAboveBase() {
        return counts.get(lastIndex()) > baseLevel;
    }

    public void pop() {
        counts.remove(lastIndex());
    }

    public void push() {
        counts.add(baseLevel);
    }

    public int lastIndex() {
        return counts.size() - 1;
    }

    public void setBuffer(StringBuilder buffer) {
        this.buffer = buffer;
    }

}
