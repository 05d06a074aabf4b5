/*
 * Keeps a repeating alarm that sends SOFTWAREUPDATECHECK and dispatches system and app broadcasts
 * to update, DCP and periodic checks. Every onReceive first injects dependencies and makes sure
 * the alarm exists with the current interval, then branches on the action. On boot or app
 * replacement it re-arms the alarm. On the periodic check it launches the update service and the
 * periodic checks, plus a captive portal check when needed. On network changes it may retest DCP
 * and launch checks, and on a service-started state it runs a portal check. It also forwards
 * notification taps to SoftwareUpdateCheckIntentService with the invoke extra and counts
 * notification dismissals. The alarm interval is stored in settings so a later receive can detect
 * a changed interval and reschedule.
 */
package com.velledex.cacheengine.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;
import app.net.connection.AddressResolver;
import app.net.connection.DcpCallbacks;
import app.foreground.ServiceStarter;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.ConnectionGate;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.PeriodicCheckManager;
import app.vpn.control.SoftwareUpdateScheduler;
import app.vpn.control.PrivacyToggle;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.inject.FeatureManager;
import app.billing.core.ProductManagerFactory;
import app.account.lookup.VpnController;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

import static app.settings.SettingKey.DCP_POLLING_ENABLED;
import static app.settings.SettingKey.IS_SUPPORTED_VERSION;
import static app.settings.SettingKey.SOFTWAREUPDATEMGR_INTERVAL;
import static app.settings.SettingKey.UPDATE_NOTIFICATION_DISMISS_TIMES;

