/*
 * Tracks incoming traffic in a ring of six one-second buckets and in running averages of bytes,
 * gaps and kbps. addBytesIn is the only entry point. It maps the clock to a bucket index and, when
 * the second changes, flushes the previous second's bucket into geoAvgBytes. It then records the
 * read in the current bucket and turns bytes over the clamped gap since the last sample into an
 * instantaneous kbps. reset, which the constructor calls, builds every bucket and average, so they
 * exist before the first addBytesIn. All state is held in public mutable fields.
 */
package net.melroro;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.monitor.stats.ExpAverage;
import app.monitor.stats.GeoAverage;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Estimates bandwidth from incoming byte counts, using per-second buckets and moving averages
 */
public class BandwidthEstimator {
    // For Logging
    public static final Logger log = MoboLogger.INSTANCE.getLogger(BandwidthEstimator.class.getSimpleName());

    /**
     * Bucket per second
     */
    public static class BandwidthBucket {
        /**
         * Start of the bucket's second, rounded down to a whole second by start().
         */
        public long startMillis;
        public long bytes;
        public int calls;
        public int workers;

        /**
         * Maps each worker to how many recorded reads it made; the map's size is the distinct
         * worker count.
         */
        public Map<Object, Integer> workerCounts = new HashMap<>();

        /**
         * Record incoming bytes; only counted for WIFI or an unknown connection type
         */
        public void record(long bytes, ConnectionType connType, Object worker) {
            // Reads on other connection types leave the bucket untouched, though addBytesIn still
            // adds them to totalBytes and the averages.
            if (connType == null || connType == ConnectionType.WIFI) {
                this.bytes += bytes;
                ++calls;
                int count = 0;
                // A worker seen for the first time starts from 0, so its stored count becomes 1.
                if (workerCounts.containsKey(worker)) {
                    count = workerCounts.get(worker);
                }

                workerCounts.put(worker, ++count);
            }
        }

        /**
         * Copies the distinct worker count into workers before clearing the map, so the count
         * survives; bytes and calls are kept for getBytes after the flush.
         */
        public void flush() {
            countWorkers();
            workerCounts.clear();

            log.debug("bucket @ {} bytes {} calls {} workers {}", startMillis, bytes, calls, workers);
        }

        public long getBytes() {
            return bytes;
        }

        /**
         * Returns count of workers until this method was called
         */
        public int countWorkers() {
            workers = workerCounts.size();
            return workers;
        }

        /**
         * The argument is treated as milliseconds and rounded down, so 12345 becomes 12000. All
         * counters are cleared because the bucket is reused six seconds later.
         */
        public void start(long decacs) {
            this.startMillis = (decacs / (1000L)) * 1000L;
            this.bytes = 0;
            this.calls = 0;
            this.workers = 0;
            workerCounts.clear();
        }
    }

    // Number of buckets to roll through
    public BandwidthBucket[] buckets;
    /**
     * The bucket most recently flushed, not the one being filled.
     */
    public BandwidthBucket currentBucket;
    // timestamp of last data
    public long lastUpdateMillis;
    public double minThresholdKbps;
    public double initialEstimate;

    // total bytes received
    public long totalBytes;

    public ExpAverage avgBytes;
    public ExpAverage gapVariance;

    public GeoAverage geoAvgBytes;
    public GeoAverage geoAvgKbps;
    public ExpAverage shortAvgKbps;

    public ExpAverage avgGap;

    public long lastSampleTime;

    /**
     * Ctor
     */
    public BandwidthEstimator() {
        reset();
    }

    /**
     * Second of time modulo the ring size: 12345 ms gives 12 % 6 = 0.
     */
    private int second(long millis) {
        return (int) (millis / 1000L % buckets.length);
    }

