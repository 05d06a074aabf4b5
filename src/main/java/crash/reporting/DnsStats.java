package crash.reporting;

import app.traffic.stats.UsageSummary;

/**
 * Carries one period's HTTP and DNS counters and the bytes per network kind as DnsStats for
 * handlers.
 */
public class DnsStats implements ReportSink.DnsStats {
    public long hTTP;
    public long hTTPBytes;
    public long hTTPStripBytes;
    public long hTTPUrlMatches;
    public long hTTPUrlDmnMatches;
    public long hTTPUrlMismatches;
    public long hTTPUrlBadRequests;
    public long hTTPUrlSkipsServer;
    public long dNSQueries;
    public long dNSBlocked;
    public long dNSPassedthru;
    public long dNSSynthetic;
    public long dNSActiveCacheSize;
    public long dNSCacheHits;
    public UsageSummary mobileBytes;
    public UsageSummary wifiBytes;
    public UsageSummary guestWifiBytes;
    public UsageSummary btBytes;
    public UsageSummary ethernetBytes;

    public DnsStats(long hTTP, long hTTPBytes, long hTTPStripBytes, long hTTPUrlMatches, long hTTPUrlDmnMatches, long hTTPUrlMismatches, long hTTPUrlBadRequests, long hTTPUrlSkipsServer, long dNSQueries, long dNSBlocked, long dNSPassedthru, long dNSSynthetic, long dNSActiveCacheSize, long dNSCacheHits, UsageSummary mobileBytes, UsageSummary wifiBytes, UsageSummary guestWifiBytes, UsageSummary btBytes, UsageSummary ethernetBytes) {
        this.hTTP = hTTP;
        this.hTTPBytes = hTTPBytes;
        this.hTTPStripBytes = hTTPStripBytes;
        this.hTTPUrlMatches = hTTPUrlMatches;
        this.hTTPUrlDmnMatches = hTTPUrlDmnMatches;
        this.hTTPUrlMismatches = hTTPUrlMismatches;
        this.hTTPUrlBadRequests = hTTPUrlBadRequests;
        this.hTTPUrlSkipsServer = hTTPUrlSkipsServer;
        this.dNSQueries = dNSQueries;
        this.dNSBlocked = dNSBlocked;
        this.dNSPassedthru = dNSPassedthru;
        this.dNSSynthetic = dNSSynthetic;
        this.dNSActiveCacheSize = dNSActiveCacheSize;
        this.dNSCacheHits = dNSCacheHits;
        this.mobileBytes = mobileBytes;
        this.wifiBytes = wifiBytes;
        this.guestWifiBytes = guestWifiBytes;
        this.btBytes = btBytes;
        this.ethernetBytes = ethernetBytes;
    }

    @Override
    public String toString() {
        return "DnsStats: http=" + this.hTTP + " httpBytes=" + this.hTTPBytes + " dnsQueries=" + this.dNSQueries
                + " dnsBlocked=" + this.dNSBlocked + " dnsCacheHits=" + this.dNSCacheHits;
    }
}
