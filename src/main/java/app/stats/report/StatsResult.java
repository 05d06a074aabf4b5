package app.stats.report;

/**
 * The statistics a StatsSource supplies: a savings report (SavingsReportBase) over the stored
 * usage.
 */
public interface StatsResult {
    /**
     * The time the statistics start from: the first run of the app.
     */
    long getFirstRunTime();
}
