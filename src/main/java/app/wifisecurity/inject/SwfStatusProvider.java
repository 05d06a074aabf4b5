package app.wifisecurity.inject;

import android.content.Context;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import app.api.AgentSettings;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.core.engine.VpnStateChecker;
import app.foreground.NetworkHelper;
import app.inject.FeatureManager;
import app.net.connection.DcpCallbacks;
import app.settings.SettingsStore2;
import app.vpn.control.ManualModeController;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;

/**
 * The state that the Secure Wi-Fi settings screen shows on its main switch: whether Secure Wi-Fi
 * is on, and the line under the switch. A hotspot that is on or another app's VPN keeps Secure
 * Wi-Fi off and is named in the line. Turning the switch off suppresses the on state until it is
 * turned on again.
 */
public class SwfStatusProvider {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SwfStatusProvider.class.getSimpleName());

    /** What getSwfStatus found. */
    public static class SwfStatus {
        public final boolean secured;
        public final String message;

        public SwfStatus(boolean secured, String message) {
            this.secured = secured;
            this.message = message;
        }

        public boolean isSecured() {
            return secured;
        }

        public String getMessage() {
            return message;
        }
    }

    public final SettingsStore2 prefs;
    public final DcpCallbacks redirectCallbacks;
    public final ConnectionInfoManager connectionInfo;
    public final AbstractConnectionManager connectionMonitor;
    public final ProtectionService protectionService;
    public final AgentSettings ssidSettings;
    public final ManualModeController manualMode;
    public final FeatureManager featureManager;
    public final VpnBase vpnHelper;
    public volatile boolean suppressed = false;

    public SwfStatusProvider(SettingsStore2 prefs, DcpCallbacks redirectCallbacks, ConnectionInfoManager connectionInfo,
                             AbstractConnectionManager connectionMonitor, ProtectionService protectionService,
                             AgentSettings ssidSettings, ManualModeController manualMode, FeatureManager featureManager,
                             VpnBase vpnHelper) {
        this.prefs = prefs;
        this.redirectCallbacks = redirectCallbacks;
        this.connectionInfo = connectionInfo;
        this.connectionMonitor = connectionMonitor;
        this.protectionService = protectionService;
        this.ssidSettings = ssidSettings;
        this.manualMode = manualMode;
        this.featureManager = featureManager;
        this.vpnHelper = vpnHelper;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public SwfStatus getSwfStatus(Context context) {
        if (NetworkHelper.isWifiHotspotEnabled(context)) {
            return new SwfStatus(false,
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledHotspotOn.name()));
        }
        NetworkTrafficRedirectingState state = protectionService.getNetworkTrafficRedirectingState();
        if (!VpnStateChecker.isNoOtherVpnActive(context, LOG, state)) {
            return new SwfStatus(false,
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledOtherVPNOn.name()));
        }
        boolean secured = !suppressed && featureManager.isSecureActive();
        return new SwfStatus(secured, LocalizedTextConfig.get(secured
                ? LocalizedTextConfig.CustomizableStrings.statusSecuredWifi.name()
                : LocalizedTextConfig.CustomizableStrings.statusUnprotected.name()));
    }
}
