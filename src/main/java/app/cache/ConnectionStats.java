/*
 * Holds one statistics record as public mutable fields: connection context, request and byte
 * counters, timings and levels, then the domain_statistic columns with their last_post_ copies.
 * Each instance field has a getter that returns it and a setter that overwrites it, and some
 * counters in the first group also have an add method that applies a signed delta with plain +=.
 * No method validates, clamps or derives one field from another, so every total, sum or difference
 * has to be kept by the caller. Direct field assignment has the same effect as the setters.
 */
package app.cache;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class ConnectionStats {
	
    /**
     * Static, so all records share one logger; it is looked up once, when the class is
     * initialised, by this class's fully qualified name.
     */
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ConnectionStats.class.getName());
	
    /**
     * Record id starts at zero until setId is called; getId and setId read and
     * write this field.
     */
    public long id = 0;
    /**
     * Context fields for the record. The String and ConnectionType fields start null and no getter
     * supplies a default, so a caller reading getSource, getHost or getConnectionType on a record
     * that has not been filled must handle null.
     */
    public String source;
    public String host;
    /**
     * tldDomain is kept apart from host and from domain in the domain_statistic group; setting one
     * never updates the others.
     */
    public String tldDomain;
    public ConnectionType connectionType;
    public String networkName;
    public String operatorName;
    /**
     * Boolean flags read through isRoaming and isSecuredWifi; both start false. securedWifi is a
     * single flag, while unsecuredWifiSessions further down is a separate long count that is not
     * derived from it.
     */
    public boolean roaming;
    public boolean securedWifi;
    /**
     * An int throttle count with only a setter; it is independent of requestsThrottled and
     * throttledBytes, and no method here increments it.
     */
    public int throttleCount;
    /**
     * ssid is a separate field from networkId in the domain_statistic group; nothing copies one
     * into the other.
     */
    public String ssid;
    /**
     * operatorCode is an int and operatorName a String; they are set separately and never checked
     * against each other.
     */
    public int operatorCode;
    /**
     * timestamp has no unit enforced by this class and is independent of startTime, endTime,
     * createDate and updateDate.
     */
    public long timestamp;
    /**
     * From here on, counters that have an add method accumulate with +=. Example: cachedRequests
     * is 4, addCachedRequests(3) gives 7, and a later addCachedRequests(-2) gives 5, since
     * negative deltas are accepted. The setter replaces the value instead, so set then add does
     * not give the same result as add then set.
     */
    public long cachedRequests;
    /**
     * This class does not sum cachedRequests and noncachedRequests into requestsTotal; a caller
     * that adds to either one has to update requestsTotal itself if it is meant to stay their sum.
     */
    public long noncachedRequests;
    /**
     * bytesFromCache is separate from bytesOutFromCache and bytesInFromCache in the
     * domain_statistic group, and from cachedBytes below; of these, only bytesFromCache has an add
     * method.
     */
    public long bytesFromCache;
    public long bytesFromNetwork;
    /**
     * bytesTotal (with addBytesTotal) and totalBytes further down are two unrelated fields. Only
     * bytesTotal accumulates, and neither is recomputed from bytesFromCache plus bytesFromNetwork.
     */
    public long bytesTotal;
    /**
     * Request times accumulate through addCachedRequestTime and addNoncachedRequestTime. No unit
     * is enforced, and they are separate from durationMillis and durationMillisFromCache in the
     * domain_statistic group.
     */
    public long cachedRequestTime;
    public long noncachedRequestTime;
    /**
     * encryptedBytesIn is a different field from bytesInEncrypted in the domain_statistic group,
     * and bytesTotalEncrypted is not recomputed from either; updating one leaves the others
     * unchanged.
     */
    public long encryptedBytesIn;
    /**
     * hitCount and missCount accumulate through add methods, while cacheHitCount further down has
     * only a setter; they share no storage. No hit ratio is computed here; for example, 30 hits
     * and 10 misses would give 30 / 40 = 0.75 only if a caller works it out.
     */
    public long hitCount;
    public long missCount;
    /**
     * bytesSaved, like imageSavings, has an add method. totalSavedBytes, dataSaved,
     * compressionSavings and videoSavings have only setters, and none of these fields is a sum of
     * the others.
     */
    public long bytesSaved;
    public long bytesTotalEncrypted;
    /**
     * requestsTotal is not kept equal to requestsAllowed plus requestsBlocked or to any other
     * combination; each request counter changes only through its own setter or add method.
     */
    public long requestsTotal;
    public long requestsBlocked;
    /**
     * An int, unlike the long request counters, so addRequestsThrottled wraps on overflow: at
     * 2147483647, adding 1 gives -2147483648. lastPostRequestsThrottled is an int to match.
     */
    public int requestsThrottled;
    public long requestsAllowed;
    public long requestsCompleted;
    /**
     * timeoutCount, cancelCount and skipCount accumulate through add methods, while their byte
     * counterparts cancelledBytes and skippedBytes have only setters.
     */
    public long timeoutCount;
    public long cancelCount;
    public long skipCount;
    /**
     * Timing fields with only setters. sessionDuration is not computed from sessionStart, and
     * connectionDurationSec is not derived from connectionTime or from endTime minus startTime.
     * For example, startTime 1000 and endTime 4000 leave every duration field untouched until it
     * is set.
     */
    public long startTime;
    public long endTime;
    public long userTime;
    /**
     * minuteId is stored as given; nothing rounds it or ties it to timestamp.
     */
    public long minuteId;
    /**
     * monthlyBytes, weeklyBytes, dailyBytes and hourlyBytes are independent setter-only fields.
     * None is rolled up into another, and nothing resets them when a period ends.
     */
    public long monthlyBytes;
    public long totalSavedBytes;
    public long connectionDurationSec;
    public long dailyBytes;
    public long sessionStart;
    public long sessionDuration;
    public long idleTime;
    public long connectionTime;
    /**
     * compressedContentLength is a different field from compressedContentLengthFromNetwork in the
     * domain_statistic group, and compressionSavings is not derived from it or from
     * originalContentLengthFromNetwork.
     */
    public long compressedContentLength;
    public long compressionSavings;
    public long videoSavings;
    public long dataSaved;
    public long totalBytes;
    /**
     * cacheHitCount and prefetchCount have only setters; addPrefetchBytes does not increase
     * prefetchCount.
     */
    public long cacheHitCount;
    public long prefetchCount;
    /**
     * unsecuredWifiSessions is a long count with only a setter; it does not change when
     * securedWifi is set.
     */
    public long unsecuredWifiSessions;
    /**
     * bytesSent, bytesProcessed and cachedBytes have only setters and are not linked to the
     * accumulating counters above.
     */
    public long bytesSent;
    public long bytesProcessed;
    /**
     * bytesOutNonEncrypted sits in this group, while bytesOutEncrypted, bytesInEncrypted and
     * bytesInNonEncrypted sit in the domain_statistic group; lastPostBytesOutNonEncrypted is its
     * last_post_ copy.
     */
    public long bytesOutNonEncrypted;
    public long cachedBytes;
    /**
     * retryBytes accumulates through addRetryBytes, while errorBytes has only a setter, so adding
     * to errorBytes takes setErrorBytes(getErrorBytes() + delta).
     */
    public long retryBytes;
    public long errorBytes;
    /**
     * redirectCount, compressedBytes and uncompressedBytes all accumulate through add methods.
     * compressedBytes is never compared with uncompressedBytes, so nothing keeps one below the
     * other.
     */
    public long redirectCount;
    public long compressedBytes;
    public long uncompressedBytes;
    /**
     * imageBytes and imageSavings each have their own add method and are independent; imageSavings
     * is not checked against imageBytes.
     */
    public long imageBytes;
    public long imageSavings;
    /**
     * skippedBytes and cancelledBytes can only be replaced, not added to.
     */
    public long skippedBytes;
    public long cancelledBytes;
    public long weeklyBytes;
    public long hourlyBytes;
    /**
     * bandwidth and peakBandwidth are separate setter-only fields, and setting bandwidth above
     * peakBandwidth does not raise peakBandwidth. Example: with peakBandwidth at 500,
     * setBandwidth(800) leaves peakBandwidth at 500.
     */
    public long bandwidth;
    /**
     * An int counter with addRetryCount. maxRetries is only stored, and addRetryCount never
     * compares against it, so retryCount can pass maxRetries; for example, 3 + 2 gives 5 with
     * maxRetries at 3.
     */
    public int retryCount;
    public long prefetchBytes;
    public int maxRetries;
    /**
     * latency is stored as given; no unit is enforced and it is not averaged across calls.
     */
    public long latency;
    /**
     * optimizationLevel and protectionLevel are ints taken without a range check.
     */
    public int optimizationLevel;
    public int protectionLevel;
    /**
     * Last connection type is stored apart from connectionType and is not updated when connectionType changes.
     */
    public ConnectionType lastCxType;
    /**
     * An int counter with addErrorCount, so it wraps like requestsThrottled past 2147483647.
     */
    public int errorCount;
    /**
     * deadline, sourceCode and activeConnections are ints with only setters. No method here raises
     * or lowers activeConnections, so callers must set the current value.
     */
    public int deadline;
    public int sourceCode;
    public int activeConnections;
    /**
     * blockedBytes and throttledBytes accumulate through add methods. uploadBytes and
     * downloadBytes have only setters and are not summed into bytesTotal or totalBytes.
     */
    public long blockedBytes;
    public long uploadBytes;
    public long throttledBytes;
    public long downloadBytes;
    /**
     * repeatResponseBytes and repeatResponseCount each accumulate through their own add method,
     * and adding bytes does not increase the count. One repeat of 1200 bytes therefore needs
     * addRepeatResponseBytes(1200) and addRepeatResponseCount(1).
     */
    public long repeatResponseBytes;
    public long peakBandwidth;
    /**
     * Strings that start null. serverRegionHost pairs by name with serverRegionPort in the
     * domain_statistic group, but the two are set separately.
     */
    public String userAgent;
    public String serverRegionHost;
    public String referrerDomain;
    public long repeatResponseCount;

    /**
     * The domain_statistic columns: the counters, their last_post_ copies (the values at the last
     * successful post to the console) and the row's dates. networkAccessPointRowId is the
     * network_access_point row; apType, networkAccessPointId and networkId are copied from it
     * before posting.
     */
    public String domain;
    /**
     * statSource and statSourceName are separate Strings, and statSource is independent of source
     * above; setting one never fills another.
     */
    public String statSource;
    public String statSourceName;
    /**
     * connectionSubType is a String and is not derived from connectionType or activeNetwork.
     */
    public String connectionSubType;
    /**
     * Flags read through isTunnelled and isDomainCached; both start false.
     */
    public boolean tunnelled;
    public String operatingMode;
    public boolean domainCached;
    /**
     * An int port with no range check; it is 0 until set.
     */
    public int serverRegionPort;
    /**
     * No domain_statistic counter has an add method, so each one changes only through its setter
     * or direct assignment. Accumulating takes get, add and set, e.g.
     * setBytesInTotal(getBytesInTotal() + 512).
     */
    public long bytesInTotal;
    public long bytesInCachable;
    public long bytesOutTotal;
    public long bytesOutCachable;
    /**
     * bytesOutFromCache and bytesInFromCache are never compared with bytesOutTotal or
     * bytesInTotal, so nothing keeps a cache count at or below its total.
     */
    public long bytesOutFromCache;
    public long bytesInFromCache;
    /**
     * requestsCachable and requestsServedFromCache have last_post_ copies in
     * lastPostRequestsCachable and lastPostRequestsServedFromCache. The first group's
     * requestsTotal and requestsBlocked also have copies here.
     */
    public long requestsCachable;
    public long requestsServedFromCache;
    public long doubletappedConnections;
    public long responsesChunkedProcessed;
    public long bytesInFromNetworkChunkedProcessed;
    /**
     * openConnectionsCount and openConnectionsDuration are longs set independently; this class
     * never divides the duration by the count.
     */
    public long openConnectionsCount;
    public long openConnectionsDuration;
    /**
     * durationMillis and durationMillisFromCache are separate; the cached share is not subtracted
     * from the total or checked against it.
     */
    public long durationMillis;
    public long durationMillisFromCache;
    /**
     * The encrypted and non-encrypted byte splits are not summed into bytesInTotal or
     * bytesOutTotal. For example, bytesInEncrypted 300 and bytesInNonEncrypted 200 leave
     * bytesInTotal at whatever was last set, not 500.
     */
    public long bytesOutEncrypted;
    public long bytesInEncrypted;
    public long bytesInNonEncrypted;
    /**
     * compressedContentLengthFromNetwork is never compared with originalContentLengthFromNetwork,
     * and compressedRequestsLargerThanOriginal is not counted from them, so a caller must maintain
     * it.
     */
    public long originalContentLengthFromNetwork;
    public long compressedContentLengthFromNetwork;
    public long compressedRequestsTotal;
    public long compressedRequestsLargerThanOriginal;
    /**
     * videoThrottleRate is an int with no range check and, unlike videoSavings, has no last_post_
     * copy.
     */
    public int videoThrottleRate;
    public long forwardedRequestsTotal;
    /**
     * activeNetwork is a third ConnectionType field besides connectionType and lastCxType; each is
     * set on its own and starts null.
     */
    public ConnectionType activeNetwork;
    /**
     * doubletapWinners is an int with an int copy in lastPostDoubletapWinners. signalLevel and
     * bondMode are ints with no last_post_ copy.
     */
    public int doubletapWinners;
    public int signalLevel;
    public int bondMode;
    /**
     * lbThresholdDiff, connections and dtSwitches have last_post_ copies, while dnsLookups has
     * none.
     */
    public long lbThresholdDiff;
    public long connections;
    public long dtSwitches;
    public long dnsLookups;
    /**
     * Dates stored as plain longs with no ordering check. updateDate is not touched when another
     * setter runs, and postToMmcDate does not move when attemptPostToMmcDate is set.
     */
    public long createDate;
    public long updateDate;
    public long postToMmcDate;
    public long attemptPostToMmcDate;
    /**
     * Stays 0 until set, which is also what an unset long reads as, so the value alone cannot tell
     * an unset link from a row id of 0.
     */
    public long networkAccessPointRowId;
    public String apType;
    public String networkAccessPointId;
    public String networkId;
    /**
     * Nothing in this class copies the live counters into these fields or subtracts them. A caller
     * working out the change since the last post does it by hand; for example, bytesInTotal 5000
     * minus lastPostBytesInTotal 3200 gives 1800.
     */
    public long lastPostBytesInTotal;
    public long lastPostBytesInCachable;
    public long lastPostBytesOutTotal;
    public long lastPostBytesOutCachable;
    public long lastPostBytesOutFromCache;
    public long lastPostBytesInFromCache;
    public long lastPostRequestsTotal;
    public long lastPostRequestsBlocked;
    public long lastPostRequestsCachable;
    public long lastPostRequestsServedFromCache;
    public long lastPostDoubletappedConnections;
    public long lastPostResponsesChunkedProcessed;
    public long lastPostBytesInFromNetworkChunkedProcessed;
    public long lastPostOpenConnectionsCount;
    public long lastPostOpenConnectionsDuration;
    public long lastPostDurationMillis;
    public long lastPostDurationMillisFromCache;
    /**
     * Copy of bytesOutNonEncrypted, which lives in the first group rather than beside the other
     * encrypted splits.
     */
    public long lastPostBytesOutEncrypted;
    public long lastPostBytesInEncrypted;
    public long lastPostBytesOutNonEncrypted;
    public long lastPostBytesInNonEncrypted;
    public long lastPostOriginalContentLengthFromNetwork;
    public long lastPostCompressedContentLengthFromNetwork;
    public long lastPostCompressedRequestsTotal;
    public long lastPostCompressedRequestsLargerThanOriginal;
    /**
     * An int to match requestsThrottled; of the other last_post_ counters, only
     * lastPostDoubletapWinners is also an int, and the rest are long.
     */
    public int lastPostRequestsThrottled;
    public long lastPostVideoSavings;
    public long lastPostForwardedRequestsTotal;
    public int lastPostDoubletapWinners;
    public long lastPostLbThresholdDiff;
    public long lastPostConnections;
    public long lastPostDtSwitches;

    /**
     * The domain_statistic row id (_id).
     */
    public long getId() {
        return id;
    }

    /**
     * Overwrites the row id with no check, so any value, including 0 or a negative one, is kept as
     * given.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getStatSource() {
        return statSource;
    }

    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    public String getStatSourceName() {
        return statSourceName;
    }

    public void setStatSourceName(String statSourceName) {
        this.statSourceName = statSourceName;
    }

    public String getConnectionSubType() {
        return connectionSubType;
    }

    public void setConnectionSubType(String connectionSubType) {
        this.connectionSubType = connectionSubType;
    }

    public boolean isTunnelled() {
        return tunnelled;
    }

    public void setTunnelled(boolean tunnelled) {
        this.tunnelled = tunnelled;
    }

    public String getOperatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(String operatingMode) {
        this.operatingMode = operatingMode;
    }

    public boolean isDomainCached() {
        return domainCached;
    }

    public void setDomainCached(boolean domainCached) {
        this.domainCached = domainCached;
    }

    public int getServerRegionPort() {
        return serverRegionPort;
    }

    public void setServerRegionPort(int serverRegionPort) {
        this.serverRegionPort = serverRegionPort;
    }

    public long getBytesInTotal() {
        return bytesInTotal;
    }

    public void setBytesInTotal(long bytesInTotal) {
        this.bytesInTotal = bytesInTotal;
    }

    public long getBytesInCachable() {
        return bytesInCachable;
    }

    public void setBytesInCachable(long bytesInCachable) {
        this.bytesInCachable = bytesInCachable;
    }

    public long getBytesOutTotal() {
        return bytesOutTotal;
    }

    public void setBytesOutTotal(long bytesOutTotal) {
        this.bytesOutTotal = bytesOutTotal;
    }

    public long getBytesOutCachable() {
        return bytesOutCachable;
    }

    public void setBytesOutCachable(long bytesOutCachable) {
        this.bytesOutCachable = bytesOutCachable;
    }

    public long getBytesOutFromCache() {
        return bytesOutFromCache;
    }

    public void setBytesOutFromCache(long bytesOutFromCache) {
        this.bytesOutFromCache = bytesOutFromCache;
    }

    public long getBytesInFromCache() {
        return bytesInFromCache;
    }

    public void setBytesInFromCache(long bytesInFromCache) {
        this.bytesInFromCache = bytesInFromCache;
    }

    public long getRequestsCachable() {
        return requestsCachable;
    }

    public void setRequestsCachable(long requestsCachable) {
        this.requestsCachable = requestsCachable;
    }

    public long getRequestsServedFromCache() {
        return requestsServedFromCache;
    }

    public void setRequestsServedFromCache(long requestsServedFromCache) {
        this.requestsServedFromCache = requestsServedFromCache;
    }

    public long getDoubletappedConnections() {
        return doubletappedConnections;
    }

    public void setDoubletappedConnections(long doubletappedConnections) {
        this.doubletappedConnections = doubletappedConnections;
    }

    public long getResponsesChunkedProcessed() {
        return responsesChunkedProcessed;
    }

    public void setResponsesChunkedProcessed(long responsesChunkedProcessed) {
        this.responsesChunkedProcessed = responsesChunkedProcessed;
    }

    public long getBytesInFromNetworkChunkedProcessed() {
        return bytesInFromNetworkChunkedProcessed;
    }

    public void setBytesInFromNetworkChunkedProcessed(long bytesInFromNetworkChunkedProcessed) {
        this.bytesInFromNetworkChunkedProcessed = bytesInFromNetworkChunkedProcessed;
    }

    public long getOpenConnectionsCount() {
        return openConnectionsCount;
    }

    public void setOpenConnectionsCount(long openConnectionsCount) {
        this.openConnectionsCount = openConnectionsCount;
    }

    public long getOpenConnectionsDuration() {
        return openConnectionsDuration;
    }

    public void setOpenConnectionsDuration(long openConnectionsDuration) {
        this.openConnectionsDuration = openConnectionsDuration;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getDurationMillisFromCache() {
        return durationMillisFromCache;
    }

    public void setDurationMillisFromCache(long durationMillisFromCache) {
        this.durationMillisFromCache = durationMillisFromCache;
    }

    public long getBytesOutEncrypted() {
        return bytesOutEncrypted;
    }

    public void setBytesOutEncrypted(long bytesOutEncrypted) {
        this.bytesOutEncrypted = bytesOutEncrypted;
    }

    public long getBytesInEncrypted() {
        return bytesInEncrypted;
    }

    public void setBytesInEncrypted(long bytesInEncrypted) {
        this.bytesInEncrypted = bytesInEncrypted;
    }

    public long getBytesInNonEncrypted() {
        return bytesInNonEncrypted;
    }

    public void setBytesInNonEncrypted(long bytesInNonEncrypted) {
        this.bytesInNonEncrypted = bytesInNonEncrypted;
    }

    public long getOriginalContentLengthFromNetwork() {
        return originalContentLengthFromNetwork;
    }

    public void setOriginalContentLengthFromNetwork(long originalContentLengthFromNetwork) {
        this.originalContentLengthFromNetwork = originalContentLengthFromNetwork;
    }

    public long getCompressedContentLengthFromNetwork() {
        return compressedContentLengthFromNetwork;
    }

    public void setCompressedContentLengthFromNetwork(long compressedContentLengthFromNetwork) {
        this.compressedContentLengthFromNetwork = compressedContentLengthFromNetwork;
    }

    public long getCompressedRequestsTotal() {
        return compressedRequestsTotal;
    }

    public void setCompressedRequestsTotal(long compressedRequestsTotal) {
        this.compressedRequestsTotal = compressedRequestsTotal;
    }

    public long getCompressedRequestsLargerThanOriginal() {
        return compressedRequestsLargerThanOriginal;
    }

    public void setCompressedRequestsLargerThanOriginal(long compressedRequestsLargerThanOriginal) {
        this.compressedRequestsLargerThanOriginal = compressedRequestsLargerThanOriginal;
    }

    public int getVideoThrottleRate() {
        return videoThrottleRate;
    }

    public void setVideoThrottleRate(int videoThrottleRate) {
        this.videoThrottleRate = videoThrottleRate;
    }

    public long getForwardedRequestsTotal() {
        return forwardedRequestsTotal;
    }

    public void setForwardedRequestsTotal(long forwardedRequestsTotal) {
        this.forwardedRequestsTotal = forwardedRequestsTotal;
    }

    public ConnectionType getActiveNetwork() {
        return activeNetwork;
    }

    /**
     * Replaces activeNetwork only; a null argument is accepted and stored.
     */
    public void setActiveNetwork(ConnectionType activeNetwork) {
        this.activeNetwork = activeNetwork;
    }

    public int getDoubletapWinners() {
        return doubletapWinners;
    }

    public void setDoubletapWinners(int doubletapWinners) {
        this.doubletapWinners = doubletapWinners;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getBondMode() {
        return bondMode;
    }

    public void setBondMode(int bondMode) {
        this.bondMode = bondMode;
    }

    public long getLbThresholdDiff() {
        return lbThresholdDiff;
    }

    public void setLbThresholdDiff(long lbThresholdDiff) {
        this.lbThresholdDiff = lbThresholdDiff;
    }

    public long getConnections() {
        return connections;
    }

    public void setConnections(long connections) {
        this.connections = connections;
    }

    public long getDtSwitches() {
        return dtSwitches;
    }

    public void setDtSwitches(long dtSwitches) {
        this.dtSwitches = dtSwitches;
    }

    public long getDnsLookups() {
        return dnsLookups;
    }

    public void setDnsLookups(long dnsLookups) {
        this.dnsLookups = dnsLookups;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public long getPostToMmcDate() {
        return postToMmcDate;
    }

    /**
     * attemptPostToMmcDate is not changed by this call; each date has its own setter.
     */
    public void setPostToMmcDate(long postToMmcDate) {
        this.postToMmcDate = postToMmcDate;
    }

    public long getAttemptPostToMmcDate() {
        return attemptPostToMmcDate;
    }

    public void setAttemptPostToMmcDate(long attemptPostToMmcDate) {
        this.attemptPostToMmcDate = attemptPostToMmcDate;
    }

    public long getNetworkAccessPointRowId() {
        return networkAccessPointRowId;
    }

    public void setNetworkAccessPointRowId(long networkAccessPointRowId) {
        this.networkAccessPointRowId = networkAccessPointRowId;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public String getNetworkAccessPointId() {
        return networkAccessPointId;
    }

    public void setNetworkAccessPointId(String networkAccessPointId) {
        this.networkAccessPointId = networkAccessPointId;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public long getLastPostBytesInTotal() {
        return lastPostBytesInTotal;
    }

    /**
     * Overwrites the copy only; bytesInTotal itself is not reset or changed.
     */
    public void setLastPostBytesInTotal(long lastPostBytesInTotal) {
        this.lastPostBytesInTotal = lastPostBytesInTotal;
    }

    public long getLastPostBytesInCachable() {
        return lastPostBytesInCachable;
    }

    public void setLastPostBytesInCachable(long lastPostBytesInCachable) {
        this.lastPostBytesInCachable = lastPostBytesInCachable;
    }

    public long getLastPostBytesOutTotal() {
        return lastPostBytesOutTotal;
    }

    public void setLastPostBytesOutTotal(long lastPostBytesOutTotal) {
        this.lastPostBytesOutTotal = lastPostBytesOutTotal;
    }

    public long getLastPostBytesOutCachable() {
        return lastPostBytesOutCachable;
    }

    public void setLastPostBytesOutCachable(long lastPostBytesOutCachable) {
        this.lastPostBytesOutCachable = lastPostBytesOutCachable;
    }

    public long getLastPostBytesOutFromCache() {
        return lastPostBytesOutFromCache;
    }

    public void setLastPostBytesOutFromCache(long lastPostBytesOutFromCache) {
        this.lastPostBytesOutFromCache = lastPostBytesOutFromCache;
    }

    public long getLastPostBytesInFromCache() {
        return lastPostBytesInFromCache;
    }

    public void setLastPostBytesInFromCache(long lastPostBytesInFromCache) {
        this.lastPostBytesInFromCache = lastPostBytesInFromCache;
    }

    public long getLastPostRequestsTotal() {
        return lastPostRequestsTotal;
    }

    public void setLastPostRequestsTotal(long lastPostRequestsTotal) {
        this.lastPostRequestsTotal = lastPostRequestsTotal;
    }

    public long getLastPostRequestsBlocked() {
        return lastPostRequestsBlocked;
    }

    public void setLastPostRequestsBlocked(long lastPostRequestsBlocked) {
        this.lastPostRequestsBlocked = lastPostRequestsBlocked;
    }

    public long getLastPostRequestsCachable() {
        return lastPostRequestsCachable;
    }

    public void setLastPostRequestsCachable(long lastPostRequestsCachable) {
        this.lastPostRequestsCachable = lastPostRequestsCachable;
    }

    public long getLastPostRequestsServedFromCache() {
        return lastPostRequestsServedFromCache;
    }

    public void setLastPostRequestsServedFromCache(long lastPostRequestsServedFromCache) {
        this.lastPostRequestsServedFromCache = lastPostRequestsServedFromCache;
    }

    public long getLastPostDoubletappedConnections() {
        return lastPostDoubletappedConnections;
    }

    public void setLastPostDoubletappedConnections(long lastPostDoubletappedConnections) {
        this.lastPostDoubletappedConnections = lastPostDoubletappedConnections;
    }

    public long getLastPostResponsesChunkedProcessed() {
        return lastPostResponsesChunkedProcessed;
    }

    public void setLastPostResponsesChunkedProcessed(long lastPostResponsesChunkedProcessed) {
        this.lastPostResponsesChunkedProcessed = lastPostResponsesChunkedProcessed;
    }

    public long getLastPostBytesInFromNetworkChunkedProcessed() {
        return lastPostBytesInFromNetworkChunkedProcessed;
    }

    public void setLastPostBytesInFromNetworkChunkedProcessed(long lastPostBytesInFromNetworkChunkedProcessed) {
        this.lastPostBytesInFromNetworkChunkedProcessed = lastPostBytesInFromNetworkChunkedProcessed;
    }

    public long getLastPostOpenConnectionsCount() {
        return lastPostOpenConnectionsCount;
    }

    public void setLastPostOpenConnectionsCount(long lastPostOpenConnectionsCount) {
        this.lastPostOpenConnectionsCount = lastPostOpenConnectionsCount;
    }

    public long getLastPostOpenConnectionsDuration() {
        return lastPostOpenConnectionsDuration;
    }

    public void setLastPostOpenConnectionsDuration(long lastPostOpenConnectionsDuration) {
        this.lastPostOpenConnectionsDuration = lastPostOpenConnectionsDuration;
    }

    public long getLastPostDurationMillis() {
        return lastPostDurationMillis;
    }

    public void setLastPostDurationMillis(long lastPostDurationMillis) {
        this.lastPostDurationMillis = lastPostDurationMillis;
    }

    public long getLastPostDurationMillisFromCache() {
        return lastPostDurationMillisFromCache;
    }

    public void setLastPostDurationMillisFromCache(long lastPostDurationMillisFromCache) {
        this.lastPostDurationMillisFromCache = lastPostDurationMillisFromCache;
    }

    public long getLastPostBytesOutEncrypted() {
        return lastPostBytesOutEncrypted;
    }

    public void setLastPostBytesOutEncrypted(long lastPostBytesOutEncrypted) {
        this.lastPostBytesOutEncrypted = lastPostBytesOutEncrypted;
    }

    public long getLastPostBytesInEncrypted() {
        return lastPostBytesInEncrypted;
    }

    public void setLastPostBytesInEncrypted(long lastPostBytesInEncrypted) {
        this.lastPostBytesInEncrypted = lastPostBytesInEncrypted;
    }

    public long getLastPostBytesOutNonEncrypted() {
        return lastPostBytesOutNonEncrypted;
    }

    public void setLastPostBytesOutNonEncrypted(long lastPostBytesOutNonEncrypted) {
        this.lastPostBytesOutNonEncrypted = lastPostBytesOutNonEncrypted;
    }

    public long getLastPostBytesInNonEncrypted() {
        return lastPostBytesInNonEncrypted;
    }

    public void setLastPostBytesInNonEncrypted(long lastPostBytesInNonEncrypted) {
        this.lastPostBytesInNonEncrypted = lastPostBytesInNonEncrypted;
    }

    public long getLastPostOriginalContentLengthFromNetwork() {
        return lastPostOriginalContentLengthFromNetwork;
    }

    public void setLastPostOriginalContentLengthFromNetwork(long lastPostOriginalContentLengthFromNetwork) {
        this.lastPostOriginalContentLengthFromNetwork = lastPostOriginalContentLengthFromNetwork;
    }

    public long getLastPostCompressedContentLengthFromNetwork() {
        return lastPostCompressedContentLengthFromNetwork;
    }

    public void setLastPostCompressedContentLengthFromNetwork(long lastPostCompressedContentLengthFromNetwork) {
        this.lastPostCompressedContentLengthFromNetwork = lastPostCompressedContentLengthFromNetwork;
    }

    public long getLastPostCompressedRequestsTotal() {
        return lastPostCompressedRequestsTotal;
    }

    public void setLastPostCompressedRequestsTotal(long lastPostCompressedRequestsTotal) {
        this.lastPostCompressedRequestsTotal = lastPostCompressedRequestsTotal;
    }

    public long getLastPostCompressedRequestsLargerThanOriginal() {
        return lastPostCompressedRequestsLargerThanOriginal;
    }

    public void setLastPostCompressedRequestsLargerThanOriginal(long lastPostCompressedRequestsLargerThanOriginal) {
        this.lastPostCompressedRequestsLargerThanOriginal = lastPostCompressedRequestsLargerThanOriginal;
    }

    public int getLastPostRequestsThrottled() {
        return lastPostRequestsThrottled;
    }

    public void setLastPostRequestsThrottled(int lastPostRequestsThrottled) {
        this.lastPostRequestsThrottled = lastPostRequestsThrottled;
    }

    public long getLastPostVideoSavings() {
        return lastPostVideoSavings;
    }

    public void setLastPostVideoSavings(long lastPostVideoSavings) {
        this.lastPostVideoSavings = lastPostVideoSavings;
    }

    public long getLastPostForwardedRequestsTotal() {
        return lastPostForwardedRequestsTotal;
    }

    public void setLastPostForwardedRequestsTotal(long lastPostForwardedRequestsTotal) {
        this.lastPostForwardedRequestsTotal = lastPostForwardedRequestsTotal;
    }

    public int getLastPostDoubletapWinners() {
        return lastPostDoubletapWinners;
    }

    public void setLastPostDoubletapWinners(int lastPostDoubletapWinners) {
        this.lastPostDoubletapWinners = lastPostDoubletapWinners;
    }

    public long getLastPostLbThresholdDiff() {
        return lastPostLbThresholdDiff;
    }

    public void setLastPostLbThresholdDiff(long lastPostLbThresholdDiff) {
        this.lastPostLbThresholdDiff = lastPostLbThresholdDiff;
    }

    public long getLastPostConnections() {
        return lastPostConnections;
    }

    public void setLastPostConnections(long lastPostConnections) {
        this.lastPostConnections = lastPostConnections;
    }

    public long getLastPostDtSwitches() {
        return lastPostDtSwitches;
    }

    public void setLastPostDtSwitches(long lastPostDtSwitches) {
        this.lastPostDtSwitches = lastPostDtSwitches;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTldDomain() {
        return tldDomain;
    }

    public void setTldDomain(String tldDomain) {
        this.tldDomain = tldDomain;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public boolean isSecuredWifi() {
        return securedWifi;
    }

    public void setSecuredWifi(boolean securedWifi) {
        this.securedWifi = securedWifi;
    }

    public int getThrottleCount() {
        return throttleCount;
    }

    public void setThrottleCount(int throttleCount) {
        this.throttleCount = throttleCount;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(int operatorCode) {
        this.operatorCode = operatorCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stores any long, including 0 or a negative value, as given.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getCachedRequests() {
        return cachedRequests;
    }

    public void setCachedRequests(long cachedRequests) {
        this.cachedRequests = cachedRequests;
    }

    /**
     * Plain += with no overflow check: a long at 9223372036854775807 plus 1 becomes
     * -9223372036854775808.
     */
    public void addCachedRequests(long value) {
        cachedRequests += value;
    }

    public long getNoncachedRequests() {
        return noncachedRequests;
    }

    public void setNoncachedRequests(long noncachedRequests) {
        this.noncachedRequests = noncachedRequests;
    }

    public void addNoncachedRequests(long value) {
        noncachedRequests += value;
    }

    public long getBytesFromCache() {
        return bytesFromCache;
    }

    public void setBytesFromCache(long bytesFromCache) {
        this.bytesFromCache = bytesFromCache;
    }

    /**
     * Adds to bytesFromCache only. bytesFromNetwork, bytesTotal and the domain_statistic cache
     * counters keep their values, so bytes served from cache that should count toward bytesTotal
     * need addBytesTotal as well.
     */
    public void addBytesFromCache(long value) {
        bytesFromCache += value;
    }

    public long getBytesFromNetwork() {
        return bytesFromNetwork;
    }

    public void setBytesFromNetwork(long bytesFromNetwork) {
        this.bytesFromNetwork = bytesFromNetwork;
    }

    /**
     * Adds to bytesFromNetwork only. For example, 1000 bytes from cache and 4000 from network give
     * a bytesTotal of 5000 only if addBytesTotal(1000) and addBytesTotal(4000) are also called, or
     * if bytesTotal is set to 5000.
     */
    public void addBytesFromNetwork(long value) {
        bytesFromNetwork += value;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    /**
     * Adds to bytesTotal only; totalBytes is left as it was.
     */
    public void addBytesTotal(long value) {
        bytesTotal += value;
    }

    public long getCachedRequestTime() {
        return cachedRequestTime;
    }

    public void setCachedRequestTime(long cachedRequestTime) {
        this.cachedRequestTime = cachedRequestTime;
    }

    public void addCachedRequestTime(long value) {
        cachedRequestTime += value;
    }

    public long getNoncachedRequestTime() {
        return noncachedRequestTime;
    }

    public void setNoncachedRequestTime(long noncachedRequestTime) {
        this.noncachedRequestTime = noncachedRequestTime;
    }

    public void addNoncachedRequestTime(long value) {
        noncachedRequestTime += value;
    }

    public long getEncryptedBytesIn() {
        return encryptedBytesIn;
    }

    public void setEncryptedBytesIn(long encryptedBytesIn) {
        this.encryptedBytesIn = encryptedBytesIn;
    }

    /**
     * Adds to encryptedBytesIn only; bytesInEncrypted and bytesTotalEncrypted are unchanged.
     */
    public void addEncryptedBytesIn(long value) {
        encryptedBytesIn += value;
    }

    public long getHitCount() {
        return hitCount;
    }

    public void setHitCount(long hitCount) {
        this.hitCount = hitCount;
    }

    public void addHitCount(long value) {
        hitCount += value;
    }

    public long getMissCount() {
        return missCount;
    }

    public void setMissCount(long missCount) {
        this.missCount = missCount;
    }

    public void addMissCount(long value) {
        missCount += value;
    }

    public long getBytesSaved() {
        return bytesSaved;
    }

    public void setBytesSaved(long bytesSaved) {
        this.bytesSaved = bytesSaved;
    }

    /**
     * Adds to bytesSaved only; totalSavedBytes and dataSaved are not touched.
     */
    public void addBytesSaved(long value) {
        bytesSaved += value;
    }

    public long getBytesTotalEncrypted() {
        return bytesTotalEncrypted;
    }

    public void setBytesTotalEncrypted(long bytesTotalEncrypted) {
        this.bytesTotalEncrypted = bytesTotalEncrypted;
    }

    public void addBytesTotalEncrypted(long value) {
        bytesTotalEncrypted += value;
    }

    public long getRequestsTotal() {
        return requestsTotal;
    }

    public void setRequestsTotal(long requestsTotal) {
        this.requestsTotal = requestsTotal;
    }

    /**
     * requestsTotal changes only here or through setRequestsTotal; the other add methods do not
     * touch it.
     */
    public void addRequestsTotal(long value) {
        requestsTotal += value;
    }

    public long getRequestsBlocked() {
        return requestsBlocked;
    }

    public void setRequestsBlocked(long requestsBlocked) {
        this.requestsBlocked = requestsBlocked;
    }

    /**
     * A long += with no check against requestsTotal, so blocked requests can outnumber the total
     * if callers add only here.
     */
    public void addRequestsBlocked(long value) {
        requestsBlocked += value;
    }

    public int getRequestsThrottled() {
        return requestsThrottled;
    }

    public void setRequestsThrottled(int requestsThrottled) {
        this.requestsThrottled = requestsThrottled;
    }

    /**
     * Adds an int delta to the int field; the sum is not widened to long, so it wraps past
     * 2147483647.
     */
    public void addRequestsThrottled(int value) {
        requestsThrottled += value;
    }

    public long getRequestsAllowed() {
        return requestsAllowed;
    }

    public void setRequestsAllowed(long requestsAllowed) {
        this.requestsAllowed = requestsAllowed;
    }

    /**
     * Adds to requestsAllowed only; requestsBlocked and requestsTotal stay unchanged.
     */
    public void addRequestsAllowed(long value) {
        requestsAllowed += value;
    }

    public long getRequestsCompleted() {
        return requestsCompleted;
    }

    public void setRequestsCompleted(long requestsCompleted) {
        this.requestsCompleted = requestsCompleted;
    }

    public void addRequestsCompleted(long value) {
        requestsCompleted += value;
    }

    public long getTimeoutCount() {
        return timeoutCount;
    }

    public void setTimeoutCount(long timeoutCount) {
        this.timeoutCount = timeoutCount;
    }

    public void addTimeoutCount(long value) {
        timeoutCount += value;
    }

    public long getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(long cancelCount) {
        this.cancelCount = cancelCount;
    }

    public void addCancelCount(long value) {
        cancelCount += value;
    }

    public long getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(long skipCount) {
        this.skipCount = skipCount;
    }

    public void addSkipCount(long value) {
        skipCount += value;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUserTime() {
        return userTime;
    }

    public void setUserTime(long userTime) {
        this.userTime = userTime;
    }

    public long getMinuteId() {
        return minuteId;
    }

    public void setMinuteId(long minuteId) {
        this.minuteId = minuteId;
    }

    public long getMonthlyBytes() {
        return monthlyBytes;
    }

    public void setMonthlyBytes(long monthlyBytes) {
        this.monthlyBytes = monthlyBytes;
    }

    public long getTotalSavedBytes() {
        return totalSavedBytes;
    }

    public void setTotalSavedBytes(long totalSavedBytes) {
        this.totalSavedBytes = totalSavedBytes;
    }

    public long getConnectionDurationSec() {
        return connectionDurationSec;
    }

    public void setConnectionDurationSec(long connectionDurationSec) {
        this.connectionDurationSec = connectionDurationSec;
    }

    public long getDailyBytes() {
        return dailyBytes;
    }

    public void setDailyBytes(long dailyBytes) {
        this.dailyBytes = dailyBytes;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public long getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
    }

    public long getCompressedContentLength() {
        return compressedContentLength;
    }

    public void setCompressedContentLength(long compressedContentLength) {
        this.compressedContentLength = compressedContentLength;
    }

    public long getCompressionSavings() {
        return compressionSavings;
    }

    public void setCompressionSavings(long compressionSavings) {
        this.compressionSavings = compressionSavings;
    }

    public long getVideoSavings() {
        return videoSavings;
    }

    public void setVideoSavings(long videoSavings) {
        this.videoSavings = videoSavings;
    }

    public long getDataSaved() {
        return dataSaved;
    }

    public void setDataSaved(long dataSaved) {
        this.dataSaved = dataSaved;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCacheHitCount() {
        return cacheHitCount;
    }

    public void setCacheHitCount(long cacheHitCount) {
        this.cacheHitCount = cacheHitCount;
    }

    public long getPrefetchCount() {
        return prefetchCount;
    }

    public void setPrefetchCount(long prefetchCount) {
        this.prefetchCount = prefetchCount;
    }

    public long getUnsecuredWifiSessions() {
        return unsecuredWifiSessions;
    }

    public void setUnsecuredWifiSessions(long unsecuredWifiSessions) {
        this.unsecuredWifiSessions = unsecuredWifiSessions;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesProcessed() {
        return bytesProcessed;
    }

    public void setBytesProcessed(long bytesProcessed) {
        this.bytesProcessed = bytesProcessed;
    }

    public long getBytesOutNonEncrypted() {
        return bytesOutNonEncrypted;
    }

    public void setBytesOutNonEncrypted(long bytesOutNonEncrypted) {
        this.bytesOutNonEncrypted = bytesOutNonEncrypted;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public void setCachedBytes(long cachedBytes) {
        this.cachedBytes = cachedBytes;
    }

    public long getRetryBytes() {
        return retryBytes;
    }

    public void setRetryBytes(long retryBytes) {
        this.retryBytes = retryBytes;
    }

    /**
     * Adds to retryBytes only; retryCount needs its own addRetryCount call.
     */
    public void addRetryBytes(long value) {
        retryBytes += value;
    }

    public long getErrorBytes() {
        return errorBytes;
    }

    public void setErrorBytes(long errorBytes) {
        this.errorBytes = errorBytes;
    }

    public long getRedirectCount() {
        return redirectCount;
    }

    public void setRedirectCount(long redirectCount) {
        this.redirectCount = redirectCount;
    }

    public void addRedirectCount(long value) {
        redirectCount += value;
    }

    public long getCompressedBytes() {
        return compressedBytes;
    }

    public void setCompressedBytes(long compressedBytes) {
        this.compressedBytes = compressedBytes;
    }

    public void addCompressedBytes(long value) {
        compressedBytes += value;
    }

    public long getUncompressedBytes() {
        return uncompressedBytes;
    }

    public void setUncompressedBytes(long uncompressedBytes) {
        this.uncompressedBytes = uncompressedBytes;
    }

    public void addUncompressedBytes(long value) {
        uncompressedBytes += value;
    }

    public long getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(long imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void addImageBytes(long value) {
        imageBytes += value;
    }

    public long getImageSavings() {
        return imageSavings;
    }

    public void setImageSavings(long imageSavings) {
        this.imageSavings = imageSavings;
    }

    /**
     * Adds to imageSavings without checking it against imageBytes.
     */
    public void addImageSavings(long value) {
        imageSavings += value;
    }

    public long getSkippedBytes() {
        return skippedBytes;
    }

    public void setSkippedBytes(long skippedBytes) {
        this.skippedBytes = skippedBytes;
    }

    public long getCancelledBytes() {
        return cancelledBytes;
    }

    public void setCancelledBytes(long cancelledBytes) {
        this.cancelledBytes = cancelledBytes;
    }

    public long getWeeklyBytes() {
        return weeklyBytes;
    }

    public void setWeeklyBytes(long weeklyBytes) {
        this.weeklyBytes = weeklyBytes;
    }

    public long getHourlyBytes() {
        return hourlyBytes;
    }

    public void setHourlyBytes(long hourlyBytes) {
        this.hourlyBytes = hourlyBytes;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Adds an int delta; maxRetries is not consulted.
     */
    public void addRetryCount(int value) {
        retryCount += value;
    }

    public long getPrefetchBytes() {
        return prefetchBytes;
    }

    public void setPrefetchBytes(long prefetchBytes) {
        this.prefetchBytes = prefetchBytes;
    }

    /**
     * Adds bytes only; prefetchCount is unchanged.
     */
    public void addPrefetchBytes(long value) {
        prefetchBytes += value;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public long getLatency() {
        return latency;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    public int getOptimizationLevel() {
        return optimizationLevel;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setOptimizationLevel(int optimizationLevel) {
        this.optimizationLevel = optimizationLevel;
    }

    public int getProtectionLevel() {
        return protectionLevel;
    }

    public void setProtectionLevel(int protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public ConnectionType getLastCxType() {
        return lastCxType;
    }

    /**
     * Writes lastCxType alone; connectionType and activeNetwork keep their values.
     */
    public void setLastCxType(ConnectionType lastCxType) {
        this.lastCxType = lastCxType;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * An int += like addRequestsThrottled; negative deltas lower the count.
     */
    public void addErrorCount(int value) {
        errorCount += value;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

    public int getActiveConnections() {
        return activeConnections;
    }

    /**
     * Replaces the count; no method increments or decrements activeConnections.
     */
    public void setActiveConnections(int activeConnections) {
        this.activeConnections = activeConnections;
    }

    public long getBlockedBytes() {
        return blockedBytes;
    }

    public void setBlockedBytes(long blockedBytes) {
        this.blockedBytes = blockedBytes;
    }

    public void addBlockedBytes(long value) {
        blockedBytes += value;
    }

    public long getUploadBytes() {
        return uploadBytes;
    }

    public void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public long getThrottledBytes() {
        return throttledBytes;
    }

    public void setThrottledBytes(long throttledBytes) {
        this.throttledBytes = throttledBytes;
    }

    /**
     * Adds to throttledBytes only; requestsThrottled and throttleCount keep their values.
     */
    public void addThrottledBytes(long value) {
        throttledBytes += value;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public long getRepeatResponseBytes() {
        return repeatResponseBytes;
    }

    public void setRepeatResponseBytes(long repeatResponseBytes) {
        this.repeatResponseBytes = repeatResponseBytes;
    }

    /**
     * Adds bytes only; repeatResponseCount needs its own addRepeatResponseCount call.
     */
    public void addRepeatResponseBytes(long value) {
        repeatResponseBytes += value;
    }

    public long getPeakBandwidth() {
        return peakBandwidth;
    }

    public void setPeakBandwidth(long peakBandwidth) {
        this.peakBandwidth = peakBandwidth;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getServerRegionHost() {
        return serverRegionHost;
    }

    public void setServerRegionHost(String serverRegionHost) {
        this.serverRegionHost = serverRegionHost;
    }

    public String getReferrerDomain() {
        return referrerDomain;
    }

    public void setReferrerDomain(String referrerDomain) {
        this.referrerDomain = referrerDomain;
    }

    public long getRepeatResponseCount() {
        return repeatResponseCount;
    }

    public void setRepeatResponseCount(long repeatResponseCount) {
        this.repeatResponseCount = repeatResponseCount;
    }

    /**
     * Adds to the count only, leaving repeatResponseBytes unchanged.
     */
    public void addRepeatResponseCount(long value) {
        repeatResponseCount += value;
    }
	
}
