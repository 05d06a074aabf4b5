package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.logger.MelvinorLogger;
import com.velledex.net.CIDRUtils;
import com.velledex.net.packets.IPPacket;
import com.velledex.proxyserver.ManagedByteBuffer;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.api.NetworkProvider;
import app.api.SystemStatsTracker;
import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.TcpPacket;
import app.settings.IpAddressInfo;
import app.settings.SettingsStore2;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tun side of the VPN: a thread reads IP packets from the tun file descriptor and hands each
 * to the packet manager; replies built by the userspace stack are written back to it whole (one
 * write per packet, header and payload together). Also makes the UDP readers and DNS handlers the
 * engine asks for, keeps the routes and local addresses of each network, and passes service
 * requests (pause, restart) on to its host.
 */
public class TunNetworkService implements NetworkService {
    public static final MelvinorLogger LOG = MoboLogger.INSTANCE.getLogger(TunNetworkService.class.getSimpleName());
    public static final int MAX_PACKET_SIZE = 32767;

    /** What the service running the VPN does on the engine's behalf. */
    public interface Host {
        void pause(boolean pause);

        void restartService(String reason, long delay, boolean force, boolean updateUi);

        void handleIncompatibleForegroundApps(ProxyController connectionContext);

        /** The local addresses of the underlying network of the type (the active one for null). */
        IpAddressInfo getLocalAddresses(ConnectionType connectionType) throws NotFoundException;
    }

    /** Told of each packet read from or written to the tun, e.g. a pcap recorder. */
    public interface PacketTap {
        void onUdp(IPPacket packet, ByteBuffer data);

        void onTcp(IPPacket packet, TcpPacket header);
    }

    public final FileDescriptor tun;
    public final FileInputStream tunIn;
    public final FileOutputStream tunOut;
    public final Host host;
    public final SocketManager socketManager;
    public final ProxyController proxyController;
    public final CacheStatusStore cacheStatusStore;
    public final ConnectionInfoManager connectionInfo;
    public final ConnectionManager connectionManager;
    public final NetworkProvider addressResolver;
    public final CaptureHandler captureHandler;
    public final VpnBase vpnBase;
    public final List<CIDRUtils> routes = new CopyOnWriteArrayList<>();
    public final Map<ConnectionType, Set<Inet6Address>> dns64Prefixes = new EnumMap<>(ConnectionType.class);
    public final Set<InetHelper.DnsProtocol> dnsProtocols = new HashSet<>();
    public final Object writeLock = new Object();

    public volatile PacketManager packetManager;
    public volatile PacketTap tap;
    public volatile boolean established;
    public volatile boolean paused;
    public volatile long lastTcpActivity;
    public volatile ConnectionType activeType;
    public Thread reader;

    public TunNetworkService(FileDescriptor tun, Host host, SocketManager socketManager, ProxyController proxyController,
                             CacheStatusStore cacheStatusStore, ConnectionInfoManager connectionInfo,
                             ConnectionManager connectionManager, NetworkProvider addressResolver,
                             CaptureHandler captureHandler, VpnBase vpnBase, Collection<CIDRUtils> routes) {
        this.tun = tun;
        this.tunIn = new FileInputStream(tun);
        this.tunOut = new FileOutputStream(tun);
        this.host = host;
        this.socketManager = socketManager;
        this.proxyController = proxyController;
        this.cacheStatusStore = cacheStatusStore;
        this.connectionInfo = connectionInfo;
        this.connectionManager = connectionManager;
        this.addressResolver = addressResolver;
        this.captureHandler = captureHandler;
        this.vpnBase = vpnBase;
        this.routes.addAll(routes);
        dnsProtocols.add(InetHelper.DnsProtocol.IP);
        dnsProtocols.add(InetHelper.DnsProtocol.DOT);
        dnsProtocols.add(InetHelper.DnsProtocol.DOH);
    }

