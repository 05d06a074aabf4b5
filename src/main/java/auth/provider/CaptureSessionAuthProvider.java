package auth.provider;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.DnsResolver;
import app.account.lookup.VpnController;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.capture.AuthMarker;
import app.capture.BaseAuthenticator;
import app.capture.CaptureHandler;
import app.capture.ConfigProvider;
import app.capture.DcpAuthenticator;
import app.capture.DisabledCaptureHandler;
import app.capture.DnsAuthenticator;
import app.capture.FilterBuilder;
import app.capture.StandardCaptureHandler;
import app.inject.FeatureManager;
import app.net.tls.CacheMarker;
import app.net.tls.HttpHelper;
import app.settings.BoolValue;
import app.settings.BooleanFlag;
import app.settings.ConnectionTypeHolder;
import app.settings.FlagHolder;
import app.settings.NamedStore;
import app.settings.SettingsStore2;
import app.vpn.control.ServiceStateListener;
import app.vpn.control.VpnBase;
import dns.transport.Headers;
import dns.transport.HttpRequest2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The auth provider of one config entry: its capture session (the FilterBuilder kind its type
 * names) around the capture-config provider AuthenticatorRegistry gave for the type. Readiness
 * and enablement are the config provider's; the session answers which destinations and domains
 * are captured or blocked and holds the capture configs AuthManager fans out.
 */
public class CaptureSessionAuthProvider implements AuthProvider {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(CaptureSessionAuthProvider.class.getSimpleName());

    public final String name;
    public final AuthProviderConfig config;
    public final ConfigProvider configProvider;
    public final DeeplinkHandler deeplinkHandler;
    public final FilterBuilder session;
    /** Capture on/off (AuthManager.setCaptureEnabled). */
    public volatile boolean active = true;
    /** Off while the user turned the provider off (flushDns(false)). */
    public volatile boolean enabled = true;
    /** Set while the VPN is paused (AuthManager.setPaused): nothing is captured. */
    public volatile boolean paused;
    public volatile boolean outsideProtocolConnected;
    public volatile boolean transmitAllowed = true;
    public volatile int authServerStatus;
    public volatile OutsideProtocolConfig.OutsideProtocol outsideProtocol;
    public volatile CacheMarker handler;

