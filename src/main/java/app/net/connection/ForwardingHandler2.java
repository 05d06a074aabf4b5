/*
 * Context that a forwarding path queries and notifies. It decides per request whether forwarding
 * is allowed and whether it should happen, judges whether a response can be retried, resolves
 * addresses, and receives success, error and byte-count updates.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.utilities.exceptions.DataCompressionProxyException;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * 用于转发上下文
 */
public interface ForwardingHandler2 {

    boolean isServerQuotaReached();

    void onError(final DataCompressionProxyException ex);

    boolean isForwardingAllowed(final int connectionId);

    /**
     * Gets the whole request context in one call: status, target address and host, origin host and
     * port, config, retry count, connection type and whether this is a retry.
     */
    boolean shouldForward(final int status, final InetAddress addr, final String host, final String path, final HttpRequest2 request, final String originHost, final int originPort, final DataCompressionProxyForwardingConfig config, final int connectionRetries, final ConnectionType connectionType, final boolean retrying);

    void onSuccess();

    boolean isRetryableResponse(final HttpResponse response, final DataCompressionProxyForwardingConfig config);

    InetSocketAddress resolveAddress(final String hostname, final int port) throws UnknownHostException;

    void incrementServerBytes(final long bytes);
}
