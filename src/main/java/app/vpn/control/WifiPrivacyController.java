/*
 * Decides whether Wi-Fi privacy forwarding should be on and drives a cache-engine component by
 * broadcasting ACTION_COMMAND intents through sendEnableCommand, sendDisableCommand and
 * onAccessibilityChanged. setListener recomputes the decision on each connection change and
 * broadcasts only when it differs from the last one; onStop latches quotaReached, turning privacy
 * off and blocking further changes until onPrepare resets all flags. onStateChanged records the
 * proxy service state that gates both paths, and shared flags are guarded by the inherited lock.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.MoboConfigInstance;

import app.api.AgentSettings;
import app.cache.file.CacheUtil;
import app.cache.file.ConnectionInfoManager;
import app.net.connection.AddressResolver;
import app.net.connection.BaseProxyNotificationState;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SecurityType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ProtectionService.ServiceState2;
import platform.compat.PendingIntents;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WifiPrivacyController extends BaseProxyNotificationState implements CommandListener {
    public final Context context;
    public final ManualModeController proxyHelper;

    @Inject
    public AgentSettings ssidPrefs;
    /**
     * Latched true by onStop and cleared only by onPrepare; while set, setListener and onStop
     * return early and isInactive reports true.
     */
    public boolean quotaReached = false;
    /**
     * Last decision broadcast; each new decision is compared with it so repeated connection events
     * with the same outcome send no duplicate command.
     */
    public boolean wifiPrivacyActive = false;
    /**
     * Starts STOPPED, so setListener and onStop do nothing until onStateChanged reports STARTING
     * or STARTED.
     */
    public ServiceState2 proxyState = ServiceState2.STOPPED;

    @Inject
    public WifiPrivacyController(Context ctx, AddressResolver resolver,
            SettingsStore2 store, ConnectionInfoManager manager,
            DataCompressionProxyManager proxyManager, ConnectionGate gate,
            ManualModeController controller) {
        super(resolver, store, manager, proxyManager, gate);
        context = ctx;
        proxyHelper = controller;
    }

    @Override
    public boolean isActive() {
        return wifiPrivacyActive;
    }

    @Override
    public boolean isInactive() {
        return super.isInactive() || quotaReached;
    }

    @Override
    public void onPrepare() {
        // Resets this class's flags and the inherited accessible and protectionEnabled together,
        // so no state from the previous run survives.
        synchronized (lock) {
            wifiPrivacyActive = false;
            quotaReached = false;
            accessible = null;
            protectionEnabled = false;
        }
    }

    @Override
    public void onStop() {
        if (!isProxyRunning() || quotaReached) {
            return;
        }

        // The secured-session callback gets a false result before privacy is turned off.
        onResult(false, ssidPrefs.getSecuredSessionCallback());
        LOG.warn("Max quota reached!");

        synchronized (lock) {
            // The disable command goes out only if privacy was on, but the latch is set either
            // way.
            if (wifiPrivacyActive) {
                sendDisableCommand();
                wifiPrivacyActive = false;
            }
            quotaReached = true;
            accessible = null;
        }
    }

    @Override
    public void setDelay(long delay) {
        // The delay is kept only while protection is enabled; otherwise it is dropped.
        if (protectionEnabled) {
            lastSecureConnectionTime = delay;
        }
    }

    @Override
    public void setListener(ConnectionTypeInfo connInfo) {
        if (!isProxyRunning() || quotaReached) {
            return;
        }

        DataCompressionProxyForwardingConfig proxyConfig = 
            proxyManager.getDcpConfig(connInfo, prefs, configContext);
        
        // The decision combines the forwarding config for this connection, the current SSID, the
        // connection subtype and the SSID temporarily-disabled setting.
        boolean shouldEnableWifiPrivacy = CacheUtil.shouldForward(proxyConfig,
                ssidPrefs, proxyHelper, ssidPrefs.getCurrentSsid(),
                connInfo.getSubType(), prefs.getBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID));

        synchronized (lock) {
            // For example, active false with a decision of true broadcasts the enable command
            // once; an identical second event sends nothing.
            if (shouldEnableWifiPrivacy != wifiPrivacyActive) {
                wifiPrivacyActive = shouldEnableWifiPrivacy;
                
                if (shouldEnableWifiPrivacy) {
                    LOG.warn("Wifi privacy enabled, connection={}", connInfo);
                    sendEnableCommand(connInfo);
                } else {
                    LOG.warn("Wifi privacy disabled, connection={} config={}",
                            connInfo, proxyConfig);
                    sendDisableCommand();
                }
            }
            
            // Cleared on every accepted connection change, whether or not the decision flipped.
            accessible = null;
            
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi on and an SSID different from the last secured one, protection is reset;
            // currentSsid must be non-null here because equals is called on it.
            if (wifiManager.isWifiEnabled() && !currentSsid.equals(lastSecureSsid)) {
                protectionEnabled = false;
                lastSecureSsid = "";
            }
        }
    }

    @Override
    public void onAccessibilityChanged(boolean enabled) {
        // Enabling always broadcasts; disabling broadcasts only when the global config's
        // isSendDcpDisableBroadcast is true.
        if (enabled) {
            Intent enableIntent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                    .putExtra("com.velledex.cacheengine.command", 400);
            sendCommand(enableIntent);
        } else if (MoboConfigInstance.get().getGlobal()
                .isSendDcpDisableBroadcast()) {
            Intent disableIntent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                    .putExtra("com.velledex.cacheengine.command", 401);
            sendCommand(disableIntent);
        }
    }

    @Override
    public void onStateChanged(Context ctx, ServiceState2 state) {
        synchronized (lock) {
            proxyState = state;
        }
    }

    @Override
    public void onCommand(Context ctx, int command, int value, String extra) {
    }

    public final void sendCommand(Intent intent) {
        PendingIntents.sendPackageBroadcast(context, intent);
    }

    /**
     * STARTING counts as running, so commands can go out before the service has finished starting.
     */
    public final boolean isProxyRunning() {
        synchronized (lock) {
            return proxyState == ServiceState2.STARTED 
                    || proxyState == ServiceState2.STARTING;
        }
    }

    public final void sendDisableCommand() {
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", 301);
        sendCommand(intent);
    }

    public final void sendEnableCommand(ConnectionTypeInfo connInfo) {
        // A connection not reporting secure sends OPEN's name, so getSecurityType is read only for
        // secure connections.
        String securityType = connInfo.isSecure() ? 
                connInfo.getSecurityType().toString() : SecurityType.OPEN.toString();
        
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", 300)
                .putExtra("com.velledex.cacheengine.string", securityType);
        sendCommand(intent);
    }
}
