package app.settings;

import app.chart.data.DataSeries;

import com.velledex.agent.messaging.model.ConnectionType;

import java.io.Serializable;

/**
 * One row of the savings and usage reports (SavingsReportBase, DataUsageReport) and of the lists
 * that show them: a site, app or account with its traffic, savings and connection figures. The
 * add methods add to the running totals while a report folds stored statistics into the row.
 */
public class ConnectionStats implements Serializable {
    public long aborted;
    public String accountName;
    public String address;
    public String appName;
    public long attempts;
    public long averageRate;
    public long blockedResponseCount;
    public long bondedBytes;
    public long bypassedBytes;
    public long bytesFromCache;
    public long bytesIn;
    public long bytesOut;
    public long bytesReceived;
    public long bytesTotal;
    public long bytesTotalFromFile;
    public long cacheBytes;
    public long cacheBytesFromCache;
    public long cacheFileBytes;
    public long cacheFileCount;
    public long cacheRequestCount;
    public long cacheSavedBytes;
    public long cacheableBytes;
    public long cacheableCount;
    public long cachedBytes;
    public long cachedRequestCount;
    public long cellularBytes;
    public long cellularFromCacheBytes;
    public String channel;
    public long compressedLength;
    public long compressedRequestCount;
    public long compressionSavedBytes;
    public long connectionCount;
    public long connectionDuration;
    public ConnectionType connectionType;
    public long count;
    public long date;
    public String displayName;
    public String domain;
    public long downloadDuration;
    public long dropped;
    public long duration;
    public boolean enabled;
    public int errorCount;
    public long errors;
    public Integer fileCount;
    public long firstSeen;
    public long fromCacheCount;
    public long hits;
    public String hostName;
    public long httpBytes;
    public long httpsBytes;
    public long jitter;
    public String label;
    public long largerThanOriginalCount;
    public long lastSeen;
    public long latency;
    public long loss;
    public long maxLatency;
    public long maxRate;
    public long minLatency;
    public long minRate;
    public long misses;
    public long networkTime;
    public long optimizedBytes;
    public long originalLength;
    public long otherBytes;
    public String packageName;
    public long packetsLost;
    public long packetsReceived;
    public long packetsSent;
    public long packetsTotal;
    public DataSeries payload;
    public long processedBytes;
    public long processedResponseCount;
    public long recordId;
    public long recovered;
    public long rejected;
    public long repeatBytes;
    public long repeatCacheableBytes;
    public long repeatRequests;
    public long repeatResponseBytes;
    public long repeatResponseCount;
    public boolean repeatTracking;
    public int requestCount;
    public long responseCount;
    public long retransmits;
    public long retries;
    public long retryCount;
    public long roamingBytes;
    public long roamingFromCacheBytes;
    public long savedBytes;
    public long signalLevel;
    public long skipped;
    public long speedDown;
    public long speedUp;
    public long startTime;
    public long status;
    public long timeouts;
    public long totalBytes;
    public long totalLatency;
    public long totalTime;
    public boolean tracked;
    public long trackedBytes;
    public long trackedCount;
    public long trackedId;
    public long trackedTotal;
    public long tunnelledBytes;
    public String type;
    public long uploadDuration;
    public long variance;
    public long videoBytesSaved;
    public long videoRequestCount;
    public long warnings;
    public long wifiBytes;
    public long wifiFromCacheBytes;
    public long blockedBytes;
    public long blockedCount;
    public long cacheTrafficBytes;
    public long cacheableResponseCount;
    public long cacheableTrafficBytes;
    public String category;
    public long cellularSavedBytes;
    public long chunkedBytes;
    public long chunkedResponseCount;
    public long compressedBytes;
    public long extraFour;
    public long extraOne;
    public long extraThree;
    public long extraTwo;
    public ConnectionType originalConnectionType;
    public long otherSavedBytes;
    public long prefetchRequestCount;
    public long prefetchedBytes;
    public long prefetchedCount;
    public long reportedBytes;
    public long revalidatedCount;
    public long roamingSavedBytes;
    public long videoBytes;
    public long videoSavedBytes;
    public long wifiSavedBytes;

