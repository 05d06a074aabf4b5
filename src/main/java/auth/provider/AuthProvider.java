package auth.provider;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.capture.CaptureHandler;
import app.net.tls.CacheMarker;
import app.settings.BoolValue;
import app.settings.BooleanFlag;
import app.settings.ConnectionTypeHolder;
import app.settings.FlagHolder;
import app.settings.NamedStore;
import app.vpn.control.ServiceStateListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * One configured authentication provider (an entry of the config's auth providers, keyed by its
 * type): it makes the capture session that handles its traffic, answers which destinations and
 * domains it captures, blocks or trusts, takes the config parts and events that AuthManager fans
 * out, and may take activation (deep link) input and account invitations.
 */
public interface AuthProvider {

    String getName();

    AuthProviderConfig getConfig();

    /** The capture session of this provider. */
    CaptureHandler createAuthenticator();

    /**
     * @throws NotFoundException when this provider takes no deep links
     */
    DeeplinkHandler getDeeplinkHandler() throws NotFoundException;

    boolean isReady();

    boolean isDisabled();

    void setActive(boolean active);

    void updateConnectionState(boolean isConnected, boolean xmitAttempt);

    void setPaused(boolean paused);

    void setOutsideProtocolConnected(boolean outsideProtocolConnected);

    void setHandler(CacheMarker handler);

    void onDnsHealthChanged(boolean isGood);

    void onOutsideProtocolChanged(OutsideProtocolConfig.OutsideProtocol protocol);

    void setAuthServerStatus(int authServerStatus);

    void addExcludedHost(String excludedHost);

    void setConnectionCallback(ServiceStateListener listener);

    void resolveAddresses(SimpleCallbackAPI<List<InetAddress>> callback);

    void setEnabledAsync(boolean enabled, SimpleCallbackAPI<Void> callback);

    void disconnect(SimpleCallbackAPI<Void> callback);

    /** Asks the provider's account service to send an activation invitation to the address. */
    void sendActivationInvite(String email, SimpleCallbackAPI<VpnController.ActivationInviteResponse> callback);

    boolean isAddressCaptured(InetSocketAddress address);

    boolean isBlocked(InetSocketAddress address);

    boolean isDomainBlocked(String host);

    boolean isLocalAddress(InetSocketAddress address);

    boolean isTrusted(InetSocketAddress address);

    void setCaptureRulesConfig(CaptureRulesConfig config);

    void setDnsCaptureConfig(DnsCaptureConfig config) throws UnknownHostException;

    void setOpenVpnServersConfig(OpenVpnServersConfig config);

    void onStoreEvent(NamedStore event);

    void onSessionEvent(ConnectionTypeHolder event);

    void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState event);

    void onNetworkEvent(BoolValue event);

    void onCommandEvent(BooleanFlag event);

    void onStateEvent(FlagHolder event);
}
