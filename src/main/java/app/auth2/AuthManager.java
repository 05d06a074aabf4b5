/*
 * Routes each VPN-controller request to a set of authentication providers built once from global
 * configuration and kept in configuration order. Most setters and event handlers fan out to every
 * provider, and several event handlers then also notify a snapshot of the registered status
 * listeners. Queries either stop at the first provider that matches or merge what all providers
 * report. Session lookups turn a configured provider name into a type and then into a provider;
 * the default session prefers the ZTNA provider while that feature is active, and otherwise the
 * first configured API provider. Outside-protocol state is read from the status object handed in
 * by startSession, and both cached provider names are dropped whenever configuration is reloaded.
 */
package app.auth2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.net.CIDRUtils;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.ConfigurationException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.account.lookup.AuthenticatorFactory;
import app.account.lookup.VpnController;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.ConnectionSettings;
import app.api.NetworkProvider;
import app.api.OutsideConnectionSettings;
import app.api.ReportingPreferences;
import auth.provider.ApiAuthProvider;
import auth.provider.AuthProvider;
import auth.provider.DeeplinkHandler;
import auth.provider.ListenerAuthProvider;
import app.billing.product.DeviceInfo;
import app.billing2.OutsideProtocolStatusApi;
import app.cache.file.AbstractConnectionManager;
import app.cache.store3.ResourceStore;
import app.capture.AuthMarker;
import app.capture.CaptureHandler;
import app.capture.FilterBuilder;
import com.google.common.eventbus.Subscribe;
import app.feature.Feature;
import app.feature.Service2;
import app.feature.validation.ValidationListener;
import app.inject.FeatureManager;
import app.net.base.ServiceTag;
import app.net.tls.CacheMarker;
import app.net.tls.SecureSocketConnector;
import app.net.tls.TimeoutMarker;
import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.Asserts;
import app.settings.BoolValue;
import app.settings.BooleanFlag;
import app.settings.ConnectionTypeHolder;
import app.settings.Converter2;
import app.settings.EnabledState;
import app.settings.FlagHolder;
import app.settings.IpAddressInfo;
import app.settings.IpCaptureRuleRegistry;
import app.settings.NamedStore;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ServiceStateListener;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;
import crash.reporting.ReportSink;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import net.jalreria.socket.OutsideProtocolManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.xbill.DNS.Message;

