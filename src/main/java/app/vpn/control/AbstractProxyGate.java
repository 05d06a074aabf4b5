package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import app.api.AgentSettings;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;

/**
 * Pause decision of the proxy-mode service controller: the proxy pauses when the forwarding
 * config worked out for the current connection does not forward, and on Wi-Fi the manual-mode
 * controller has the last word. Subclasses send the commands.
 */
public abstract class AbstractProxyGate implements ServiceController {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AbstractProxyGate.class.getSimpleName());

    public final SettingsStore2 settings;
    public final DataCompressionProxyManager proxyConfig;
    public final ConnectionInfoManager connectionInfoManager;
    public final ConnectionGate connectionGate;
    public final AgentSettings agentSettings;
    public final ManualModeController manualModeController;
    public final FeatureManager featureManager;

    public AbstractProxyGate(SettingsStore2 settings, DataCompressionProxyManager proxyConfig,
                             ConnectionInfoManager connectionInfoManager, ConnectionGate connectionGate,
                             AgentSettings agentSettings, ManualModeController manualModeController,
                             FeatureManager featureManager) {
        this.settings = settings;
        this.proxyConfig = proxyConfig;
        this.connectionInfoManager = connectionInfoManager;
        this.connectionGate = connectionGate;
        this.agentSettings = agentSettings;
        this.manualModeController = manualModeController;
        this.featureManager = featureManager;
    }

    /**
     * With force false only the forwarding config is asked; with force true the manual-mode
     * controller is consulted too on Wi-Fi, which may reset its stored SSID.
     */
    @Override
    public boolean shouldPause(boolean force) {
        ConnectionTypeInfo info = connectionInfoManager.getCurrentTypeInfo();
        DataCompressionProxyForwardingConfig config = proxyConfig.getDcpConfig(info, settings, connectionGate);
        boolean pause = config == null || !config.isEnableForwarding();
        if (force && info != null && info.getType() == ConnectionType.WIFI) {
            pause = manualModeController.shouldPause(pause, agentSettings.getCurrentSsid());
        }
        LOG.debug("shouldPause: force={} type={} pause={}", force, info == null ? null : info.getType(), pause);
        return pause;
    }

    @Override
    public boolean isWifiSecure() {
        ConnectionTypeInfo info = connectionInfoManager.getCurrentTypeInfo();
        return info != null && info.getType() == ConnectionType.WIFI && info.isSecure();
    }
}
