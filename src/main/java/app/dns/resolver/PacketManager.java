/*
 * Routes IP packets read from the tunnel to per-flow handlers. processPacket first offers a packet
 * to IP capture, then sends TCP segments to TcpHandler objects keyed by source port. UDP goes to
 * the DNS manager or to an LRU-bounded set of UdpChannelReader objects, and ICMP goes to one
 * IcmpReader per IP version. When handlers pass a memory-adjusted limit, new SYNs wait in a
 * deferred queue that housekeeping drains. Retransmission, TIME_WAIT expiry and deferred resets
 * after primary network changes run beside packet processing and share the handler maps under
 * handlersLock. startManager must run before packets arrive.
 */
package app.dns.resolver;

import app.account.lookup.VpnController;
import app.api.SystemStatsTracker;
import app.billing.product.DeviceInfo;
import app.inject.FeatureManager;
import app.net.connection.CacheIndex;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnection;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.connection.UidResolver;
import app.net.icmp.packet.IcmpEchoPacket;
import app.net.icmp.packet.PacketPorts;
import app.net.icmp.packet.TcpPacket;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.ConnectionTypeInfo;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.vpn.control.ByteTransformer;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;
import net.jalreria.socket.OutsideProtocolManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.logger.MelvinorLogger;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.proxyserver.ManagedByteBuffer;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.DnsReaderInstantiationException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.RequestFailedException;
import com.velledex.utilities.logging.MoboLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PacketManager implements ConnectionManager.ConnectionListener, Runnable {
    /**
     * Caps concurrent UDP flow readers in forwardUdpPacket: 50 on any iOS platform, 200 elsewhere.
     * Reaching the cap evicts the least recently used reader before a new one is created.
     */
    private static final int MAX_UDP_READERS = Platform.isOS(Platform.OperatingSystem.IOS_ANY) ? 50 : 200;

    protected static final MelvinorLogger LOGGER = MoboLogger.INSTANCE.getLogger(PacketManager.class.getSimpleName());
    /**
     * One minute in milliseconds. deferIfOverloaded uses it to write the packet-tunnel memory line
     * at most once a minute, unless the handler limit has just changed.
     */
    static final long MINUTE_MS = TimeUnit.MINUTES.toMillis(1);

    /** Handler used to answer orphaned packets that have no handler of their own. */
    private TcpHandler controlHandler;

    /** Handler that sends captured packets over the outside protocol. */
    private IpForwardHandler ipHandler;

    /** Running handlers for ipv4 traffic, by local source port. */
    private final Map<Integer, TcpHandler> ipv4Handlers = new HashMap<Integer, TcpHandler>();

    /** Running handlers for ipv6 traffic, by local source port. */
    private final Map<Integer, TcpHandler> ipv6Handlers = new HashMap<Integer, TcpHandler>();

    /**
     * Lazily created ICMP readers: index 0 serves IPv4 and index 1 serves IPv6. The array is
     * static, so its slots are shared by every PacketManager in the process.
     * getOrCreateHandlerSlot synchronizes on the array itself, and stopManager stops and clears
     * both slots.
     */
    private final static Lifecycle[] handlerSlots = new Lifecycle[2];

    /** Handlers in TIME_WAIT. */
    private final List<TcpHandler> timeWaitHandlers = new ArrayList<TcpHandler>();

    /** Guards the handler maps. */
    private final Object handlersLock = new Object();

    /** UDP readers by flow (source and destination address), in access order. */
    private final LinkedHashMap<List<InetSocketAddress>,UdpChannelReader> udpReaders = new LinkedHashMap<List<InetSocketAddress>,UdpChannelReader>(MAX_UDP_READERS/2, 0.75f, true);
    /**
     * Time of the previous idle-reader sweep. cleanupIdleUdpReaders both throttles on it and uses
     * it as the cutoff, so a reader is removed only if its deadline passed before the previous
     * sweep. It starts at 0, so the first packet triggers a sweep.
     */
    private long            lastUdpCleanup;

    /** Keeps track of the last activity time. */
    private AtomicLong   lastActivity = new AtomicLong();

    /**
     * Protected so subclasses can attach it to the handlers they create. In this class it is
     * handed to the IP forward handler.
     */
    protected TcpHandler.Listener handlerListener;

    /** Handlers checked for retransmission. While this list is non-empty, a task runs every
     * second to retransmit pending data and drop handlers that are closed.
     */
    private final   ArrayList<TcpHandler>  activeHandlers = new ArrayList<TcpHandler>();

    /**
     * The pending one-second retransmit pass, or null when none is scheduled. It is read and
     * written only while holding the activeHandlers lock, so at most one pass is queued.
     */
    private Scheduler.ScheduledTask retransmitTask;

    /**
     * Time of the last packet statistics log. It starts at 0, so the first processed packet logs
     * immediately.
     */
    private long lastStatsLog;

    /**
     * Pending primary-change reset, guarded by primaryLock: the scheduled run() task, the
     * connection type whose handlers should be reset, and the time of the change. Handlers whose
     * request started before primaryChangeTime are the reset candidates.
     */
    private Scheduler.ScheduledTask primaryChangeTask;
    private ConnectionType pendingResetType;
    private long primaryChangeTime;

    /**
     * Serializes onPrimaryConnectionChanged with run(), so a new change cannot replace
     * pendingResetType while a check is in progress.
     */
    private final Object primaryLock = new Object();

    /** Determines how many handlers we can create relative to the memory available. */
    private int handlerLimitAdjustment = 0;

    /** Adjustment to the deferral delay based on the memory available. */
    private long deferralAdjustment = 0;

    protected VpnBase vpnBase;

    /**
     * Last sampled free memory in bytes. adjustMemoryLimits refreshes it at most every 500 ms and
     * copies it to the DNS manager. The base getAvailableMemory reports Long.MAX_VALUE.
     */
    protected long availableMemory;

    /** Key: local source port */
    private final Map<Integer, DeferredPacket>  deferredByPort = new HashMap<>();
    /**
     * FIFO of deferred SYN packets, paired with deferredByPort: each queued packet is also mapped
     * by its source port. Both are added, replaced and removed together under this list's lock.
     * drainDeferredPackets takes handlersLock before this lock, the same order as the packet path,
     * which reaches deferIfOverloaded already holding handlersLock.
     */
    private final LinkedList<DeferredPacket> deferredPackets = new LinkedList<>();

    /**
     * Last time adjustMemoryLimits sampled memory. Checks less than 500 ms apart keep the previous
     * adjustments.
     */
    private long lastMemoryCheck;

    private final CacheIndex proxyRules;

    private final ProxyController vpnContext;

    protected final NetworkService platformService;
    private final ProxyConnectionFactory dnsHandlerFactory;
    protected final ConnectionDispatcher tcpSink;
    /**
     * Taken from the context's worker registry rather than a constructor argument, and passed to
     * every handler created here as its connection settings.
     */
    private final SystemStatsTracker settings;
    private final GlobalConfig globalConfig;

    /**
     * Deferral settings read once at construction: whether to defer at all, the base concurrent
     * handler limit and the base deferral delay.
     */
    private final GlobalConfig.VpnConfig.DeferredPacketConfig deferredConfig;

    protected ConnectionManager networkMonitor;

    /**
     * Answers port 53 traffic, sends unreachable replies and reports bandwidth-managed
     * destinations, which are never deferred. The DNS domain methods and sendUnreachable check it
     * for null under this object's monitor.
     */
    private DnsManager dnsReader;

    /**
     * Time of the last memory log line from deferIfOverloaded.
     */
    private volatile long lastDeferLog;

    public final FeatureManager featureFlags;
    private final ByteTransformer byteTransformer;
    public final VpnController proxyConfig;

    public final DeviceInfo forwarder;

    protected SocketManager captureConfig;

    public PacketManager(final ProxyController vpnContext, final NetworkService platformService, ProxyConnectionFactory dnsHandlerFactory,
                         final ConnectionDispatcher tcpSink, final CacheIndex proxyRules, GlobalConfig globalConfig,
                         ConnectionManager networkMonitor, DnsManager dnsReader, VpnBase vpnBase,
                         final FeatureManager featureFlags, final VpnController proxyConfig,
                         SocketManager captureConfig, OutsideProtocolManager outsideProtocolManager, DeviceInfo forwarder,
                         final ByteTransformer byteTransformer) {
        this.vpnContext = vpnContext;
        this.platformService = platformService;
        this.dnsHandlerFactory = dnsHandlerFactory;
        this.tcpSink = tcpSink;
        this.proxyRules = proxyRules;
        this.settings = vpnContext.getWorkerRegistry();

        this.globalConfig = globalConfig;
        deferredConfig = globalConfig.getVpn().getDeferredPacketConfig();
        globalConfig.getVpn();

        // Start monitoring network changes
        this.networkMonitor = networkMonitor;
        // Once registered, this manager receives connect, disconnect and primary-change callbacks
        // until stopManager removes it.
        networkMonitor.addListener(this);
        this.dnsReader = dnsReader;
        this.vpnBase = vpnBase;

        this.featureFlags = featureFlags;

        this.proxyConfig = proxyConfig;

        // Seeds availableMemory through the overridable getAvailableMemory and shares it with the
        // DNS manager before any packet arrives.
        availableMemory = getAvailableMemory();
        dnsReader.setAvailableMemory(availableMemory);

        this.captureConfig = captureConfig;

        this.forwarder = forwarder;
        this.byteTransformer = byteTransformer;
        // Tracks handlers entering TIME_WAIT and removes handlers that were reset.
        handlerListener = new TcpHandler.Listener() {

            @Override
            public void stateChanged(TcpHandler handler, TcpPacket.TcpState newState) {
                // TIME_WAIT is recorded both here and after processPacket in processInHandler.
                // markTimeWait ignores duplicates, so both paths can fire.
                if (newState == TcpPacket.TcpState.TIME_WAIT) {
                    markTimeWait(handler);
                }
            }

            @Override
            public void release(TcpHandler handler) {
                // The control handler is reused for orphaned packets and is never put in a handler
                // map, so its releases must not go through removeHandler.
                if (handler == controlHandler) {
                    return;
                }

                LOGGER.warn("RST: id={}, recycling", handler.getId());
                removeHandler(handler);
            }
        };
    }

    /**
     * Only the OPENVPN outside protocol has a handler. Any other value throws
     * IllegalStateException, which tryCapture does not catch, so it reaches processPacket's error
     * handling. The handler is created once and reused, synchronized on this object like the DNS
     * forwarding methods.
     */
    private synchronized IpForwardHandler getOrCreateIpHandler(OutsideProtocolConfig.OutsideProtocol vpnProtocol) throws NotFoundException {
        if (vpnProtocol != OutsideProtocolConfig.OutsideProtocol.OPENVPN) {
            throw new IllegalStateException("No IP handler for " + vpnProtocol);
        }
        if (ipHandler == null) {
            ipHandler = new OpenVpnHandler(0, vpnContext, platformService, dnsHandlerFactory, captureConfig,
                    proxyRules, settings, networkMonitor, tcpSink, proxyConfig.getDefaultSession(), vpnBase, handlerListener);
        }
        return ipHandler;
    }

    /** @return the system clock time the last TCP packet arrived. */
    public long getLastActivityTime() {
        return lastActivity.get();
    }

    /**
     * Scans both handler maps under handlersLock and keeps the smallest idle time, which belongs
     * to the most recently active connection. For handlers idle 300 ms and 5000 ms it returns 300
     * and logs that handler's package. With no handlers it throws NotFoundException.
     */
    public long getNetworkIdleMs() throws NotFoundException {
        Long idleMs = null;
        String recentApp = null;

        synchronized (handlersLock) {
            for (final TcpHandler ipv4Handler : ipv4Handlers.values()) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Handler{} source={} idle={}", ipv4Handler.getId(), ipv4Handler.getAddressOrDefault().getPackageName(), ipv4Handler.getIdleMillis());
                }
                if (isMoreIdle(idleMs, ipv4Handler)) {
                    idleMs = ipv4Handler.getIdleMillis();
                    recentApp = ipv4Handler.getAddressOrDefault().getPackageName();
                }
            }
            for (final TcpHandler ipv6Handler : ipv6Handlers.values()) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Handler{} source={} idle={}", ipv6Handler.getId(), ipv6Handler.getAddressOrDefault().getPackageName(), ipv6Handler.getIdleMillis());
                }
                if (isMoreIdle(idleMs, ipv6Handler)) {
                    idleMs = ipv6Handler.getIdleMillis();
                    recentApp = ipv6Handler.getAddressOrDefault().getPackageName();
                }
            }
        }
        LOGGER.info("Network idle MS: {} most recent app: {}", idleMs, recentApp);
        if (idleMs == null) {
            throw new NotFoundException("No pending connections");
        } else {
            return idleMs;
        }
    }

    /**
     * Creates and starts the slot's Lifecycle on first use, under the array's own lock, so two
     * threads never create two readers for one slot. A RuntimeException from the factory or from
     * start is wrapped in NotFoundException. Callers wrap checked failures in RuntimeException so
     * they take this path too.
     */
    private Lifecycle getOrCreateHandlerSlot(Lifecycle[] slots, boolean isIpv6,
                                                 Converter2<Void, Lifecycle> handlerFactory) throws NotFoundException {
        synchronized (slots) {
            if (slots[isIpv6 ? 1 : 0] == null) {
                try {
                    slots[isIpv6 ? 1 : 0] = handlerFactory.func(null);
                    slots[isIpv6 ? 1 : 0].start();
                } catch (final RuntimeException e) {
                    throw new NotFoundException(e);
                }
            }

            return slots[isIpv6 ? 1 : 0];
        }
    }

    /** Override to provide additional readers to this class. */
    protected UdpChannelReader createUdpReader(InetSocketAddress src, InetSocketAddress to) throws IOException {
        return platformService.createUDPReader(src, to);
    }

    /**
     * Runs from the housekeeping task in two passes. The first dispatches packets from the head of
     * the queue whose deadline has passed, and stops at the first packet not yet ready even if
     * later ones are ready. The second runs when the IPv4 handler count is below the limit. It
     * dispatches up to that many more packets regardless of deadline: with limit 25 and 20 IPv4
     * handlers, five more leave the queue. Both passes go through sendToHandler directly, so a
     * resumed packet is never deferred again.
     */
    private void drainDeferredPackets() {
        synchronized (handlersLock) {
            synchronized (deferredPackets) {
                DeferredPacket deferredPacket = deferredPackets.peek();
                while (deferredPacket != null) {
                    if (!deferredPacket.isReady()) {
                        LOGGER.debug("Deferred packet: None ready, waiting={}", deferredPackets.size());
                        break;
                    }
                    final int port = deferredPacket.getSegment().getSrcPort();
                    LOGGER.warn("Deferred packet: Resuming from port={} memoryAvail={} waiting={}", port, availableMemory / 1024, deferredPackets.size());
                    deferredPackets.remove(deferredPacket);
                    deferredByPort.remove(port);
                    Map<Integer, TcpHandler> handlerMap = deferredPacket.getPacket().getVersion() == 4 ? ipv4Handlers : ipv6Handlers;
                    sendToHandler(deferredPacket.getPacket(), deferredPacket.getSegment(), handlerMap);
                    deferredPacket = deferredPackets.peek();
                }

                final int roomForHandlers = getHandlerLimit() - ipv4Handlers.size();
                if (!deferredPackets.isEmpty() && roomForHandlers > 0) {
                    LOGGER.warn("Deferred packet: Resuming {} packets: memoryAvail={} waiting={}", Math.min(roomForHandlers, deferredPackets.size()), availableMemory / 1024, deferredPackets.size());
                    for (int i = 0; i < roomForHandlers; i++) {
                        DeferredPacket packet = deferredPackets.poll();
                        if (packet != null) {
                            final int port = packet.getSegment().getSrcPort();
                            deferredByPort.remove(port);
                            LOGGER.warn("Deferred packet: Resuming from port={} waiting={}", port, deferredPackets.size());
                            Map<Integer, TcpHandler> handlerMap = packet.getPacket().getVersion() == 4 ? ipv4Handlers : ipv6Handlers;
                            sendToHandler(packet.getPacket(), packet.getSegment(), handlerMap);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when no value is held yet or this handler's idle time is smaller, so getNetworkIdleMs
     * converges on the minimum.
     */
    boolean isMoreIdle(Long idleMs, TcpHandler ipv4Handler) {
        return idleMs == null || ipv4Handler.getIdleMillis() < idleMs;
    }

    /**
     * DNS packets always pass. Otherwise a NONE connection type drops the packet. When the
     * always-add-ipv4-route option is set, only destinations with a matching route in the platform
     * service pass; with the option off, every destination passes.
     */
    private boolean shouldHandlePacket(IPPacket packet) {
        if (dnsReader.isDnsPacket(packet)) {
            return true;
        }

        if (vpnContext.getConnectionType() == ConnectionType.NONE) {
            return false;
        }

        if (globalConfig.getVpn().isAlwaysAddIpv4Route()) {
            return platformService.hasMatchingRoute(packet.getDestination());
        } else {
            return true;
        }
    }

    /**
     * Applies only while the network monitor reports a connection. A handler whose local address
     * string is on the Wi-Fi bonding reset blacklist is spared from criteria-based resets. A
     * handler with no local address is never excluded.
     */
    private boolean isResetExcluded(TcpHandler handler) {
        if (networkMonitor.isConnected()) {
            if (handler.getLocalAddress() != null && globalConfig.getWifiBonding().isResetConnectionBlacklistedDomain(handler.getLocalAddress().toString())) {
                LOGGER.warn("Skip resetting id={} connectionType={} to={} statSource={}", handler.getId(), handler.getConnectionType(), handler.getLocalAddress(), handler.getAddressOrDefault().getPackageName());
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDisconnected(final ConnectionType type) {
        resetHandlersMatching(true, new Converter2<TcpHandler, Boolean>() {
            @Override
            public Boolean func(TcpHandler handler) {
                return handler.getConnectionType() == type;
            }
        });
    }

    /** Entry point for each packet read from the tunnel. */
    protected void processPacket(final ManagedByteBuffer clientPacket) {
        // Capture runs before the routing check, so a captured packet is forwarded even when
        // shouldHandlePacket would drop it. Returns for captured or dropped packets skip both the
        // statistics log and the UDP reader sweep below.
        IPPacket packet = null;
        try {
            packet = new IPPacket(clientPacket.asByteBuffer());

            if (tryCapture(packet)) {
                return;
            }

            if (!shouldHandlePacket(packet)) {
                LOGGER.error("Destination {} protocol {} unreachable, dropping packet", packet.getDestination(), packet.getProtocol());
                return;
            }

            final int ipProtocol = packet.getProtocol();
            LOGGER.traceWithLong("IP {}", ipProtocol);

            switch (ipProtocol) {
            case IPPacket.PROTOCOL_TCP: // decode TCP
                // Parses the TCP segment from the same buffer, starting after the IP header and
                // limited to the IP payload length.
                final TcpPacket tcpPacket = new TcpPacket(clientPacket, packet.getHeaderLen(), packet.getPayloadLen());
                processTcpPacket(packet, tcpPacket);
                break;

            case IPPacket.PROTOCOL_UDP:
                processUdpPacket(packet, clientPacket.asByteBuffer());
                break;

            case IPPacket.PROTOCOL_ICMP:
            case IPPacket.PROTOCOL_ICMP_FOR_IPV6: {
                processIcmpPacket(packet);
                break;
            }
            default:
                LOGGER.warn("Unknown protocol: {} packet={}", ipProtocol, packet.toHexString());
                break;
            }

            logPacketStatsIfDue();
        } catch (final RuntimeException | Error ex) {
            if (handleProcessingError(ex)) {
                LOGGER.error("Unexpected error, allowing runtime exception to be thrown", ex);
                throw ex;
            }
        }

        // Called for every packet that gets this far, but does real work at most once a minute.
        cleanupIdleUdpReaders();
    }

    public abstract int getRecycledHandlerCount();

    /**
     * When a subclass returns true, closeHandler flushes and closes a handler but does not release
     * it.
     */
    public boolean shouldKeepHandlers() {
        return false;
    }

    protected void onBeforeHandlerOpen() {
        // noop by default
    }

    /**
     * Factory for per-connection handlers. This class passes id 0 for the control handler and the
     * source port for each real connection.
     */
    public abstract TcpHandler createHandler(int id, ProxyController proxyController, final NetworkService androidPacketTunnel, final ProxyConnectionFactory dnsHandlerFactory, final CacheIndex vpnConfiguration, final SystemStatsTracker connectionSettings);

    /**
     * Returns true only to make processPacket rethrow, which happens in debug builds or with the
     * THROW_RUNTIME_EXCEPTION setting. A DnsReaderInstantiationException instead restarts the
     * service and returns false. Every call counts TCP_DROPPED, whatever protocol the packet
     * carried, and developer mode shows the message as a toast.
     */
    public boolean handleProcessingError(final Throwable ex) {
        LOGGER.error("Unexpected error, dropping packet", ex);
        packetStats.record(PacketStats.StatType.TCP_DROPPED);
        if (vpnContext.getSettings().isDeveloperModeUnlocked()) {
            vpnBase.showToast(ex.getMessage(), 0);
        }

        if (ex instanceof DnsReaderInstantiationException) {
            platformService.restartService(ex.getMessage(), false);
        } else {
            if (Asserts.isDebug() || vpnContext.getSettings().getBooleanValue(SettingKey.THROW_RUNTIME_EXCEPTION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this class only processTcpPacket calls it, so getLastActivityTime tracks TCP traffic, not
     * UDP or ICMP.
     */
    protected void touchActivity() {
        lastActivity.set(System.currentTimeMillis());
    }

    /** If a packet was received, send it to the handler. */
    private void processTcpPacket(final IPPacket packet, final TcpPacket tcpPacket) {
        packetStats.record(PacketStats.StatType.TCP);
        touchActivity();

        platformService.capture(packet, tcpPacket);

        // The version switch and the whole dispatch run under handlersLock, which processInHandler
        // requires. IPv4 and IPv6 connections live in separate maps, so the same port number can
        // appear in both.
        synchronized (handlersLock) {
            switch (packet.getVersion()) {
                case 4:
                    dispatchTcpPacket(packet, tcpPacket, ipv4Handlers);
                    break;

                case 6:
                    dispatchTcpPacket(packet, tcpPacket, ipv6Handlers);
                    break;

                default:
                    LOGGER.error("Unknown ip version: {} {}", packet.getVersion(), (Asserts.isDebug()) ? packet.toHexString() : "");
                    break;
            }
        }
    }

    /** If a packet has arrived, send it to the reader. */
    private void processUdpPacket(final IPPacket packet, final ByteBuffer payload) {
        packetStats.record(PacketStats.StatType.UDP);
        platformService.capture(packet, payload);

        // With no connection type at all, the sender gets an unreachable reply through the DNS
        // manager instead of the datagram being forwarded.
        if (vpnContext.getConnectionType() == null) {
            try {
                sendUnreachable(packet);
            } catch (final IOException e) {
                LOGGER.error("PacketManager.sendUnreachable", e);
            }
        } else {
            final int destPort = UDPHeader.getDestinationPort(payload, packet.getHeaderLen());
            InetSocketAddress from, to;
            try {
                from = new InetSocketAddress(packet.getSource(), UDPHeader.getSourcePort(payload, packet.getHeaderLen()));
                to = new InetSocketAddress(packet.getDestination(), destPort);

                // Port 53 goes to the DNS manager and port 5353 multicast DNS is dropped. Every
                // other port is forwarded, unless port blocking is on and isPacketBlocked matches.
                switch (destPort) {
                    case 53:
                        packetStats.record(PacketStats.StatType.UDP_DNS);
                        dnsReader.handleDnsPacket(from, to, packet);
                        break;

                    case 5353:
                        LOGGER.warn("Dropping mDNS: from={} to={} {}", from, to, packet.getL4PayloadAsString());
                        packetStats.record(PacketStats.StatType.UDP_DROPPED);
                        break;

                    default:
                        // The context is told about forwarding before the block decision, so
                        // blocked datagrams are reported too.
                        vpnContext.startForwarding(packet.getProtocol(), from, to);

                        if (vpnContext.getSettings().getBooleanValue(SettingKey.DISABLE_PORT_BLOCKING)) {
                            packetStats.record(PacketStats.StatType.UDP_OTHER);
                            forwardUdpPacket(packet, from, to);
                        } else {
                            // One-element array used as an out parameter: isUdpBlockedByApp stores
                            // the resolved source app in it for the log line.
                            final UidResolver.AppInfo appInfo[] = {null};
                            if (isPacketBlocked(packet, from,  to, destPort, appInfo)) {
                                LOGGER.debug("Dropping UDP: to={} source={}", to, appInfo[0]);
                                packetStats.record(PacketStats.StatType.UDP_BLOCKED);
                            } else {
                                packetStats.record(PacketStats.StatType.UDP_OTHER);
                                forwardUdpPacket(packet, from, to);
                            }
                        }
                        break;
                }

            } catch (final IOException ex) {
                LOGGER.error("PacketManager.parse", ex);
                packetStats.record(PacketStats.StatType.UDP_DROPPED);
            }
        }
    }

    private void processIcmpPacket(final IPPacket packet) {
        packetStats.record(PacketStats.StatType.ICMP);
        // The first two bytes after the IP header are the ICMP type and code, logged as unsigned
        // values.
        LOGGER.info("Received ICMP{}: type={} code={}", packet.getVersion() == 6 ? "6" : "4",
                StringUtils.unsigned(packet.getBuffer().get(packet.getHeaderLen())),
                StringUtils.unsigned(packet.getBuffer().get(packet.getHeaderLen() + 1))
        );

        // Destination-unreachable messages are only logged, never forwarded. Reading their
        // addresses needs an array-backed buffer; otherwise only an error is logged.
        if (IcmpEchoPacket.IcmpTypeCode.TYPE_DESTUNREACHABLE.matches(packet)) {
            if (packet.getBuffer().hasArray()) {
                IPPacket unreachable = new IPPacket(ByteBuffer.wrap(packet.getBuffer().array(), packet.getHeaderLen(), packet.getPayloadLen()));
                LOGGER.info("ICMP unreachable: src={} dst={}", unreachable.getSource(), unreachable.getDestination());
            } else {
                LOGGER.error("ICMP unreachable, but no data");
            }
            return;
        }

        try {
            // One IcmpReader per IP version is built from the first ICMP packet of that version,
            // using that packet's addresses, and is reused for all later ones.
            // RequestFailedException is rethrown unchecked, so getOrCreateHandlerSlot turns it
            // into NotFoundException.
            final IcmpReader icmpReader = (IcmpReader) getOrCreateHandlerSlot(handlerSlots, packet.getVersion() == 6, new Converter2<Void, Lifecycle>() {
                @Override
                public Lifecycle func(Void param) {
                    try {
                        return new IcmpReader(packet.getSource(), packet.getDestination(), byteTransformer, platformService, captureConfig);
                    } catch (RequestFailedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            icmpReader.handleRequest(null, null, packet);
        } catch (NotFoundException e) {
            // The NotFoundException's cause is the RuntimeException wrapper, and its message is
            // logged.
            LOGGER.error("Unable to create handler, dropping ICMP: type={} {} {}", IcmpEchoPacket.getPacketType(packet), e.getCause().getMessage(), packet.getL4PayloadAsString());
        }
    }

    @Override
    public void onConnected(final ConnectionType type, final List<InetAddress> addresses) {
        platformService.onConnected(type);
    }

    /**
     * Picks the map by the handler's IP version. The release listener and failed retransmissions
     * use this path.
     */
    void removeHandler(final TcpHandler handler) {
        synchronized (handlersLock) {
            closeHandler(handler, (handler.getIpVersion() == 4)  ? ipv4Handlers : ipv6Handlers);
        }
    }

    /**
     * Handlers are always flushed, but they are released only when subclasses do not keep them.
     * The origin's connection that flushing stashes is closed, so a kept handler holds none. The
     * handler is also dropped from the retransmit list.
     */
    void closeHandler(final TcpHandler handler, Map<Integer, TcpHandler> handlers) {
        // Removes by the port of the handler's remote address, the key processInHandler stored it
        // under.
        handlers.remove(handler.getRemoteAddress().getPort());
        handler.flush();
        handler.closeChannels();
        if (!shouldKeepHandlers()) {
            handler.release();
        }

        removeFromActive(handler);
    }

    private boolean isPacketBlocked(IPPacket segment, InetSocketAddress from, InetSocketAddress to, int destPort,
                                    UidResolver.AppInfo[] sourceApp) {
        // Blocked if any one check matches: the per-app or default port block list, the port 443
        // rule, or the destination lists. The app check always runs first, so sourceApp is filled
        // even when a later check decides.
        return isUdpBlockedByApp(segment, from, to, destPort, sourceApp) || isCompressionProxyPort(to) || isDestinationBlocked(to);
    }

    boolean isUdpBlockedByApp(IPPacket packet, InetSocketAddress from, InetSocketAddress to, int destPort, UidResolver.AppInfo[] sourceApp) {
        // Resolves the app from the flow. If that throws NotFoundException, only the port is
        // checked against the default UDP block list. sourceApp[0] is cleared first, so a failed
        // lookup leaves null rather than an earlier app.
        Asserts.assertCondition(sourceApp != null && sourceApp.length > 0);
        boolean blocked;
        sourceApp[0] = null;
        try {
            final GlobalConfig.PortBlockConfig blockedByApp = globalConfig.getUdpBlockConfigByApp();
            sourceApp[0] = vpnContext.getUidResolver().findUidInfo(packet.getProtocol(), from, to);
            blocked = blockedByApp.isBlocked(sourceApp[0].getPackageName(), destPort);
        } catch (NotFoundException e) {
            final GlobalConfig.PortBlockConfig defaultConfig = globalConfig.getUdpBlockConfig();
            blocked = defaultConfig.isBlocked(destPort);
        }
        return blocked;
    }

    boolean isCompressionProxyPort(InetSocketAddress to) {
        // Blocks UDP to port 443 while the secure feature is active with a force-enabled
        // compression proxy forwarding config, or while bonding is active. Other ports are never
        // blocked here.
        return to.getPort() == 443 && ((featureFlags.isSecureActive() && DataCompressionProxyForwardingConfig.isAnyConfigForceEnable()) || featureFlags.isBondActive());
    }

    boolean isDestinationBlocked(InetSocketAddress to) {
        // Checks the blocked address list first. A local address is also blocked, and only that
        // second case is logged.
        VpnController vpnController = vpnContext.getVpnController();
        // A local address also blocks.
        boolean blocked = vpnController.isBlockedAddress(to);
        if (!blocked) {
            blocked = vpnController.isLocalAddress(to);
            if (blocked) {
                LOGGER.warn("Proxied destination blocked: {}", to);
            }
        }
        return blocked;
    }

    private PacketStats packetStats = new PacketStats();

    /**
     * Called only from processPacket, so counters are not written while no traffic flows.
     */
    private void logPacketStatsIfDue() {
        final long now = System.currentTimeMillis();
        if (now - lastStatsLog > TimeUnit.MINUTES.toMillis(1)) {
            LOGGER.warn("Packets: {}", packetStats);
            lastStatsLog = now;
        }
    }

    void stopUdpReader(final Expirable value) {
        LOGGER.debug("Freeing UDP reader: {}", value.getOutsidePort());
        value.stop();
    }

    private void removeFromActive(final TcpHandler handler) {
        synchronized (activeHandlers) {
            activeHandlers.remove(handler);
        }
    }

    /**
     * Copies and clears both maps under handlersLock, then sends RST and releases outside the
     * lock. Packet processing is not held up by the resets, and a new SYN arriving meanwhile gets
     * a fresh handler.
     */
    public void resetHandlers(boolean blocking) {
        LOGGER.warn("Reset handlers: blocking={}", blocking);
        final Collection<TcpHandler> ipv4, ipv6;
        synchronized (handlersLock) {
            ipv4 = new ArrayList<TcpHandler>(ipv4Handlers.values());
            ipv6 = new ArrayList<TcpHandler>(ipv6Handlers.values());
            ipv4Handlers.clear();
            ipv6Handlers.clear();
        }

        for (TcpHandler handler : ipv4) {
            LOGGER.debug("Reset ipv4handler={}", handler.getId());
            handler.sendRstAndRelease(blocking);
        }

        for (TcpHandler handler : ipv6) {
            LOGGER.debug("Reset ipv6handler={}", handler.getId());
            handler.sendRstAndRelease(blocking);
        }
        LOGGER.warn("Handlers reset");
    }

    /**
     * A null criteria does nothing. With blocking true, the scan runs later on TaskScheduler and
     * this call returns at once. With false, it runs on the calling thread.
     */
    private void resetHandlersMatching(boolean blocking, final Converter2<TcpHandler, Boolean> criteria){
        if (criteria == null) {
            LOGGER.warn("resetHandlers: no criteria given, skipping");
            return;
        }

        if (blocking) {
            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    resetMatchingHandlers(criteria);
                }
            });
        } else {
            resetMatchingHandlers(criteria);
        }
    }

    private void dispatchTcpPacket(final IPPacket clientPacket, final TcpPacket tcpPacket, final Map<Integer,TcpHandler> handlerMap) {
        if (deferIfOverloaded(clientPacket, tcpPacket, handlerMap)) {
            LOGGER.warn("Deferred packet: port={}, seq={}, open handlers={} memoryAvail={} {}", tcpPacket.getSrcPort(), tcpPacket.getSeq(), handlerMap.size(), availableMemory / 1024, LOGGER.isDebugEnabled() ? describeHandlers(handlerMap) : "");
        } else {
            sendToHandler(clientPacket, tcpPacket, handlerMap);
        }
    }

    /**
     * Collects matches first and resets them after each scan, so no reset runs while a map is
     * being iterated. IPv4 matches are reset before IPv6 is scanned. An exception from the
     * criteria or the exclusion check skips only that handler. Everything runs under handlersLock,
     * and matched handlers are not removed from the maps here.
     */
    private void resetMatchingHandlers(Converter2<TcpHandler, Boolean> criteria) {
        List<TcpHandler> handlers = new ArrayList<>();
        synchronized (handlersLock) {
            for (TcpHandler ipv4Handler : ipv4Handlers.values()) {
                try {
                    if (criteria.func(ipv4Handler) && !isResetExcluded(ipv4Handler) ) {
                        LOGGER.warn("Resetting ip4 id={} connectionType={} to={} statSource={}", ipv4Handler.getId(), ipv4Handler.getConnectionType(), ipv4Handler.getLocalAddress(), ipv4Handler.getAddressOrDefault().getPackageName());
                        handlers.add(ipv4Handler);
                    }
                } catch (Exception e) {
                    LOGGER.error("Unexpected exception resetting handlers", e);
                }
            }

            for (TcpHandler handler : handlers) {
                handler.sendRstAndRelease(true);
            }

            handlers.clear();

            for (TcpHandler ipv6Handler : ipv6Handlers.values()) {
                try {
                    if (criteria.func(ipv6Handler) && !isResetExcluded(ipv6Handler)) {
                        LOGGER.warn("Resetting ip6 id={} connectionType={} to={} statSource={}", ipv6Handler.getId(), ipv6Handler.getConnectionType(), ipv6Handler.getLocalAddress(), ipv6Handler.getAddressOrDefault().getPackageName());
                        handlers.add(ipv6Handler);
                    }
                } catch (Exception e) {
                    LOGGER.error("Unexpected exception resetting handlers", e);
                }
            }

            for (TcpHandler handler : handlers) {
                handler.sendRstAndRelease(true);
            }
            handlers.clear();
        }
    }

    /**
     * ClosedChannelException is the signal processInHandler throws after sending an RST. It is
     * logged here and the packet is discarded.
     */
    private void sendToHandler(IPPacket clientPacket, TcpPacket tcpPacket, Map<Integer, TcpHandler> handlerMap) {
        try {
            processInHandler(clientPacket, tcpPacket, handlerMap);
        } catch (final ClosedChannelException ex) {
            LOGGER.warn("Sent RST, port={}, {}", tcpPacket.getSrcPort(), tcpPacket.toLogString(LOGGER, 0));
        }
    }

    /**
     * Takes a snapshot of the readers under the lock and calls sendTimeExceeded on each outside
     * it. The readers stay in the map.
     */
    private void stopAllUdpReaders() {
        Set<UdpChannelReader> set;
        synchronized (udpReaders) {
            set = new HashSet<>(udpReaders.values());
        }

        for (UdpChannelReader reader : set) {
            reader.sendTimeExceeded();
        }
    }

    /**
     * Finds the handler by the segment's source port and opens one for a new SYN. Orphaned
     * segments are answered through the control handler. Otherwise the handler gets the segment,
     * and its new state decides whether it is closed, parked in TIME_WAIT or dispatched. Debug
     * builds assert that handlersLock is held.
     */
    private void processInHandler(IPPacket clientPacket, TcpPacket tcpPacket,  Map<Integer, TcpHandler> handlerMap) throws ClosedChannelException {
        if (Asserts.isDebug()) {
            Asserts.assertCondition(Thread.holdsLock(handlersLock));
        }

        final int port = tcpPacket.getSrcPort();
        TcpHandler handler = handlerMap.get(port);

        // A SYN on a port that already has a handler closes the old one, so the new connection
        // starts fresh.
        if (tcpPacket.hasFlags(TcpPacket.FLAG_SYN)) {
            if (handler != null) {
                LOGGER.warn("SYN on existing connection, state={}, port={} seq={}", handler.state, port, tcpPacket.getSeq());
                closeHandler(handler, handlerMap);
                handler = null;
            }
        }

        if (handler == null) {
            // Without a connection type no handler is created, and the sender gets an unreachable
            // reply.
            if (vpnContext.getConnectionType() == null) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Sending Unreachable for no connection");
                }
                try {
                    sendUnreachable(clientPacket);
                } catch (final IOException ex) {
                    LOGGER.error("PacketManager.add", ex);
                }
                return;
            } else if (tcpPacket.getFlags() == TcpPacket.FLAG_ACK) {
                LOGGER.debug("Orphaned ACK packet, ignoring, port={}, {}", port, tcpPacket.toLogString(LOGGER, 0));
                return;
            } else if (!tcpPacket.hasFlags(TcpPacket.FLAG_SYN)) {
                if (tcpPacket.hasFlags(TcpPacket.FLAG_RST)) {
                    LOGGER.debug("Orphaned RST packet, ignoring, port={}, {}", port, tcpPacket.toLogString(LOGGER, 0));
                    return;
                } else if (tcpPacket.hasFlags(TcpPacket.FLAG_FIN)) {
                    LOGGER.debug("Orphaned FIN packet, acking, port={}, {}", port, tcpPacket.toLogString(LOGGER, 0));
                    controlHandler.initConnection(clientPacket.getSource(), port, clientPacket.getDestination(), tcpPacket.getDestPort());
                    controlHandler.seqOut.set(tcpPacket.getAck());
                    controlHandler.ackSeq = tcpPacket.getSeq() + 1 + tcpPacket.getPayloadLength();
                    controlHandler.sendAckWithSeq(tcpPacket);
                    return;
                } else {
                    LOGGER.warn("Orphaned packet, resetting, port={}, {}", port, tcpPacket.toLogString(LOGGER, 0));
                    controlHandler.initConnection(clientPacket.getSource(), port, clientPacket.getDestination(), tcpPacket.getDestPort());
                    controlHandler.seqOut.set(tcpPacket.getAck());
                    controlHandler.sendRst();
                    throw new ClosedChannelException();
                }
            }

            // A SYN that also carries FIN is dropped without opening a handler.
            if (tcpPacket.hasFlags(TcpPacket.FLAG_FIN)) {
                LOGGER.info("Dropping SYN with FIN: {}", tcpPacket.getFlagsString());
                return;
            }

            onBeforeHandlerOpen();

            // Create a new handler for this port.
            handler = createHandler(tcpPacket.getSrcPort(),
                    vpnContext,
                    platformService,
                    dnsHandlerFactory,
                    proxyRules,
                    settings);

            final int destPort = tcpPacket.getDestPort();

            LOGGER.info("Opening VPN port. id={} local={}:{} remote={}:{} {}", handler.getId(), clientPacket.getSource(), port, clientPacket.getDestination(), destPort, tcpPacket);

            handler.initConnection(clientPacket.getSource(), port, clientPacket.getDestination(), destPort);

            // Stored under the handler's remote port, which must equal the segment source port
            // that lookups use.
            handlerMap.put(handler.getRemoteAddress().getPort(), handler);

            // Queues the new handler for app resolution and adds it to the retransmit list, which
            // starts the one-second retransmit task if none is pending.
            vpnContext.getUidResolver().enqueue(handler);
            scheduleRetransmit(handler);
        }

        // Without a connection the handler is reset.
        if (vpnContext.getConnectionType() == null) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Client: " + handler.describe() + " Packet: " + handler.describePacket(tcpPacket));
            } else {
                LOGGER.info("No connection type: id={} typeInfo={}", handler.getId(), vpnContext.getProfile());
            }
            handler.sendRst();
            throw new ClosedChannelException();
        }

        // The handler advances its TCP state from the segment, and its state afterwards picks one
        // of the three branches below.
        handler.processPacket(tcpPacket, clientPacket);

        if (handler.isClosedState()) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Closing VPN port (CLOSED). id="
                        + handler.getId()
                        + ", src="
                        + handler.getRemoteAddress()
                        + ", dst="
                        + handler.getLocalAddress());
            }
            closeHandler(handler, handlerMap);
        } else if (handler.isTimeWait()) {
            LOGGER.info("Handler is closing: id={}", handler.getId());
            markTimeWait(handler);
        } else if (handler.consumeSelectorNeeded()) {
            tcpSink.dispatch(handler);
        }
    }

    /**
     * Works on a copy, so handlers are retransmitted without holding the list lock. Closed
     * handlers leave the list, and a handler whose retransmit throws IOException is removed
     * entirely. The pass then reschedules itself one second later while any handler remains.
     * Otherwise it clears retransmitTask, so the next scheduleRetransmit starts a new one.
     */
    private void retransmitPending() {
        List<TcpHandler> list = null;
        synchronized (activeHandlers) {
            list = new ArrayList<>(activeHandlers);
        }

        logHandlerStates(list);

        for (TcpHandler handler : list) {
            if (handler.isClosedState()) {
                removeFromActive(handler);
                continue;
            }

            try {
                handler.retransmit(1000);
            } catch (IOException e) {
                LOGGER.warn("Retransmit failed, closing {}: {}", handler, e.getMessage());
                removeHandler(handler);
            }
        }

        synchronized (activeHandlers) {
            if (activeHandlers.size() > 0) {
                LOGGER.info("More retransmissions: {}", Asserts.isDebug() ? activeHandlers : activeHandlers.size());
                retransmitTask = TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                    @Override
                    public void run() {
                        retransmitPending();
                    }
                }, 1000);
            } else {
                retransmitTask = null;
            }
        }
    }

    private void scheduleRetransmit(TcpHandler handler) {
        synchronized (activeHandlers) {
            activeHandlers.add(handler);

            if (retransmitTask == null) {
                retransmitTask = TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                    @Override
                    public void run() {
                        retransmitPending();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Counts handlers per TCP state for one debug line. It returns early unless debug logging is
     * on.
     */
    void logHandlerStates(Collection<TcpHandler> handlers) {
        if (!LOGGER.isDebugEnabled()) {
            return;
        }

        int listen = 0, synReceived = 0, established = 0, finwait1 = 0, finwait2 = 0, closeWait = 0, closing = 0, lastAck = 0, timeWait = 0, closed = 0;
        for (TcpHandler handler : handlers) {
            switch (handler.state) {
                case LISTEN:
                    listen++;
                    break;
                case SYN_RECEIVED:
                    synReceived++;
                    break;
                case ESTABLISHED:
                    established++;
                    break;
                case FIN_WAIT_1:
                    finwait1++;
                    break;
                case FIN_WAIT_2:
                    finwait2++;
                    break;
                case CLOSE_WAIT:
                    closeWait++;
                    break;
                case CLOSING:
                    closing++;
                    break;
                case LAST_ACK:
                    lastAck++;
                    break;
                case TIME_WAIT:
                    timeWait++;
                    break;
                case CLOSED:
                    closed++;
                    break;
            }
        }

        LOGGER.debug("Listen:" + listen + " SYN_RECEIVED:" + synReceived + " ESTABLISHED:" + established + " FIN_WAIT_1:" + finwait1 + " FIN_WAIT_2:" + finwait2 + " CLOSE_WAIT:" + closeWait + " CLOSING:" + closing + " LAST_ACK:" + lastAck + " TIME_WAIT:" + timeWait + " CLOSED:" + closed);
    }

    private void forwardUdpPacket(IPPacket clientPacket, InetSocketAddress from, InetSocketAddress to) throws IOException {
        // Readers are keyed by the flow: each device port gets its own outside socket for its replies.
        UdpChannelReader reader;
        // Readers are keyed by the flow list. Looking one up also marks the flow as most recently
        // used.
        List<InetSocketAddress> flow = Arrays.asList(from, to);

        synchronized (udpReaders) {
            reader = udpReaders.get(flow);

            if (reader == null) {
                // Is it time to do a cleanup?
                if (udpReaders.size() >= MAX_UDP_READERS) {
                    // Evict the oldest item
                    Iterator<UdpChannelReader> iter = udpReaders.values().iterator();
                    reader = iter.next();
                    iter.remove();

                    Asserts.assertCondition(udpReaders.size() <= MAX_UDP_READERS);

                    LOGGER.warn("Max udpReaders reached ({}), recycling: {}", MAX_UDP_READERS, reader);
                    stopUdpReader(reader);
                }

                // A reader is stored only after start succeeds. An IllegalStateException drops
                // this datagram, while an IOException propagates to processUdpPacket.
                try {
                    reader = createUdpReader(from, to);
                    reader.start();
                    udpReaders.put(flow, reader);
                } catch (IllegalStateException e) {
                    Asserts.assertFormatted(false, "UDP: can't create reader to={}, dropping: {}", to, e.getMessage());
                    return;
                }
            }
        }

        // Delivery happens outside the lock, so a slow reader does not hold up other flows.
        reader.receivePacket(clientPacket);
    }

    /**
     * Adds a handler to the TIME_WAIT list only once, so the state listener and processInHandler
     * can both report it.
     */
    void markTimeWait(TcpHandler handler) {
        synchronized (timeWaitHandlers) {
            if (!timeWaitHandlers.contains(handler)) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Time waiting VPN port. id="
                            + handler.getId()
                            + ", src="
                            + handler.getRemoteAddress()
                            + ", dst="
                            + handler.getLocalAddress());
                }

                timeWaitHandlers.add(handler);
            }
        }
    }

    private void sendUnreachable(IPPacket clientPacket) throws IOException {
        // Shares this object's monitor with the DNS domain methods and getOrCreateIpHandler, and
        // drops the reply when no DNS manager is set.
        synchronized (this) {
            if (dnsReader == null) {
                LOGGER.error("DNS reader null, dropping packet");
                return;
            }
            dnsReader.sendUnreachable(clientPacket);
        }
    }

    public void forwardDnsQuery(String query, boolean checkUrl) {
        synchronized (this) {
            if (dnsReader == null) {
                LOGGER.error("DNS reader null, dropping packet");
                return;
            }
            // Hands the domain to the DNS manager's allowDomain, with checkUrl passed through.
            dnsReader.allowDomain(query, checkUrl);
        }
    }

    public void startManager() {
        LOGGER.info("Starting packet manager");
        // Must run before packets are processed, because processInHandler answers orphaned
        // segments through the control handler created here.
        controlHandler = createHandler(0, vpnContext,
                platformService,
                dnsHandlerFactory,
                proxyRules,
                settings);

        // Start reading DNS responses
        dnsReader.start();

        // The housekeeping period is the deferral delay capped at 2000 ms: a 1500 ms delay gives
        // 1500 ms, and a 4000 ms delay gives 2000 ms. Each run handles foreground apps, expires
        // TIME_WAIT handlers, calls onHousekeeping and then drains deferred packets.
        final long housekeepingInterval = Math.min(2000, getDeferralDelay());
        housekeepingTask = TaskScheduler.INSTANCE.scheduleWithInterval(new Runnable() {
            @Override
            public void run() {
                platformService.handleIncompatibleForegroundApps(vpnContext);
                cleanupTimeWait();
                onHousekeeping();
                drainDeferredPackets();
            }
        }, housekeepingInterval, housekeepingInterval);
    }

    private Scheduler.ScheduledTask housekeepingTask;

    protected void onHousekeeping() {
        // noop by default
    }

    public void forwardDnsHostname(String domain) {
        synchronized (this) {
            if (dnsReader == null) {
                LOGGER.error("DNS reader null, dropping packet");
                return;
            }
            dnsReader.blockDomain(domain);
        }
    }

    /** Stops the scheduled tasks, the readers and all handlers. */
    public void stopManager() {

        LOGGER.warn("Stopping");
        // Tasks are cancelled first, so housekeeping and retransmission stop touching the maps
        // while they are torn down.
        if (housekeepingTask != null) {
            housekeepingTask.cancel();
            housekeepingTask = null;
        }

        networkMonitor.removeListener(this);

        synchronized (activeHandlers) {
            if (retransmitTask != null) {
                retransmitTask.cancel();
            }
            activeHandlers.clear();
        }

        dnsReader.stop();

        synchronized (udpReaders) {
            for (Expirable value : udpReaders.values()) {
                value.stop();
            }
            udpReaders.clear();
        }

        // Stops and clears both ICMP reader slots, so a later ICMP packet would create new
        // readers.
        for(Lifecycle[] s : new Lifecycle[][] {
                handlerSlots,
        }) {
            for (int i = 0; i < s.length; i++) {
                if (s[i] != null) {
                    s[i].stop();
                    s[i] = null;
                }
            }
        }

        // Handlers are reset on this thread rather than handed to the scheduler.
        resetHandlers(false);

        synchronized (timeWaitHandlers) {
            timeWaitHandlers.clear();
        }
        LOGGER.warn("Stopped");
    }

    private boolean isRemoteDestination(IPPacket clientPacket) {
        // A destination the DNS manager reports as bandwidth managed is not remote, so its SYNs
        // are never deferred.
        return !dnsReader.isBandwidthManaged(clientPacket.getDestination().getHostAddress());
    }

    private boolean tryCapture(IPPacket packet) {
        // Acts only when ZTNA is enabled in the DNS manager's settings. A packet without a port is
        // matched against rules with the wildcard port. A matching IP-mode rule sends the whole
        // packet to the outside protocol handler and returns true. A send failure returns false,
        // so the packet takes the normal path, and no rule or an unparseable packet also returns
        // false.
        if (FeatureManager.isZtnaEnabled(dnsReader.settings)) {
            try {
                int port;
                try {
                    port = PacketPorts.getPort(packet);
                } catch (NotFoundException e) {
                    port = CaptureRuleConfig.PORT_WILDCARD;
                }

                final CaptureRuleConfig.NetworkProtocol protocol = CaptureRuleConfig.NetworkProtocol.lookup(packet.getProtocol());
                final CaptureRuleConfig rule = proxyConfig.getDefaultSession().findCaptureRule(packet.getDestination(), port, CaptureRuleConfig.ForwardMode.IP, protocol);
                try {
                    final IpForwardHandler handler = getOrCreateIpHandler(rule.getOutsideProtocol());
                    final InetSocketAddress destination = new InetSocketAddress(packet.getDestination(), port);
                    LOGGER.debug("Packet is captured: destination={} proto={}", destination, protocol);
                    handler.sendToServer(destination, packet.getBuffer());
                    return true;
                } catch (IOException | NotFoundException e) {
                    LOGGER.warn("Error sending captured packet, fallback to origin: {} {}", packet, e.getMessage());
                    return false;
                }
            } catch (NotFoundException e) {
                // no rule: handle the packet normally
            } catch (InvalidInputException e) {
                // unparseable packet: handle it normally
            }
        }

        return false;
    }

    /**
     * Takes handlersLock and then the TIME_WAIT lock, the same order processInHandler uses when it
     * calls markTimeWait. Each handler whose TIME_WAIT has expired is closed in the map of its IP
     * version.
     */
    void cleanupTimeWait() {
        synchronized (handlersLock) {
            synchronized (timeWaitHandlers) {
                final Iterator<TcpHandler> iterator = timeWaitHandlers.iterator();
                while (iterator.hasNext()) {
                    final TcpHandler handler = iterator.next();
                    if (handler.isTimeWaitExpired()) {
                        iterator.remove();
                        LOGGER.info("Closing VPN port, TIME_WAIT expired: id={} source={}", handler.getId(), handler.getRemoteAddress());
                        switch (handler.getIpVersion()) {
                            case 4:
                                closeHandler(handler, ipv4Handlers);
                                break;
                            case 6:
                                closeHandler(handler, ipv6Handlers);
                                break;
                            default:
                                Asserts.assertWithMessage(false, "Handler with invalid IP version");
                                LOGGER.error("Unknown ip version: {}", handler);
                                break;
                        }
                    }
                }
            }
        }
    }

    void cleanupIdleUdpReaders() {
        final long time = System.currentTimeMillis();
        // Throttled to once a minute. A reader is removed when its deadline is earlier than the
        // previous sweep time. With sweeps at T and T+61 s, the second sweep removes readers whose
        // deadline fell before T.
        if (time - lastUdpCleanup > TimeUnit.MINUTES.toMillis(1)) {
            int count = 0;
            int total;
            synchronized (udpReaders) {
                total = udpReaders.size();
                final Iterator<Map.Entry<List<InetSocketAddress>, UdpChannelReader>> iterator = udpReaders.entrySet().iterator();

                while (iterator.hasNext()) {
                    final Expirable value = iterator.next().getValue();
                    if (value.getDeadline() < lastUdpCleanup) {
                        stopUdpReader(value);
                        iterator.remove();
                        count++;
                    }
                }
            }

            if (count > 0) {
                LOGGER.warn("Removed udpreaders: total={} removed={}", total, count);
            }
            lastUdpCleanup = time;
        }
    }

    /** Deferred check after a primary network change: resets the handlers still opened on the
     * previous primary, retrying until they are idle or the wait gets too long.
     */
    @Override
    public void run() {
        synchronized (primaryLock) {
            ConnectionType active = networkMonitor.getActiveType();
            // If the primary has returned to the type pending reset, nothing is reset and the
            // pending state is cleared.
            if (active == pendingResetType) {
                LOGGER.warn("Primary changed back to {}, not resetting handlers", pendingResetType);
                primaryChangeTask = null;
                pendingResetType = null;
                return;
            }

            LOGGER.info("Deferred primary change handler, current primary={} toReset={}", networkMonitor.getActiveType(), pendingResetType);
            final int[] remaining = {0};
            // Runs inline under primaryLock. A handler on the pending type is a candidate only if
            // its listener's request started before the change. A candidate is reset if the
            // pending type is WIFI and the profile is connected. A non-browser candidate is also
            // reset when isStale reports stale with the 1 s and 10 s thresholds. Any other
            // candidate is counted in remaining and retried.
            resetHandlersMatching(false, new Converter2<TcpHandler, Boolean>() {
                @Override
                public Boolean func(TcpHandler handler) {
                    ProxyConnection proxyConnection = handler.getListener();
                    boolean reset = false;
                    if (handler.getConnectionType() == pendingResetType && proxyConnection != null) {
                        if (proxyConnection.getRequestStartTime() > 0 && proxyConnection.getRequestStartTime() < primaryChangeTime) {
                            boolean isBrowser = globalConfig.isBrowserApp(handler.getAddressOrDefault().getPackageName());
                            ConnectionTypeInfo typeInfo = vpnContext.getProfile();
                            if (pendingResetType == ConnectionType.WIFI && typeInfo.isConnected()) {
                                LOGGER.warn("id={}, opened on {}, active {}, resetting", handler.getId(), handler.getConnectionType(), typeInfo.getType());
                                reset = true;
                            } else if (!isBrowser && handler.isStale(TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(10))) {
                                reset = true;
                            } else {
                                remaining[0]++;
                                LOGGER.info("Skip resetting id={} idle={} browser={} connectionType={} to={} statSource={}",
                                        handler.getId(), handler.getIdleMillis(), isBrowser, handler.getConnectionType(),
                                        handler.getLocalAddress(), handler.getAddressOrDefault());
                            }
                        } else {
                            LOGGER.info("Skip resetting id={} connected={} connectionType={} to={} statSource={}",
                                    handler.getId(), primaryChangeTime - proxyConnection.getRequestStartTime(), handler.getConnectionType(),
                                    handler.getLocalAddress(), handler.getAddressOrDefault());
                        }
                    } else {
                        LOGGER.info("Skip resetting id={} RH={} connectionType={} to={} statSource={}",
                                handler.getId(), proxyConnection, handler.getConnectionType(),
                                handler.getLocalAddress(), handler.getAddressOrDefault());
                    }
                    return reset;
                }
            });

            // Leftover candidates are rechecked every 500 ms until 90 s have passed since the
            // change. After that, every handler on the type whose listener is missing or started
            // before the change is reset, and the pending state is cleared. A change at t=0 with
            // browser connections open is checked at about 2 s, 2.5 s, 3 s and so on.
            if (remaining[0] > 0) {
                long deferred = System.currentTimeMillis() - primaryChangeTime;
                LOGGER.warn("Primary change to {}, still {} more {} handlers to reset, deferred={}ms",
                        networkMonitor.getActiveType(), remaining[0], pendingResetType,
                        deferred);

                if (deferred < TimeUnit.SECONDS.toMillis(90)) {
                    primaryChangeTask = TaskScheduler.INSTANCE.scheduleAfter(this, TimeUnit.MILLISECONDS.toMillis(500));
                }
                else {
                    final ConnectionType typeToReset = pendingResetType;
                    resetHandlersMatching(true, new Converter2<TcpHandler, Boolean>() {
                        @Override
                        public Boolean func(TcpHandler handler) {
                            return (handler.getConnectionType() == typeToReset &&
                                    (handler.getListener() == null || handler.getListener().getRequestStartTime() < primaryChangeTime));
                        }
                    });
                    primaryChangeTask = null;
                    pendingResetType = null;
                }
            } else {
                LOGGER.warn("Primary change to {}: no more {} handlers to check",networkMonitor.getActiveType(), pendingResetType);
            }
        }
    }

    /** Return {@code true} if the packet should be deferred. */
    private boolean deferIfOverloaded(IPPacket clientPacket, TcpPacket tcpPacket, Map<Integer,TcpHandler> handlerMap) {
        // Returns false at once when deferral is disabled, without sampling memory.
        if (!deferredConfig.isDeferPackets()) {
            return false;
        }

        // Samples memory at most every 500 ms. The result is the change in handler-limit
        // adjustment, nonzero only when a new sample moved it.
        long adjustment = adjustMemoryLimits();

        // Log if there's an issue
        if (Platform.isPacketTunnel() && (adjustment != 0 || System.currentTimeMillis() - lastDeferLog > MINUTE_MS)) {
            lastDeferLog = System.currentTimeMillis();
            Asserts.assertCondition(Platform.isPacketTunnel());
            // When availableMemory is 0, a fresh sample is printed raw instead of formatted.
            String message = "MemAvail=" + (availableMemory == 0 ? getAvailableMemory() : StringUtils.formatBytes(availableMemory)) +
                    " handlers" + (clientPacket.getVersion() == 4 ? "4" : "6") + "=" + handlerMap.size() + "/max=" + getHandlerLimit() +
                    " deferred=" + deferredPackets.size();
            LOGGER.warn("PT memory: {}", message);
            if ((adjustment != 0) && Asserts.isDebug()) {
                vpnBase.postFormattedNotification(21, "PT memory", message, true, false);
            }
        }

        final int port = tcpPacket.getSrcPort();
        synchronized (deferredPackets) {
            // Do we need to defer a new packet?
            boolean defer = false;
            // Only a SYN for a port with no handler is deferred, and only when the map already
            // holds more than the limit. With limit 25 and 26 handlers, a SYN from port 50000 to a
            // remote destination is queued with deadline now plus the deferral delay. It is not
            // queued again if that port is already waiting.
            if (tcpPacket.hasFlags(TcpPacket.FLAG_SYN) && handlerMap.get(port) == null && handlerMap.size() > getHandlerLimit()) {
                if (isRemoteDestination(clientPacket) && !deferredByPort.containsKey(port)) {
                    final DeferredPacket packet = new DeferredPacket(clientPacket, tcpPacket, System.currentTimeMillis() + getDeferralDelay());
                    deferredPackets.offer(packet);
                    deferredByPort.put(port, packet);
                    defer = true;
                }
            }

            // A packet for a port that is already deferred replaces the deferred one.
            if (!defer && deferredByPort.containsKey(port)) {
                LOGGER.warn("Deferred packet: resent on port={} but already deferred", port);
                final DeferredPacket previousPacket = deferredByPort.get(port);
                if (previousPacket != null) {
                    // The replacement keeps the old deadline and queue position, so a resent SYN
                    // does not push its connection further back. A changed sequence number is
                    // logged as an error, but the packet is still replaced.
                    final DeferredPacket newPacket = new DeferredPacket(clientPacket, tcpPacket, previousPacket.getDeadline());
                    final long oldSeq = previousPacket.getSegment().getSeq();
                    final long newSeq = newPacket.getSegment().getSeq();
                    if (oldSeq == newSeq) {
                        LOGGER.debug("Deferred packet: Replaced deferred, port={} oldSeq={} newSeq={}", port, oldSeq, newSeq);
                    }
                    else {
                        LOGGER.error("Deferred packet: Replaced deferred, port={} seq changed (old={} new={})", port, oldSeq, newSeq);
                    }
                    deferredPackets.set(deferredPackets.indexOf(previousPacket), newPacket);
                    deferredByPort.put(port, newPacket);
                    defer = true;
                }
                else {
                    LOGGER.error("Deferred packet: Didn't find packet for port {}", port);
                }
            }
            return defer;
        }
    }

    /**
     * Lists id:idle pairs only for handlers whose getLastDirection is null, for example
     * "[3:120,7:900], total: 2". The trailing comma is removed before the total is appended.
     */
    private String describeHandlers(Map<Integer, TcpHandler> uidTcpHandlerMap) {
        StringBuilder results = new StringBuilder();

        int total = 0;

        results.append('[');
        for (TcpHandler tcpHandler : uidTcpHandlerMap.values()) {
            if (tcpHandler.getLastDirection() != null) {
                continue;
            }

            total++;
            results.append(tcpHandler.getId()).append(':').append(tcpHandler.getIdleMillis()).append(',');
        }
        if (results.toString().endsWith(",")) {
            results.deleteCharAt(results.toString().length() - 1);
        }
        results.append("], total: ").append(total);

        return results.toString();
    }

    public int getHandlerCount() {
        // Sums both map sizes without taking handlersLock.
        return ipv4Handlers.size() + ipv6Handlers.size();
    }

    @Override
    public void onPrimaryConnectionChanged(final ConnectionType newPrimary) {
        // Does nothing unless the BOND_SWITCH_RESETHANDLERS setting is on. Any pending check is
        // cancelled first. A switch to WIFI schedules nothing. Any other primary sets WIFI as the
        // type to reset, records the time and schedules run() after 2000 ms. In both cases every
        // UDP reader gets a time-exceeded notice on the scheduler.
        if (vpnContext.getSettings().getBooleanValue(SettingKey.BOND_SWITCH_RESETHANDLERS)) {
            synchronized (primaryLock) {
                if (primaryChangeTask != null && !primaryChangeTask.cancel()) {
                    LOGGER.warn("Error cancelling previous primary change started at {}", primaryChangeTime);
                }

                if (newPrimary == ConnectionType.WIFI) {
                    LOGGER.warn("Primary change back to WIFI, skip resetting CELLULAR handlers");
                    primaryChangeTask = null;
                } else {
                    // WIFI is the only non-null value ever stored in pendingResetType.
                    pendingResetType = ConnectionType.WIFI;
                    primaryChangeTime = System.currentTimeMillis();

                    LOGGER.warn("Resetting handlers on primary change to {}: toReset={} numhandlers={}/{}", newPrimary, pendingResetType, ipv4Handlers.size(), ipv6Handlers.size());

                    primaryChangeTask = TaskScheduler.INSTANCE.scheduleAfter(this, 2000);
                }
            }

            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    stopAllUdpReaders();
                }
            });
        }
    }

    protected int getHandlerLimit() {
        // Base limit plus the current memory adjustment. With a base of 100, it ranges from 25
        // under the heaviest memory pressure to 1100 with plenty of memory.
        return deferredConfig.getConcurrentHandlerLimit() + handlerLimitAdjustment;
    }

    protected long getDeferralDelay() {
        // Base delay plus the memory adjustment. With a base of 4000 ms, it is 6000, 4000, 2000 or
        // 0 ms across the four memory bands.
        return deferredConfig.getDeferralDelayMS() + deferralAdjustment;
    }

    /** Check the current memory state and adjust the handler limit and deferral delay. */
    long adjustMemoryLimits() {
        // Bands are tried in order and the first match wins. With base limit 100 and delay 4000
        // ms: below the range end, the limit drops 75 and the delay rises 2000. Below the range
        // start, the limit drops 50. Below the range start plus 500 KB, the limit drops 25 and the
        // delay falls 2000. Otherwise the limit rises 1000 and the delay becomes 0. The return
        // value is the new adjustment minus the old one, for example 1000 − (−50) = 1050.
        boolean updated = false;
        final long now = System.currentTimeMillis();
        if (System.currentTimeMillis() - lastMemoryCheck > TimeUnit.MILLISECONDS.toMillis(500)) {
            lastMemoryCheck = now;
            updated = true;
        }

        final long oldAdjustment = handlerLimitAdjustment;
        if (updated) {
            availableMemory = getAvailableMemory();

            dnsReader.setAvailableMemory(availableMemory);

            if (availableMemory < globalConfig.getPacketTunnel().getLowMemoryAvailableRangeEnd()) {
                handlerLimitAdjustment = -(deferredConfig.getConcurrentHandlerLimit()*3/4);
                deferralAdjustment = (deferredConfig.getDeferralDelayMS() / 2);
            } else if (availableMemory < globalConfig.getPacketTunnel().getLowMemoryAvailableRangeStart()) {
                handlerLimitAdjustment = -(deferredConfig.getConcurrentHandlerLimit()/2);
                deferralAdjustment = 0;
            } else if (availableMemory < globalConfig.getPacketTunnel().getLowMemoryAvailableRangeStart() + 500*1024) {
                handlerLimitAdjustment = -(deferredConfig.getConcurrentHandlerLimit()/4);
                deferralAdjustment = -(deferredConfig.getDeferralDelayMS() / 2);
            } else {
                handlerLimitAdjustment = 1000;
                deferralAdjustment = -(deferredConfig.getDeferralDelayMS());
            }

            LOGGER.info("Available {}KB adjustment={}/{} handlers={}/{}",
                    availableMemory / 1024,
                    handlerLimitAdjustment,
                    deferralAdjustment,
                    ipv4Handlers.size(),
                    ipv6Handlers.size());
        }

        return handlerLimitAdjustment - oldAdjustment;
    }

    protected long getAvailableMemory() {
        // Long.MAX_VALUE always lands in the top band of adjustMemoryLimits. Subclasses may
        // override this with a measurement.
        return Long.MAX_VALUE;
    }

    /**
     * Holds a deferred SYN as both the IP packet and its parsed segment, plus the time after which
     * drainDeferredPackets may dispatch it ahead of any free handler room.
     */
    private static class DeferredPacket {
        private final long deadline;
        private final IPPacket packet;
        private final TcpPacket segment;

        public DeferredPacket(IPPacket packet, TcpPacket segment, long deadline) {
            this.packet = packet;
            this.segment = segment;
            this.deadline = deadline;
        }

        public long getDeadline() {
            return deadline;
        }

        public IPPacket getPacket() {
            return packet;
        }

        public TcpPacket getSegment() {
            return segment;
        }

        public boolean isReady() {
            // Strictly after the deadline, so a packet is not ready during the deadline
            // millisecond itself.
            return System.currentTimeMillis() > deadline;
        }
    }

    /**
     * Keeps one counter per StatType, indexed by ordinal. toString prints each counter as
     * NAME=count in enum order, for example "TCP=5 UDP=2 ICMP=0 ...".
     */
    private static class PacketStats {
        final long[] counters = new long[PacketStats.StatType.values().length];

        public PacketStats() {
        }

        public void record(StatType identifier) {
            counters[identifier.ordinal()]++;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (StatType value : StatType.values()) {
                builder.append(value.name()).append("=").append(counters[value.ordinal()]).append(" ");
            }
            return builder.toString();
        }

        static enum StatType {
            TCP,
            UDP,
            ICMP,
            TCP_DROPPED,
            UDP_DNS,
            UDP_OTHER,
            UDP_DROPPED,
            UDP_BLOCKED,
            ICMP_DROPPED
        }
    }
}
