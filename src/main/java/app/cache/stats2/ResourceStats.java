/*
 * Per-resource record of cache and network facts for one fetched resource: where it came from, its
 * HTTP metadata, timing, sizes and the network in use. Three constructors fill the mostly final
 * fields: a short one for header-based data that zeroes timing and size fields, a long one that
 * takes everything, and a middle one that fills the sizeBytes slot with the current time and
 * delegates to the long one. Only index, fromCache, revalidated, ageStart, age and prefetched can
 * change after construction; the getters just return the stored values.
 */
package app.cache.stats2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.db.usage.DomainStatisticTable;

import java.util.Date;

import org.slf4j.Logger;

public class ResourceStats {

    /**
     * Logger keyed by the fully qualified class name.
     */
    public static final Logger LOG =
        MoboLogger.INSTANCE.getLogger(ResourceStats.class.getName());

    /**
     * These start as 0 and false; the class sets them only through setIndex, setFromCache and
     * setRevalidated.
     */
    public int index;
    public boolean fromCache;
    public boolean revalidated;

    public final String domain;
    public final String scheme;
    public final String host;
    public final String path;
    public final String resource;
    public final long createdAt;
    public final long lastAccess;
    public final long expiresAt;
    public final String etag;
    public final boolean compressed;
    public final boolean streaming;
    public final boolean secure;
    public final boolean cacheable;
    public final boolean chunked;
    public final long lastModifiedMs;
    public final long modifiedAt;
    /**
     * Header dates are set only by the short constructor; the long constructor leaves both null.
     */
    public final Date dateHeader;
    public final Date modifiedHeader;

    /**
     * Exactly one of ageStart and age carries the caller's ageStart argument; the other is zero,
     * depending on the constructor branch.
     */
    public long ageStart;
    public long age;

    public final long size;

    /**
     * ttl, maxAge and staleAt are copied as given; nothing here converts units or checks that
     * staleAt follows the creation time.
     */
    public final long ttl;
    public final ConnectionType connectionType;
    /**
     * Never null: both constructors replace a null argument with ConnectionType.NONE.
     */
    public final ConnectionType activeNetwork;

    public final long maxAge;
    public final long staleAt;

    /**
     * fetchTime and responseTime are stored raw; no duration is derived from downloadStart and
     * downloadEnd.
     */
    public final long fetchTime;
    public final long responseTime;

    public final boolean fromNetwork;
    public final boolean offline;
    public final boolean isPublic;
    public final boolean isPrivate;
    public final int retryCount;

    /**
     * statusCode and port are kept as given with no range check.
     */
    public final int statusCode;
    public final String userAgent;
    public final String contentType;
    public final int port;
    public final long sizeBytes;
    public final long sizeOnDisk;
    public final int version;
    public final int revision;

    public final long downloadStart;
    public final long downloadEnd;
    public final int priority;
    /**
     * Stored as an enum ordinal, not the enum itself, so reordering the BondingMode constants
     * changes what stored values mean.
     */
    public final int bondingMode;
    /**
     * Left false by the short constructor; only the long constructor sets it.
     */
    public boolean prefetched;

