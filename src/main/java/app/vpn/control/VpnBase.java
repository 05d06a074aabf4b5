package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.common.BaseStatusApi;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.cache.file.ConnectionMonitor;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class VpnBase {
    public abstract String resolveHost(String s);
    public abstract void reportSession(Object info, String s, String s2, String s3, String s4);
    public abstract void start();
    public abstract void stop();
    public abstract void setStatus(int state);
    public abstract void setListener(ConnectionMonitor userActivityMonitor);
    public abstract boolean isRunning();
    public abstract boolean isConnected();
    public abstract boolean isFeatureEnabled(FeatureSubStatus vpnFeature);
    public abstract String startRegistration(String s, boolean absent, BaseStatusApi agent, SettingsStore2 settingsStore);
    public abstract void notifyListeners(Object event);
    public abstract void setProxyHost(String s);
    public abstract void setProxyPort(int i, String s);
    public abstract boolean setEnabled(boolean b);
    public abstract void refresh();
    public abstract void reset();
    public abstract void setMode(int i);
    public abstract String getVersion();
    public abstract String getAppName();
    public abstract void configureTunnel(int type, String domain, String key, int open, int gateway, boolean ip);
    public abstract void configureRoute(int duration, String cid, String resolver, boolean route, boolean limit);
    public abstract void configureDns(int duration, String floor, String publicKey, boolean reserved, boolean useGc1, String id);
    public abstract void configureFirewall(int duration, String contents, String extension, boolean close, boolean debug, boolean enabled, String requestId);
    public abstract void showNotification(CharSequence s, int i);

    /**
     * Components the VPN layer manages.
     */
    public enum ManagedComponent { 
        PathManager,
        DnsManager,

        UserActivity,
    }

    /**
     * Builds template placeholders and leaves out empty values. The brand falls back to the app
     * name when empty.
     */
    public Map<String, String> getPlaceholderMap() {
        Map<String, String> placeholderMap = new HashMap<>();
        GlobalConfig global = MoboConfigInstance.get().getGlobal();

        String temp;

        temp = getAppName();
        String appName = temp;

        if (!StringUtils.isEmpty(temp))
            placeholderMap.put("%%APPNAME%%", temp);

        temp = global.getBrand();

        if (StringUtils.isEmpty(temp))
            temp = appName;

        if (!StringUtils.isEmpty(temp))
            placeholderMap.put("%%BRAND%%", temp);

        temp = getVersion();

        if (!StringUtils.isEmpty(temp))
            placeholderMap.put("%%VERSION%%", temp);

        temp = global.getPartner();

        if (!StringUtils.isEmpty(temp))
            placeholderMap.put("%%PARTNER%%", temp);
        return placeholderMap;
    }

    /**
     * True when the text does not end with "wifi", "wi-fi" or "wi fi" in any case; for example
     * "Home WiFi" gives false.
     */
    public static boolean open_MATCHER(String param) {
        return !Pattern.compile("(?i)wi[ -]?fi$").matcher(param).find();
    }

    /**
     * WIFI maps to the cellular string and mobile types to the wifi string, so each label names
     * the alternative network; anything else gets the combined label.
     */
    public static String getConnectionLabel(ConnectionType connectivityType) {
        return LocalizedTextConfig.get(ConnectionType.WIFI.equals(
                connectivityType)
                ? LocalizedTextConfig.CustomizableStrings.cellular
                : ConnectionTypeInfo.isMobileType(connectivityType)
                        ? LocalizedTextConfig.CustomizableStrings.wifiSingular
                        : LocalizedTextConfig.CustomizableStrings.wifiOrCellular);
    }
}
