/*
 * Builds the VpnController by constructing an AuthManager from every supplied collaborator.
 * createVpnController does no work of its own and keeps no state, so each call yields a new
 * AuthManager.
 */
package app.bootstrap.factory;

import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.crypto.CryptoHelperAPI;

import app.account.lookup.AuthenticatorFactory;
import app.account.lookup.VpnController;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.auth2.AuthManager;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.capture.AuthMarker;
import app.dns.resolver.DnsResolverManager;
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
import crash.reporting.ReportSink;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import net.jalreria.socket.OutsideProtocolManager;

public class ProcessorFactory {
    public static VpnController createVpnController(final SettingsStore2 store, final Feature info,
                                                 final Service2 provider, final VpnBase dispatcher,
                                                 final ValidationListener sender, final DeviceInfo deviceInfo,
                                                 final ReportSink reporter, final HostVerifier verifier,
                                                 final DnsResolverManager resolverManager, final DnsResolver resolver,
                                                 final AbstractConnectionManager connectionManger,
                                                 final CacheUsageInfo capacity, final RequestExecutor executor,
                                                 final ServiceTag parser, final OutsideProtocolManager protocolManager,
                                                 final CryptoHelperAPI creds, final TimeoutMarker marker,
                                                 final AuthenticatorFactory factory, final ConfigUpdateNotifierAPI notifier,
                                                 final IpCaptureRuleRegistry registry, final SocketHooks storageCapacity,
                                                 final FeatureManager featureManager, final ConfigSource configSource,
                                                 final RootSignals rootSignals, final PostureMonitor monitor,
                                                 final AuthMarker marker2) {
        // All 26 parameters are forwarded, but not in signature order. marker moves up after
        // verifier, and creds comes before protocolManager, so positional edits must follow
        // AuthManager's constructor.
        return new AuthManager(store, info, provider, dispatcher, sender,
                deviceInfo, reporter, verifier, marker, resolverManager, resolver,
                connectionManger, capacity, executor, parser, creds,
                protocolManager, factory, notifier, registry, storageCapacity, featureManager,
                configSource, rootSignals, monitor, marker2);
    }
}
