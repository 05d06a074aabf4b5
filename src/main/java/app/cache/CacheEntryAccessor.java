package app.cache;

import com.velledex.agent.messaging.model.ConnectionType;

/**
 * Accessor contract for cache statistics records; implementations must supply every listed getter
 * and setter.
 */
public interface CacheEntryAccessor {

	void setTotalBytes(long totalBytes);

	ConnectionType getLastConnectionType();

	int getActiveConnections();

	long getBytesTotal();

	void setBytesOutNonEncrypted(long bytesOutNonEncrypted);

	void setStatSource(String statSource);

	void setReferrerDomain(String referrerDomain);

	void setBytesFromCache(long bytesFromCache);

	void setRequestsTotal(long requestsTotal);

	void setConnectionType(ConnectionType connectionType);

	int getOptimizationLevel();

	void setMissCount(long missCount);

	long getCompressedContentLength();

	void setRequestsBlocked(long requestsBlocked);

	void setNoncachedRequestTime(long noncachedRequestTime);

	void setLastConnectionType(ConnectionType lastConnectionType);

	long getUnSecuredWifiSessions();

	void setRequestsThrottled(long requestsThrottled);

	/**
	 * Date value read by MonthlyCacheKey.equals through a Date built from it, so milliseconds
	 * since the Epoch are expected.
	 */
	long getDate();

	void setBytesSaved(long bytesSaved);

	void setRequestsAllowed(long requestAllowed);

	void setDataSaved(long dataSaved);

	void setHitCount(long hitCount);

	long getHitCount();

	/**
	 * The parameter is named milliseconds, fixing the unit expected for connection time.
	 */
	void setConnectionTime(final long milliseconds);

	int getDoubletapWinners();

	void setSessionDuration(long sessionDuration);

	void setThrottleCount(final int throttleCount);

	int getPendingRetries();

	String getServerRegionHost();

	String getStatSource();

	void setDeadline(int deadline);

	int getProtectionLevel();

	long getTimeoutCount();

	/**
	 * Returned as long here, while ConnectionStats keeps retryCount as an int.
	 */
	long getRetryCount();

	long getTotalCount();

	void setRecordId(long id);

	long getCancelCount();

	ConnectionType getConnectionType();

	long getId();

	int getMaxRetries();

	void setSkipCount(long skipCount);

	void setCancelledBytes(long cancelledBytes);

	long getRequestsTotal();

	void setDailyBytes(long dailyBytes);

	int getSourceCode();

	long getSessionStart();

	long getBytesSent();

	long getVideoSavings();

	void setBytesTotalEncrypted(long bytesTotalEncrypted);

	void setBytesProcessed(long bytesProcessed);

	int getDeadline();

	void setCacheHitCount(long count);

	/**
	 * Takes a long, while ConnectionStats stores errorCount as an int.
	 */
	void setErrorCount(long cancelledBytes);

	void setIdleTime(long idleTimeMillis);

	String getReferrerDomain();

	long getCachedBytes();

	long getCompressionSavings();

	long getErrorBytes();

	void setSkippedBytes(long skipBytes);

	long getRequestsAllowed();

	/**
	 * Named setTimeouts, not setTimeoutCount, although getTimeoutCount reads the same value.
	 */
	void setTimeouts(long timeoutCount);

}
