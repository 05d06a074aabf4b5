/*
 * Keeps running totals over a series of ResourceStats. Each accumulate call adds one stat: it
 * bumps requestCount, adds numeric getters into long or int sums, and increments a flag counter
 * when the matching boolean getter is true. StatAggregator keeps one instance per key and feeds
 * each stat routed to that key into it, and AggregateStore then holds these instances in per-key
 * lists. Nothing here divides, so any average has to be formed by the caller from a sum and its
 * count.
 */
package app.cache.aggregate.stat;

import com.velledex.utilities.logging.MoboLogger;

import app.cache.stats2.ResourceStats;

import org.slf4j.Logger;

public class StatAggregate {
    public final static Logger LOG = MoboLogger.INSTANCE.getLogger(StatAggregate.class.getName());

    public long totalBytesIn = 0;  // -> ResourceStats.expiresAt
    public long totalBytesOut = 0; // -> ResourceStats.createdAt
    public long totalLatency = 0;  // -> ResourceStats.modifiedAt
    public long totalDuration = 0; // -> ResourceStats.lastAccess

    /**
     * Incremented once per accumulate call, whatever the stat holds; getSampleCount returns it.
     */
    public int requestCount = 0;

    public int tunnelledCount = 0;

    public int durationCount = 0;   // the number of total durations aggregated
    /**
     * Sum of the header-based differences computed in accumulate; durationCount gives how many
     * were added.
     */
    public long totalDurationMs = 0;

    /**
     * Counts stats whose getModifiedAt is greater than zero; zero and negative values are not
     * counted.
     */
    public int nonZeroBytesCount = 0;

    public long totalAux = 0;    // -> ResourceStats.age
    public long totalAux2 = 0;   // -> ResourceStats.ageStart
    public long totalMaxBytes = 0; // -> ResourceStats.ttlValue | size
    public long totalRate = 0;   // -> ResourceStats.ttlValue
    public long totalCacheable = 0; // -> ResourceStats.maxAge
    public long totalChunked = 0;   // -> ResourceStats.staleAt
    public long totalFlags = 0;  // -> ResourceStats.fetchTime
    public long totalNetworkPoint = 0;  // -> ResourceStats.responseTime
    public int countOfFlagA = 0; // -> ResourceStats.isPrivate
    public int countOfFlagG = 0; // -> ResourceStats.isPublic
    public int countOfFlagB = 0; // size > 0 and ttlValue > size
    public int bondCount = 0;   // -> ResourceStats.retryCount
    public long totalVideo = 0;  // -> ResourceStats.sizeOnDisk
    public int totalVersion = 0;  // -> ResourceStats.version
    public long totalSignal = 0; // -> ResourceStats.downloadStart
    public long totalBond = 0;  // -> ResourceStats.downloadEnd
    public int flaggedCount = 0; // -> ResourceStats.isStreaming
    public int countOfFlagE = 0; // -> ResourceStats.isFromNetwork
    public int totalIndex = 0;   // -> ResourceStats.index
    public int countOfFlagC = 0; // -> ResourceStats.isFromCache
    public int countOfFlagF = 0; // -> ResourceStats.isRevalidated
    public int countOfFlagD = 0; // -> ResourceStats.isPrefetched


    public int getBondCount() {
        return bondCount;
    }

    public long getTotalSignal() {
        return totalSignal;
    }

    public long getTotalBond() {
        return totalBond;
    }

    public long getTotalVideo() {
        return totalVideo;
    }

    public long getTotalProtection() {
        return totalNetworkPoint;
    }