    /**
     * Builds from request and header data; everything it does not take (timestamps, sizes, TTLs,
     * retry and version counters, download times, bonding mode) is zero, and flags such as
     * streaming, secure, chunked and fromNetwork are false.
     */
    public ResourceStats(String domain, String scheme,
        String host, String path, String resource,
        boolean cacheable, String etag,
        boolean compressed,
        ConnectionType connectionType,
        String userAgent,
        int statusCode, String contentType, int port,
        Date dateHeader, Date modifiedHeader, long ageStart, long lastModifiedMs,
        ConnectionType activeNetwork, final int priority,
        boolean offline ) {

        this.domain = domain;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.resource = resource;
        this.createdAt = 0;
        this.lastAccess = 0;
        this.expiresAt = 0;
        this.modifiedAt = 0;
        this.connectionType = connectionType;
        this.etag = etag;
        this.userAgent = userAgent;
        this.streaming = false;
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.port = port;
        this.sizeBytes = System.currentTimeMillis();
        this.dateHeader = dateHeader;
        this.modifiedHeader = modifiedHeader;
        this.chunked = false;
        this.secure = false;
        this.cacheable = cacheable;
        this.compressed = compressed;

        // Always false here: the value is kept as the age
        if (0L > 0L) {
            this.ageStart = ageStart;
            this.age = 0;
        } else {
            this.ageStart = 0;
            // Example: an ageStart argument of 3000 yields getAge() 3000 and getAgeStart() 0.
            this.age = ageStart;
        }
        this.size = 0;

        this.ttl = 0;
        this.maxAge = 0;
        this.staleAt = 0;

        this.fetchTime = 0;
        this.responseTime = 0;
        this.isPublic = false;
        this.isPrivate = false;
        this.retryCount = 0;
        this.sizeOnDisk = 0;

        this.version = 0;
        this.revision = 0;

        this.downloadStart = 0;
        this.downloadEnd = 0;

        this.lastModifiedMs = lastModifiedMs;

        // The warning text uses an updateStats prefix; the substitution keeps activeNetwork
        // non-null for every reader.
        if (activeNetwork == null) {
            LOG.warn("updateStats: " +
                    "activeNetwork is null - setting to NONE");
            // Reassigns the parameter, not the field, so the final field is still written exactly
            // once below.
            activeNetwork = ConnectionType.NONE;
        }

        this.activeNetwork = activeNetwork;
        this.fromNetwork = false;
        this.priority = priority;
        this.bondingMode = 0;
        this.offline = offline;
    }

    /**
     * Delegates to the long constructor, passing System.currentTimeMillis() for its sizeBytes
     * argument and every other argument in the same order.
     */
    public ResourceStats(String domain, String scheme, String host, String path, String resource, long createdAt, long lastAccess, long expiresAt, long modifiedAt,
                         boolean secure, boolean cacheable, String etag, boolean compressed, ConnectionType connectionType, final String userAgent,
                         boolean streaming, final int statusCode, final String contentType, final  int port, final boolean chunked,
                         long ageStart, long size, long ttl, long maxAge, long staleAt, long fetchTime, long responseTime,
                         boolean isPublic, boolean isPrivate, int retryCount, long sizeOnDisk, int version, int revision,
                         long downloadStart, long downloadEnd, long lastModifiedMs, final ConnectionType activeNetwork,
                         final boolean fromNetwork,  int priority,  final DomainStatisticTable.BondingMode bondingMode,
                         final boolean isOffline, boolean isPrefetch) {
        this(domain, scheme, host, path, resource, createdAt, lastAccess, expiresAt, modifiedAt,
            secure, cacheable, etag, compressed, connectionType, userAgent, streaming,
            statusCode, contentType, port, System.currentTimeMillis(), chunked, ageStart, size, ttl, maxAge, staleAt,
            fetchTime, responseTime, isPublic, isPrivate, retryCount, sizeOnDisk,
            version, revision, downloadStart, downloadEnd, lastModifiedMs, activeNetwork,
            fromNetwork, priority, bondingMode, isOffline, isPrefetch);
    }

