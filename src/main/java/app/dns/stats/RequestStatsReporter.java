/*
 * Periodically sends connection statistics to AggregationManager and DNS counters to a ReportSink.
 * start schedules a repeating task, and each run calls stop, which does the reporting.
 * setRetryCount cancels that task. The source and sink come in through setters, and on Apple UI
 * platforms both start and stop return at once.
 */
package app.dns.stats;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.aggregate.AggregationManager;
import app.cache.stats2.ResourceStats;
import app.settings.Asserts;
import app.settings.Scheduler;
import app.settings.TaskScheduler;
import agent.console.DnsResolver;
import app.traffic.stats.DnsState;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.Startable;
import crash.reporting.ReportSink;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class RequestStatsReporter implements Startable
{
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(RequestStatsReporter.class.getSimpleName());
	public Scheduler.ScheduledTask reportTask = null;
    /**
     * Read from the global config when the reporter is built, and passed as both interval
     * arguments to the scheduler.
     */
    public final long reportingInterval = MoboConfigInstance.get().getGlobal().getDataUsageReportingInterval();
	public CacheStatusStore statsSource = null;
	public ReportSink reportSink = null;

	static {
		new AtomicInteger();
	}

	public final void reportUsage()
	{
		// statsSource must already be set; stop checks for this before calling, but a direct call
		// with no source fails here.
		Map<String, List<ResourceStats>> connectionStatistics = statsSource.getConnections();
		logger.info("RequestStatistics - Got {} entries", connectionStatistics.size());

		// An empty map skips aggregation, and any Throwable from aggregation is logged instead of
		// reaching the caller.
		if(!connectionStatistics.isEmpty()) {
			try {
				AggregationManager.INSTANCE.startAggregation(connectionStatistics);
			} catch (Throwable t) {
				logger.error("Error reporting data usage", t);
			}
		}
	}

	public void setReportSink(ReportSink sink)
	{
		this.reportSink = sink;
	}

	public void setStatsSource(CacheStatusStore source)
	{
		this.statsSource = source;
	}

	@Override
	public synchronized void start()
	{
		if(Platform.isAppleUI()) return;

		// start can succeed only once until setRetryCount clears reportTask.
		Asserts.assertCondition(reportTask == null);
		reportTask = TaskScheduler.INSTANCE.scheduleWithInterval(new Runnable() {
			@Override
			public void run()
			{
				// Each tick does the reporting through stop; it does not cancel the task.
				RequestStatsReporter.this.stop();
			}
		}, reportingInterval, reportingInterval);
	}

	@Override
	public void stop()
	{
		if(Platform.isAppleUI()) return;

		if(statsSource != null) {
			reportUsage();

			if(reportSink != null) {
				// The cast requires the stats source to also be a DnsResolver, and the counters
				// come from its current state.
				DnsState state = ((DnsResolver) statsSource).getState();

				reportSink.reportDnsStats(System.currentTimeMillis(),
						state.getElapsedTime(),
						state.getOffnetTimeMillis(),
						state.getResponseTimeAvgTotal(),
						state.getResponseTimeAvgServerExplicit(),
						state.getRequestCount(),
						state.getBlockCount(),
						state.getTruncatedCount(),
						state.getFormatErrorCount(),
						state.getServerErrorCount(),
						state.getNotImplementedCount(),
						state.getUnknownErrorCount(),
						state.getInitialTimeMillis(),
						state.getStartTimeMillis(),
						state.getDnsProbes(),
						state.getDnsQueries(),
						state.getDotProbes(),
						state.getDotQueries(),
						state.getProxyProbes());
			}
		}
	}

	@Override
	public synchronized void setRetryCount(int reportTask)
	{
		// Cancels the task and clears it, so start may be called again.
		if(this.reportTask != null) {
			logger.info("Terminating requests stats reporter");
			this.reportTask.cancel();
			this.reportTask = null;
		}
		else
		{
			logger.warn("Requests stats reporter not running");
		}
	}
}
