package app.cache.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.vpn.VpnMITMBroadcastReceiver;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunications;
import app.api.AgentSettings;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Man-in-the-middle watch: while the device is on a Wi-Fi network that is neither a captive portal
 * nor trusted by the user, a blocked TLS handshake opens the warning screen for that SSID. The
 * SSIDs the user chose to trust are kept in the app's private preferences.
 */
public class MitmMonitor implements ContextSource {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(MitmMonitor.class.getSimpleName());

    public static final String PREFS_NAME = "mitm_allowed_networks";
    public static final String KEY_ALLOWED = "allowed_ssids";

    public final Context context;
    public final AgentSettings ssidSource;
    public final SharedPreferences allowedPrefs;

    public volatile boolean wifi;
    public volatile boolean captivePortal;
    public volatile String activeSsid;

    public MitmMonitor(Context context, AgentSettings ssidSource) {
        this.context = context;
        this.ssidSource = ssidSource;
        this.allowedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The SSID last reported by the service, else the one the SSID preferences see now. */
    public String currentSsid() {
        String ssid = activeSsid;
        return ssid != null ? ssid : ssidSource.getCurrentSsid();
    }

    public boolean isAllowed(String ssid) {
        return ssid != null && allowedPrefs.getStringSet(KEY_ALLOWED, new HashSet<String>()).contains(ssid);
    }

    @Override
    public boolean isEnabled() {
        return MoboConfigInstance.get().getGlobal().getMitmConfig().isVerifyMITM()
                && wifi && !captivePortal && !isAllowed(currentSsid());
    }

    @Override
    public void onBlocked(String host) {
        if (!isEnabled()) {
            return;
        }
        String ssid = currentSsid();
        LOG.warn("MITM suspected on SSID {} (host {})", ssid, host);
        Intent intent = new Intent(context, VpnMITMBroadcastReceiver.class);
        intent.putExtra(MmcCommunications.ssidKey, ssid);
        context.sendBroadcast(intent);
    }

    @Override
    public void disconnectFromNetwork() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            LOG.warn("MITM: disconnecting from SSID {}", currentSsid());
            wifiManager.disconnect();
        }
    }

    @Override
    public synchronized void allowNetwork(String ssid) {
        if (ssid == null) {
            return;
        }
        Set<String> allowed = new HashSet<>(allowedPrefs.getStringSet(KEY_ALLOWED, new HashSet<String>()));
        if (allowed.add(ssid)) {
            allowedPrefs.edit().putStringSet(KEY_ALLOWED, allowed).apply();
        }
    }

    @Override
    public void setWifi(boolean isWifi) {
        this.wifi = isWifi;
    }

    @Override
    public void setCaptivePortal(boolean captivePortal) {
        this.captivePortal = captivePortal;
    }

    @Override
    public void updateActiveConnection(String ssid, ConnectionType activeNetworkType) {
        this.activeSsid = ssid;
        this.wifi = activeNetworkType == ConnectionType.WIFI;
    }
}
