/*
 * Builds DNS handlers through the network service and then points each one at a server. When a
 * capture handler is present, its protocol name for the current type becomes the server. If that
 * name is null, a ServerLookupCallback sets the server later, once the VPN controller has resolved
 * addresses. Without a capture handler, the explicit DNS protocol config is used only when the DNS
 * method setting matches EXPLICIT. getType and getPort both prefer the capture handler's answers
 * and fall back to the constructor's protocol and config.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.api.SystemStatsTracker;
import app.auth2.AuthManager;
import app.capture.CaptureHandler;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpRequestRouter;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.CacheStatusStore;
import app.account.lookup.VpnController;
import net.melroro.ConnectionDispatcher;

import java.net.InetSocketAddress;

/**
 * ConfiguredDnsHandlerFactory has enough context information to create handlers and
 * initialize them properly.
 */
public class ConfiguredDnsHandlerFactory implements DnsHandlerFactory
{
    /**
     * Package-private because ServerLookupCallback reads it directly to fetch the protocol name
     * after address resolution. It may be null, and then every method here uses the configured
     * fallbacks.
     */
    final CaptureHandler captureHandler;
    private final InetHelper.DnsProtocol protocol;
    private final NetworkService networkService;
    private final CacheStatusStore cacheStatusStore;
    private final DcpRequestRouter requestRouter;
    private final ConnectionDispatcher dispatcher;
    private final SystemStatsTracker stats;
    private final DnsProtocolConfig config;
    private final SettingsStore2 settings;
    private final VpnController vpnController;

    public ConfiguredDnsHandlerFactory(CaptureHandler captureHandler, InetHelper.DnsProtocol protocol,
        NetworkService networkService, CacheStatusStore cacheStatusStore, DcpRequestRouter requestRouter,
        ConnectionDispatcher dispatcher, SystemStatsTracker stats, DnsProtocolConfig config,
        SettingsStore2 settings, VpnController vpnController)
    {
        this.captureHandler = captureHandler;
        this.protocol = protocol;
        this.networkService = networkService;
        this.cacheStatusStore = cacheStatusStore;
        this.requestRouter = requestRouter;
        this.dispatcher = dispatcher;
        this.stats = stats;
        this.config = config;
        this.settings = settings;
        this.vpnController = vpnController;
    }

    @Override
    public synchronized DnsHandler createHandler(InetSocketAddress localAddress, InetSocketAddress remoteAddress,
            ConnectionManager connector, ConnectionType connectionType, DnsHandlerListener listener)
    {
        // getType() is evaluated here and again below. Each call asks the capture handler afresh
        // rather than reusing a stored type.
        DnsHandler dnsHandler = networkService.createDnsHandler(getType(), connectionType, localAddress, remoteAddress,
            cacheStatusStore, requestRouter, dispatcher, listener, stats, config,
            captureHandler, settings, connector);

        if(captureHandler != null)
        {
            String providerAddress = captureHandler.getProtocolName(getType());

            // A null name leaves the handler without a server when it is returned. The callback
            // sets the server later.
            if(providerAddress != null)
            {
                dnsHandler.setServer(providerAddress);
            }
            else
            {
                // set the server once the addresses have been resolved
                ServerLookupCallback callback = new ServerLookupCallback(this, dnsHandler);
                vpnController.resolveAddresses(callback);
            }
        }
        else if(DnsConfig.DnsMethods.EXPLICIT.matches(settings.getStringValue(SettingKey.DNS_METHOD)))
        {
            // A NotFoundException here is only logged, and the handler is still returned without a
            // server. When neither branch applies, setServer is never called.
            try
            {
                DnsProtocolConfig authProvider = AuthManager.getDnsProtocolConfig(settings);
                dnsHandler.setServer(authProvider.getServer());
            }
            catch(NotFoundException nfe)
            {
                DnsManager.LOGGER.warn("Explicit DnsProtocolConfig not found");
            }
        }

        return dnsHandler;
    }

    @Override
    public int getPort()
    {
        // The capture handler's port wins whenever it has one for the current type.
        if(captureHandler != null)
        {
            try
            {
                // Falls back to the level's port (or the protocol's default) when the capture
                // handler has none for this type.
                return captureHandler.getPortFor(getType());
            }
            catch(NotFoundException nfe)
            {
                // no matching protocol found, fallback to the level's port
                return config != null && config.getPort() > 0 ? config.getPort() : InetHelper.defaultPort(getType());
            }
        }
        else
        {
            // Example: a config with port 0 gives InetHelper.defaultPort(getType()), and a null
            // config gets the same default. A config port of 853 would be returned as is.
            return config != null && config.getPort() > 0 ? config.getPort() : InetHelper.defaultPort(getType());
        }
    }

    @Override
    public InetHelper.DnsProtocol getType()
    {
        try
        {
            // A NotFoundException from the capture handler yields the protocol passed to the
            // constructor, just as a null capture handler does.
            return captureHandler != null ? captureHandler.getDefaultProtocol() : protocol;
        }
        catch(NotFoundException nfe)
        {
            return protocol;
        }

    }
}
