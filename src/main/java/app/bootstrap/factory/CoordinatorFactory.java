/*
 * Assembles the StatusApi in two steps. It first resolves a ConfigProvider from
 * AuthenticatorRegistry, then passes it with the remaining collaborators to a new
 * FeatureStatusManager. The lookup must come first because its result is a constructor argument.
 */
package app.bootstrap.factory;

import com.velledex.common.config.ConfigUpdateNotifierAPI;

import app.account.lookup.VpnController;
import app.api.ConfigSource;
import app.billing.product.DeviceInfo;
import app.billing2.ConnectionStatusApi;
import app.billing2.NetworkStatusApi;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.ProfileStatusApi;
import app.billing2.VpnPermissionApi;
import app.capture.ConfigProvider;
import app.inject.FeatureManager;
import app.inject.FeatureStatusManager;
import app.net.base.ServiceTag;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.stats.report.StatsSource;
import app.status.StatusApi;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;
import auth.provider.AuthenticatorRegistry;

public class CoordinatorFactory {
    public static StatusApi createStatusApi(final SettingsStore2 store, final FeatureManager manager,
                                              final VpnController channel, final StatsSource statsSource,
                                              final ConfigUpdateNotifierAPI notifier,
                                              final IpCaptureRuleRegistry registry,
                                              final DeviceInfo deviceInfo, final ServiceTag parser,
                                              final DnsResolver dnsService, final ConfigSource configSource,
                                              final VpnBase dispatcher, final OutsideProtocolStatusApi outsidePlus,
                                              final VpnPermissionApi api, final NetworkStatusApi networkStatus,
                                              final ConnectionStatusApi connectionStatus,
                                              final ProfileStatusApi profileStatus) {
        // The lookup uses the notifier, capture-rule registry, store, device info, parser, DNS
        // resolver, config source and dispatcher. The other parameters go only to the manager.
        final ConfigProvider credsFactory = AuthenticatorRegistry.getAuthenticator(
                notifier, registry, store, deviceInfo, parser, dnsService,
                configSource, dispatcher);
        // store and dispatcher reach both the authenticator and the manager, so both share those
        // instances. The constructor's argument order differs from this method's parameter order,
        // so match positions carefully when editing.
        return new FeatureStatusManager(store, manager, dispatcher,
                statsSource, credsFactory, channel, api, outsidePlus,
                networkStatus, connectionStatus, profileStatus);
    }
}
