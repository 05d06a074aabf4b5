package app.traffic.stats;

/**
 * A snapshot of the DNS counters: times, query and error counts, and the timing histograms of
 * probes and queries per transport.
 */
public class DnsState {
    public final long elapsedTime;
    public final long offnetTimeMillis;
    public final long responseTimeAvgTotal;
    public final long responseTimeAvgServerExplicit;
    public final long requestCount;
    public final long blockCount;
    public final long truncatedCount;
    public final long formatErrorCount;
    public final long serverErrorCount;
    public final long notImplementedCount;
    public final long unknownErrorCount;
    public final long initialTimeMillis;
    public final long startTimeMillis;
    public final UsageSummary dnsProbes;
    public final UsageSummary dnsQueries;
    public final UsageSummary dotProbes;
    public final UsageSummary dotQueries;
    public final UsageSummary proxyProbes;

    public DnsState(long elapsedTime, long offnetTimeMillis, long responseTimeAvgTotal,
                    long responseTimeAvgServerExplicit, long requestCount, long blockCount, long truncatedCount,
                    long formatErrorCount, long serverErrorCount, long notImplementedCount, long unknownErrorCount,
                    long initialTimeMillis, long startTimeMillis, UsageSummary dnsProbes, UsageSummary dnsQueries,
                    UsageSummary dotProbes, UsageSummary dotQueries, UsageSummary proxyProbes) {
        this.elapsedTime = elapsedTime;
        this.offnetTimeMillis = offnetTimeMillis;
        this.responseTimeAvgTotal = responseTimeAvgTotal;
        this.responseTimeAvgServerExplicit = responseTimeAvgServerExplicit;
        this.requestCount = requestCount;
        this.blockCount = blockCount;
        this.truncatedCount = truncatedCount;
        this.formatErrorCount = formatErrorCount;
        this.serverErrorCount = serverErrorCount;
        this.notImplementedCount = notImplementedCount;
        this.unknownErrorCount = unknownErrorCount;
        this.initialTimeMillis = initialTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.dnsProbes = dnsProbes;
        this.dnsQueries = dnsQueries;
        this.dotProbes = dotProbes;
        this.dotQueries = dotQueries;
        this.proxyProbes = proxyProbes;
    }

    public long getElapsedTime() { return elapsedTime; }
    public long getOffnetTimeMillis() { return offnetTimeMillis; }
    public long getResponseTimeAvgTotal() { return responseTimeAvgTotal; }
    public long getResponseTimeAvgServerExplicit() { return responseTimeAvgServerExplicit; }
    public long getRequestCount() { return requestCount; }
    public long getBlockCount() { return blockCount; }
    public long getTruncatedCount() { return truncatedCount; }
    public long getFormatErrorCount() { return formatErrorCount; }
    public long getServerErrorCount() { return serverErrorCount; }
    public long getNotImplementedCount() { return notImplementedCount; }
    public long getUnknownErrorCount() { return unknownErrorCount; }
    public long getInitialTimeMillis() { return initialTimeMillis; }
    public long getStartTimeMillis() { return startTimeMillis; }
    public UsageSummary getDnsProbes() { return dnsProbes; }
    public UsageSummary getDnsQueries() { return dnsQueries; }
    public UsageSummary getDotProbes() { return dotProbes; }
    public UsageSummary getDotQueries() { return dotQueries; }
    public UsageSummary getProxyProbes() { return proxyProbes; }
}
