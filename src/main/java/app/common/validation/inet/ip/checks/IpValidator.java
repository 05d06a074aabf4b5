package app.common.validation.inet.ip.checks;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Tells whether a string is an IP address literal (dotted IPv4, or IPv6 text form, optionally in
 * brackets), without any name lookup.
 */
public final class IpValidator {
    private static final IpValidator INSTANCE = new IpValidator();

    public static IpValidator getInstance() {
        return INSTANCE;
    }

    private static InetAddress parse(String ip) {
        if (ip == null || ip.isEmpty()) {
            return null;
        }
        String text = ip.startsWith("[") && ip.endsWith("]") ? ip.substring(1, ip.length() - 1) : ip;
        return InetAddresses.isInetAddress(text) ? InetAddresses.forString(text) : null;
    }

    public boolean isIpv4(String ip) {
        return parse(ip) instanceof Inet4Address && ip.indexOf(':') < 0;
    }

    public boolean isIpv6(String ip) {
        return ip != null && ip.indexOf(':') >= 0 && parse(ip) != null;
    }

    public boolean isIp(String ip) {
        return parse(ip) != null;
    }
}
