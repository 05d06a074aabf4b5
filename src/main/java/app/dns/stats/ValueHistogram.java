/*
 * Counts values into buckets keyed by an exclusive upper limit, with a Long.MAX_VALUE bucket for
 * everything above the last given limit.
 */
package app.dns.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class ValueHistogram {

    /**
     * A TreeMap keeps the limits in ascending order, so record finds the lowest limit above a
     * value; duplicate limits merge into one bucket.
     */
    public final Map<Long, AtomicLong> buckets = new TreeMap<>();

    public ValueHistogram(Long ... limits) {
        for(Long limit : limits)
            buckets.put(limit, new AtomicLong(0));

        buckets.put(Long.MAX_VALUE, new AtomicLong(0));

    }

    public void record(long value)
    {
        for(Map.Entry<Long, AtomicLong> bucket : buckets.entrySet()) {
            // With limits 10 and 100, the value 5 counts under 10, 10 counts under 100, and 100
            // counts under Long.MAX_VALUE; Long.MAX_VALUE itself matches no bucket.
            if(value < bucket.getKey()) {
                bucket.getValue().incrementAndGet();
                break;
            }
        }
    }

    public Map<Long, AtomicLong> getBuckets() {
        return buckets;
    }

    /** Copies the current count of each bucket. */
    public Map<Long, Long> snapshotCounts() {
        Map<Long, Long> snapshot = new HashMap<>();
        for (Map.Entry<Long, AtomicLong> e : buckets.entrySet()) {
            snapshot.put(e.getKey(), e.getValue().get());
        }
        return snapshot;
    }

    /** Sum across all buckets. */
    public long total() {
        long sum = 0;
        for (AtomicLong a : buckets.values()) sum += a.get();
        return sum;
    }
}
