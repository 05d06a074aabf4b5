/*
 * Connects the caching VPN service to Wi-Fi scans, connectivity updates and user actions. Each
 * scan result runs onStop, which looks for open networks in the background and may post a heads-up
 * notification built by showOpenWifiNotification. The notification's buttons come back through
 * notifyChange, which connects, opens the system Wi-Fi picker or counts the network as ignored.
 * The static helpers send numeric commands or broadcasts to the service and launch the VPN
 * permission prompt, throttled by a timestamp shared by every instance. The open-SSID and
 * notification-time preferences remember the last single network offered, and cancelNotification
 * clears them.
 */
package app.cache.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.wifisecurity.ValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.cacheengine.app.wifisecurity.ValroVoIntentService;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.cacheengine.vpn.VpnServiceManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OpenWifiDetectionConfig;
import com.velledex.manager.EventBus;
import com.velledex.proxyserver.CaptivePortalHandler;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.OtherVpnRunningException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import crash.reporting.ReportSink;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.account.lookup.VpnController;
import app.posture.PostureMonitor;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.engine.ContextSource;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.dns.resolver.ResolverContextHolder;
import app.foreground.NetworkHelper;
import app.foreground.ServiceStarter;
import platform.compat.PendingIntents;
import app.resources.DrawableIds;
import app.settings.ConnectionGate;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.TrialManager2;
import app.inject.FeatureManager;
import app.inject.WifiUtils;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ManualModeController;
import app.vpn.control.NetworkStatus;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.ValroVoServiceBase;
import app.vpn.control.ServiceController;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.VpnBase;
import app.vpn.control.VpnServiceBase;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class OpenLanriLixHandler extends ValroVoServiceBase {
    public static final Logger log = MoboLogger.INSTANCE.getLogger(OpenLanriLixHandler.class.getSimpleName());
    /**
     * Read once, when the class is loaded. Later changes to the global config do not change the
     * minimum gap that canPromptVpnNow enforces.
     */
    public static final long vpnPromptDelayMs = MoboConfigInstance.get().getGlobal().getDelayForShowingVpnPromptMs();
    /**
     * Static, so one timestamp throttles the prompt for every handler instance and for the static
     * helpers. Zero means no prompt has been recorded, so the next check passes.
     */
    public static long lastVpnPromptTimeMs = 0;
    /**
     * The open SSIDs from the last multi-network check that counted as new. hasNewOpenCandidates
     * compares against this list and replaces it.
     */
    public String[] openCandidateSsids;
    /**
     * Network type and connected state from the last connectivity intent that onObjectUpdate acted
     * on. Null until the first intent carrying network info arrives, which forces that first one
     * to count as a change.
     */
    public Integer lastNetworkType;
    public Boolean lastNetworkConnected;
    /**
     * Set when the user confirms an open-network notification while Wi-Fi is not connected. For
     * five minutes afterwards showOpenWifiNotification posts nothing. Zero at start, so nothing is
     * suppressed.
     */
    public long lastOpenWifiNotifyTimeMs;

    /**
     * Instantiates a new open Wi-Fi boost handler.
     *
     * @param context           the context
     * @param controller        the controller
     * @param prefs             the prefs
     * @param provider          the provider
     */
    public OpenLanriLixHandler(final Context context, final ServiceController controller, final SettingsStore2 prefs, final AgentSettings agentSettings, final AbstractConnectionManager connectionManager, final ConnectionInfoManager wifiInfo, final ConnectionGate sessionTracker, final DeviceInfo provider, final DaoRegistry daoRegistry, final CacheUsageInfo usageInfo, final SimRestrictionListener tracker, final DcpCallbacks receiver, final EventBus bus, final DcpLauncher launcher, final ContextSource logger, final ConnectionManager resolverController, final FeatureManager featureFlags, final ManualModeController busySet, final TrialManager2 trialManager, final VpnBase platformRestrictions, final VpnController vpnController, final ReportSink reportSink, final VpnPermissionApi vpnPermissionApi, final OutsideProtocolStatusApi outsideProtocolStatusApi, PostureMonitor postureMonitor) {
        super(context, controller, prefs, agentSettings, connectionManager, wifiInfo, sessionTracker, provider, daoRegistry, usageInfo, tracker, receiver, bus, launcher, logger, resolverController, featureFlags, busySet, trialManager, platformRestrictions, vpnController, reportSink, vpnPermissionApi, outsideProtocolStatusApi, postureMonitor);
        // An empty starting list means the first multi-network check always counts as new.
        openCandidateSsids = new String[0];
        super.featureFlags = featureFlags;
        // Each Wi-Fi scan's results go through the open Wi-Fi check (onStop), which may prompt to
        // connect to an open network.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onStop();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * @param tracker
     * @param prefs
     * @param context
     * @param connectionType
     * @param networkTrafficRedirectingState
     */
    public static void promptVpnOnResume(VpnServiceBase.NetworkTypeTracker tracker, final SettingsStore2 prefs, final Context context, final DeviceInfo connectionType, final NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        // A null tracker is treated the same as no change, so nothing is prompted.
        boolean networkTypeChanged = tracker != null && tracker.checkNetworkTypeChanged();
        if (!networkTypeChanged)
            return;
        boolean vpnResumePermissionPrompt = MoboConfigInstance.get().getGlobal().isVpnResumePermissionPrompt();
        // Prompts only when the config enables resume prompting and the HASVPN flag is not yet
        // set. startVpnPrompt sets that flag once permission is already granted.
        if (vpnResumePermissionPrompt && !prefs.getBooleanValue(SettingKey.HASVPN)) {
            log.warn("Resuming, prompting for VPN");
            startVpnPrompt(context, connectionType.getProviderClass(), prefs, networkTrafficRedirectingState);
        }
    }



    @Override
    public void start() {
        // Uses the same start path as the static helper: start the receiver service, then send the
        // start command.
        startCachingService(context, connectionTypeProvider, platformRestrictions);
    }

    /**
     * Checks if this there are any new open ssids to warn user about.
     */
    public final boolean hasNewOpenCandidates(final String[] openSSIds) {
        // Returns true only when none of the given SSIDs is in the remembered list, and only then
        // replaces that list. Example: remembered {A,B} and input {B,C} gives false and keeps
        // {A,B}. Input {C,D} gives true and remembers {C,D}. An empty input gives true and empties
        // the list.
        boolean hasNewCandidates = true;
        for (String ssid : openSSIds) {
            if (Arrays.asList(openCandidateSsids).contains(ssid)) {
                hasNewCandidates = false;
                log.warn("WIFIBOOSTSCAN: found open candidates: {}", ssid);
                break;
            }
        }
        if (hasNewCandidates) {
            this.openCandidateSsids = openSSIds;
            log.warn("WIFIBOOSTSCAN: open candidates: {}", Arrays.toString(openSSIds));
        }

        return hasNewCandidates;
    }

    public void cancelHeadsUpNotification() {
        log.warn("onSsidChangedAfterPollingNetwork: cancelHeadsUpNotification");
        ValroVoHeadsUpNotificationBroadcastReceiver.cancelValroVoNotification(context, false, wifiInfo, sessionTracker.createValroVoReceiver());
    }

    /**
     * Shows the heads-up notification offering to connect to open Wi-Fi networks.
     */
    public void showOpenWifiNotification(final String[] openSSIds, Context context) {
        // Measured from lastOpenWifiNotifyTimeMs, which notifyChange sets when the user confirms.
        // Example: confirmed at 100000 ms, next scan at 250000 ms; the difference of 150000 is
        // below 300000, so nothing is shown.
        long openWifiNotificationTimeout = 5 * 60000L; // 5 minutes
        /**
         * Skip while within the timeout since the user last acted on the open wifi notification
         */
        if (System.currentTimeMillis() - lastOpenWifiNotifyTimeMs < openWifiNotificationTimeout)
            return;
        /**
         * Only show notification if this the time since the last show is higher than notification wait interval threshold.
         */
        if (openSSIds.length == 1) {
            // A single network is suppressed only if it is the same SSID stored when it was last
            // shown and the configured duration has not yet passed since then. cancelNotification
            // resets both stored values, which lifts this check.
            if (openSSIds[0].equals(prefs.getStringValue(SettingKey.BOOST_OPEN_WIFI_SSID))) {
                long lastShowTime = prefs.getLongValue(SettingKey.BOOST_OPEN_WIFI_NOTIFICATION_TIME);
                long timeElapsedSinceLastShow = System.currentTimeMillis() - lastShowTime;
                long notificationDuration = MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig().getNotificationDurationMillis();
                if (timeElapsedSinceLastShow < notificationDuration) {
                    log.warn("WIFIBOOSTSCAN:  ignoring notification for : {}, notificationDuration: {}", openSSIds[0], MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig().getNotificationDurationMillis());
                    return;
                }
            }
        } else if (!hasNewOpenCandidates(openSSIds)) {
            log.warn("WIFIBOOSTSCAN: New candidates are stale");
            return;
        }

        OpenWifiDetectionConfig config = MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig();
        final int notification_key = DrawableIds.dbltap;
        String bodyText;

        // Both buttons target the same component with the same action and the same notification
        // type. notifyChange tells them apart only by the SSID extras added below.
        final ComponentName vpnManager = new ComponentName(context, VpnServiceManager.class.getName());
        // Setup my cancel button.
        final Intent cancelIntent = new Intent();
        cancelIntent.setPackage(context.getPackageName());
        cancelIntent.setComponent(vpnManager);
        cancelIntent.setAction("com.velledex.cacheengine.CANCEL_MOBO_HEADSUP_NOTIFICATION");
        cancelIntent.putExtra("com.velledex.cacheengine.EXTRA_HEADS_UP_NOTIFICATION_TYPE", 1988);

        // Setup my ok button.
        final Intent confirmIntent = new Intent();
        confirmIntent.setPackage(context.getPackageName());
        confirmIntent.setAction("com.velledex.cacheengine.CANCEL_MOBO_HEADSUP_NOTIFICATION");
        confirmIntent.setComponent(vpnManager);
        confirmIntent.putExtra("com.velledex.cacheengine.EXTRA_HEADS_UP_NOTIFICATION_TYPE", 1988);

        // Storing the SSID and time here is what lets the single-network check above suppress
        // repeats of this network.
        if (openSSIds.length == 1) {
            String openWifiSsid = openSSIds[0];
            prefs.setStringValue(SettingKey.BOOST_OPEN_WIFI_SSID, openWifiSsid);
            prefs.setLongIfChanged(SettingKey.BOOST_OPEN_WIFI_NOTIFICATION_TIME, System.currentTimeMillis());
            // A blank SSID gets " Wi-Fi" appended in place of the name, and any other SSID gets a
            // period. Example: SSID "Cafe" turns ${SSID} into "Cafe.".
            String openTag = UIHelper.isBlankText(openWifiSsid) ? " Wi-Fi" : ".";
            bodyText = config.getBodySingleSSID().replace("${SSID}", openWifiSsid + openTag);
            confirmIntent.putExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID", openWifiSsid);
            cancelIntent.putExtra("com.velledex.cacheengine.EXTRA_IGNORED_SSID", openWifiSsid);
        } else {
            bodyText = config.getBodyMultipleSSID();
            // This fixed marker in place of a real SSID makes notifyChange open the system network
            // picker instead of connecting.
            confirmIntent.putExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID", "com.velledex.cacheengine.EXTRA_MUTIPLE_OPEN_SSID");
        }

        // The two request codes differ because the two intents differ only in extras, which do not
        // make PendingIntents distinct. FLAG_CANCEL_CURRENT makes sure the current extras replace
        // those of any earlier notification.
        final PendingIntent cancelPendingIntent = PendingIntents.broadcastRequestWithFlags(context, 0,
                cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final PendingIntent confirmPendingIntent = PendingIntents.broadcastRequestWithFlags(context, 1,
                confirmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = app.foreground.UiHelper.createNotificationBuilder(context);

        // Tapping the notification body has the same effect as the confirm button.
        PendingIntent content = confirmPendingIntent;
        builder.setContentTitle(config.getTitle())
                .setSmallIcon(notification_key)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0])
                .setContentIntent(content)
                .setOngoing(true)
                .setContentText(bodyText);

        // Empties the action list before the two buttons are added, so the notification has
        // exactly cancel and confirm.
        builder.mActions.clear();

        builder.addAction(DrawableIds.ic_action_clear, config.getCancel(),
                cancelPendingIntent);

        builder.addAction(DrawableIds.ic_action_vpn_key,
                config.getConfirm(), confirmPendingIntent);


        if (android.os.Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(bodyText);
            builder.setStyle(bigStyle);
        }

        Notification notification = builder.build();
        // Uses the same id that onStop cancels when Wi-Fi connects or a captive portal is found,
        // so each new post replaces the previous one.
        notifManager.notify(1988, notification);
    }



    @Override
    public void updateSwfState(NetworkStatus status, boolean inMotion) {
        // While in motion, any open-network offer is withdrawn before the base class handles the
        // state.
        if (inMotion)
            cancelHeadsUpNotification();

        super.updateSwfState(status, inMotion);
    }

    @Override
    public void onResume() {
        sendVpnStateCommand515(context);
    }

    @Override
    public void clearPausePref() {
        // Re-checks whether the VPN permission prompt is needed, but only when the network tracker
        // reports a change in network type.
        promptVpnOnResume(networkTracker, prefs, context, connectionTypeProvider, getNetworkTrafficRedirectingState());
    }

    @Override
    public Class<?> getServiceClass() {
        return VpnCacheService.class;
    }

    @Override
    public void stop() {
        sendStopCommand(context);
    }

    @Override
    public void onPauseNotified(final Constants.ServiceEvent event) {

        // The first argument is false, so the broadcast carries the value 128 on a settings change
        // and no int value otherwise.
        sendCommandBroadcast(context, false, event == Constants.ServiceEvent.SETTINGS_CHANGE);
    }

    @Override
    public void onPausedByApp(String paused) {

        sendCommandBroadcast(context, false, false);
    }

    @Override
    public void restartService(boolean enabled, boolean settingsChanged) {
        // Example: enabled true and settingsChanged false puts the value 114 in the command
        // broadcast. See sendCommandBroadcast.
        sendCommandBroadcast(context, enabled, settingsChanged);

    }

    @Override
    public void onResumeService() {
        // Passing null skips the permission prompt entirely, and resumeCaching then sends the
        // resume command directly.
        resumeCaching(context, MoboConfigInstance.get().getGlobal().getVpn().shouldPromptVpnPermissionOnResume() ? connectionTypeProvider.getProviderClass() : null,
                prefs, redirectingState, connectionTypeProvider, platformRestrictions);
    }

    @Override
    public void requestRestriction(Constants.ServiceEvent serviceEvent) {
        launchValroVoIntentService(ValroVoIntentService.class, serviceEvent);
    }

    /**
     * Start caching resume.
     *
     * @param context
     * @param connectionType                 the activity to prompt with, or null to resume directly
     * @param prefs
     * @param networkTrafficRedirectingState
     * @param deviceInfo
     * @param privacyToggle
     */
    public static void resumeCaching(final Context context, final Class<?> connectionType, final SettingsStore2 prefs, NetworkTrafficRedirectingState networkTrafficRedirectingState, final DeviceInfo deviceInfo, final PrivacyToggle privacyToggle) {
        
        // The receiver service is started first in both branches, so it is running before any
        // prompt or resume command arrives.
        ServiceStarter.startServiceSafely(context, new Intent(context, deviceInfo.getReceiverClass()), privacyToggle, deviceInfo);

        if (connectionType != null) {
            log.warn("resumingCachingImpl prompting for VPN");
            startVpnPrompt(context, connectionType, prefs, networkTrafficRedirectingState);
        } else {
            ServiceManager.sendCommand(context, 114);
        }
    }

    /**
     * Start vpn prompt.
     *
     * @param context
     * @param connectionType
     * @param prefs
     * @param networkTrafficRedirectingState
     */
    public static void startVpnPrompt(final Context context, final Class<?> connectionType, final SettingsStore2 prefs, NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        try {
            /*
             * Check for vpn permission, throws error if existing vpn cannot be turned off.
             */
            boolean showAlertDialogIfVpnAlreadyPrepared = false;
            boolean showVpn = false;
            // A non-null result means permission still has to be granted through that intent. Null
            // means the VPN is already prepared.
            Intent vpnPermissionIntent = VpnPermissionHelper.requestVpnPermission(context, networkTrafficRedirectingState, showAlertDialogIfVpnAlreadyPrepared, showVpn, prefs);
            if (vpnPermissionIntent != null) {
                // canPromptVpnNow runs first and records the time whenever the gap has passed. So
                // the throttle window restarts even when the user-cancelled flag then blocks the
                // prompt.
                if (canPromptVpnNow() && !prefs.getBooleanValue(SettingKey.VPN_USER_CANCELLED)) {
                    log.error("startActivityToEnableVpn: launching VPN prompt activity");
                    Intent intent = new Intent(context, connectionType);
                    // The activity is started from a non-activity context, so the new-task flag is
                    // required. The permission intent travels as an extra for that activity to
                    // launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("enable_and_close", true);
                    intent.putExtra("force_check_vpn", true);
                    intent.putExtra("vpn_intent", vpnPermissionIntent);
                    context.startActivity(intent);
                }
            } else {
                // VPN is already prepared: start caching without VPN prompt.
                log.warn("VPN already prepared, calling VPN_RESUME");
                // Setting HASVPN here stops promptVpnOnResume from prompting again on later
                // resumes.
                prefs.setBooleanValue(SettingKey.HASVPN, true);
                ServiceManager.sendCommand(context, 114);
            }
        } catch (OtherVpnRunningException ex) {
            // The failure is only logged: no prompt is shown and no command is sent.
            log.error("error " + ex);
        }
    }

    /**
     * Reset the last time VPN dialog was displayed.
     */
    public static void resetLastVpnPromptTime() {
        // Together with clearing the user-cancelled flag in onObjectUpdate, this lets the next
        // connectivity update prompt again without waiting for the delay.
        lastVpnPromptTimeMs = 0;
    }

    /**
     * @param context
     * @param controller        The connectiontype participating.
     * @param prefs
     */
    public static void startCachingService(final Context context, final DeviceInfo controller, final PrivacyToggle prefs) {
        ServiceStarter.startServiceSafely(context, new Intent(context, controller.getReceiverClass()), prefs, controller);
        ServiceManager.sendCommand(context, ServiceManager.CMD_START);
    }

    public static AgentSettings getWifiInfo(final OpenLanriLixHandler target) {
        // Static accessor for the inherited field. The background Runnable in onStop uses it to
        // check the ignore list.
        return target.wifiInfo;
    }

    /**
     * Whether enough time has passed since the last VPN prompt; records the time when it has.
     */
    public static boolean canPromptVpnNow() {
        long currentTimeMs = System.currentTimeMillis();
        boolean shouldPrompt = false;
        // Strictly greater than the delay. Example: delay 10000, last prompt at 1000: at 5000 the
        // gap of 4000 fails and the timestamp is unchanged; at 12000 the gap of 11000 passes and
        // 12000 is recorded.
        if (currentTimeMs - lastVpnPromptTimeMs > vpnPromptDelayMs) {
            shouldPrompt = true;
            lastVpnPromptTimeMs = currentTimeMs;
        }
        return shouldPrompt;
    }

    public static boolean isVpnReady(
            final Context context,
            final ProtectionService target,
            final SettingsStore2 prefs) throws OtherVpnRunningException {
        // Same permission check as startVpnPrompt, with no dialog shown. OtherVpnRunningException
        // reaches the caller instead of being caught.
        Intent intent = VpnPermissionHelper.requestVpnPermission(context, target.getNetworkTrafficRedirectingState(), false, false, prefs);
        return intent == null;
    }

    public static void sendStopCommand(final Context context) {

        ServiceManager.sendCommand(context, ServiceManager.CMD_STOP);
    }

    public static void sendVpnStateCommand515(final Context context) {
        ServiceManager.sendCommand(context, 515);
    }

    public static void sendCommandBroadcast(final Context context, final boolean error, final boolean settingsChange) {
        Intent mcmBroadcast = new Intent("com.velledex.cacheengine.ACTION_COMMAND");
        // The command value is always 113. The int extra depends on both flags: error gives 127
        // with a settings change and 114 without; no error gives 128 with a settings change and
        // leaves the extra absent otherwise.
        mcmBroadcast.putExtra("com.velledex.cacheengine.command", 113);
        if (error)
            mcmBroadcast.putExtra("com.velledex.cacheengine.int", settingsChange ? 127 : 114);
        else {
            if (settingsChange) {
                mcmBroadcast.putExtra("com.velledex.cacheengine.int", 128);
            }
        }

        PendingIntents.sendPackageBroadcast(context, mcmBroadcast);

    }

    @Override
    public void onStop() {
        // The feature flag and airplane mode are checked on the calling thread. The scan work is
        // done on the task scheduler.
        boolean shouldNotifyOpenWiFi = featureFlags.shouldNotifyOpenWifi();
        if (!shouldNotifyOpenWiFi || NetworkHelper.isAirplaneModeOn(context)) {
            return;
        }
        final Context appContext = context;
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean wifiConnected = NetworkHelper.isWifiConnected(appContext);
                    boolean captivePortal = CaptivePortalHandler.isCaptivePortal();
                    // no open wifi notification when wifi is connected
                    if (wifiConnected || captivePortal) {
                        log.warn("WIFISCAN: Connected {} or behind captive portal {}, reset notification", wifiConnected, captivePortal);
                        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(1988);
                        return;
                    }

                    if (appContext != null) {
                        // get scan results
                        List<ScanResult> scanResults = NetworkHelper.getWifiScanResults(appContext);
                        String[] openSSIDs = WifiUtils.getOpenNetworkSsids(scanResults, appContext);
                        if (openSSIDs.length >= 1) {
                            // An ignored SSID is skipped only when it is the only open network.
                            // The current notification is left untouched and no cancel happens.
                            if (openSSIDs.length == 1 && getWifiInfo(OpenLanriLixHandler.this).isOpenSsidIgnored(openSSIDs[0])) {
                                log.warn("WIFIBOOSTSCAN: Ignoring ssid: {}", openSSIDs[0]);
                                return;
                            }

                            showOpenWifiNotification(openSSIDs, appContext);
                        } else {
                            // No open networks: the notification is cancelled and the stored SSID
                            // and time are reset.
                            cancelNotification(appContext);
                        }
                    }

                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    @Override
    public void cancelNotification(Context context) {
        // Clearing these lets the next single-network notification pass the repeat check in
        // showOpenWifiNotification.
        prefs.setLongIfChanged(SettingKey.BOOST_OPEN_WIFI_NOTIFICATION_TIME, 0L);
        prefs.setStringValue(SettingKey.BOOST_OPEN_WIFI_SSID, "");
        super.cancelNotification(context);
    }

    @Override
    public void onObjectUpdate(Object updateObject) {
        // Each update clears the user-cancelled flag and the prompt throttle, so startVpnPrompt
        // can prompt again right away.
        prefs.setBooleanValue(SettingKey.VPN_USER_CANCELLED, false);
        resetLastVpnPromptTime();

        super.onObjectUpdate(updateObject);
        if (connectionInfoProvider.getCurrentTypeInfo().isConnected()) {
            // Sent without a component, so any receiver in the package that handles the cancel
            // action gets it.
            Intent intent = new Intent();
            intent.setAction("com.velledex.cacheengine.CANCEL_MOBO_HEADSUP_NOTIFICATION");
            PendingIntents.sendPackageBroadcast(context, intent);
        }
        // The handler-reset command 124 is skipped while blocking, ZTNA or bonding is active. In
        // that case only a debug log records the network info.
        if (!featureFlags.isBlockActive() && !featureFlags.isZtnaActive() && !FeatureManager.isBondEnabled(prefs))
            ServiceManager.sendCommand(context, 124);
        else if (log.isDebugEnabled()) {
            log.debug("Skipping VPN_RESET_HANDLERS, networkInfo: {}", (updateObject != null && updateObject instanceof Intent) ? ((Intent) updateObject).<NetworkInfo>getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO) : null);
        }

        if (updateObject instanceof Intent) {
            NetworkInfo extra = ((Intent) updateObject).<NetworkInfo>getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The stored wrappers are compared with primitives, so they unbox and compare by
            // value. Null is tested first so that unboxing never throws. Only a change in type or
            // connected state goes on to the resolver.
            if (extra != null && (lastNetworkType == null
                    || lastNetworkType != extra.getType()
                    || lastNetworkConnected == null
                    || lastNetworkConnected != extra.isConnected())) {
                log.warn("lastNetworkType was {} now {} lastNetworkConnectedState was {} now {}", lastNetworkType, extra.getType(), lastNetworkConnected, extra.isConnected());
                // Network changed.
                lastNetworkType = extra.getType();
                lastNetworkConnected = extra.isConnected();
                try {
                    ResolverContextHolder.getContext().onConnectionChange(NetworkHelper.toConnectionType(extra.getType()), extra.isConnected());
                } catch (NotFoundException e) {
                    // no context yet initialized.
                }
            }
        }
    }

    @Override
    public void notifyChange(Object object) {
        if (object instanceof Intent) {
            Intent intent = (Intent) object;
            // Intents without the type extra read as 0, so they take the final branch.
            int notificationType = intent.getIntExtra("com.velledex.cacheengine.EXTRA_HEADS_UP_NOTIFICATION_TYPE", 0);
            if (notificationType == 1988) {
                // Confirmation acts only while Wi-Fi is not connected. A confirm tap while
                // connected falls through, finds no ignored-SSID extra, and just cancels.
                if (intent.getStringExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID") != null && !NetworkHelper.isWifiConnected(context)) {
                    lastOpenWifiNotifyTimeMs = System.currentTimeMillis();
                    if (!NetworkHelper.isWifiEnabled(context)) {
                        try {
                            // If enabling Wi-Fi fails, it is only logged, and the connect or
                            // picker step still runs.
                            NetworkHelper.enableWifi(context, false);
                            log.warn("WIFIBOOSTSCAN: enabling wifi");
                        } catch (Exception e) {
                            log.warn("Unable to enable wifi");
                        }
                    }
                    if (intent.getStringExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID").equals("com.velledex.cacheengine.EXTRA_MUTIPLE_OPEN_SSID")) {
                        log.warn("WIFIBOOSTSCAN: multiple open ssids detected");
                        Intent openWifiOptions = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                        openWifiOptions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openWifiOptions);
                    } else {
                        String message = MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig().getConnectConfirmation();
                        String ssid = intent.getStringExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID");
                        String openTag = UIHelper.isBlankText(ssid) ? " Wi-Fi" : ".";
                        message = message.replace("${SSID}", ssid + openTag);
                        // Connection goes through WifiUtils with the confirmation text, where
                        // ${SSID} is replaced as in showOpenWifiNotification.
                        WifiUtils.connectToWifi(context, intent.getStringExtra("com.velledex.cacheengine.EXTRA_OPEN_SSID"), message, eventLogger);
                    }
                } else if (intent.getStringExtra("com.velledex.cacheengine.EXTRA_IGNORED_SSID") != null) {
                    String ignoredSsid = intent.getStringExtra("com.velledex.cacheengine.EXTRA_IGNORED_SSID");
                    log.warn("WIFIBOOSTSCAN: adding {} to ignore list", ignoredSsid);
                    // Only the single-network cancel button carries this extra, so dismissing a
                    // multi-network notification adds nothing to the ignore count.
                    wifiInfo.incrementOpenSsidIgnoredCount(intent.getStringExtra("com.velledex.cacheengine.EXTRA_IGNORED_SSID"));
                }
                // Every action on this notification ends here, which also resets the stored SSID
                // and time.
                cancelNotification(context);
            } else {
                // Cancel the notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // This path cancels the notification with id 1987, not the open-network one posted
                // under 1988.
                notificationManager.cancel(1987);
                if (intent.getBooleanExtra("extra_launch_activity", false)) {
                    boolean hasVpn = prefs.getBooleanValue(SettingKey.HASVPN);
                    // ENABLED is set when it is false or when HASVPN is already true. Without
                    // HASVPN the UI is launched to finish enabling.
                    if (!prefs.getBooleanValue(SettingKey.ENABLED) || hasVpn) {
                        prefs.setBooleanValue(SettingKey.ENABLED, true);
                    }
                    // Without HASVPN the broadcast-class activity is launched with
                    // enable_and_close, and that activity completes enabling.
                    if (!hasVpn) {
                        Intent uiIntent = new Intent(context, connectionTypeProvider.getBroadcastClass());
                        uiIntent.putExtra("enable_and_close", true);
                        uiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(uiIntent);

                    }
                }
            }
        }
    }

}
