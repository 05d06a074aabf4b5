/*
 * Abstract platform layer for UI and app info, covering notifications, overlays, dialogs, toasts,
 * screen state, version and name, and host resolution. Concrete subclasses provide these. It also
 * provides shared helpers. One builds branding placeholders from the app name, version and global
 * config. Another tests labels for a Wi-Fi suffix, and a third picks a localized connection label.
 */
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
    public abstract void showUpgradeDialog(Object activity, String header, String message, String okText, String cancelButton);
    public abstract void hideBandwidthOverlay();
    public abstract void hideDeveloperOverlay();
    public abstract void cancelNotification(int notificationId);
    public abstract void setStatusSource(ConnectionMonitor statusSource);
    public abstract boolean hasDeveloperOverlay();
    public abstract boolean isScreenOn();
    public abstract boolean isFeatureEnabled(FeatureSubStatus vpnFeature);
    public abstract String formatStatusMessage(String message, boolean addDebugInfo, BaseStatusApi status, SettingsStore2 settingsStore);
    public abstract void requestOverlayPermission(Object activity);
    public abstract void setBandwidthOverlayText(String text);
    public abstract void setDeveloperOverlayFragment(int slot, String text);
    public abstract boolean setScreenOn(boolean screenOn);
    public abstract void showBandwidthOverlayIfEnabled();
    public abstract void showDeveloperOverlayIfEnabled();
    public abstract void showVpnDisabledNotification(int notificationId);
    public abstract String getVersion();
    public abstract String getAppName();
    public abstract void postNotificationWithIcon(int notificationId, String title, String message, int iconId, int flags, boolean flash);
    public abstract void postFormattedNotification(int notificationId, String title, String message, boolean flash, boolean isOngoing);
    public abstract void postNotificationWithIconName(int notificationId, String title, String message, boolean flash, boolean isOngoing, String iconResourceName);
    public abstract void postNotificationWithLink(int notificationId, String title, String message, boolean isOngoing, boolean flash, boolean replaceNotification, String redirectLinkOrPlayStore);
    public abstract void showToast(CharSequence message, int duration);

    public enum ManagedComponent { 
        PathManager,
        DnsManager,

        UserActivity,
    }

    /**
     * Builds a fresh map for each call and adds a key only when its value is non-empty, so callers
     * must handle absent placeholders.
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

        // An empty configured brand falls back to the app name, so the brand placeholder is
        // missing only when both are empty.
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
     * Matches "wifi", "wi fi" or "wi-fi" at the end of the string, ignoring case: "Home Wi-Fi"
     * gives false and "Office" gives true. The pattern is compiled on each call.
     */
    public static boolean lacksWifiSuffix(String param) {
        return !Pattern.compile("(?i)wi[ -]?fi$").matcher(param).find();
    }

    /**
     * Tests WIFI first, then the mobile-type check, and uses the third localized string for
     * anything else, including null.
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
