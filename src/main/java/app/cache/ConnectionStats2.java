/*
 * Holds the traffic statistics of one record. They cover bytes by direction and encryption, cache,
 * compression and video savings, request counts and timings, Wi-Fi session counts, network types
 * and several int levels. Most accessors implement CacheEntryAccessor: add methods add a delta to
 * a field and set methods overwrite it. equals and hashCode treat a record as a key made of
 * referrerDomain, statSource, date and bondMode, and ignore every counter and recordId.
 * getTotalSavings derives its value from bytesFromCache, the clamped compression difference and
 * videoSavings.
 */
package app.cache;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.StringUtils;

import app.core.util.lang.HashBuilder;

/**
 * Container for the traffic statistics of a connection.
 */
public class ConnectionStats2 implements CacheEntryAccessor {
    /**
     * Returned by getId; it starts at 0 and is left out of equals and hashCode.
     */
    public long recordId = 0;
    /**
     * One of the four fields that equals compares.
     */
    public String referrerDomain; //Origin of request
    public long securedWifiSessions;
    public long unSecuredWifiSessions;
    public String serverRegionHost;
    public int serverRegionPort;
    /**
     * Counts directly toward getTotalSavings.
     */
    public long bytesFromCache;
    /**
     * Kept apart from the savings total: getTotalSavings does not read it.
     */
    public long bytesSaved;
    public long cachedRequestTime;
    public long noncachedRequestTime;
    public int requestsThrottled;
    /**
     * The compressed and original lengths feed getCompressionSavings as original minus compressed.
     */
    public long compressedContentLengthFromNetwork;
    public long originalContentLengthFromNetwork;
    public long bytesInNonEncrypted;
    public long bytesOutNonEncrypted;
    public long bytesInEncrypted;
    public long bytesOutEncrypted;
    /**
     * Changed only through addBytesTotal and setBytesTotal; it is not computed from the four
     * in/out byte fields.
     */
    public long bytesTotal;
    public long requests;
    public long requestsBlocked;
    /**
     * The third term of getTotalSavings.
     */
    public long videoSavings;
    /**
     * A primitive that defaults to 0; it takes part in both hashCode and equals.
     */
    public long date;
    /**
     * activeNetwork and connType are independent fields; getConnectionType returns connType, not
     * activeNetwork.
     */
    public ConnectionType activeNetwork;
    public ConnectionType connType;
    public int optimizationLevel;
    public int videoThrottleRate;
    public int protectionLevel;
    public int doubletapWinners;
    /**
     * Part of both hashCode and equals.
     */
    public int bondMode;
    /**
     * Compared in equals but not hashed.
     */
    public String statSource;

