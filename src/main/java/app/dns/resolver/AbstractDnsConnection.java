/*
 * Adapts a DNS connection to the proxy request-handler machinery. onPacket copies each packet's
 * payload into a PendingRequest on queuedRequests. prepareNextRequest then polls one request under
 * lock2, passes it to the subclass's handleData, re-initializes the current ProxyConnection with
 * the shared request and response SslBuffers, and dispatches this object to the
 * ConnectionDispatcher. Selector events come back through processKey and handleKeyEvent, which
 * forward them to the handler and recycle it once it closes; the subclass's onRecycled must then
 * supply a new handler. lock2 guards requestHandler, serverKey and the buffers, and several
 * methods assert that the caller holds it.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.net.connection.ProxyConnection;
import app.net.connection.ProxyConnection2;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.connection.SslBuffer;
import app.net.connection.UidResolver;
import net.melroro.ConnectionHandler;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;
import app.net.icmp.packet.TcpPacket;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.vpn.control.CacheStatusStore;
import app.api.SystemStatsTracker;
import app.capture.CaptureHandler;
import app.cache.file.ConnectionInfoManager;
import app.db.usage.DomainStatisticTable;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import app.settings.Scheduler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HostnameVerifier;

/**
 * Serves as both the DNS-side handler and the ConnectionHandler that the dispatcher and selector
 * call back into, so many interface methods return fixed values.
 */
public abstract class AbstractDnsConnection extends DohHandler implements ProxyConnection2, ConnectionHandler {
    public ProxyConnection requestHandler;
    public SelectionKey serverKey;
    public InetSocketAddress serverAddress;
    public SocketChannel socketChannel;
    public SelectionKey ourKey;
    public String server;

    public SimpleCallbackAPI<Void> readyCallback;
    public boolean inProcess;
    public boolean responseHandled;

    public Scheduler.ScheduledTask timeoutTask;
    public final Object lock2;
    public HttpRequest2 session = null;
    public int workerIndex;
    /**
     * One queued DNS payload together with the interface name it arrived on, which is passed on to
     * handleData as the stat source.
     */
    public static class PendingRequest {
        public byte[] data;
        public String statSource;

        public PendingRequest(byte[] data, String statSource) {
            this.data = data;
            this.statSource = statSource;
        }

        public byte[] getData() {
            return data;
        }

        public String getStatSource() {
            return statSource;
        }
    }

    public SslBuffer requestBuffer;
    public SslBuffer responseBuffer;
    public boolean bufferReleased = false;
    /**
     * Filled by onPacket and drained one entry at a time by prepareNextRequest; being concurrent,
     * it can be appended to without holding lock2.
     */
    public final Queue<PendingRequest> queuedRequests = new ConcurrentLinkedQueue<>();
    public final int connectionId;
    public final ConnectionDispatcher scheduler;
    public final ProxyConnectionFactory handlerFactory;
    public final SystemStatsTracker connectionTracker;

    public SocketManager keyRegistrar;
    public boolean initialized;
    public CacheStatusStore dnsCache;
    public TcpPacket.TcpState state;

