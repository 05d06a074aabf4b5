package auth.provider;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import agent.console.DnsResolver;
import app.account.lookup.AuthenticatorFactory;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.NetworkProvider;
import app.billing.product.DeviceInfo;
import app.cache.file.ConnectionMonitor;
import app.capture.AuthMarker;
import app.capture.ConfigProvider;
import app.feature.Feature;
import app.feature.Service2;
import app.feature.validation.ValidationListener;
import app.inject.FeatureManager;
import app.net.base.ServiceTag;
import app.net.tls.SecureSocketConnector.SocketHooks;
import app.net.tls.TimeoutMarker;
import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import crash.reporting.ReportSink;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;

/**
 * Builds the auth provider for one config entry: the capture-config provider comes from
 * AuthenticatorRegistry by the entry's type, then the provider of that type is made from it.
 * Subclasses may supply a deep link handler (PartnerAuthFactory does).
 */
public class AuthProviderFactory implements AuthenticatorFactory {

    @Override
    public AuthProvider createAuthenticator(String partnerId, AuthProviderConfig authConfig, SettingsStore2 store,
            Feature info, Service2 provider, VpnBase dispatcher, ValidationListener sender, DeviceInfo deviceInfo,
            ReportSink reporter, HostVerifier verifier, TimeoutMarker marker, NetworkProvider networkProvider,
            DnsResolver dnsService, ConnectionMonitor connectionMonitor, CacheUsageInfo capacity, RequestExecutor executor,
            ServiceTag parser, CryptoHelperAPI creds, ConfigUpdateNotifierAPI notifier, IpCaptureRuleRegistry registry,
            SocketHooks socketHooks, FeatureManager featureManager, ConfigSource configSource, RootSignals rootSignals,
            PostureMonitor monitor, AuthMarker marker2) throws NotFoundException {
        return createProvider(partnerId, authConfig, store, info, provider, dispatcher, sender, deviceInfo, reporter,
                verifier, marker, networkProvider, dnsService, connectionMonitor, capacity, executor, parser, creds,
                notifier, registry, socketHooks, featureManager, configSource, rootSignals, monitor, marker2);
    }

    public AuthProvider createProvider(final String partnerId, final AuthProviderConfig authConfig,
                                       final SettingsStore2 store, final Feature info,
                                       final Service2 provider, final VpnBase dispatcher,
                                       final ValidationListener sender, final DeviceInfo deviceInfo,
                                       final ReportSink reporter, final HostVerifier verifier,
                                       final TimeoutMarker marker, final NetworkProvider networkProvider,
                                       final DnsResolver dnsService, final ConnectionMonitor connectionMonitor,
                                       final CacheUsageInfo capacity, final RequestExecutor executor,
                                       final ServiceTag parser, final CryptoHelperAPI creds, final ConfigUpdateNotifierAPI notifier,
                                       final IpCaptureRuleRegistry registry, final SocketHooks socketHooks,
                                       final FeatureManager featureManager, final ConfigSource configSource,
                                       final RootSignals rootSignals, final PostureMonitor monitor,
                                       final AuthMarker marker2) throws NotFoundException {
        final ConfigProvider configProvider = AuthenticatorRegistry.getAuthenticatorByType(authConfig.getType(),
                notifier, registry, store, deviceInfo, parser, dnsService, configSource, dispatcher);
        return createProvider(partnerId, authConfig, store, info, provider, configProvider, dispatcher, sender,
                deviceInfo, reporter, verifier, marker, networkProvider, dnsService, connectionMonitor, capacity,
                executor, null, parser, creds, featureManager, rootSignals, monitor, marker2);
    }

    /**
     * Makes the provider of the config entry's type around its capture-config provider: a
     * CaptureSessionAuthProvider, whose capture session is the engine's kind for the type.
     */
    public AuthProvider createProvider(String partnerId, AuthProviderConfig authConfig, SettingsStore2 store,
                                       Feature info, Service2 provider, ConfigProvider configProvider,
                                       VpnBase dispatcher, ValidationListener sender, DeviceInfo deviceInfo,
                                       ReportSink reporter, HostVerifier verifier, TimeoutMarker marker,
                                       NetworkProvider networkProvider, DnsResolver dnsService,
                                       ConnectionMonitor connectionMonitor, CacheUsageInfo capacity,
                                       RequestExecutor executor, DeeplinkHandler deeplinkHandler, ServiceTag parser,
                                       CryptoHelperAPI creds, FeatureManager featureManager, RootSignals rootSignals,
                                       PostureMonitor monitor, AuthMarker marker2) throws NotFoundException {
        return new CaptureSessionAuthProvider(partnerId, authConfig, configProvider, deeplinkHandler, store,
                dnsService, featureManager, networkProvider, connectionMonitor, dispatcher, marker2);
    }
}
