/*
 * Chooses the VpnPermissionApi implementation from the global configuration. selectPartner
 * resolves a ConfigProvider and then scans every configured auth provider. If any has type
 * EtpLite, it returns an OffNetClient; otherwise it returns a ProtectionStatus2, built from the
 * same provider and collaborators.
 */
package app.bootstrap.factory;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.MoboConfig;

import app.account.lookup.VpnController;
import app.api.ConfigSource;
import app.billing.product.DeviceInfo;
import app.billing2.VpnPermissionApi;
import app.cache.file.AbstractConnectionManager;
import app.capture.ConfigProvider;
import app.feature.validation.ValidationListener;
import app.inject.FeatureManager;
import app.inject.ProtectionStatus2;
import app.net.base.ServiceTag;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.OffNetClient;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;
import auth.provider.AuthenticatorRegistry;
import crash.reporting.ReportSink;

public class PartnerSelector {

    public static VpnPermissionApi selectPartner(final FeatureManager manager, final ValidationListener sender,
                                                 final VpnController channel, final AbstractConnectionManager connectionManger,
                                                 final ReportSink reporter, final SettingsStore2 store,
                                                 final ConfigUpdateNotifierAPI notifier, final DeviceInfo deviceInfo,
                                                 final ServiceTag parser, final DnsResolver dnsService,
                                                 final ConfigSource configSource, final VpnBase dispatcher,
                                                 final IpCaptureRuleRegistry registry) {
        // The provider is resolved once, before the scan, because both branches need it.
        final ConfigProvider credsFactory = AuthenticatorRegistry.getAuthenticator(
                notifier, registry, store, deviceInfo, parser,
                dnsService, configSource, dispatcher);
        final MoboConfig instance = MoboConfigInstance.get();
        // The loop returns at the first match. With no auth providers configured, the loop body
        // never runs and the fallback below is returned.
        for (AuthProviderConfig config : instance.getGlobal().getAuthProviders().values()) {
            // The comparison ignores case, so "etplite" also matches. Because the literal is the
            // receiver, a null type simply does not match.
            if ("EtpLite".equalsIgnoreCase(config.getType())) {
                return new OffNetClient(manager, sender, channel, credsFactory, store,
                        connectionManger, dispatcher);
            }
        }
        // The argument order differs from OffNetClient's: here the connection manager comes before
        // the credentials factory.
        return new ProtectionStatus2(manager, sender, channel, store, connectionManger,
                credsFactory, dispatcher);
    }
}
