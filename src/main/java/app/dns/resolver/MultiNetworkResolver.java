/*
 * Keeps one DNS64-aware resolver per network, Wi-Fi and cellular, and sends resolution, network
 * and listener calls either to both or to the one for a connection type. When a request socket is
 * bound, the destination is translated for the chosen network. An IPv6 address with a known DNS64
 * prefix is unwrapped to its IPv4, and an IPv4 the network cannot route is mapped to a synthesized
 * IPv6. A plain IPv6 that cannot be routed makes the bind try the other network.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.account.lookup.VpnController;
import app.api.AddressResolver;
import app.cache.file.AbstractConnectionManager;
import app.inject.FeatureManager;
import app.net.connection.PassThroughHandler;
import app.net.connection.ProxyController;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.NetworkRedirectListener;
import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.BondingManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class MultiNetworkResolver extends BondingManager implements DnsResolverManager, NetworkRedirectListener {

    /**
     * Slot 0 holds the Wi-Fi resolver and slot 1 the cellular one; getResolver indexes it by
     * ConnectionType ordinal.
     */
    public DnsResolver resolvers[];
    public FeatureManager config;

    public MultiNetworkResolver(SettingsStore2 storage, AbstractConnectionManager connectionManager, FeatureManager config, ScanCallback scanCallback, ResolverFactory resolverFactory) {
        super(storage, connectionManager, scanCallback);
        Asserts.assertWithMessage(!Platform.isApple(), "Only non-apple platforms use default ResolverFactory");
        this.config = config;

        // Because resolvers is indexed by ordinal, reordering the enum would hand out the wrong
        // network's resolver; this assertion catches that at construction.
        Asserts.assertCondition(ConnectionType.WIFI.ordinal() == 0 && ConnectionType.CELLULAR.ordinal() == 1);


        resolvers = new DnsResolver[]{
                new Dns64Synthesizer(ConnectionType.WIFI, this, storage, connectionManager, config, resolverFactory),
                new Dns64Synthesizer(ConnectionType.CELLULAR, this, storage, connectionManager, config, resolverFactory)
        };
    }

    @Override
    public void init(SettingKey key, NetworkService networkService) {
        for (DnsResolver resolver : resolvers) resolver.init(key, networkService);
    }

    /**
     * Map address to the correct connection type
     */
    public InetSocketAddress translateAddress(InetSocketAddress address, ConnectionType type) throws InvalidInputException {
        // Returns an address with the original port whose host the type's resolver can route.
        // Example: a destination on port 443 carrying a known DNS64 prefix becomes its embedded
        // IPv4 on 443 if Wi-Fi can route it, or else the resolver's synthesized IPv6 on 443.
        InetAddress netInetAddress = address.getAddress();

        if((netInetAddress instanceof Inet6Address)) {
            Inet6Address netInet6Address = (Inet6Address) netInetAddress;
            // The prefix is checked against every resolver, so an address synthesized on one
            // network is still unwrapped when used on the other.
            if (hasDns64Prefix(netInet6Address)) netInetAddress = InetHelper.extractIpv4(netInet6Address);

        }

        DnsResolver resolver = getResolver(type);

        if(resolver.isRoutable(netInetAddress)) {
            return new InetSocketAddress(netInetAddress, address.getPort());
        } else if (netInetAddress instanceof Inet6Address) {
            // Only an IPv6 destination without a recognised prefix gets here; bindForRequest
            // catches this and tries the other network.
            throw new InvalidInputException("Real ipv6 "+ netInetAddress +" not supported by "+ type);
        } else {
            LOG.debug("DNS64: updating addr {}/{} for {}", address, netInetAddress, type);
            try {
                InetAddress ipv6 = resolver.mapToIpv6((Inet4Address)netInetAddress);
                Asserts.assertCondition(ipv6 instanceof Inet6Address);
                return new InetSocketAddress(ipv6, address.getPort());
            } catch (NotFoundException e) {
                LOG.warn("DNS64: cannot update addr {} for {}: {}", address, type, e.getMessage());
                return address;
            }
        }
    }
    
    /**
     * True when any resolver's canReach accepts the address; this serves as the DNS64-prefix test.
     */
    public final boolean hasDns64Prefix(Inet6Address ipv6) {
        for(DnsResolver resolver : resolvers) {
            if(resolver.canReach(ipv6)) return true;
        }

        return false;
    }

    @Override
    public DnsResolver getResolver(ConnectionType type) throws InvalidInputException {
        // Mobile types are checked first and all share the cellular resolver; a type that is
        // neither mobile nor Wi-Fi is rejected.
        if(ConnectionTypeInfo.isMobileType(type)) {
            return resolvers[ConnectionType.CELLULAR.ordinal()];
        } else if(type == ConnectionType.WIFI) {
            return resolvers[ConnectionType.WIFI.ordinal()];
        } else {
            throw new InvalidInputException("Unsupported connection type "+ type);
        }
    }

    @Override
    public DnsResolver getDefaultResolver() throws NotFoundException {
        // The active type comes from the superclass; an unsupported type is turned into
        // NotFoundException, so callers see that there is no default.
        try {
            return getResolver(getActiveType());
        } catch (InvalidInputException e) {
            throw new NotFoundException(e);
        }
    }

    @Override
    public void setNetwork(NetworkService networkService) {
        for(DnsResolver resolver : resolvers) resolver.setNetwork(networkService);
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState newState) {
        // resolvers stays null until the constructor body runs after super(...), so a notification
        // that arrives earlier is skipped.
        if (resolvers != null) for (DnsResolver resolver : resolvers) resolver.onNetworkTrafficRedirectingStateChange(newState);
        
    }

    @Override
    public AddressResolver getNetworkInfo() throws NotFoundException {
        return getDefaultResolver();
    }

    @Override
    public void stop() {
        for(DnsResolver resolver : resolvers) resolver.stop();
    }

    @Override
    public void setListener(VpnController listener) {
        for(DnsResolver resolver : resolvers) resolver.setCallbackHandler(listener);
    }
    
    @Override
    public AddressResolver getNetworkInfoForType(ConnectionType type) throws InvalidInputException {
        return getResolver(type);
    }

    @Override
    public ConnectionType bindForRequest(PassThroughHandler https, InetSocketAddress[] locals2, ProxyController controller) throws IOException {
        // The superclass binds the socket and picks the network; the rest adjusts locals2[0] for
        // that network, rewriting the caller's array in place, and calls the hook only if the
        // destination changed.
        ConnectionType type = super.bindForRequest(https, locals2, controller);

        try {
            InetSocketAddress newAddr = translateAddress(locals2[0], type);
            if(!newAddr.equals(locals2[0])) {
                locals2[0] = newAddr;
                onBindFallback(locals2[0], type, https);
            }
        } catch (InvalidInputException e) {
            // This path expects a plain IPv6 destination the chosen network cannot route. Example:
            // such a destination on Wi-Fi that the cellular resolver can route is rebound to
            // cellular, and CELLULAR is returned.
            Asserts.assertCondition(!hasDns64Prefix((Inet6Address) locals2[0].getAddress()));
            ConnectionType other = type == ConnectionType.WIFI ? ConnectionType.CELLULAR : ConnectionType.WIFI;
            boolean bound = false;
            try {
                bound = getResolver(other).isRoutable(locals2[0].getAddress());
                if(bound) {
                    bound = bindSocketWithMethod(https.createSocketInfo(), other, https.getId());
                    if(bound) {
                        LOG.warn("Bind fallback: id={} {} => {} for dest={}", https.getId(), type, other, locals2[0]);
                        type = other;
                    }
                }
            } catch (InvalidInputException e1) {
                LOG.info("Bind fallback unavailable: other={} addr={}", other, locals2[0]);
            }
            // Both the routability check and the rebind must succeed; otherwise the request fails,
            // and the message names the original type.
            if(!bound) {
                throw new IOException("Bind fallback failed: "+ type+" => "+ other
                        +"for dest="+ locals2[0]);
            } 
        }

        return type;
    }
    
    /**
     * Hook for subclasses, called after the destination was rewritten; an IOException thrown here
     * propagates out of bindForRequest.
     */
    public void onBindFallback(InetSocketAddress newAddr, ConnectionType type, PassThroughHandler https) throws IOException {
        // no-op
    }
}
