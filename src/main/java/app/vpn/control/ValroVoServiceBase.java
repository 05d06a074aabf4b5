/*
 * Layer of the VPN service base that reacts to network, Wi-Fi and restriction events on the
 * device. The constructor passes its dependencies to VpnServiceBase and field-injects context,
 * platformRestrictions, accessPoints and sessionTracker from the application component. It then
 * subscribes to connection type changes and creates the socket manager holder used for the
 * cellular test. Hooks such as markNetworkChange, onWifiAllowedCheck and onStart decide whether to
 * call requestRestriction or pause. Other hooks store Wi-Fi identity (SSID, BSSID, access point
 * id) in prefs, schedule retry alarms and broadcast state changes. initialize and release move
 * serviceState between UNINITIALIZED and STOPPED.
 */
package app.vpn.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SimRestrictionConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Constants;
import com.velledex.utilities.SimpleCallbackAPI;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.cache.CacheRecord;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ProxyConfigFactory;
import crash.reporting.ReportSink;
import app.foreground.NetworkHelper;
import app.foreground.ServiceStarter;
import app.inject.AppSubcomponent2;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.core.engine.VpnStateChecker;
import app.cache.vpn.OpenLanriLixHandler;
import app.inject.WifiUtils;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import net.melroro.SocketManagerHolder;
import net.melroro.SocketManagerProvider;
import app.permission.PermissionUtils;
import app.posture.PostureMonitor;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import platform.compat.PendingIntents;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Reacts to WiFi connection changes for the VPN service.
 * See {@link VpnServiceBase} for more info.
 */
public abstract class ValroVoServiceBase extends VpnServiceBase {
    /**
     * These four fields are injected only after super() returns, so the superclass constructor
     * cannot use them.
     */
    @Inject
    public Context context;

    @Inject
    public PrivacyToggle platformRestrictions;

    @Inject
    public ScanCallback accessPoints;

    @Inject
    public ServiceFactory sessionTracker;

    public ValroVoServiceBase(
            Context context,
            ServiceController pauseController,
            SettingsStore2 prefs,
            AgentSettings ssidPrefs,
            AbstractConnectionManager connectionDetailsMgr,
            ConnectionInfoManager cacheEngineContext,
            ConnectionGate vpnTunnel,
            DeviceInfo appInfo,
            DaoRegistry appruntime,
            CacheUsageInfo clientSecrets,
            SimRestrictionListener simRestrictionListener,
            DcpCallbacks launchServiceHandler,
            EventBus mgrListenerRegistry,
            DcpLauncher appDataCompressionProxyModule,
            ContextSource connectionInfoContextProvider,
            ConnectionManager connectionManagerFactory,
            FeatureManager prefsAccessor,
            ManualModeController manualModeController,
            TrialManager2 trialManager,
            VpnBase vpnService,
            VpnController vpnController,
            ReportSink crashReport,
            VpnPermissionApi vpnStateProvider,
            OutsideProtocolStatusApi protectionStatusApi,
            PostureMonitor postureMonitor) {
        super(pauseController,prefs, ssidPrefs, connectionDetailsMgr, cacheEngineContext, vpnTunnel, appInfo,
                appruntime, clientSecrets, simRestrictionListener, launchServiceHandler, mgrListenerRegistry,
                appDataCompressionProxyModule, connectionInfoContextProvider, connectionManagerFactory,
                prefsAccessor,
                manualModeController,
                trialManager,
                vpnService,
                vpnController,
                crashReport,
                vpnStateProvider,
                protectionStatusApi,postureMonitor);

        // Injection must happen here, before any method below reads context or
        // platformRestrictions; the constructor itself uses its context parameter, not the field.
        final Context appCtx = context.getApplicationContext();
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(appCtx).getComponent()).inject(this);

