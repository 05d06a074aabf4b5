/*
 * Records which IP versions a network offers and, once set, whether IPv4 and IPv6 routes exist.
 * The route flags stay null until set, and their getters throw NotFoundException before then.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

public class RouteState {
    public final boolean ipv4;
    public final boolean ipv6;
    public ConnectionType connType;
    public Boolean ipv4Route;
    public Boolean ipv6Route;

    public RouteState(boolean ipv4, boolean ipv6, ConnectionType connType) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.connType = connType;
    }

    /**
     * Compares rs1's IPv6 route flag with rs2's IPv6 availability flag. Example: rs1 with
     * ipv6Route true and rs2 built with ipv6 true match; if rs1's route flag was never set, this
     * throws.
     */
    public static boolean routesMatch(RouteState rs1, RouteState rs2) throws NotFoundException {
        return rs1.getIpv6Route() == rs2.isIpv6();
    }

    public boolean isIpv4() {
        return ipv4;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public ConnectionType getConnType() {
        return connType;
    }

    public void setConnType(ConnectionType connType) {
        this.connType = connType;
    }

    public void setIpv4Route(boolean ipv4Route) {
        this.ipv4Route = ipv4Route;
    }

    public void setIpv6Route(boolean ipv6Route) {
        this.ipv6Route = ipv6Route;
    }

    public boolean getIpv4Route() throws NotFoundException {
        if(ipv4Route == null) throw new NotFoundException("Not yet initialized");
        return ipv4Route;
    }

    public boolean getIpv6Route() throws NotFoundException {
        if(ipv6Route == null) throw new NotFoundException("Not yet initialized");
        return ipv6Route;
    }

    @Override
    public String toString() {
        return "[connType="+ connType +" ipv4="+ ipv4 +" ipv6="+ ipv6+ " ipv4Route="+ ipv4Route +" ipv6Route="+ ipv6Route +"]";
    }
}
