package app.settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The usable local addresses of one network: at most one IPv4 and one IPv6 address (the first
 * non-loopback, non-link-local one of each family found), either of which may be missing.
 */
public class IpAddressInfo {

    /** Told when a network's addresses change. */
    public interface Callback2 {
        void onAddressesChanged(IpAddressInfo addresses);
    }

    public final InetAddress ipv4Address;
    public final InetAddress ipv6Address;

    public IpAddressInfo(InetAddress ipv4Address, InetAddress ipv6Address) {
        this.ipv4Address = ipv4Address;
        this.ipv6Address = ipv6Address;
    }

    /** Picks the first usable address of each family from the given ones. */
    public static IpAddressInfo of(Collection<InetAddress> addresses) {
        InetAddress v4 = null;
        InetAddress v6 = null;
        for (InetAddress address : addresses) {
            if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
                continue;
            }
            if (v4 == null && address instanceof Inet4Address) {
                v4 = address;
            } else if (v6 == null && address instanceof Inet6Address) {
                v6 = address;
            }
        }
        return new IpAddressInfo(v4, v6);
    }

    public InetAddress getIpv4Address() {
        return ipv4Address;
    }

    public InetAddress getIpv6Address() {
        return ipv6Address;
    }

    public boolean hasIpv4Address() {
        return ipv4Address != null;
    }

    public boolean hasIpv6Address() {
        return ipv6Address != null;
    }

    public boolean hasAddress() {
        return hasIpv4Address() || hasIpv6Address();
    }

    /** The addresses held, as text. */
    public String[] getAllAddresses() {
        List<String> out = new ArrayList<>(2);
        if (ipv4Address != null) {
            out.add(ipv4Address.getHostAddress());
        }
        if (ipv6Address != null) {
            out.add(ipv6Address.getHostAddress());
        }
        return out.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return "IpAddressInfo{ipv4=" + ipv4Address + ", ipv6=" + ipv6Address + '}';
    }
}
