package app.dns.resolver;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The host side of VpnService.Builder for every test (robolectric.properties): the addresses,
 * routes and DNS servers the app gives are kept as given, and establish() hands the app one end of
 * a pair of connected loopback UDP sockets standing in for the tun: as a tun, a read gives one
 * packet (datagram) and a write sends one; the other end (the device's) is in {@link #tun}.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The device's end of the tun established last. */
    public static volatile DatagramChannel tun;
    /** The engine's end of that tun, kept from collection (which would close its descriptor). */
    static volatile DatagramChannel engineEnd;
    /** The builder that established the tun last. */
    public static volatile ShadowVpnServiceBuilder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();

    @RealObject
    VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        return addAddress(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        return addRoute(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        return addDnsServer(address.getHostAddress());
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        established = this;
        return new ParcelFileDescriptor(newTun());
    }

    /** A new socket pair: the device's end goes to {@link #tun}, the engine's descriptor is returned. */
    public static FileDescriptor newTun() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        engineEnd = DatagramChannel.open().bind(loopback);
        tun = DatagramChannel.open().bind(loopback);
        tun.connect(engineEnd.getLocalAddress());
        engineEnd.connect(tun.getLocalAddress());
        java.lang.reflect.Method getFd = Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD");
        getFd.setAccessible(true);
        return (FileDescriptor) getFd.invoke(engineEnd);
    }
}
