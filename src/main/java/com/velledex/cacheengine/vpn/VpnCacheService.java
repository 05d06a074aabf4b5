/*
 * Keeps the VPN cache service's two notifications in step with its state: id 1 shows either the
 * running cache message or the disabled/re-enable message, and id 2 shows the Wi-Fi privacy
 * message. handleState, the Wi-Fi privacy and proxy-reachability callbacks, and the
 * notification-icon preference listener each read the shared serviceManagerState and
 * moboSharedPrefs, then post or cancel these ids through ServiceManager. The
 * SECURE_WIFI_DOWN_ACTIVITY_SHOWN flag links successive reachability callbacks so the full-screen
 * warning is not repeated. onCreateImpl injects dependencies, builds the foreground notification
 * and registers this service as the SocketManager used by the captive-portal check.
 */
package com.velledex.cacheengine.vpn;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.velledex.cacheengine.app.wifisecurity.ValroVoDownNotificationActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;

import net.melroro.SocketManager;
import platform.compat.PendingIntents;
import app.core.res.Drawables;
import app.inject.MelvinorContextHolder;
import app.core.engine.VpnStateChecker;
import app.inject.WifiUtils;
import app.vpn.control.CommandListener;
import app.vpn.control.ProtectionService;
import app.settings.SettingKey;
import app.core.text.Strings;