    public void accumulate(ResourceStats vbxStat) {
        requestCount++;

        totalBytesIn += vbxStat.getExpiresAt();
        totalBytesOut += vbxStat.getCreatedAt();
        totalLatency += vbxStat.getModifiedAt();
        totalDuration += vbxStat.getLastAccess();

        if(vbxStat.isOffline()) {
            tunnelledCount++;
        }

        if(vbxStat.isStreaming()) {
            flaggedCount++;
        }

        if(vbxStat.getModifiedAt() > 0) {
            nonZeroBytesCount++;
        }

        // A stat must have both headers, or it adds nothing to durationCount or totalDurationMs.
        // The difference of the getTime values is not clamped, so a modified header earlier than
        // the date header adds a negative amount: 1000 minus 4000 adds -3000.
        if(vbxStat.getDateHeader() != null && vbxStat.getModifiedHeader() != null) {
            durationCount++;
            long durationMs = vbxStat.getModifiedHeader().getTime() - vbxStat.getDateHeader().getTime();
            totalDurationMs += durationMs;
            LOG.debug("IntermediateStatisticAggregated: " + vbxStat.getDomain() + " Duration: " + durationMs);
        }

        totalAux += vbxStat.getAge();
        totalAux2 += vbxStat.getAgeStart();
        // Adds the larger of ttlValue and size: ttlValue 300 with size 200 adds 300, and ttlValue
        // 100 with size 200 adds 200.
        totalMaxBytes += vbxStat.getTtlValue() > vbxStat.getSize() ? vbxStat.getTtlValue() : vbxStat.getSize();
        totalRate += vbxStat.getTtlValue();

        if(vbxStat.isPublic()) {
            countOfFlagG++;
        }
        if(vbxStat.isPrivate()) {
            countOfFlagA++;
        }

        // Size 200 with ttlValue 300 counts; a size of 0 never counts, whatever ttlValue is.
        if (vbxStat.getSize() > 0 && vbxStat.getTtlValue() > vbxStat.getSize()) {
            countOfFlagB++;
        }

        totalCacheable += vbxStat.getMaxAge();
        totalChunked += vbxStat.getStaleAt();
        totalFlags += vbxStat.getFetchTime();
        totalNetworkPoint += vbxStat.getResponseTime();
        bondCount += vbxStat.getRetryCount();
        totalVideo += vbxStat.getSizeOnDisk();
        // totalVersion, totalIndex and bondCount are int sums, so unlike the long totals they wrap
        // around at the int range.
        totalVersion += vbxStat.getVersion();
        totalSignal += vbxStat.getDownloadStart();
        totalBond += vbxStat.getDownloadEnd();
        if(vbxStat.isFromNetwork()) {
            countOfFlagE++;
        }
        totalIndex += vbxStat.getIndex();
        if(vbxStat.isFromCache()) {
            countOfFlagC++;
        }
        if(vbxStat.isRevalidated()) {
            countOfFlagF ++;
        }
        if(vbxStat.isPrefetched()) {
            countOfFlagD ++;
        }
    }

    public long getCacheableTotal() {
        return totalCacheable;
    }

    public long getTotalBytesOut() {
        return totalBytesOut;
    }

    public long getTotalBytesIn() {
        return totalBytesIn;
    }

    public long getTotalChunked() {
        return totalFlags;
    }

    public long getTotalFlags() {
        return totalChunked;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTotalLatency() {
        return totalLatency;
    }

    public long getTotalRate() {
        return totalRate;
    }

    public int getCountOfFlagA() {
        return countOfFlagA;
    }

    public int getCountOfFlagB() {
        return countOfFlagB;
    }

    public int getCountOfFlagC() {
        return countOfFlagC;
    }

    public int getCountOfFlagD() {
        return countOfFlagD;
    }

    public int getCountOfFlagE() {
        return countOfFlagE;
    }

    public int getRequestCount() {
        return flaggedCount;
    }

    public int getCountOfFlagF() {
        return countOfFlagF;
    }

    public long getTotalAux() {
        return totalAux;
    }

    public long getTotalAux2() {
        return totalAux2;
    }

    public int getCountOfFlagG() {
        return countOfFlagG;
    }

    public int getCountOfFlagH() {
        return totalIndex;
    }

    public int getNonZeroBytesCount() {
        return durationCount;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public long getTotalMaxBytes() {
        return totalMaxBytes;
    }

    /**
     * Returns requestCount, the number of accumulate calls.
     */
    public int getSampleCount() {
        return requestCount;
    }

    public int getTunnelledCount() {
        return tunnelledCount;
    }

    public int getDurationCount() {
        return nonZeroBytesCount;
    }
}