    public AbstractDnsConnection(int id,
                                 InetSocketAddress source, InetSocketAddress target,
                                 ConnectionType type,
                                 DnsHandlerListener callback,
                                 NetworkService service,
                                 ConnectionInfoManager connectionInfoDatastore,
                                 DnsProtocolConfig protocolConfig,
                                 CaptureHandler handler,
                                 SettingsStore2 settingsStore,
                                 ProxyController proxyController,
                                 ConnectionDispatcher connectionScheduler,
                                 ProxyConnectionFactory connectionFactory,
                                 SystemStatsTracker connectionTracker,
                                 SocketManager keyRegistrar1, DnsProtocolConfig dnsProtocolConfig, CacheStatusStore dnsCache) {
        // The buffers are created before resetConnection because it resets both of them, and the
        // state ends as ESTABLISHED so that handleKeyEvent does not ignore selector events.
        super(
                source,
                target,
                type,
                callback,
                service,
                connectionInfoDatastore,
                protocolConfig,
                handler,
                settingsStore,
                proxyController);

        new HashMap<>();
        connectionId = id;
        scheduler = connectionScheduler;
        handlerFactory = connectionFactory;
        this.connectionTracker = connectionTracker;
        requestBuffer = createRequestBuffer();
        responseBuffer = createResponseBuffer();
        this.keyRegistrar = keyRegistrar1;
        this.dnsCache = dnsCache;
        lock2 = new Object();
        state = TcpPacket.TcpState.LISTEN;
        workerIndex = 0;

        resetConnection(
                source.getAddress(),
                source.getPort(),
                target.getAddress(),
                target.getPort());
        setWorkerIndex(1);
        state = TcpPacket.TcpState.ESTABLISHED;

        // The target port is passed as the id argument, which setRouteFromStrings stores in appId,
        // and the controller's label for the target becomes the package name.
        setRouteFromStrings(
                target.getPort(),
                target.getAddress().toString(),
                proxyController.getLabel(target));

        // setServer is overridable, so a subclass decides where the configured server name is
        // stored; here it lands in server, which getServerName and getAddress return.
        setServer(dnsProtocolConfig.getServer());
        // Set last, so request handlers created after construction are initialized as connected by
        // createRequestHandler.
        initialized = true;
    }

    @Override
    public void setServer(String value) {
        server = value;
    }

    /**
     * Drops the current request handler under lock2 and then asks the subclass for a fresh one
     * through onRecycled.
     */
    @Override
    public void initialize() {
        recycleAndRestart();
    }

    /**
     * Forces a dispatch even when the handler is not done; the callback is held until retry() runs
     * it once and clears it.
     */
    @Override
    public void prepare(SimpleCallbackAPI<Void> onReady) {
        readyCallback = onReady;
        prepareNextRequest(true);
    }

    /**
     * Called from prepareNextRequest with lock2 held. Throwing NotFoundException means the polled
     * request is dropped rather than re-queued.
     */
    public abstract void handleData(byte[] data, String statSource) throws NotFoundException;

    @Override
    public int getWorkerIndex() {
        // flush sets the worker index to -1.
        return workerIndex;
    }

