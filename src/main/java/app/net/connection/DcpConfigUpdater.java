/*
 * Keeps the data compression proxy configuration in step with feature updates: the constructor
 * registers a callback on AgentFeatures, and each callback runs onConfigChanged, which pushes the
 * current connection type info, settings and gate state to the DataCompressionProxyManager and
 * then calls launch from the DcpLauncher contract.
 */
package app.net.connection;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.utilities.SimpleCallbackAPI;

import app.auth2.AgentFeatures;
import app.cache.file.ConnectionInfoManager;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;

public abstract class DcpConfigUpdater  implements DcpLauncher {
    public ConnectionInfoManager connectionManager;
    public SettingsStore2 settings;
    public DataCompressionProxyManager dcpManager;
    public ConnectionGate proxyState;
    public AgentFeatures agentFeatures;

    public DcpConfigUpdater(ConnectionInfoManager connectionManager,
                            SettingsStore2 settings,
                            DataCompressionProxyManager dcpManager,
                            ConnectionGate proxyState,
                            AgentFeatures agentFeatures) {
        this.connectionManager = connectionManager;
        this.settings = settings;
        this.dcpManager = dcpManager;
        this.proxyState = proxyState;
        this.agentFeatures = agentFeatures;
        // Registered in the constructor, so agentFeatures must be non-null and callbacks can
        // arrive as soon as the object exists.
        this.agentFeatures.setCallback(new SimpleCallbackAPI<Void>() {
            @Override
            public void callback(Void config) {
                onConfigChanged();
            }
        });
    }



    public void onConfigChanged() {
        updateDcpConfig(true);
    }


    /**
     * With testMode false only the config is pushed; true also calls launch.
     */
    public void updateDcpConfig(boolean testMode) {
        dcpManager.updateDcpConfig(connectionManager.getCurrentTypeInfo(), settings, proxyState);
        if (testMode) {
            this.launch(false, true);
        }
    }
}
