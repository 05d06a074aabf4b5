/*
 * Declares getters, setters and add methods over per-record traffic statistics: byte counts split
 * by direction and encryption, request counts and times, savings, and network and region fields.
 * Only signatures are fixed here, so how add differs from set, and what each getter returns, is
 * left to the implementing class. Counters such as requests and bytesOutEncrypted come as get, set
 * and add trios.
 */
package app.cache;

import com.velledex.agent.messaging.model.ConnectionType;

public interface CacheEntryAccessor {

	long getBytesTotal();

	void setBytesOutNonEncrypted(long bytesOutNonEncrypted);

	void setStatSource(String statSource);

	void setReferrerDomain(String referrerDomain);

	void setBytesFromCache(long bytesFromCache);

	int getOptimizationLevel();

	void setRequestsBlocked(long requestsBlocked);

	void setNoncachedRequestTime(long noncachedRequestTime);

	long getUnSecuredWifiSessions();

	void setRequestsThrottled(int requestsThrottled);

	long getDate();

	void setBytesSaved(long bytesSaved);

	int getDoubletapWinners();

	String getServerRegionHost();

	String getStatSource();

	int getProtectionLevel();

	/**
	 * The id is written through setRecordId but read through getId; no setId is declared.
	 */
	void setRecordId(long id);

	ConnectionType getConnectionType();

	long getId();

	long getVideoSavings();

	String getReferrerDomain();

	long getCompressionSavings();

	void addBytesInEncrypted(long value);

	/**
	 * requestsThrottled uses int in its getter, setter and add method, while requestsBlocked uses
	 * long throughout; implementations have to keep these widths.
	 */
	void addRequestsThrottled(int value);

	void setActiveNetwork(ConnectionType activeNetwork);

	void addNoncachedRequestTime(long value);

	void addRequests(long value);

	void setRequests(long requests);

	void addOriginalContentLengthFromNetwork(long value);

	void setConnType(ConnectionType connType);

	long getSecuredWifiSessions();

	void addBytesInNonEncrypted(long value);

	void addBytesSaved(long value);

	void addRequestsBlocked(long value);

	void addCachedRequestTime(long value);

	long getCachedRequestTime();

	void addBytesTotal(long value);

	void setVideoSavings(long videoSavings);

	int getServerRegionPort();

	int getRequestsThrottled();

	void addVideoSavings(long value);

	void addBytesOutEncrypted(long value);

	void addBytesFromCache(long value);

	int getVideoThrottleRate();

	void setBytesOutEncrypted(long bytesOutEncrypted);

	void setDate(long date);

	void addCompressedContentLengthFromNetwork(long value);

	long getBytesFromCache();

	long getRequests();

	long getBytesOutNonEncrypted();

	long getOriginalContentLengthFromNetwork();

	long getNoncachedRequestTime();

	long getBytesOutEncrypted();

	void addBytesOutNonEncrypted(long value);

	/**
	 * Like getCompressionSavings and the two Wifi session getters, getTotalSavings has no setter
	 * or add method declared here.
	 */
	long getTotalSavings();

	ConnectionType getActiveNetwork();

	void setBytesInNonEncrypted(long bytesInNonEncrypted);

	long getBytesInNonEncrypted();

	long getCompressedContentLengthFromNetwork();

	void setBytesInEncrypted(long bytesInEncrypted);

	int getBondMode();

	long getRequestsBlocked();

	long getBytesInEncrypted();

	void setBytesTotal(long bytesTotal);

	long getBytesSaved();

}