    /**
     * The session is only detached from its connection when a timeout task was still pending;
     * otherwise nothing changes.
     */
    @Override
    public void flushBuffers() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
            if (session != null) {
                session.setConnection(null);
            }
        }
    }

    @Override
    public void setRouteFromStrings(int id, String interf, String packageName)  {
        appId = id;
        address = new UidResolver.AppInfo(interf, packageName);
    }

    /**
     * Non-forced attempt: something is sent only if the handler is done or timed out and a request
     * is queued.
     */
    @Override
    public void disconnect() {
        prepareNextRequest(false);
    }

    /**
     * One-shot: clearing readyCallback makes any later call do nothing until prepare sets a new
     * one.
     */
    @Override
    public void retry() {
        if (readyCallback != null) {
            logger.warn("Handshake: complete, calling onReady");
            readyCallback.callback(null);
            readyCallback = null;
        }
    }

    /**
     * checkConnectionInfo runs only after serverKey is cleared, so its assertion sees the
     * null-key, null-type pair it accepts.
     */
    public final void closeChannels() {
        if (socketChannel != null) {
            keyRegistrar.close(socketChannel);
            socketChannel = null;
        }
        if (serverKey != null) {
            keyRegistrar.close(serverKey.channel());
            serverKey.attach(null);
            serverKey = null;
            checkConnectionInfo(null, null);
        }
    }

    /**
     * Response storage holds 32768 bytes; wrapBuffer swaps in a new one each time the current
     * buffer is handed out.
     */
    public SslBuffer createResponseBuffer() {
        return new SslBuffer(connectionId, 32768);
    }

    public ProxyConnection createDefaultRequestHandler(HttpRequest2 reqHandlerHttpRequest) {
        return createRequestHandler(reqHandlerHttpRequest, false);
    }

    /**
     * The handler is marked connected when there is no HTTP request or once the constructor has
     * finished. It is then given the response buffer as its request buffer.
     */
    public ProxyConnection createRequestHandler(HttpRequest2 reqHandlerHttpRequest,
                                                boolean keepAlive) {
        ProxyConnection requestHandler = handlerFactory.createConnection(
                getLocalAddress(),
                getServerName(),
                reqHandlerHttpRequest,
                appId,
                getForwardMode());
        if (logger.isDebugEnabled()) {
            logger.debug( "Init RequestHandler {} reqHandlerHttpRequest {}", requestHandler, reqHandlerHttpRequest);
        }

        // An appId of -2 is not resolved yet: wait for the uid resolver's pending batch.
        if (getAppId() == -2) {
            connectionContext.getUidResolver().notifyUpdate();
        }

        initRequestHandler(requestHandler, reqHandlerHttpRequest, keepAlive, reqHandlerHttpRequest == null || initialized);
        requestHandler.onRequestBuffer(responseBuffer);
        return requestHandler;
    }

    /**
     * Key handling holds lock2, so it cannot interleave with prepareNextRequest, register or
     * recycling.
     */
    @Override
    public boolean processKey(SelectionKey key) {
        synchronized (lock2) {
            return handleKeyEvent(key);
        }
    }

    public SslBuffer createRequestBuffer() {
        return new SslBuffer(connectionId, 8192);
    }

    /**
     * A ClosedChannelException from flush is treated as impossible and fails an assertion instead
     * of being handled.
     */
    @Override
    public void read() {
        if (requestHandler != null) {
            try {
                requestHandler.flush();
            } catch (ClosedChannelException e) {
                Asserts.assertWithMessage(false, "Only calling MOBPassthroughHandler override which doesn't throw");
            }
        }
    }

    public CaptureRuleConfig.ForwardMode getForwardMode() {
        return CaptureRuleConfig.ForwardMode.L4;
    }

    /**
     * A DNS connection keeps a single request handler on its own network, so a bad response never
     * starts a second one elsewhere.
     */
    public boolean connectOtherNetwork() {
        return false;
    }

    public String getServerName() {
        return server;
    }

    /**
     * With no hostname or no auth provider, the NotFoundException tells the caller to fall back to
     * the default verifier.
     */
    @Override
    public HostnameVerifier getHostnameVerifier(String hostname) throws NotFoundException {
        if (hostname != null && authProvider != null) {
            return authProvider.getHostnameVerifier(hostname);
        }
        throw new NotFoundException("No auth, use default verifier");
    }

    public Object getLock() {
        return lock2;
    }

    /**
     * keyRegistry is set again by registerKey, so a later register call can undo the
     * unregistration done here.
     */
    @Override
    public void flush() {
        if (keyRegistry != null) {
            keyRegistry.unregister(this);
            keyRegistry = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        workerIndex = -1;
    }

    /**
     * Copies the payload starting 8 bytes in. For example, a payload length of 40 gives a 32-byte
     * request read from headerLen + 8. Payloads under 20 bytes are logged and dropped, but the
     * handler check below still runs.
     */
    @Override
    public void onPacket(IPPacket packet, String currentInterface) throws IOException {
        // The buffer must end exactly at header plus payload, or the copy below would include
        // trailing bytes.
        Asserts.assertCondition(packet.getBuffer().limit() == (packet.getHeaderLen() + packet.getPayloadLen()));
        updateLastSentTime(packet, currentInterface);
        if (packet.getPayloadLen() >= 20) {
            int len = packet.getPayloadLen() - 8;
            ByteBufferHelper.position(packet.getBuffer(), packet.getHeaderLen() + 8);
            byte[] data = new byte[len];
            packet.getBuffer().get(data, 0, data.length);
            PendingRequest pendingRequest = new PendingRequest(data, currentInterface);
            queuedRequests.add(pendingRequest);
        } else {
            logger.error("Invalid payload (len=" + packet.getPayloadLen() + ") dropping request");
        }

        // A cheap check without the lock is made first and repeated under lock2, because another
        // thread may recycle or replace the handler in between.
        if (requestHandler == null || requestHandler.isRecycled()) {
            onRecycled();
        } else {
            synchronized (lock2) {
                if (requestHandler == null || requestHandler.isRecycled()) {
                    onRecycled();
                } else if (requestHandler.isDone() && requestBuffer.remaining() == 0) {
                    disconnect();
                }
            }
        }
    }

    /**
     * Must leave requestHandler non-null, since prepareNextRequest keeps calling it until a
     * handler exists.
     */
    public abstract void onRecycled();

    /**
     * Clears both buffers, the session and the handler, then points serverAddress at the
     * destination, which also looks up the auth provider for it.
     */
    public void resetConnection(InetAddress source, int sourcePort, InetAddress dest, int destPort) {
        requestBuffer.reset();
        responseBuffer.reset();
        session = null;
        requestHandler = null;
        setServerAddress(dest, destPort);
    }

    @Override
    public int getId() {
        return connectionId;
    }

    @Override
    public void setConnectionState(DomainStatisticTable.BondingMode mode) {
    }

    @Override
    public boolean shouldClose() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public void onConnectionTimeout() {
    }

    /**
     * The caller must already hold lock2; the response buffer is emptied but keeps its storage.
     */
    @Override
    public void recycle() {
        Asserts.assertCondition(Thread.holdsLock(getLock()));
        responseBuffer.setEmpty();
    }

    @Override
    public ProxyConnection getListener() {
        return requestHandler;
    }

    /**
     * Clears bufferReleased for the new request cycle and passes this object, the buffers,
     * serverKey and authProvider to the handler, with wifi bonding disabled.
     */
    public ProxyConnection initRequestHandler(ProxyConnection requestHandler, HttpRequest2 reqHandlerHttpRequest, boolean b, boolean connected) {
        bufferReleased = false;

        ConnectionType type = requestHandler.getType();
        requestHandler.initializeWithHeaders(
                connectionId,
                this,
                responseBuffer,
                requestBuffer,
                reqHandlerHttpRequest,
                getLocalAddress(),
                serverKey,
                authProvider,
                true,
                false,
                false,
                true,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED,
                false,
                getServerName(),
                type,
                getHeaders());
        return requestHandler;
    }

    /**
     * Only ESTABLISHED, CLOSE_WAIT, FIN_WAIT_1 and FIN_WAIT_2 count as established. LISTEN or
     * TIME_WAIT return true, so handleKeyEvent ignores the key.
     */
    public final boolean isNotEstablished(TcpPacket.TcpState state) {
        return state != TcpPacket.TcpState.ESTABLISHED
                && state != TcpPacket.TcpState.CLOSE_WAIT
                && state != TcpPacket.TcpState.FIN_WAIT_1
                && state != TcpPacket.TcpState.FIN_WAIT_2;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    /**
     * If no session exists for the destination, the NotFoundException is swallowed and
     * authProvider keeps its previous value.
     */
    public void setAuthContext(InetSocketAddress destination) {
        if (connectionContext.getVpnController() != null) {
            try {
                authProvider = connectionContext.getVpnController().getSessionForAddress(destination);
                logger.warn("Auth: set authenticationContext for " + destination);
            } catch (NotFoundException ignored) {
            }
        }
    }

    @Override
    public void open() {
    }

    /**
     * Requires lock2; the ByteBuffer replaces the response buffer's storage, and 0 is always
     * returned.
     */
    @Override
    public long onDownstreamFilled(ByteBuffer responseBuffer) {
        Asserts.assertCondition(Thread.holdsLock(getLock()));
        this.responseBuffer.replaceBuffer(responseBuffer);
        return 0;
    }

    @Override
    public DomainStatisticTable.BondingMode getConnectionState() {
        return null;
    }

    public String[] getHeaders() {
        return null;
    }

    /**
     * Runs entirely under lock2. It first makes sure a handler exists, then sends at most one
     * queued request per call. Example: with the handler not done, force false and three queued
     * requests, nothing is polled or dispatched. With force true and an empty queue, the
     * dispatcher is still called once.
     */
    public void prepareNextRequest(boolean ignoreTimeout) {
        synchronized (lock2) {
            while (requestHandler == null) {
                logger.error("Unexpected recycle, reiniting");
                onRecycled();
            }
            // A local copy keeps this call on one handler even if code below reassigns the field.
            ProxyConnection requestHandler = this.requestHandler;
            // A handler whose connection timed out forces dispatch even when the caller did not force it.
            ignoreTimeout |= requestHandler.isConnectionTimedOut();
            logger.info("{}: id={} Preparing next request: connected={} force={} qlen={}", getClass().getSimpleName(), connectionId, requestHandler.isDone(), ignoreTimeout, queuedRequests.size());
            boolean dispatched = false;
            if (requestHandler.isDone() || ignoreTimeout) {
                // Entries with null data are consumed without being sent.
                PendingRequest pendingRequest = queuedRequests.poll();
                if (pendingRequest != null && pendingRequest.getData() != null) {
                    logger.debug("data: len={}, statSource={}", pendingRequest.getData().length, pendingRequest.getStatSource());
                    try {
                        handleData(pendingRequest.getData(), pendingRequest.getStatSource());
                        // serverKey is taken from the handler before re-initialization, because
                        // initRequestHandler passes serverKey on to it. The session used is
                        // whatever handleData left in place.
                        serverKey = requestHandler.getKey();
                        initRequestHandler(requestHandler, session, false, true);
                        try {
                            requestHandler.flush();
                        } catch (ClosedChannelException e) {
                            logger.warn("Request handler closed ", e);
                        }
                        scheduler.dispatch(this);
                        dispatched = true;
                    } catch (NotFoundException e) {
                        logger.warn("id={} Request not scheduled, prepare request failed: {}", connectionId, e.getMessage());
                    }
                }
            }

            // A forced call dispatches even when nothing was sent, for example after handleData
            // threw or the queue was empty.
            if (!dispatched && ignoreTimeout) {
                logger.warn("Nothing to send but forcing connection");
                scheduler.dispatch(this);
            }
        }
    }

    /**
     * Returns true when the key was ignored. An exception from the handler while ESTABLISHED moves
     * the state to TIME_WAIT and returns true at once; from then on isNotEstablished makes every
     * later key ignored.
     */
    public boolean handleKeyEvent(SelectionKey key) {
        boolean inIgnored = false;

        recordStartTime();
        if (isNotEstablished(getState())) {
            inIgnored = true;
        } else if (key.isValid()) {
            try {
                if (requestHandler != null && requestHandler.processKey(key)) {
                    if (logger.isDebugEnabled()) {
                        try {
                            logger.debug("Key ops: " + key.readyOps());
                        } catch (Exception e) {
                            logger.debug("Error from key.readyOps", e);
                        }
                    }

                    processRequestHandlerKey(key);
                }
            } catch (Exception e) {
                logger.error("RequestHandler threw: id=" + connectionId, e);
                if (getState() == TcpPacket.TcpState.ESTABLISHED) {
                    logger.error("Resetting");
                    setState(TcpPacket.TcpState.TIME_WAIT);
                    return true;
                }
            }

            onStateChange();
        }

        // A foreign key carrying an attachment is offered to the handler again and is marked
        // ignored only if the handler declines it.
        if (ourKey != key && key.attachment() != null) {
            if (requestHandler == null || !requestHandler.processKey(key)) {
                logger.warn("Unknown key, ourKey={}, key={}, requestHandler={}, key.attachment={}", ourKey, key, requestHandler, key.attachment());
                inIgnored = true;
            }
        }
        return inIgnored;
    }

    /**
     * When the handler has closed, buffers are flushed only in the ESTABLISHED state. Recycling
     * runs before closeChannels, so the channels closed are the ones serverKey holds after
     * recycling, taken from the old handler's key.
     */
    public final void processRequestHandlerKey(SelectionKey key) throws IOException {
        ProxyConnection requestHandler = this.requestHandler;
        requestHandler.register(key);

        if (requestHandler.isClosed()) {
            if (getState() == TcpPacket.TcpState.ESTABLISHED) {
                flushBuffers();
            }
            recycleAndRestart();
            closeChannels();
        }
    }

    /**
     * Recycling takes lock2, but onRecycled is called after the lock has been released.
     */
    public void recycleAndRestart() {
        recycleRequestHandler(true);

        logger.warn("Recycling requestHandler queuedRequests.size={}", queuedRequests.size());
        onRecycled();
    }

    /**
     * Pass false only when the caller already holds lock2.
     */
    public void recycleRequestHandler(boolean sync) {
        if (sync) {
            synchronized (lock2) {
                resetRequestHandler();
            }
        } else {
            resetRequestHandler();
        }
    }

    /**
     * Removes the connection from the tracker, detaches the handler and adopts its selection key
     * as serverKey. A null key clears connection info and flushes buffers. Otherwise the handler's
     * type and address must satisfy checkConnectionInfo, and the key's attachment is cleared while
     * the key is valid. Any exception is logged and swallowed, so the request buffer reset can be
     * skipped.
     */
    public void resetRequestHandler() {
        try {
            connectionTracker.dequeue(connectionId);

            if (requestHandler != null) {
                logger.debug("id={} recycling requestHandler", connectionId);
                ConnectionType type = requestHandler.getType();
                String address = requestHandler.getAddress();
                SelectionKey key = requestHandler.getSelectionKey();
                requestHandler = null;

                // Only warns: an open, unattached previous channel that differs from the new key's
                // channel is replaced without being closed.
                if (serverKey != null && serverKey.channel() != null && serverKey.channel().isOpen() && (key == null || serverKey.channel() != key.channel())
                        && serverKey.attachment() == null) {
                    logger.warn("Leaking key: was {} now {}", serverKey.channel(), key == null ? null : key.channel());
                }

                this.serverKey = key;
                if (this.serverKey == null) {
                    checkConnectionInfo(null, null);
                    flushBuffers();
                } else {
                    checkConnectionInfo(type, address);

                    if (serverKey.isValid()) {
                        serverKey.attach(null);
                    }
                }
            }
            if (requestBuffer != null) {
                requestBuffer.reset();
            }
        } catch (Exception e) {
            logger.info("Error recycling RequestHandler", e);
        }
    }

    /**
     * Registration happens only for a handler reporting itself finished; recording the registry
     * lets flush unregister this object later.
     */
    public void registerKey(RegisterArgs arg) throws IOException {
        if (stopped) {
            logger.debug("Handler stopped, do not register");
        } else {
            Selector sel = arg.getSelector();
            if (requestHandler == null) {
                logger.warn("requestHandler null");
            } else if (requestHandler.isFinished()) {
                requestHandler.selectInto(arg.getSelector());
                keyRegistry = arg.getHandler();
            }
        }
    }

    public void setServerAddress(InetAddress address, int port) {
        serverAddress = new InetSocketAddress(address, port);
        setAuthContext(serverAddress);
    }

    public void onStateChange() {
    }

    /**
     * inProcess is read under this object's monitor, not lock2. While a request is in process,
     * recycling is left to whoever completes it.
     */
    @Override
    public void stop() {
        super.stop();
        boolean doRecycle = false;
        synchronized (this) {
            if (inProcess) {
                logger.debug("id={} in process, will recycle when complete", connectionId);
            } else {
                doRecycle = true;
            }
        }
        if (doRecycle) {
            recycleRequestHandler(true);
        }
    }

    /**
     * Asserts that a key comes with a connection type and that no key comes with no type, except
     * that a type without a key is tolerated on Apple platforms.
     */
    public void checkConnectionInfo(ConnectionType t, String string) {
        Asserts.assertWithMessage((serverKey != null && t != null) || (serverKey == null && (t == null || Platform.isApple())),
                "setStashedConnectionInfo: serverKey=" + serverKey + " type=" + t);
    }

    public TcpPacket.TcpState getState() {
        return state;
    }

    /**
     * A closed channel is expected and left to reconnection; any other exception is recorded as an
     * error.
     */
    @Override
    public void fail(Exception exception) {
        if (exception instanceof ClosedChannelException) {
            logger.debug("Ignoring server close, will re-connect");
        } else {
            setError(true, exception);
        }
    }

    public void setState(TcpPacket.TcpState state2) {
        if (state != state2) {
            if (logger.isTraceEnabled()) {
                logger.warn("id={}, state={}", this.connectionId, state2);
            }
        }
        this.state = state2;
    }

    public void recordStartTime() {
        long time = System.nanoTime() / 1000000L;
    }

    @Override
    public void recordDatagram(InetSocketAddress localAddress, InetSocketAddress remoteAddress, ByteBuffer responseBuffer) {
    }

    /**
     * Only the current response buffer's storage is swapped. That storage is returned to the
     * caller, a fresh 32768-byte SslBuffer takes its place, and the handler is pointed at it; this
     * needs a non-null requestHandler. Any other buffer is returned unchanged.
     */
    @Override
    public ByteBuffer wrapBuffer(ByteBuffer buffer) {
        if (buffer == responseBuffer.getOrCreateBuffer()) {
            // Hand the current response buffer out and continue with a fresh one
            bufferReleased = true;
            SslBuffer tmp = responseBuffer;
            buffer = tmp.getOrCreateBuffer();
            responseBuffer = createResponseBuffer();
            requestHandler.setUpstreamBuffer(responseBuffer);
            logger.debug("Released buffer {}/{} now using {}", buffer, tmp, responseBuffer);
        }
        return buffer;
    }

    @Override
    public void setWorkerIndex(int workerIndex) {
        this.workerIndex = workerIndex;
    }

    @Override
    public void register(RegisterArgs arg) throws IOException {
        synchronized (lock2) {
            registerKey(arg);
        }
    }

    @Override
    public void setResponse(HttpResponse response) {
    }

    @Override
    public void clearState() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isPipelinedComplete() {
        return false;
    }

    @Override
    public boolean isReusable() {
        return false;
    }

    @Override
    public boolean isKeepAlive() {
        return false;
    }

    @Override
    public void onResponseSourceFilled(long bytes) {
    }

    @Override
    public void setResponseListener(ProxyConnection handler) {
    }

    @Override
    public void setBlocking(boolean blocking) {
    }

    @Override
    public String getReferer() {
        return null;
    }

    @Override
    public void setConnectionInfo(ConnectionType t, String string) {

    }

    @Override
    public void startReading() {

    }

    @Override
    public boolean isThrottleActive() {
        return false;
    }

    /**
     * Exposes the request buffer's storage, creating it on first use.
     */
    @Override
    public ByteBuffer getBuffer() {
        return requestBuffer.getOrCreateBuffer();
    }

    @Override
    public boolean connect(InetSocketAddress jvmAddress) {
        return false;
    }

    @Override
    public boolean isClosing() {
        return true;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public ConnectionHandler getRequestHandler() {
        return this;
    }

    @Override
    public void attachSelector(Selector selector) {
    }

    @Override
    public boolean hasPendingRead() {
        return false;
    }

    @Override
    public void attach(HttpResponse response, ProxyConnection downstreamProxyHandler) {

    }

    @Override
    public int getRateLimit() {
        return 0;
    }

    @Override
    public boolean isConnectionTimedOut() {
        return false;
    }

    @Override
    public boolean hasPendingData() {
        return false;
    }

    @Override
    public int[] getThrottleLevels() {
        return new int[0];
    }

    @Override
    public boolean isForceHttpConnectionClose() {
        return false;
    }

    @Override
    public boolean isThrottleRequested() {
        return false;
    }

    @Override
    public boolean isUnwrappingData() {
        return false;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public boolean hasPipelinedRequests() {
        return false;
    }

    @Override
    public void onUpstreamFilled(SslBuffer buffer) throws IOException {
    }

    @Override
    public void release() {
    }

    /**
     * 6 is the IP protocol number for TCP.
     */
    @Override
    public int getProtocol() {
        return 6;
    }

    @Override
    public String getAddress() {
        return server;
    }

    @Override
    public void resume() {
    }

    @Override
    public void begin() {
    }

    @Override
    public Long getTimeoutOverride() {
        return null;
    }

    @Override
    public boolean isServingFromCache() {
        return false;
    }
}
