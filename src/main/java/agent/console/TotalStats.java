package agent.console;

/**
 * The totals row of the debug data-usage list: counts and byte totals summed over the rows a
 * report lists (the list adapter shows them on the totals row).
 */
public class TotalStats {
    public long totalCount;
    public long activeCount;
    public long fileCount;
    public long httpBytes;
    public long httpsBytes;
    public long totalBytesA;
    public long cacheBytesA;
    public long totalBytesB;
    public long cacheBytesB;
    public long totalBytesC;
    public long cacheBytesC;
    public long networkBytes;
    public long cacheBytesD;
    public long countA;
    public long durationMs;
    public long countB;
    public long cacheCountB;
    public long bytesBefore;
    public long bytesAfter;
    public long requestsThrottled;
    public long bytesSaved;
}
