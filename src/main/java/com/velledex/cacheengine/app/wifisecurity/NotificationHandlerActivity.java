/*
 * Acts as an invisible trampoline for heads-up Wi-Fi notification taps. onCreate injects its
 * services, and handleHeadsUpIntent unwraps the Intent carried in an extra and runs each listed
 * Action through performAction. It then cancels the heads-up notification, and the activity
 * finishes without showing a screen. performAction maps each Action to AgentSettings changes
 * (ignore counts, auto-secure, secured sessions), a VPN restriction check, an analytics event or
 * an activity launch built by createIntentForClass.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velledex.cacheengine.app.misc.SubscriptionsActivity;
import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import app.account.store.AccountStore;
import app.api.AgentSettings;
import app.billing.product.DeviceInfo;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.vpn.control.ServiceFactory;
import app.vpn.control.ProtectionService;
import e.g.t.licenseevents.LicenseEventListener;
import app.settings.SecurityState;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import org.slf4j.Logger;

public class NotificationHandlerActivity extends Activity {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(NotificationHandlerActivity.class.getSimpleName());
    @Inject
    public AgentSettings wifiSettingsStore;
    @Inject
    public SettingsStore2 prefs;
    @Inject
    public ProtectionService vpnManager;
    @Inject
    public DeviceInfo headsUpItem;
    @Inject
    public LicenseEventListener analytics;
    @Inject
    public ServiceFactory notificationSettings;
    @Inject
    public AccountStore accountStore;

    /**
     * SubscriptionsActivity gets its own intent factory, and any other class gets a plain intent
     * tagged with the secured_headsup flow. Both get NEW_TASK, which Android requires when
     * starting an activity from a non-Activity context such as the application context
     * handleHeadsUpIntent passes in, plus SINGLE_TOP so an instance already on top is reused.
     */
    public static Intent createIntentForClass(Context context, Class<?> cls) {
        Intent intent;
        if (cls == SubscriptionsActivity.class) {
            intent = SubscriptionsActivity.createIntentWithoutLicense(context, "subscribe", false);
        } else {
            intent = new Intent(context, cls);
            intent.putExtra("analytics_flow_tag", "secured_headsup");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The target class comes from the given headsUpItem.
     */
    public static Intent createLaunchIntent(Context context, DeviceInfo headsUpItem) {
        return createIntentForClass(context, headsUpItem.getBroadcastClass());
    }

    public void performAction(Context context, Intent intent, BaseValroVoHeadsUpNotificationBroadcastReceiver.Action action) {
        LOGGER.warn("performAction: {}", action);
        // All values are read from the wrapped intent passed in, not from the activity's own
        // intent.
        String ssid = intent.getStringExtra("heads_up_notification_intent_extra_ssid");
        String subtype = intent.getStringExtra("heads_up_notification_intent_extra_connection_subtype");
        // Only TRACK_IGNORE uses isSubtypeSecure, to pick which configured count to store.
        boolean isSubtypeSecure = StringUtils.normalize(subtype).equals(SecurityState.SECURED.toString());
        switch (action) {
            case ADD_DO_NOT_WARN:
                // Stores the configured maximum ignore count for this network and subtype.
                int notifyDoNotWarnAfterCount = this.wifiSettingsStore.getMaxIgnoreCount();
                LOGGER.warn("performAction ADD_DO_NOT_WARN: {} {}", ssid, Integer.valueOf(notifyDoNotWarnAfterCount));
                this.wifiSettingsStore.updateIgnoreCount(ssid, subtype, notifyDoNotWarnAfterCount);
                return;
            case LAUNCH_VPN:
                LOGGER.warn("LAUNCH_VPN - new Secured Session SSID={}", ssid);
                // Records the secured session before asking vpnManager to recheck with a
                // SERVICE_CHANGE event.
                this.wifiSettingsStore.reportSecuredSession(ssid);
                this.vpnManager.checkRestriction(Constants.ServiceEvent.SERVICE_CHANGE);
                return;
            case ADD_TO_AUTO_SECURE:
                this.wifiSettingsStore.setAutoSecure(ssid, subtype, true);
                return;
            case REMOVE_FROM_AUTO_SECURE:
                this.wifiSettingsStore.setAutoSecure(ssid, subtype, false);
                return;
            case PROCEED_WITHOUT_PLUS_ONE:
                // Passes a count of 1 for this network and subtype.
                this.wifiSettingsStore.updateIgnoreCount(intent.getStringExtra("heads_up_notification_intent_extra_ssid"), subtype, 1);
                return;
            case LAUNCH_SECURE_WIFI_ACTIVITY:
                // Marks the network as auto-secure before launching; the READ_PHONE_STATE variant
                // below launches the same target without that change.
                this.wifiSettingsStore.setAutoSecure(ssid, subtype, true);
                Intent intentLaunch = createLaunchIntent(context, this.headsUpItem);
                LOGGER.warn("{} intent {}", action, intentLaunch);
                context.startActivity(intentLaunch);
                return;
            case LAUNCH_SECURE_WIFI_ACTIVITY_FOR_READ_PHONE_STATE:
                Intent intentLaunchForReadPhoneState = createLaunchIntent(context, this.headsUpItem);
                LOGGER.warn("{} intentLaunch {}", action, intentLaunchForReadPhoneState);
                context.startActivity(intentLaunchForReadPhoneState);
                return;
            case TRACK_PROCEEDWITHOUT:
                // The tracking cases only log an analytics event under the secured_headsup
                // category, with no label and -1 as the value.
                this.analytics.onUnableToValidate("secured_headsup", "02 - Secured WiFi notif - Decline", null, -1L);
                return;
            case TRACK_ADDSECURITY:
                this.analytics.onUnableToValidate("secured_headsup", "02 - Secured WiFi notif - Add Security", null, -1L);
                return;
            case TRACK_IGNORE:
                // Example: a subtype that normalizes to the SECURED string stores the
                // secure-network proceed-without count from global config, and any other subtype
                // stores the insecure-network one.
                this.wifiSettingsStore.updateIgnoreCount(intent.getStringExtra("heads_up_notification_intent_extra_ssid"), subtype, isSubtypeSecure ? MoboConfigInstance.get().getGlobal().getNotifications().getAddSecuritySecureNetworkProceedWithoutTimes() : MoboConfigInstance.get().getGlobal().getNotifications().getAddSecurityInsecureNetworkProceedWithoutTimes());
                this.analytics.onUnableToValidate("secured_headsup", "02 - Secured WiFi notif - Ignore", null, -1L);
                return;
            default:
                break;
        }
    }

    /**
     * Does nothing when the activity has no intent; otherwise the wrapped intent's action must
     * match the heads-up action for any work to happen.
     */
    public final void handleHeadsUpIntent() {
        Context context = getApplicationContext();
        Intent intent = getIntent();
        if(intent != null) {
            Intent fullIntentForHeader = intent.getParcelableExtra("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION");
            String intentAction = fullIntentForHeader.getAction();
            LOGGER.warn("onReceive: {}", intentAction);
            if (intentAction.equalsIgnoreCase("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION")) {
                ArrayList<BaseValroVoHeadsUpNotificationBroadcastReceiver.Action> actions = (ArrayList<BaseValroVoHeadsUpNotificationBroadcastReceiver.Action>) fullIntentForHeader.getSerializableExtra("heads_up_notification_intent_extra_action");
                boolean isAddSecuritySelected = false;
                if (actions != null) {
                    // Actions run in list order, so one notification can both change a setting and
                    // log a tracking event.
                    for (BaseValroVoHeadsUpNotificationBroadcastReceiver.Action action : actions) {
                        LOGGER.warn("action: {}", action);
                        performAction(context, fullIntentForHeader, action);
                        if (action.equals(BaseValroVoHeadsUpNotificationBroadcastReceiver.Action.TRACK_ADDSECURITY)) {
                            isAddSecuritySelected = true;
                        }
                    }
                }
                LOGGER.warn("is PENDING_ACTION.TRACK_ADDSECURITY: {} cancelHeadsUpNotification", isAddSecuritySelected);
                // Cancellation still runs when the action list is missing, and whether Add
                // Security was among the actions is passed along.
                ValroVoHeadsUpNotificationBroadcastReceiver.cancelValroVoNotification(context, isAddSecuritySelected, wifiSettingsStore, notificationSettings.createValroVoReceiver());
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        // Injection has to come before handleHeadsUpIntent, which uses the injected services.
        component.injectNotificationHandler(this);
        handleHeadsUpIntent();
        // finish() right away, so the activity shows no screen of its own.
        finish();
    }
}
