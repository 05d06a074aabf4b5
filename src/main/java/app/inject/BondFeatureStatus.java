/*
 * Reports the status of the BOND feature, narrowing the base class's status by the current
 * connection type.
 */
package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;

import app.account.lookup.VpnController;
import app.api.ConnectionSettings;
import app.billing2.BaseFeatureStatus;
import app.billing2.ConnectionStatusApi;
import app.cache.file.ConnectionMonitor;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.status.StatusItem;
import app.vpn.control.VpnBase;

public class BondFeatureStatus extends BaseFeatureStatus implements ConnectionStatusApi, ConnectionSettings {

    public BondFeatureStatus(
            FeatureManager prefs,
            VpnController vpnController,
            SettingsStore2 settingsStore,
            ConnectionMonitor connectionMonitor,
            VpnBase vpnBase) {

        super(Feature.BOND, prefs, vpnController, settingsStore, connectionMonitor, vpnBase);
    }

    @Override
    public StatusItem.StatusState getFeatureStatus() {
        // The override is read once into a local, so the null check and the return see the same
        // value. When an override is set, it wins over every other rule.
        StatusItem.StatusState override = featureStatusOverride;
        if (override != null) {
            return override;
        }

        StatusItem.StatusState superState = super.getFeatureStatus();
        // Bonding is only active while connected over WiFi
        if (superState != StatusItem.StatusState.DISABLED &&
                config.getNetworkState().getType() != ConnectionType.WIFI) {
            // For example, a base state other than DISABLED on a connection whose type is not WIFI
            // gives INACTIVE. A DISABLED state stays DISABLED whatever the connection.
            return StatusItem.StatusState.INACTIVE;
        }
        else {
            return superState;
        }
    }
}
