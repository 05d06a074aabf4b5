package app.cache.file;

/**
 * Counter that accepts the first ten events and afterwards only events at exponentially growing counts.
 *
 */
public class BackoffCounter {
    public long count = 0;
    public long threshold = 1;
    public long exponent = 4;

    public long getCount() {
        return count;
    }

    public void reset() {
        count = 0;
        threshold = 1;
        exponent = 4;
    }

    /**
     * Increment counter and return result indicating if an event should or should not be counted.
     *
     * @return Should or should not count the event
     */
    public boolean increment() {
        count++;
        // Counts 1 through 10 always pass; after that only counts equal to the threshold pass.
        if (count <= 10 || count == threshold) {
            if (count >= 10) {
                // From count 10 on, each accepted event sets the next threshold: 16, 32, 64 and so
                // on (exponent starts at 4).
                threshold = (long) Math.pow(2.0, exponent++);
            }
            // Resets before the count can overflow past Long.MAX_VALUE.
            if (count == Long.MAX_VALUE) {
                reset();
            }
            return true;
        } else {
            return false;
        }
    }
}
