/*
 * Interface of index-keyed operations: computing a cost from sizes and timeout, recording,
 * resetting, checking and removing values, listing entries and clearing; Callback2 adds start and
 * stop hooks.
 */
package app.api;

import java.util.List;

public interface SecurityCallback {
    long computeCost(int[] sizes, int index, double multiplier, long timeout);

    void recordValue(int index, long value);

    List<EffectiveBitrateConfig> getEntries();

    void removeEntry(int index);

    long getElapsedTime(int index);

    void resetStat(int index);

    boolean hasStat(int index);

    void clear();

    interface Callback2 {
        void onStart();

        void onStop();
    }
}