    /**
     * Add bytes, used to measure instantaneous bandwidth for each read
     */
    public void addBytesIn(long bytes, ConnectionType connType, Object worker) {
        // A null worker drops the read completely, including from totalBytes.
        if (worker == null)
            return;

        long now = System.currentTimeMillis();

        // get bucket index based on second of time
        int thisSecond = second(now);
        int lastSecond = second(lastUpdateMillis);
        lastUpdateMillis = now;

        BandwidthBucket thisBucket = buckets[thisSecond];
        // The index moved to a new second, so the bucket for the previous update's second is
        // complete and is flushed.
        if (thisSecond != lastSecond) {
            currentBucket = buckets[lastSecond];
            currentBucket.flush();
            log.debug("bucket bytes {}", currentBucket.getBytes());

            // update the geoaverage
            geoAvgBytes.add(currentBucket.getBytes());
            // Bytes per one-second bucket to kilobits per second: an average of 2500 bytes gives
            // 2500 * 8 / 1000 = 20 kbps. The value is only logged.
            double lAvgKbps = (geoAvgBytes.getAverage() * 8) / 1000.0; // one-second bucket, so no secs factor
            log.debug("addBytesIn: bytes {} bucket avgkbps {}", currentBucket.getBytes(), lAvgKbps);

            // clear the current bucket before using it
            thisBucket.start(now);
        }

        // add bytes
        thisBucket.record(bytes, connType, worker);
        totalBytes += bytes;

        // Gap in milliseconds since the previous sample. It is clamped to 2..500, so a 0 ms gap
        // becomes 2 (no division by zero) and 1200 ms becomes 500.
        long gap = now - lastSampleTime;
        lastSampleTime = now;
        gap = Math.min(Math.max(gap, 2), 500);

        // Bits per millisecond equal kilobits per second: 1000 bytes over 40 ms gives 200 kbps.
        double kbps = 8 * ((double) bytes) / gap;

        // samples below the minimum threshold are not stored
        if (kbps < minThresholdKbps) {
            log.error("addBytesIn return kbps " + kbps + " bytes " + bytes + " gap " + gap);
            return;
        }

        avgBytes.add((double) bytes);
        avgGap.add((double)gap);
        // Squared deviation of this gap from the running mean gap: a mean of 60 and a gap of 40
        // add 400.
        double gapVar = avgGap.getAverage() - gap;
        gapVariance.add(gapVar * gapVar);

        // range checks on the averages; they are not enforced
        if (avgGap.getAverage() < 25) {
        }
        if (avgGap.getAverage() > 100) {
        }
        if (avgBytes.getAverage() > 10000) {
        }
        if (avgBytes.getAverage() < 2500) {
        }
        if (gapVariance.getAverage() < 250000) {
        }
        if (gapVariance.getAverage() > 100000000) {
        }

        // Every sample that passes the threshold feeds both the short exponential average and the
        // geometric average.
        shortAvgKbps.add(kbps);
        geoAvgKbps.add(kbps);

        if (log.isDebugEnabled()) {
            log.debug("addBytesIn(" + bytes + ") connType " + connType + " @ " + now + " gap " + gap +
                    " kbps " + kbps + " avgKbps " + (8 * avgBytes.getAverage() / avgGap.getAverage()) +
                    " avgKbpsShort " + shortAvgKbps.getAverage() +
                    " geoAvgKbps " + geoAvgKbps.getAverage() +
                    " avgGap " + avgGap.getAverage() +
                    " aveBytes " + avgBytes.getAverage() +
                    " gapVar " + gapVariance.getAverage() +
                    " gapDev " + Math.sqrt(gapVariance.getAverage()));
        }
    }

    /**
     * Reset the estimator
     */
    public void reset() {
        // one bucket per second
        this.buckets = new BandwidthBucket[6];
        for (int i=0; i < buckets.length; ++i) {
            buckets[i] = new BandwidthBucket();
        }

        // With lastUpdateMillis at 0, the first call's lastSecond is index 0.
        this.lastUpdateMillis = 0;
        this.minThresholdKbps = 0.0;

        initialEstimate = 0.12944943670999998;

        // Each average is built from the same constant parameter.
        avgGap = new ExpAverage(0.12944943670999998);
        avgBytes = new ExpAverage(initialEstimate);

        geoAvgKbps = new GeoAverage(initialEstimate);
        geoAvgBytes = new GeoAverage(initialEstimate);

        shortAvgKbps = new ExpAverage(initialEstimate);
        gapVariance = new ExpAverage(initialEstimate);

        // The first gap is measured from the reset time, not from zero.
        lastSampleTime = System.currentTimeMillis();

        log.debug("reset");
    }
}