public class AuthManager
        implements VpnController {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(AuthManager.class.getSimpleName());
    /**
     * Keyed by each provider's config type, not by its configured name, and filled only during
     * construction. Every fan-out walks it in insertion order, and that order decides which
     * provider wins in first-match queries. If two created providers report the same type, the
     * later one replaces the earlier value but keeps the earlier slot.
     */
    public final Map<String, AuthProvider> authenticators = new LinkedHashMap<>();
    public final DeviceInfo networkState;
    public final VpnBase notifier;
    public final GlobalConfig globalConfig;
    public final CryptoHelperAPI cryptoHelper;
    public final OutsideProtocolManager routeHelper;
    /**
     * Guarded by its own monitor. Dispatch code iterates a copy from copyStatusListeners, so
     * callbacks run without the lock and a registration made during dispatch does not disturb the
     * loop.
     */
    public final List<ConnectionSettings> statusListeners = new ArrayList<>();
    public final SettingsStore2 settings;
    public final FeatureManager featureFlags;
    /**
     * Cached configured names, null until first looked up. The config-update callback in the
     * constructor resets both to null, so the next lookup reads configuration again.
     */
    public String ztnaProvider;
    public String apiProvider;
    /**
     * Written only by onEvent(ConnectionTypeHolder), inside its try/finally.
     */
    public boolean dispatchingNetworkEvent;
    /**
     * Both stay null until startSession. While they are null the outside-protocol getters assert
     * and then throw or return false, and setServerHost does nothing.
     */
    public OutsideProtocolStatusApi ztnaStatus;
    public OutsideConnectionSettings statusCallbacks;

    /**
     * The provider map is built first, from the parameters alone, so building it does not depend
     * on any field assigned below. routeHelper is not passed to the factory. globalConfig is
     * captured once here, while getApiProvider and getZtnaProvider read the current configuration
     * on each cache miss.
     */
    public AuthManager(SettingsStore2 settings, Feature feature, Service2 service, VpnBase notifier, ValidationListener listener, DeviceInfo networkState, ReportSink logger, HostVerifier verifier, TimeoutMarker timer, NetworkProvider provider, DnsResolver resolver, AbstractConnectionManager cache, CacheUsageInfo usage, RequestExecutor connector, ServiceTag endpoint, CryptoHelperAPI cryptoHelper, OutsideProtocolManager routeHelper, AuthenticatorFactory authFactory, ConfigUpdateNotifierAPI notifier2, IpCaptureRuleRegistry registry, SecureSocketConnector.SocketHooks socketHooks, FeatureManager featureFlags, ConfigSource configSource, RootSignals rootSignals, PostureMonitor posture, AuthMarker authMarker) {
        initAuthenticators(settings, feature, service, notifier, listener, networkState, logger, verifier, timer, provider, resolver, cache, usage, connector, endpoint, cryptoHelper, authFactory, notifier2, registry, socketHooks, featureFlags, configSource, rootSignals, posture, authMarker);
        this.settings = settings;
        this.notifier = notifier;
        this.networkState = networkState;
        this.globalConfig = MoboConfigInstance.get().getGlobal();
        this.cryptoHelper = cryptoHelper;
        this.routeHelper = routeHelper;
        this.featureFlags = featureFlags;
        // the network resolvers ask this controller whether protection is paused
        provider.setListener(this);
        // This callback is what makes the cached provider names follow configuration changes. The
        // provider map itself is not rebuilt when configuration changes.
        MoboConfigInstance.get(new SimpleCallbackAPI<MoboConfig>() {
            @Override
            public void callback(MoboConfig config) {
                ztnaProvider = null;
                apiProvider = null;
            }
        });
    }

    /**
     * Selects the enabled DNS protocol entry for the level stored under DNS_SAFE_DNS_LEVEL. A
     * NotFoundException from that lookup passes straight to the caller.
     */
    public static DnsProtocolConfig getDnsProtocolConfig(SettingsStore2 settings) throws NotFoundException {
        return MoboConfigInstance.get().getGlobal().getDns().getEnabledConfig(settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
    }

    @Override
    public void enableOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol) {
        OutsideProtocolConfig.OutsideProtocol current = null;

        try {
            // The current protocol comes from the ZTNA status object. Before startSession this
            // asserts and returns without telling any provider.
            current = this.getOutsideProtocol();
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, "No Authenticator configured for outside protocol change: " + e.getMessage());
            return;
        }

        // Providers are told only when the requested protocol differs from the reported one. This
        // method only compares and fans out; it does not write the status object.
        if (current != protocol) {
            logger.warn("OVPN Outside Protocol now {}", protocol);
            Collection<AuthProvider> values = this.authenticators.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                AuthProvider authenticator = (AuthProvider) iterator.next();
                authenticator.onOutsideProtocolChanged(protocol);
            }
        }
    }

    @Override
    public boolean isDispatchingNetworkEvent() {
        return this.dispatchingNetworkEvent;
    }

    @Override
    public void setCaptureEnabled(boolean value) {
        // Each provider's setActive receives the same flag. With no providers nothing happens.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.setActive(value);
        }

    }

    @Override
    public boolean isCaptureEnabled() {
        // True only when every provider is ready, so a single unready provider makes the result
        // false. With an empty map the loop is skipped and the result is true.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            if (!authProvider.isReady()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public CaptureHandler getActiveSession() throws NotFoundException {
        // The provider name comes from the DNS protocol config, not from the ZTNA-or-API choice
        // that getDefaultSession makes. The assertion expects that provider's session to be a
        // FilterBuilder.
        DnsProtocolConfig dnsConfig = getDnsProtocolConfig(this.settings);
        CaptureHandler authSession = this.getSessionByName(dnsConfig.getProvider());

        Asserts.assertCondition(authSession instanceof FilterBuilder);

        return authSession;
    }

    @Override
    public long getProtocolSessionDuration(OutsideProtocolConfig.OutsideProtocol netDuration) {
        return this.routeHelper.getSessionDuration(netDuration);
    }

    @Override
    public long getProtocolSessionBytes(OutsideProtocolConfig.OutsideProtocol protocol) {
        return this.routeHelper.getSessionBytes(protocol);
    }

    @Override
    public CaptureHandler getSessionByName(String providerName) throws NotFoundException {
        // Two-step lookup: the configured name yields an AuthProviderConfig, and that config's
        // type keys the map. An unknown name raises NotFoundException. A known name whose type has
        // no provider, for example because the factory threw NotFoundException in
        // initAuthenticators, raises IllegalStateException instead. Each call asks the provider
        // for a new createAuthenticator result.
        AuthProviderConfig authConfig = this.globalConfig.getAuthProviderConfig(providerName);
        if (authConfig == null) {
            throw new NotFoundException("Provider (" + providerName + ") not configured");
        } else {
            AuthProvider authProvider = this.authenticators.get(authConfig.getType());
            if (authProvider == null) {
                throw new IllegalStateException("Auth config found but factory missing: " + authConfig.getType());
            } else {
                return authProvider.createAuthenticator();
            }
        }
    }

    @Override
    public DeeplinkHandler getRouteFor(String providerName) {
        // With a null name, the first provider that has a deeplink handler wins, and providers
        // without one are skipped. With a name, only providers whose getName matches ignoring case
        // are considered. The first such match that has no handler raises IllegalStateException
        // rather than moving on to the next. If nothing matches, the fallback below is returned,
        // so callers always get a handler, one whose handle throws NotFoundException.
        Collection<AuthProvider> validators = this.authenticators.values();
        Iterator iterator = validators.iterator();

        while (iterator.hasNext()) {
            AuthProvider authValidator = (AuthProvider) iterator.next();
            if (providerName != null && !authValidator.getName().equalsIgnoreCase(providerName)) {
                continue;
            }

            try {
                return authValidator.getDeeplinkHandler();
            } catch (NotFoundException nfe) {
                if (providerName == null) {
                    continue;
                }

                throw new IllegalStateException("No deeplink handler for: " + providerName);
            }
        }

        return new DeeplinkHandler() {
            @Override
            public ResourceStore handle() throws NotFoundException {
                throw new NotFoundException("Deeplink handler not supported");
            }
        };
    }

    @Override
    public void setServerHost(String redirect) {
        // Does nothing until startSession has supplied the callbacks.
        if (this.statusCallbacks != null) {
            this.statusCallbacks.setServerHost(redirect);
        }

    }

    @Override
    public void notifyUpgradeRequired(Object reason) {
        // The four labels come from localized text. The dialog receives the cancel label before
        // the continue label, the reverse of the order they are read here.
        String msgTitle = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifUpgradeRequiredTitle.name());
        String msgText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifUpgradeRequiredMessage.name());
        String cont = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifUpgradeRequiredButtonText.name());
        String skip = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name());
        this.notifier.showUpgradeDialog(reason, msgTitle, msgText, skip, cont);
    }

    @Override
    public boolean usesDefaultRoutes() {
        // True only when the merged route set equals the default routes exactly. getCidrRanges
        // returns that set when Secure is active, when any provider asks for it, or when no
        // provider asks for anything.
        Set<CIDRUtils> cidrs = this.getCidrRanges();
        return cidrs.equals(Constants.getDefaultRoutes());
    }

    @Override
    public void setLocalAddressAndMtu(String localIp, int mtu) throws NotFoundException {
        // Only the default session records the local IP and MTU, not every provider. Fails with
        // NotFoundException when neither a ZTNA nor an API provider is configured.
        CaptureHandler captureHandler = this.getDefaultSession();
        captureHandler.recordPort(localIp, mtu);
    }

    @Override
    public CaptureHandler getDefaultSession() throws NotFoundException {
        String providerName;
        // A ZTNA failure, whether the feature is off or no provider name is configured, falls back
        // to the API provider. If that is also absent, its NotFoundException reaches the caller.
        try {
            providerName = this.getZtnaProvider();
        } catch (NotFoundException e) {
            providerName = this.getApiProvider();
        }

        CaptureHandler authSession = this.getSessionByName(providerName);

        Asserts.assertCondition(authSession instanceof FilterBuilder);

        return authSession;
    }

    @Override
    public CaptureHandler getSessionFor(String authType) throws NotFoundException {
        // Unlike getSessionByName, this keys the map by type directly, with no configuration step
        // in between.
        AuthProvider authValidator = this.authenticators.get(authType);
        if (authValidator == null) {
            throw new NotFoundException("Auth type not found: " + authType);
        } else {
            return authValidator.createAuthenticator();
        }
    }

    public final void initAuthenticators(SettingsStore2 settings, Feature feature, Service2 service, VpnBase notifier, ValidationListener listener, DeviceInfo networkState, ReportSink logger, HostVerifier verifier, TimeoutMarker timer, NetworkProvider provider, DnsResolver resolver, AbstractConnectionManager cache, CacheUsageInfo usage, RequestExecutor connector, ServiceTag endpoint, CryptoHelperAPI cryptoHelper, AuthenticatorFactory authFactory, ConfigUpdateNotifierAPI notifier2, IpCaptureRuleRegistry registry, SecureSocketConnector.SocketHooks socketHooks, FeatureManager featureFlags, ConfigSource configSource, RootSignals rootSignals, PostureMonitor posture, AuthMarker authMarker) {
        // Walks the configured providers in the configuration map's order. A provider whose
        // factory throws NotFoundException is left out silently, which later shows up as
        // IllegalStateException from getSessionByName for that name.
        MoboConfig moboConfig = MoboConfigInstance.get();
        Map<String, AuthProviderConfig> authConfigMap = moboConfig.getGlobal().getAuthProviders();
        Set<Map.Entry<String, AuthProviderConfig>> entries = authConfigMap.entrySet();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, AuthProviderConfig> authEntry = (Map.Entry) iterator.next();

            try {
                AuthProvider authProvider = authFactory.createAuthenticator(authEntry.getKey(), authEntry.getValue(), settings, feature, service, notifier, listener, networkState, logger, verifier, timer, provider, resolver, cache, usage, connector, endpoint, cryptoHelper, notifier2, registry, socketHooks, featureFlags, configSource, rootSignals, posture, authMarker);
                // The key is the type from the created provider's own config, not the
                // configuration entry's key.
                this.authenticators.put(authProvider.getConfig().getType(), authProvider);
            } catch (NotFoundException ignore) {
            }
        }

        AuthManager.logger.debug("Auth:  added {} from {}", this.authenticators, authConfigMap);
    }

    /**
     * Calls op on a new session from each provider in order and returns true at the first true
     * result. With no providers, or if every result is false, it returns false. The loop condition
     * unboxes op's result, so op must never return null. redirectTraffic returns false from op on
     * purpose so that every provider is reached.
     */
    public final boolean anyAuthenticator(Converter2<CaptureHandler, Boolean> op) {
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        Boolean result;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            AuthProvider authenticator = (AuthProvider) iterator.next();
            result = op.func(authenticator.createAuthenticator());
        } while (!result);

        return true;
    }

    /**
     * With bail true, the first non-null result is returned and later providers are not asked.
     * With bail false, every provider is asked and only the last result counts. For example,
     * results 7 then null give null and so NotFoundException, while null then 7 give 7. No
     * providers at all also ends in NotFoundException.
     */
    public final Object findFirstResult(Converter2<CaptureHandler, Object> op, boolean bail) throws NotFoundException {
        Object result = null;

        for (AuthProvider authenticator : this.authenticators.values()) {
            result = op.func(authenticator.createAuthenticator());
            if (bail && result != null) {
                return result;
            }
        }

        if (result == null) {
            throw new NotFoundException("No result from authenticators");
        } else {
            return result;
        }
    }

    public final List<ConnectionSettings> copyStatusListeners() {
        // Copies under the same lock as registerStatusChangeListener, so the caller gets a list it
        // can iterate without holding the lock.
        synchronized (this.statusListeners) {
            return new ArrayList<>(this.statusListeners);
        }
    }

    public final String getApiProvider() throws NotFoundException {
        // Lazily picks the first configured entry whose type equals "API" exactly,
        // case-sensitively, and caches its configured name rather than its type. While no such
        // entry exists, the search runs again on every call.
        if (this.apiProvider == null) {
            Set<Map.Entry<String, AuthProviderConfig>> entries = MoboConfigInstance.get().getGlobal().getAuthProviders().entrySet();
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, AuthProviderConfig> item = (Map.Entry) iterator.next();
                if (item.getValue().getType().equals("API")) {
                    this.apiProvider = item.getKey();
                    break;
                }
            }
        }

        if (this.apiProvider == null) {
            throw new NotFoundException("API authenticator not configured");
        } else {
            return this.apiProvider;
        }
    }

    public int getAuthServerStatus() throws NotFoundException {
        // Before startSession this asserts and then throws, so callers such as setAuthServerStatus
        // must handle NotFoundException.
        if (this.ztnaStatus == null) {
            Asserts.assertWithMessage(false, "Checking getAuthServerStatus when ZtnaStatus is null");
            throw new NotFoundException();
        } else {
            return this.ztnaStatus.getAuthServerStatus();
        }
    }

    public OutsideProtocolConfig.OutsideProtocol getOutsideProtocol() throws NotFoundException {
        if (this.ztnaStatus == null) {
            Asserts.assertWithMessage(false, "Checking outsideProtocol when ZtnaStatus is null");
            throw new NotFoundException();
        } else {
            return this.ztnaStatus.getOutsideProtocol();
        }
    }

    public final String getZtnaProvider() throws NotFoundException {
        // The feature flag is checked on every call, so a cached name is ignored while ZTNA is
        // off.
        if (!featureFlags.isZtnaActive()) {
            throw new NotFoundException("ZTNA is not configured");
        }

        if (this.ztnaProvider == null) {
            // The name comes from the ZTNA capture rules. A null there throws below and is looked
            // up again on the next call.
            this.ztnaProvider = MoboConfigInstance.get().getGlobal().getZtna().getCaptureRules().getProvider();
        }

        if (this.ztnaProvider == null) {
            throw new NotFoundException("ZTNA is not configured");
        }

        return this.ztnaProvider;
    }

    @Override
    public boolean redirectTraffic(boolean redirect, ByteBuffer[] byteBuffers, Message[] dnsMessage, boolean[] dropState, Converter2<CaptureHandler.NamePair, Boolean> dnsNames, ConnectionType csc, ConnectionType cdc, IpAddressInfo info, IpAddressInfo dnsLoopback) {
        // Callers must pass exactly one buffer and one DNS message.
        Asserts.assertCondition(byteBuffers.length == 1 && dnsMessage.length == 1);
        // Every authenticator sees the batch; the result tells whether any of them handled it
        final boolean[] respond = new boolean[]{false};
        this.anyAuthenticator(new Converter2<CaptureHandler, Boolean>() {
            @Override
            public Boolean func(CaptureHandler authenticator) {
                // A compound assignment on booleans does not short-circuit, so every authenticator
                // runs its queries even after an earlier one returned true. Returning false keeps
                // anyAuthenticator iterating.
                respond[0] |= authenticator.executeDnsQueriesInParallel(redirect, byteBuffers, dnsMessage, dropState, dnsNames, csc, cdc, info, dnsLoopback);
                return false;
            }
        });
        return respond[0];
    }

    public boolean isOutsideProtocolConnected() throws NotFoundException {
        // Unlike the other status getters, this returns false instead of throwing before
        // startSession. So setOutsideProtocolConnected does not reach its catch on that path and
        // still fans out when asked to connect.
        if (this.ztnaStatus == null) {
            Asserts.assertWithMessage(false, "Checking isOutsideProtocolConnected when ZtnaStatus is null");
            return false;
        } else {
            return this.ztnaStatus.isSessionValid();
        }
    }

    @Override
    public void addExcludedHost(String s) {
        // The same host string goes to every provider, in map order.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            authProvider.addExcludedHost(s);
        }

    }

    public void updateConnectionState(boolean isConnected, boolean xmitAttempt) {
        // Called by onEvent(EnabledState) with isConnected false and the event's enabled flag as
        // xmitAttempt.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            authProvider.updateConnectionState(isConnected, xmitAttempt);
        }

    }

    @Override
    public boolean isAnyProviderDisabled() {
        // True at the first disabled provider. With no providers the result is false.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            if (authProvider.isDisabled()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setAuthServerStatus(int status) {
        int authStatus;
        try {
            // Before startSession this asserts and returns without telling any provider. After
            // that, providers hear only about a status that differs from the reported one.
            authStatus = this.getAuthServerStatus();
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, "No Authenticator configured for auth server status change: " + e.getMessage());
            return;
        }

        if (authStatus != status) {
            logger.warn("OVPN auth server status change {}", status);
            Collection<AuthProvider> values = this.authenticators.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                AuthProvider authProvider = (AuthProvider) iterator.next();
                authProvider.setAuthServerStatus(status);
            }
        }

    }

    @Override
    public void setConnectionCallback(ServiceStateListener lis) {
        // Every provider receives the same listener object.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setConnectionCallback(lis);
        }

    }

    @Override
    public boolean hasDomainCaptureRules() {
        // False when ZTNA is off or no default session exists. The rules come from the default
        // session, which falls back to the API provider when no ZTNA provider name is configured.
        if (this.featureFlags.isZtnaActive()) {
            try {
                CaptureRulesConfig capture = this.getCaptureRulesConfig();
                return capture.hasRulesForDomains();
            } catch (NotFoundException e) {
            }
        }

        return false;
    }

    @Override
    public void setPaused(boolean value) {
        // Each provider receives the pause flag in turn.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setPaused(value);
        }

    }

    @Override
    public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException {
        // These four config getters read from the default session only, while the matching setters
        // below write to every provider.
        return this.getDefaultSession().getCaptureRulesConfig();
    }

    @Override
    public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException {
        return this.getDefaultSession().getDnsCaptureConfig();
    }

    @Override
    public OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException {
        return this.getDefaultSession().getOpenVpnServersConfig();
    }

    @Override
    public OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol protocol) throws NotFoundException {
        return this.getDefaultSession().getOutsideProtocolConfig(protocol);
    }

    @Override
    public void setOutsideProtocolConnected(boolean isConnected) {
        boolean networkState;
        try {
            // Compares against the status object and fans out only on a change. Before
            // startSession the status reads as false, so only a request to connect is passed on.
            networkState = this.isOutsideProtocolConnected();
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, "No Authenticator configured for outside protocol connection change: " + e.getMessage());
            return;
        }

        if (networkState != isConnected) {
            logger.warn("OVPN Outside Protocol connection change, isConnected={}", isConnected);
            Collection<AuthProvider> values = this.authenticators.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                AuthProvider item = (AuthProvider) iterator.next();
                item.setOutsideProtocolConnected(isConnected);
            }
        }

    }

    @Override
    public void setStateHandler(CacheMarker handler) {
        // Every provider receives the same handler.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setHandler(handler);
        }

    }

    @Override
    public void resolveAddresses(SimpleCallbackAPI<List<InetAddress>> callback) {
        // The same callback object is handed to every provider in turn.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.resolveAddresses(callback);
        }

    }

    @Override
    public void flushDns(boolean enabled, SimpleCallbackAPI<Void> callback) {
        // Each provider's setEnabledAsync receives the flag and the same callback object.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setEnabledAsync(enabled, callback);
        }

    }

    @Override
    public boolean isReachable(InetSocketAddress dstAddr) {
        // True as soon as any provider's isBlocked accepts the address. False with no providers.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            if (item.isBlocked(dstAddr)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isHostBlocked(String dstHost) {
        // True as soon as any provider's isDomainBlocked accepts the host. False with no
        // providers.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            if (item.isDomainBlocked(dstHost)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void sendActivationInvite(String email, final SimpleCallbackAPI<ActivationInviteResponse> callback) {
        // Only the first provider in map order receives the invite. With no providers, the
        // callback is not invoked here.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();
        if (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            CaptureHandler session = authProvider.createAuthenticator();
            authProvider.sendActivationInvite(email, callback);
        }

    }

    @Override
    public boolean isEnabled() {
        // With no providers, the answer comes from the VPN or device mode settings. Otherwise it
        // is true if any provider's session reports the outside protocol enabled.
        if (this.authenticators.isEmpty()) {
            return FilterBuilder.isVpnOrDeviceMode(this.settings, this.featureFlags);
        } else {
            return this.anyAuthenticator(new Converter2<CaptureHandler, Boolean>() {
                @Override
                public Boolean func(CaptureHandler authenticator) {
                    return authenticator.isOutsideProtocolEnabled();
                }
            });
        }
    }

    @Override
    @Subscribe
    public void onEvent(NamedStore event) {
        // Store events go to each provider in order; status listeners are not told.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.onStoreEvent(event);
        }

    }

    @Override
    public Set<CIDRUtils> getCidrRanges() {
        // When Secure is active, the default routes are returned without asking any provider.
        Set<CIDRUtils> defaultRouteSet = Constants.getDefaultRoutes();
        if (this.featureFlags.isSecureActive()) {
            logger.warn("DCP enabled, forcing default routes");
            return defaultRouteSet;
        } else {
            Set<CIDRUtils> ranges = new HashSet<>();
            Collection<AuthProvider> values = this.authenticators.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                AuthProvider authenticator = (AuthProvider) iterator.next();
                Set<CIDRUtils> requested = authenticator.createAuthenticator().getCidrRanges();
                // A provider asking for exactly the default routes overrides the union, and later
                // providers are not asked.
                if (requested.equals(defaultRouteSet)) {
                    logger.warn("{} forcing default routes", authenticator.getConfig().getType());
                    return defaultRouteSet;
                }

                ranges.addAll(requested);
            }

            logger.debug("Routes from authProviders{}: {}", this.authenticators.values(), ranges);
            return ranges.isEmpty() ? defaultRouteSet : ranges;
        }
    }

    @Override
    public void addReportingListener(ReportingPreferences listener) {
        // Only ListenerAuthProvider instances receive the listener; other providers are passed
        // over.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            if (authenticator instanceof ListenerAuthProvider) {
                ListenerAuthProvider item = (ListenerAuthProvider) authenticator;
                item.addListener(listener);
            }
        }

    }

    @Override
    public boolean checkDnsQuery(boolean redirect, Map<String, InetHelper.DnsQueryType> queryType, IpAddressInfo localRespAddresses, int dstPrt, Message[] dnsMessages) {
        // Providers are asked in order, and the first whose sendResponses returns true ends the
        // walk. Later providers never see those messages.
        return this.anyAuthenticator(new Converter2<CaptureHandler, Boolean>() {
            @Override
            public Boolean func(CaptureHandler authenticator) {
                return authenticator.sendResponses(redirect, queryType, localRespAddresses, dstPrt, dnsMessages);
            }
        });
    }

    @Override
    public void registerStatusChangeListener(ConnectionSettings listener) {
        synchronized (this.statusListeners) {
            // The list accepts duplicates, so registering one listener twice means it is called
            // twice per event.
            this.statusListeners.add(listener);
        }
    }

    /**
     * This supplies the status and callbacks that the outside-protocol getters,
     * setAuthServerStatus, setOutsideProtocolConnected and setServerHost depend on. Before it is called they assert, throw or do
     * nothing.
     */
    @Override
    public void startSession(OutsideProtocolStatusApi status, OutsideConnectionSettings statusCallback) {
        this.ztnaStatus = status;
        this.statusCallbacks = statusCallback;
    }

    @Override
    public void setCaptureRulesConfig(CaptureRulesConfig capture) {
        // Every provider receives the same rules object.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setCaptureRulesConfig(capture);
        }

    }

    @Override
    public void setDnsCaptureConfig(DnsCaptureConfig resolvers) throws UnknownHostException {
        // If a provider throws UnknownHostException, the loop stops and later providers keep their
        // previous config.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setDnsCaptureConfig(resolvers);
        }

    }

    @Override
    public void setOpenVpnServersConfig(OpenVpnServersConfig capture) {
        // Every provider receives the same servers config.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider item = (AuthProvider) iterator.next();
            item.setOpenVpnServersConfig(capture);
        }

    }

    @Override
    public void setOutsideProtocolConfig(OutsideProtocolConfig outsideProtocolConfig) {
        try {
            // The config goes onto the default session first, then a route context is created for
            // its protocol with this controller. With no default session, the method asserts and
            // does neither.
            CaptureHandler session = this.getDefaultSession();
            session.setOutsideProtocolConfig(outsideProtocolConfig);
            this.routeHelper.createAndAddContext(outsideProtocolConfig.getProtocol(), session, this.cryptoHelper, this, this.networkState);
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, e.getMessage());
        }

    }

    @Override
    public String getLocalAddress() throws NotFoundException, ConfigurationException {
        // While the route helper has an active context, the address is withheld and
        // ConfigurationException is raised. Otherwise the address comes from the default session.
        if (this.routeHelper.hasActiveContext()) {
            throw new ConfigurationException("Wait for local IP override");
        } else {
            CaptureHandler session = this.getDefaultSession();
            return session.getLocalAddress();
        }
    }

    @Override
    public CaptureHandler getSessionForAddress(InetSocketAddress remoteAddress) throws NotFoundException {
        // Returns a new session from the first provider that captures the address. With no match
        // it throws NotFoundException.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            if (authenticator.isAddressCaptured(remoteAddress)) {
                return authenticator.createAuthenticator();
            }
        }

        throw new NotFoundException("Not an authenticated destination");
    }

    @Override
    public void addOutsideConnectionListener(OutsideConnectionSettings success) {
        // Only ApiAuthProvider instances receive the listener; other providers are passed over.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            if (authenticator instanceof ApiAuthProvider) {
                ApiAuthProvider item = (ApiAuthProvider) authenticator;
                item.addListener(success);
            }
        }

    }

    @Override
    public int getMtuOverride() throws NotFoundException, ConfigurationException {
        // ZTNA being off is checked first and gives NotFoundException. An active route context is
        // checked second and gives ConfigurationException.
        if (!this.featureFlags.isZtnaActive()) {
            logger.debug("ZTNA is not enabled, no MTU override by OPC");
            throw new NotFoundException("ZTNA disabled, no MTU override");
        } else if (this.routeHelper.hasActiveContext()) {
            throw new ConfigurationException("Wait for MTU override");
        } else {
            // Keeps the smallest override reported by any authenticator
            final Integer[] leastPort = new Integer[]{null};
            // Example: ports 1400, none, then 1300 give leastPort 1400, then 1400 returned for the
            // missing one, then 1300, so the result is 1300. If the last provider has no override
            // and none before it did, or there are no providers, findFirstResult itself throws
            // NotFoundException.
            this.findFirstResult(new Converter2<CaptureHandler, Object>() {
                @Override
                public Integer func(CaptureHandler authenticator) {
                    try {
                        int port = authenticator.getPort();
                        if (leastPort[0] == null || port < leastPort[0]) {
                            leastPort[0] = port;
                        }

                        return port;
                    } catch (NotFoundException e) {
                        // An authenticator with no override returns the minimum so far, null if there
                        // is none yet. It is skipped for the minimum and does not stop the scan.
                        return leastPort[0];
                    }
                }
            }, false);
            if (leastPort[0] == null) {
                throw new NotFoundException("No MTU override");
            } else {
                return leastPort[0];
            }
        }
    }

    @Override
    public boolean isLocalAddress(InetSocketAddress dstAddr) {
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            if (authProvider.isLocalAddress(dstAddr)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isBlockedAddress(InetSocketAddress dstAddr) {
        // True, and logged as a blocked destination, as soon as any provider's isTrusted accepts
        // the address. False with no providers.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            if (authProvider.isTrusted(dstAddr)) {
                logger.warn("Blocked destination: {}", dstAddr);
                return true;
            }
        }

        return false;
    }

    @Override
    public void disconnect(SimpleCallbackAPI<Void> callback) {
        // The same callback object is handed to every provider's disconnect.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authProvider = (AuthProvider) iterator.next();
            authProvider.disconnect(callback);
        }

    }

    @Override
    @Subscribe
    public void onEvent(ConnectionTypeHolder event) {
        // The flag is what isDispatchingNetworkEvent reports. It is true only while a network-type event is
        // being fanned out, and finally clears it even if a handler throws.
        this.dispatchingNetworkEvent = true;

        try {
            // Providers are told first, then each listener in a snapshot receives the new
            // connection type.
            Collection<AuthProvider> values = this.authenticators.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                AuthProvider authProvider = (AuthProvider) iterator.next();
                authProvider.onSessionEvent(event);
            }

            List<ConnectionSettings> listeners = this.copyStatusListeners();
            Iterator listenerIterator = listeners.iterator();

            while (listenerIterator.hasNext()) {
                ConnectionSettings listener = (ConnectionSettings) listenerIterator.next();
                listener.setConnectionType(event.getConnectionType());
            }
        } finally {
            this.dispatchingNetworkEvent = false;
        }

    }

    @Override
    @Subscribe
    public void onEvent(NetworkTrafficRedirectingState event) {
        // Forwarded to providers only; status listeners are not notified of this event.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.onNetworkTrafficRedirectingStateChange(event);
        }

    }

    @Override
    @Subscribe
    public void onEvent(BoolValue event) {
        // Providers get onNetworkEvent first, then each listener in the snapshot receives the
        // event value as the hotspot flag.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.onNetworkEvent(event);
        }

        List<ConnectionSettings> listeners = this.copyStatusListeners();
        Iterator listenerIterator = listeners.iterator();

        while (listenerIterator.hasNext()) {
            ConnectionSettings statusListener = (ConnectionSettings) listenerIterator.next();
            statusListener.setHotspotEnabled(event.getValue());
        }

    }

    @Override
    @Subscribe
    public void onEvent(BooleanFlag event) {
        // Providers get onCommandEvent first, then each listener in the snapshot receives the
        // event value as the other-VPN flag.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.onCommandEvent(event);
        }

        List<ConnectionSettings> listeners = this.copyStatusListeners();
        Iterator listenerIterator = listeners.iterator();

        while (listenerIterator.hasNext()) {
            ConnectionSettings statusListener = (ConnectionSettings) listenerIterator.next();
            statusListener.setOtherVpnEnabled(event.getValue());
        }

    }

    @Override
    @Subscribe
    public void onEvent(FlagHolder event) {
        // Providers get onStateEvent first, then each listener in the snapshot receives the
        // event's enabled flag as the captive state.
        Collection<AuthProvider> values = this.authenticators.values();
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            AuthProvider authenticator = (AuthProvider) iterator.next();
            authenticator.onStateEvent(event);
        }

        List<ConnectionSettings> listeners = this.copyStatusListeners();
        Iterator listenerIterator = listeners.iterator();

        while (listenerIterator.hasNext()) {
            ConnectionSettings statusListener = (ConnectionSettings) listenerIterator.next();
            statusListener.setCaptive(event.getEnabled());
        }

    }

    @Override
    @Subscribe
    public void onEvent(EnabledState event) {
        // No provider event method is called here. Instead every provider's connection state is
        // updated with isConnected false, and the listeners in the snapshot receive the enabled
        // flag as on-net.
        this.updateConnectionState(false, event.isEnabled());
        List<ConnectionSettings> listeners = this.copyStatusListeners();
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ConnectionSettings statusListener = (ConnectionSettings) iterator.next();
            statusListener.setOnNet(event.isEnabled());
        }

    }
}