public class SoftwareUpdateManager extends BroadcastReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SoftwareUpdateManager.class.getSimpleName());
    /**
     * All injected fields are filled at the start of each onReceive, before any branch uses them.
     */
    @Inject
    public ConnectionInfoManager cacheEngineContext;
    @Inject
    public AbstractConnectionManager connectionDetailsManager;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public ConnectionGate effectiveOptimizationLevel;
    @Inject
    public DaoRegistry dataUsageFactory;
    @Inject
    public SettingsControllerApi moboSharedPrefsListener;
    @Inject
    public AddressResolver testResults;
    @Inject
    public DcpCallbacks dcpNotificationState;
    @Inject
    public PeriodicCheckManager periodicCheckManager;
    @Inject
    public DeviceInfo clientContext;
    @Inject
    public DataCompressionProxyManager dcpManager;

    @Inject
    public PrivacyToggle platformRestrictions;
    @Inject
    public ProtectionService serviceManagerState;
    @Inject
    public ProductManagerFactory productManagerFactory;
    @Inject
    public VpnController authMgr;
    @Inject
    public FeatureManager featureMgr;

    // Last seen network type and state; DCP is retested only when both change
    public NetworkInfo.State lastNetworkState;
    /**
     * Null until the first CONNECTED or DISCONNECTED connectivity event, so that first event never
     * triggers a DCP retest.
     */
    public Integer lastNetworkType;

    /**
     * Each call site passes its own reason label, for example "SUM init" or "SUM connchange", to
     * CaptivePortalCheckTaskService.
     */
    public final void startCaptivePortalCheck(Context context, String reason) {
        CaptivePortalCheckTaskService.launchCheck(context, platformRestrictions, clientContext, reason, featureMgr);
    }

    /**
     * The first fire is one interval from now and later fires repeat inexactly on the RTC wall
     * clock, which does not wake a sleeping device. Example: an interval of 3,600,000 ms first
     * fires about an hour from now. The interval is stored so that isScheduleUnchanged can compare
     * it later.
     */
    public final void scheduleUpdateAlarm(final AlarmManager alarmManager, final PendingIntent pendingIntent) {

        final long interval = getUpdateCheckInterval();
        logger.warn("Scheduling SoftwareUpdateManager, interval=" + interval);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
        moboSharedPrefs.setLongIfChanged(SOFTWAREUPDATEMGR_INTERVAL, interval);

    }

    /**
     * Only writes the setting; the SOFTWAREUPDATECHECK branch reads it to decide whether to start
     * a portal check.
     */
    public final void setDcpPollingEnabled(boolean isEnabled, Context context) {
        moboSharedPrefs.setBooleanValue(DCP_POLLING_ENABLED, isEnabled);
    }

    /**
     * Request code 99 together with the explicit package identifies the alarm intent. With the
     * no-create flags, scheduleSoftwareUpdateAlarm uses this to probe for an existing alarm and
     * gets null when there is none.
     */
    public final PendingIntent createCheckIntent(Context context, int flags) {
        return PendingIntents.broadcastRequestWithFlags(context, 99, new Intent("com.velledex.cacheengine.SOFTWAREUPDATECHECK").setPackage(context.getPackageName()), flags);
    }

    /**
     * While traffic redirecting is not STOPPED, the alarm also drives DCP polling, so it uses the
     * shorter of the two intervals. Example: 21,600,000 and 1,800,000 ms give 1,800,000. When
     * redirecting is STOPPED, the disabled interval is used instead.
     */
    public final long getUpdateCheckInterval() {
        final GlobalConfig config = MoboConfigInstance.get().getGlobal();

        if (serviceManagerState.getNetworkTrafficRedirectingState() != NetworkTrafficRedirectingState.STOPPED) {
            return Math.min(config.getExpiredUpdateCheckIntervalMillis(), config.getDcpForwarding().getAccessibilityTestIntervalMS());
        } else {
            return config.getDisabledSoftwareUpdateCheckIntervalMillis();
        }
    }

    public Class<?> getServiceClass() {
        return SoftwareUpdateCheckIntentService.class;
    }

    /**
     * Becomes false when the redirecting state flips between STOPPED and active, because
     * getUpdateCheckInterval then returns a different value.
     */
    public final boolean isScheduleUnchanged() {
        return moboSharedPrefs.getLongValue(SOFTWAREUPDATEMGR_INTERVAL) == getUpdateCheckInterval();
    }

    /**
     * onReceive has already called scheduleSoftwareUpdateAlarm before dispatching here, so this
     * call normally finds the intent it just created and changes nothing unless the interval
     * differs.
     */
    public final void onBootCompleted(Context context) {
        // install an update check schedule
        scheduleSoftwareUpdateAlarm(context);
    }

    public final void runClientEnabledCheck(Context context) {
        periodicCheckManager.startClientEnabledCheck();

    }

    public final void launchUpdateCheckService(Context context) {
        // The scheduler decides from the stored settings whether a check is due, so frequent
        // triggers such as network changes do not start the service each time.
        if (SoftwareUpdateScheduler.INSTANCE.isUpdateCheckTime(moboSharedPrefs)) {
            logger.warn("launching SoftwareUpdateCheckIntentService");
            ServiceStarter.startServiceSafely(context, new Intent(context, getServiceClass()), platformRestrictions, clientContext);
        }
    }

    public final void handleConnectivityChange(Context context, Intent intent) {
        boolean goodNetwork = false;
        boolean retestDcp = false;
        try {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A missing network info extra throws here, and the catch below returns with no
                // retest and no checks.
                logger.info("SUP action: network={}/{} subtype={} state={}", networkInfo.getType(), networkInfo.getTypeName(), networkInfo.getSubtypeName(), networkInfo.getState());
                // Intermediate states such as CONNECTING leave both flags false and do not update
                // the tracked type and state.
                if (networkInfo.getType() != 17 && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
                    goodNetwork = networkInfo.isConnected();
                    // Example: a WIFI CONNECTED event followed by MOBILE DISCONNECTED changes both
                    // type and state, so DCP is retested. WIFI CONNECTED followed by WIFI
                    // DISCONNECTED keeps the type, so there is no retest.
                    retestDcp = lastNetworkType != null && lastNetworkType != networkInfo.getType() && lastNetworkState != networkInfo.getState();
                    this.lastNetworkType = networkInfo.getType();
                    this.lastNetworkState = networkInfo.getState();
                }
            } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {
                // The connected extra tells whether the supplicant is now connected.
                goodNetwork = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                logger.info("SUP action: wifi supplicant connection change: isConnected={}", goodNetwork);
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                logger.info("SUP action: wifi supplicant state change: {}", supplicantState);
                // A completed or dropped supplicant session retests DCP but does not count as a
                // good network, so no update check is launched.
                retestDcp = supplicantState == SupplicantState.COMPLETED || supplicantState == SupplicantState.DISCONNECTED;
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (state != -1) {
                    String stateAsText;
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        stateAsText = "enabled";
                    } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                        stateAsText = "disabled";
                    } else {
                        stateAsText = "other";
                    }
                    logger.info("SUP action: wifi state={} {}", state, stateAsText);
                    // A Wi-Fi radio state change never counts as a good network, whatever the
                    // state.
                    goodNetwork = false;
                }
            } else {
                logger.error("SUP action: Unexpected connectivity event: {}", intent.getAction());
            }
        } catch (Exception e) {
            // Any exception in the branches above ends handling before the retest and check steps
            // run.
            logger.error("SUP action: Unexpected error", e);
            return;
        }

        if (retestDcp) {
            logger.warn("Retesting DCP");
            testResults.updatePassed(false, false);
            startCaptivePortalCheck(context, "SUM connchange");
        }

        // Only true for a CONNECTED network info or a supplicant-connected extra.
        if (goodNetwork) {
            launchUpdateCheckService(context);
            runClientEnabledCheck(context);
        }
    }

    public final void runProblemReportCheck(Context context) {
        periodicCheckManager.startProblemReportCheck();
    }

    public final void runStatusCheck(Context context) {
        periodicCheckManager.startStatusCheck();
    }

    public final void onAppReplaced(Context context) {
        // The supported-version flag is set back to true after every package replacement.
        moboSharedPrefs.setBooleanValue(IS_SUPPORTED_VERSION, true);
        scheduleSoftwareUpdateAlarm(context);
    }

    /**
     * When the alarm intent already exists, the method reschedules only if the interval changed,
     * reuses that same intent, and returns before the initial setup. The setup below runs only
     * when no intent exists, which disables DCP polling, starts a portal check, schedules the
     * alarm and initializes the scheduler and check times.
     */
    public final void scheduleSoftwareUpdateAlarm(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = createCheckIntent(context, PendingIntents.noCreateFlags());
        if (pendingIntent != null) {
            logger.debug("SoftwareUpdateManager already scheduled, skipping");
            // reschedule if necessary
            if (!isScheduleUnchanged()) {
                logger.warn("Cancelling previous SoftwareUpdateManager schedule");
                alarmManager.cancel(pendingIntent);
                scheduleUpdateAlarm(alarmManager, pendingIntent);
            }
            return;
        }

        // Create a pending intent that will deliver SOFTWAREUPDATECHECK broadcasts to SoftwareUpdateManager
        pendingIntent = createCheckIntent(context, PendingIntents.immutableFlag());

        // disable DCP polling
        setDcpPollingEnabled(false, context);
        startCaptivePortalCheck(context, "SUM init");

        scheduleUpdateAlarm(alarmManager, pendingIntent);
        SoftwareUpdateScheduler.INSTANCE.initializeSchedule(moboSharedPrefs);

        periodicCheckManager.updateCheckTimes();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        logger.debug("Action=" + action);

        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent()).inject(this);

        // Runs for every action, so any broadcast this receiver gets also repairs a missing alarm
        // or applies a changed interval.
        scheduleSoftwareUpdateAlarm(context);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            onBootCompleted(context);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            onAppReplaced(context);
        } else if ("com.velledex.cacheengine.SOFTWAREUPDATECHECK".equals(action)) {
            logger.info("softwareUpdatecheck received");

            // Run eligible software update checks
            launchUpdateCheckService(context);
            runClientEnabledCheck(context);

            runProblemReportCheck(context);

            // A portal check runs when DCP neither passed nor was skipped, or when the polling key
            // is true.
            if ((!testResults.isPassed() && !testResults.isSkipped()) ||
                    moboSharedPrefs.getBooleanValue(DCP_POLLING_ENABLED)) {
                startCaptivePortalCheck(context, "SUM DCP polling");
            }

            // The status check runs last, after the update, client-enabled, problem report and
            // optional portal checks have been started.
            runStatusCheck(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            logger.warn("action: " + action);
            handleConnectivityChange(context, intent);
        } else if ("com.velledex.cacheengine.STATE_CHANGE".equals(action)) {
            // Check DCP when our service is switched from inactive to active
            try {
                // Missing extras give a null state, which falls through to the assertion branch.
                Object state = intent.getExtras() == null ? null : intent.getExtras().get("com.velledex.cacheengine.state");
                // Only the STARTED value triggers a check. Any other value goes to the assertion,
                // and an exception thrown there is caught and ignored below.
                if (state == ProtectionService.ServiceState2.STARTED) {
                    startCaptivePortalCheck(context, "service started");
                } else {
                    Asserts.assertWithMessage(false, "Unexpected state: " + state);
                }
            } catch (Exception e) {
                logger.warn("Error processing state change, ignoring");
            }
        } else if ("com.velledex.cacheengine.SOFTWAREUPDATEINVOKE".equals(action)) {
            Intent updateIntent = new Intent(context, getServiceClass());
            updateIntent.putExtra("com.velledex.cacheengine.SOFTWAREUPDATEINVOKE", true);
            // The invoke extra makes the service install the downloaded APK directly instead of
            // checking for a version.
            ServiceStarter.startServiceSafely(context, updateIntent, platformRestrictions, clientContext);
        } else if ("com.velledex.cacheengine.DISMISS_UPGRADE_NOTIFICATION_INTENT".equals(action)) {
            //increment notification dismiss count
            int value = moboSharedPrefs.getIntValue(UPDATE_NOTIFICATION_DISMISS_TIMES);
            // This counter feeds shouldShowNotification's limit, and checkForNewVersion resets it
            // to 0 when a newer version appears.
            moboSharedPrefs.setIntValue(UPDATE_NOTIFICATION_DISMISS_TIMES, value + 1);
        }
    }

}
