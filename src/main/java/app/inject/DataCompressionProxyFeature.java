/*
 * Reports the status of the ENCRYPT feature by refining the base feature status with the current
 * network and the data-compression proxy settings. An override value wins outright. Otherwise a
 * non-disabled base status becomes INACTIVE on cellular or with no connection. It becomes
 * ACTIVE_BAD on a non-cellular connection whose proxy config has SSL or forwarding turned off.
 */
package app.inject;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;

import app.account.lookup.VpnController;
import app.api.ConnectionSettings;
import app.billing2.BaseFeatureStatus;
import app.billing2.NetworkStatusApi;
import app.cache.file.ConnectionMonitor;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.status.StatusItem.StatusState;
import app.vpn.control.VpnBase;

public class DataCompressionProxyFeature extends BaseFeatureStatus implements NetworkStatusApi, ConnectionSettings {
    public final DataCompressionProxyManager proxyManager;
    /**
     * Passed together with the settings to getDcpConfig, so the proxy manager can build the config
     * for the current network.
     */
    public final ConnectionGate forwardingSettings;

    public DataCompressionProxyFeature(FeatureManager featureManager,
                                       VpnController vpnController,
                                       SettingsStore2 prefs,
                                       ConnectionMonitor networkConnectionTuple,
                                       DataCompressionProxyManager proxyManager,
                                       ConnectionGate connectionGate,
                                       VpnBase vpnState) {
        super(Feature.ENCRYPT, featureManager, vpnController, prefs, networkConnectionTuple, vpnState);
        this.proxyManager = proxyManager;
        this.forwardingSettings = connectionGate;
    }

    @Override
    public StatusState getFeatureStatus() {
        if (featureStatusOverride != null)
            return featureStatusOverride;

        StatusState status = super.getFeatureStatus();
        // A DISABLED status from the base class is returned unchanged, without looking at the
        // network.
        if (status != StatusState.DISABLED) {
            ConnectionTypeInfo connectionTypeInfo = config.getNetworkState();

            if (!connectionTypeInfo.isCellularConnected() && connectionTypeInfo.isConnected()) {
                DataCompressionProxyForwardingConfig dcpConfig
                        = proxyManager.getDcpConfig(connectionTypeInfo, this.settings, this.forwardingSettings);

                // Both SSL and forwarding must be on. If they are, the base status passes through;
                // for example, ACTIVE_GOOD on Wi-Fi with both flags true stays ACTIVE_GOOD.
                if (!dcpConfig.isUseSSL() || !dcpConfig.isEnableForwarding()) {
                    return StatusState.ACTIVE_BAD;
                }
            } else {
                // cellular or no connection
                status = StatusState.INACTIVE;
            }
        }
        return status;
    }
}
