/*
 * Watches blocked-connection callbacks and asks the UpdateController to apply DISABLE_IPV6 when an
 * IPv6 destination looks unusable. onBlockedConnection combines two tests. The first is a "network
 * unreachable" ConnectException over a VPN tunnel. If that fails, a reachability probe through the
 * ConnectivityChecker runs for IPv6 addresses. The other ServiceCallbacks methods do nothing, and
 * isActive returns false.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.icmp.ConnectivityChecker;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import dns.transport.HttpResponse;

import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.slf4j.Logger;

/**
 * Handler for IPv6 fallback upon blocked connections
 */
public class Ipv6FallbackHandler implements ServiceCallbacks {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(Ipv6FallbackHandler.class.getSimpleName());

    public final UpdateController clientController;
    public final DeviceInfo clientContext;
    public final ConnectivityChecker addressChecker;

    public Ipv6FallbackHandler(final UpdateController clientController,
                               final DeviceInfo clientContext, final ConnectivityChecker addressChecker) {
        this.clientController = clientController;
        this.clientContext = clientContext;
        this.addressChecker = addressChecker;
    }

    /**
     * Casts without checking, so the address must be an InetSocketAddress; onBlockedConnection
     * only calls it for one. IPv4 addresses return false without a probe.
     */
    public final boolean shouldDisableIpv6(final ConnectionType type, final SocketAddress address) {
        final InetAddress inetAddress = ((InetSocketAddress) address).getAddress();
        if (inetAddress instanceof Inet6Address) {
            boolean unreachable = false;
            try {
                unreachable = !addressChecker.isReachable(type, inetAddress);
            } catch (final NotFoundException e) {
                // A NotFoundException from the probe counts as reachable, so it never leads to
                // disabling IPv6.
                unreachable = false;
            }
            return unreachable;
        }

        return false;
    }

    /**
     * True only when all of these hold: e is a ConnectException, the tunnel type is VPN, the
     * message names an unreachable network, and the address is an IPv6 InetSocketAddress. For
     * example, "connect failed: ENETUNREACH" to an IPv6 address over VPN gives true; the same
     * failure to an IPv4 address gives false.
     */
    public final boolean isIpv6VpnUnreachable(final SocketAddress address, final Exception e) {
        return e instanceof ConnectException
                && TunnelType.VPN.equals(clientContext.getTunnelType())
                && isNetworkUnreachableMessage(e.getMessage())
                && address != null
                && address instanceof InetSocketAddress
                && ((InetSocketAddress)address).getAddress() instanceof Inet6Address;
    }

    public final boolean isNetworkUnreachableMessage(final String message) {
        // A null message counts as not matching instead of throwing.
        return message != null && (message.contains("ENETUNREACH") || message.contains("Network is unreachable"));
    }

    @Override
    public void onBlockedConnection(final ConnectionType type, SocketAddress address, Exception e) {
        // The message check runs first; the reachability probe runs only if it fails, and only for
        // an InetSocketAddress.
        final boolean shouldDisableIpv6 = isIpv6VpnUnreachable(address, e)
                || (address instanceof InetSocketAddress && shouldDisableIpv6(type, address));
        if(shouldDisableIpv6) {
            logger.warn("Error connecting to {}: {}", address, e);
            // Runs for every qualifying blocked connection; nothing here suppresses repeated
            // calls.
            clientController.applyAction(UpdateController.NetworkAction.DISABLE_IPV6);
        }
    }

    @Override
    public void offer(HttpResponse currentEvent) {
        // do nothing
    }

    @Override
    public void onWarning(Exception e) {
        // do nothing
    }

    @Override
    public void onFailure(Exception e) {
        // do nothing
    }

    @Override
    public void onLog(int level, String string1, String message, String string3) {
        // do nothing
    }

    @Override
    public void setEnabled(final boolean enabled) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onConfigUpdated(final FenraNixDetectionConfig fenraNixDetectionConfig) {

    }
}
