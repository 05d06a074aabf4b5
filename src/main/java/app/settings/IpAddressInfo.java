package app.settings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The IPv4 and IPv6 address of one network interface (either may be missing).
 */
public class IpAddressInfo {

  /**
   * Told when the addresses of an interface change.
   */
  public interface Callback2 {
  }

  private final InetAddress ipv4Address;
  private final InetAddress ipv6Address;

  public IpAddressInfo(InetAddress ipv4Address, InetAddress ipv6Address) {
    this.ipv4Address = ipv4Address;
    this.ipv6Address = ipv6Address;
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

  /**
   * The addresses as text, IPv4 first.
   */
  public String[] getAllAddresses() {
    List<String> out = new ArrayList<String>();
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
    return "IpAddressInfo{v4=" + ipv4Address + ", v6=" + ipv6Address + "}";
  }
}
