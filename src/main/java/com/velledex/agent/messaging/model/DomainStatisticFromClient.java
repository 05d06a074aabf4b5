package com.velledex.agent.messaging.model;

/**
 * Traffic statistics of one domain (or the aggregate of all domains) for a post. Counters are
 * deltas since the last post; incrementX adds to them when records are aggregated. A resource
 * activity entry carries only the number of days the agent was active.
 */
public class DomainStatisticFromClient {

    private String domain;
    private String statSource;
    private ConnectionType connectionType;
    private String connectionSubType;
    private boolean tunnelled;
    private String operatingMode;
    private boolean domainCached;
    private int optimizationLevel;
    private String serverRegionHost;
    private int serverRegionPort;
    private long dateTimeMillis;
    private long videoThrottleRate;
    private long updateDate;
    private long createDate;
    private boolean resourceActivityEntry;
    private long numberDaysActive;
    private String apType;
    private String networkAccessPointId;
    private String networkId;
    private ConnectionType activeNetwork;
    private int signalLevel;
    private int bondMode;
    private long bytesInTotal;
    private long bytesInCachable;
    private long bytesOutTotal;
    private long bytesOutCachable;
    private long bytesOutFromCache;
    private long bytesInFromCache;
    private long bytesInFromNetworkChunkedProcessed;
    private long requests;
    private long requestsFromCache;
    private long requestsCachable;
    private long responsesChunkedProcessed;
    private long openConnectionCount;
    private long openConnectionDuration;
    private long durationMillis;
    private long durationMillisFromCache;
    private long originalContentLengthFromNetwork;
    private long compressedContentLengthFromNetwork;
    private long compressedRequestsTotal;
    private long compressedRequestsLargerThanOriginal;
    private long bytesOutEncrypted;
    private long bytesInEncrypted;
    private long bytesOutNonEncrypted;
    private long bytesInNonEncrypted;
    private long requestsThrottled;
    private long videoSavings;
    private long doubletapConnections;
    private long doubletapWinners;
    private long loadBalanceThresholdDiff;
    private long connections;
    private long doubletapSwitches;

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getStatSource() { return statSource; }
    public void setStatSource(String statSource) { this.statSource = statSource; }
    public ConnectionType getConnectionType() { return connectionType; }
    public void setConnectionType(ConnectionType connectionType) { this.connectionType = connectionType; }
    public String getConnectionSubType() { return connectionSubType; }
    public void setConnectionSubType(String connectionSubType) { this.connectionSubType = connectionSubType; }
    public boolean isTunnelled() { return tunnelled; }
    public void setTunnelled(boolean tunnelled) { this.tunnelled = tunnelled; }
    public String getOperatingMode() { return operatingMode; }
    public void setOperatingMode(String operatingMode) { this.operatingMode = operatingMode; }
    public boolean isDomainCached() { return domainCached; }
    public void setDomainCached(boolean domainCached) { this.domainCached = domainCached; }
    public int getOptimizationLevel() { return optimizationLevel; }
    public void setOptimizationLevel(int optimizationLevel) { this.optimizationLevel = optimizationLevel; }
    public String getServerRegionHost() { return serverRegionHost; }
    public void setServerRegionHost(String serverRegionHost) { this.serverRegionHost = serverRegionHost; }
    public int getServerRegionPort() { return serverRegionPort; }
    public void setServerRegionPort(int serverRegionPort) { this.serverRegionPort = serverRegionPort; }
    public long getDateTimeMillis() { return dateTimeMillis; }
    public void setDateTimeMillis(long dateTimeMillis) { this.dateTimeMillis = dateTimeMillis; }
    public long getVideoThrottleRate() { return videoThrottleRate; }
    public void setVideoThrottleRate(long videoThrottleRate) { this.videoThrottleRate = videoThrottleRate; }
    public long getUpdateDate() { return updateDate; }
    public void setUpdateDate(long updateDate) { this.updateDate = updateDate; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public boolean isResourceActivityEntry() { return resourceActivityEntry; }
    public void setResourceActivityEntry(boolean resourceActivityEntry) { this.resourceActivityEntry = resourceActivityEntry; }
    public long getNumberDaysActive() { return numberDaysActive; }
    public void setNumberDaysActive(long numberDaysActive) { this.numberDaysActive = numberDaysActive; }
    public String getApType() { return apType; }
    public void setApType(String apType) { this.apType = apType; }
    public String getNetworkAccessPointId() { return networkAccessPointId; }
    public void setNetworkAccessPointId(String networkAccessPointId) { this.networkAccessPointId = networkAccessPointId; }
    public String getNetworkId() { return networkId; }
    public void setNetworkId(String networkId) { this.networkId = networkId; }
    public ConnectionType getActiveNetwork() { return activeNetwork; }
    public void setActiveNetwork(ConnectionType activeNetwork) { this.activeNetwork = activeNetwork; }
    public int getSignalLevel() { return signalLevel; }
    public void setSignalLevel(int signalLevel) { this.signalLevel = signalLevel; }
    public int getBondMode() { return bondMode; }
    public void setBondMode(int bondMode) { this.bondMode = bondMode; }
    public long getBytesInTotal() { return bytesInTotal; }
    public void setBytesInTotal(long bytesInTotal) { this.bytesInTotal = bytesInTotal; }
    public void incrementBytesInTotal(long delta) { this.bytesInTotal += delta; }
    public long getBytesInCachable() { return bytesInCachable; }
    public void setBytesInCachable(long bytesInCachable) { this.bytesInCachable = bytesInCachable; }
    public void incrementBytesInCachable(long delta) { this.bytesInCachable += delta; }
    public long getBytesOutTotal() { return bytesOutTotal; }
    public void setBytesOutTotal(long bytesOutTotal) { this.bytesOutTotal = bytesOutTotal; }
    public void incrementBytesOutTotal(long delta) { this.bytesOutTotal += delta; }
    public long getBytesOutCachable() { return bytesOutCachable; }
    public void setBytesOutCachable(long bytesOutCachable) { this.bytesOutCachable = bytesOutCachable; }
    public void incrementBytesOutCachable(long delta) { this.bytesOutCachable += delta; }
    public long getBytesOutFromCache() { return bytesOutFromCache; }
    public void setBytesOutFromCache(long bytesOutFromCache) { this.bytesOutFromCache = bytesOutFromCache; }
    public void incrementBytesOutFromCache(long delta) { this.bytesOutFromCache += delta; }
    public long getBytesInFromCache() { return bytesInFromCache; }
    public void setBytesInFromCache(long bytesInFromCache) { this.bytesInFromCache = bytesInFromCache; }
    public void incrementBytesInFromCache(long delta) { this.bytesInFromCache += delta; }
    public long getBytesInFromNetworkChunkedProcessed() { return bytesInFromNetworkChunkedProcessed; }
    public void setBytesInFromNetworkChunkedProcessed(long bytesInFromNetworkChunkedProcessed) { this.bytesInFromNetworkChunkedProcessed = bytesInFromNetworkChunkedProcessed; }
    public void incrementBytesInFromNetworkChunkedProcessed(long delta) { this.bytesInFromNetworkChunkedProcessed += delta; }
    public long getRequests() { return requests; }
    public void setRequests(long requests) { this.requests = requests; }
    public void incrementRequests(long delta) { this.requests += delta; }
    public long getRequestsFromCache() { return requestsFromCache; }
    public void setRequestsFromCache(long requestsFromCache) { this.requestsFromCache = requestsFromCache; }
    public void incrementRequestsFromCache(long delta) { this.requestsFromCache += delta; }
    public long getRequestsCachable() { return requestsCachable; }
    public void setRequestsCachable(long requestsCachable) { this.requestsCachable = requestsCachable; }
    public void incrementRequestsCachable(long delta) { this.requestsCachable += delta; }
    public long getResponsesChunkedProcessed() { return responsesChunkedProcessed; }
    public void setResponsesChunkedProcessed(long responsesChunkedProcessed) { this.responsesChunkedProcessed = responsesChunkedProcessed; }
    public void incrementResponsesChunkedProcessed(long delta) { this.responsesChunkedProcessed += delta; }
    public long getOpenConnectionCount() { return openConnectionCount; }
    public void setOpenConnectionCount(long openConnectionCount) { this.openConnectionCount = openConnectionCount; }
    public void incrementOpenConnectionCount(long delta) { this.openConnectionCount += delta; }
    public long getOpenConnectionDuration() { return openConnectionDuration; }
    public void setOpenConnectionDuration(long openConnectionDuration) { this.openConnectionDuration = openConnectionDuration; }
    public void incrementOpenConnectionDuration(long delta) { this.openConnectionDuration += delta; }
    public long getDurationMillis() { return durationMillis; }
    public void setDurationMillis(long durationMillis) { this.durationMillis = durationMillis; }
    public void incrementDurationMillis(long delta) { this.durationMillis += delta; }
    public long getDurationMillisFromCache() { return durationMillisFromCache; }
    public void setDurationMillisFromCache(long durationMillisFromCache) { this.durationMillisFromCache = durationMillisFromCache; }
    public void incrementDurationMillisFromCache(long delta) { this.durationMillisFromCache += delta; }
    public long getOriginalContentLengthFromNetwork() { return originalContentLengthFromNetwork; }
    public void setOriginalContentLengthFromNetwork(long originalContentLengthFromNetwork) { this.originalContentLengthFromNetwork = originalContentLengthFromNetwork; }
    public void incrementOriginalContentLengthFromNetwork(long delta) { this.originalContentLengthFromNetwork += delta; }
    public long getCompressedContentLengthFromNetwork() { return compressedContentLengthFromNetwork; }
    public void setCompressedContentLengthFromNetwork(long compressedContentLengthFromNetwork) { this.compressedContentLengthFromNetwork = compressedContentLengthFromNetwork; }
    public void incrementCompressedContentLengthFromNetwork(long delta) { this.compressedContentLengthFromNetwork += delta; }
    public long getCompressedRequestsTotal() { return compressedRequestsTotal; }
    public void setCompressedRequestsTotal(long compressedRequestsTotal) { this.compressedRequestsTotal = compressedRequestsTotal; }
    public void incrementCompressedRequestsTotal(long delta) { this.compressedRequestsTotal += delta; }
    public long getCompressedRequestsLargerThanOriginal() { return compressedRequestsLargerThanOriginal; }
    public void setCompressedRequestsLargerThanOriginal(long compressedRequestsLargerThanOriginal) { this.compressedRequestsLargerThanOriginal = compressedRequestsLargerThanOriginal; }
    public void incrementCompressedRequestsLargerThanOriginal(long delta) { this.compressedRequestsLargerThanOriginal += delta; }
    public long getBytesOutEncrypted() { return bytesOutEncrypted; }
    public void setBytesOutEncrypted(long bytesOutEncrypted) { this.bytesOutEncrypted = bytesOutEncrypted; }
    public void incrementBytesOutEncrypted(long delta) { this.bytesOutEncrypted += delta; }
    public long getBytesInEncrypted() { return bytesInEncrypted; }
    public void setBytesInEncrypted(long bytesInEncrypted) { this.bytesInEncrypted = bytesInEncrypted; }
    public void incrementBytesInEncrypted(long delta) { this.bytesInEncrypted += delta; }
    public long getBytesOutNonEncrypted() { return bytesOutNonEncrypted; }
    public void setBytesOutNonEncrypted(long bytesOutNonEncrypted) { this.bytesOutNonEncrypted = bytesOutNonEncrypted; }
    public void incrementBytesOutNonEncrypted(long delta) { this.bytesOutNonEncrypted += delta; }
    public long getBytesInNonEncrypted() { return bytesInNonEncrypted; }
    public void setBytesInNonEncrypted(long bytesInNonEncrypted) { this.bytesInNonEncrypted = bytesInNonEncrypted; }
    public void incrementBytesInNonEncrypted(long delta) { this.bytesInNonEncrypted += delta; }
    public long getRequestsThrottled() { return requestsThrottled; }
    public void setRequestsThrottled(long requestsThrottled) { this.requestsThrottled = requestsThrottled; }
    public void incrementRequestsThrottled(long delta) { this.requestsThrottled += delta; }
    public long getVideoSavings() { return videoSavings; }
    public void setVideoSavings(long videoSavings) { this.videoSavings = videoSavings; }
    public void incrementVideoSavings(long delta) { this.videoSavings += delta; }
    public long getDoubletapConnections() { return doubletapConnections; }
    public void setDoubletapConnections(long doubletapConnections) { this.doubletapConnections = doubletapConnections; }
    public void incrementDoubletapConnections(long delta) { this.doubletapConnections += delta; }
    public long getDoubletapWinners() { return doubletapWinners; }
    public void setDoubletapWinners(long doubletapWinners) { this.doubletapWinners = doubletapWinners; }
    public void incrementDoubletapWinners(long delta) { this.doubletapWinners += delta; }
    public long getLoadBalanceThresholdDiff() { return loadBalanceThresholdDiff; }
    public void setLoadBalanceThresholdDiff(long loadBalanceThresholdDiff) { this.loadBalanceThresholdDiff = loadBalanceThresholdDiff; }
    public void incrementLoadBalanceThresholdDiff(long delta) { this.loadBalanceThresholdDiff += delta; }
    public long getConnections() { return connections; }
    public void setConnections(long connections) { this.connections = connections; }
    public void incrementConnections(long delta) { this.connections += delta; }
    public long getDoubletapSwitches() { return doubletapSwitches; }
    public void setDoubletapSwitches(long doubletapSwitches) { this.doubletapSwitches = doubletapSwitches; }
    public void incrementDoubletapSwitches(long delta) { this.doubletapSwitches += delta; }

    @Override
    public String toString() {
        return "DomainStatisticFromClient[domain=" + domain + ", connectionType=" + connectionType + ", bytesInTotal=" + bytesInTotal
                + ", bytesOutTotal=" + bytesOutTotal + ", requests=" + requests + ", dateTimeMillis=" + dateTimeMillis
                + ", resourceActivityEntry=" + resourceActivityEntry + ", numberDaysActive=" + numberDaysActive + "]";
    }
}
