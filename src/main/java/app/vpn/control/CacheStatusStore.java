/*
 * Defines a status sink that is also a DnsResolver: it exposes per-key lists of ResourceStats,
 * takes a retry count, location, last update time and error reports, and accepts detailed
 * per-request, per-DNS and summary records, plus connection-open events. It also holds the active
 * Startable session through setSession and getActiveSession.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.stats2.ResourceStats;
import app.db.usage.DomainStatisticTable.BondingMode;
import agent.console.DnsResolver;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CacheStatusStore extends DnsResolver {

    Map<String, List<ResourceStats>> getConnections();

    void setRetryCount(int count);

    void setLocation(boolean available, String provider, String source, double latitude, double longitude, double accuracy);

    boolean isConnectionType(ConnectionType connectionType);

    /**
     * Declared to throw NotFoundException, so callers must handle the case where no session can be
     * returned.
     */
    Startable getActiveSession() throws NotFoundException;

    void setLastUpdate(Date date);

    void resetStatus();

    void reportError(DnsResolver.DnsFailure errorType);

    /**
     * Takes one flat argument list per request; many neighbouring parameters share a type (long
     * times, byte counts, booleans), so a swapped argument still compiles and callers must follow
     * the declared order exactly.
     */
    void recordRequest(String requestId, String packageName, String host, String url, String method, long startTime, long endTime, long bytesSent, long bytesReceived, boolean cached, boolean compressed, String contentType, boolean secure, ConnectionType connectionType, String networkName, boolean roaming, int statusCode, String serverAddress, int serverPort, boolean proxied, long duration, Long firstByteTime, Long lastByteTime, long originalSize, long compressedSize, long savedBytes, long cachedBytes, boolean blocked, boolean failed, int errorCode, long dnsTime, int retryCount, int redirectCount, long connectTime, long tlsTime, long waitTime, ConnectionType previousConnectionType, boolean bonded, int bondingCount, BondingMode bondingMode, int priority, boolean background, boolean foreground, boolean metered);

    void recordDnsStat(String eventId, String packageName, String host, String url, ConnectionType connectionType, String networkName, boolean cached, boolean secure);

    void recordRequestSummary(String sessionId, String packageName, String host, long startTime, long endTime, String networkName, ConnectionType connectionType, String serverAddress, ConnectionType previousConnectionType, long bytes, int count, boolean secure, BondingMode bondingMode);

    /**
     * Sets the session that getActiveSession later returns.
     */
    void setSession(Startable startable);

    void openConnection(String requestId, String packageName, String host, String url, String method, boolean cached, String contentType, boolean secure, ConnectionType connectionType, String networkName, int statusCode, String serverAddress, int serverPort, long duration, int errorCode);
}
