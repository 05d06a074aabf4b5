/*
 * Specialises AuthProviderFactory by choosing the ConfigProvider that matches the configured auth
 * type before delegating to the base implementation. createProvider resolves that provider from
 * AuthenticatorRegistry. It then calls super.createProvider with the provider twice: once directly
 * and once wrapped in a SupplierProvider.
 */
package app.bootstrap.factory;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.exceptions.NotFoundException;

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
import agent.console.DnsResolver;
import auth.provider.AuthProvider;
import auth.provider.AuthProviderFactory;
import auth.provider.AuthenticatorRegistry;
import crash.reporting.ReportSink;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;

public class PartnerAuthFactory extends AuthProviderFactory {

    @Override
    public AuthProvider createProvider(final String partnerId, final AuthProviderConfig authConfig,
                                       final SettingsStore2 store, final Feature info,
                                       final Service2 provider, final VpnBase dispatcher,
                                       final ValidationListener sender, final DeviceInfo deviceInfo,
                                       final ReportSink reporter, final HostVerifier verifier,
                                       final TimeoutMarker marker, final NetworkProvider networkProvider,
                                       final DnsResolver dnsService, final ConnectionMonitor connectionMonitor,
                                       final CacheUsageInfo capacity, final RequestExecutor executor,
                                       final ServiceTag parser, final CryptoHelperAPI creds, final ConfigUpdateNotifierAPI notifier,
                                       final IpCaptureRuleRegistry registry, final SocketHooks storageCapacity,
                                       final FeatureManager featureManager, final ConfigSource configSource,
                                       final RootSignals rootSignals, final PostureMonitor monitor,
                                       final AuthMarker marker2) throws NotFoundException {

        // The type string from authConfig selects the authenticator. The same eight collaborators
        // used by the untyped lookup elsewhere are passed along.
        final ConfigProvider configProvider = AuthenticatorRegistry.getAuthenticatorByType(authConfig.getType(),
                notifier, registry, store, deviceInfo, parser, dnsService, configSource, dispatcher);

        // The base call takes a different argument list. notifier, registry, storageCapacity and
        // configSource are not forwarded, and configProvider plus a SupplierProvider built from it
        // are inserted. SupplierProvider ignores the provider it receives and returns a
        // MockResourceStore from handle().
        return super.createProvider(partnerId, authConfig, store, info, provider,
                configProvider, dispatcher, sender, deviceInfo, reporter, verifier, marker, networkProvider,
                dnsService,
                connectionMonitor, capacity, executor, new SupplierProvider(configProvider), parser, creds,
                featureManager, rootSignals, monitor, marker2);
    }
}
