/*
 * Shows or removes one captive-portal notification, id 1989, as the network state changes.
 * onNetworkStateChanged asks isRedirectingOnWifi whether the device has internet access, is
 * connected over Wi-Fi, and has redirection in the STARTED state; if so it calls showNotification,
 * otherwise clearNotification. The notification opens CaptivePortalHandlerActivity when tapped and
 * has two action buttons that broadcast command codes to managerClass. The notificationShown flag
 * links the show and clear paths and stops the notification from being posted twice.
 */
package app.captiveportal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.NotificationCompat;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.api.config.AgentConfig2;
import app.foreground.NetworkHelper;
import app.foreground.UiHelper;
import platform.compat.PendingIntents;
import app.resources.DrawableIds;

import org.slf4j.Logger;

public class CaptivePortalNotifier implements AgentConfig2 {

    public static Logger logger = MoboLogger.INSTANCE.getLogger(CaptivePortalNotifier.class.getSimpleName());
    public final Context context;
    public final Class<? extends ServiceManager> managerClass;
    /**
     * Set to true after a successful notify and to false only in clearNotification. The
     * notification auto-cancels when tapped, but the flag stays true, so it is not posted again
     * until clearNotification runs.
     */
    public boolean notificationShown;

    public CaptivePortalNotifier(Context context, Class<? extends ServiceManager> managerClass) {
        this.context = context;
        this.managerClass = managerClass;
    }

    @Override
    public void clearNotification() {
        logger.warn("CP: clearing notification");
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the same id that showNotification posts with. A cancel is harmless when
        // nothing is posted, so this can run on every state change.
        systemService.cancel(1989);
        notificationShown = false;
    }

    @Override
    public void onNetworkStateChanged(boolean hasInternetAccess, NetworkTrafficRedirectingState redirectingState, AgentSettings settings) {
        if (isRedirectingOnWifi(hasInternetAccess, redirectingState)) {
            showNotification(settings);
        } else {
            clearNotification();
        }
    }

    /**
     * Builds the tap target for the notification: an explicit intent to
     * CaptivePortalHandlerActivity, limited to this app's package.
     */
    public final PendingIntent createContentIntent() {
        Intent intent = new Intent(context, CaptivePortalHandlerActivity.class);
        intent.addFlags(335577088);
        intent.setPackage(context.getPackageName());
        return PendingIntents.getActivityIntent(context, 0, intent, 268435456);
    }

    /**
     * Sends an explicit broadcast to managerClass with the command code as an extra. The two
     * buttons pass different request codes (1 and 2) because Android treats PendingIntents that
     * differ only in extras as the same one.
     */
    public final PendingIntent createActionIntent(int command, int requestCode) {
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND").setComponent(new ComponentName(context, managerClass.getName())).setPackage(context.getPackageName()).putExtra("com.velledex.cacheengine.command", command);
        return PendingIntents.broadcastRequestWithFlags(context, requestCode, intent, 268435456);
    }

    public final boolean isRedirectingOnWifi(boolean hasInternetAccess, NetworkTrafficRedirectingState redirectingState) {
        boolean isReadyToShowNotification = false;
        try {
            // Wi-Fi details are fetched and logged only when internet access is reported; the
            // result below does not depend on them.
            if (hasInternetAccess) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                logger.warn("CP: networkInfo: {} wifiInfo: {}", NetworkHelper.getNetworkInfoOfType(context, ConnectivityManager.TYPE_WIFI, true), wifiInfo);
            }
            // All three conditions must hold. For example, internet access on Wi-Fi with
            // redirection in any state other than STARTED gives false.
            isReadyToShowNotification = hasInternetAccess && NetworkHelper.isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI) && redirectingState == NetworkTrafficRedirectingState.STARTED;
        } catch (NotFoundException ignored) {
        }
        return isReadyToShowNotification;
    }

    public final void showNotification(AgentSettings ssidPrefs) {
        if (notificationShown) {
            return;
        }
        String ssid = ssidPrefs.getCurrentSsid();
        // A null SSID stops the method before anything is posted, and notificationShown stays
        // false, so a later state change can try again.
        if (ssid == null) {
            logger.warn("CP: SSID not set? Skipping");
            return;
        }
        // A notification already posted under id 1989 is left alone, even when this instance's
        // flag is false.
        if (UiHelper.isNotificationActive(context, 1989)) {
            return;
        }

        if (UiHelper.isNotificationActive(context, 1989)) {
            return;
        }

        logger.warn("CP: showing notification");
        // The SSID is the format argument. With SSID "Cafe" the argument is just "Cafe". With a
        // blank SSID, a space and the localized singular Wi-Fi word are added after it, so the
        // title still names something.
        String title = String.format(LocalizedTextConfig.get(CustomizableStrings.notifCaptiveportalTitle.name()), ssid + (UIHelper.isBlankText(ssid) ? " " + LocalizedTextConfig.get(CustomizableStrings.wifiSingular.name()) : ""));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = UiHelper.createNotificationBuilder(context);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(LocalizedTextConfig.get(CustomizableStrings.notifCaptiveportalBody.name()));
        notificationBuilder.setContentIntent(createContentIntent());
        notificationBuilder.setSmallIcon(DrawableIds.dbltap);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setVibrate(new long[0]);
        // Command 512 with request code 1 goes on the positive button. Command 513 with request
        // code 2 goes on the negative button.
        notificationBuilder.addAction(DrawableIds.ic_action_accept, LocalizedTextConfig.get(CustomizableStrings.notifCaptiveportalPositiveAction.name()), createActionIntent(512, 1));
        notificationBuilder.addAction(DrawableIds.ic_action_cancel, LocalizedTextConfig.get(CustomizableStrings.notifCaptiveportalNegativeAction.name()), createActionIntent(513, 2));
        notificationManager.notify(1989, notificationBuilder.build());
        notificationShown = true;
    }
}