public class VpnCacheService extends BaseVpnCacheService implements SocketManager,
        CommandListener, SimpleCallbackAPI<MoboConfig>, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns this service itself, so MoboConfig callbacks are delivered to its own
     * SimpleCallbackAPI implementation.
     */
    @Override
    public SimpleCallbackAPI<MoboConfig> getSimpleCallbackAPI() {
        return this;
    }

    /**
     * Lollipop and later get the silhouette icon and older releases get the full VPN icon; every
     * id-1 notification in this class uses it.
     */
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Drawables.ic_notify_silhouette
                : Drawables.ic_notify_vpn;
    }

    /**
     * Same version split as getNotificationIcon, for the id-2 Wi-Fi privacy notification.
     */
    private int getNotificationIconWiFiPrivacy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Drawables.icon_wifi_privacy_silhouette
                : Drawables.icon_wifi_privacy;
    }

    /**
     * Tap target of the running and Wi-Fi privacy notifications: opens the client's broadcast
     * class as a new task, clearing activities above an existing instance and reusing it when it
     * is already on top.
     */
    private Intent getTargetIntent() {
        return new Intent(getApplicationContext(), clientContext.getBroadcastClass())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | PendingIntents.immutableFlag());
    }
    
    /**
     * Tapping this notification broadcasts START_DISABLED_MELVINOR_NOTIFICATION, which
     * VpnServiceManager handles by setting ENABLED and opening the app.
     */
    private void showServiceStoppedNotification() {
        // Posts under id 1, the id handleState also uses for the running cache notification.
        ServiceManager.showNotification(getApplicationContext(),
            1, LocalizedTextConfig
                .get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name()),
            LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationVpnReenableText.name()),
            this.getNotificationIcon(),
            new Intent().setAction("com.velledex.cacheengine.START_DISABLED_MELVINOR_NOTIFICATION"),
            false, moboSharedPrefs, true);
    }

    /**
     * True only when proxy forwarding is on, it uses SSL and traffic redirection has STARTED;
     * every caller cancels id 2 when this is false.
     */
    private boolean showWifiPrivacyNotification(DataCompressionProxyForwardingConfig dcpConfig) {
        return dcpConfig.isEnableForwarding() && dcpConfig.isUseSSL()
                && serviceManagerState.getNetworkTrafficRedirectingState() == NetworkTrafficRedirectingState.STARTED;
    }

    @Override
    public void doDcpAccessibleNotification(boolean dcpAccessible) {
        // The config is re-read for the current network type and optimization level on each call,
        // so the decision follows the settings at the time of the callback.
        DataCompressionProxyForwardingConfig dcpConfig = dcpManager.getDcpConfig(
            cacheEngineContext.getCurrentTypeInfo(), this.moboSharedPrefs, effectiveOptimizationLevel);

        if (!showWifiPrivacyNotification(dcpConfig)) {
            ServiceManager.cancelNotification(this.getApplicationContext(),
                2);
        } else {
            // A reachable proxy clears SECURE_WIFI_DOWN_ACTIVITY_SHOWN, re-arming the full-screen
            // warning for the next time the proxy becomes unreachable.
            if (dcpAccessible) {
                this.moboSharedPrefs.setBooleanValue(
                    SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN, false);

                ServiceManager.showNotificationWithPendingIntent(getApplicationContext(),
                    2,
                    this.getString(Strings.wifi_privacy_notification_header),
                    WifiUtils.formatDeviceName(
                        this.getString(Strings.wifi_privacy_notification_content_with_ssid), ssidPrefs,
                        this.getString(Strings.wifi_privacy_notification_content_dcp_accessible)),
                    this.getNotificationIconWiFiPrivacy(), this.getTargetIntent(), false,
                    moboSharedPrefs, true);
            } else {
                ServiceManager.showNotificationWithPendingIntent(getApplicationContext(),
                    2,
                    this.getString(Strings.wifi_privacy_notification_header),
                    this.getString(Strings.wifi_privacy_notification_content_dcp_not_accessible),
                    this.getNotificationIconWiFiPrivacy(), this.getTargetIntent(), false,
                    moboSharedPrefs, true);

                // getBooleanValue gates the activity, so the full-screen warning appears at most once until
                // a reachable callback clears the flag.
                if (dcpConfig.isUseSSL() && dcpConfig.isEnableForwarding() && !moboSharedPrefs.getBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN)) {

                    startActivity(
                        new Intent(getApplicationContext(), ValroVoDownNotificationActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                    // Set after startActivity, so later unreachable callbacks only refresh the
                    // notification until a reachable callback clears the flag again.
                    this.moboSharedPrefs.setBooleanValue(
                        SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN, true);
                }
            }
        }
    }

    @Override
    public void doOnWifiPrivacychanged(boolean wifiSecurityEnabled) {
        DataCompressionProxyForwardingConfig dcpConfig = dcpManager.getDcpConfig(
            cacheEngineContext.getCurrentTypeInfo(), moboSharedPrefs, effectiveOptimizationLevel);

        // Both the caller's flag and the forwarding, SSL and redirecting check must hold;
        // otherwise id 2 is cancelled below.
        if (wifiSecurityEnabled && showWifiPrivacyNotification(dcpConfig)) {
            final ProtectionService.ServiceState2 serviceState = serviceManagerState.getServiceState();

            // Because && binds tighter than ||, STARTED shows the notification whatever other VPNs
            // do, while STARTING also needs isNoOtherVpnActive to be true; any other state leaves
            // id 2 as it is.
            if (serviceState == ProtectionService.ServiceState2.STARTED
                    || serviceState == ProtectionService.ServiceState2.STARTING
                    && VpnStateChecker.isNoOtherVpnActive(this.getApplicationContext(), LOGGER,
                        serviceManagerState.getNetworkTrafficRedirectingState())) {

                ServiceManager.showNotificationWithPendingIntent(getApplicationContext(),
                    2,
                    this.getString(Strings.wifi_privacy_notification_header),
                    WifiUtils.formatDeviceName(
                        this.getString(Strings.wifi_privacy_notification_content_with_ssid), ssidPrefs,
                        this.getString(Strings.wifi_privacy_notification_content_dcp_accessible)),
                    this.getNotificationIconWiFiPrivacy(), this.getTargetIntent(), false,
                    moboSharedPrefs, true);
            }
        } else {
            LOGGER.warn("doOnWifiPrivacyChanged, clear notification");
            ServiceManager.cancelNotification(this.getApplicationContext(),
                2);
        }
    }

    @Override
    public void handleState() {
        final Intent targetIntent = this.getTargetIntent();

        final ProtectionService.ServiceState2 svcState = serviceManagerState.getServiceState();

        // STOPPED posts the disabled notification on id 1 and removes the Wi-Fi privacy
        // notification on id 2.
        switch (svcState) {
        case STOPPED:
            this.showServiceStoppedNotification();
            ServiceManager.cancelNotification(this.getApplicationContext(),
                2);
            break;
        default:
            // Even when not STOPPED, a SERVICE_STATE_UPDATE restriction or another active VPN gets
            // the disabled notification instead of the running one; id 2 is left untouched on this
            // path.
            if (serviceManagerState.hasRestriction(Constants.ServiceEvent.SERVICE_STATE_UPDATE)
                    || !VpnStateChecker.isNoOtherVpnActive(this.getApplicationContext(), LOGGER,
                            serviceManagerState.getNetworkTrafficRedirectingState())) {
                this.showServiceStoppedNotification();
            } else {
                // Normal running case: id 1 shows the cache header and content and opens the
                // broadcast class when tapped.
                ServiceManager.showNotificationWithPendingIntent(getApplicationContext(),
                    1,
                    this.getString(Strings.notification_cache_header),
                    this.getString(Strings.notification_cache_content),
                    this.getNotificationIcon(), targetIntent, false, moboSharedPrefs, true);
            }
        }
    }

    @Override
    public boolean isStartActivity() {
        // The boolean returned by writing HASVPN = false decides the outcome: when it is false,
        // VpnWelviZaActivity is started or brought to the front and the method reports true.
        if (!this.moboSharedPrefs.setBooleanValue(SettingKey.HASVPN, false)) {
            startActivity(
                new Intent(getApplicationContext(), VpnWelviZaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            return true;
        }
        return false;
    }
    
    @Override
    public void onCreateImpl() {
        // Base setup runs first, then injection, before getNotification is handed moboSharedPrefs
        // and uiHelper.
        super.onCreateImpl();
        MelvinorContextHolder.INSTANCE.requireContext(this.getApplicationContext()).inject(this);
        // the notification a foreground start shows (ForegroundController)
        app.foreground.ForegroundController.getNotification(this, getNotificationIcon(), moboSharedPrefs, uiHelper);
        // Registers this service in the static SocketManagerHolder before the captive-portal check
        // is built with a fresh SocketManagerHolder.
        net.melroro.SocketManagerHolder.setSocketManager(this);
        com.velledex.proxyserver.CaptivePortalHandler.init(new app.inject.WifiCaptivePortalCheck(proxyPlatform,
                new net.melroro.SocketManagerHolder(), getApplicationContext()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the notification-icon preference is handled here; the key match ignores case, and
        // other keys are left to the superclass call above.
        if (key.equalsIgnoreCase(SettingKey.GUI_NOTIFICATION_ICON_SHOW.getKey())) {
            if (moboSharedPrefs.getBooleanValue(SettingKey.GUI_NOTIFICATION_ICON_SHOW)) {
                String title = this.getString(Strings.notification_cache_header);
                String body = this.getString(Strings.notification_cache_content);
                final ProtectionService.ServiceState2 svcState = serviceManagerState.getServiceState();

                // While STOPPED the icon shows the disabled title and re-enable text, with the
                // body passed through uiHelper.resolveHost; otherwise the running cache texts are
                // used.
                if (svcState == ProtectionService.ServiceState2.STOPPED) {
                    title = LocalizedTextConfig
                        .get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name());
                    body = uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationVpnReenableText
                        .name()));
                }

                // In both cases a tap broadcasts START_DISABLED_MELVINOR_NOTIFICATION, which
                // VpnServiceManager.onReceive turns into handleEnableNotification, setting ENABLED
                // and opening the app.
                ServiceManager.showNotificationWithPendingIntent(getApplicationContext(),
                    1, title, body, this.getNotificationIcon(),
                    new Intent()
                        .setAction("com.velledex.cacheengine.START_DISABLED_MELVINOR_NOTIFICATION"),
                    false, moboSharedPrefs, true);

                // Re-evaluates id 2 as well, so turning the icon back on restores the Wi-Fi
                // privacy notification when its conditions hold.
                boolean isWiFiSecurityEnabled = featureManager.isSecureActive();
                this.doOnWifiPrivacychanged(isWiFiSecurityEnabled);
            } else {
                ServiceManager.cancelNotification(this.getApplicationContext(),
                    2);

                // Id 1 is cancelled directly through the system NotificationManager, then
                // stopForeground(true) drops foreground status and removes its notification.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                LOGGER.debug("SVC: stopForeground");
                stopForeground(true);
            }
        }
    }
}