    public CaptureSessionAuthProvider(String name, AuthProviderConfig config, ConfigProvider configProvider,
                                      DeeplinkHandler deeplinkHandler, SettingsStore2 store, DnsResolver dnsService,
                                      FeatureManager featureManager, NetworkProvider networkProvider,
                                      ConnectionMonitor connectionMonitor, VpnBase dispatcher, AuthMarker marker) {
        this.name = name;
        this.config = config;
        this.configProvider = configProvider;
        this.deeplinkHandler = deeplinkHandler;
        String type = config.getType();
        if (configProvider instanceof DisabledCaptureHandler) {
            this.session = new StandardCaptureHandler(this, (DisabledCaptureHandler) configProvider, store, dnsService,
                    featureManager, networkProvider, connectionMonitor, dispatcher);
        } else if ("DCP".equalsIgnoreCase(type)) {
            this.session = new DcpAuthenticator(this, configProvider, store, dnsService, featureManager,
                    networkProvider, connectionMonitor, dispatcher);
        } else if ("DNS".equalsIgnoreCase(type)) {
            this.session = new DnsAuthenticator(this, configProvider, store, dnsService, featureManager,
                    networkProvider, connectionMonitor, dispatcher, marker);
        } else {
            this.session = new BaseAuthenticator(this, configProvider, store, dnsService, featureManager,
                    networkProvider, connectionMonitor, dispatcher);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AuthProviderConfig getConfig() {
        return config;
    }

    @Override
    public CaptureHandler createAuthenticator() {
        return session;
    }

    @Override
    public DeeplinkHandler getDeeplinkHandler() throws NotFoundException {
        if (deeplinkHandler == null) {
            throw new NotFoundException("No deeplink handler: " + name);
        }
        return deeplinkHandler;
    }

    @Override
    public boolean isReady() {
        return configProvider.isReady();
    }

    /** True while the provider is off (the service reports it as "authProviderDisabled"). */
    @Override
    public boolean isDisabled() {
        return !enabled || !configProvider.isEnabled();
    }

    @Override
    public void setActive(boolean active) {
        LOGGER.debug("{}: capture active={}", name, active);
        this.active = active;
    }

    @Override
    public void updateConnectionState(boolean isConnected, boolean xmitAttempt) {
        this.transmitAllowed = xmitAttempt;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setOutsideProtocolConnected(boolean outsideProtocolConnected) {
        this.outsideProtocolConnected = outsideProtocolConnected;
    }

    @Override
    public void setHandler(CacheMarker handler) {
        this.handler = handler;
    }

    /** The session's DNS health changed; the config listeners learn of it. */
    @Override
    public void onDnsHealthChanged(boolean isGood) {
        LOGGER.debug("{}: DNS good={}", name, isGood);
        configProvider.notifyConfigChanged();
    }

    @Override
    public void onOutsideProtocolChanged(OutsideProtocolConfig.OutsideProtocol protocol) {
        this.outsideProtocol = protocol;
    }

    @Override
    public void setAuthServerStatus(int authServerStatus) {
        this.authServerStatus = authServerStatus;
    }

    /** A host excluded from capture goes onto the proxy bypass list. */
    @Override
    public void addExcludedHost(String excludedHost) {
        session.addProxyBypass(excludedHost);
    }

    @Override
    public void setConnectionCallback(ServiceStateListener listener) {
        configProvider.onEvent(listener);
    }

    /** The tunnel's local address (the override the outside protocol set), when there is one. */
    @Override
    public void resolveAddresses(SimpleCallbackAPI<List<InetAddress>> callback) {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            addresses.add(InetAddress.getByName(session.getLocalAddress()));
        } catch (NotFoundException | UnknownHostException e) {
            LOGGER.debug("{}: no local address: {}", name, e.getMessage());
        }
        callback.callback(addresses);
    }

    @Override
    public void setEnabledAsync(boolean enabled, SimpleCallbackAPI<Void> callback) {
        this.enabled = enabled;
        callback.callback(null);
    }

    @Override
    public void disconnect(SimpleCallbackAPI<Void> callback) {
        session.stop();
        callback.callback(null);
    }

    /**
     * The account service of the provider's web API (its requestinvite call) sends the activation
     * invitation to the address; without an API address, or on any answer but 200, it is refused.
     */
    @Override
    public void sendActivationInvite(String email, SimpleCallbackAPI<VpnController.ActivationInviteResponse> callback) {
        try {
            URL url = config.getApi().getUrl(AuthProviderConfig.Calls.REQUEST_ACTIVATION_INVITE);
            byte[] body = new JSONObject().put("email", email).toString().getBytes(StandardCharsets.UTF_8);
            HttpRequest2 request = new HttpRequest2("POST", url.toString(), null, body);
            request.getHeaders().add(Headers.Name2.HOST, url.getHost());
            request.getHeaders().add(Headers.Name2.CONTENT_TYPE, "application/json");
            int code = HttpHelper.executeRequest(HttpHelper.openConnection(url, "POST", 0), request)
                    .getStatusLine().getStatusCode();
            callback.callback(new VpnController.ActivationInviteResponse(code == 200,
                    code == 200 ? null : new IOException("Activation invite refused: " + code)));
        } catch (NotFoundException | IOException | ParseException | JSONException e) {
            LOGGER.warn("{}: activation invite not sent: {}", name, e.getMessage());
            callback.callback(new VpnController.ActivationInviteResponse(false, e));
        }
    }

    @Override
    public boolean isAddressCaptured(InetSocketAddress address) {
        return active && !paused && address.getAddress() != null
                && session.hasRule(address.getAddress(), address.getPort());
    }

    /** A block page address learned from a blocking DNS answer. */
    @Override
    public boolean isBlocked(InetSocketAddress address) {
        if (address.getAddress() == null) {
            return false;
        }
        String ip = address.getAddress().getHostAddress();
        synchronized (session.blockPageIpsByDomain) {
            for (Set<String> ips : session.blockPageIpsByDomain.values()) {
                if (ips.contains(ip)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isDomainBlocked(String host) {
        return session.blockedDomains.contains(host) || session.isHostBlocked(host);
    }

    /** The tunnel's own local address. */
    @Override
    public boolean isLocalAddress(InetSocketAddress address) {
        try {
            return address.getAddress() != null
                    && address.getAddress().equals(InetAddress.getByName(session.getLocalAddress()));
        } catch (NotFoundException | UnknownHostException e) {
            return false;
        }
    }

    @Override
    public boolean isTrusted(InetSocketAddress address) {
        return session.isAddressAllowed(address);
    }

    @Override
    public void setCaptureRulesConfig(CaptureRulesConfig config) {
        session.setCaptureRulesConfig(config);
    }

    @Override
    public void setDnsCaptureConfig(DnsCaptureConfig config) throws UnknownHostException {
        session.setDnsCaptureConfig(config);
    }

    @Override
    public void setOpenVpnServersConfig(OpenVpnServersConfig config) {
        session.setOpenVpnServersConfig(config);
    }

    @Override
    public void onStoreEvent(NamedStore event) {
        LOGGER.debug("{}: store {}", name, event.getName());
    }

    @Override
    public void onSessionEvent(ConnectionTypeHolder event) {
        LOGGER.debug("{}: network {}", name, event.getConnectionType());
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState event) {
        LOGGER.debug("{}: redirecting {}", name, event);
    }

    @Override
    public void onNetworkEvent(BoolValue event) {
        LOGGER.debug("{}: network event {}", name, event.getValue());
    }

    @Override
    public void onCommandEvent(BooleanFlag event) {
        LOGGER.debug("{}: command event {}", name, event.getValue());
    }

    @Override
    public void onStateEvent(FlagHolder event) {
        LOGGER.debug("{}: state event {}", name, event.getEnabled());
    }

    @Override
    public String toString() {
        return name + "(" + config.getType() + ")";
    }
}
