/*
 * Receiving end for crash, HTTP and DNS statistics, and state-change reports. The four empty
 * nested interfaces mark the event types that EventHandler.handleEvents takes, and any of them may
 * be null when that kind is absent.
 */
package crash.reporting;

import app.traffic.stats.UsageSummary;

public interface ReportSink {

    public interface Alert {
    }

    public interface CrashReport {
    }

    public interface DnsStats {
    }

    public interface StateChange {
    }

    void reportCrash(long timestamp, String reason);

    void reportDnsStats(long hTTP, long hTTPBytes, long hTTPStripBytes, long hTTPUrlMatches, long hTTPUrlDmnMatches, long hTTPUrlMismatches, long hTTPUrlBadRequests, long hTTPUrlSkipsServer, long dNSQueries, long dNSBlocked, long dNSPassedthru, long dNSSynthetic, long dNSActiveCacheSize, long dNSCacheHits, UsageSummary mobileBytes, UsageSummary wifiBytes, UsageSummary guestWifiBytes, UsageSummary btBytes, UsageSummary ethernetBytes);

    void reportStateChange(long eventDate, int event);
}