    /**
     * Takes every value explicitly, except the two header dates, which are set to null.
     */
    public ResourceStats(String domain, String scheme, String host, String path, String resource,
                         long createdAt, long lastAccess, long expiresAt, long modifiedAt, boolean secure,
                         boolean cacheable, String etag, boolean compressed, ConnectionType connectionType,
                         String userAgent, boolean streaming, int statusCode, String contentType, int port,
                         long sizeBytes, boolean chunked, long ageStart, long size, long ttl, long maxAge,
                         long staleAt, long fetchTime, long responseTime,
                         boolean isPublic, boolean isPrivate, int retryCount, long sizeOnDisk,
                         int version, int revision, long downloadStart, long downloadEnd, long lastModifiedMs,
                         ConnectionType activeNetwork, boolean fromNetwork, final int priority,
                         final DomainStatisticTable.BondingMode bondingMode, final boolean isOffline, final boolean isPrefetch) {

        // None of these assignments depends on another, except age and ageStart, which need
        // compressed to be assigned before the branch below reads it.
        this.domain = domain;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.resource = resource;
        this.createdAt = createdAt;
        this.lastAccess = lastAccess;

        this.expiresAt = expiresAt;
        this.modifiedAt = modifiedAt;
        this.secure = secure;
        this.cacheable = cacheable;
        this.etag = etag;
        this.compressed = compressed;
        this.connectionType = connectionType;
        this.userAgent = userAgent;
        this.streaming = streaming;
        this.statusCode = statusCode;
        this.port = port;
        this.sizeBytes = sizeBytes;
        this.chunked = chunked;
        this.contentType = contentType;

        this.dateHeader = null;
        this.modifiedHeader = null;

        // Compressed entries keep the value as the age start, others as the age
        if (this.compressed) {
            // Example: ageStart 5000 on a compressed entry gives getAgeStart() 5000 and getAge()
            // 0; the same value on an uncompressed entry gives 0 and 5000.
            this.ageStart = ageStart;
            this.age = 0;
        } else {
            this.ageStart = 0;
            this.age = ageStart;
        }
        this.size = size;

        this.ttl = ttl;
        this.maxAge = maxAge;
        this.staleAt = staleAt;

        this.fetchTime = fetchTime;
        this.responseTime = responseTime;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.retryCount = retryCount;
        this.sizeOnDisk = sizeOnDisk;

        this.version = version;
        this.revision = revision;

        this.downloadStart = downloadStart;
        this.downloadEnd = downloadEnd;

        this.lastModifiedMs = lastModifiedMs;

        // Mirrors the short constructor so every construction path yields a non-null
        // activeNetwork.
        if (activeNetwork == null) {
            LOG.warn("updateStats: " +
                    "activeNetwork is null - setting to NONE");
            activeNetwork = ConnectionType.NONE;
        }

        this.activeNetwork = activeNetwork;
        this.fromNetwork = fromNetwork;
        this.priority = priority;

        // A null mode defaults to WIFI_BONDING_DISABLED before its ordinal is taken.
        this.bondingMode = (bondingMode != null
            ? bondingMode
            : DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED).ordinal();

        this.offline = isOffline;
        this.prefetched = isPrefetch;
    }

    public String getResource() {
        return resource;
    }

    public long getDownloadStart() {
        return downloadStart;
    }

    public String getContentType() {
        return contentType;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getDownloadEnd() {
        return downloadEnd;
    }

    public long getSizeOnDisk() {
        return sizeOnDisk;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFromNetwork() {
        return fromNetwork;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isChunked() {
        return chunked;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isPrefetched() { return prefetched; }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setRevalidated(boolean revalidated) {
        this.revalidated = revalidated;
    }

    /**
     * Position value set by the caller; no bounds are checked.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * False until setFromCache is called.
     */
    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isRevalidated() {
        return revalidated;
    }

    /**
     * Never null; ConnectionType.NONE stands in when no network was given.
     */
    public ConnectionType getActiveNetwork() {
        return activeNetwork;
    }

    /**
     * Returns the ordinal; callers needing the enum must map it back through BondingMode.values().
     */
    public int getBondingMode() {
        return bondingMode;
    }

    /**
     * maxAge, like the other cache timing getters below, is zero for instances from the short
     * constructor.
     */
    public long getMaxAge() {
        return maxAge;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public long getStaleAt() { return staleAt; }

    public long getLastAccess() {
        return lastAccess;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getTtlValue() {
        return ttl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Unlike getActiveNetwork, this may be null if the constructor received null.
     */
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Zero for compressed entries built by the long constructor, which keep the value in ageStart
     * instead.
     */
    public long getAge() {
        return age;
    }

    /**
     * Zero for entries from the short constructor and for uncompressed entries from the long one.
     */
    public long getAgeStart() {
        return ageStart;
    }

    /**
     * Zero until setIndex is called.
     */
    public int getIndex() {
        return index;
    }

    public long getLastModifiedMs() {
        return lastModifiedMs;
    }

    /**
     * Null for instances built by the long constructor.
     */
    public Date getModifiedHeader() {
        return modifiedHeader;
    }

    /**
     * Null unless the short constructor set it.
     */
    public Date getDateHeader() {
        return dateHeader;
    }

    public String getEtag() {
        return etag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getSize() {
        return size;
    }

    public int getRevision() {
        return revision;
    }

    public String getPath() {
        return path;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Includes only domain and resource; the other fields never appear in this text.
     */
    @Override
    public String toString() {
        return "domain=" + this.domain + ", resource=" + this.resource;
    }
}