    public ConnectionStats2() {
    }
    
    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does, then adds bondMode. For example, date 0x100000002 gives 1 XOR 2 = 3, and 31*3 + 1
        // = 94 for bondMode 1. It uses only fields that equals also compares, so equal objects
        // hash alike.
        return 31 * (int) (date ^ (date >>> 32)) + bondMode;
    }
    
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so a null argument reaches the final return false;
        // subclasses pass the test.
        if (other instanceof ConnectionStats2) {
            ConnectionStats2 stats = (ConnectionStats2)other;
            // Counters are not compared, so two records with the same referrerDomain, statSource,
            // date and bondMode are equal even when their byte counts differ.
            return (StringUtils.equalsNullSafe(this.referrerDomain, stats.getReferrerDomain(), true)
            && StringUtils.equalsNullSafe(this.statSource, stats.getStatSource(), true)
            && this.date == stats.getDate() && this.bondMode == stats.bondMode);
        }
        return false;
    }

    @Override
    public void addBytesInEncrypted(long value) {
        // The add methods accept any sign and apply no bounds, so a negative delta can drive a
        // field below zero.
        bytesInEncrypted += value;
    }

    @Override
    public void addRequestsThrottled(int value) {
        // Accumulates in an int field, unlike most counters here, which are long.
        requestsThrottled += value;
    }

    @Override
    public void setActiveNetwork(ConnectionType activeNetwork) {
        this.activeNetwork = activeNetwork;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public long getId() {
        // The accessor interface sees recordId through this getter.
        return recordId;
    }

    @Override
    public void setBytesSaved(long bytesSaved) {
        this.bytesSaved = bytesSaved;
    }

    @Override
    public void addNoncachedRequestTime(long value) {
        noncachedRequestTime += value;
    }

    @Override
    public void addRequests(long value) {
        requests += value;
    }

    @Override
    public void setRequests(long requests) {
        // setRequests overwrites the total that addRequests accumulates; a later addRequests
        // continues from the new value.
        this.requests = requests;
    }

    public void setOriginalContentLengthFromNetwork(long originalContentLengthFromNetwork) {
        this.originalContentLengthFromNetwork = originalContentLengthFromNetwork;
    }

    @Override
    public void setBytesFromCache(long bytesFromCache) {
        this.bytesFromCache = bytesFromCache;
    }

    @Override
    public void addOriginalContentLengthFromNetwork(long value) {
        originalContentLengthFromNetwork += value;
    }

    @Override
    public void setConnType(ConnectionType connType) {
        this.connType = connType;
    }

    @Override
    public ConnectionType getConnectionType() {
        // Returns connType; the active network has its own getter further down.
        return connType;
    }

    @Override
    public long getSecuredWifiSessions() {
        return securedWifiSessions;
    }

    @Override
    public void addBytesInNonEncrypted(long value) {
        bytesInNonEncrypted += value;
    }

    @Override
    public void addBytesSaved(long value) {
        bytesSaved += value;
    }

    public void setNoncachedRequestTime(long noncachedRequestTime) {
        this.noncachedRequestTime = noncachedRequestTime;
    }

    @Override
    public void addRequestsBlocked(long value) {
        requestsBlocked += value;
    }

    @Override
    public void addCachedRequestTime(long value) {
        cachedRequestTime += value;
    }

    @Override
    public long getCachedRequestTime() {
        return cachedRequestTime;
    }

    @Override
    public void addBytesTotal(long value) {
        bytesTotal += value;
    }

    @Override
    public long getBytesTotal() {
        return bytesTotal;
    }

    @Override
    public String getServerRegionHost() {
        return serverRegionHost;
    }

    @Override
    public void setVideoSavings(long videoSavings) {
        this.videoSavings = videoSavings;
    }

    public void setServerRegionHost(String serverRegionHost) {
        this.serverRegionHost = serverRegionHost;
    }

    @Override
    public int getDoubletapWinners() {
        return doubletapWinners;
    }

    public void setDoubletapWinners(int doubletapWinners) {
        this.doubletapWinners = doubletapWinners;
    }

    public void addDoubletapWinners(int value) {
        doubletapWinners += value;
    }

    @Override
    public int getServerRegionPort() {
        return serverRegionPort;
    }

    public void setServerRegionPort(int serverRegionPort) {
        this.serverRegionPort = serverRegionPort;
    }

    @Override
    public int getRequestsThrottled() {
        return requestsThrottled;
    }

    @Override
    public void addVideoSavings(long value) {
        videoSavings += value;
    }

    @Override
    public int getProtectionLevel() {
        return protectionLevel;
    }

    public void setProtectionLevel(int protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    @Override
    public void addBytesOutEncrypted(long value) {
        bytesOutEncrypted += value;
    }

    @Override
    public void addBytesFromCache(long value) {
        bytesFromCache += value;
    }

    @Override
    public int getVideoThrottleRate() {
        return videoThrottleRate;
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setSecuredWifiSessions(long securedWifiSessions) {
        this.securedWifiSessions = securedWifiSessions;
    }

    @Override
    public void setBytesOutEncrypted(long bytesOutEncrypted) {
        this.bytesOutEncrypted = bytesOutEncrypted;
    }

    public void setVideoThrottleRate(int videoThrottleRate) {
        this.videoThrottleRate = videoThrottleRate;
    }

    @Override
    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public void addCompressedContentLengthFromNetwork(long value) {
        compressedContentLengthFromNetwork += value;
    }

    @Override
    public long getBytesFromCache() {
        return bytesFromCache;
    }

    @Override
    public long getRequests() {
        return requests;
    }

    @Override
    public long getBytesOutNonEncrypted() {
        return bytesOutNonEncrypted;
    }

    @Override
    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    public void setCompressedContentLengthFromNetwork(long compressedContentLengthFromNetwork) {
        this.compressedContentLengthFromNetwork = compressedContentLengthFromNetwork;
    }

    @Override
    public long getOriginalContentLengthFromNetwork() {
        return originalContentLengthFromNetwork;
    }

    @Override
    public long getNoncachedRequestTime() {
        return noncachedRequestTime;
    }

    @Override
    public long getBytesOutEncrypted() {
        return bytesOutEncrypted;
    }

    @Override
    public void addBytesOutNonEncrypted(long value) {
        bytesOutNonEncrypted += value;
    }

    @Override
    public long getVideoSavings() {
        return videoSavings;
    }

    /**
     * Bytes saved by compression, never negative.
     */
    public long getCompressionSavings() {
        // For example, original 1000 and compressed 400 give 600, while original 300 and
        // compressed 500 give -200, which is clamped to 0.
        long saved = originalContentLengthFromNetwork - compressedContentLengthFromNetwork;
        return saved <= 0 ? 0 : saved;
    }

    /**
     * Sum of cache, compression and video savings.
     */
    @Override
    public long getTotalSavings() {
        // Goes through the getters, so it picks up the clamped compression value; for example
        // cache 200, compression 600 and video 50 give 850. bytesSaved is not part of the sum.
        return getBytesFromCache() + getCompressionSavings() + getVideoSavings();
    }

    @Override
    public ConnectionType getActiveNetwork() {
        return activeNetwork;
    }

    @Override
    public void setBytesInNonEncrypted(long bytesInNonEncrypted) {
        this.bytesInNonEncrypted = bytesInNonEncrypted;
    }

    @Override
    public long getBytesInNonEncrypted() {
        return bytesInNonEncrypted;
    }

    @Override
    public String getStatSource() {
        return statSource;
    }

    public void addSecuredWifiSessions(long value) {
        securedWifiSessions += value;
    }

    @Override
    public long getCompressedContentLengthFromNetwork() {
        return compressedContentLengthFromNetwork;
    }

    @Override
    public void setBytesInEncrypted(long bytesInEncrypted) {
        this.bytesInEncrypted = bytesInEncrypted;
    }

    @Override
    public int getOptimizationLevel() {
        return optimizationLevel;
    }

    public void setBondMode(int bondMode) {
        this.bondMode = bondMode;
    }

    @Override
    public int getBondMode() {
        return bondMode;
    }

    @Override
    public String getReferrerDomain() {
        return referrerDomain;
    }

    @Override
    public void setRequestsThrottled(int requestsThrottled) {
        this.requestsThrottled = requestsThrottled;
    }

    @Override
    public long getUnSecuredWifiSessions() {
        return unSecuredWifiSessions;
    }

    public void setUnSecuredWifiSessions(long unSecuredWifiSessions) {
        this.unSecuredWifiSessions = unSecuredWifiSessions;
    }

    public void setOptimizationLevel(int optimizationLevel) {
        this.optimizationLevel = optimizationLevel;
    }

    @Override
    public void setRequestsBlocked(long requestsBlocked) {
        this.requestsBlocked = requestsBlocked;
    }

    @Override
    public long getRequestsBlocked() {
        return requestsBlocked;
    }

    @Override
    public long getBytesInEncrypted() {
        return bytesInEncrypted;
    }

    @Override
    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public void setCachedRequestTime(long cachedRequestTime) {
        this.cachedRequestTime = cachedRequestTime;
    }

    public void addUnSecuredWifiSessions(long value) {
        unSecuredWifiSessions += value;
    }

    @Override
    public void setReferrerDomain(String referrerDomain) {
        this.referrerDomain = referrerDomain;
    }

    @Override
    public long getBytesSaved() {
        return bytesSaved;
    }

    @Override
    public void setBytesOutNonEncrypted(long bytesOutNonEncrypted) {
        this.bytesOutNonEncrypted = bytesOutNonEncrypted;
    }

    @Override
    public String toString() {
        // Lists recordId and every field except bytesSaved on one line, in a fixed order.
        return getClass().getSimpleName() +
            ": id=" + recordId +
            ", statSource=" + statSource +
            ", referrerDomain=" + referrerDomain + 
            ", optimizationLevel=" + optimizationLevel + 
            ", serverRegionHost=" + serverRegionHost +
            ", serverRegionPort=" + serverRegionPort +
            ", bytesFromCache=" + bytesFromCache +
            ", bytesTotal=" + bytesTotal + 
            ", cachedRequestTime=" + cachedRequestTime +
            ", noncachedRequestTime=" + noncachedRequestTime +
            ", date=" + date +
            ", connType=" + connType +
            ", originalContentLengthFromNetwork=" + originalContentLengthFromNetwork + 
            ", compressedContentLengthFromNetwork=" + compressedContentLengthFromNetwork + 
            ", bytesInNonEncrypted=" + bytesInNonEncrypted +
            ", bytesOutNonEcrypted=" + bytesOutNonEncrypted +
            ", bytesInEncrypted=" + bytesInEncrypted +
            ", bytesOutEncrypted=" + bytesOutEncrypted +
            ", requestsThrottled=" + requestsThrottled + 
            ", videoSavings=" + videoSavings +
            ", videoThrottleRate=" + videoThrottleRate + 
            ", protectionLevel=" + protectionLevel +
            ", requests=" + requests +
            ", requestsBlocked=" + requestsBlocked + 
            ", securedWifiSessions=" + securedWifiSessions + 
            ", unSecuredWifiSessions=" + unSecuredWifiSessions + 
            ", activeNetwork=" + activeNetwork +
            ", doubletapWinners=" + doubletapWinners +
            ", bondMode=" + bondMode;
    }

}
