/*
 * Serves one client TCP connection through a non-blocking selector. Bytes read from the client
 * collect in upstreamBuffer and are parsed bit by bit into HTTP requests. Each complete request
 * goes to a ProxyConnection request handler built by the connection factory, and response bytes
 * flow back through downstreamBuffer to the client under the rate limit that ThrottleManager
 * selects. processKey handles each selector event, and a true result means the connection is done.
 * Between requests, recycleRequestHandlers moves the handler's upstream key into clientKey and
 * stashes its type and address; requests that arrive while a handler is active wait in
 * pipelinedRequests, and a second "double tap" handler may race the first.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.DataWhitelistAppConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import app.net.tls.HttpHelper;
import app.capture.CaptureHandler;
import app.db.usage.DomainStatisticTable;
import app.api.SystemStatsTracker;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.NoOpTransport;
import dns.transport.ParseState;

import net.melroro.ConnectionDispatcher;
import net.melroro.ConnectionFactory;
import net.melroro.ConnectionHandler;
import net.melroro.SelectionKeyConnection;
import net.melroro.SelectionKeyRegistry;
import net.melroro.SocketManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.ParseException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HostnameVerifier;

/** Proxy connection serving the requests of one client channel. */
public class ProxyConnection3
        extends SelectionKeyConnection
        implements ConnectionHandler, ProxyConnection2 {

    /**
     * Written to the client in place of forwarding when parseClientRequest logs "Traffic blocked";
     * the parsed request is dropped and no handler is created.
     */
    public static final byte[] SERVICE_UNAVAILABLE_RESPONSE = "HTTP/1.1 503 Service Unavailable\r\n\r\n\r\n"
            .getBytes(StringUtils.UTF8);
    /**
     * The reply to a request that carries the MOBO_PROXY_VALIDATE header. parseClientRequest
     * writes it straight into downstreamBuffer, so the client gets an answer without any upstream
     * handler being created.
     */
    public static final byte[] VALIDATE_RESPONSE =
            ("HTTP/1.1 200 OK\r\n" + Headers.Name2.MOBO_PROXY_VALIDATE + ": POLO\r\n"
                    + Headers.Name2.MOBO_PROXY_TYPE + ": false\r\n\r\n").getBytes(StringUtils.UTF8);

    /**
     * newUpstreamBuffer reads defaultBufferSize and newDownstreamBuffer reads maxBufferSize, so
     * changing either one affects only buffers created afterwards.
     */
    public static int defaultBufferSize = 8 * 1024;
    public static int maxBufferSize = 32 * 1024;

    /**
     * Only ever grows the size: asking for 4096 while it is 8192 leaves it at 8192.
     */
    public static void raiseDefaultBufferSize(int newSize) {
        if (newSize > defaultBufferSize) defaultBufferSize = newSize;
    }

    /**
     * Returns the smaller of the two sizes. With the starting values of 8192 and 32768 it returns
     * 8192, even though newDownstreamBuffer sizes its buffers with maxBufferSize directly.
     */
    public static int getMaxBufferSize() {
        return Math.min(defaultBufferSize, maxBufferSize);
    }

    /**
     * Grows the same way as raiseDefaultBufferSize; a smaller or equal value is ignored.
     */
    public static void raiseMaxBufferSize(int newSize) {
        if (newSize > maxBufferSize) maxBufferSize = newSize;
    }

    public final int id;

    public final MelvinorLogger logger;
    /**
     * Has three states: null until attach first matches a throttled content type, then true or
     * false for whether a rate limit applies. clearState and resetClientState set it back to null.
     */
    public Boolean contentThrottled;

    public ProxyConnection3(int id, ProxyController proxyContext,
                            ProxyConnectionFactory clientListener, SocketManager channelCloser, CacheIndex traffic,
                            SystemStatsTracker proxyServer, ConnectionManager proxyConfig, ConnectionDispatcher connectionRegistry,
                            CaptureHandler authHandler, VpnBase proxySelectorService) {
        this.id = id;
        this.proxyContext = proxyContext;
        this.connectionListener = clientListener;
        this.channelCloser = channelCloser;
        // Both buffers are sized from the static sizes in force when the connection is built.
        upstreamBuffer = newUpstreamBuffer();
        downstreamBuffer = newDownstreamBuffer();
        this.traffic = traffic;
        this.proxyServer = proxyServer;
        this.proxyConfig = proxyConfig;
        throttler = new ThrottleManager(proxyContext, proxyServer, proxyConfig);
        this.authHandler = authHandler;
        // On iOS every connection shares one logger named after the class. Elsewhere the id is
        // appended, so id 12 logs as ProxyConnection312.
        if (Platform.isOS(Platform.OperatingSystem.IOS_ANY)) {
            logger = MoboLogger.INSTANCE.getLogger(getClass().getSimpleName());
        } else {
            logger = MoboLogger.INSTANCE.getLogger(getClass().getSimpleName() + id);
        }
        // Built after the logger because it is handed that logger.
        readThrottler = new ResponseThrottle(logger, id, getAppId(), proxyServer);
        this.connectionRegistry = connectionRegistry;
        this.proxySelector = proxySelectorService;
    }

    /**
     * Becomes true only through onConnectionTimeout while the handler still has a request pending;
     * resetClientState clears it.
     */
    @Override
    public boolean shouldClose() {
        return keepAliveDone;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * A timeout with no handler, or with no pending request, leaves keepAliveDone unchanged, so an
     * idle keep-alive connection is not marked here.
     */
    @Override
    public void onConnectionTimeout() {
        if (requestHandler != null && requestHandler.isPending()) {
            keepAliveDone = true;
        }
    }

    public void stashConnection(ConnectionType connectionType, String address) {
        // clientKey and connectionType must be both set or both null. The one exception is Apple
        // platforms, where a type may also be stashed with a null key.
        Asserts.assertFormatted(clientKey != null && connectionType != null
                        || clientKey == null && (connectionType == null || Platform.isApple()),
                "Invalid serverKey={} for stashing conn={}, id={}", clientKey, connectionType, id);
        logger.debug("Stashing conn={}: id={} serverkey={}", connectionType, id, clientKey);
        stashedConnectionType = connectionType;
        stashedAddress = address;
    }

    public void touch() {
        // Uses the monotonic nanoTime clock converted to milliseconds, so isSuspended measures
        // elapsed time and does not follow wall-clock changes.
        lastActivityMillis = System.nanoTime() / 1000000;
    }

    public void registerClientInterest()
            throws ClosedChannelException, CancelledKeyException, ClosedSelectorException {
        // A missing or invalid client key, or a detached channel, raises ClosedChannelException;
        // processKey treats that as the end of the connection.
        if (registeredKey == null || !registeredKey.isValid() || clientChannel == null) {
            logger.debug("register null key");
            throw new ClosedChannelException();
        }
        // Asks for read interest while upstreamBuffer has room and the client's input is open, and
        // for write interest while downstreamBuffer holds bytes and output is open. If neither
        // holds, ops is 0, which keeps the key registered but silent until the next call here.
        int ops = 0;

        if (upstreamBuffer.freeSpace() > 0 && !clientChannel.socket().isInputShutdown()) {
            ops |= SelectionKey.OP_READ;
        }
        if (downstreamBuffer.remaining() > 0 && !clientChannel.socket().isOutputShutdown()) {
            ops |= SelectionKey.OP_WRITE;
        }
        registeredKey.interestOps(ops);
        if (logger.isDebugEnabled()) {
            logger.debug("clientChannel registered for: " + ops);
        }
    }

    public void countTunnelledWritten(int bytesWrittenToChannel) {
        // Bytes are counted only while the handler reports isWritable, the same test
        // readFromClient uses for tunnelling; other writes are not counted.
        if (requestHandler != null && requestHandler.isWritable()) {
            tunnelledBytesWritten += bytesWrittenToChannel;
        }
    }

    @Override
    public void clearState() {
        contentThrottled = null;
        throttleWarned = false;
    }

    /**
     * Writes from the given buffer to clientChannel. Example: with limit 4096 and 10000 bytes
     * remaining, a duplicate limited to 4096 bytes past its position is written, and consume then
     * advances the real buffer by what the channel took. The int cast holds because limit is below
     * an int count. If limit covers everything, writeTo sends the buffer without a cap.
     */
    public int readIntoBuffer(SslBuffer upstreamBuffer, long limit) throws IOException {
        // a throttled write sends no more than its allowance (queued buffers go whole)
        if (limit < upstreamBuffer.remaining() && (upstreamBuffer.buffers == null || upstreamBuffer.buffers.isEmpty())) {
            ByteBuffer allowed = upstreamBuffer.toReadBuffer().duplicate();
            ByteBufferHelper.limit(allowed, allowed.position() + (int) limit);
            int wrote = clientChannel.write(allowed);
            upstreamBuffer.consume(wrote, false, false);
            return wrote;
        }
        return upstreamBuffer.writeTo(clientChannel, logger);
    }

    @Override
    public int getWorkerIndex() {
        return workerIndex;
    }

    @Override
    public void onResponseSourceFilled(long bytes) {
        logger.trace("onResponseSourceFilled: bytes={}", bytes);
    }

    /**
     * 6 is the IP protocol number for TCP.
     */
    @Override
    public int getProtocol() {
        return 6;
    }

    @Override
    public void setResponseListener(ProxyConnection connection) {}

    @Override
    public void flushBuffers() {}

    /**
     * Returns true only when an authHandler exists, is in secure mode and allows the address. No
     * socket is opened here.
     */
    @Override
    public boolean connect(InetSocketAddress addr) {
        return authHandler != null && authHandler.isSecureMode()
                && authHandler.isAddressAllowed(addr);
    }

    @Override
    public void attachSelector(Selector selector) {
    }

    public boolean isRequestHandlerBusy() {
        // Busy means all of these hold: a handler exists, register has stored a selector, no
        // double tap is running yet, and the handler is not done. connectOtherNetwork starts a
        // second handler only in this state.
        if (requestHandler != null && selector != null && doubleTapHandler == null
                && !requestHandler.isDone()) {
            return true;
        }
        return false;
    }

    public boolean isReadable() {
        return readable;
    }

    @Override
    public void disconnect() {
    }

    /**
     * Parse the client request and create or obtain the handler for the
     * specified host.
     *
     * @return true if a new request handler has been created or the headers are
     *         still incomplete; false otherwise.
     */
    public boolean parseClientRequest() throws ParseException, IOException {
        // Allocate a new request if the last request was passed off downstream
        if (parsedRequest == null) {
            // Kept across calls while headers arrive in pieces, so a request split over several
            // reads is resumed rather than restarted. It goes back to null once a request
            // completes or is answered locally.
            parsedRequest = new HttpRequest2();
        }

        // A null stream means there is nothing to parse.
        InputStream str = upstreamBuffer.asInputStream();
        if (str == null) {
            return false;
        }
        boolean complete;
        try {
            complete = parsedRequest
                    .addIncrementalData(str, requestParser, logger, NoOpTransport.INSTANCE);
            // Runs only after a successful parse step; on ParseException the bytes stay in
            // upstreamBuffer.
            clearUpstreamBuffer();
        } catch (ParseException e) {
            // A parse failure is not fatal. The parser is forced complete, a placeholder request
            // line is set, and parseFailed later makes the handler receive a null request with
            // addHeaders true.
            logger.warn("Error parsing request, passing through " + e);
            requestParser.setComplete(true);
            parseFailed = true;
            parsedRequest.setRequestLine(new HttpRequest2.RequestLine("GET /failedRequest HTTP 1.1\r\n"));
            complete = true;
        }

        if (complete) {

            // Must be read before recycleRequestHandlers runs, because recycling clears requestHandler and would
            // make every connection look new.
            boolean reusedConnection = hasActiveRequest();
            // hasActiveRequest is true only when a handler exists with no pending writes. In that
            // case the handler is kept, so the new request can be pipelined behind it.
            if (!reusedConnection) {
                // The last requestHandler is complete, recycle it
                recycleRequestHandlers();
            }

            requestParser.onChunked(true);
            boolean isRequest = true;
            // Header rules run only once parsing is finished or the headers are complete.
            if (requestParser.isComplete() || parsedRequest.isHeadersComplete()) {
                if (StringUtils.equalsIgnoreCase(parsedRequest.getHeaders().getFirst(Headers.Name2.CONNECTION), "upgrade")) {
                    connectionUpgrade = true;
                }
                // Strip the Proxy-Connection header, honouring a close request
                String proxyConnection = parsedRequest.getHeaders()
                        .getFirst(Headers.Name2.PROXY_CONNECTION);
                // The header is removed whatever its value, so it never goes upstream; only the
                // value close changes behaviour.
                if (proxyConnection != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("PROXY-CONNECTION: " + proxyConnection);
                    }
                    if (proxyConnection.equalsIgnoreCase("close")) {
                        closeAfterResponse = true;
                    }
                    parsedRequest.getHeaders().clearValue(Headers.Name2.PROXY_CONNECTION);
                }

                // Connection: close is checked only if Proxy-Connection did not already ask to
                // close.
                if (!closeAfterResponse) {
                    String connection = parsedRequest.getHeaders()
                            .getFirst(Headers.Name2.CONNECTION);
                    if (connection != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("CONNECTION: " + connection);
                        }
                        if (connection.equalsIgnoreCase("close")) {
                            closeAfterResponse = true;
                        }
                    }
                }

                // If there was no appId set from the connection, try reading the User-Agent from the request.
                if (!proxyContext.getUidResolver().isSupported()) {
                    String userAgent = parsedRequest.getHeaders().getFirst(Headers.Name2.USER_AGENT);
                    if (userAgent != null) {
                        // A 60-character User-Agent is cut to its first 40 characters and used for
                        // both AppInfo arguments.
                        if (userAgent.length() > 40) {
                            userAgent = userAgent.substring(0, 40);
                        }
                        address = new UidResolver.AppInfo(userAgent, userAgent);
                    }
                }
                host = parsedRequest.getHeaders().getFirst(Headers.Name2.HOST);
                referer = parsedRequest.getHeaders().getFirst(Headers.Name2.REFERER);
                // The referer falls back to the Host header and then to the request URL, so
                // getReferer has a value whenever the request line has a URL.
                if (referer == null) {
                    referer = host;
                }
                if (referer == null) {
                    referer = parsedRequest.getRequestLine().getUrl();
                }
                if (logger.isInfoEnabled() && parsedRequest.getHeaders()
                        .getFirst(Headers.Name2.MOBO_CAPTIVE_CHECK) != null) {
                    logger.info("Got X-Mobo-Captive-Check header on request to url: {}",
                            parsedRequest.getRequestLine().getUrl());
                }
                // Pretend we are the proxy
                if (parsedRequest.getHeaders().getFirst(Headers.Name2.MOBO_PROXY_VALIDATE) != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Got Proxy Test Header...");
                    }
                    // No handler is created. When readFromClient returns, processKey's closing
                    // registerClientInterest adds write interest because downstreamBuffer is no
                    // longer empty, and the reply goes out.
                    downstreamBuffer.writeBytes(ProxyConnection3.VALIDATE_RESPONSE);
                    parsedRequest = null;
                    return false;
                }
                if (proxyContext.isReady()) {
                    logger.warn("Traffic blocked");
                    downstreamBuffer.writeBytes(ProxyConnection3.SERVICE_UNAVAILABLE_RESPONSE);
                    parsedRequest = null;
                    return false;
                }
                // Disable keep-alive on the outgoing connection unless persistent connections are configured
                if (!MoboConfigInstance.get().getGlobal().getUsePersistentConnections()
                        && !connectionUpgrade) {
                    parsedRequest.getHeaders().set(Headers.Name2.CONNECTION, "close");
                }
                // A failed parse passes null, which createRequestHandlerFor treats as needing
                // added headers and names from the current handler's host.
                HttpRequest2 request = parseFailed ? null : parsedRequest;
                // Asks the resolver to refresh when an optimize whitelist is configured and appId
                // is still the -2 that resetClientState sets.
                if (hasOptimizeWhitelist() && getAppId() == -2) {
                    proxyContext.getUidResolver().notifyUpdate();
                }
                boolean created = false;
                // A request is queued only when the previous handler is still active and parsing
                // succeeded. hasPendingRead starts it later, once the downstream buffer drains and
                // the handler is gone.
                if (reusedConnection && (request != null)) {
                    // Queue the request, it is processed once the active one completes
                    pipelinedRequests.add(request);
                    logger.debug("Pipelined request: {}", request.getHeaderString());
                } else {
                    requestHandler = createRequestHandler(request);
                    created = true;
                }
                touch();
                // True only when a handler was created here, which tells readFromClient to select
                // it. A pipelined request returns false.
                isRequest = created;
            }
            parsedRequest = null;
            // A fresh parser for the next request, set up the same way resetClientState does it.
            requestParser = new ParseState();
            requestParser.onBytesConsumed(8192);
            return isRequest;
        }
        return false;
    }

    public int flushAndRegister() {
        // The pending byte count is read before registering, so the caller gets it even if
        // registration fails. A closed channel is not rethrown, and flushBuffers has an empty body
        // in this class.
        int remaining = downstreamBuffer.remaining();
        try {
            registerClientInterest();
        } catch (ClosedChannelException e) {
            // Channel has been closed by the time we try to register.
            flushBuffers();
        }
        return remaining;
    }

    /** <p>Checks to see if we should connect to the other network</p>
     *
     * @return boolean, true if we should connect
     */
    public boolean connectOtherNetwork() {
        logger.debug("DT: id={} requestHandler={} selector={} requestHandler.isConnected={} doubleTapHandler={}",
                getId(), requestHandler, selector, requestHandler ==  null ? false : requestHandler.isDone(),
                doubleTapHandler);
        ProxyConnection handler;
        try {
            handler = requestHandler;
            // With no handler, or one that is not busy, the caller goes ahead on the current
            // handler and no second one is made.
            if (handler == null) {
                return true;
            }
            if (!isRequestHandlerBusy()) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        try {
            // The second handler serves the same request with isDoubleTap set and takes over the
            // first handler's path as its host key. markRegistering then dispatches this
            // connection, so the next register call selects it. processKey keeps whichever handler
            // answers first and closes the other's channel.
            doubleTapHandler = createRequestHandlerFor(handler.request, true);
            doubleTapHandler.setHostKey(handler.getPath());
            markRegistering();
            logger.debug(
                    "DT: id={} connectOtherNetwork: Double tap ********************************************************",
                    getId());
            return true;
        } catch (Exception e) {
            // Any failure while building or registering the second handler results in false.
            try {
                logger.error("Can't register {} {}", doubleTapHandler, e);
            } catch (NullPointerException e2) {
                return false;
            }
            try {
                doubleTapHandler.getSelectionKey();
                return false;
            } catch (Exception e2) {
                // ignore failures while dropping the second handler
            }
        }
        return false;
    }

    public Object getLock() {
        throw new IllegalStateException("Not applicable");
    }

    /**
     * Clear the upstream data buffer
     */
    public void clearUpstreamBuffer() {
        this.upstreamBuffer.clearData();
    }

    public SslBuffer newDownstreamBuffer() {
        // Downstream buffers use maxBufferSize and upstream ones use defaultBufferSize, so the two
        // may differ in size.
        return new SslBuffer(id, maxBufferSize);
    }

    @Override
    public void retry() {
    }

    /** Creates a request handler for the upstream. */
    public ProxyConnection createRequestHandler(HttpRequest2 request) {
        // The primary handler for a request, never a double tap.
        return createRequestHandlerFor(request, false);
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        // This null is the local address that createRequestHandlerFor, initRequestHandler and
        // hasPendingRead pass to the handler.
        return null;
    }

    /** Creates a request handler for the upstream. */
    public ProxyConnection createRequestHandlerFor(HttpRequest2 request, boolean isDoubleTap) {
        // Create a new RequestHandler for this client
        ProxyConnection requestHandler = connectionListener
                .createConnection(this.getLocalAddress(),
                        getCurrentHostName(),
                        request,
                        appId,
                        getForwardMode());
        if (logger.isDebugEnabled()) {
            logger.debug("Init RequestHandler {} reqHandlerHttpRequest {}", requestHandler, request);
        }
        // Asks the resolver to refresh while the appId is still -2, as in parseClientRequest but
        // without the whitelist condition.
        if (getAppId() == -2) {
            proxyContext.getUidResolver().notifyUpdate();
        }
        // Headers are added for a null request, an upgrade, a failed parse or a pending forward; a
        // normally parsed request gets false.
        boolean addHeaders = request == null || connectionUpgrade || parseFailed || forwardPending;

        String serverName = null;
        if (request == null) {
            // The name comes from the previous handler. createRequestHandler's caller assigns the
            // new handler only after this returns, so getCurrentHostName still sees the old one,
            // or null if there was none.
            serverName = getCurrentHostName();
        } else {
            serverName = HttpHelper.resolveHost(null, request);
        }

        // The config must be chosen before logThrottledRequest and initRequestHandler, because
        // both read throttler.getRateLimit().
        throttler.selectConfig(getAppId(), serverName, addHeaders);

        logThrottledRequest(serverName, request);

        initRequestHandler(requestHandler, request, isDoubleTap, addHeaders);

        // The new handler is given downstreamBuffer only after initialize has run.
        requestHandler.onRequestBuffer(downstreamBuffer);
        return requestHandler;
    }

    @Override
    public boolean isConnectionTimedOut() {
        // False when there is no handler.
        return requestHandler != null && requestHandler.isConnectionTimedOut();
    }

    public SslBuffer newUpstreamBuffer() {
        return new SslBuffer(id, defaultBufferSize);
    }

    public void destroyBuffers() {
        logger.debug("id={} destroyBuffers", id);
        // Each buffer's listener is cleared before the reference is dropped. With both set to
        // null, buffersInconsistent reports true.
        if (upstreamBuffer != null) {
            upstreamBuffer.clearListener();
            upstreamBuffer = null;
        }
        if (downstreamBuffer != null) {
            downstreamBuffer.clearListener();
            downstreamBuffer = null;
        }
    }

    @Override
    public void setConnectionState(DomainStatisticTable.BondingMode connectionState) {
        requestHandlerProtocol = connectionState;
    }

    @Override
    public DomainStatisticTable.BondingMode getConnectionState() {
        return requestHandlerProtocol;
    }

    public CaptureRuleConfig.ForwardMode getForwardMode() {
        // Fixed at L4 here; it is passed to the factory for every handler this class creates.
        return CaptureRuleConfig.ForwardMode.L4;
    }

    @Override
    public boolean isConnected() {
        // Connected means the current handler reports done, not merely that one exists.
        return requestHandler != null && requestHandler.isDone();
    }

    public String getCurrentHostName() {
        return requestHandler != null ? requestHandler.getPath() : null;
    }

    @Override
    public void open() {
        // Only sets throttleRequested to false through setBlocking. The channel's blocking mode is
        // set in attachChannel.
        setBlocking(false);
    }

    @Override
    public boolean processKey(SelectionKey key) {
        // Every event counts as activity, including one on a cancelled connection, so isSuspended
        // measures from here.
        touch();
        // cancelled (app/host or domain blocked): done, the worker closes it before anything is sent
        if (isCancelled()) {
            return true;
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Key ops: " + key.readyOps());
            }

            if (key.isValid()) {
                // On client events the write runs first so pending response bytes go out, then the
                // read. Either one returning true ends the connection.
                if (key.channel() == clientChannel) {
                    if (key.isWritable() && writeToClient(downstreamBuffer)) {
                        return true;
                    }
                    if (key.isReadable() && readFromClient(key)) {
                        return true;
                    }
                } else if (requestHandler != null && requestHandler.processKey(key)) {
                    // The primary handler answered first, so the double tap's channel is closed
                    // and the handler dropped.
                    if (doubleTapHandler != null) {
                        closeHandlerKey(doubleTapHandler);
                        doubleTapHandler = null;
                    }
                    requestHandler.register(key);
                    if (requestHandler.isClosed()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Complete RequestHandler " + requestHandler);
                        }
                        // Read before recycleRequestHandlers, which clears requestHandler; after that call the
                        // handler's state is no longer reachable.
                        final boolean requestCompleted = requestHandler.isWritable();
                        // Inside this branch isClosed() was just true, so the closed state carries
                        // into the check below.
                        closeAfterResponse = requestHandler.isClosed();
                        recycleRequestHandlers();
                        if (registeredKey != null) {
                            // A closed handler ends the connection at once if its request
                            // completed, or once downstreamBuffer is empty. Otherwise control
                            // falls through so the client is registered to write the remaining
                            // bytes.
                            if (requestCompleted) {
                                return true;
                            }
                            if (closeAfterResponse && downstreamBuffer.remaining() == 0) {
                                // Don't report close if there is still data to be written to the client
                                return true;
                            }
                        } else {
                            // With no registered client key there is nobody left to serve.
                            return true;
                        }
                    }
                } else if (doubleTapHandler != null && doubleTapHandler.processKey(key)) {
                    // The double tap answered first: the primary's channel is closed and the
                    // second handler takes its place as requestHandler.
                    closeHandlerKey(requestHandler);
                    // Done with 1, keep 2
                    requestHandler = doubleTapHandler;
                    doubleTapHandler = null;
                    requestHandler.register(key);
                } else {
                    logger.error("Orphan key: channel " + key.channel());
                    // A key that belongs to neither side has its attachment cleared so it no
                    // longer points at this connection. The registerClientInterest below then
                    // still runs for the client.
                    key.attach(null);
                }

                // Always re-register the client channel for interest of read or write
                registerClientInterest();
            }

        } catch (ClosedChannelException ex) {
            // Every exception caught here ends the connection by returning true; only the
            // IOException case logs the app and host.
            logger.warn("Channel was closed by client or server.");
            return true;
        } catch (SocketException ex) {
            logger.warn("Socket was closed by client or server.", ex);
            return true;
        } catch (CancelledKeyException ex) {
            logger.warn("Key was cancelled.");
            return true;
        } catch (IOException ex) {
            logger.error("Could not process: app={} server={} cause={}",
                    getAddressOrDefault(),
                    getCurrentHostName(), ex.getMessage());
            return true;
        } catch (ParseException ex) {
            logger.warn("Could not parse Http Request.", ex);
            return true;
        }
        // Done once both the client channel and the request handler are gone
        if (clientChannel == null && requestHandler == null) {
            return true;
        }
        return false;
    }

    /**
     * recycleRequestHandlers runs first so the handler's key is moved into clientKey, then closed here along
     * with the client channel; after that the buffers are reset.
     */
    @Override
    public void close() {
        recycleRequestHandlers();
        if (registeredKey != null) {
            logger.debug("Detach key");
            registeredKey.attach(null);
            registeredKey = null;
        }
        SocketChannel channel = clientChannel;
        if (channel != null) {
            channelCloser.close(channel);
            clientChannel = null;
        }
        // clientKey is the upstream key that recycleRequestHandlers moved here. Its channel is
        // closed, and stashConnection(null, null) runs only after clientKey is null, as its
        // assertion requires.
        SelectionKey key = clientKey;
        if (key != null) {
            channelCloser.close(key.channel());
            clientKey.attach(null);
            clientKey = null;
            stashConnection(null, null);
        }
        // The buffers are reset, not dropped, so resetClientState can reset them again when
        // attachChannel reuses this object.
        upstreamBuffer.reset();
        downstreamBuffer.reset();
    }

    public long getTransferredBytes() {
        // Bytes in as reported by the current handler; 0 when there is none.
        return requestHandler == null ? 0L : requestHandler.getBytesIn();
    }

    @Override
    public String getAddress() {
        return requestHandler == null ? "" : requestHandler.getAddress();
    }

    public ConnectionType getStashedConnectionType() {
        if (stashedConnectionType == null) {
            // NONE means nothing has been stashed. A stashed type is asserted to have a clientKey,
            // except on Apple platforms.
            return ConnectionType.NONE;
        }
        Asserts.assertFormatted(clientKey != null || Platform.isApple(), "No serverKey for stashed conn={}: id={}",
                stashedConnectionType, id);
        return stashedConnectionType;
    }

    @Override
    public HostnameVerifier getHostnameVerifier(String hostname) throws NotFoundException {
        // A null hostname or a missing authHandler raises NotFoundException, which tells the
        // caller to use the default verifier.
        if (hostname != null) {
            if (authHandler != null) {
                return authHandler.getHostnameVerifier(hostname);
            }
        }
        throw new NotFoundException("No auth, use default verifier");
    }

    @Override
    public boolean hasPipelinedRequests() {
        return !pipelinedRequests.isEmpty();
    }

    /**
     * Unregisters from the factory and the key registry; workerIndex -1 marks the object as
     * free of a worker.
     */
    /** Called by the channel worker after close and when recycling: releases the connection. */
    @Override
    public void flush() {
        release();
    }

    @Override
    public void release() {
        // The factory is told about the release on every call. keyRegistry is set to null after
        // unregistering, so a second release skips the registry.
        ConnectionFactory factory = this.connectionListener;
        if (factory != null) {
            factory.releaseConnection(this);
        }
        SelectionKeyRegistry registry = this.keyRegistry;
        if (registry != null) {
            registry.unregister(this);
            this.keyRegistry = null;
        }
        workerIndex = -1;
    }

    public final boolean hasOptimizeWhitelist() {
        // True only when the global config lists at least one app; null and empty both count as
        // none.
        DataWhitelistAppConfig[] optimizeAppsWhitelist = MoboConfigInstance.get().getGlobal().getOptimizeAppsWhitelist();
        return optimizeAppsWhitelist != null && optimizeAppsWhitelist.length > 0;
    }

    @Override
    public ConnectionType getConnectionType() {
        // With no handler it falls back to the type stashed by recycleRequestHandlers, or NONE.
        if (requestHandler == null) {
            return getStashedConnectionType();
        }
        return requestHandler.getType();
    }

    /** The current handler's server address, or the one stashed with the connection type. */
    @Override
    public String getConnectionInfo() {
        // With no handler this may be null when nothing is stashed.
        if (requestHandler == null) {
            return stashedAddress;
        }
        return requestHandler.getAddress();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void recycle() {
        synchronized (getLock()) {
            logger.debug("clearBufferDownstream");
            downstreamBuffer.setEmpty();
        }
    }

    @Override
    public ProxyConnection getListener() {
        return requestHandler;
    }

    public void resetClientState() {
        // -2 is the appId that parseClientRequest and createRequestHandlerFor test before asking
        // the resolver to refresh.
        appId = -2;
        upstreamBuffer.reset();
        downstreamBuffer.reset();
        parsedRequest = null;
        // The handler is dropped without recycling, so its key is not moved into clientKey.
        requestHandler = null;
        if (doubleTapHandler != null) {
            logger.error("Init: doubleTapHandler left around!!!");
        }
        doubleTapHandler = null;
        resumeRegistration = false;
        requestParser = new ParseState();
        requestParser.onBytesConsumed(8192);
        idleTimeoutMillis = 5 * 60 * 1000; // Disconnect idle clients after 5 minutes
        tunnelledBytesRead = 0;
        tunnelledBytesWritten = 0;
        keepAliveDone = false;
        throttleRequested = false;
        host = null;
        connectionUpgrade = false;
        parseFailed = false;
        paused = false;
        readable = true;
        cancelled = false;
        contentThrottled = null;
        throttleWarned = false;
        pipelinedRequests.clear();
        pipelinedComplete = false;
        selector = null;
        wasStashed = false;
        forceClose = null;
        readThrottler.reset();
        touch();
    }

    @Override
    public boolean isReusable() {
        return forceClose != null && forceClose;
    }


    @Override
    public void setBlocking(boolean blocking) {
        throttleRequested = blocking;
    }

    public void attachChannel(SocketChannel socket) {
        // Per-client state from a previous client is cleared before the new socket is stored.
        resetClientState();
        this.clientChannel = socket;
        try {
            // Non-blocking mode is required before register can add the channel to a selector. An
            // IOException here is printed, not rethrown, and the channel is kept.
            socket.configureBlocking(false);
            clientChannel.socket().getPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ProxyConnection initRequestHandler(ProxyConnection handler,
                                              HttpRequest2 request, boolean isDoubleTap, boolean forwardHeaders) {

        // forwardHeaders carries the addHeaders decision from createRequestHandlerFor. The handler
        // also gets both buffers, the current clientKey, whether a rate limit is active, the
        // bonding mode and the double-tap flag.
        handler.initialize(id, this, downstreamBuffer, upstreamBuffer, request, this.getLocalAddress(),
                clientKey, authHandler, forwardHeaders,
                false, throttler.getRateLimit() > 0,
                false, requestHandlerProtocol, isDoubleTap);
        return handler;
    }

    @Override
    public long onDownstreamFilled(ByteBuffer buffer) {
        synchronized (getLock()) {
            // The filled buffer becomes the downstream content, and the handler reads it before
            // flushAndRegister re-registers interest and returns the bytes still waiting for the
            // client.
            downstreamBuffer.setBuffer(buffer, true);
            try {
                requestHandler.onResponseBuffer(downstreamBuffer);
            } catch (IOException e) {
                logger.warn("id={} error onDownstreamFilled {}", id, e);
            }
            return flushAndRegister();
        }
    }

    public boolean wasStashed() {
        return wasStashed;
    }

    @Override
    public String getReferer() {
        return referer;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setConnectionInfo(ConnectionType connectionType, String address) {
        // Only the connection type reaches the throttler; the address is not stored.
        throttler.setConnectionType(connectionType);
    }

    @Override
    public void startReading() {
        // Clears the completion flag that begin sets, then recycles the current handler and resets
        // upstreamBuffer.
        pipelinedComplete = false;
        recycleRequestHandlers();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public ByteBuffer getBuffer() {
        return upstreamBuffer.getOrCreateBuffer();
    }

    @Override
    public boolean isThrottleActive() {
        return throttler.isThrottleActive();
    }

    public final boolean hasActiveRequest() {
        return requestHandler != null && !requestHandler.hasPendingWrites();
    }

    @Override
    public boolean hasPendingRead() {
        // The next pipelined request starts only after the previous response is fully written to
        // the client and its handler has been recycled.
        if (downstreamBuffer.remaining() != 0 || requestHandler != null) {
            return false;
        }

        if (pipelinedRequests.isEmpty()) {
            return false;
        }
        HttpRequest2 pendingReq = pipelinedRequests.poll();

        if (pendingReq != null) {
            logger.debug("Pipelined request complete, next request {}", pendingReq.getHeaderString());

            // Mirrors createRequestHandlerFor, except that headers are never added, it is never a
            // double tap, and the logged hostname is null. getCurrentHostName also returns null
            // here, because requestHandler was null at the check above.
            requestHandler = connectionListener
                    .createConnection(this.getLocalAddress(),
                            getCurrentHostName(),
                            pendingReq,
                            getAppId(),
                            getForwardMode());
            logger.debug("Init RequestHandler {}", requestHandler);

            String serverName = HttpHelper.resolveHost(null, pendingReq);

            throttler.selectConfig(getAppId(), serverName, false);

            logThrottledRequest(null, pendingReq);

            // Initialise the request handler
            requestHandler.initialize(id,
                    this,
                    downstreamBuffer,
                    upstreamBuffer,
                    pendingReq,
                    this.getLocalAddress(),
                    clientKey,
                    authHandler,
                    false,
                    false,
                    throttler.getRateLimit() > 0,
                    false,
                    requestHandlerProtocol,
                    false);

            touch();
            return true;
        }
        return false;
    }

    public boolean buffersInconsistent() {
        // True only when upstreamBuffer is null, and asserts that downstreamBuffer is null as
        // well.
        if (upstreamBuffer == null) {
            Asserts.assertWithMessage(downstreamBuffer == null, "Buffers inconsistent");
            return true;
        }
        return false;
    }

    @Override
    public void attach(HttpResponse message, ProxyConnection requestHandler) {
        if (message != null && message.getHeaders() != null) {
            String contentType = message.getHeaders().getFirst(Headers.Name2.CONTENT_TYPE);
            // Decided once per cycle: contentThrottled is set only while it is null, so the first
            // matching content type fixes it until clearState. A match with a rate limit of 0
            // records false and turns forwarding off on the handler passed in.
            if (contentType != null && contentThrottled == null && throttler
                    .matchContentType(contentType)) {
                contentThrottled = throttler.getRateLimit() > 0;
                logger.info("id={} content-type: {} throttled: {}", id, contentType,
                        contentThrottled);
                requestHandler.setForwardingEnabled(contentThrottled);
            }
        }
    }

    @Override
    public int getRateLimit() {
        return throttler.getRateLimit();
    }

    /**
     * currentServerName is only logged; hasPendingRead passes null for it.
     */
    public void logThrottledRequest(String currentServerName, HttpRequest2 request) {
        int throughput = throttler.getRateLimit();
        if (!throttleWarned && throughput > 0) {
            // The rate is in bytes per second; for example 125000 B/s is logged as maxKbps=1000.
            // It is logged only once, until clearState or resetClientState clears throttleWarned.
            logger.warn("id=" + id + " Throttled request: " + "maxKbps=" + (throughput * 8 / 1000)
                    + " maxBytesPerSecond=" + throughput
                    + " source=" + getAppId() + "/" + getAddressOrDefault()
                    + " hostname=" + currentServerName + " request="
                    + (request == null || request.getRequestLine() == null
                    ? "<null>"
                    : request.getRequestLine().toString()));
            throttleWarned = true;
        }
    }

    @Override
    public boolean hasPendingData() {
        return throttler.hasPending();
    }

    /**
     * Records how many bytes have been written to the client
     */
    public boolean afterWrite(int bytesWrittenToClient) {
        // End of stream was reached
        if (bytesWrittenToClient == -1) {
            if (logger.isDebugEnabled()) {
                logger.debug("wrote -1 on " + clientChannel.socket());
            }
            return true;
        }

        if (requestHandler != null) {
            requestHandler.setResponseStartTime(System.currentTimeMillis());
        }
        logger.debugWithLongs("id={} Wrote {} to client, rem={}", id, bytesWrittenToClient,
                downstreamBuffer.remaining());

        // Once downstreamBuffer is drained, a missing handler means the exchange is finished.
        // Otherwise the handler is given the empty buffer so it can refill it.
        if (downstreamBuffer.remaining() == 0) {
            if (requestHandler == null) {
                logger.debugWithLong("id={} Done with request", id);
                return true;
            }
            requestHandler.onRequestBuffer(downstreamBuffer);
        }

        countTunnelledWritten(bytesWrittenToClient);

        return false;
    }

    @Override
    public int[] getThrottleLevels() {
        return throttler.getLevels();
    }

    @Override
    public boolean isForceHttpConnectionClose() {
        return MoboConfigInstance.get().getProxy().isForceHttpConnectionClose();
    }

    public final void logTraffic(long tunnelledSinceLastLog) {
        // Stores the running total of tunnelled bytes read, not the argument, and only while
        // tunnelling. readFromClient passes tunnelledBytesWritten at end of stream, so nothing is
        // stored if nothing was written back.
        if (requestHandler != null && requestHandler.isWritable() && traffic != null
                && tunnelledSinceLastLog > 0) {
            traffic.store(tunnelledBytesRead, requestHandler.getPath(), requestHandler.canRead());
        }
    }

    @Override
    public boolean isThrottleRequested() {
        return throttleRequested;
    }

    @Override
    public boolean isUnwrappingData() {
        return requestHandler != null && requestHandler.isConnecting();
    }

    public final void countTunnelledRead() {
        // Adds the whole unread upstream byte count, not only the bytes from the last read.
        tunnelledBytesRead += upstreamBuffer.remaining();
        if (logger.isDebugEnabled()) {
            logger.debug("Tunnelled bytes read: " + tunnelledBytesRead);
        }
    }

    @Override
    public boolean isSuspended() {
        // True once more than idleTimeoutMillis has passed since touch(); resetClientState sets this to
        // 300000 ms.
        return ((System.nanoTime()/1000000) - lastActivityMillis) > idleTimeoutMillis;
    }

    public final boolean readFromClient(SelectionKey key) throws IOException, ParseException {
        logger.debug("Reading");
        final int bytesRead = upstreamBuffer.readFromChannel(clientChannel);
        if (logger.isDebugEnabled()) {
            logger.debug("Read {} from client", bytesRead);
        }
        // -1 means the client closed its side: tunnelled traffic is logged, and true ends the
        // connection.
        if (bytesRead == -1) {
            logTraffic(tunnelledBytesWritten);
            return true;
        }

        if (requestHandler != null && requestHandler.isWritable()) {
            // Tunnelling, only count the bytes; the handler's key then asks to write them on
            countTunnelledRead();
            requestHandler.onRequestBuffer(downstreamBuffer);
        } else {
            // True means a new handler was created. It is selected into the client's selector, and
            // recycled at once if selectInto returns false.
            if (parseClientRequest()) {
                // send to outgoing
                if (!requestHandler.selectInto(key.selector())) {
                    recycleRequestHandlers();
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + id;
    }

    @Override
    public void cancel() {
        logger.warn("Cancel");
        // Also clears readable; resume sets cancelled and readable back, and both clear paused.
        cancelled = true;
        paused = false;
        readable = false;
    }

    @Override
    public void resume() {
        logger.warn("Resume");
        cancelled = false;
        paused = false;
        readable = true;
    }

    @Override
    public void begin() {
        logger.debug("Pipelined request: complete");
        pipelinedComplete = true;
    }

    public boolean writeToClient(SslBuffer buffer) throws IOException {
        // ResponseThrottle decides how much may go out under the current rate limit and
        // forceClose, writing through readIntoBuffer. afterWrite then turns the byte count into
        // the done flag.
        return afterWrite(
                readThrottler.throttledWrite(buffer, requestHandler, throttler.getRateLimit(),
                        forceClose, new ResponseThrottle.ChunkWriter() {
                            @Override
                            public int write(SslBuffer upstreamBuffer, long limit) throws IOException {
                                return readIntoBuffer(upstreamBuffer, limit);
                            }
                        }));
    }

    @Override
    public Long getTimeoutOverride() {
        // The handler's deadline, or null when there is no handler.
        return requestHandler == null ? null : requestHandler.getDeadline();
    }

    public void recycleRequestHandlers() {
        try {
            // The stats tracker dequeues this id even when there is no handler to recycle.
            proxyServer.dequeue(id);
            if (requestHandler != null) {
                logger.debug("id={} recycling requestHandler", id);
                // Type, address and key are read before the field is cleared, since the handler
                // cannot be reached afterwards.
                ConnectionType connectionType = requestHandler.getType();
                String listenerAddress = requestHandler.getAddress();
                SelectionKey newKey = requestHandler.getSelectionKey();
                requestHandler = null;
                // Warns when the previous clientKey's channel is still open, differs from the new
                // key's channel and has no attachment.
                if (clientKey != null && clientKey.channel() != null && clientKey.channel().isOpen()
                        && (newKey == null || clientKey.channel() != newKey.channel())
                        && clientKey.attachment() == null) {
                    logger.warn("Leaking key1: was {} now {}", clientKey.channel(),
                            (newKey == null ? null : newKey.channel()));
                }

                // The handler's upstream key becomes clientKey, and its type and address are
                // stashed so getConnectionType and getConnectionInfo keep answering.
                // stashConnection runs after this assignment so its assertion sees the new key.
                clientKey = newKey;
                if (newKey == null) {
                    stashConnection(null, null);
                } else {
                    stashConnection(connectionType, listenerAddress);

                    // The attachment is cleared only on a valid key, so the kept key no longer
                    // points at the recycled handler.
                    if (clientKey.isValid()) {
                        clientKey.attach(null);
                    }
                }
            }
            if (doubleTapHandler != null) {
                logger.debug("id={} recycling doubleTapHandler", id);
                closeHandlerKey(doubleTapHandler);
                doubleTapHandler = null;
            }
            if (upstreamBuffer != null) {
                upstreamBuffer.reset();
            }
        } catch (Exception e) {
            logger.info("Error recycling RequestHandler", e);
        }
    }

    private void closeHandlerKey(ProxyConnection handler) {
        // Only the handler's channel is closed, through channelCloser; a handler without a key is
        // left alone.
        SelectionKey key = handler.getSelectionKey();
        if (key != null) {
            channelCloser.close(key.channel());
        }
    }

    @Override
    public boolean isServingFromCache() {
        if (requestHandler != null) {
            if (requestHandler.isReadable()) {
                return true;
            }
        }
        return false;
    }

    public void registerOtherRequestHandler() throws IOException {
        // Selects the waiting double tap into the selector saved by register. Clearing the flag
        // makes the next register call take the normal client path.
        if (doubleTapHandler != null) {
            logger.warn("id={} registering other request handler", id);
            doubleTapHandler.selectInto(selector);
        }
        resumeRegistration = false;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return (InetSocketAddress) clientChannel.socket().getLocalSocketAddress();
    }

    /** The IP protocol number (TCP), which ProcUidResolver takes from here for the owner lookup. */
    @Override
    public int getIpProtocol() {
        return getProtocol();
    }

    public void markRegistering() {
        // The flag is set before dispatching, so a register call after the dispatch takes the
        // double-tap branch.
        resumeRegistration = true;
        connectionRegistry.dispatch(this);
    }

    @Override
    public boolean isPipelinedComplete() {
        return pipelinedComplete;
    }

    public void markWasStashed() {
        wasStashed = true;
    }

    @Override
    public void setWorkerIndex(int workerIndex) {
        this.workerIndex = workerIndex;
    }

    @Override
    public void register(RegisterArgs registerArgs) throws IOException {
        if (resumeRegistration) {
            registerOtherRequestHandler();
        } else {
            logger.debug("Attach key");
            if (clientChannel == null) {
                logger.error("Register null channel");
                return;
            }

            // The selector is saved for a later double tap, and keyRegistry is saved for release.
            selector = registerArgs.getSelector();
            // Registers with no interest and this object as attachment; registerClientInterest
            // sets the real ops right after.
            registeredKey = clientChannel.register(registerArgs.getSelector(), 0, this);
            if (registeredKey.channel() != clientChannel) {
                logger.error("key.channel() not our channel!");
            }
            keyRegistry = registerArgs.getHandler();
            registerClientInterest();
        }
    }

    @Override
    public void fail(Exception e) {
    }

    @Override
    public void read() {
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public ConnectionHandler getRequestHandler() {
        return this;
    }

    @Override
    public void setResponse(HttpResponse response) {
    }

    @Override
    public boolean isKeepAlive() {
        return true;
    }

    @Override
    public boolean isClosing() {
        return false;
    }

    @Override
    public void onUpstreamFilled(SslBuffer buffer) {
    }

    /**
     * True from markRegistering until registerOtherRequestHandler runs.
     */
    public boolean resumeRegistration;
    /* second half of DT */
    public ProxyConnection doubleTapHandler;
    /**
     * Running totals for tunnelled traffic, both reset to 0 by resetClientState.
     */
    public long tunnelledBytesRead = 0, tunnelledBytesWritten = 0;
    public boolean cancelled = false;
    public boolean paused = false;
    public boolean readable = true;
    public boolean throttleWarned = false;
    /**
     * Concurrent queue filled by parseClientRequest and drained one request at a time by
     * hasPendingRead.
     */
    public Queue<HttpRequest2> pipelinedRequests = new ConcurrentLinkedQueue<>();
    public boolean pipelinedComplete = false;
    public int workerIndex = 0;
    public HttpRequest2 parsedRequest = null;
    public ParseState requestParser = null;
    public SocketChannel clientChannel;
    /**
     * The upstream key kept from the last recycled handler, distinct from registeredKey, which is
     * the client channel's own selector key.
     */
    public SelectionKey clientKey;
    public SelectionKey registeredKey;
    public Selector selector;
    /**
     * Null, true or false; resetClientState sets it to null, writeToClient passes it to
     * throttledWrite and isReusable reads it.
     */
    public Boolean forceClose;
    public ConnectionType stashedConnectionType;
    public String stashedAddress;
    public DomainStatisticTable.BondingMode requestHandlerProtocol;

    /**
     * The current request processor for the current request from the client buffered in
     * upstreamBuffer.
     */
    public ProxyConnection requestHandler;
    public final ProxyController proxyContext;
    public final ProxyConnectionFactory connectionListener;
    public SocketManager channelCloser;
    public SslBuffer upstreamBuffer;
    public SslBuffer downstreamBuffer;
    public final ConnectionManager proxyConfig;
    public final ThrottleManager throttler;
    public CaptureHandler authHandler;
    public ResponseThrottle readThrottler;
    public final ConnectionDispatcher connectionRegistry;
    public final VpnBase proxySelector;
    public CacheIndex traffic = null;
    public boolean keepAliveDone = false;
    /**
     * Milliseconds from the nanoTime clock, written only by touch.
     */
    public long lastActivityMillis;
    /**
     * Compared against elapsed time by isSuspended.
     */
    public long idleTimeoutMillis;
    public long lastCheckTime;
    public SystemStatsTracker proxyServer;
    public String host;
    public String referer = null;
    public boolean connectionUpgrade;
    public boolean parseFailed;
    /**
     * Set from request headers in parseClientRequest and overwritten from the handler state in
     * processKey.
     */
    public boolean closeAfterResponse = false;
    public boolean forwardPending;
    public boolean throttleRequested = false;
    public boolean wasStashed = false;
}
