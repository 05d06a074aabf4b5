/*
 * Relays UDP traffic between a client inside a packet tunnel and a remote server on the real
 * network. Packets from the tunnel enter through onPacket. There they may be rewritten by the
 * authenticator and checked once for a QUIC SNI. sendPayload then sends them over a
 * DatagramChannel bound to a local outside port. A worker thread started by start() runs run(),
 * which receives replies on that channel and passes them to dispatchResponse. From there a
 * DnsHandlerListener takes them, or ResponseWriter builds IP/UDP packets through sendDatagram back
 * into the tunnel. start() must bind the channel through initialize() before the worker sets the
 * initialized flag that senders wait on, and recreateChannel swaps the shared channel under
 * channelLock whenever the network or binding changes.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.MelvinorLogger;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.DnsReaderInstantiationException;
import com.velledex.utilities.exceptions.FatalError;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import net.melroro.ConnectionBase;
import net.melroro.SocketManager;
import app.net.connection.ConnectionManager;
import app.net.connection.Connection2;
import app.net.connection.ProxyController;
import app.net.connection.ThrottleManager;
import net.jalreria.socket.SocketConnection;
import app.net.icmp.IcmpSender;
import app.net.icmp.packet.IcmpEchoPacket;
import app.net.icmp.packet.QuicInitialPacket;
import app.capture.CaptureHandler;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.CacheStatusStore;
import app.inject.FeatureManager;
import app.settings.Asserts;
import app.settings.BlockingValue;
import app.settings.Converter2;
import app.settings.ConnectionTypeInfo;
import app.settings.IpAddressInfo;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.stats.report.DataListener;
import app.stats.report.DnsFailureTracker;
import app.dns.route.ResponseWriter;
import app.api.HttpUtils;
import app.api.NetworkProvider;
import app.api.SystemStatsTracker;
import app.db.usage.DomainStatisticTable;
import app.settings.StringUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UdpChannelReader extends ConnectionBase implements Runnable, Expirable, DnsHandler, Connection2, DataListener {
    public final MelvinorLogger logger;
    /**
     * Held in sendDatagram so that building one of the cached UDP headers and writing it to the
     * network happen as one step; without it, two responses could overwrite each other's header
     * fields.
     */
    public final Object stateLock = new Object();
    /**
     * Receive buffer reused by every iteration of run(); wrapBuffer can take ownership of it and
     * put a fresh one of the same capacity in its place.
     */
    public ByteBuffer buffer;
    /**
     * Read without a lock by sendPayload and run(), and set to null and then replaced under
     * channelLock by recreateChannel and stop; it is null between closing the old channel and
     * installing the new one.
     */
    public volatile DatagramChannel channel;
    public final NetworkProvider addressResolver;
    /**
     * Client address inside the tunnel, used as the destination of every response written back.
     */
    public InetSocketAddress insideAddress;
    /**
     * Local bind address and port on the outside network; ensureLocalAddressFamily and
     * updateOutsideAddress can replace it with a concrete local address and a newly allocated
     * port.
     */
    public InetSocketAddress outsideAddress;
    /**
     * Remote peer; ensureLocalAddressFamily can rewrite an IPv4 server into a NAT64-mapped IPv6
     * address when only IPv6 is available locally.
     */
    public InetSocketAddress serverAddress;
    /**
     * Built by initLocalAddress when the worker starts; sendUnreachable and sendTimeExceeded
     * return early while it is null.
     */
    public IcmpEchoPacket errorHeader;
    /**
     * Copy of the IP header plus the 8-byte UDP header of the first packet seen, kept as the
     * quoted packet for ICMP time-exceeded messages.
     */
    public ByteBuffer errorPacket;
    public Thread thread;
    public volatile boolean running = false;
    public SocketManager channelFactory;
    public final NetworkService network;
    public final ExecutorService executor;
    public final CacheStatusStore stats;
    public final ConnectionInfoManager connectionInfo;
    public final ProxyController phoneState;
    public final CaptureHandler authenticator;
    public String hostname;
    public ConnectionType connectionType;
    public String connectionTypeLabel;
    public final DnsHandlerListener handler;
    public DnsFailureTracker dnsResponseTimes;
    public final ConnectionManager accessPoint;
    public ResponseWriter dnsProtocol;
    public SystemStatsTracker lowerNetwork;
    public ThrottleManager throughput;
    public final ResponseWriter.ResponseSender receiver;
    /**
     * Serves as the Expirable deadline; refreshed on every successful send and on every pass of
     * the receive loop.
     */
    public long lastUsed = System.currentTimeMillis();
    public long lastSentToServer = 0L;
    public final Object channelLock = new Object();
    /**
     * Shared by all readers; allocatePort seeds it from the global config and hands out
     * consecutive ports.
     */
    public static int nextUdpPort;
    /**
     * Set to true by the worker thread once errorHeader exists; sendPayload blocks on it, and
     * onPacket treats false as the start of a new session.
     */
    public final BlockingValue<Boolean> initialized = new BlockingValue<Boolean>(false);
    /**
     * Passed to every stats record and reset to false right after.
     */
    public boolean sendPending = false;

    /**
     * Consecutive bind failures across recreations; reset to 0 on a successful bind, and after
     * more than 20 the bind falls back to the wildcard address.
     */
    public AtomicInteger bindFailures = new AtomicInteger(0);
    /**
     * sent and received feed the response-gap logging in sendPayload; lastDiff is the gap last
     * reported as a warning.
     */
    public AtomicInteger sent = new AtomicInteger(0);
    public AtomicInteger received = new AtomicInteger(0);
    public int lastDiff;
    /**
     * Counter the caller increments and clears through the DnsHandler methods; this class never
     * reads it itself.
     */
    public AtomicInteger unanswered = new AtomicInteger(0);
    public AtomicInteger recreated = new AtomicInteger(0);
    public AtomicBoolean testingConnectivity = new AtomicBoolean(false);

    /**
     * One header per address family, created lazily by getOrCreateHeader and reused for every
     * later response of that family.
     */
    public UDPHeader ipv4Header;
    public UDPHeader ipv6Header;
    public boolean udpChecksum = false;
    public Boolean throttled;
    public Converter2<Boolean, Boolean> sendFilter;
    /**
     * Lets only one recreateChannel run at a time; updateOutsideAddress also checks it to avoid
     * re-entering initialize during a reconnect.
     */
    public AtomicBoolean reconnecting = new AtomicBoolean(false);

    /**
     * Seeds the counter from the global config on the first call, then returns it and increments
     * it, so a configured port of 5000 yields 5000, 5001, 5002 on successive calls; synchronized
     * on the class so concurrent readers never get the same port.
     */
    public static synchronized int allocatePort() {
        if(nextUdpPort == 0) {
            nextUdpPort = MoboConfigInstance.get().getGlobal().getUdpPort();
        }

        return nextUdpPort++;
    }

    /**
     * Constructor for readers whose responses go to a DnsHandlerListener rather than through a
     * ResponseWriter; it passes the given connection type straight through and requires a non-null
     * access point and type outside unit tests.
     */
    public UdpChannelReader(int MAX_PACKET_SIZE, InetSocketAddress insideAddress, InetSocketAddress serverAddress,
                            SocketManager channelFactory, int _socketPort, NetworkService network, CacheStatusStore stats,
                            ConnectionInfoManager connectionInfo, ProxyController phoneState,
                            ConnectionManager accessPoint, ConnectionType connectionType,
                            DnsHandlerListener handler, CaptureHandler authenticator, NetworkProvider addressResolver) {
        this(MAX_PACKET_SIZE, insideAddress, serverAddress, channelFactory, _socketPort, network, stats, connectionInfo,
                phoneState, authenticator, connectionType, handler, accessPoint, addressResolver);

        // Access point and connection type may only be null in unit tests
        Asserts.assertCondition((accessPoint != null && connectionType != null) || Platform.isUnitTest());
    }

    /**
     * Constructor for readers without a handler: the connection type comes from connectionTypeFor,
     * and responses are written back through a ResponseWriter limited by a ThrottleManager.
     */
    public UdpChannelReader(int MAX_PACKET_SIZE, InetSocketAddress insideAddress, InetSocketAddress serverAddress,
                            SocketManager channelFactory, int _socketPort, NetworkService network, CacheStatusStore stats,
                            ConnectionInfoManager connectionInfo, ProxyController phoneState,
                            SystemStatsTracker lowerNetwork, CaptureHandler authenticator,
                            ConnectionManager accessPoint, NetworkProvider addressResolver) {
        this(MAX_PACKET_SIZE, insideAddress, serverAddress, channelFactory, _socketPort, network, stats, connectionInfo,
                phoneState, authenticator, connectionTypeFor(accessPoint, phoneState), null, accessPoint, addressResolver);
        this.lowerNetwork = lowerNetwork;
        this.throughput = new ThrottleManager(phoneState, lowerNetwork, accessPoint);
        // Must follow the delegated constructor, because getOutsidePort and the logger are only
        // set there.
        dnsProtocol = new ResponseWriter(logger, getOutsidePort(), appId, lowerNetwork);
    }

    public UdpChannelReader(int MAX_PACKET_SIZE, InetSocketAddress inside, InetSocketAddress outside,
                            SocketManager channelFactory, int server_port, NetworkService network, CacheStatusStore stats,
                            ConnectionInfoManager connectionInfo, ProxyController phoneState,
                            CaptureHandler authenticator, ConnectionType connType, DnsHandlerListener handler,
                            ConnectionManager accessPoint, NetworkProvider addressResolver) {
        Asserts.assertCondition(inside != null && outside != null);

        // Outside iOS, each reader gets its own logger named after its outside port, so the logs
        // of concurrent readers stay apart.
        if (Platform.isOS(Platform.OperatingSystem.IOS_ANY)) {
            this.logger = MoboLogger.INSTANCE.getLogger(UdpChannelReader.class.getSimpleName());
        } else {
            this.logger = MoboLogger.INSTANCE.getLogger(UdpChannelReader.class.getSimpleName() + server_port);
        }

        // Sized to the largest packet; DatagramChannel.receive drops the part of a datagram that
        // does not fit.
        this.buffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
        this.addressResolver = addressResolver;
        this.insideAddress = inside;
        this.serverAddress = outside;
        boolean isConnPv6 = serverAddress.getAddress() instanceof Inet6Address;

        try {
            // The outside address starts as the wildcard address of the server's family on the
            // given port; for an IPv4 server, InetSocketAddress(port) gives the wildcard address.
            this.outsideAddress = isConnPv6 ? new InetSocketAddress(
                    InetAddress.getByName("::0"), server_port) : new InetSocketAddress(server_port);
        } catch (UnknownHostException e) {
            throw new IllegalStateException("Unable to create UDP reader: server=" + serverAddress + " isIpv6=" + isConnPv6, e);
        }

        this.channelFactory = channelFactory;
        this.network = network;
        this.executor = Executors.newSingleThreadExecutor();
        this.stats = stats;
        this.connectionInfo = connectionInfo;
        this.phoneState = phoneState;
        this.authenticator = authenticator;
        this.connectionType = connType;
        this.connectionTypeLabel = connectionInfo.getTypeInfo(connType).getSubType();
        this.handler = handler;
        this.accessPoint = accessPoint;
        // Adapter that routes ResponseWriter output into sendDatagram, so responses take the same
        // header-building and stats path.
        this.receiver = new ResponseWriter.ResponseSender() {
            @Override
            public void send(InetSocketAddress from, InetSocketAddress to, ByteBuffer bb) throws IOException {
                sendDatagram(from, to, bb);
            }
        };
        this.dnsResponseTimes = new DnsFailureTracker(connType, logger);

        // Runs while running is still false, so a family switch here only changes outsideAddress
        // or serverAddress and does not try to reinitialize. With no matching local interface,
        // construction fails with DnsReaderInstantiationException when a handler is set, and with
        // IllegalStateException otherwise.
        try {	// NOTE: connType already set
            ensureLocalAddressFamily(connType);
        } catch (NotFoundException e) {
            logger.error("Unsupported serverAddress={}: {}", serverAddress, e.getMessage());
            if (handler != null) {
                throw new DnsReaderInstantiationException(e);
            } else {
                throw new IllegalStateException(e);
            }
        } catch (IOException e) {
            Asserts.assertWithMessage(false, "Unexpected error server=" + serverAddress + ": " + e.getMessage());
        }

        // Queues this reader with the phone state's UID resolver; getIpProtocol supplies the
        // protocol number that lookup uses.
        phoneState.getUidResolver().enqueue(this);
        logger.warn("New UDP reader: active={} type={}/{} insideLocal={} outsideLocal={} server={}", phoneState.getConnectionType(),
                    this.connectionType, this.connectionTypeLabel, this.insideAddress, this.outsideAddress, this.serverAddress);
    }

    @Override
    public boolean isStarted() {
        return running;
    }

    /**
     * Returns the access point's active type only when bonding is enabled; a null result makes
     * getConnectionType fall back to the current connection type.
     */
    public static ConnectionType connectionTypeFor(ConnectionManager accessPoint, ProxyController phoneState) {
        if(FeatureManager.isBondEnabled(phoneState.getSettings())) {
            return accessPoint.getActiveType();
        } else {
            return null;
        }
    }

    @Override
    public void setServer(String serverHostName) {
        this.hostname = serverHostName;
    }

    /**
     * Wraps bb in IP and UDP headers addressed from → to and writes the packet into the tunnel,
     * then records it as received traffic. A null address drops the packet with an error log and
     * no exception.
     */
    @Override
    public void sendDatagram(InetSocketAddress from, InetSocketAddress to, ByteBuffer bb) throws IOException {
        if(from==null || to==null) {
            logger.error("Invalid address, dropping: to={} from={}", to, from);
            return;
        }

        synchronized (stateLock) {
            UDPHeader udp = getOrCreateHeader(from.getAddress(), to.getAddress());
            udp.setTTL(49);
            udp.setFlags(0);

            try {
                // A payload too large for the header's buffer raises BufferOverflowException,
                // which is rethrown as IOException carrying the remaining byte count.
                udp.build(0, from, to, bb, udpChecksum);
            } catch (BufferOverflowException e) {
                throw new IOException("Error building packet: from=" + from.getAddress() + " to=" + to.getAddress()
                        + " remaining=" + bb.remaining(), e);
            }

            logger.debug("UDP: bytes={} {} << {}", bb.limit(), to, from);
            network.write(udp, bb);
        }

        // Outside the lock, since stats recording does not touch the shared headers.
        recordDatagram(from, to, bb);
    }

    /**
     * Goes through the guard with restartThread true, so a running worker that is not the caller
     * is interrupted onto the new channel.
     */
    @Override
    public void initialize() throws IOException {
        reconnectGuarded(true);
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public CaptureHandler getAuthProvider() {
        return authenticator;
    }

    @Override
    public InetHelper.DnsProtocol getDnsProtocol() {
        return InetHelper.DnsProtocol.IP;
    }

    @Override
    public long getLastSentTime() {
        return lastSentToServer;
    }

    /**
     * Readers are made ready through start() and initialize(); this entry point throws on every
     * call.
     */
    @Override
    public void prepare(SimpleCallbackAPI<Void> done) {
        throw new IllegalStateException("Do not prepare");
    }

    @Override
    public int getRecreatedCount() {
        return recreated.get();
    }

    @Override
    public void incrementRecreated() {
        recreated.incrementAndGet();
    }

    /**
     * Runs at most once per reader that has no hostname and a server on port 443: a parse failure
     * or missing SNI sets hostname to "", so later packets skip the parse. It narrows the packet's
     * buffer to the UDP payload. For example, an IPv4 header of 20 bytes and a payload length of
     * 1208 give position 28 and limit 28 + 1200 = 1228.
     */
    public final void inspectQuicSni(IPPacket ip) {
        if(hostname==null && serverAddress.getPort()==443) {
            ByteBuffer bb = ip.getBuffer();

            try {
                ByteBufferHelper.position(bb, ip.getHeaderLen()+8);
                ByteBufferHelper.limit(bb, bb.position()+ip.getPayloadLen()-8);
                QuicInitialPacket ds = new QuicInitialPacket(bb);

                try {
                    hostname = ds.getSni();
                    if(hostname.length()>0) {
                        // Chooses the throttle configuration for this app and host before any data
                        // is sent, so the rate limit applies from the first response.
                        throughput.selectConfig(getAppId(), hostname, true);
                        if (logger.isInfoEnabled()) {
                            logger.info("QUIC SNI={}, bps={}", hostname, throughput.getRateLimit());
                        }
                    }
                } catch (NotFoundException e) {
                    logger.warn("Unknown DTLS packet");
                    if(logger.isDebugEnabled()) {
                        String hex = StringUtils.toHexBytes(bb.array());
                        logger.debug(hex);
                    }
                    // The empty string marks the SNI as already tried, which stops the parse from
                    // repeating for every packet.
                    hostname = "";
                }
            } catch (ParseException | RuntimeException e) {
                if(FeatureManager.isBlockEnabled(phoneState.getSettings())) {
                    logger.error("Error parsing QUIC packet for blocking: server={} {}", serverAddress, e.getMessage());
                } else {
                    logger.warn("Unable to parse QUIC packet: server={} {}", serverAddress, e.getMessage());
                }
                if(logger.isDebugEnabled()) {
                    String hex = StringUtils.toHexBytes(bb.array());
                    logger.debug(hex);
                }
                hostname = "";
            }
        }
    }

    /**
     * Returns the cached header for the family of from, creating it with the first addresses seen;
     * later calls reuse it for any address pair, because sendDatagram passes the actual addresses
     * to build each time.
     */
    public UDPHeader getOrCreateHeader(InetAddress from, InetAddress to) {
        try {
            if (from instanceof Inet4Address) {
                if(ipv4Header==null) {
                    if(logger.isTraceEnabled()) {
                        logger.trace("Creating IPv4 header for from=" + from + " to=" + to);
                    }

                    this.ipv4Header = new UDPHeader(from, to);
                }

                return ipv4Header;
            } else {
                if(ipv6Header==null) {
                    if(logger.isTraceEnabled()) {
                        logger.trace("Creating IPv6 header for from=" + from + " to=" + to);
                    }
                    this.ipv6Header = new UDPHeader(from, to);
                }

                return ipv6Header;
            }
        } catch(BufferOverflowException boe) {
            logger.error ("BufferOverflowException, from="+from+" to="+to, boe);
            throw boe;
        }
    }

    /**
     * Records a packet sent back into the tunnel: sent bytes are 0 and received bytes are
     * bb.limit(). sendPayload records the reverse. It also adds the bytes to the access point's
     * counter for this connection type when an access point exists.
     */
    @Override
    public void recordDatagram(InetSocketAddress ourAddress, InetSocketAddress destAddress, ByteBuffer bb) {
        long accessPointId = phoneState.getSettings().getLongValue(SettingKey.NETWORK_ACCESS_POINT_ID);
        String name = getStatsName(ourAddress.getPort());

        stats.recordRequestSummary(name,
                Integer.toString(ourAddress.getPort()),
                hostAddressOf(ourAddress),
                0,
                bb.limit(),
                "UDP",
                connectionType,
                connectionTypeLabel,
                phoneState.getConnectionType(),
                accessPointId,
                getInterfaceId(),
                sendPending,
                getWifiBondingState());

        clearSendPending();

        if(accessPoint!=null) {
            accessPoint.updateBytes(connectionType, bb.limit());
        }
    }

    @Override
    public int incrementUnanswered() {
        return unanswered.incrementAndGet();
    }

    @Override
    public int getUnansweredCount() {
        return unanswered.get();
    }

    /**
     * 0 when there is no access point.
     */
    public int getInterfaceId() {
        return accessPoint==null ? 0 : accessPoint.getNetworkId();
    }

    /**
     * Bonding is reported as enabled only when an access point exists and is connected.
     */
    public DomainStatisticTable.BondingMode getWifiBondingState() {
        return accessPoint==null ? DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED :
               accessPoint.isConnected() ? DomainStatisticTable.BondingMode.WIFI_BONDING_ENABLED : DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED;
    }

    /**
     * Returns the remote server address; the outside bind address is returned by getLocalAddress2.
     */
    @Override
    public InetSocketAddress getLocalAddress() {
        return serverAddress;
    }

    /**
     * Lazily creates one filter for waitForInitialized. It returns true for test packets, and
     * otherwise true only while the reader is not running.
     */
    public synchronized Converter2<Boolean, Boolean> getSendFilter() {
        if(sendFilter==null) {
            this.sendFilter = new Converter2<Boolean, Boolean>() {
                @Override
                public Boolean func(Boolean isTestPacket) {
                    if(isTestPacket) {
                        return true;
                    } else {
                        return !running;
                    }
                }
            };
        }

        return this.sendFilter;
    }

    @Override
    public int getIpProtocol() {
        // the IP protocol number (UDP), as ProcUidResolver asks the owner lookup for it
        return 17;
    }

    public long getWaitTimeoutMillis() {
        return 10000;
    }

    @Override
    public void onTick(long millis) {
        this.dnsResponseTimes.addTimestamp(millis);
    }

    public final String getStatsName(int port) {
        String name = getAddressOrDefault().getPackageName();
        if (name == null) {
            return port == 53 ? "@DNS" : "@UDP" + port;
        } else {
            return name;
        }
    }

    @Override
    public void resetRecreatedCount() {
        recreated.set(0);
    }

    public void clearSendPending() {
        sendPending = false;
    }

    /**
     * Counts the reply, then delivers it to the client. If the reply's address class differs from
     * the server's, for example an IPv4 source for an IPv6 server, serverAddress is used as the
     * source, so the packet written into the tunnel keeps the family the client used.
     */
    public void dispatchResponse(InetSocketAddress from, ByteBuffer bb) throws IOException {
        received.incrementAndGet();

        if (this.serverAddress != null && from != null) {
            if (!this.serverAddress.getAddress().getClass().equals(from.getAddress().getClass())) {
                // try with address in serverAddress
                logger.warn("Address mismatch: response={}/{} serverAddress={}/{}, using serverAddress",
                        from.getAddress().getClass(), from.getAddress(), this.serverAddress.getAddress().getClass(), this.serverAddress.getAddress());
                from = this.serverAddress;
            }

        }

        // Handler-less readers write the reply through ResponseWriter at the current rate limit.
        // Otherwise the handler gets the reply along with whether the authenticator accepted the
        // buffer; handleBuffer runs before onRequest.
        if(handler==null) {
            dnsProtocol.writeResponse(from, insideAddress, bb, throughput.getRateLimit(), receiver);
        } else {
            handler.onRequest(this, from, insideAddress, bb, authenticator!=null && authenticator.handleBuffer(bb));
        }
    }

    @Override
    public void clearUnanswered() {
        unanswered.set(0);
    }

    /**
     * Lets the authenticator transform the UDP payload, which starts after the IP header and the
     * 8-byte UDP header. New-session packets are copied, because sendAsync sends them later on the
     * executor rather than inline.
     */
    public final IPPacket rewritePacket(IPPacket ip, String connectionName, boolean isSyn) {
        if (authenticator != null) {
            byte[] input = ip.getBuffer().array();
            byte[] result = authenticator.transformPayload(input, ip.getHeaderLen() + 8, isSyn, connectionName);

            // The authenticator signals a change by returning a different array; only in that case
            // is a new packet wrapped around it. The array holds the longer message only: the
            // headers are copied in front of it and take its lengths.
            if(result!=input) {
                int udpOffset = ip.getHeaderLen();
                System.arraycopy(input, 0, result, 0, udpOffset + 8);
                ByteBuffer packet = ByteBuffer.wrap(result);
                // Worked example: a 20-byte IPv4 header and a 120-byte result give a UDP length of
                // 100 at offset 24 and an IPv4 total length of 120 at offset 2; for IPv6 with 140
                // bytes, the UDP length is 100 and the payload length at offset 4 is 140 - 40 =
                // 100.
                packet.putShort(udpOffset + 4, (short) (result.length - udpOffset));
                packet.putShort(ip.getVersion() == 4 ? 2 : 4, (short) (ip.getVersion() == 4 ? result.length : result.length - 40));
                return new IPPacket(packet);
            }
        }

        return isSyn ? IPPacket.copy(ip) : ip;
    }

    /**
     * Prevent recreateChannel from running multiple times simultaneously
     */
    public void reconnectGuarded(boolean restartThread) throws IOException {
        // Only the caller that flips the flag runs recreateChannel; a concurrent caller returns at
        // once without waiting and without an error, and the finally block clears the flag even
        // when recreation throws.
        if(reconnecting.compareAndSet(false, true)) {
            try {
                recreateChannel(restartThread);
            } finally {
                reconnecting.set(false);
            }
        } else {
            logger.debug("Already reconnecting to {}", serverAddress);
        }
    }

    /**
     * Closes the current channel, refreshes the connection type, and, if a local address exists
     * for the server's family and type, creates, binds and installs a new channel. With no usable
     * address, it stops the reader instead.
     */
    public void recreateChannel(boolean restartThread) throws IOException {
        logger.warn("Recreating reader for {}", connectionType);
        DatagramChannel oldChannel;

        // The field is cleared before closing, so sendPayload drops packets and run() sleeps
        // rather than using a channel that is being closed.
        synchronized(channelLock) {
            oldChannel = channel;
            channel = null;
        }

        if(oldChannel!=null) {
            channelFactory.close(oldChannel);
        }

        // May change outsideAddress or serverAddress through ensureLocalAddressFamily;
        // reconnecting is true here, so updateOutsideAddress does not call initialize again.
        updateConnectionType();
        boolean isV6 = serverAddress.getAddress() instanceof Inet6Address;
        if (network.getValidAddress(isV6, connectionType).hasAddress()) {
            DatagramChannel newChannel = channelFactory.createDatagramChannel(serverAddress, true);
            InetSocketAddress localAddress;

            // On Windows, the socket binds to the concrete outside address, which must match the
            // server's family; elsewhere, it binds the wildcard address on the outside port.
            if(Platform.isOS(Platform.OperatingSystem.WINDOWS)) {
                // outside and server address must belong to the same family
                Asserts.assertCondition((InetHelper.isIpv4Literal(outsideAddress.getAddress().getHostAddress()) &&
                                InetHelper.isIpv4Literal(serverAddress.getAddress().getHostAddress())) ||
                                (InetHelper.isIpv6Literal(outsideAddress.getAddress().getHostAddress()) &&
                                        InetHelper.isIpv6Literal(serverAddress.getAddress().getHostAddress())));
                localAddress = new InetSocketAddress(outsideAddress.getAddress(), outsideAddress.getPort());
            } else {
                localAddress = new InetSocketAddress(outsideAddress.getPort());
            }

            try {
                // With an access point and a real connection type, the socket is tied to that
                // network and bound to the concrete outside address. A failed tie aborts with
                // ReaderException only when the reader's type is not the active type and the two
                // are not both mobile types; otherwise the failure is logged and binding
                // continues.
                if (accessPoint != null) {
                    if ((connectionType != null) && (connectionType != ConnectionType.NONE)) {
                        localAddress = new InetSocketAddress(outsideAddress.getAddress(), outsideAddress.getPort());
                        if (!accessPoint.bindSocketWithMethod(new SocketConnection(newChannel.socket()), connectionType, outsideAddress.getPort())) {
                            if ((connectionType != phoneState.getConnectionType())
                                    && (!  (ConnectionTypeInfo.isMobileType(connectionType) && ConnectionTypeInfo.isMobileType(phoneState.getConnectionType()))))
                                throw new ReaderException("Unable to bind to " + connectionType);
                            else
                                logger.warn("Ignoring binding failure since {} is active/default", connectionType);
                        }
                    }
                }

                // Binding errors other than ReaderException are only logged, so the new channel is
                // installed either way. On the 21st consecutive failure outside Windows, binding
                // falls back to the wildcard address on the same port.
                try {
                    newChannel.socket().bind(localAddress);
                    bindFailures.set(0);        // we have progress
                    logger.warn("Bound to {}", localAddress);
                } catch (Exception e) {
                    if((bindFailures.incrementAndGet()<=20) || Platform.isOS(Platform.OperatingSystem.WINDOWS)) {
                        throw e;
                    }
                    logger.error("Too many consecutive bind failures, using wildcard address");
                    newChannel.socket().bind(new InetSocketAddress(outsideAddress.getPort()));
                }
            } catch (ReaderException e) {
                throw e;
            } catch (Exception e) {
                logger.error("Can't bind udp: " + localAddress, e);
            }

            channel = newChannel;

            // Interrupts a running worker, unless the caller is the worker itself, so it leaves a
            // blocking wait and reads the new channel on its next pass.
            if(restartThread && running && thread!=null && thread!=Thread.currentThread()) {
                logger.warn("Interrupting worker with re-initialized channel");

                try {
                    thread.interrupt();
                } catch(Exception e) {
                    // ignore
                }
            }
        } else {
            // With no usable local address, the reader stops. If bonding is off and the profile
            // matches this type, the network is unpaused on the task scheduler rather than on this
            // thread.
            stop();
            logger.warn("No valid ip address, stopped {} reader", connectionType);

            if(!FeatureManager.isBondEnabled(phoneState.getSettings()) && phoneState.getProfile().matchesType(connectionType)) {
                TaskScheduler.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        network.pause(false);
                    }
                });
            }
        }
    }

    /**
     * Sends an ICMP time-exceeded message that quotes the saved errorPacket; it needs both
     * errorPacket, from the first packet, and errorHeader, from the worker's start, and otherwise
     * only logs.
     */
    public void sendTimeExceeded() {
        if(errorHeader == null || errorPacket == null) {
            logger.warn("UDP: cannot send time exceeded (errorHeader={}, errorPacket={})", errorHeader,errorPacket);
            return;
        }

        try {
            logger.warn("Sending Time Exceeded for server={}", serverAddress);
            IPPacket in = new IPPacket(errorPacket);

            IcmpSender.send(in,
                    IcmpEchoPacket.IcmpTypeCode.TYPE_TIMEEXCEEDED,
                    IcmpEchoPacket.IcmpTypeCode.CODE_TTLEXCEEDED,
                    errorHeader, network);
        } catch (IOException ioe) {
            logger.warn("Error sending Time Exceeded msg {}", ioe.getMessage());
        }

    }

    /**
     * New-session packets are queued on the single-thread executor, so the caller does not block
     * in waitForInitialized and those sends keep their order. Other packets are sent on the
     * calling thread.
     */
    public void sendAsync(final IPPacket ip, boolean isSyn) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    sendPayload(outsideAddress, serverAddress, ip);
                } catch(IOException e) {
                    logger.error("Error sending payload", e);
                }
            }
        };

        if(isSyn) {
            executor.submit(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Sends an IP packet to the destination server via UDP Channel.
     *
     * @param from -- local address, only used for logging
     * @param to   -- destination server address
     * @param ip   -- IP packet containing UDP query
     */
    public void sendPayload(InetSocketAddress from, InetSocketAddress to, IPPacket ip) throws IOException {
    	Asserts.assertCondition(from!=null && to!=null);
        // Blocks for up to getWaitTimeoutMillis; the reader then goes on whether or not the worker
        // is ready, and the running check below decides whether to send.
        waitForInitialized();

        if(!running) {
            Asserts.assertWithMessage(thread==null, "Should only happen when reader is stopped");
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("UDP: {}/{} >> {}, len={} from={}", insideAddress, outsideAddress, to, ip.getPayloadLen(), getAddressOrDefault());
        }

        IPPacket.prepareL4Send(ip);

        // Keeps the first packet's IP header and 8-byte UDP header, for example 20 + 8 = 28 bytes
        // for IPv4; onPacket does the same, and whichever runs first wins.
        synchronized (this) {
            if (errorPacket == null) {
                int lengthToCopy = ip.getHeaderLen() + 8;
                ByteBuffer bb = ByteBuffer.allocate(lengthToCopy);
                bb.put(ip.getBuffer().array(), 0, lengthToCopy);
                errorPacket = bb;
            }
        }

        // Local copy of the volatile field, so a concurrent recreateChannel cannot set it to null
        // between the check and the send.
        DatagramChannel channel = this.channel;
        if (channel != null) {
            try {
                channel.send(ip.getBuffer(), to);
                this.lastSentToServer = this.lastUsed = System.currentTimeMillis();

                long networkId = phoneState.getSettings().getLongValue(SettingKey.NETWORK_ACCESS_POINT_ID);
                String name = getStatsName(to.getPort());
                // Records the sent side: the whole IP buffer length as sent bytes, and 0 received.
                stats.recordRequestSummary(name,
                        Integer.toString(to.getPort()),
                        hostAddressOf(to),
                        ip.getBuffer().limit(),
                        0,
                        "UDP",
                        connectionType,
                        connectionTypeLabel,
                        phoneState.getConnectionType(),
                        networkId,
                        getInterfaceId(),
                        sendPending,
                        getWifiBondingState());

                clearSendPending();

                String logMessage = null;
                int diff;
                // Warns only when the sent-minus-received gap grows by more than 10 since the last
                // warning. For example, a gap of 13 after 0 warns and sets lastDiff to 13, a gap
                // of 20 does not, and a gap back to 0 resets lastDiff. lastDiff is updated even
                // when a null connection type leaves no message.
                synchronized (this) {
                    // warn only when the gap between sent and received grows by more than 10
                    diff = sent.incrementAndGet() - received.get();

                    if (diff - lastDiff > 10) {
                        if (connectionType != null) {
                            logMessage = connectionType.toString() + "UDP response diff: " + diff;
                        }

                        lastDiff = diff;
                    } else if (diff == 0) {
                        lastDiff = 0;
                    }
                }

                if (logMessage != null) {
                    logger.warn(logMessage);
                } else if (diff < 1000 || diff % 100 == 0) {
                    logger.debug("UDP response diff: {}", diff);
                }
            } catch (SocketException | ClosedChannelException e) {
                if (running) {
                    sendUnreachable(ip);

                    boolean isV6 = serverAddress.getAddress() instanceof Inet6Address;
                    if (!network.getValidAddress(isV6, connectionType).hasAddress()) {
                        SettingsStore2 config = phoneState.getSettings();

                        if (FeatureManager.isBondEnabled(config) && config.getBooleanValue(SettingKey.BOND_KEEP_VPN_ON_CELLULAR)) {
                            logger.debug("sendPayloadImpl: skip restart for {} lost, send failed {}", connectionType, e.getMessage());
                        } else {
                            network.restartService("No valid ip address, restarting (error writing to server) " + e.toString(), false);
                        }
                    }
                } else {
                    logger.info("Reader not running, send failed");
                }
            } catch (Exception e) {
                logger.error("Can't send udp", e);
            }
        } else {
            logger.warn("udpChannel null, dropping from {} to {}", from, to);
        }
    }

    public void receivePacket(IPPacket ip) {
        onPacket(ip, null);
    }

    /**
     * A packet counts as a new session while the worker has not yet set initialized. The rewrite
     * runs first, so the SNI check and the saved error header both see the packet as it will be
     * sent.
     */
    @Override
    public void onPacket(IPPacket ip, String supplied) {
        boolean isNewSession = initialized.getValue() == false;
        ip = rewritePacket(ip, supplied, isNewSession);
        inspectQuicSni(ip);
        synchronized (this) {
            if (errorPacket == null) {
                int lengthToCopy = ip.getHeaderLen() + 8;
                ByteBuffer bb = ByteBuffer.allocate(lengthToCopy);
                bb.put(ip.getBuffer().array(), 0, lengthToCopy);
                errorPacket = bb;
            }
        }
        sendAsync(ip, isNewSession);
    }

    /**
     * Reports the destination as unreachable to the client through ICMP, quoting ip; only IPv4 and
     * IPv6 are handled, and without errorHeader it logs and returns.
     */
    public void sendUnreachable(IPPacket ip) throws IOException {
        int ipVer = ip.getVersion();
        if (ipVer == 4 || ipVer == 6) {
            if(errorHeader ==null) {
                logger.warn("UDP: cannot send unreachable (errorHeader null)");
                return;
            }

            IcmpSender.send(ip,
                    IcmpEchoPacket.IcmpTypeCode.TYPE_DESTUNREACHABLE,
                    IcmpEchoPacket.IcmpTypeCode.CODE_NETUNREACHABLE,
                    errorHeader,
                    network);
        } else {
            Asserts.assertWithMessage(false, "Not possible");
        }
    }

    /**
     * A null type, as with bonding off, falls back to the current connection type.
     */
    @Override
    public ConnectionType getConnectionType() {
        return connectionType == null ? connectionInfo.getCurrentTypeInfo().getType() : connectionType;
    }

    @Override
    public void setConnectionInfo(ConnectionType connectionType, String info) {
        this.connectionType = connectionType;
        this.connectionTypeLabel = info;
    }

    @Override
    public String getConnectionInfo() {
        return connectionTypeLabel;
    }

    /**
     * A different address always gets a freshly allocated port, while the same address changes
     * nothing. The channel is rebuilt only while running and not already reconnecting, which stops
     * recursion from recreateChannel.
     */
    public void updateOutsideAddress(InetAddress newLocalAddr) throws IOException {
        if(!newLocalAddr.equals(outsideAddress.getAddress())) {
            this.outsideAddress = new InetSocketAddress(newLocalAddr, allocatePort());
            logger.warn("Updating outside local address: {} serverAddr: {}", outsideAddress, serverAddress);
            if(running && !reconnecting.get()) {
                initialize();
            }
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public InetSocketAddress getLocalAddress2() {
        return outsideAddress;
    }

    /**
     * The remote end of this connection is the tunnel client, not the server.
     */
    @Override
    public InetSocketAddress getRemoteAddress() {
        return insideAddress;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getOutsidePort() {
        return this.outsideAddress.getPort();
    }

    /**
     * Only handler-less readers follow the active type. A switch is kept only if a local address
     * of the server's family exists for the new type; otherwise the old type stays and the error
     * is logged.
     */
    public void updateConnectionType() {
        if(handler==null) {
            ConnectionType current = connectionType;
            ConnectionType active = connectionTypeFor(accessPoint, phoneState);

            if(active != current) {
                try {
                    ensureLocalAddressFamily(active);
                    logger.warn("Updating connection type {}->{} (inside={}, outside={})", current, active, insideAddress, outsideAddress);
                    connectionType = active;
                } catch (NotFoundException | IOException e) {
                    logger.warn("Error updating connection type to {}, using {}", active, current);
                }
            }
        }
    }

    /**
     * No-op when the outside address already has the server's address class. Otherwise it picks a
     * local address of the right family, moves the reader onto it, and, when the server is IPv4
     * but the network has only IPv6, maps the server through the network's NAT64 prefix and uses
     * the local IPv6 address. With no match, it throws NotFoundException, except in unit tests.
     */
    public void ensureLocalAddressFamily(final ConnectionType active) throws NotFoundException, IOException {
        InetAddress serverAddr = serverAddress.getAddress();
        boolean isIpv6 = serverAddr instanceof Inet6Address;
        boolean isSameFamily = serverAddr.getClass().isInstance(outsideAddress.getAddress());

        if (!isSameFamily) {
            IpAddressInfo localAddresses = network.getValidAddress(isIpv6, active);
            InetAddress tmp = null;

            if((isIpv6 && localAddresses.hasIpv6Address())) {
                tmp = localAddresses.getIpv6Address();
            } else if ((serverAddr instanceof Inet4Address)) {
                if(localAddresses.getIpv4Address() instanceof Inet4Address) {
                    tmp = localAddresses.getIpv4Address();
                } else if(!localAddresses.hasIpv4Address() && localAddresses.hasIpv6Address()) {
                    try {
                        // apply NAT64 prefix to IPv4 address
                        ConnectionType effActive = active != null ? active : phoneState.getConnectionType();
                        serverAddress = new InetSocketAddress(addressResolver.getNetworkInfoForType(effActive)
                                .mapToIpv6((Inet4Address) serverAddress.getAddress()), serverAddress.getPort());
                        logger.warn("Prefixed serverAddress {} for {}", serverAddress, effActive);
                        tmp = localAddresses.getIpv6Address();

                    } catch (InvalidInputException | NotFoundException e) {
                        logger.warn("No active network, can't prefix serverAddress");
                    }
                }
            }

            if(tmp != null) {
                logger.warn("Switch reader to other local i/f: {}", tmp);
                updateOutsideAddress(tmp);
            } else if(!Platform.isUnitTest()){
                throw new NotFoundException("No local interface with matching address family: server=" + serverAddr +
                        " local4=" + localAddresses.getIpv4Address() + " " +
                        "local6=" + localAddresses.getIpv6Address() );
            }
        }
    }

    /**
     * A timeout or interrupt is only logged or ignored; callers always continue and must check
     * running themselves.
     */
    public void waitForInitialized() {
        logger.trace("Waiting for reader thread initialization");

        try {
            if (initialized.awaitValue(getSendFilter(), getWaitTimeoutMillis())) {
                logger.trace("Reader thread initialized");
            } else {
                logger.error("Waiting for reader thread initialization: timed out");
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    @Override
    public long getDeadline() {
        return this.lastUsed;
    }

    /**
     * Worker loop: it receives datagrams on the current channel and dispatches them until running
     * turns false. More than 20 consecutive failures trigger a channel rebuild, and if the rebuild
     * fails, a forced restart.
     */
    @Override
    public void run() {
    	Asserts.assertCondition(running);
        DatagramChannel channel = null;
        InetSocketAddress localServerAddress = null;
        int failCount = 0;
        logger.debug("UDP: Reader thread started");
        // errorHeader is built before initialized is set, so senders released by the flag find the
        // ICMP header ready.
        initLocalAddress();
        initialized.setValue(true);
        logger.debug("UDP: Reader thread initialized");

        try {
            // Recreate the channel after too many consecutive failures
            while (running) {
                if (failCount > 20) {
                    logger.error("UDP: Too many consecutive send failures, recreating channel");

                    try {
                        // Called from the worker itself, so recreateChannel does not interrupt
                        // this thread.
                        initialize();
                        failCount = 0;
                    } catch (IOException e) {
                        logger.error("UDP: unable to recreate channel", e);
                        HttpUtils.forceRestart(-1);
                    }
                }

                ByteBufferHelper.clear(buffer);

                try {
                    channel = this.channel;

                    // A null channel makes the loop sleep 1 s and count a failure through the
                    // null-address branch, so about 21 s without a channel forces a rebuild.
                    if(channel==null) {
                        logger.error("UDP: Channel is null, pausing thread");
                        Thread.sleep(1000);
                    } else {
                        localServerAddress = (InetSocketAddress) channel.receive(buffer);
                    }

                    if (logger.isDebugEnabled() && this.serverAddress.getPort() != 53) {
                        logger.trace("UDP: {}/{} < {} len={} from={}", insideAddress, outsideAddress, localServerAddress, buffer.remaining(),
                                getAddressOrDefault());
                    }

                    // Refreshed on every pass, failed ones included, so an idle but running reader
                    // keeps pushing its deadline forward.
                    this.lastUsed = System.currentTimeMillis();

                    if (localServerAddress != null && insideAddress != null) {
                        // Flips the buffer from filling to reading, so dispatchResponse sees
                        // exactly the received bytes.
                        ByteBufferHelper.flip(buffer);
                        dispatchResponse(localServerAddress, buffer);
                        failCount = 0;
                    } else {
                        logger.warn("UDP: Cannot send to client, addressfrom={} localAddressInside={} bytes={}",
                                localServerAddress, insideAddress, buffer.remaining());
                        failCount++;
                    }

                    // Cleared so a failed next receive cannot reuse this reply's address.
                    localServerAddress = null;
                } catch (ClosedChannelException e) {
                    // A closed channel waits 1 s and then sets the count past 20, forcing a
                    // rebuild on the next pass.
                    logger.error("UDP: closed msg={}, delay restart for {}", e.getMessage(), this);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        // safe to ignore
                    }
                    failCount = 21;
                } catch (IOException | InterruptedException e) {
                    logger.warn("UDP: {} for {}", e.getMessage(), this);
                    failCount++;
                } catch (FatalError e) {
                    // A FatalError is rethrown and ends the worker thread; all other throwables
                    // only count as failures.
                    logger.error("UDP: Fatal Error", e);
                    throw e;
                } catch (Throwable e) {
                    logger.error("UDP: Unexpected error", e);
                    failCount++;
                }
            }
        } finally {
            logger.warn("UDP: Exiting reader thread");
        }
    }

    /**
     * The ICMP header uses the inside address as both source and destination, or the local host
     * when there is no inside address. If resolution fails, errorHeader stays null and ICMP
     * replies are skipped.
     */
    public void initLocalAddress() {
        try {
            InetAddress localAddress = insideAddress == null ?
                    InetAddress.getLocalHost() : insideAddress.getAddress();

            this.errorHeader = new IcmpEchoPacket(
                    localAddress,
                    localAddress);
        } catch (UnknownHostException uhe) {
            logger.error("UDP: error resolving localhost {}", uhe.getMessage());
        }
    }

    /**
     * Start the worker thread if not already running. Start is
     * synchronized against stop, so it will block if stop() is running concurrently
     */
    @Override
    public synchronized boolean start() throws IOException {
        Asserts.assertCondition(!Platform.isPacketTunnel());

        if (!running) {
            initialize();
            logger.warn("Starting UDP reader: type={} localOutside={}", connectionType, outsideAddress);
            running = true;
            thread = new Thread(this, getClass().getSimpleName() + (connectionType==null ? "" : "-" + connectionType) + "-" + outsideAddress.getPort());
            thread.start();
            logger.warn("Started UDP reader {}: id={} src={}/{} dest={}", thread.getName(), thread.getId(), insideAddress, outsideAddress, serverAddress);
        }

        return running;
    }

    /**
     * Closing the channel under channelLock makes the worker's receive fail, and the loop then
     * exits on running being false; the executor is shut down, and any throwable is logged rather
     * than thrown.
     */
    @Override
    public synchronized void stop() {
        try {
            if (running) {
                logger.warn("Stopping {} UDP reader {}: id={}", connectionType, thread.getName(), thread.getId());
            	Asserts.assertCondition(thread!=null);
                running = false;

                synchronized (channelLock) {
                    channelFactory.close(channel);
                    channel = null;
                }
                executor.shutdown();

                logger.warn("Stopped {} UDP reader {}: id={}", connectionType, thread.getName(), thread.getId());
                thread = null;
            }
        } catch (Throwable e) {
            logger.error("Unexpected error stopping " + connectionType + " reader", e);
        }
    }

    @Override
    public String toString() {
        return "UDPChannelReader{" +
                "thread=" + thread +
                ", isRunning=" + running +
                ", initialized=" + initialized.getValue() +
                ", inside=" + insideAddress +
                ", outside=" + outsideAddress +
                ", server=" + serverAddress +
                ", hostname='" + hostname + '\'' +
                ", connType=" + connectionType + "/" + connectionTypeLabel +
                ", sent=" + sent +
                ", rcvd=" + received +
                ", diff=" + lastDiff +
                ", dnsResponseTimes=" + dnsResponseTimes +
                ", bindFailures=" + bindFailures +
                ", unanswered=" + unanswered +
                ", recreated=" + recreated +
                ", lastUsed=" + lastUsed +
                ", lastSentToServer=" + lastSentToServer +
                ", testingConnectivity=" + testingConnectivity +
                ", isThrottled=" + throttled +
                ", authenticator=" + authenticator +
                '}';
    }

    /**
     * Returns "" when the address or its InetAddress is null; an unresolved InetSocketAddress has
     * a null InetAddress.
     */
    public static String hostAddressOf(InetSocketAddress address) {
        try {
            return address.getAddress().getHostAddress();
        } catch (NullPointerException npe) {
            return "";
        }
    }

    /**
     * Thrown by recreateChannel when the socket cannot be tied to a non-active network; the bind
     * code rethrows it by its own type, so it is not swallowed like other bind errors.
     */
    public static class ReaderException extends IOException {
        public ReaderException(String string) {
            super(string);
        }
    }

    /**
     * Passing the reader's own receive buffer transfers ownership: the caller gets it back, and a
     * new buffer of equal capacity takes its place, so the next receive cannot overwrite data the
     * caller kept. Any other buffer is returned unchanged.
     */
    @Override
    public ByteBuffer wrapBuffer(ByteBuffer inputBuffer) {
        ByteBuffer bb = buffer;

        if(inputBuffer == bb) {
            buffer = ByteBuffer.allocate(bb.capacity());
            logger.debug("Released buffer {} now using {}", bb, buffer);
            return bb;
        } else {
            return inputBuffer;
        }
    }
}
