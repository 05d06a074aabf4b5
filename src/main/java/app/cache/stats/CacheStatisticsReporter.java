package app.cache.stats;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.PostScheduler;
import app.api.DynamicCacheAllocator;
import app.cache.engine.CacheSession;
import app.cache.storage.FreeSpaceMonitor;
import app.io.TimeLookup;
import app.settings.Asserts;
import app.settings.Scheduler;
import app.settings.TaskScheduler;

import org.slf4j.Logger;

/**
 * Periodically checks free disk space and hands it to the allocator when space has fallen past the
 * configured threshold or the reporting state has expired.
 */
public class CacheStatisticsReporter {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CacheStatisticsReporter.class.getSimpleName());

    public final DynamicCacheAllocator statisticsSink;
    public final FreeSpaceMonitor diskSpaceMonitor;
    public final CacheSession cache;
    public final PostScheduler reportingState;
    public Scheduler.ScheduledTask scheduledTask;
    public long reportingInterval;
    public boolean lowSpace = false;
    public long freeSpace;

    public CacheStatisticsReporter(CacheSession config, DynamicCacheAllocator statisticsSink, TimeLookup diskSpaceTracker,
                                   PostScheduler reportingState) {
        this.cache = config;
        this.statisticsSink = statisticsSink;
        this.diskSpaceMonitor = new FreeSpaceMonitor(diskSpaceTracker);
        this.reportingState = reportingState;
    }

    public static void runReport(CacheStatisticsReporter reporter) {
        reporter.reportStatistics();
    }

    public static Logger getLogger() {
        return LOG;
    }

    public final void reportStatistics() {
        try {
            // Caching is switched off at the start of every report and never switched back on
            // here.
            this.cache.getContext().setCachingEnabled(false);

            this.freeSpace = this.diskSpaceMonitor.measureFreeSpaceDelta();

            // A negative delta means space shrank; the threshold is in MB, so 100 MB compares
            // against 104857600 bytes.
            this.lowSpace = (-this.freeSpace > MoboConfigInstance.get().getGlobal().getFreeSpaceReductionThresholdMB() * 1024L * 1024L);

            if (this.lowSpace || this.reportingState.isStateExpired()) {
                if (this.lowSpace) {
                    LOG.warn("Free space dropped by {}", this.freeSpace);
                }
                try {
                    this.statisticsSink.allocate(this.diskSpaceMonitor.getFreeSpace());
                } finally {
                    this.reportingState.setDormant(true);
                }
            }
        } catch (Throwable t) {
            LOG.warn("Error reporting stats", t);
        }
    }

    public synchronized void start() {
        LOG.warn("CacheStatisticsReporter started");

        // start must not be called twice without stop in between.
        Asserts.assertCondition((this.scheduledTask == null));

        long interval = MoboConfigInstance.get().getGlobal().getStatisticsReportingInterval();
        this.reportingInterval = interval;
        this.freeSpace = 0L;
        // The first run comes after one full interval, then one each interval.
        this.scheduledTask = TaskScheduler.INSTANCE.scheduleWithInterval(new Runnable() {

            @Override
            public void run() {
                long startedAt = System.currentTimeMillis();

                CacheStatisticsReporter.runReport(CacheStatisticsReporter.this);

                CacheStatisticsReporter.getLogger().debug("Cache task finished: {}", Long.valueOf(System.currentTimeMillis() - startedAt));
            }
        }, interval, interval);
    }

    public synchronized void stop() {
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();

            this.scheduledTask = null;
        }
    }
}
