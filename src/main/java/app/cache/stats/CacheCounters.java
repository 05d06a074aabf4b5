package app.cache.stats;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe counters for cache activity; every field is an AtomicInteger, so updates from
 * several threads need no locking.
 */
public class CacheCounters {
    public final AtomicInteger cachables = new AtomicInteger();
    public final AtomicInteger uncachables = new AtomicInteger();
    public final AtomicInteger cachableMisses = new AtomicInteger();
    public final AtomicInteger minFreshHits = new AtomicInteger();
    public final AtomicInteger forceCacheHits = new AtomicInteger();
    public final AtomicInteger headerReads = new AtomicInteger();
    public final AtomicInteger headerWrites = new AtomicInteger();
    public final AtomicInteger bodyReads = new AtomicInteger();
    public final AtomicInteger bodyWrites = new AtomicInteger();

    @Override
    public String toString() {
        // Prints one name=value pair per line.
        return "Cachables=" + this.cachables + "\nUncachables=" + this.uncachables + "\nCachable-misses=" + this.cachableMisses + "\nFound-minFreshes=" + this.minFreshHits + "\nFound-forceCaches=" + this.forceCacheHits + "\nHeader-reads=" + this.headerReads + "\nHeader-writes=" + this.headerWrites + "\nBody-reads=" + this.bodyReads + "\nBody-writes=" + this.bodyWrites;
    }
}