    public long getAborted() {
        return aborted;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAddress() {
        return hostName;
    }

    public String getAppName() {
        return appName;
    }

    public long getAttempts() {
        return attempts;
    }

    public long getAverageRate() {
        return averageRate;
    }

    public long getBlockedResponseCount() {
        return blockedResponseCount;
    }

    public void addBlockedResponseCount(long value) {
        this.blockedResponseCount += value;
    }

    public long getBondedBytes() {
        return bondedBytes;
    }

    public void setBondedBytes(long bondedBytes) {
        this.bondedBytes = bondedBytes;
    }

    public void addBondedBytes(long value) {
        this.bondedBytes += value;
    }

    public long getBypassedBytes() {
        return bypassedBytes;
    }

    public void addBypassedBytes(long value) {
        this.bypassedBytes += value;
    }

    public long getBytesFromCache() {
        return bytesFromCache;
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotalFromFile(long bytesTotalFromFile) {
        this.bytesTotalFromFile = bytesTotalFromFile;
    }

    public long getCacheBytes() {
        return cacheBytes;
    }

    public long getCacheBytesFromCache() {
        return cacheBytesFromCache;
    }

    public long getCacheFileBytes() {
        return cacheFileBytes;
    }

    public long getCacheFileCount() {
        return cacheFileCount;
    }

    public long getCacheRequestCount() {
        return cacheRequestCount;
    }

    public long getCacheSavedBytes() {
        return cacheSavedBytes;
    }

    public void addCacheSavedBytes(long value) {
        this.cacheSavedBytes += value;
    }

    public long getCacheableBytes() {
        return cacheableBytes;
    }

    public void addCacheableBytes(long value) {
        this.cacheableBytes += value;
    }

    public long getCacheableCount() {
        return cacheableCount;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public void setCachedBytes(long cachedBytes) {
        this.cachedBytes = cachedBytes;
    }

    public void addCachedBytes(long value) {
        this.cachedBytes += value;
    }

    public long getCachedRequestCount() {
        return cachedRequestCount;
    }

    public void setCachedRequestCount(long cachedRequestCount) {
        this.cachedRequestCount = cachedRequestCount;
    }

    public void addCachedRequestCount(long value) {
        cachedRequestCount += value;
    }

    public long getCellularBytes() {
        return cellularBytes;
    }

    public void addCellularBytes(long value) {
        this.cellularBytes += value;
    }

    public long getCellularFromCacheBytes() {
        return cellularFromCacheBytes;
    }

    public String getChannel() {
        return channel;
    }

    public long getCompressedLength() {
        return compressedLength;
    }

    public long getCompressedRequestCount() {
        return compressedRequestCount;
    }

    public long getCompressionSavedBytes() {
        return compressionSavedBytes;
    }

    public void addCompressionSavedBytes(long value) {
        this.compressionSavedBytes += value;
    }

    public long getConnectionCount() {
        return connectionCount;
    }

    public long getConnectionDuration() {
        return connectionDuration;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public long getCount() {
        return count;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getDownloadDuration() {
        return downloadDuration;
    }

    public void addDownloadDuration(long value) {
        this.downloadDuration += value;
    }

    public long getDropped() {
        return dropped;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The row's total traffic (StatisticsProvider's total_traffic column). */
    public long getEndTime() {
        return totalBytes;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void addErrorCount(long value) {
        this.errorCount += value;
    }

    public long getErrors() {
        return errors;
    }

    public void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public long getFromCacheCount() {
        return fromCacheCount;
    }

    public long getHits() {
        return hits;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public long getHttpBytes() {
        return httpBytes;
    }

    public long getHttpsBytes() {
        return httpsBytes;
    }

    /** The saver's key as the stores know it (the stat source, an app's package name). */
    public String getIpAddress() {
        return packageName;
    }

    public long getJitter() {
        return jitter;
    }

    public String getLabel() {
        return label;
    }

    public long getLargerThanOriginalCount() {
        return largerThanOriginalCount;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public long getLatency() {
        return latency;
    }

    public long getLoss() {
        return loss;
    }

    public long getMaxLatency() {
        return maxLatency;
    }

    public long getMaxRate() {
        return maxRate;
    }

    public long getMinLatency() {
        return minLatency;
    }

    public long getMinRate() {
        return minRate;
    }

    public long getMisses() {
        return misses;
    }

    /** The row's name, its host (the referer domain a saver row is grouped by). */
    public String getName() {
        return hostName;
    }

    public void setName(String name) {
        this.hostName = name;
    }

    public long getNetworkTime() {
        return networkTime;
    }

    public long getOptimizedBytes() {
        return optimizedBytes;
    }

    public void addOptimizedBytes(long value) {
        this.optimizedBytes += value;
    }

    public long getOriginalLength() {
        return originalLength;
    }

    public void addOtherBytes(long value) {
        this.otherBytes += value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public long getPacketsReceived() {
        return packetsReceived;
    }

    public long getPacketsSent() {
        return packetsSent;
    }

    public void setReceived(long received) {
        this.packetsReceived = received;
    }

    public void setSent(long sent) {
        this.packetsSent = sent;
    }

    public long getPacketsTotal() {
        return packetsTotal;
    }

    public void setBlockedBytes(long blockedBytes) {
        this.blockedBytes = blockedBytes;
    }

    public void addBlockedBytes(long value) {
        blockedBytes += value;
    }

    public void setBlockedCount(long blockedCount) {
        this.blockedCount = blockedCount;
    }

    public void addBlockedCount(long value) {
        blockedCount += value;
    }

    public void addCacheTrafficBytes(long value) {
        cacheTrafficBytes += value;
    }

    public void addCacheableResponseCount(long value) {
        cacheableResponseCount += value;
    }

    public void addCacheableTrafficBytes(long value) {
        cacheableTrafficBytes += value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void addCellularSavedBytes(long value) {
        cellularSavedBytes += value;
    }

    public void addChunkedBytes(long value) {
        chunkedBytes += value;
    }

    public void addChunkedResponseCount(long value) {
        chunkedResponseCount += value;
    }

    public void setCompressedBytes(long compressedBytes) {
        this.compressedBytes = compressedBytes;
    }

    public void addCompressedBytes(long value) {
        compressedBytes += value;
    }

    public void setExtraFour(long extraFour) {
        this.extraFour = extraFour;
    }

    public void setExtraOne(long extraOne) {
        this.extraOne = extraOne;
    }

    public void setExtraThree(long extraThree) {
        this.extraThree = extraThree;
    }

    public void setExtraTwo(long extraTwo) {
        this.extraTwo = extraTwo;
    }

    public void setOriginalConnectionType(ConnectionType originalConnectionType) {
        this.originalConnectionType = originalConnectionType;
    }

    public void addOtherSavedBytes(long value) {
        otherSavedBytes += value;
    }

    public void addPrefetchRequestCount(long value) {
        prefetchRequestCount += value;
    }

    public void setPrefetchedBytes(long prefetchedBytes) {
        this.prefetchedBytes = prefetchedBytes;
    }

    public void addPrefetchedBytes(long value) {
        prefetchedBytes += value;
    }

    public void setPrefetchedCount(long prefetchedCount) {
        this.prefetchedCount = prefetchedCount;
    }

    public void addPrefetchedCount(long value) {
        prefetchedCount += value;
    }

    public void setReportedBytes(long reportedBytes) {
        this.reportedBytes = reportedBytes;
    }

    public void addReportedBytes(long value) {
        reportedBytes += value;
    }

    public void addRevalidatedCount(long value) {
        revalidatedCount += value;
    }

    public void addRoamingSavedBytes(long value) {
        roamingSavedBytes += value;
    }

    public void setVideoBytes(long videoBytes) {
        this.videoBytes = videoBytes;
    }

    public void addVideoBytes(long value) {
        videoBytes += value;
    }

    public void setVideoSavedBytes(long videoSavedBytes) {
        this.videoSavedBytes = videoSavedBytes;
    }

    public void addVideoSavedBytes(long value) {
        videoSavedBytes += value;
    }

    public void addWifiSavedBytes(long value) {
        wifiSavedBytes += value;
    }

    public DataSeries getPayload() {
        return payload;
    }

    public void setPayload(DataSeries payload) {
        this.payload = payload;
    }

    public long getProcessedBytes() {
        return processedBytes;
    }

    public long getProcessedResponseCount() {
        return processedResponseCount;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getRecovered() {
        return recovered;
    }

    public long getRejected() {
        return rejected;
    }

    public void setRepeatBytes(long repeatBytes) {
        this.repeatBytes = repeatBytes;
    }

    public long getRepeatCacheableBytes() {
        return repeatCacheableBytes;
    }

    public void setRepeatRequests(long repeatRequests) {
        this.repeatRequests = repeatRequests;
    }

    public long getRepeatResponseBytes() {
        return repeatResponseBytes;
    }

    public long getRepeatResponseCount() {
        return repeatResponseCount;
    }

    public boolean isRepeatTracking() {
        return repeatTracking;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(long requestCount) {
        this.requestCount = (int) requestCount;
    }

    public void addRequestCount(long value) {
        this.requestCount += value;
    }

    public long getResponseCount() {
        return responseCount;
    }

    public void addResponseCount(long value) {
        this.responseCount += value;
    }

    public long getRetransmits() {
        return retransmits;
    }

    public long getRetries() {
        return retries;
    }

    public long getRetryCount() {
        return retryCount;
    }

    public long getRoamingBytes() {
        return roamingBytes;
    }

    public void addRoamingBytes(long value) {
        this.roamingBytes += value;
    }

    public long getRoamingFromCacheBytes() {
        return roamingFromCacheBytes;
    }

    public long getSavedBytes() {
        return savedBytes;
    }

    public void setSavedBytes(long savedBytes) {
        this.savedBytes = savedBytes;
    }

    public void addSavedBytes(long value) {
        this.savedBytes += value;
    }

    public long getSignalLevel() {
        return signalLevel;
    }

    public long getSkipped() {
        return skipped;
    }

    public long getSpeedDown() {
        return speedDown;
    }

    public long getSpeedUp() {
        return speedUp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStatus() {
        return status;
    }

    public long getTimeouts() {
        return timeouts;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void addTotalBytes(long value) {
        this.totalBytes += value;
    }

    /** The row's saved bytes (StatisticsProvider's saving column). */
    public long getTotalDuration() {
        return savedBytes;
    }

    public long getTotalLatency() {
        return totalLatency;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public long getTrackedBytes() {
        return trackedBytes;
    }

    public void setTrackedCount(long trackedCount) {
        this.trackedCount = trackedCount;
    }

    public void setTrackedId(long trackedId) {
        this.trackedId = trackedId;
    }

    public void setTrackedTotal(long trackedTotal) {
        this.trackedTotal = trackedTotal;
    }

    public long getTunnelledBytes() {
        return tunnelledBytes;
    }

    public void setTunnelledBytes(long tunnelledBytes) {
        this.tunnelledBytes = tunnelledBytes;
    }

    public void addTunnelledBytes(long value) {
        this.tunnelledBytes += value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUploadDuration() {
        return uploadDuration;
    }

    public void addUploadDuration(long value) {
        this.uploadDuration += value;
    }

    /** The bytes used: the total traffic less the saved bytes, as SavingsFragment shows it. */
    public long getUsedBytes() {
        return totalBytes - savedBytes;
    }

    public long getVariance() {
        return variance;
    }

    public long getVideoBytesSaved() {
        return videoBytesSaved;
    }

    public long getVideoRequestCount() {
        return videoRequestCount;
    }

    public long getWarnings() {
        return warnings;
    }

    public long getWifiBytes() {
        return wifiBytes;
    }

    public void addWifiBytes(long value) {
        this.wifiBytes += value;
    }

    public long getWifiFromCacheBytes() {
        return wifiFromCacheBytes;
    }
}
