/*
 * Runs the server side of one proxied client request on a non-blocking selector. It picks the
 * destination (the origin, a capture rule's proxy, or the compression proxy) and connects with
 * retries and origin fallback. It may run TLS through SecureIO and send a CONNECT tunnel first,
 * then moves request bytes out of upstreamBuffer and response bytes into downstreamBuffer. A
 * request begins with initialize or initializeWithHeaders; selectInto resolves and connects,
 * onConnected queues what to send, register handles each ready key, and flush recomputes interest
 * ops. Byte counters feed updateStats, and getSelectionKey recycles the handler, while
 * connectingToDcp, ourKey and the two buffers carry state between all these steps.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.NonSecureDCPRetryPromptConfig;
import com.velledex.common.config.ProxyConfig;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.DataCompressionProxyException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.ProviderRefusedException;
import com.velledex.utilities.exceptions.ProxiedServerException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.cache.engine.CacheSession;
import app.cache.engine.ContextSource;
import app.cache.file.ConnectionInfoManager;
import net.jalreria.socket.SocketConnection;
import app.capture.CaptureHandler;
import dns.transport.Headers;
import dns.transport.HttpMessage;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.HttpResponseUtils;
import dns.transport.NoOpTransport;
import dns.transport.ResponseCallback;
import app.net.connection.HttpHeaderLogger;
import app.net.tls.DnsBlocker;
import app.net.tls.SecureIO;
import app.account.lookup.VpnController;
import app.db.usage.DomainStatisticTable;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import app.api.AgentSettings;
import net.melroro.ConnectionBase;
import net.melroro.SelectionKeyConnection;
import net.melroro.SocketManager;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.LogUtils;
import app.settings.SettingKey;
import app.settings.StringUtils;
import app.settings.IpAddressInfo;
import app.inject.FeatureManager;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.CallbacksProvider;
import app.vpn.control.ServiceCallbacks;
import app.vpn.control.VpnBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.Channel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class PassThroughHandler extends ProxyConnection implements ResponseCallback {

    /**
     * Header-only reply that handleConnectError writes into downstreamBuffer when a connect fails
     * and the global config asks for a 502; it has no body, so the client sees the status line and
     * then the close.
     */
    public static final byte[] BAD_GATEWAY_RESPONSE = "HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StringUtils.UTF8);
    /**
     * Minimum gap between unforced stats reports in maybeUpdateStats, 2 seconds expressed in
     * milliseconds (2000).
     */
    public static final long STATS_UPDATE_INTERVAL_MS;
    public static final AtomicInteger INSTANCE_COUNT;
    /**
     * Holds the real request buffer while a CONNECT request goes out through a small fresh buffer;
     * handleConnectResponse swaps it back into upstreamBuffer once the tunnel answers 200, or
     * clears it if the provider's reply is returned to the client instead.
     */
    public SslBuffer stashedBufferOut;
    /**
     * Response handler installed through setResponseHandlers; whenever it is replaced or the
     * handler is recycled, the old one is first told onStatusCode(requestCount).
     */
    public ConnectionEventHandler responseParser;
    public ConnectionStatsListener responseSource;
    /**
     * Parser for the proxy's reply to our CONNECT request; it is only set while a tunnel is being
     * opened, and handleConnectResponse asserts it is non-null when connectTunnel is true.
     */
    public HttpResponse connectResponseParser;
    /**
     * Cache entry tied to this request; it is closed through cacheSession when replaced in
     * setResponseHandlers or released in getSelectionKey.
     */
    public Long cacheHandle;
    /**
     * Selection key of the current server channel; processKey, register and flush act only on this
     * key, and it is replaced whenever a channel is created, reopened or re-registered.
     */
    public SelectionKey ourKey;
    public String host;
    public InetSocketAddress serverAddress;
    /**
     * Serialized request bytes still to be sent, consumed from the head of the list by
     * fillBufferUpstream; chunkOffset is how far into the first chunk has already been copied.
     */
    public List<byte[]> bodyChunks;
    public int chunkOffset;
    public boolean connected;
    public ConnectionType activeConnectionType;
    /**
     * Set when a locally answered CONNECT used the fallback response; hasPendingWrites reports
     * this flag.
     */
    public boolean tunnelFallback;
    public int statsCount;
    public boolean authorized;
    public boolean connectionOpened;
    public boolean statsPending;
    public ConnectionType preferredConnectionType;
    public boolean useDcp;
    /**
     * Network byte counters for the current stats period; updateStats reports them and then zeroes
     * them, so each report carries only the bytes since the previous one.
     */
    public long bytesIn;
    public long bytesOut;
    public boolean proxyDisabled;
    public long bytesInFromCache;
    public TrafficForwarder trafficForwarder;
    public long bytesOutFromCache;
    public boolean protocolForwarded;
    /**
     * Time of the last updateStats call, compared against STATS_UPDATE_INTERVAL_MS by
     * maybeUpdateStats.
     */
    public long lastStatsUpdate;
    public long bytesInEncrypted;
    public CaptureHandler dcpAuthenticator;
    public long bytesOutEncrypted;
    public long bytesInNonEncrypted;
    /**
     * Time of the most recent read with data; isIdleTimeout compares it to the DCP idle timeout,
     * and 0 means nothing has been read yet.
     */
    public long lastBytesInTime;
    public long bytesOutNonEncrypted;
    public boolean isGetRequest;
    /**
     * Accessibility test timeout taken from the DCP config by setDcpMode; only used while the
     * connection is on DCP and compressing.
     */
    public Long accessibilityTimeoutMs;
    public DataCompressionProxyForwardingConfig dcpConfig;
    public int requestCount;
    public boolean connectTunnel = false;
    public boolean cellularForwardingEnabled = false;
    /**
     * Set after a read that produced data, meaning more decrypted data may still be waiting;
     * register then unwraps from the buffer without a socket read, and flush clears socket
     * interest meanwhile.
     */
    public boolean unwrapPending = false;
    /**
     * Start of the current connect attempt; 0 means no attempt is being timed, which makes
     * isConnectionTimedOut return false.
     */
    public long connectionStartTime = 0L;
    public long connectedTime = 0L;
    public boolean cacheStatsReported = false;
    /**
     * Counts how many times connectTo found the connection type dormant; dormant asks onConnected
     * to report the opening through openDormantConnection once.
     */
    public long connectionDormantCount = 0L;
    public boolean dormant = false;
    public boolean cachedRequest = false;
    /**
     * Three-state routing decision: null means not decided yet (isDcpRoute only routes in that
     * state), TRUE means the connection goes to the compression proxy, FALSE means it fell back to
     * the origin.
     */
    public Boolean connectingToDcp = null;
    public boolean compressing = false;
    /**
     * Makes checkDcpResponse inspect the response status only once per request;
     * prepareForRequestRetry clears it when the retry stays on the proxy.
     */
    public boolean errorPromptShown = false;
    /**
     * The destination before it was replaced by a proxy address; fallback paths reconnect here and
     * the CONNECT request takes its port.
     */
    public InetSocketAddress originalServerAddress = null;
    /**
     * Address recorded by setConnectionInfo for the channel actually used; its host and port are
     * reported as the server region only while the connection is on DCP.
     */
    public SocketAddress dcpServerAddress = null;
    public int optimizationLevel = 0;
    /**
     * Last response whose headers were parsed, set in onHeadersParsed for any response, not only
     * proxy ones; hasDcpResponse also requires its headers to be complete.
     */
    public HttpResponse dcpResponse = null;
    public boolean readActivity = false;
    /**
     * Set when the request carries the MOBO_IS_SSL header; it alone is enough to make sslActive
     * true.
     */
    public boolean isSwf = false;
    public SecureIO secureIo = null;
    /**
     * Time added through setTimeoutMillis; updateStats subtracts it from the measured request time
     * and then resets it.
     */
    public long sleepTime = 0L;
    public long minVideoSize = 0L;
    /**
     * Returned by canWrite while a response handler is set; it is cleared by onRequestBuffer for
     * non-cached sources and set again once response bytes are in downstreamBuffer.
     */
    public boolean bufferDownstreamReady = false;
    /**
     * Bonding outcome flags set by checkBonding; when either is true, updateStats reports a
     * boosted session for the current SSID.
     */
    public boolean accelerated = false;
    public boolean deadzone = false;
    public DomainStatisticTable.BondingMode bondMode = DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED;
    public boolean dataReceived = false;
    public boolean finished = false;
    public boolean doubleTapEnabled = false;
    /**
     * Consecutive SSL errors; every successful SSL read, write or handshake resets it, and
     * register marks the connection closed once it passes 5.
     */
    public int sslErrorCount = 0;
    public boolean bondingAllowed = true;
    /**
     * Lazily computed by isSecuringBytes and reset to null by initialize, so each request decides
     * it once.
     */
    public Boolean securingBytes = null;
    /**
     * Lazily computed by isCaptured from the parent's connect test; initialize resets it to null
     * and resolveAddress forces it to TRUE.
     */
    public Boolean captured = null;
    public boolean throttledRequest;
    public long networkAccessPointId;
    public int connectionState;
    public final SocketManager socketManager;
    public final ConnectionInfoManager connectionInfoManager;
    public final CacheStatusStore cacheStatusStore;
    public CacheIndex cacheIndex;
    public final ForwardingHandler2 forwardingHandler;
    public AgentSettings agentSettings;
    public final ConnectionManager connectionManager;
    public final ServiceCallbacks serviceCallbacks;
    public final DeviceInfo deviceInfo;
    public final TunnelType tunnelType;
    public final CacheSession cacheSession;
    public ContextSource contextSource;
    public final VpnBase vpnBase;
    public ProxyConnectionFactory connectionFactory;

    static {
        TimeUnit.MICROSECONDS.toNanos(100L);
        STATS_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2L);
        INSTANCE_COUNT = new AtomicInteger(0);
    }

    /**
     * The ProxyController arrives under the name settings and is kept in the inherited controller
     * field, while the FeatureManager is kept in the inherited settings field.
     */
    public PassThroughHandler(SocketManager socketManager,
                              ProxyController settings,
                              ConnectionInfoManager connectionInfoManager,
                              CacheStatusStore cacheStatusStore,
                              CacheIndex cacheIndex,
                              ForwardingHandler2 forwardingHandler,
                              AgentSettings agentSettings,
                              ConnectionManager connectionManager,
                              CallbacksProvider callbacksProvider,
                              DeviceInfo deviceInfo,
                              CacheSession cacheSession,
                              ContextSource contextSource,
                              VpnBase vpnBase,
                              FeatureManager featureManager,
                              ProxyConnectionFactory connectionFactory) {
        this.socketManager = socketManager;
        this.controller = settings;
        this.connectionInfoManager = connectionInfoManager;
        this.cacheStatusStore = cacheStatusStore;
        this.cacheIndex = cacheIndex;
        this.forwardingHandler = forwardingHandler;
        this.agentSettings = agentSettings;
        this.connectionManager = connectionManager;
        // Each handler gets its own callbacks object from the provider, so enabling or disabling
        // it through setUseDcp affects only this handler.
        this.serviceCallbacks = callbacksProvider.createCallbacks();
        this.deviceInfo = deviceInfo;
        // The tunnel type is read once here and stays fixed for the handler's life, even across
        // recycles.
        tunnelType = deviceInfo.getTunnelType();
        this.cacheSession = cacheSession;
        this.contextSource = contextSource;
        this.vpnBase = vpnBase;
        this.settings = featureManager;
        this.connectionFactory = connectionFactory;
    }

    public long getBytesIn() {
        return bytesIn;
    }

    /**
     * An error that arrives after the connection has been idle past the DCP idle timeout is
     * dropped, so a quiet connection timing out does not count as a proxy failure; other errors go
     * to forwardingHandler.onError.
     */
    public void handleDcpError(DataCompressionProxyException e) {
        if (isIdleTimeout(e)) {
            return;
        }
        forwardingHandler.onError(e);
    }

    /**
     * Only a connection that is not yet connected and has a running connect timer can time out.
     * Example: start 1000, now 6500, deadline 5000 gives 5500 > 5000, so it has timed out; a null
     * deadline means no limit.
     */
    @Override
    public boolean isConnectionTimedOut() {
        boolean timedOut = false;
        if (!connected && connectionStartTime != 0L) {
            Long timeout = getDeadline();
            long now = System.currentTimeMillis();
            if (timeout != null && now - connectionStartTime > timeout) {
                timedOut = true;
            }
            if (timedOut && logger.isDebugEnabled()) {
                logger.debug("isConnectionTimedOut=true connectionStartTime=" + connectionStartTime + " connectionTimeout=" + timeout);
            }
        }
        return timedOut;
    }

    /**
     * For a compressing proxy response with parsed status and headers, the result is bytesIn minus
     * the length of the header text, never below 0. Example: bytesIn 300 with a 400-character
     * header gives 0; otherwise null.
     */
    public Long getCacheRemainingBytes() {
        if (compressing && hasDcpResponse() && dcpResponse.getStatusLine() != null && dcpResponse.getHeaders() != null) {
            long remaining = bytesIn - dcpResponse.toRawHeaders().length();
            return remaining < 0L ? 0L : remaining;
        }
        return null;
    }

    /**
     * Handles bytes that just arrived in downstreamBuffer. While a CONNECT tunnel is opening, it
     * parses the proxy's reply and returns the real request buffer once the tunnel is up;
     * otherwise, for a request with an HTTP/2 response, it replaces the raw data with the parsed
     * body chunks.
     */
    public SslBuffer handleConnectResponse(int read) throws ParseException, DataCompressionProxyException, IOException, ProviderRefusedException {
        // Turning recording off stops upstream rewinds from here on, so later shouldRetry calls
        // see rewindAllowed as false once response data exists.
        upstreamBuffer.setRecording(false);
        SslBuffer result = null;
        if (connectTunnel) {
            boolean allowed = true;
            Asserts.assertCondition(connectResponseParser != null);
            logger.debugWithLong("Received the CONNECT response (read=={})", read);
            // A read of -1 means the proxy closed before answering the CONNECT; throwing a proxy
            // exception lets register's handler retry or fall back to the origin.
            if (read == -1) {
                throw new DataCompressionProxyException("DCP closed connection, retrying", -1);
            }
            InputStream in = downstreamBuffer.asInputStream();
            if (in != null) {
                try {
                    // The reply may come in pieces; the parser keeps its state across calls, and
                    // isComplete is only true once the whole head has been seen.
                    connectResponseParser.parseIncremental(in, logger, NoOpTransport.INSTANCE, null);
                    if (connectResponseParser.isComplete()) {
                        connectTunnel = false;
                        logger.debug("CONNECT response: {}", connectResponseParser);
                        int statusCode = connectResponseParser.getStatusLine().getStatusCode();
                        // A non-200 reply is a proxy error unless the connection is captured; for
                        // captured connections the capture rule decides between refusing the
                        // request and passing the provider's reply to the client (allowed becomes
                        // false).
                        if (statusCode != 200) {
                            if (!isCaptured()) {
                                throw new DataCompressionProxyException("Error connecting to DCP, status code=" + statusCode,
                                        statusCode);
                            }
                            String reason = "Auth: provider CONNECT returned status code=" + statusCode;
                            logger.warn(reason);
                            if (captureRule.shouldCapture(host, request, connectResponseParser)) {
                                throw new ProviderRefusedException(reason);
                            }
                            allowed = false;
                        }
                    } else {
                        logger.debug("CONNECT incomplete, waiting for more\n{}", connectResponseParser);
                    }
                } catch (ProviderRefusedException e) {
                    throw e;
                } catch (NotFoundException e) {
                    Asserts.assertCondition(false, "Do not use deprecated addIncrementalData");
                } catch (Exception e) {
                    // On a parse failure the real request buffer is put back first, so the request
                    // is not lost when the error leads to a retry; other errors are rewrapped with
                    // code -1.
                    upstreamBuffer = stashedBufferOut;
                    if (e instanceof DataCompressionProxyException) {
                        throw e;
                    }
                    logger.warn("Error parsing CONNECT response", e);
                    throw new DataCompressionProxyException(e.getMessage(), -1);
                }
            }
            // The CONNECT reply bytes must never reach the client as data, so they are cleared in
            // every case; the refused case rebuilds them below on purpose.
            downstreamBuffer.clearData();
            try {
                if (connectResponseParser.isComplete()) {
                    // Tunnel up: the stashed real request becomes upstreamBuffer again and is
                    // returned so the caller can send it through the tunnel.
                    if (allowed) {
                        unwrapPending = false;
                        responseParser = null;
                        upstreamBuffer = stashedBufferOut;
                        logger.debug("Swapped upstreamBuffer with stashedBufferOut");
                        result = upstreamBuffer;
                    } else {
                        // Pass the provider's CONNECT response back to the client
                        logger.warn("Returning CONNECT response to client");
                        // The provider's status line, headers and body are written back into
                        // downstreamBuffer for the client, and the stashed request is dropped
                        // because it will not be sent.
                        String head = connectResponseParser.toRawHeaders();
                        byte[] body = connectResponseParser.getBody();
                        downstreamBuffer.ensureCapacity(head.length() + (body == null ? 0 : body.length));
                        downstreamBuffer.writeBytes(head.getBytes(StringUtils.UTF8));
                        if (body != null) {
                            downstreamBuffer.writeBytes(body);
                        }
                        stashedBufferOut.clearData();
                    }
                } else {
                    logger.info("CONNECT incomplete, keep reading");
                    // An incomplete reply only updates interest ops so the next read continues the
                    // parse.
                    flush();
                }
            } catch (NotFoundException e) {
                Asserts.assertCondition(false, "Do not use deprecated addIncrementalData");
            }
        } else {
            HttpRequest2 request = this.request;
            if (request != null) {
                try {
                    HttpResponse response = request.getHttp2Request();
                    if (response.parseIncremental(downstreamBuffer.asInputStream(), logger, NoOpTransport.INSTANCE, null)) {
                        downstreamBuffer.clearData();
                        for (byte[] chunk : response.getBodyChunks()) {
                            downstreamBuffer.writeBytes(chunk);
                        }
                    }
                } catch (NotFoundException e) {
                }
            }
        }
        return result;
    }

    /**
     * Looks up the DCP session once and caches it; if getSessionFor throws NotFoundException,
     * nothing is cached and the next call tries again.
     */
    public final CaptureHandler getDcpAuthenticator() throws NotFoundException {
        CaptureHandler authenticator = dcpAuthenticator;
        if (authenticator != null) {
            return authenticator;
        }
        dcpAuthenticator = controller.getVpnController().getSessionFor("DCP");
        logger.debug("DCP authenticator set");
        return dcpAuthenticator;
    }

    /**
     * A read with data sets unwrapPending so register unwraps any leftover decrypted data before
     * reading the socket again, and passes the key to the parent; captured connections also feed
     * the data to the CONNECT reply parser.
     */
    public void onDataRead(int read, SelectionKey key) throws ParseException, DataCompressionProxyException, IOException,
            ProviderRefusedException {
        if (read > 0) {
            unwrapPending = true;
            ((SelectionKeyConnection) parser).handleKey(key);
            if (isCaptured()) {
                handleConnectResponse(read);
            }
        }
    }

    /**
     * The interface addresses for the current connection type must already be stored, otherwise
     * this throws IllegalStateException; a capture rule, when present, decides, and otherwise only
     * the address family is checked.
     */
    @Override
    public boolean isPermittedAddress(InetSocketAddress address, boolean forceConnect) {
        IpAddressInfo validAddressResponse;
        try {
            validAddressResponse = deviceInfo.getInterfaceAddresses(getType());
        } catch (NotFoundException e) {
            throw new IllegalStateException("ValidAddressResponse not stashed");
        }
        CaptureHandler handler = captureRule;
        if (handler != null) {
            return handler.isPermitted(address.getAddress(), forceConnect, validAddressResponse);
        }
        return InetHelper.isAllowedFamily(address.getAddress(), validAddressResponse);
    }

    public DataCompressionProxyForwardingConfig getDcpForwardingConfig() {
        return controller.getDcpManager().getDcpConfig(connectionInfoManager.getTypeInfo(getType()),
                controller.getSettings(), controller.getConnectionGate());
    }

    /**
     * Reports a connection opened on a dormant connection type to the status store; the DCP host
     * and port are only filled in when the connection is on DCP, else an empty host and port 0 are
     * reported.
     */
    public void openDormantConnection() {
        SocketAddress address;
        String dcpHost;
        int dcpPort;
        if (isDcpEnabled() && (address = this.dcpServerAddress) != null) {
            dcpHost = ((InetSocketAddress) address).getHostName();
            dcpPort = ((InetSocketAddress) this.dcpServerAddress).getPort();
        } else {
            dcpHost = "";
            dcpPort = 0;
        }
        String domainName = getHost();
        logger.debug("openDormantConnection() - domain: {}, OptimizationLevel: {}, ServerRegionHost: {}, ServerRegionPort: {}",
                domainName, Integer.valueOf(optimizationLevel), dcpHost, Integer.valueOf(dcpPort));
        long accessPointId = controller.getSettings().getLongValue(SettingKey.NETWORK_ACCESS_POINT_ID);
        ConnectionType type = getType();
        cacheStatusStore.openConnection(getStatSource(), getAppName(), getDomainName(), domainName, "", useDcp,
                getCarrierName(), authorized, type, getHostKey(), optimizationLevel, dcpHost, dcpPort, accessPointId,
                connectionState);
        controller.onDormantConnectionOpened(domainName);
    }

    /** The base domain of the request's host, the domain its stats are kept under. */
    public final String getDomainName() {
        String host = getHost();
        return host == null ? null : InetHelper.toBaseDomain(host);
    }

    public final String getCarrierName() {
        ConnectionInfoManager manager = this.connectionInfoManager;
        return manager == null ? "" : manager.getCarrierName();
    }

    /**
     * Serializes the request into bodyChunks (in proxy form when isProxied is true), empties
     * upstreamBuffer and copies as much as fits; it returns false when there is no request or
     * serialization fails.
     */
    public boolean sendRequestToServer() throws IOException {
        HttpRequest2 request = this.request;
        if (request != null) {
            try {
                bodyChunks = request.buildChunks(isProxied(), bodyChunks);
                upstreamBuffer.clearData();
                drainBufferUpstream();
                return true;
            } catch (MalformedURLException e) {
                Asserts.assertFormatted(false, "Error serializing request {}", e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * A response being served from the cache counts as readable, and selectInto then skips opening
     * any server connection.
     */
    @Override
    public boolean isReadable() {
        ConnectionStatsListener source = responseSource;
        return source != null && source.isCached();
    }

    /**
     * Reads the original length header only for compressing proxy responses; the value is parsed
     * as a decimal long, and null means no header or no compression.
     */
    public Long getOriginalContentLength() {
        Long originalSize = null;
        if (compressing) {
            HttpMessage response = this.dcpResponse;
            if (response != null) {
                String header = response.getHeaders().getFirst(Headers.Name2.ORIGINAL_CONTENT_LENGTH);
                if (header != null) {
                    originalSize = Long.valueOf(header);
                }
            }
        }
        return originalSize;
    }

    /**
     * Synchronized so a retry cannot interleave with other synchronized handler steps such as
     * onConnected. With fallback, DCP mode is switched off and the address goes back to the
     * origin; without it, errorPromptShown is cleared so the retried response is checked again.
     * The old key is always detached, which reconnects.
     */
    public synchronized void prepareForRequestRetry(DataCompressionProxyException e, boolean fallbackToOriginalServer,
            SelectionKey key) {
        logger.debug("id={}, prepareForRequestRetry: fallbackToOriginalServer={}, key={}", Integer.valueOf(requestCount),
                Boolean.valueOf(fallbackToOriginalServer), key);
        if (recycled) {
            logger.warn("prepareForRequestRetry: already recycled");
        } else {
            // A proxy-mode CONNECT that falls back to the origin also stops using DCP, so
            // onConnected will answer the CONNECT locally instead of tunneling.
            if (tunnelType == TunnelType.PROXY && isConnectRequest() && fallbackToOriginalServer) {
                useDcp = false;
            }
            handleDcpError(e);
            downstreamBuffer.clearData();
            dcpResponse = null;
            parser.setBlocking(true);
            if (fallbackToOriginalServer) {
                setDcpMode(Boolean.FALSE, null);
                serverAddress = originalServerAddress;
            } else {
                errorPromptShown = false;
            }
            secureIo = null;
        }
        detachFromKey(key);
    }

    @Override
    public boolean isWritable() {
        return useDcp;
    }

    /**
     * Returns the detection config's override only when DCP is in use, the config is enabled and
     * the override is positive; null means no HTTPS connect limit from this source.
     */
    public Long getHttpsConnectionTimeout() {
        if (useDcp) {
            FenraNixDetectionConfig config = controller.getFenraNixDetectionConfig();
            if (config != null && config.isEnabled()) {
                long overrideHttpsConnectionTimeout = config.getOverrideHttpsConnectionTimeout();
                if (overrideHttpsConnectionTimeout > 0L) {
                    return overrideHttpsConnectionTimeout;
                }
            }
        }
        return null;
    }

    /**
     * Closes the old channel and clears its attachment before connecting again on the same
     * selector; if connectTo returns false, the handler is marked closed.
     */
    public void detachFromKey(SelectionKey oldKey) {
        if (oldKey != null) {
            Selector selector = oldKey.selector();
            socketManager.close(oldKey.channel());
            logger.debug("Detaching self from key, key: {} parent: {} attachment: {}", oldKey, parser, oldKey.attachment());
            oldKey.attach(null);
            closed = !connectTo(selector);
        }
    }

    @Override
    public boolean isConnecting() {
        return unwrapPending;
    }

    /**
     * Gives the accessibility timeout only while the connection is on DCP and compressing;
     * getDeadline combines it with the HTTPS timeout.
     */
    public Long getAccessibilityTimeout() {
        if (isDcpEnabled() && compressing) {
            Long timeout = accessibilityTimeoutMs;
            if (timeout != null) {
                return timeout.longValue();
            }
        }
        return null;
    }

    /**
     * Drops the channel and any TLS session tied to it, then connects from scratch on the same
     * selector.
     */
    public final boolean resetChannel(SocketChannel serverChannel, Selector selector) {
        socketManager.close(serverChannel);
        secureIo = null;
        return connectTo(selector);
    }

    @Override
    public boolean processKey(SelectionKey key) {
        return key == ourKey;
    }

    public ConnectionType getPreferredConnectionType() {
        return preferredConnectionType;
    }

    public void setBondMode(DomainStatisticTable.BondingMode bondMode) {
        logger.debug("LB: next bonding mode {}", bondMode);
        this.bondMode = bondMode;
    }

    /**
     * No response source is treated as finished.
     */
    @Override
    public boolean isFinished() {
        ConnectionStatsListener source = responseSource;
        return source == null || source.isComplete();
    }

    /**
     * Host name of the recorded server address while on DCP; an empty string otherwise.
     */
    public String getServerHostName() {
        if (isDcpEnabled()) {
            SocketAddress address = this.dcpServerAddress;
            if (address != null) {
                return ((InetSocketAddress) address).getHostName();
            }
        }
        return "";
    }

    /**
     * A change of connected state clears dataReceived, so retry decisions for the new connection
     * do not count bytes received on the old one.
     */
    public void setConnected(boolean flag) {
        logger.debug("id={} setConnected: {}", Integer.valueOf(requestCount), Boolean.valueOf(flag));
        if (flag != connected) {
            dataReceived = false;
        }
        connected = flag;
    }

    /**
     * On a timed-out DCP connection this turns the timeout into a retry toward the origin and
     * reports false; otherwise the timeout is reported as a blocked connection and true is
     * returned.
     */
    @Override
    public boolean isPending() {
        if (isDcpEnabled()) {
            prepareForRequestRetry(new DataCompressionProxyException("Connection timeout", -1), true, ourKey);
            return false;
        }
        serviceCallbacks.onBlockedConnection(connectionType, serverAddress, new SocketTimeoutException());
        return true;
    }

    /**
     * A captured address is redirected to the capture rule's proxy with SNI and auth applied; if
     * the rule has no proxy, proxyDisabled makes isCaptured false and DCP resolution runs instead.
     * A non-captured blocked host fails with IOException.
     */
    public InetSocketAddress resolveAddress(InetSocketAddress address) throws IOException {
        if (isCapturedAddress(address)) {
            // Setting captured here stops isCaptured from recomputing it from the address that is
            // about to be replaced.
            captured = Boolean.TRUE;
            originalServerAddress = address;
            try {
                InetSocketAddress forwardAddress = captureRule.resolveAddress(address, request, getStatSource());
                try {
                    setSniHost(captureRule.getProxyHostname());
                } catch (NotFoundException e) {
                    logger.warn("No proxy hostname for SNI: {}", forwardAddress);
                }
                applyAuth(request);
                logger.info("Auth: proxying {} to {}", address, forwardAddress);
                return forwardAddress;
            } catch (NotFoundException e) {
                logger.info("Proxy not enabled: {} {}", address, e.getMessage());
                proxyDisabled = true;
            }
        } else if (isHostBlocked(getHost(), address)) {
            throw new IOException("Blocked host: " + getHost());
        }
        return resolveProxyAddress(address);
    }

    public void setStatsPending(boolean statsPending) {
        this.statsPending = statsPending;
    }

    @Override
    public void finish() {
        connectionManager.onDisconnected(this);
        finished = true;
    }

    /**
     * Decides whether the request goes through the compression proxy. A fresh DCP route resolves
     * the proxy's plain port; a tunnel route for HTTPS or cellular traffic resolves the proxy's
     * https port; otherwise the origin address is kept. An unknown proxy host keeps the origin and
     * disables the controller.
     */
    public InetSocketAddress resolveProxyAddress(InetSocketAddress address) {
        // Both values are refreshed on each resolution, so a retry sees the current config and no
        // leftover forwarding flag.
        protocolForwarded = false;
        dcpConfig = getDcpForwardingConfig();
        InetSocketAddress result;
        if (isDcpRoute(address)) {
            try {
                result = forwardingHandler.resolveAddress(dcpConfig.getProxyHostname(), dcpConfig.getProxyPort());
                if (logger.isDebugEnabled()) {
                    logger.debug("Changing address from " + address.toString() + " to " + result.toString());
                }
                try {
                    // Auth headers are added when a DCP authenticator exists; without one the
                    // request still goes to the proxy unauthenticated.
                    request = addDcpAuth(request);
                } catch (NotFoundException e) {
                    logger.debug("Dcp authenticator not found: {}", e.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Request headers:\n" + LogUtils.maskSensitive(request));
                }
                setDcpMode(Boolean.TRUE, dcpConfig);
                // The origin is remembered before the address changes, so connect failures and
                // retries can fall back to it.
                originalServerAddress = address;
            } catch (UnknownHostException e) {
                result = address;
                logger.warn("Unable to get to proxy " + dcpConfig.getProxyHostname(), e);
                controller.setEnabled(false);
            }
        } else {
            // Cellular forwarding only applies while the DCP decision is still open
            // (connectingToDcp null).
            boolean cellular = isCellularForwardingEnabled() && connectingToDcp == null;
            // A proxy-mode CONNECT on a mobile network with cellular forwarding is switched to DCP
            // here; any other request has its DCP-specific parts removed by the config.
            if (cellular && !useDcp && tunnelType == TunnelType.PROXY && isConnectRequest()) {
                useDcp = true;
                try {
                    request = addDcpAuth(request);
                } catch (NotFoundException e) {
                    logger.debug("Dcp authenticator not found: {}", e.getMessage());
                }
            } else {
                request = dcpConfig.cleanNonDcpRequest(request);
            }
            boolean forwarded = dcpConfig.isProtocolForwarded("https");
            logger.debug("isForwarding?: https={} cellular={} testPassed={} dcpAllowed={} sni={}",
                    Boolean.valueOf(forwarded), Boolean.valueOf(cellular), Boolean.valueOf(controller.isReady()),
                    Boolean.valueOf(forwardingHandler.isForwardingAllowed(requestCount)), sniHost);
            // Forwarding also needs the forwarding handler's approval and a host that is not the
            // proxy host itself, so the proxy's own traffic is not sent back through the proxy.
            if (useDcp && (cellular || forwarded) && canUseDcp(address)
                    && !dcpConfig.getProxyHostname().equalsIgnoreCase(host)) {
                protocolForwarded = forwarded;
                setDcpMode(Boolean.TRUE, dcpConfig);
                logger.debug("Forwarding {} on {}, changing address from {} to {}", useDcp ? "http" : "https",
                        connectionType, address, dcpConfig.getProxyHostname());
                originalServerAddress = address;
                try {
                    result = forwardingHandler.resolveAddress(dcpConfig.getProxyHostname(), dcpConfig.getProxyPort("https"));
                } catch (UnknownHostException e) {
                    logger.warn("Unable to get to proxy {}: {}", dcpConfig.getProxyHostname(), e.getMessage());
                    controller.setEnabled(false);
                    result = address;
                }
            } else {
                result = address;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("{}Forwarding {} to DCP: id={} {} from {} to {}:{}", isDcpEnabled() ? "" : "NOT ",
                    useDcp ? "https" : "http", Integer.valueOf(requestCount), address, getStatSource(),
                    dcpConfig.getProxyHostname(), Integer.valueOf(dcpConfig.getProxyPort(useDcp ? "https" : "http")));
        }
        return result;
    }

    public void setStatsCount(int count) {
        statsCount = count;
    }

    /**
     * For a cached response source, the bytes it put into the buffer are counted and reported to
     * the parent before interest ops are updated; flush errors are only logged because this is a
     * callback.
     */
    @Override
    public void onRequestBuffer(SslBuffer buffer) {
        ConnectionStatsListener source = responseSource;
        if (source != null) {
            bufferDownstreamReady = false;
            if (source.isCached()) {
                long cacheBytes = responseSource.countBytes(buffer);
                parser.onResponseSourceFilled(cacheBytes);
                bufferDownstreamReady = true;
            }
        }
        try {
            logger.debug("Updating ops to receive more data from server channel");
            flush();
        } catch (Exception e) {
            logger.warn("Error updating ops", e);
        }
    }

    public String getUserAgent() {
        HttpMessage request = this.request;
        return request != null && request.getHeaders() != null
                ? this.request.getHeaders().getFirst(Headers.Name2.USER_AGENT) : null;
    }

    public void setTrafficForwarder(TrafficForwarder trafficForwarder) {
        this.trafficForwarder = trafficForwarder;
    }

    /**
     * Headers are parsed when requests are pipelined, or when a handler is set and it is ready,
     * the connection is on DCP, an unproxied connection is rate limited or has pending data, or
     * the callbacks are active. Parse errors are logged, never thrown.
     */
    @Override
    public void onResponseBuffer(SslBuffer buffer) throws IOException {
        boolean pipelined = parser.hasPipelinedRequests();
        ConnectionEventHandler handler = responseParser;
        if (handler != null && (handler.isReadyToHandle() || isDcpEnabled()
                || !useDcp && (parser.getRateLimit() > 0 || parser.hasPendingData()) || serviceCallbacks.isActive())
                || pipelined) {
            if (pipelined) {
                logger.debug("Pipelined request, parsing headers");
            }
            try {
                responseParser.handleResponse(requestCount, buffer);
            } catch (Exception e) {
                logger.error("Can't parse " + e);
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("Not parsing response headers, isConnectingToDataCompressionProxy=" + connectingToDcp
                    + " handler type=" + PassThroughHandler.class.getSimpleName());
        }
        // The blocking check on incoming data runs only until it first returns true; secure then
        // stays true for the rest of the request.
        if (useDcp && !secure) {
            secure = DnsBlocker.isBlockedPacket(host, serverAddress, buffer.toReadBuffer(), 0,
                    controller.getUidResolver().getPackageName(parser.getAddressOrDefault()), parser.getAddressOrDefault().getDisplayName(), parser.isReusable(),
                    controller.getSettings(), vpnBase);
        }
        // The response bytes are marked ready before the parent is told the buffer was filled, so
        // canWrite already reports true when the parent reacts.
        bufferDownstreamReady = true;
        parser.onUpstreamFilled(buffer);
    }

    /**
     * getCacheRemainingUrl always throws NotFoundException in this class, so this returns from the
     * catch.
     */
    public void prepareCacheUrl() {
        try {
            getCacheRemainingUrl();
        } catch (NotFoundException e) {
            return;
        }
        throw null;
    }

    /**
     * Keeps the callbacks' enabled state in step with useDcp.
     */
    public final void setUseDcp(boolean useDcp) {
        this.useDcp = useDcp;
        serviceCallbacks.setEnabled(useDcp);
    }

    /**
     * A retryable error closes and resets the channel with the request rewound; otherwise the
     * request is retried toward the origin. rewindAllowed is whether upstreamBuffer is still
     * recording.
     */
    public final void handleError(DataCompressionProxyException dcpException, SelectionKey key) {
        boolean rewindAllowed = upstreamBuffer.isRecording();
        if (connectionManager.shouldRetry(this, dcpException, dataReceived, rewindAllowed)) {
            logger.warn("Exception handled, resuming: {}", dcpException.getMessage());
            closeChannelAndReset(true);
        } else {
            logger.warn("Error from DCP {}: fallback to origin {} error={} {}", serverAddress, originalServerAddress,
                    dcpException.getMessage(), logger.isDebugEnabled() ? LogUtils.maskSensitive(request) : "");
            prepareForRequestRetry(dcpException, true, key);
        }
    }

    /**
     * A new SecureIO engine is aimed at the proxy for secure DCP connections, otherwise at the
     * server's label and port; SNI is applied before the handshake starts. A handshake that needs
     * more data throws WaitingForDataException, which register handles.
     */
    public void startSslHandshake() throws IOException, NoSuchAlgorithmException {
        logger.debug("SSL_Request, starting new session");
        secureIo = new SecureIO(contextSource, controller.getSettings().getBooleanValue(SettingKey.MITM_SIMULATE));
        // Stale downstream data is dropped so handshake records do not mix with earlier bytes.
        downstreamBuffer.reset();
        if (isSecureDcp()) {
            DataCompressionProxyForwardingConfig config = getDcpForwardingConfig();
            secureIo.initEngine(config.getProxyHostname(), config.getProxyPort());
        } else {
            logger.debug("SSL_Request, before init, address={}", serverAddress);
            secureIo.initEngine(controller.getLabel(serverAddress), serverAddress.getPort());
        }
        String sni = sniHost;
        if (sni != null) {
            controller.applySni(secureIo.engine, sni);
        }
        completeSslHandshake();
    }

    /**
     * Same as the full initializeWithHeaders with no connection type and no address list.
     */
    public void initializeWithHeaders(int id, ProxyConnection2 parent, SslBuffer downstream, SslBuffer upstream,
            HttpRequest2 request, InetSocketAddress address, SelectionKey key, CaptureHandler captureRule,
            boolean useDcp, boolean authorized, boolean throttledRequest, boolean cacheable,
            DomainStatisticTable.BondingMode bondMode, boolean doubleTap, String sniHost) {
        initializeWithHeaders(id, parent, downstream, upstream, request, address, key, captureRule, useDcp, authorized,
                throttledRequest, cacheable, bondMode, doubleTap, sniHost, null, null);
    }

    /**
     * Always marks the handler disconnected; on retry the upstream buffer goes back to its mark so
     * the same request bytes are sent again.
     */
    public void resetForRetry(boolean retry) {
        setConnected(false);
        if (retry) {
            try {
                SslBuffer upstream = this.upstreamBuffer;
                if (upstream != null) {
                    upstream.restoreMark();
                }
            } catch (NullPointerException e) {
                logger.warn("upstreamBuffer rewind NPE", e);
            }
        }
    }

    public void setResponseHandlers(ConnectionEventHandler handler, ConnectionStatsListener listener) {
        setResponseHandlers(null, handler, listener);
    }

    /**
     * On Apple platforms no channel is closed here (closeChannel ignores null); elsewhere the
     * current channel is closed and its key detached from this handler.
     */
    public void closeChannelAndReset(boolean retry) {
        resetForRetry(retry);
        if (Platform.isApple()) {
            closeChannel(null);
        } else {
            closeChannel(ourKey.channel());
            ourKey.attach(null);
        }
    }

    /**
     * Previous handlers are released first: an open cache entry is closed with 0 bytes and both
     * old listeners get onStatusCode, so installing new ones never leaks the old.
     */
    public void setResponseHandlers(Long cacheHandle, ConnectionEventHandler handler, ConnectionStatsListener listener) {
        if (this.cacheHandle != null) {
            logger.debug("cacheHandle not cleared");
            cacheSession.closeCache(this.cacheHandle, 0L, false, false, false);
            this.cacheHandle = null;
        }
        if (responseParser != null) {
            logger.debug("Response parser not cleared");
            responseParser.onStatusCode(requestCount);
            responseParser = null;
        }
        if (responseSource != null) {
            logger.debug("Response source not cleared");
            responseSource.onStatusCode(requestCount);
            responseSource = null;
        }
        this.cacheHandle = cacheHandle;
        responseParser = handler;
        responseSource = listener;
    }

    /**
     * Reaching the server byte quota surfaces as ClosedChannelException, which register's
     * IOException branch handles.
     */
    public void checkByteLimit() throws IOException {
        if (forwardingHandler.isServerQuotaReached()) {
            logger.warn("max allowed no. of bytes from/to the server reached.");
            throw new ClosedChannelException();
        }
    }

    /**
     * Entry point for each ready key. Branches in order: invalid key, handshake in progress,
     * leftover decrypted data, a key that is not ourKey, and finally connect, write and read on
     * our own channel. Errors are sorted into retry, fallback or close, and any error reaches the
     * parent through fail.
     */
    @Override
    public void register(SelectionKey key) throws IOException {
        Exception error;
        try {
            if (!key.isValid()) {
                logger.warn("PassThroughHandler.process Key in NOT VALID! key={}", key);
            } else if (secureIo != null && secureIo.isWaitingForData()) {
                logger.debug("Handshake: continuing");
                completeSslHandshake();
                flush();
            } else if (unwrapPending && sslActive() && secureIo != null) {
                // Encrypted data is still buffered from a previous read
                logger.debug("Unwrapping more encrypted data");
                unwrapPending = false;
                int read = downstreamBuffer.unwrapNetData(null, secureIo, logger, requestCount, serverAddress);
                sslErrorCount = 0;
                logger.debugWithLongs("SSL <- id={} read={}", new long[] {requestCount, read});
                onDataRead(read, key);
                if (read != -1) {
                    readActivity = true;
                    if (logger.isDebugEnabled()) {
                        logger.debug("unwrappingData - Incrementing bytesInEncrypted by {}, SSL <- id= {}, from={}",
                                Integer.valueOf(read), Integer.valueOf(requestCount), serverAddress);
                    }
                    forwardingHandler.incrementServerBytes(read);
                    checkByteLimit();
                    addBytesIn(read);
                    onResponseBuffer(downstreamBuffer);
                    // A capture rule gets the first look at the response: only when
                    // handleAuthChallenge returns false is the proxy's status checked.
                    if (captureRule != null && !handleAuthChallenge()) {
                        checkDcpResponse();
                    }
                }
                flush();
            } else if (key != ourKey) {
                if (key.isConnectable()) {
                    logger.warn("Key connectable but channel is not ours! Key.channel: {}", key.channel());
                    closed = true;
                }
                flush();
            } else {
                unwrapPending = false;
                SocketChannel serverChannel = (SocketChannel) key.channel();
                // A completed non-blocking connect runs onConnected and starts TLS when needed; a
                // failed finishConnect has already been handled and returns false.
                if (key.isConnectable()) {
                    if (finishConnect(serverChannel)) {
                        if (serverChannel.socket() != null) {
                            logger.info("Finish connecting {} to {}", serverChannel.socket().getLocalSocketAddress(),
                                    serverChannel.socket().getRemoteSocketAddress());
                        }
                        onConnected(true);
                        if (sslActive() && secureIo == null) {
                            startSslHandshake();
                        }
                    }
                } else {
                    if (key.isWritable()) {
                        // The blocked-host check comes before any byte is written, so a blocked
                        // request never reaches the server.
                        if (isBlockedHost()) {
                            throw new IOException("Blocked host: " + getHost());
                        }
                        int written;
                        // Plain path: prepareUpstream decides whether the bytes can be rewound,
                        // then the buffer writes straight to the socket.
                        if (!sslActive()) {
                            prepareUpstream(upstreamBuffer);
                            written = upstreamBuffer.writeToReporting(serverChannel, serviceCallbacks, logger);
                            maybeUpdateStatsOnWrite(written);
                            if (logger.isDebugEnabled()) {
                                logger.debug("noSSL -> id={} wrote={} to={} usedcp={}", Integer.valueOf(requestCount),
                                        Integer.valueOf(written), serverAddress, Boolean.valueOf(isDcpEnabled()));
                            }
                            // Plain bytes count toward the server quota only when isSecuringBytes
                            // is true; the SSL path below always counts them.
                            if (isSecuringBytes() && written != -1) {
                                forwardingHandler.incrementServerBytes(written);
                                checkByteLimit();
                            }
                        } else {
                            if (secureIo == null) {
                                startSslHandshake();
                            }
                            prepareUpstream(upstreamBuffer);
                            written = upstreamBuffer.writeSslToReporting(key, secureIo, logger, requestCount, serverAddress,
                                    serviceCallbacks);
                            sslErrorCount = 0;
                            maybeUpdateStatsOnWrite(written);
                            if (logger.isDebugEnabled()) {
                                logger.debug("SSL -> id={} wrote={} to={}", Integer.valueOf(requestCount),
                                        Integer.valueOf(written), serverAddress);
                            }
                            if (written != -1) {
                                forwardingHandler.incrementServerBytes(written);
                                checkByteLimit();
                            }
                        }
                        // A write of -1 shuts down the output side; if input was already shut
                        // down, both directions are gone and the handler is closed.
                        if (written == -1) {
                            if (logger.isInfoEnabled()) {
                                logger.info("{} wrote -1 on {}", sslActive() ? "SSL" : "noSSL", serverChannel.socket());
                            }
                            if (serverChannel.socket().isInputShutdown()) {
                                closed = true;
                            }
                            serverChannel.socket().shutdownOutput();
                        } else {
                            trafficForwarder.isBlocked(this, written);
                        }
                        addBytesOut(written);
                        // Once the whole request is out, the parent is asked to read on and
                        // interest ops are recomputed for the response.
                        if (upstreamBuffer.remaining() == 0) {
                            notifyCache();
                            flush();
                        }
                    }
                    if (key.isReadable()) {
                        int read;
                        try {
                            // SSL read path: a handshake is started if none exists, and the read
                            // count is that of the encrypted data.
                            if (sslActive()) {
                                if (secureIo == null) {
                                    startSslHandshake();
                                }
                                read = downstreamBuffer.readSslFrom(key, secureIo, logger, requestCount, serverAddress);
                                sslErrorCount = 0;
                                if (logger.isTraceEnabled()) {
                                    logger.trace("SSL <- id=" + requestCount + ", read=" + read);
                                }
                                onDataRead(read, key);
                                if (read != -1) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("Incrementing bytesInEncrypted by {}, SSL <- id={}, from={}",
                                                Integer.valueOf(read), Integer.valueOf(requestCount), serverAddress);
                                    }
                                    readActivity = true;
                                    forwardingHandler.incrementServerBytes(read);
                                    checkByteLimit();
                                }
                            } else {
                                // Plain read path, followed by the CONNECT reply handling for
                                // tunnels opened without TLS.
                                read = downstreamBuffer.readFromReporting(serverChannel, serviceCallbacks);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Net <- id=" + requestCount + ", read=" + read + ", from=" + serverAddress
                                            + ", useDataCompressionProxy=" + isDcpEnabled());
                                }
                                handleConnectResponse(read);
                                if (isSecuringBytes() && read != -1) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("Incrementing bytesInNonEncrypted by {}, SSL <- id={}, from={}",
                                                Integer.valueOf(read), Integer.valueOf(requestCount), serverAddress);
                                    }
                                    forwardingHandler.incrementServerBytes(read);
                                    checkByteLimit();
                                }
                            }
                        } catch (SocketException e) {
                            read = -1;
                        }
                        trafficForwarder.isLimited(this, (long) read);
                        // End of stream shuts down the input side; if output was already shut down
                        // the handler is closed. The warning covers a server closing while request
                        // bytes are still unsent.
                        if (read == -1) {
                            if (serverChannel.socket().isOutputShutdown()) {
                                closed = true;
                            } else if (upstreamBuffer.remaining() > 0) {
                                logger.warn("Server closed input with downstreamBuffer: "
                                        + serverChannel.socket().getInetAddress());
                            }
                            serverChannel.socket().shutdownInput();
                        } else {
                            if (logger.isTraceEnabled()) {
                                logger.trace("Incrementing bytesIn={}, id={}, address={}", Integer.valueOf(read),
                                        Integer.valueOf(requestCount), serverAddress);
                            }
                            addBytesIn(read);
                            readActivity = true;
                            onResponseBuffer(downstreamBuffer);
                            if (captureRule != null && !handleAuthChallenge()) {
                                checkDcpResponse();
                            }
                        }
                    }
                }
                // After any read or write, more request chunks are copied into upstreamBuffer and
                // interest ops are recomputed.
                drainBufferUpstream();
                flush();
            }
            error = null;
        } catch (SecureIO.WaitingForDataException e) {
            flush();
            error = null;
        } catch (NotYetConnectedException e) {
            logger.info("Channel not connected.", e);
            error = null;
        } catch (SSLException e) {
            error = e;
            if (e instanceof SSLHandshakeException || ++sslErrorCount > 5) {
                closed = true;
            }
            logger.warn("Error from SSLEngine (error count=" + sslErrorCount + ", connectionClosed=" + closed + ")", e);
        } catch (IOException e) {
            error = e;
            if (connectionManager.shouldRetry(this, e, dataReceived, upstreamBuffer.isRecording())) {
                logger.warn("Exception " + e + " handled, resuming");
                closeChannelAndReset(true);
            } else if (!(e instanceof ClosedChannelException) && !(e instanceof SocketException)) {
                logger.error("Could not process: app={} server={}/{} cause={}", getAppName(), getHost(),
                        originalServerAddress == null ? serverAddress : serverAddress + "->" + originalServerAddress,
                        e.getMessage());
                deviceInfo.reportError(e);
                if (key.channel() != null && key.channel().isOpen()
                        && (!(key.channel() instanceof SocketChannel) || ((SocketChannel) key.channel()).isConnected())
                        && (e.getMessage() == null || !e.getMessage().startsWith("Broken pipe")
                        && !e.getMessage().startsWith("Blocked host: "))) {
                    if (Platform.isOS(Platform.OperatingSystem.WINDOWS)) {
                        logger.warn("Unhandled exception {}, {}", e.getMessage(), e);
                        closed = true;
                    }
                } else {
                    closed = true;
                }
            } else {
                logger.warn("Connection was closed: {}", e.getMessage());
                closed = true;
            }
        } catch (DataCompressionProxyException e) {
            error = e;
            handleError(e, key);
        } catch (ProviderRefusedException e) {
            error = e;
            logger.warn("Request refused by provider " + e.getMessage());
            closed = true;
        } catch (Exception e) {
            error = e;
            if (!connectionManager.shouldRetry(this, e, dataReceived, upstreamBuffer.isRecording())) {
                logger.warn("Unexpected error", e);
                throw new IOException(e);
            }
            logger.warn("Exception " + e + " handled, resuming");
            closeChannelAndReset(true);
        }
        // A closed handler is marked disconnected, and the parent learns of any error so it can
        // handle the client side.
        if (closed) {
            setConnected(false);
        }
        if (error != null) {
            parser.fail(error);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("PassThroughHandler.process done: " + key);
        }
    }

    public void setConnectionInfo(SocketAddress address) {
        setConnectionInfo(address, null, null);
    }

    /**
     * Auth is applied only to captured connections whose capture rule is in secure mode and only
     * when a request exists; otherwise the request comes back unchanged.
     */
    public HttpRequest2 applyAuth(HttpRequest2 request) throws NotFoundException {
        boolean isCaptured = isCaptured();
        if (isCaptured) {
            CaptureHandler handler = captureRule;
            if (handler != null && handler.isSecureMode() && request != null) {
                request = captureRule.applyDefaults(request, isCaptured, getStatSource());
                logger.info("Proxy request updated with auth: {}", LogUtils.maskSensitive(request));
            }
        }
        return request;
    }

    /**
     * Recycles the handler for reuse and returns the old server key, or null when tryRecycle
     * refuses. It reports a pending DCP timeout, forces a final stats report, then clears request,
     * buffers, TLS session, handlers, cache entry and forwarder.
     */
    @Override
    public SelectionKey getSelectionKey() {
        logger.debug("id={} PTH recycle", Integer.valueOf(requestCount));
        connectionManager.onConnected(this);
        if (!tryRecycle()) {
            return null;
        }
        if (isDcpTimedOut()) {
            logger.warn("id={} DCP time out did occur, requestStartTime={} bytesOut={} address={} originalServerAddress={}",
                    Integer.valueOf(requestCount), Long.valueOf(getRequestStartTime()), Long.valueOf(bytesOut),
                    serverAddress, originalServerAddress);
            handleDcpError(new DataCompressionProxyException("DCP did time out", -1));
        }
        // bytesIn is saved first because updateStats zeroes the counters; the cache entry is
        // closed below with the byte count from before the reset.
        long bytesInSaved = bytesIn;
        maybeUpdateStats(true);
        request = null;
        setConnected(false);
        connectionStartTime = 0L;
        connectedTime = 0L;
        // The bonding mode is handed to the parent before the parent reference is dropped.
        parser.setConnectionState(bondMode);
        parser = null;
        isSwf = false;
        dcpResponse = null;
        SelectionKey oldKey = ourKey;
        ourKey = null;
        host = null;
        downstreamBuffer = null;
        upstreamBuffer = null;
        dormant = false;
        closed = true;
        SecureIO session = this.secureIo;
        if (session != null) {
            // The TLS session goes back to the socket manager, which selectInto can later reuse
            // for a secure DCP connection.
            socketManager.recycle(session);
            this.secureIo = null;
        }
        ConnectionStatsListener source = responseSource;
        if (source != null) {
            source.onStatusCode(requestCount);
            responseSource = null;
        }
        ConnectionEventHandler handler = responseParser;
        if (handler != null) {
            handler.onStatusCode(requestCount);
            responseParser = null;
        }
        unwrapPending = false;
        Long oldCacheHandle = cacheHandle;
        cacheHandle = null;
        if (oldCacheHandle != null) {
            cacheSession.closeCache(oldCacheHandle, bytesInSaved, false, false, false);
        }
        trafficForwarder = null;
        ProxyConnectionFactory factory = connectionFactory;
        if (factory != null) {
            // The factory gets this handler back as its listener and the reference is dropped, so
            // it is done only once per recycle.
            factory.setListener(this);
            connectionFactory = null;
        }
        return oldKey;
    }

    /**
     * Own fields fall back to the current type and host key when null, but the parent receives the
     * raw arguments. The optimization level, network id, active type and access point id are
     * refreshed on every call.
     */
    public void setConnectionInfo(SocketAddress address, ConnectionType type, String key) {
        this.dcpServerAddress = address;
        connectionType = type == null ? getType() : type;
        hostKey = key == null ? getHostKey() : key;
        parser.setConnectionInfo(type, key);
        optimizationLevel = getPortFromSettings();
        connectionState = connectionManager.getNetworkId();
        activeConnectionType = controller.getConnectionType();
        networkAccessPointId = controller.getSettings().getLongValue(SettingKey.NETWORK_ACCESS_POINT_ID);
    }

    /**
     * Captured, VPN-forwarded, or protocol-forwarded connections tunnel only when the capture rule
     * requires it. Without a capture rule, they do not tunnel.
     */
    public boolean shouldTunnel(boolean useDcp) {
        // The capture rule makes the final decision through applyChange and must exist; otherwise
        // no tunnel is opened.
        return (isCaptured() || isVpnForwarded() || useDcp && protocolForwarded)
                && captureRule != null && captureRule.applyChange(useDcp);
    }

    @Override
    public boolean selectInto(Selector selector) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Register");
        }
        // a response served from the cache needs no connection to the origin
        if (isReadable()) {
            return true;
        }
        // Without an address given at initialization, one is taken from the request's Host header
        // or URL.
        if (serverAddress == null) {
            serverAddress = parseRequestAddress(request);
        }
        // The preferred type is resolved before resolveAddress, because the DCP forwarding
        // decision reads preferredConnectionType.
        ConnectionType type = preferredConnectionType = connectionManager.resolveType(this);
        logger.debug("preferredConnectionType={}", type);
        serverAddress = resolveAddress(serverAddress);
        // Secure DCP connections first try a pooled TLS session, whose key then becomes ourKey so
        // its channel can be reused.
        if (isSecureDcp()) {
            SelectionKey key = ourKey;
            SecureIO session = socketManager.getSession(key != null && key.channel() instanceof SocketChannel
                    ? (SocketChannel) ourKey.channel() : null);
            secureIo = session;
            if (session != null) {
                SelectionKey sessionKey = ourKey = session.getSelectionKey();
                logger.debug("register1: ourKey={}", sessionKey);
                if (logger.isDebugEnabled()) {
                    logger.info("Reusing ssl session: {}, key: {}", dcpConfig.getProxyHostname(), ourKey);
                }
            }
        }
        SelectionKey key = ourKey;
        if (key != null && key.channel() instanceof SocketChannel) {
            SocketChannel serverChannel = (SocketChannel) ourKey.channel();
            // An existing channel is reused only if it is connected, open in both directions and
            // connected to exactly the resolved address.
            if (serverChannel.isConnected() && serverChannel.socket() != null
                    && !serverChannel.socket().isOutputShutdown() && !serverChannel.socket().isInputShutdown()
                    && serverChannel.socket().getRemoteSocketAddress() != null
                    && serverChannel.socket().getRemoteSocketAddress().equals(serverAddress)) {
                // A secure DCP channel without a TLS session cannot be reused, so it is closed and
                // reconnected.
                if (isSecureDcp() && secureIo == null) {
                    logger.warn("resetting serverChannel due to no corresponding secureio session");
                    return resetChannel(serverChannel, selector);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Reusing serverChannel: " + serverChannel.socket());
                }
                setBondMode(parser.getConnectionState());
                if (logger.isDebugEnabled() && getType() != parser.getConnectionType()) {
                    logger.debug("LB: Fixing up stats for persistent connection to {} was={} using parent={}",
                            serverAddress, getType(), parser.getConnectionType());
                }
                // A reused persistent connection reports stats under the parent's connection type
                // and key, not this handler's defaults.
                setConnectionInfo(serverAddress, parser.getConnectionType(), parser.getConnectionInfo());
                try {
                    // The channel is registered with no interest and the parent attached;
                    // onConnected(false) and flush then set the real interest without restarting
                    // the connect timer.
                    SelectionKey newKey = serverChannel.register(selector, 0, parser);
                    SelectionKey previousKey = ourKey;
                    if (previousKey != null && previousKey.channel() != null && ourKey.channel().isOpen()
                            && ourKey.channel() != newKey.channel() && ourKey.attachment() == null) {
                        logger.warn("Leaking key4: was {} now {}", ourKey.channel(), newKey.channel());
                    }
                    ourKey = newKey;
                    logger.debug("register2: ourKey={}", newKey);
                    if (ourKey.channel() != serverChannel) {
                        logger.warn("key.channel() not our channel: {}", serverChannel);
                    }
                    onConnected(false);
                    flush();
                    logger.info("newSelection key registered: {}", this);
                    return true;
                } catch (CancelledKeyException e) {
                    logger.debug("Key was canceled, reconnecting");
                    return connectTo(selector);
                }
            }
            // A channel that fails the reuse test is closed and bonding flags cleared before a
            // fresh connect.
            ourKey = null;
            accelerated = false;
            deadzone = false;
            logger.info("serverChannel null reset!!");
            if (logger.isDebugEnabled()) {
                logger.debug("serverChannel not connected");
            }
            return resetChannel(serverChannel, selector);
        }
        return connectTo(selector);
    }

    /**
     * Compression and the accessibility timeout come from the config only when the mode is TRUE
     * and a config is given; any other call clears both.
     */
    public void setDcpMode(Boolean connectingToDcp, DataCompressionProxyForwardingConfig config) {
        this.connectingToDcp = connectingToDcp;
        if (isDcpEnabled() && config != null) {
            compressing = config.isCompressing();
            accessibilityTimeoutMs = config.getAccessibilityTestTimeoutMS();
        } else {
            compressing = false;
            accessibilityTimeoutMs = null;
        }
    }

    /**
     * The response counts as started once any byte has come from the network or the cache.
     */
    @Override
    public boolean isComplete() {
        long fromNetwork = getBytesIn();
        long fromCache = getCacheBytes();
        logger.debug("responseStarted: bytesInFromNetwork={}, bytesInFromCache={}", Long.valueOf(fromNetwork),
                Long.valueOf(fromCache));
        return fromNetwork > 0L || fromCache > 0L;
    }

    public boolean isBlockedHost() {
        return !isCaptured() && isHostBlocked(getHost(), serverAddress);
    }

    /**
     * Returns true with nothing to do when the capture rule is not in secure mode. When a proxied
     * response with complete headers is accepted by the rule, auth is reapplied and the request
     * resent, clearing the challenge response; false means no resend happened.
     */
    public boolean handleAuthChallenge() throws IOException {
        boolean secureMode = captureRule.isSecureMode();
        if (!secureMode) {
            return true;
        }
        if (isProxied() && hasDcpResponse() && captureRule.isPermitted(dcpResponse)) {
            if (retryAuth()) {
                downstreamBuffer.clearData();
                dcpResponse = null;
                sendRequestToServer();
                return true;
            }
            logger.error("failed to create an authentication header from challenge response={} authenticatorContext={}",
                    dcpResponse, LogUtils.maskSensitive(captureRule.toString()));
        }
        return false;
    }

    public boolean isHostBlocked(String host, InetSocketAddress address) {
        VpnController tracker = controller.getVpnController();
        boolean blocked = false;
        if (controller != null) {
            VpnController current = controller.getVpnController();
            if (current.isHostBlocked(host) && !current.isBlockedAddress(address)) {
                blocked = true;
            }
        }
        return blocked;
    }

    /**
     * True when auth could be applied, false when applyAuth threw NotFoundException.
     */
    public boolean retryAuth() {
        boolean applied = false;
        try {
            request = applyAuth(request);
            applied = true;
        } catch (NotFoundException e) {
        }
        return applied;
    }

    /**
     * The parent's connect test is run once and cached; proxyDisabled overrides a cached true.
     */
    public boolean isCaptured() {
        if (captured == null) {
            captured = isCapturedAddress(serverAddress);
        }
        return captured && !proxyDisabled;
    }

    /**
     * Example: last update 10000, now 11500 gives 1500 ≤ 2000, so nothing is reported unless force
     * is set.
     */
    public void maybeUpdateStats(boolean force) {
        if (force || System.currentTimeMillis() - lastStatsUpdate > STATS_UPDATE_INTERVAL_MS) {
            updateStats();
        }
    }

    @Override
    public void setHostKey(String host) {
        // This stores the request host used by getHost, not hostKey.
        this.host = host;
    }

    public boolean isCapturedAddress(InetSocketAddress address) {
        ProxyConnection2 parent = parser;
        return parent != null && parent.connect(address);
    }

    /**
     * On a DCP connection whose parent is not alive, the first positive write after read activity
     * triggers an unforced stats update; readActivity is cleared so further writes do not repeat
     * it until new data is read.
     */
    public boolean maybeUpdateStatsOnWrite(long written) {
        if (written > 0L && useDcp && readActivity && !parser.isAlive()) {
            readActivity = false;
            maybeUpdateStats(false);
            return true;
        }
        return false;
    }

    /**
     * True only for VPN tunnels on DCP with cellular forwarding and a known origin address.
     */
    public boolean isVpnForwarded() {
        return useDcp && tunnelType == TunnelType.VPN && Boolean.TRUE.equals(connectingToDcp)
                && isCellularForwardingEnabled() && originalServerAddress != null;
    }

    public boolean isDcpEnabled() {
        Boolean flag = this.connectingToDcp;
        return flag != null && flag;
    }

    @Override
    public void setTimeoutMillis(long time) {
        sleepTime += time;
    }

    /**
     * Needs the flag from initialization, a known server address and host, and a mobile connection
     * type on the controller.
     */
    public boolean isCellularForwardingEnabled() {
        logger.debug("isCellularForwardingEnabled: isCellularForwardingEnabled={}, address={}, hostName={}, connectType={}",
                Boolean.valueOf(cellularForwardingEnabled), serverAddress, host, controller.getConnectionType());
        return cellularForwardingEnabled && serverAddress != null && host != null
                && ConnectionTypeInfo.isMobileType(controller.getConnectionType());
    }

    /**
     * Runs once per request, on DCP with complete response headers. A status of 400 or more other
     * than 404 raises ProxiedServerException when the validate header is present or the response
     * is retryable. Otherwise the user gets a configured prompt page, or a proxy exception when
     * there is none.
     */
    public void checkDcpResponse() throws DataCompressionProxyException, ParseException {
        if (isDcpEnabled() && !errorPromptShown && hasDcpResponse()) {
            errorPromptShown = true;
            int statusCode = dcpResponse.getStatusLine().getStatusCode();
            if (statusCode >= 400 && statusCode != 404) {
                logger.warn("Error response from DCP: {}", dcpResponse);
                DataCompressionProxyForwardingConfig config = getDcpForwardingConfig();
                if (!StringUtils.nullToEmpty(dcpResponse.getHeaders().getFirst(Headers.Name2.MOBO_PROXY_VALIDATE)).isEmpty()
                        || forwardingHandler.isRetryableResponse(dcpResponse, config)) {
                    throw new ProxiedServerException("Error from origin server: " + statusCode, statusCode);
                }
                HttpRequest2 request = this.request;
                NonSecureDCPRetryPromptConfig prompt;
                if (request == null || (prompt = config.getNonSecureRetryPromptConfig(request.getRequestLine().getUrl(),
                        this.request)) == null || prompt.getPromptHtml() == null) {
                    throw new DataCompressionProxyException("Error returned from DCP: " + statusCode, statusCode);
                }
                // Replace the DCP error with a prompt for the user
                dcpResponse = prompt.getPromptHtml(this.request.getRequestLine().getUrl(), this.request);
                downstreamBuffer.clearData();
                logger.warn("Sending non-secure prompt");
                byte[] head = dcpResponse.toRawHeaders().getBytes(StringUtils.UTF8);
                downstreamBuffer.writeBytes(head);
                downstreamBuffer.writeBytes(dcpResponse.getBody());
            }
            // Any other status, or a response replaced by the prompt, counts as success for the
            // forwarding handler.
            forwardingHandler.onSuccess();
        }
    }

    /**
     * Every parsed response is offered to the callbacks and attached to the parent. The blocking
     * check runs until secure first becomes true, and the response is kept as dcpResponse for the
     * status checks.
     */
    @Override
    public void onHeadersParsed(HttpResponse response) {
        serviceCallbacks.offer(response);
        parser.attach(response, this);
        if (logger.isDebugEnabled()) {
            logger.debug("Response headers:\n {}", response.toRawHeaders());
        } else if (logger.isInfoEnabled()) {
            int code = response.getStatusLine().getStatusCode();
            String addresses = Boolean.TRUE.equals(connectingToDcp)
                    ? "srv=" + originalServerAddress + ", dcp=" + serverAddress
                    : "srv=" + serverAddress;
            String bodyLength = HttpResponseUtils.describeBodyLength(response);
            logger.info("Http response: {}, httpCode= {}, bodyLen= {}", addresses, Integer.valueOf(code), bodyLength);
        }
        if (!this.secure) {
            this.secure = DnsBlocker.isBlockedConnection(host, serverAddress, request, response,
                    controller.getUidResolver().getPackageName(parser.getAddressOrDefault()), parser.getAddressOrDefault().getDisplayName(), dcpConfig,
                    controller.getSettings(), vpnBase);
        }
        this.dcpResponse = response;
    }

    public final boolean isConnectRequest() {
        HttpRequest2 request = this.request;
        return request != null && request.getRequestLine() != null && this.request.getRequestLine().getMethod() != null
                && this.request.getRequestLine().getMethod().equals("CONNECT");
    }

    public boolean isActive() {
        return trafficForwarder.isActive();
    }

    /**
     * The last argument is true only when a request is given; canUseDcp passes no request and no
     * URL.
     */
    public boolean canForwardViaDcp(InetSocketAddress address, HttpRequest2 request, String url) {
        return forwardingHandler.shouldForward(requestCount, address.getAddress(), url, getHost(), request,
                getStatSource(), parser.getRateLimit(), dcpConfig, parser.getAppId(), preferredConnectionType,
                request != null);
    }

    /** The client connection this handler serves (the parent given to initialize). */
    public ProxyConnection2 getParent() {
        return parser;
    }

    public boolean isBondingAllowed() {
        return bondingAllowed;
    }

    @Override
    public long getElapsedTime() {
        return connectedTime;
    }

    public boolean isDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    /** The network key of the connection: the one set with the connection info, else the profile's. */
    public String getHostKey() {
        String key = hostKey;
        return key == null ? controller.getProfileFor(getType()).getSubType() : key;
    }

    /** The host the request goes to, without port (the one set with setHostKey, else the Host header's). */
    @Override
    public String getPath() {
        String current = getHost();
        return current == null ? null : InetHelper.stripPort(current);
    }

    /**
     * Sets the server key's interest ops for the current state: read only while a handshake waits
     * for data, none while decrypted data is pending, otherwise read and write as buffers and
     * throttling allow.
     */
    @Override
    public void flush() throws ClosedChannelException, CancelledKeyException, ClosedSelectorException {
        SecureIO session = this.secureIo;
        if (session != null && session.isWaitingForData()) {
            SelectionKey key = ourKey;
            if (key != null && key.isValid()) {
                logger.debugWithLongs("Handshake: waiting for data, interestOps {} -> {}", ourKey.interestOps(), 1);
                ourKey.interestOps(1);
            }
        } else if (unwrapPending) {
            logger.debugWithLong("Unwrapping encrypted data: dataEnd={}", downstreamBuffer.getDataEnd());
            SelectionKey key = ourKey;
            if (key != null && key.isValid()) {
                logger.debug("Clearing ourKey.interestOps");
                ourKey.interestOps(0);
            }
            if (downstreamBuffer.getDataEnd() == 0) {
                ProxyConnection2 parent = parser;
                // marks the parent's key ready, so the worker calls register again to unwrap
                ((SelectionKeyConnection) parent).setRequestHandler(parent.getRequestHandler());
                SelectionKey current = ourKey;
                if (current != null && current.isValid()) {
                    ourKey.selector().wakeup();
                }
            }
        } else {
            logger.debug("updateOps: downstreamBuffer: {} upstreamBuffer: {}", downstreamBuffer, upstreamBuffer);
            SelectionKey key;
            boolean channelReady;
            // Ops are only touched when connected and the key is a valid socket key; otherwise the
            // calculation still runs its checks but nothing is applied.
            if (connected && (key = ourKey) != null && key.isValid() && ourKey.channel() instanceof SocketChannel) {
                channelReady = true;
            } else {
                channelReady = false;
            }
            int interestOps;
            // Read interest needs no delay, a fully drained downstream buffer with free space and
            // an open input side. Example: empty downstream and 200 request bytes give
            // OP_READ|OP_WRITE.
            if (!trafficForwarder.shouldDelay(parser, downstreamBuffer.remaining()) && canRead()
                    && checkReadable(channelReady)) {
                interestOps = SelectionKey.OP_READ;
            } else {
                interestOps = 0;
            }
            if (!trafficForwarder.shouldThrottle(parser, upstreamBuffer.remaining()) && hasUpstreamData()
                    && checkWritable(channelReady)) {
                interestOps |= SelectionKey.OP_WRITE;
            }
            if (channelReady) {
                if (logger.isDebugEnabled()) {
                    logger.debug("{}: ourKey interestOps: {} -> {}", parser.getClass().getSimpleName(),
                            Integer.valueOf(ourKey.interestOps()), Integer.valueOf(interestOps));
                }
                // Ops change and the selector is woken only when the value differs, so an idle
                // connection does not cause needless wakeups.
                if (interestOps != ourKey.interestOps()) {
                    ourKey.interestOps(interestOps);
                    ourKey.selector().wakeup();
                }
            }
        }
    }

    /**
     * Only an undecided connection (connectingToDcp null) that does not already use DCP, has a
     * request and is not bypassed can be routed through the proxy.
     */
    public boolean isDcpRoute(InetSocketAddress address) {
        if (connectingToDcp == null && !useDcp && this.request != null && !controller.isBypassed(address)) {
            HttpRequest2 request = this.request;
            if (canForwardViaDcp(address, request, request.getRequestLine().getUrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ConnectionType getType() {
        ConnectionType type = this.connectionType;
        return type == null ? controller.getConnectionType() : type;
    }

    /**
     * The first bytes of a response attach this handler as the parent's response listener and
     * notify the connection manager. The parent's rate limit in bytes per second becomes kbps with
     * a floor of 100; for example 50000 gives 400, while 5000 gives 40 and is raised to 100.
     */
    public final void addBytesIn(long read) {
        if (bytesIn == 0L && read > 0L) {
            parser.setResponseListener(this);
            connectionManager.handleFailure(this);
        }
        dataReceived = true;
        long now = System.currentTimeMillis();
        double kbps = parser.getRateLimit() * 8.0 / 1000.0;
        double rate = kbps < 100.0 ? 100.0 : kbps;
        bytesIn += read;
        if (sslActive()) {
            bytesInEncrypted += read;
        } else if (isSecuringBytes()) {
            bytesInNonEncrypted += read;
        }
        ConnectionType type = getType();
        controller.getBandwidthEstimator().addBytesIn(read, type, ourKey);
        controller.getSpeedEstimator().recordSample(read, lastBytesInTime, now, rate, type);
        if (logger.isDebugEnabled() && dcpConfig != null
                && System.currentTimeMillis() - lastBytesInTime > dcpConfig.getIdleValidConnectionTimeoutMS()) {
            logger.debug("prevBytesInTime updated: id={} was={} diff={}", Integer.valueOf(requestCount),
                    Long.valueOf(lastBytesInTime), Long.valueOf(System.currentTimeMillis() - lastBytesInTime));
        }
        // The read time is updated only after the speed sample, so the sample covers the gap since
        // the previous read.
        lastBytesInTime = now;
        connectionManager.updateBytes(type, read);
    }

    public boolean hasDcpResponse() {
        HttpMessage response = this.dcpResponse;
        return response != null && response.isHeadersComplete();
    }

    @Override
    public String getAddress() {
        InetSocketAddress address = serverAddress;
        return address == null ? "<unknown>" : address.toString();
    }

    /**
     * Outgoing bytes are split into encrypted and non-encrypted counts like incoming ones; only
     * positive writes notify the connection manager.
     */
    public final void addBytesOut(long written) {
        if (written > 0L) {
            connectionManager.onBytesOut();
        }
        bytesOut += written;
        if (sslActive()) {
            bytesOutEncrypted += written;
        } else if (isSecuringBytes()) {
            bytesOutNonEncrypted += written;
        }
    }

    public boolean canUseDcp(InetSocketAddress address) {
        return canForwardViaDcp(address, null, null);
    }

    /**
     * The Host header value is cached in host on first use, and a value set earlier takes
     * precedence.
     */
    @Override
    public String getHost() {
        String current = host;
        if (current != null) {
            return current;
        }
        HttpMessage request = this.request;
        if (request != null && request.getHeaders() != null) {
            return host = this.request.getHeaders().getFirst(Headers.Name2.HOST);
        }
        return null;
    }

    public final HttpRequest2 addDcpAuth(HttpRequest2 request) throws NotFoundException {
        return getDcpAuthenticator().resolveConfig(request);
    }

    public boolean isIpv6() {
        return serverAddress.getAddress() instanceof Inet6Address;
    }

    @Override
    public void onBodyProgress(HttpResponse response, int read) {
        parser.setResponse(response);
        if (parser.hasPipelinedRequests()) {
            onPipelinedRequestComplete();
        }
    }

    /**
     * Only while the manager is connected and this handler's type differs from the controller's
     * current type with bonding allowed. accelerated is set when the manager's active type is the
     * controller's type, deadzone when the active type is cellular.
     */
    public final void checkBonding() {
        if (connectionManager.isConnected()) {
            ConnectionType type = this.connectionType;
            if (type != null && type != controller.getConnectionType() && bondingAllowed) {
                if (connectionManager.getActiveType() == controller.getConnectionType()) {
                    accelerated = true;
                } else if (connectionManager.getActiveType() == ConnectionType.CELLULAR) {
                    deadzone = true;
                }
                logger.debug("isBonding={}, accelerated/deadzone={}/{}, connectionType={}, activeConnectionType={}",
                        Boolean.valueOf(connectionManager.isConnected()), Boolean.valueOf(accelerated),
                        Boolean.valueOf(deadzone), this.connectionType, controller.getConnectionType());
            }
        }
    }

    /**
     * Example: last read at 10000, now 40000, idle timeout 20000 gives 30000 > 20000, so the error
     * is treated as idle. With no read yet (0) it is never idle.
     */
    public boolean isIdleTimeout(DataCompressionProxyException e) {
        Asserts.assertCondition(dcpConfig != null);
        boolean idle;
        if (dcpConfig != null && lastBytesInTime > 0L
                && System.currentTimeMillis() - lastBytesInTime > dcpConfig.getIdleValidConnectionTimeoutMS()) {
            idle = true;
        } else {
            idle = false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("DCP error {}: prevBytesInTimeMs={} diff={} error={}", idle ? "ignored" : "valid",
                    Long.valueOf(lastBytesInTime), Long.valueOf(System.currentTimeMillis() - lastBytesInTime),
                    e.getMessage());
        }
        return idle;
    }

    @Override
    public int getId() {
        return requestCount;
    }

    public void clearBufferUpstream() {
        logger.debug("clearBufferUpstream");
        upstreamBuffer.reset();
    }

    /**
     * Reading is allowed only when all earlier response data has been taken from the buffer and
     * space remains.
     */
    public final boolean canRead() {
        return downstreamBuffer.getDataEnd() == 0 && downstreamBuffer.freeSpace() > 0;
    }

    public void closeChannel(Channel channel) {
        if (channel != null) {
            socketManager.close(channel);
        }
    }

    public final boolean hasUpstreamData() {
        return upstreamBuffer.remaining() > 0;
    }

    /**
     * The smaller of the two timeouts wins and a missing one counts as unlimited. Example: HTTPS
     * 8000 with no accessibility timeout gives 8000; both missing gives null.
     */
    @Override
    public Long getDeadline() {
        Long httpsTimeout = getHttpsConnectionTimeout();
        Long accessibilityTimeout = getAccessibilityTimeout();
        Long max = Long.MAX_VALUE;
        Long accessibility = accessibilityTimeout == null ? max : accessibilityTimeout;
        Long minTimeout = Math.min((httpsTimeout == null ? max : httpsTimeout).longValue(), accessibility.longValue());
        return minTimeout.longValue() == Long.MAX_VALUE ? null : minTimeout;
    }

    /**
     * Opens a new channel to serverAddress, registers it and starts a non-blocking connect,
     * falling back to the origin on failure. It returns false only when there is no address or the
     * connect error was handled. A pending connect leaves OP_CONNECT set for register.
     */
    public boolean connectTo(Selector selector) {
        InetSocketAddress address = serverAddress;
        if (address == null) {
            return false;
        }
        SocketChannel serverChannel = null;
        setConnectionInfo(address);
        logger.info("Connecting to {}, isOpeningDormant {}", serverAddress, Boolean.valueOf(dormant));
        // The dormant flag is set at most once per connection, even across repeated connect
        // attempts.
        if (!dormant && cacheStatusStore.isConnectionType(getType())) {
            logger.info("Connection is dormant: {}", Long.valueOf(connectionDormantCount += 1L));
            dormant = true;
        }
        try {
            serverChannel = socketManager.createChannel(serverAddress);
            logger.debug("Created new channel: {}, active {}", serverChannel, Integer.valueOf(socketManager.getOpenSockets()));
            // An app id of -2 asks the uid resolver to refresh, and only positive app ids are used
            // to tag the socket.
            if (parser.getAppId() == -2) {
                controller.getUidResolver().notifyUpdate();
            }
            serviceCallbacks.onLog(parser.getAppId(), getStatSource(), getAppName(), getHost());
            if (parser.getAppId() > 0) {
                socketManager.tagSocket(serverChannel, parser.getAppId());
            }
            SelectionKey key = serverChannel.register(selector, 0, parser);
            SelectionKey previousKey = ourKey;
            if (previousKey != null && previousKey.channel() != null && ourKey.channel().isOpen()
                    && ourKey.channel() != key.channel() && ourKey.attachment() == null) {
                logger.warn("Leaking key3: was {} now {}", ourKey.channel(), key.channel());
            }
            ourKey = key;
            logger.debug("connectTo: ourKey={}", key);
            // The one-element array lets openSocket change the destination; the returned type then
            // sets the connection info.
            InetSocketAddress[] updated = {serverAddress};
            ConnectionType type = connectionManager.openSocket(this, updated, controller);
            if (!serverAddress.equals(updated[0])) {
                logger.debug("id={} updated dest {} -> {} for {}", Integer.valueOf(requestCount), serverAddress,
                        updated[0], type);
                serverAddress = updated[0];
            }
            setConnectionInfo(serverAddress, type, controller.getProfileFor(type).getSubType());
            long startTime = startConnectionTimer();
            boolean connectedNow = connectWithFallback(serverAddress, serverChannel);
            // connectWithFallback may have reopened the channel, so the channel is taken from
            // ourKey again.
            serverChannel = (SocketChannel) ourKey.channel();
            if (connectedNow) {
                if (sslActive() && secureIo == null) {
                    startSslHandshake();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Finish connecting: type={} elapsed={} from={} to={}", connectionType,
                            Long.valueOf(System.currentTimeMillis() - startTime),
                            serverChannel.socket().getLocalSocketAddress(), serverAddress);
                }
                onConnected(true);
                flush();
            } else {
                logger.debug("PassThroughHandler connect() started at: {}",
                        Long.valueOf(System.currentTimeMillis() - startTime));
                setConnected(false);
                ourKey.interestOps(SelectionKey.OP_CONNECT);
            }
            return true;
        } catch (IllegalStateException e) {
            throw e;
        } catch (IOException | NoSuchAlgorithmException | java.nio.channels.UnresolvedAddressException e) {
            handleConnectError(e, serverChannel);
            return false;
        }
    }

    /**
     * A channel whose input side is shut down cannot get read interest and throws instead, which
     * ends the connection through register's error handling.
     */
    public final boolean checkReadable(boolean channelReady) throws ClosedChannelException {
        if (channelReady) {
            if (((SocketChannel) ourKey.channel()).socket().isInputShutdown()) {
                throw new ClosedChannelException();
            }
            return true;
        }
        return false;
    }

    /**
     * When a connect to the proxy fails and an original address is known, the origin is tried
     * with DCP mode off, on a new channel if the failed connect closed the old one.
     */
    public boolean connectWithFallback(SocketAddress address, SocketChannel serverChannel) throws IOException {
        if (serverChannel.isConnected()) {
            return true;
        }
        boolean connectedNow;
        try {
            connectedNow = tryConnect(address, serverChannel);
        } catch (IOException e) {
            // Fallback happens only when an origin address is known and differs from the failed
            // one; otherwise the error propagates.
            if (originalServerAddress == null || originalServerAddress.equals(address)) {
                throw e;
            }
            logger.warn("Error connecting to " + address + " fallback to " + originalServerAddress);
            // The failed proxy connect is reported as a proxy error and DCP mode switched off
            // before the origin is tried.
            handleDcpError(new DataCompressionProxyException(e.toString(), -1));
            setDcpMode(Boolean.FALSE, null);
            SocketChannel channel = (SocketChannel) ourKey.channel();
            if (!channel.isOpen()) {
                channel = reopenChannel(originalServerAddress, channel);
            }
            connectedNow = tryConnect(originalServerAddress, channel);
        }
        return connectedNow;
    }

    /**
     * A failed connect can close the channel, so a new one is made on the same selector, tagged
     * with the app id when positive, and registered with no interest as ourKey.
     */
    private SocketChannel reopenChannel(SocketAddress address, SocketChannel oldChannel) throws IOException {
        Selector selector = ourKey.selector();
        socketManager.close(oldChannel);
        SocketChannel channel = socketManager.createChannel((InetSocketAddress) address);
        if (parser.getAppId() > 0) {
            socketManager.tagSocket(channel, parser.getAppId());
        }
        ourKey = channel.register(selector, 0, parser);
        return channel;
    }

    public final boolean checkWritable(boolean channelReady) throws ClosedChannelException {
        if (channelReady) {
            if (((SocketChannel) ourKey.channel()).socket().isOutputShutdown()) {
                throw new ClosedChannelException();
            }
            return true;
        }
        return false;
    }

    /**
     * Example with 3 allowed attempts: two failures and then success clear the error and return
     * the connect result. If all three fail, the last error is thrown. A closed channel is only
     * reopened when another attempt remains, and with 0 attempts nothing is tried and false is
     * returned.
     */
    public boolean tryConnect(SocketAddress address, SocketChannel serverChannel) throws IOException {
        int maxConnectionRetries = MoboConfigInstance.get().getGlobal().getMaxConnectionRetries();
        boolean connectedNow = false;
        IOException error = null;
        int attempt = 0;
        while (attempt < maxConnectionRetries) {
            try {
                connectedNow = serverChannel.connect(address);
                error = null;
            } catch (IOException e) {
                error = e;
                serviceCallbacks.onBlockedConnection(connectionType, address, error);
                logger.info("Error connecting " + address.toString() + " error=" + error.toString());
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
                attempt++;
                if (attempt < maxConnectionRetries && !serverChannel.isOpen()) {
                    serverChannel = reopenChannel(address, serverChannel);
                }
                continue;
            }
            break;
        }
        if (error != null) {
            throw error;
        }
        return connectedNow;
    }

    /**
     * Proxied means on DCP or captured; sendRequestToServer uses it to choose the request form.
     */
    public boolean isProxied() {
        return isDcpEnabled() || isCaptured();
    }

    /**
     * The parent supplies a verifier for the SNI host, falling back to the default one. Any status
     * other than FINISHED becomes SSLHandshakeException, which register treats as fatal. On
     * success the parent is told to retry.
     */
    public final void completeSslHandshake() throws IOException {
        HostnameVerifier hostnameVerifier;
        try {
            hostnameVerifier = parser.getHostnameVerifier(sniHost);
        } catch (NotFoundException e) {
            hostnameVerifier = SecureIO.defaultHostnameVerifier();
        }
        logger.debug("SSL_Request handshaking: {}", hostnameVerifier);
        SSLEngineResult.HandshakeStatus status = secureIo.handshake(ourKey, hostnameVerifier);
        if (status != SSLEngineResult.HandshakeStatus.FINISHED) {
            throw new SSLHandshakeException("Handshake failed: " + status);
        }
        logger.debug("SSL_Request, handshaking complete");
        parser.retry();
        sslErrorCount = 0;
    }

    public boolean isSecureDcp() {
        return isDcpEnabled() && isSecuringBytes();
    }

    /**
     * Times out only when something was sent, nothing received, the connection is on DCP, and the
     * time since request start exceeds the config threshold.
     */
    public final boolean isDcpTimedOut() {
        boolean timedOut = false;
        boolean requestSent = bytesOut > 0L;
        boolean responseReceived = bytesIn > 0L;
        if (requestSent && !responseReceived && isDcpEnabled()) {
            DataCompressionProxyForwardingConfig config = getDcpForwardingConfig();
            if (config != null) {
                timedOut = System.currentTimeMillis() - getRequestStartTime() > config.getTimeoutThresholdMS();
            }
        }
        return timedOut;
    }

    /**
     * If this is first asked before dcpConfig is set, false is cached until the next initialize
     * resets it.
     */
    public boolean isSecuringBytes() {
        if (securingBytes == null) {
            DataCompressionProxyForwardingConfig config = this.dcpConfig;
            Boolean value = securingBytes = config != null && config.isUseSSL() && !protocolForwarded;
            logger.debug("isSecuringBytes={}", value);
        }
        return securingBytes;
    }

    /**
     * Reports the current stats period to the status store and starts a new one. Nothing is
     * recorded without traffic, HEAD requests are skipped but still reset, and counters and sleep
     * time are zeroed after each report.
     */
    public void updateStats() {
        lastStatsUpdate = System.currentTimeMillis();
        ConnectionStatsListener source = responseSource;
        // Cache byte counts are taken only until the first report, because cacheStatsReported is
        // set afterward.
        if (source != null && !cacheStatsReported) {
            bytesInFromCache = source.getBytesSent();
            bytesOutFromCache = responseSource.getBytesReceived();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("updateStats: statSourceFqn={}, bytesIn={}, bytesOut={}, bytesInFromCache={}, bytesOutFromCache={}, bytesInEncrypted={}, bytesOutEncrypted={}",
                    getStatSource(), Long.valueOf(bytesIn), Long.valueOf(bytesOut), Long.valueOf(bytesInFromCache),
                    Long.valueOf(bytesOutFromCache), Long.valueOf(bytesInEncrypted), Long.valueOf(bytesOutEncrypted));
        }
        if (bytesOut > 0L || bytesIn > 0L || bytesOutFromCache > 0L || bytesInFromCache > 0L || bytesInEncrypted > 0L
                || bytesOutEncrypted > 0L) {
            HttpRequest2 request = this.request;
            if (request != null && isHeadOnlyRequest(request)) {
                logger.info("Head request will not be added to the stats: " + this.request.getRequestLine());
            } else {
                HttpMessage message = this.request;
                // Requests without a parsed request (such as encrypted traffic) are reported under
                // a placeholder URL and, without a host, a placeholder host as well.
                String url = "!!HTTPS ON VPN!!";
                String requestHost;
                if (message == null) {
                    requestHost = host;
                    if (requestHost == null) {
                        requestHost = "!!HTTPS ON VPN!!";
                    }
                } else {
                    requestHost = message.getHeaders().getFirst(Headers.Name2.HOST);
                    url = this.request.getRequestLine().getUrl();
                }
                long startTime = getRequestStartTime();
                long endTime = getResponseStartTime();
                // Missing start or end times are set to now for later reports.
                if (startTime == 0L || endTime == 0L) {
                    long now = System.currentTimeMillis();
                    logger.warn("can't calculate time for this request, startTime: " + startTime + ", endTime: " + endTime);
                    setRequestStartTime(now);
                    setResponseStartTime(now);
                }
                long totalTime = endTime - startTime;
                // Example: start 1000, end 4000 and sleep 500 give a total of 3000 and a request
                // time of 2500.
                long requestTime = totalTime - sleepTime;
                if (logger.isDebugEnabled()) {
                    long now = System.currentTimeMillis();
                    logger.debug("updateStats() - domain: " + requestHost + " OptimizationLevel: " + getPortFromSettings()
                            + " ServerRegion: " + getServerHostName() + " connectionType: " + getType()
                            + " networkAccessPointID: " + networkAccessPointId + " bondMode: " + bondMode
                            + " statSourceFqn: " + getStatSource() + "\ntimes: now " + now + " start "
                            + (startTime - now) + " end " + (endTime - now) + " req " + totalTime + " sleep "
                            + sleepTime);
                }
                SocketAddress address;
                String serverHost;
                int serverPort;
                boolean viaDcpServer;
                if (isDcpEnabled() && (address = this.dcpServerAddress) != null) {
                    serverHost = ((InetSocketAddress) address).getHostName();
                    serverPort = ((InetSocketAddress) this.dcpServerAddress).getPort();
                    viaDcpServer = true;
                } else {
                    serverHost = "";
                    serverPort = 0;
                    viaDcpServer = false;
                }
                // The domain falls back from the base domain to the full host, then to the host
                // string of the origin address or the current address.
                String domainName = getDomainName();
                if (domainName == null) {
                    domainName = getHost();
                    if (domainName == null) {
                        try {
                            InetSocketAddress original = this.originalServerAddress;
                            if (original != null) {
                                domainName = original.getHostString();
                            } else {
                                InetSocketAddress current = serverAddress;
                                if (current != null) {
                                    domainName = current.getHostString();
                                }
                            }
                        } catch (NoSuchMethodError e) {
                        }
                    }
                }
                int eligible;
                long videoSavings;
                int maxKbps;
                int boosted;
                // With a rate limit, an unproxied non-WiFi request is eligible but not boosted.
                // Otherwise it is boosted with the limit in kbps (250000 bytes/s gives 2000) and
                // eligible only above the minimum video size; savings are computed only for
                // throttled eligible requests.
                if (parser.getRateLimit() > 0) {
                    if (!useDcp && !getType().equals(ConnectionType.WIFI)) {
                        eligible = 1;
                        boosted = 0;
                        maxKbps = 0;
                    } else {
                        maxKbps = parser.getRateLimit() * 8 / 1000;
                        if (bytesIn > minVideoSize) {
                            eligible = 1;
                        } else {
                            eligible = 0;
                        }
                        boosted = 1;
                    }
                    if (throttledRequest && eligible != 0) {
                        videoSavings = controller.getWorkerRegistry().computeBytesSaved(parser.getThrottleLevels(),
                                parser.getRateLimit(), controller.getSpeedEstimator().getCurrentSpeed(), bytesIn);
                        if (logger.isDebugEnabled()) {
                            logger.debug("videoSavings() - domain={}, statSourceFqn={}, bytesIn={}, maxBps {}, downloadKBits/s {}, minVidThreshold: {}",
                                    requestHost, getStatSource(), Long.valueOf(bytesIn),
                                    Integer.valueOf(parser.getRateLimit()),
                                    Double.valueOf(controller.getSpeedEstimator().getCurrentSpeed()), Long.valueOf(minVideoSize));
                        }
                        maxKbps = parser.getRateLimit() * 8 / 1000;
                        boosted = 1;
                    } else {
                        videoSavings = 0L;
                    }
                } else {
                    eligible = 1;
                    boosted = 0;
                    videoSavings = 0L;
                    maxKbps = 0;
                }
                String carrier = getCarrierName();
                if (logger.isDebugEnabled()) {
                    logger.debug("updateStats() - domain={}, statSourceFqn={}, bytesIn={}, bytesInEncrypted={}, requestTime={}, throttledRequest?={}, networkAccessPointId={}",
                            requestHost, getStatSource(), Long.valueOf(bytesIn), Long.valueOf(bytesInEncrypted),
                            Long.valueOf(requestTime), Boolean.valueOf(throttledRequest && eligible != 0),
                            Long.valueOf(networkAccessPointId));
                }
                cacheStatusStore.recordRequest(getStatSource(), getAppName(), domainName, requestHost, url, bytesOut,
                        bytesOutFromCache, bytesIn, bytesInFromCache, isGetRequest, useDcp, carrier, authorized,
                        getType(), getHostKey(), false, optimizationLevel, serverHost, serverPort, cachedRequest,
                        requestTime, getOriginalContentLength(), getCacheRemainingBytes(), bytesInEncrypted,
                        bytesOutEncrypted, bytesInNonEncrypted, bytesOutNonEncrypted, viaDcpServer, compressing, boosted,
                        videoSavings, maxKbps, getBlacklistLevel(), 0L, 0L, networkAccessPointId, activeConnectionType,
                        finished, connectionState, bondMode, statsCount, connectionOpened, statsPending, this.secure);
                // These counts cover one report and start over afterward.
                statsCount = 0;
                connectionOpened = false;
                statsPending = false;
            }
            finished = false;
            if (this.request != null && logger.isDebugEnabled() && !isCachedState()) {
                String requestLine = this.request.getRequestLine().toString().replace("\r\n", "");
                logger.debug(this.request.getHeaders().getFirst(Headers.Name2.HOST) + "," + requestLine + ",false,"
                        + bytesIn);
            }
            bytesOut = 0L;
            bytesIn = 0L;
            bytesOutFromCache = 0L;
            bytesInFromCache = 0L;
            bytesInEncrypted = 0L;
            bytesOutEncrypted = 0L;
            bytesInNonEncrypted = 0L;
            bytesOutNonEncrypted = 0L;
            cacheStatsReported = true;
            setRequestStartTime(System.currentTimeMillis());
            sleepTime = 0L;
            // Bonding outcomes are reported for the current SSID after each period with traffic;
            // without agent settings they are only logged.
            if (accelerated || deadzone) {
                AgentSettings ssidPrefs = this.agentSettings;
                if (ssidPrefs != null) {
                    String currentSsid = ssidPrefs.getCurrentSsid();
                    logger.debug("Set SSID currentSSID={} accelerated/deadzone={}/{}", currentSsid,
                            Boolean.valueOf(accelerated), Boolean.valueOf(deadzone));
                    this.agentSettings.reportBoostedSession(currentSsid, accelerated, deadzone);
                } else {
                    logger.error("ssidPrefs is null, cannot update boosted count for current SSID");
                }
            }
        }
        // With the overlay setting on, average WiFi and cellular speeds are shown as whole kbps.
        if (controller.getSettings().getBooleanValue(SettingKey.SHOW_BANDWIDTH_OVERLAY)) {
            controller.getSpeedEstimator().getCurrentSpeed();
            double wifiKbps = controller.getSpeedEstimator().getAverageSpeed(ConnectionType.WIFI);
            double cellularKbps = controller.getSpeedEstimator().getAverageSpeed(ConnectionType.CELLULAR);
            vpnBase.showToast("kbps(Wi/Ce): " + Double.valueOf(wifiKbps).intValue() + "/"
                    + Double.valueOf(cellularKbps).intValue(), 0);
        }
    }

    /**
     * Marks the handler closed, completes any pipelined request and forces a final stats report.
     */
    public SimpleCallbackAPI<Void> createCloseCallback() {
        return new SimpleCallbackAPI<Void>() {
            @Override
            public void callback(Void param) {
                PassThroughHandler.this.closed = true;
                if (PassThroughHandler.this.parser.hasPipelinedRequests()) {
                    PassThroughHandler.this.onPipelinedRequestComplete();
                }
                PassThroughHandler.this.maybeUpdateStats(true);
            }
        };
    }

    /**
     * TLS is used for connections marked as SSL by header, secure DCP, a closing parent, or
     * captured connections.
     */
    public boolean sslActive() {
        return isSwf || isSecureDcp() || parser.isClosing() || isCaptured();
    }

    /**
     * Clears unwrapPending, so flush goes back to normal interest ops.
     */
    public SimpleCallbackAPI<Long> createResetCallback() {
        return new SimpleCallbackAPI<Long>() {
            @Override
            public void callback(Long param) {
                PassThroughHandler.this.unwrapPending = false;
            }
        };
    }

    @Override
    public SelectionKey getKey() {
        return ourKey;
    }

    /**
     * Synchronized with the other synchronized steps; the buffer is null after a recycle, and then
     * there is nothing to fill.
     */
    public synchronized void drainBufferUpstream() {
        if (upstreamBuffer == null) {
            return;
        }
        fillBufferUpstream();
    }

    public SimpleCallbackAPI<Void> createCacheCallback() {
        return new SimpleCallbackAPI<Void>() {
            @Override
            public void callback(Void param) {
                PassThroughHandler.this.logger.info("Cache validated");
            }
        };
    }

    @Override
    public String toString() {
        return PassThroughHandler.class.getSimpleName() + requestCount;
    }

    @Override
    public void initialize(int id, ProxyConnection2 parent, SslBuffer downstream, SslBuffer upstream,
            HttpRequest2 request, InetSocketAddress address, SelectionKey key, CaptureHandler captureRule,
            boolean useDcp, boolean authorized, boolean throttledRequest, boolean cacheable,
            DomainStatisticTable.BondingMode bondMode, boolean doubleTap) {
        initializeWithHeaders(id, parent, downstream, upstream, request, address, key, captureRule, useDcp, authorized,
                throttledRequest, cacheable, bondMode, doubleTap, null);
    }

    /**
     * Copies pending chunks into free buffer space. Example: a 3000-byte chunk and 1024 free bytes
     * write 1024 and leave chunkOffset at 1024; the next pass finds no space and returns, and a
     * later call resumes at that offset. A fully copied chunk is removed and the offset reset to
     * 0.
     */
    public void fillBufferUpstream() {
        while (true) {
            SslBuffer upstream = this.upstreamBuffer;
            if (upstream == null || upstream.freeSpace() <= 0) {
                return;
            }
            List<byte[]> chunks = bodyChunks;
            if (chunks == null || chunks.isEmpty()) {
                break;
            }
            byte[] chunk = bodyChunks.get(0);
            int offset = chunkOffset;
            chunkOffset = offset + this.upstreamBuffer.writeBytesRange(chunk, offset, chunk.length - offset);
            if (logger.isInfoEnabled()) {
                logger.info("id={} Filled out buffer with {}/{} to={}", Integer.valueOf(requestCount),
                        Integer.valueOf(chunkOffset), Integer.valueOf(chunk.length), serverAddress);
            }
            if (chunkOffset == chunk.length) {
                bodyChunks.remove(0);
                chunkOffset = 0;
            }
        }
    }

    /**
     * Builds a CONNECT request to the host and the origin port, so originalServerAddress must be
     * set. Captured connections get capture auth and, when a block config exists, a buffered
     * response handler for the reply; other connections get DCP auth when available.
     */
    public byte[] buildConnectRequest() {
        String target = host + ":" + originalServerAddress.getPort();
        HttpRequest2 connectRequest = new HttpRequest2("CONNECT", target);
        connectRequest.getHeaders().set(Headers.Name2.HOST, target);
        if (isCaptured()) {
            try {
                connectRequest = applyAuth(connectRequest);
            } catch (NotFoundException e) {
            }
            if (DnsBlocker.getBlockConfig(controller.getSettings()) != null) {
                setResponseHandlers(new BufferedResponseHandler(connectRequest, this, NoOpTransport.INSTANCE, true), null);
            }
        } else {
            MoboConfigInstance.get().getGlobal().getDcpForwarding();
            try {
                connectRequest = addDcpAuth(connectRequest);
            } catch (NotFoundException e) {
                logger.debug("Dcp authenticator not found: {}", e.getMessage());
            }
        }
        String requestText = connectRequest.getHeaderString();
        logger.info("CONNECT request: {} {}", Integer.valueOf(requestText.length()), LogUtils.maskSensitive(requestText));
        return requestText.getBytes(StringUtils.UTF8);
    }

    @Override
    public void initializeWithHeaders(int id, ProxyConnection2 parent, SslBuffer downstream, SslBuffer upstream,
            HttpRequest2 request, InetSocketAddress address, SelectionKey key, CaptureHandler captureRule,
            boolean useDcp, boolean authorized, boolean throttledRequest, boolean cacheable,
            DomainStatisticTable.BondingMode bondMode, boolean doubleTap, String sniHost, ConnectionType connectionType,
            String[] addresses) {
        // The logger is set up before any use, with the request id in its name except on iOS.
        super.attachResponse(parent);
        requestCount = id;
        if (Platform.isOS(Platform.OperatingSystem.IOS_ANY)) {
            logger = MoboLogger.INSTANCE.getLogger(PassThroughHandler.class.getSimpleName());
        } else {
            logger = MoboLogger.INSTANCE.getLogger(PassThroughHandler.class.getSimpleName() + id);
        }
        parser = parent;
        // Data left in the downstream buffer from before is dealt with before the buffer is taken
        // over.
        resetLeftoverData(logger, downstream);
        this.downstreamBuffer = downstream;
        this.upstreamBuffer = upstream;
        this.request = request;
        if (host == null && request != null) {
            getHost();
        }
        serverAddress = address;
        this.captureRule = captureRule;
        if (captureRule != null) {
            captureRule.start();
        }
        // Cleared so isCaptured runs the parent's test against the new address.
        captured = null;
        bytesIn = 0L;
        bytesOut = 0L;
        bytesInFromCache = 0L;
        bytesOutFromCache = 0L;
        cacheStatsReported = false;
        bytesInEncrypted = 0L;
        bytesOutEncrypted = 0L;
        bytesInNonEncrypted = 0L;
        bytesOutNonEncrypted = 0L;
        isGetRequest = false;
        securingBytes = null;
        connectionStartTime = 0L;
        connectedTime = 0L;
        // DCP use is set with its callbacks, and the routing decision is put back to undecided
        // (null).
        setUseDcp(useDcp);
        this.authorized = authorized;
        isSwf = false;
        setRequestStartTime(0L);
        setDcpMode(null, null);
        errorPromptShown = false;
        dcpConfig = null;
        originalServerAddress = null;
        dcpResponse = null;
        SelectionKey previousKey = ourKey;
        // The old key is replaced without being closed; the warning logs when its channel still
        // looks open with no attachment.
        if (previousKey != null && previousKey.channel() != null && ourKey.channel().isOpen() && key != null
                && ourKey.channel() != key.channel() && ourKey.attachment() == null) {
            logger.warn("Leaking key2: was {} now {}", ourKey.channel(), key.channel());
        }
        ourKey = key;
        logger.debug("initResponseParser: ourKey={}", key);
        closed = false;
        unwrapPending = false;
        sleepTime = 0L;
        minVideoSize = MoboConfigInstance.get().getGlobal().getMinVideoSizeThreshold();
        this.throttledRequest = throttledRequest;
        serviceCallbacks.onConfigUpdated(controller.getFenraNixDetectionConfig());
        connectTunnel = false;
        connectResponseParser = null;
        cellularForwardingEnabled = controller.getConnectionGate().isAnyCompressionCapable();
        bufferDownstreamReady = false;
        this.connectionType = connectionType;
        dataReceived = false;
        this.cacheable = cacheable;
        doubleTapEnabled = doubleTap;
        // Bonding is only allowed when the parent connection is keep-alive.
        bondingAllowed = parent.isKeepAlive();
        if (doubleTapEnabled) {
            logger.debug("DT: id={} initializing doubletap handler", Integer.valueOf(id));
        }
        this.bondMode = bondMode;
        statsCount = 0;
        connectionOpened = false;
        statsPending = false;
        setRequestStartTime(System.currentTimeMillis());
        if (logger.isDebugEnabled()) {
            logger.debug("PassThroughHandler.initResponseParser: startSampling key={} minVideoSize={}", ourKey,
                    Long.valueOf(minVideoSize));
        }
        this.sniHost = sniHost;
        this.secure = false;
        proxyDisabled = false;
        // The forwarder is dropped in getSelectionKey, so setTrafficForwarder must be called again
        // before a recycled handler is initialized.
        trafficForwarder.forwardConnection(parent, this, address);
    }

    /**
     * On DCP a connect failure becomes a proxy exception, so register retries or falls back to the
     * origin.
     */
    public boolean finishConnect(SocketChannel serverChannel) throws IOException, DataCompressionProxyException {
        try {
            return serverChannel.finishConnect();
        } catch (IOException e) {
            if (isDcpEnabled()) {
                throw new DataCompressionProxyException(e.toString(), -1);
            }
            // answered as a connect that fails at once: retried, or a 502 for the client
            handleConnectError(e, serverChannel);
            return false;
        }
    }

    /**
     * Recording is turned on so the request can be rewound if this connection has to be retried.
     */
    public long startConnectionTimer() {
        connectionStartTime = System.currentTimeMillis();
        upstreamBuffer.setRecording(true);
        return connectionStartTime;
    }

    public InetSocketAddress parseRequestAddress(HttpRequest2 request) {
        Headers headers = request.getHeaders();
        InetSocketAddress address = null;
        String sslHost;
        if (headers != null) {
            sslHost = headers.getFirst(Headers.Name2.MOBO_IS_SSL);
            if (sslHost != null) {
                isSwf = true;
            }
        } else {
            sslHost = null;
        }
        if (request.getRequestLine() == null) {
            logger.error("Requestline null");
            return null;
        }
        if (request.getRequestLine().getUrl() == null) {
            logger.error("getUrl null");
            return null;
        }
        if (isSwf && sslHost != null) {
            host = sslHost;
        } else if (headers != null) {
            host = headers.getFirst(Headers.Name2.HOST);
        }
        if (host == null) {
            host = request.getRequestLine().getUrl();
        }
        String currentHost = host;
        if (currentHost == null) {
            logger.error("Can't get host");
            return null;
        }
        // A Host value with a colon splits into host and port; a port that is not a number leaves
        // the default 80 but still strips the port from host.
        String[] hostParts = currentHost.split(":");
        String[] urlParts = request.getRequestLine().getUrl().split(":");
        int port = 80;
        if (hostParts.length > 1) {
            try {
                host = hostParts[0];
                port = Integer.parseInt(hostParts[1]);
            } catch (NumberFormatException e) {
            }
        } else if (urlParts.length > 2) {
            try {
                URL url = new URL(request.getRequestLine().getUrl());
                port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            } catch (MalformedURLException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Can't parse port: " + request.getHeaderString(), e);
                }
            }
        } else if (urlParts.length > 1 && !urlParts[0].equalsIgnoreCase("http")) {
            try {
                port = Integer.parseInt(urlParts[1]);
            } catch (NumberFormatException e) {
            }
        }
        try {
            // InetSocketAddress resolves the host name here; any failure is logged and null is
            // returned.
            address = new InetSocketAddress(host, port);
            logger.debug("HTTP Request: host={} isSWF={} request={}", host, Boolean.valueOf(isSwf),
                    logger.isTraceEnabled() ? request : request.getRequestLine());
            controller.recordRequest(((ConnectionBase) parser).getDomainName(), ((ConnectionBase) parser).getApplicationName(),
                    address, request);
        } catch (Exception e) {
            logger.warn(host + ":" + port, e);
        }
        return address;
    }

    /**
     * Whether the upcoming write may be rewound is decided again before each write, since it
     * depends on whether data has been received and on the request.
     */
    public void prepareUpstream(SslBuffer buffer) {
        if (useDcp && !secure) {
            secure = DnsBlocker.isBlockedPacket(host, serverAddress, buffer.toReadBuffer(), 0,
                    controller.getUidResolver().getPackageName(parser.getAddressOrDefault()), parser.getAddressOrDefault().getDisplayName(), parser.isReusable(),
                    controller.getSettings(), vpnBase);
        }
        buffer.setRecording(connectionManager.canRetryWrite(this, dataReceived, request, cacheable));
        logger.debug("allowRewind={}", Boolean.valueOf(buffer.isRecording()));
    }

    @Override
    public boolean hasPendingWrites() {
        return tunnelFallback;
    }

    /**
     * Always throws, so prepareCacheUrl never finds a remaining URL.
     */
    public String getCacheRemainingUrl() throws NotFoundException {
        throw new NotFoundException();
    }

    public void notifyCache() {
        // the parent reads on (its flush() is the worker's recycle of the whole connection)
        parser.read();
    }

    @Override
    public boolean canWrite() {
        logger.trace("{} isBufferDownstreamReady: responseParser={}, bufferDownstreamReady={}",
                Integer.valueOf(requestCount), responseParser, Boolean.valueOf(bufferDownstreamReady));
        // Without a response handler, writing is always allowed.
        return responseParser != null ? bufferDownstreamReady : true;
    }

    /**
     * The wrapped socket is null when there is no key or the channel is not a socket channel.
     */
    public ConnectionManager.SocketAccessor createSocketInfo() {
        SelectionKey key = ourKey;
        Socket socket = key != null && key.channel() != null && ourKey.channel() instanceof SocketChannel
                && ((SocketChannel) ourKey.channel()).socket() != null ? ((SocketChannel) ourKey.channel()).socket() : null;
        return new SocketConnection(socket);
    }

    /**
     * When connectionManager takes the failure as retryable, the handler resets without rewind.
     * Otherwise the channel closes, depending on config the client gets a 502, and the client's
     * connection ends.
     */
    public void handleConnectError(Exception e, SocketChannel serverChannel) {
        serviceCallbacks.onBlockedConnection(connectionType, serverAddress, e);
        // A retryable failure resets without rewinding the request, since nothing was sent.
        if (connectionManager.handleError(this, e)) {
            logger.warn("Exception {} handled, resuming", e.getMessage());
            closeChannelAndReset(false);
        } else {
            logger.warn("Can't connect to " + serverAddress + " error=", e);
            closeChannel(serverChannel);
            // done: the client's connection ends once the 502 below is written, or at once without one
            closed = true;
            secureIo = null;
            HttpRequest2 request = this.request;
            // CONNECT requests use their own 502 setting; other requests use the general one.
            if (request != null && "CONNECT".equalsIgnoreCase(request.getRequestLine().getMethod())) {
                if (MoboConfigInstance.get().getGlobal().isSend502ResponseForTunnel()) {
                    downstreamBuffer.clearData();
                    downstreamBuffer.writeBytes(BAD_GATEWAY_RESPONSE);
                }
            } else if (MoboConfigInstance.get().getGlobal().getSend502Response()) {
                downstreamBuffer.clearData();
                downstreamBuffer.writeBytes(BAD_GATEWAY_RESPONSE);
            }
            // with a 502 to write, the closed channel's key is let go, so the worker does not
            // close the client before it is written
            if (ourKey != null && downstreamBuffer.remaining() > 0) {
                ourKey.attach(null);
            }
        }
        // The parent reads on in both cases, so it can act on the reset or the closed state.
        parser.read();
    }

    @Override
    public boolean isDone() {
        // Done means connected here.
        return connected;
    }

    public long getCacheBytes() {
        ConnectionStatsListener source = responseSource;
        return source == null ? 0L : source.getBytesSent();
    }

    /**
     * Marks the handler connected and prepares what to send. A tunnel queues a CONNECT and stashes
     * the request; DCP sends the request directly; a plain CONNECT is answered locally; other
     * requests get proxy headers fixed up and are sent. Only the tunnel path returns a buffer, and
     * a recycled handler returns null.
     */
    public synchronized SslBuffer onConnected(boolean sendStart) throws IOException {
        if (sendStart) {
            // Only a fresh connect records the connected time; a reused channel keeps the old one.
            connectedTime = System.currentTimeMillis();
        }
        setConnected(true);
        boolean alreadyRecycled = this.recycled;
        SslBuffer result = null;
        if (alreadyRecycled) {
            logger.warn("onConnected: already recycled");
            return null;
        }
        // Connection type and host key must be set by now, because stats and the parent's
        // connection info use them.
        Asserts.assertCondition(connectionType != null && hostKey != null, "ConnectionType must be initialized before connect");
        setConnectionInfo(serverAddress, connectionType, hostKey);
        parser.open();
        checkBonding();
        connectionOpened = true;
        HttpMessage message = this.request;
        if (message != null && message.getHeaders() != null) {
            ProxyConnection2 parent = parser;
            // A reusable parent forces Connection: close on the server request, replacing any
            // earlier value.
            if (parent != null && parent.isReusable()) {
                logger.debug("id={} Forcing connection close", Integer.valueOf(requestCount));
                Headers headers = this.request.getHeaders();
                Headers.Name2 connection = Headers.Name2.CONNECTION;
                headers.clearValue(connection);
                this.request.getHeaders().set(connection, "close");
            }
        }
        prepareCacheUrl();
        chunkOffset = 0;
        if (shouldTunnel(useDcp)) {
            logger.debug("isCellularForwardingEnabled==true");
            boolean sent = sendRequestToServer();
            // The real request is serialized into the current buffer and kept aside, and a new
            // 1024-byte buffer carries only the CONNECT.
            SslBuffer stashed = stashedBufferOut = upstreamBuffer;
            if (sent) {
                stashed.flushChunks();
            }
            // The CONNECT request goes out first; the real request stays stashed until the tunnel is up
            upstreamBuffer = new SslBuffer(requestCount, 1024);
            connectTunnel = true;
            byte[] connectBytes = buildConnectRequest();
            try {
                connectResponseParser = new HttpResponse(new HttpRequest2(new ByteArrayInputStream(connectBytes)));
            } catch (IOException | ParseException e) {
                Asserts.assertCondition(false, "Malformed CONNECT request " + e.getMessage());
                connectResponseParser = new HttpResponse();
            }
            upstreamBuffer.writeBytes(connectBytes);
            result = upstreamBuffer;
        } else if (useDcp) {
            sendRequestToServer();
        } else if ("CONNECT".equalsIgnoreCase(this.request.getRequestLine().getMethod())) {
            setUseDcp(true);
            upstreamBuffer.clearData();
            ProxyConfig proxyConfig = MoboConfigInstance.get().getProxy();
            byte[] connectResponse = proxyConfig.getDefaultConnectResponseBytes();
            CacheIndex index;
            if (proxyConfig.isAllowFallbackConnectResponse() && (index = cacheIndex) != null && index.contains(host)) {
                tunnelFallback = true;
                connectResponse = MoboConfigInstance.get().getProxy().getFallbackConnectResponseBytes();
                logger.warn("Using fallback connect response, request: {} \nresponse: {} ", this.request,
                        new String(connectResponse, StringUtils.UTF8));
            } else {
                tunnelFallback = false;
            }
            downstreamBuffer.writeBytes(connectResponse);
            if (logger.isInfoEnabled()) {
                logger.info("Tunneling: {}, \nConnect response: {}", this.request.getRequestLine(),
                        new String(connectResponse, StringUtils.UTF8));
            }
        } else {
            if ("GET".equalsIgnoreCase(this.request.getRequestLine().getMethod())) {
                isGetRequest = true;
            }
            // Unproxied requests lose Proxy-Connection; proxied requests without it have
            // Connection replaced by Proxy-Connection: keep-alive.
            boolean proxied = isProxied();
            Headers headers = this.request.getHeaders();
            Headers.Name2 proxyConnection = Headers.Name2.PROXY_CONNECTION;
            if (headers.getFirst(proxyConnection) != null) {
                if (!proxied) {
                    this.request.getHeaders().clearValue(proxyConnection);
                }
            } else if (proxied) {
                Headers currentHeaders = this.request.getHeaders();
                Headers.Name2 connection = Headers.Name2.CONNECTION;
                if (currentHeaders.getFirst(connection) != null) {
                    this.request.getHeaders().clearValue(connection);
                }
                this.request.getHeaders().set(proxyConnection, Headers.Name2.KEEP_ALIVE.toString());
            }
            if (logger.isDebugEnabled()) {
                HttpHeaderLogger.logHeaders(logger, this.request.getRequestLine().toString(), this.request.getHeaders(), null,
                        "Request to server: ");
            } else if (logger.isInfoEnabled()) {
                String addresses = Boolean.TRUE.equals(connectingToDcp)
                        ? "srv=" + originalServerAddress + ", dcp=" + serverAddress
                        : "srv=" + serverAddress;
                logger.info("Http request: {}/{}", addresses, this.request.getRequestLine());
            }
            if (isCaptured()) {
                try {
                    this.request = applyAuth(this.request);
                } catch (NotFoundException e) {
                }
            }
            sendRequestToServer();
        }
        // A dormant connection is reported once it is really open, then the flag is cleared.
        if (dormant) {
            openDormantConnection();
            dormant = false;
        }
        try {
            trafficForwarder.startForwarding(this, serverAddress, getHost());
        } catch (NoSuchAlgorithmException e) {
            logger.warn("id={} error from OutsideProtocolContext onConnected {}", Integer.valueOf(requestCount), e);
        }
        // A fresh IPv6 connect marks IPv6 as reachable, unless the setting to simulate unreachable
        // errors is on, in which case a blocked connection is reported instead.
        if (isIpv6() && sendStart) {
            if (controller.getSettings().getBooleanValue(SettingKey.SIMULATE_IPV6_ENETUNREACH_ERRORS)) {
                serviceCallbacks.onBlockedConnection(connectionType, serverAddress, new ConnectException("ENETUNREACH"));
            } else {
                controller.setIpv6Reachable(true);
            }
        }
        return result;
    }

    /**
     * Always false here; updateStats uses it to decide whether to log the request line.
     */
    public boolean isCachedState() {
        return false;
    }
}