        // Every connection type reported by connectionDetailsMgr is forwarded to
        // setConnectionType.
        connectionDetailsMgr.addListener(new SimpleCallbackAPI<ConnectionType>() {
            @Override
            public void callback(ConnectionType newState) {
                setConnectionType(newState);
            }
        });
        clientContext = new SocketManagerHolder();
    }

    /**
     * Supplies the socket manager that registerListener passes to the cellular connection test. It
     * is assigned at the end of the constructor.
     */
    public final SocketManagerProvider clientContext;

    @Override
    public void onStart() {
        // onResume runs first. registerListener then reports the background-restriction result.
        onResume();

        registerListener(new SimpleCallbackAPI<Boolean>() {
            @Override
            public void callback(Boolean result) {
                // A true result pauses with BACKGROUND_RESTRICTIONS_CHANGE, while false or null
                // re-checks the restriction instead. On Wi-Fi, registerListener answers false at
                // once, so this branch then always takes checkRestriction.
                if (result != null && result) {
                    LOG.warn("Background restrictions enabled, pausing");
                    onPauseNotified(Constants.ServiceEvent.BACKGROUND_RESTRICTIONS_CHANGE);
                } else {
                    LOG.warn("Background restrictions changed");
                    checkRestriction(Constants.ServiceEvent.BACKGROUND_RESTRICTIONS_CHANGE);
                }
            }
        });
    }

    @Override
    public void markNetworkChange(Constants.ServiceEvent changeType) {
        // The base class runs first. Nothing further happens unless ENABLED is set and
        // DISABLED_EXCESSIVE_RESTARTS is not.
        super.markNetworkChange(changeType);
        LOG.warn("onWifiConnected: enabled={}, disabledExcessiveRestarts={}", prefs.getBooleanValue(SettingKey.ENABLED), prefs.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS));
        if (prefs.getBooleanValue(SettingKey.ENABLED) && !prefs.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS)) {
            // The forwarding config is built fresh on every call, with false as its last argument.
            DataCompressionProxyForwardingConfig config = ProxyConfigFactory.createForwardingConfig(connectionInfoProvider, prefs, trafficMonitor, false);
            boolean canStartVpn = VpnStateChecker.isNoOtherVpnActive(context, LOG, redirectingState);
            boolean isForwardingEnabled = config.isEnableForwarding();
            boolean isSsl = config.isUseSSL();

            final TunnelType tunnelType = connectionTypeProvider.getTunnelType();
            // HasVpn is only logged and does not affect the decision.
            boolean HasVpn = prefs.getBooleanValue(SettingKey.HASVPN);
            LOG.warn("isEnableForwarding: {}, useSSL: {}, canStartVpn: {}, serviceType: {}, serviceState: {}, HasVpn: {}", isForwardingEnabled, isSsl, canStartVpn,
                    tunnelType, serviceState, HasVpn);

            // Requires both forwarding and SSL, plus either no other active VPN or a PROXY tunnel.
            // For example, with forwarding and SSL on and another VPN active, a PROXY tunnel still
            // requests; any other tunnel type only logs.
            if (isForwardingEnabled && isSsl && (canStartVpn || tunnelType == TunnelType.PROXY)) {
                requestRestriction(changeType);

            } else {
                LOG.warn("dcp configuration does not have enable forwarding and does not use SSL.");
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void refreshState() {
        int apiLevel = Build.VERSION.SDK_INT;
        LOG.debug("Android API level: {}", apiLevel);
        // On API 23 and up with the screen on, only the first app task is examined. If its top
        // activity's class name contains getUnsecuredActivityName(), that task is hidden from
        // recents. Any RuntimeException from the system services is logged and swallowed.
        if (apiLevel >= Build.VERSION_CODES.M) {
            try {
                boolean isPowered = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
                if (isPowered) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ActivityManager.AppTask> tasks = am.getAppTasks();
                        // A null or empty task list, or a task without top activity info, leaves
                        // everything unchanged.
                        if (tasks != null && tasks.size() > 0) {
                            ActivityManager.AppTask task = tasks.get(0);
                            ComponentName top = null;

                            if (task != null && task.getTaskInfo() != null && task.getTaskInfo().topActivity != null) {
                                top = task.getTaskInfo().topActivity;
                            }
                            if (top != null) {
                                LOG.warn("topActivity: " + task.getTaskInfo().topActivity.getClassName());
                                // Uses contains, not equals, so a fully qualified class name
                                // containing that text also matches.
                                if (task.getTaskInfo().topActivity.getClassName().contains(getUnsecuredActivityName())) {
                                    tasks.get(0).setExcludeFromRecents(true);
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                LOG.error("Unexpected error", e);
            }
        }
    }

    @Override
    public void start() {
        // Starting the caching service is delegated to OpenLanriLixHandler, together with the
        // tunnel type source and the injected restrictions.
        OpenLanriLixHandler.startCachingService(context, connectionTypeProvider, platformRestrictions);
    }

    @Override
    public void onRetryDelay() {
        // Schedules a one-shot alarm that broadcasts ACTION_COMMAND with command 510 after the
        // configured retry interval. For example, an interval of 60000 fires one minute after the
        // current wall-clock time. RTC does not wake a sleeping device, so delivery may wait until
        // the device wakes.
        SimRestrictionConfig restrictionConfig = MoboConfigInstance.get().getGlobal().getSimRestrictionConfig();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntents.broadcastIntentDefault(context,
                new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 510));
        // The PendingIntent is already built at this point; a missing AlarmManager just skips
        // scheduling.
        if (alarmManager == null) return;
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + restrictionConfig.getRetryIntervalMillis(), pi);
    }

    @Override
    public void onStateChanged(ProtectionService.ServiceState2 serviceState) {
        LOG.debug("onServiceStateChanged: {}", serviceState);
        // The new state travels as an extra of a broadcast sent through broadcastIntent.
        broadcastIntent(new Intent("com.velledex.cacheengine.STATE_CHANGE").putExtra("com.velledex.cacheengine.state", serviceState));
    }

    @Override
    public void registerListener(SimpleCallbackAPI<Boolean> callbackAPI) {
        // Without Wi-Fi, the cellular connection is tested with the holder's socket manager and
        // the result goes to the callback. On Wi-Fi, the callback receives false immediately.
        if (!NetworkHelper.isWifiConnected(context))
            NetworkHelper.testCellularConnection(context, callbackAPI, clientContext.getSocketManager());
        else callbackAPI.callback(false);
    }

    @Override
    public void onWifiAllowedCheck(Constants.ServiceEvent event) {
        // Requests a restriction evaluation only for a CONNECTION_CHANGE event while on Wi-Fi
        // without location permission; any other event or state does nothing.
        if (event.equals(Constants.ServiceEvent.CONNECTION_CHANGE) && !WifiUtils.hasLocationPermission(context, prefs) && connectivityMonitor.getConnectionType() == ConnectionType.WIFI) {
            LOG.warn("launching valrovoIntentService due to unable to evaluate conn state");
            requestRestriction(event);
        }
    }

    @Override
    public void initialize() {
        // Must be called only while UNINITIALIZED, and it moves the state to STOPPED. The SSID
        // setup below runs only while SERVICE_MANAGER_STATE_INITIALIZED is unset, and that flag is
        // written to prefs before the setup.
        Asserts.assertCondition(this.serviceState == ProtectionService.ServiceState2.UNINITIALIZED);
        this.serviceState = ProtectionService.ServiceState2.STOPPED;
        if (!prefs.getBooleanValue(SettingKey.SERVICE_MANAGER_STATE_INITIALIZED)) {
            prefs.setBooleanValue(SettingKey.SERVICE_MANAGER_STATE_INITIALIZED, true);
            // securityDialogPending is set only on this first run, and applyWifiRestriction reads
            // it. On Wi-Fi the current SSID is stored; otherwise the SSID setting is cleared to
            // null.
            securityDialogPending = connectivityMonitor.getConnectionType() == ConnectionType.WIFI;
            if (securityDialogPending) {
                prefs.setStringValue(SettingKey.SSID, wifiInfo.getCurrentSsid());
            } else {
                prefs.setStringValue(SettingKey.SSID, null);
            }
            LOG.warn("initializeServiceState: isWifiConnectedForSecure=" + securityDialogPending + " SSID=" + prefs.getStringValue(SettingKey.SSID));
        }
    }

    @Override
    public void release() {
        // Counterpart of initialize(): the state returns to UNINITIALIZED, so initialize() may
        // run again.
        this.serviceState = ProtectionService.ServiceState2.UNINITIALIZED;
    }

    /**
     * @return true if platform version is 28 or higher
     */
    @Override
    @SuppressLint("AnnotateVersionCheck")
    public boolean allowVpnDuringHotspot() {
        return Build.VERSION.SDK_INT >= 28;
    }

    @Override
    public NetworkStatus getNetworkInfo(Object input) {
        // Each call builds a fresh snapshot. An Intent input enables the VPN event checks, and any
        // other input leaves them false.
        return new NetworkStateInfo(context, input);
    }


    @Override
    public void onBssidChanged(String bssid, String ssid) {
        // A failed lookup or a null result leaves ap null. The DAO is closed either way.
        CacheRecord ap = null;
        try {
            // The DAO is closed in finally even when findDevice fails.
            ap = dataUsageHelper.getDeviceDao().findDevice(bssid, ssid, WifiUtils.getWifiInfoString(context));
        } catch (SQLException ex) {
            LOG.error("findOrCreateAccessPoint bssid=" + bssid + ", ssid=" + ssid, ex);
        } finally {
            dataUsageHelper.getDeviceDao().close();
        }
        // With no access point found, id 0 is still written together with the BSSID.
        long accessPointId = ap == null ? 0 : ap.getId();
        prefs.setStringValue(SettingKey.BSSID, bssid);
        prefs.setLongIfChanged(SettingKey.NETWORK_ACCESS_POINT_ID, accessPointId);

        LOG.warn("newBssid bssid={}, ssid={}, networkAccessPointId={}", bssid, ssid, accessPointId);

        // Location tracking is requested only when the config enables it and the found access
        // point has no latitude or a latitude of exactly 0.0.
        if (MoboConfigInstance.get().getGlobal().isTrackWifiApLocation()) {
            if (ap != null && (ap.getLatitude() == null || ap.getLatitude() == 0.0)) {
                accessPoints.trackLocation(ap.getId());
            }
        }
    }

    /**
     * Power save mode is only taken into account below API 26.
     */
    @Override
    public boolean isPowerSaveMode() {
        return super.isPowerSaveMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    @Override
    public boolean applyWifiRestriction(boolean pausePref, String ssid) {
        // Without a pending security dialog, the caller's pause preference passes through
        // unchanged; otherwise wifiRestrictionHandler decides from the SSID.
        if (securityDialogPending)
            return wifiRestrictionHandler.shouldPause(pausePref, ssid);
        return pausePref;
    }

    @Override
    public boolean checkSimRestriction() {
        // An MCC/MNC error counts as restricted at once. On API 26 and up, with a restriction
        // configured and no phone permission, the retry handler is notified with empty codes and
        // the SIM is treated as restricted. In all other cases the superclass decides.
        if (hasMccMncError()) {
            return true;
        }
        SimRestrictionConfig config = MoboConfigInstance.get().getGlobal().getSimRestrictionConfig();
        if (config != null && config.hasRestriction() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionUtils.hasPhonePermission(context)) {
                mccMncRetryHandler.onRestrictedSim("","" );
                return true;
            }
        }
        return super.checkSimRestriction();
    }

    public void broadcastIntent(Intent intent) {
        PendingIntents.sendPackageBroadcast(context, intent);
    }

    public void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1988);
    }

    /*
     * cancels the notification when wifi is off, wifi is connected or airplane mode is on
     */
    @Override
    public void onObjectUpdate(Object event) {
        // The base handling runs first. The notification is cancelled when Wi-Fi is off, Wi-Fi is
        // connected or airplane mode is on, so it is kept only while Wi-Fi is on, not connected
        // and airplane mode is off.
        super.onObjectUpdate(event);

        if (!NetworkHelper.isWifiEnabled(context) || NetworkHelper.isWifiConnected(context) || NetworkHelper.isAirplaneModeOn(context)) {
            cancelNotification(context);
        }
        if (!NetworkHelper.isWifiConnected(context)) {

            // Clears the Wi-Fi (captive-portal) notice whenever Wi-Fi is not connected, independently
            // of the notification check above.
            connectionTypeProvider.getConfig().clearNotification();
        }
    }

    public void launchValroVoIntentService(Class<?> clazz, Constants.ServiceEvent extraInfo) {
        // The event is sent as its ordinal, so the receiver must decode it with the same enum
        // order. Reordering Constants.ServiceEvent would change the meaning of intents already
        // sent.
        LOG.warn("launchValroVoIntentService: " + extraInfo);
        Intent intent = new Intent(context, clazz);
        intent.putExtra("extraInfo", extraInfo.ordinal());

        ServiceStarter.startServiceCompat(context,intent, platformRestrictions, connectionTypeProvider, true);
    }

    public String getUnsecuredActivityName() {
        // refreshState matches this name as a substring. The method is public and not final, so a
        // subclass can override it to target another activity.
        return "UnsecuredWifiNetworkActivity";
    }
}
