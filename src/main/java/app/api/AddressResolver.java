/*
 * Interface for checking availability, testing reachability of IPv6 addresses, and mapping IPv4
 * addresses to IPv6, which may throw NotFoundException.
 */
package app.api;

import com.velledex.utilities.exceptions.NotFoundException;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public interface AddressResolver {
    boolean isAvailable();

    boolean canReach(Inet6Address address);

    InetAddress mapToIpv6(Inet4Address address) throws NotFoundException;
}
