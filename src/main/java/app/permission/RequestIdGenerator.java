/*
 * Issues request ids 0, 1, 2 and onward from one atomic counter, so concurrent callers get
 * distinct values.
 */
package app.permission;

import java.util.concurrent.atomic.AtomicInteger;

public enum RequestIdGenerator {

    INSTANCE;

    public final AtomicInteger counter = new AtomicInteger();

    public int nextId() {
        return counter.getAndIncrement();
    }
}