    /** Starts the engine and the thread reading the tun; registers this as the process's network service. */
    public synchronized void start(PacketManager manager) {
        this.packetManager = manager;
        ResolverContextHolder.setContext(this);
        established = true;
        manager.startManager();
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "tun-reader");
        reader.setDaemon(true);
        reader.start();
        LOG.warn("tun started");
    }

    public synchronized void stop() {
        established = false;
        PacketManager manager = packetManager;
        if (manager != null) {
            manager.stopManager();
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (ResolverContextHolder.context == this) {
            ResolverContextHolder.setContext(null);
        }
        LOG.warn("tun stopped");
    }

    public final void readLoop() {
        byte[] packet = new byte[MAX_PACKET_SIZE];
        while (established) {
            int n;
            try {
                n = tunIn.read(packet);
            } catch (IOException e) {
                if (established) {
                    LOG.error("tun read failed: {}", e.getMessage());
                }
                break;
            }
            // a packet read after stop() (the read blocked while it ran) is dropped
            if (n < 0 || !established) {
                break;
            }
            if (n == 0 || paused) {
                continue;
            }
            ManagedByteBuffer buffer = new ManagedByteBuffer(0, java.util.Arrays.copyOf(packet, n));
            try {
                packetManager.processPacket(buffer);
            } catch (RuntimeException e) {
                LOG.error("packet dropped: {}", e.toString());
            }
        }
        established = false;
    }

    @Override
    public void capture(IPPacket packet, ByteBuffer data) {
        PacketTap t = tap;
        if (t != null) {
            t.onUdp(packet, data);
        }
    }

    @Override
    public void capture(IPPacket packet, TcpPacket response) {
        lastTcpActivity = System.currentTimeMillis();
        PacketTap t = tap;
        if (t != null) {
            t.onTcp(packet, response);
        }
    }

    @Override
    public UdpChannelReader createUDPReader(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        return new UdpChannelReader(MAX_PACKET_SIZE, localAddress, remoteAddress, socketManager,
                UdpChannelReader.allocatePort(), this, cacheStatusStore, connectionInfo, proxyController,
                proxyController.getWorkerRegistry(), captureHandler, connectionManager, addressResolver);
    }

    @Override
    public long getLastTcpActivityTimestamp() {
        return lastTcpActivity;
    }

    @Override
    public boolean isDnsProtocolSupported(InetHelper.DnsProtocol protocol) {
        return dnsProtocols.contains(protocol);
    }

    @Override
    public DnsHandler createDnsHandler(InetHelper.DnsProtocol dnsProtocol, ConnectionType connectionType,
                                       InetSocketAddress localAddress, InetSocketAddress remoteAddress,
                                       CacheStatusStore cacheStatusStore, ProxyConnectionFactory requestRouter,
                                       ConnectionDispatcher dispatcher, DnsHandlerListener listener,
                                       SystemStatsTracker stats, DnsProtocolConfig config, CaptureHandler authProvider,
                                       SettingsStore2 settings, ConnectionManager connectionManager) {
        switch (dnsProtocol) {
            case DOT:
                // AbstractDnsConnection takes its second address as the server it connects to (as
                // DohConnection below), so the server goes second here too.
                return new DotHandler(connectionType, localAddress, remoteAddress, proxyController, this,
                        cacheStatusStore, requestRouter, socketManager, dispatcher, listener, stats, connectionManager,
                        config, authProvider, vpnBase, connectionInfo);
            case DOH:
                // DohConnection's constructor hands its first two addresses to DohHandler as source and
                // destination, so the server goes second.
                return new app.cache.vpn.DohConnection(localAddress, remoteAddress, connectionType, listener, this,
                        connectionManager, connectionInfo, config, authProvider, settings, proxyController,
                        socketManager);
            case IP:
            case NATIVE:
            default:
                return new UdpChannelReader(MAX_PACKET_SIZE, localAddress, remoteAddress, socketManager,
                        UdpChannelReader.allocatePort(), this, cacheStatusStore, connectionInfo, proxyController,
                        connectionManager, connectionType, listener, authProvider, addressResolver);
        }
    }

    /** Writes one whole IP packet: the buffer's bytes from 0 to its limit. */
    @Override
    public long write(ByteBuffer out) throws IOException {
        int length = out.limit();
        synchronized (writeLock) {
            if (out.hasArray()) {
                tunOut.write(out.array(), out.arrayOffset(), length);
            } else {
                byte[] copy = new byte[length];
                out.duplicate().position(0).get(copy);
                tunOut.write(copy);
            }
        }
        return length;
    }

    /** Writes the builder's headers followed by the payload (out from its position to its limit) as one packet. */
    @Override
    public long write(IpPacketBuilder builder, ByteBuffer out) throws IOException {
        ByteBuffer header = builder.getBuffer();
        int headerLength = header.limit();
        int payloadLength = out == null ? 0 : out.remaining();
        byte[] packet = new byte[headerLength + payloadLength];
        header.duplicate().position(0).get(packet, 0, headerLength);
        if (payloadLength > 0) {
            out.duplicate().get(packet, headerLength, payloadLength);
        }
        synchronized (writeLock) {
            tunOut.write(packet);
        }
        return packet.length;
    }

    @Override
    public long write(IpPacketBuilder builder, ByteBuffer out, long seq) throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("tun write seq={}", seq);
        }
        return write(builder, out);
    }

    @Override
    public boolean hasMatchingRoute(InetAddress serverAddress) {
        for (CIDRUtils route : routes) {
            if (route.isInRange(serverAddress)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnected(ConnectionType connectionType) {
        activeType = connectionType;
    }

    @Override
    public void pause(boolean pause) {
        paused = pause;
        if (host != null) {
            host.pause(pause);
        }
    }

    @Override
    public void onConnectionChange(ConnectionType connectionType, boolean isConnected) {
        if (isConnected) {
            activeType = connectionType;
        } else if (activeType == connectionType) {
            activeType = null;
        }
    }

    @Override
    public void restartService(String reason, boolean force) {
        restartService(reason, 0, force, true);
    }

    @Override
    public void restartService(String reason, long delay, boolean force, boolean updateUi) {
        LOG.warn("restart requested: {} delay={} force={}", reason, delay, force);
        if (host != null) {
            host.restartService(reason, delay, force, updateUi);
        }
    }

    @Override
    @Deprecated
    public IpAddressInfo getValidAddress(boolean ipv6Enabled, ConnectionType connectionType) {
        try {
            return getValidAddressOrThrow(ipv6Enabled, connectionType);
        } catch (NotFoundException e) {
            return new IpAddressInfo(null, null);
        }
    }

    @Override
    public IpAddressInfo getValidAddressOrThrow(boolean ipv6Enabled, ConnectionType connectionType) throws NotFoundException {
        if (host == null) {
            throw new NotFoundException("No host network for " + connectionType);
        }
        IpAddressInfo info = host.getLocalAddresses(connectionType);
        if (info == null || !info.hasAddress()) {
            throw new NotFoundException("No address for " + connectionType);
        }
        // without IPv4 the IPv6 address stays: a reader of an IPv4 server reaches it through NAT64
        return ipv6Enabled || !info.hasIpv4Address() ? info : new IpAddressInfo(info.getIpv4Address(), null);
    }

    @Override
    public boolean isVpnInterfaceEstablished() {
        return established;
    }

    @Override
    public void handleIncompatibleForegroundApps(ProxyController connectionContext) {
        if (host != null) {
            host.handleIncompatibleForegroundApps(connectionContext);
        }
    }

    @Override
    public void onConnectivity(ConnectionType activeInterface) {
        activeType = activeInterface;
    }

    @Override
    public void onNoConnectivity(ConnectionType activeInterface) {
        if (activeType == activeInterface) {
            activeType = null;
        }
    }

    @Override
    public void onDns64PrefixesDiscovered(Set<Inet6Address> prefixes, ConnectionType connectionType) {
        synchronized (dns64Prefixes) {
            dns64Prefixes.put(connectionType, new HashSet<>(prefixes));
        }
        LOG.warn("DNS64 prefixes on {}: {}", connectionType, prefixes);
    }
}
