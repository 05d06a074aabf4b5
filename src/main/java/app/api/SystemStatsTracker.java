package app.api;

import java.util.List;

/**
 * Bandwidth management of throttled responses: the configured entries, a byte count per handle,
 * and a FIFO wait queue in which only the handle at the head may transfer.
 */
public interface SystemStatsTracker {

    /** Told when the wait queue empties (onStart) or gets its first handle (onStop). */
    interface Callback2 {
        void onStart();

        void onStop();
    }

    void recordValue(int ref, long value);

    long getElapsedTime(int ref);

    /** Rebuilds the entries from the current global config. */
    void reload();

    /** Puts the handle at the end of the wait queue, once. */
    void enqueue(int ref);

    /** Whether the handle may transfer now: the queue is empty or the handle is at its head. */
    boolean mayTransfer(int id);

    List<EffectiveBitrateConfig> getEntries();

    /** Takes the handle out of the wait queue. */
    void dequeue(int handle);

    /** Bytes saved by throttling to throttledRate instead of the rate the bandwidth allows. */
    long computeBytesSaved(int[] supportedRates, int throttledRate, double bandwidth, long unmodifiedBytesIn);
}
