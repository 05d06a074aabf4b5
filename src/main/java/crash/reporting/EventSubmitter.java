/*
 * Turns crash, state-change and DNS-stats reports into event objects and hands each one, alone, to
 * a handler on TaskScheduler. Each report method first applies its platform and configuration
 * filters. dispatch then asks the factory for a handler bound to this submitter and calls
 * handleEvents with the single event and nulls for the other three kinds. The report methods
 * return at once, and the handler runs later on the scheduler.
 */
package crash.reporting;

import com.velledex.common.config.ReportConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.TaskScheduler;
import app.traffic.stats.UsageSummary;

import org.slf4j.Logger;

public class EventSubmitter implements ReportSink {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(EventSubmitter.class.getSimpleName());
    public final ReporterFactory handlerFactory;
    public final ReportConfig reportConfig;

    public EventSubmitter(ReporterFactory handlerFactory, ReportConfig reportConfig) {
        this.handlerFactory = handlerFactory;
        this.reportConfig = reportConfig;
    }

    @Override // crash.reporting.ReportSink
    public void reportStateChange(long eventDate, int event) {
        // On Apple UI only feature-state events pass, logged at warn level; other events end here,
        // before the configuration check.
        if (Platform.isAppleUI()) {
            if (isFeatureStateEvent(event)) {
                LOG.warn("RPT: force submit of feature state change event={} time={}", Integer.valueOf(event), Long.valueOf(eventDate));
            } else {
                LOG.debug("RPT: dropping non-feature state change event={} time={}", Integer.valueOf(event), Long.valueOf(eventDate));
                return;
            }
        }
        // Events that pass the platform filter are still dropped, with a warning, when the
        // configuration turns event reporting off.
        if (!this.reportConfig.isReportEvents()) {
            LOG.warn("RPT: not configured to report, reportConfig.isReportEvents=false, state change event={} time={}", Integer.valueOf(event), Long.valueOf(eventDate));
        } else {
            dispatch(null, null, new StateChangeEvent(eventDate, event), null);
        }
    }

    @Override // crash.reporting.ReportSink
    public void reportDnsStats(long hTTP, long hTTPBytes, long hTTPStripBytes, long hTTPUrlMatches, long hTTPUrlDmnMatches, long hTTPUrlMismatches, long hTTPUrlBadRequests, long hTTPUrlSkipsServer, long dNSQueries, long dNSBlocked, long dNSPassedthru, long dNSSynthetic, long dNSActiveCacheSize, long dNSCacheHits, UsageSummary mobileBytes, UsageSummary wifiBytes, UsageSummary guestWifiBytes, UsageSummary btBytes, UsageSummary ethernetBytes) {
        // Stats are not accepted on Apple UI: the call fails the assertion and is dropped.
        // Elsewhere stats skip the reportConfig check that crashes and state changes go through.
        if (Platform.isAppleUI()) {
            Asserts.assertCondition(false);
            return;
        }
        // The qualified name picks the class, because inside a ReportSink implementation the
        // simple name DnsStats means the nested interface.
        dispatch(null, null, null, new crash.reporting.DnsStats(hTTP, hTTPBytes, hTTPStripBytes, hTTPUrlMatches, hTTPUrlDmnMatches, hTTPUrlMismatches, hTTPUrlBadRequests, hTTPUrlSkipsServer, dNSQueries, dNSBlocked, dNSPassedthru, dNSSynthetic, dNSActiveCacheSize, dNSCacheHits, mobileBytes, wifiBytes, guestWifiBytes, btBytes, ethernetBytes));
    }

    @Override // crash.reporting.ReportSink
    public void reportCrash(long timestamp, String reason) {
        // Crashes are dropped without a log when reporting is off, and dropped with a debug log
        // inside an iOS packet tunnel.
        if (!this.reportConfig.isReportEvents()) {
            return;
        }
        if (Platform.isOS(Platform.OperatingSystem.IOS_ANY) && Platform.isPacketTunnel()) {
            LOG.debug("RPT: dropping crash event {}", reason);
        } else {
            dispatch(new CrashEvent(timestamp, reason), null, null, null);
        }
    }

    /**
     * The factory is asked for a handler on every dispatch, inside the scheduled task, with this
     * submitter as its sink.
     */
    public final void dispatch(final ReportSink.CrashReport crash, final ReportSink.Alert alert, final ReportSink.StateChange stateChange, final ReportSink.DnsStats dnsStats) {
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                EventSubmitter.LOG.warn("RPT: crash={} alert={} stateChange={} dnsStats = {}", crash, alert, stateChange, dnsStats);
                EventSubmitter.this.handlerFactory.createHandler(EventSubmitter.this).handleEvents(crash, alert, stateChange, dnsStats);
            }
        });
    }

    /**
     * Returns true for event codes 0 to 7, 10 and 11; 8, 9 and any other value give false, so
     * reportStateChange drops them on Apple UI.
     */
    public static boolean isFeatureStateEvent(int event) {
        switch (event) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                return true;
            case 8:
            case 9:
            default:
                return false;
        }
    }
}
