/*
 * Supplies statistics as a StatsResult through its single getStats method.
 */
package app.stats.report;

public interface StatsSource {
    StatsResult getStats();
}
