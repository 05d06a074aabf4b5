/*
 * Declares what DNS handlers and resolvers need from the packet-level network layer: capturing
 * packets, creating UDP readers and DNS handlers, writing raw or built IP packets, route and
 * address checks, and reacting to connectivity, pause and restart requests.
 * ConfiguredDnsHandlerFactory creates handlers through createDnsHandler, and DohHandler writes
 * each outgoing DNS answer through the builder form of write.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.api.SystemStatsTracker;
import app.capture.CaptureHandler;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.icmp.packet.IpPacketBuilder;
import app.net.icmp.packet.TcpPacket;
import app.settings.IpAddressInfo;
import app.settings.SettingsStore2;
import app.vpn.control.CacheStatusStore;
import net.melroro.ConnectionDispatcher;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Set;

public interface NetworkService
{

    void capture(IPPacket packet, ByteBuffer data);


    void capture(IPPacket packet, TcpPacket response);


    /**
     * Creates a UdpChannelReader for the given addresses
     */
    UdpChannelReader createUDPReader(InetSocketAddress localAddress,
                                     InetSocketAddress remoteAddress);


    long getLastTcpActivityTimestamp();


    boolean isDnsProtocolSupported(InetHelper.DnsProtocol protocol);


    /**
     * ConfiguredDnsHandlerFactory passes its DcpRequestRouter for the ProxyConnectionFactory
     * parameter, and its capture handler, which may be null, as authProvider.
     */
    DnsHandler createDnsHandler(InetHelper.DnsProtocol dnsProtocol, ConnectionType connectionType,
                                InetSocketAddress localAddress,
            InetSocketAddress remoteAddress,
                                CacheStatusStore cacheStatusStore,
            ProxyConnectionFactory requestRouter,
                                ConnectionDispatcher dispatcher,
            DnsHandlerListener listener,
            SystemStatsTracker stats,
            DnsProtocolConfig config,
            CaptureHandler authProvider,
            SettingsStore2 settings,
            ConnectionManager connectionManager);


    long write(ByteBuffer out) throws IOException;

    /**
     * DohHandler passes a UDPHeader already built for the payload and calls this while holding its
     * lock, since the header instance is shared per address family.
     */
    long write(IpPacketBuilder builder, ByteBuffer out) throws IOException;

    long write(IpPacketBuilder builder, ByteBuffer out, long seq) throws IOException;


    boolean hasMatchingRoute(InetAddress serverAddress);

    void onConnected(ConnectionType connectionType);

    void pause(boolean pause);

    void onConnectionChange(ConnectionType connectionType, boolean isConnected);

    void restartService(String reason, boolean force);

    void restartService(String reason, long delay, boolean force, boolean updateUi);

    /**
     * getValidAddressOrThrow is the non-deprecated form and reports a missing address with
     * NotFoundException.
     */
    @Deprecated
    IpAddressInfo getValidAddress(boolean ipv6Enabled, ConnectionType connectionType);

    IpAddressInfo getValidAddressOrThrow(boolean ipv6Enabled, ConnectionType connectionType) throws NotFoundException;

    boolean isVpnInterfaceEstablished();

    void handleIncompatibleForegroundApps(ProxyController connectionContext);

    void onConnectivity(ConnectionType activeInterface);

    void onNoConnectivity(ConnectionType activeInterface);

    void onDns64PrefixesDiscovered(Set<Inet6Address> prefixes, ConnectionType connectionType);
}
