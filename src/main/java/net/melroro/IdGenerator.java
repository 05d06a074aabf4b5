/*
 * Singleton counter yielding 0, 1, 2 and so on atomically; it wraps past Integer.MAX_VALUE.
 */
package net.melroro;

import java.util.concurrent.atomic.AtomicInteger;

public enum IdGenerator {
    INSTANCE;

    public final AtomicInteger counter = new AtomicInteger();

    public int nextId(){
        return counter.getAndIncrement();
    }

}
