/*
 * Feature status for the OPTIMIZE feature. The base class is built with the config, controller,
 * settings, monitor and VPN base, and this class keeps the ConnectionGate itself. getFeatureStatus
 * refines the base result by checking whether any optimization is enabled for the current network
 * state.
 */
package app.inject;

import app.api.ConnectionSettings;
import app.billing2.BaseFeatureStatus;
import app.billing2.ProfileStatusApi;
import app.account.lookup.VpnController;
import app.status.StatusItem;
import app.cache.file.ConnectionMonitor;
import app.vpn.control.VpnBase;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingsStore2;

public class ProxyFeatureGate extends BaseFeatureStatus implements
        ProfileStatusApi, ConnectionSettings {

    public ProxyFeatureGate(final FeatureManager config, final VpnController featureManager,
                          final SettingsStore2 settings, final ConnectionMonitor metricServiceManager, final ConnectionGate proxyManager,
                          final VpnBase agentService) {
        super(Feature.OPTIMIZE, config, featureManager, settings, metricServiceManager, agentService);
        this.connectionGate = proxyManager;
    }

    @Override
    public StatusItem.StatusState getFeatureStatus() {

        // A non-null override wins outright, and neither the base class nor the connection gate is
        // consulted.
        if (featureStatusOverride != null) {
            return featureStatusOverride;
        } else {
            StatusItem.StatusState status = super.getFeatureStatus();
            // A DISABLED status from the base class is returned unchanged. Any other status is
            // checked against the gate: for example, ACTIVE with no optimization enabled for the
            // current network becomes INACTIVE, while ACTIVE with one enabled stays ACTIVE.
            if (status != StatusItem.StatusState.DISABLED) {
                final ConnectionTypeInfo connectionTypeInfo = config.getNetworkState();
                // The network state is read from config on every call, so the result follows the
                // current connection type rather than a cached one.
                if (!connectionGate.isAnyOptimizationEnabledFor(connectionTypeInfo)) {
                    status = StatusItem.StatusState.INACTIVE;
                }
            }
            return status;
        }
    }

    public final ConnectionGate connectionGate;

}
