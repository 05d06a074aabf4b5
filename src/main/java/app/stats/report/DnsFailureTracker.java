/*
 * Keeps the ten most recent long samples for one connection type and judges from them whether the
 * connection is failing or degraded. addTimestamp appends under the object's lock and drops the
 * oldest sample once more than ten are held. checkBadStreak scans the samples newest first,
 * counting those at or above minTimeout until that count reaches consecutiveBadThreshold.
 * isFailing and isDegraded both go through checkBadStreak, which throws IllegalStateException
 * unless both limits are nonzero.
 */
package app.stats.report;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.Asserts;
import app.settings.DrainableList;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;

public class DnsFailureTracker {
    /**
     * Samples oldest first; after each addTimestamp it holds at most ten.
     */
    public final LinkedList<Long> times;
    public final ConnectionType connectionType;
    /**
     * A sample at or above this value counts as bad; zero makes checkBadStreak throw.
     */
    public final long minTimeout;
    public final int consecutiveBadThreshold;
    /**
     * isDegraded's limit on good samples at the newest end of the window; isDegraded asserts it is
     * positive.
     */
    public final int maxBadCount;
    public final Logger logger;

    /**
     * All limits are zero and final here, so isFailing on a tracker built this way always throws
     * IllegalStateException.
     */
    public DnsFailureTracker(ConnectionType connectionType, Logger logger) {
        this(connectionType, 0, 0, 0, logger);
    }

    public DnsFailureTracker(ConnectionType connectionType, long minTimeout, int consecutiveBadThreshold, int maxBadCount, Logger logger) {
        this.times = new DrainableList<>();
        Asserts.assertCondition(consecutiveBadThreshold < 10);
        this.connectionType = connectionType;
        this.minTimeout = minTimeout;
        this.consecutiveBadThreshold = consecutiveBadThreshold;
        this.maxBadCount = maxBadCount;
        this.logger = logger;
    }

    public void addTimestamp(final long timestamp) {
        Long removed;
        synchronized (this) {
            Asserts.assertCondition(this.times.add(Long.valueOf(timestamp)));
            // On the eleventh add the size is 11, so the head, the oldest sample, is dropped and
            // ten remain.
            if(this.times.size() > 10) {
                removed = this.times.remove();
            }
            else {
                removed = null;
            }
        }

        if(removed != null) {
            this.logger.debug("Removed last {}: removed={} times={}", new Object[]{this.connectionType, removed, this.times});
        }
    }

    public boolean isFailing() {
        return this.checkBadStreak(null, null);
    }

    /**
     * goodCount[0] grows by one per good sample scanned, and leadingGoodCount[0] by one per good
     * sample seen before the first bad one; a null array skips that count. A good sample does not
     * reset the bad count, and scanning stops as soon as the threshold is reached. Example:
     * minTimeout 100, threshold 3, samples oldest first [50, 200, 120, 80, 300]: 300, 120 and 200
     * are bad, so it returns true with goodCount 1, leadingGoodCount 0, and 50 is never read.
     */
    public boolean checkBadStreak(final int[] leadingGoodCount, final int[] goodCount) {
        if(this.minTimeout != 0) {
            if(this.consecutiveBadThreshold != 0) {
                boolean bad = false;
                int streak = 0;
                // Locks this object, the same lock addTimestamp holds, so the two exclude each
                // other.
                synchronized (this) {
                    Iterator<Long> iterator = this.times.descendingIterator();
                    while (iterator.hasNext()) {
                        long time = iterator.next();
                        if(time >= this.minTimeout) {
                            ++streak;
                        }
                        else {
                            if(goodCount != null) {
                                ++goodCount[0];
                            }
                            if(leadingGoodCount != null && streak == 0) {
                                ++leadingGoodCount[0];
                            }
                        }
                        if(streak >= this.consecutiveBadThreshold) {
                            bad = true;
                            break;
                        }
                    }
                }

                if(bad) {
                    this.logger.warn("{} bad: count={} times={}", new Object[]{this.connectionType, streak, this.times});
                }

                return bad;
            }

            throw new IllegalStateException("DNS minimum timeout and consecutive bad threshold " + "must be initialized");
        }

        throw new IllegalStateException("DNS minimum timeout and consecutive bad threshold " + "must be initialized");
    }

    /**
     * Degraded means not bad, and either more than maxBadCount leading good samples or more than
     * five good samples scanned. Example: minTimeout 100, threshold 3, maxBadCount 2, newest first
     * 80, 90, 70, 150 gives three leading good samples, so the result is true.
     */
    public boolean isDegraded() {
        boolean degraded = false;
        Asserts.assertCondition(this.maxBadCount > 0);
        int[] leadingGoodCount = new int[]{0};
        int[] goodCount = new int[]{0};
        if(!this.checkBadStreak(leadingGoodCount, goodCount)) {
            if((leadingGoodCount[0] > maxBadCount) || goodCount[0] > 5) {
                degraded = true;
            }
        }

        return degraded;
    }

    public void clear() {
        this.times.clear();
    }

    public int size() {
        return this.times.size();
    }

    @Override
    public String toString() {
        return this.times.toString();
    }
}
