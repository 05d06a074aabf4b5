/*
 * Tracks the active network type and Wi-Fi SSID in static fields, and sends ServiceManager a
 * refresh-network-info command when they change. initialize registers one receiver instance for
 * heartbeat, network-change and CONNECTIVITY_ACTION broadcasts, registers a PendingIntent network
 * callback and sets the first heartbeat alarm. Each onReceive then injects dependencies and
 * updates lastNetworkType and lastSsid. It re-registers the callback for transports other than the
 * active one, or unregisters it when the SpinDetector reports spinning. It also re-arms the alarm
 * on heartbeats, handles VPN changes and may launch a captive portal check. ConnectivityJob also
 * writes lastNetworkType and calls notifyNetworkChange.
 */
package com.velledex.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Process;

import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.api.AgentSettings;
import app.dns.resolver.ResolverContextHolder;
import app.foreground.NetworkHelper;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.inject.FeatureManager;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import platform.compat.PendingIntents;
import app.settings.Asserts;
import app.settings.BooleanFlag;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.SpinDetector;

import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ConnectivityPoller extends BroadcastReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ConnectivityPoller.class.getSimpleName());
    /**
     * The three action strings are prefixed with the class name and matched exactly in onReceive.
     * extraSourceKey labels which caller built an intent; onReceive reads it back for logging and
     * for rebuilding the PendingIntent it unregisters.
     */
    public static final String heartbeatAction = ConnectivityPoller.class.getName() + ".HEARTBEAT";
    public static final String networkChangeAction = ConnectivityPoller.class.getName() + ".NETWORK_CHANGE";
    public static final String pathManagerAction = ConnectivityPoller.class.getName() + ".PATHMGR";
    public static final String extraSourceKey = ConnectivityPoller.class.getName() + ".EXTRA_SOURCE";

    public static ConnectivityPoller instance;
    public static ConnectivityManager connectivityManager;
    public static AlarmManager alarmManager;
    /**
     * -1 means no active network; any other value is a ConnectivityManager TYPE_* constant. It is
     * written both by ConnectivityJob's network callback and by onReceive.
     */
    public static volatile int lastNetworkType = -1;
    /**
     * Holds the SSID recorded for Wi-Fi. onReceive sets it to null whenever the active type
     * changes to anything other than Wi-Fi.
     */
    public static String lastSsid;
    /**
     * Null until initialize first assigns it. isInitialized throws on null and scheduleAlarm
     * unboxes it, so both need that first assignment. After that it holds the result of the latest
     * registerNetworkCallbacks call, or false after a spin.
     */
    public static Boolean initialized;
    public static boolean forceMobile = false;
    public static SpinDetector rateLimiter;
    public static boolean vpnConnected = false;
    /**
     * Static copy of the first injected settings store, so the static scheduleAlarm and
     * registerNetworkCallbacks can read settings. It is set once, in initializeDependencies.
     */
    public static SettingsStore2 cachedSettings;

    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public AgentSettings ssidPrefs;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public DeviceInfo clientContext;
    @Inject public ProtectionService serviceManagerState;
    @Inject public EventBus eventBus;
    @Inject public VpnController authMgr;
    @Inject public FeatureManager featureMgr;


    /**
     * Uses request code 0 with FLAG_CANCEL_CURRENT. A later call for the same action cancels the
     * earlier PendingIntent for that action and returns a new one, because the source extra takes
     * no part in PendingIntent matching.
     */
    public static PendingIntent createPendingIntent(Context context, String action,
                                                    String source) {
        return PendingIntents.broadcastRequestWithFlags(
                context.getApplicationContext(), 0,
                createIntent(context, action, source),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static boolean isInitialized() {
        Boolean result = initialized;
        if (result == null)
            throw new IllegalStateException("Not initialized");
        return result;
    }

    /**
     * The explicit component and package keep the broadcast inside this app. A null action leaves
     * the intent without one, and onReceive then logs it as UNKNOWN.
     */
    public static Intent createIntent(Context context, String action, String source) {
        Intent ret = new Intent(context, ConnectivityPoller.class)
                .setPackage(context.getPackageName())
                .putExtra(extraSourceKey, source);
        if (action != null) ret.setAction(action);
        return ret;
    }

    /**
     * info may be null, meaning no network: ConnectivityJob.onLost passes null, and onReceive
     * passes a null active network.
     */
    public static void notifyNetworkChange(Context context, NetworkInfo info)
    {
        logger.warn("onNetworkChange: sending REFRESH_NETWORKINFO {}", info);
        // 516: refresh network info command
        ServiceManager.sendCommandWithParcelable(context, ServiceManager.CMD_REFRESH_NETWORK_INFO,
                "networkInfo", info);
    }

    /**
     * Synchronized, so only one caller creates and registers the singleton. The first call returns
     * whether callback registration succeeded. Every later call returns false without doing
     * anything, so false alone does not tell a failure apart from an earlier initialization.
     */
    public static synchronized boolean initialize(Context ctx) {
        if (instance == null) {
            instance = new ConnectivityPoller();

            IntentFilter filter = new IntentFilter();
            filter.addAction(heartbeatAction);
            filter.addAction(networkChangeAction);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ctx.getApplicationContext().registerReceiver(instance, filter);
            // forceMobile is true here, so with Wi-Fi or Ethernet active the first request
            // includes mobile even when mobile is also connected.
            initialized = instance.registerNetworkCallbacks(ctx, "scheduleMe", true);
            // Runs after initialized is set, which scheduleAlarm reads. On pre-M devices
            // initialized is false, so the alarm is set without touching cachedSettings, which
            // stays null there.
            scheduleAlarm(ctx, true, "scheduleMe");
            logger.warn("ConnJob: initialized");
            return initialized;
        } else {
            logger.info("ConnJob: already initialized");
            return false;
        }
    }

    public static void scheduleAlarm(Context context, boolean immediate, String source) {
        // An alarm is armed while uninitialized, or while the configured interval setting is above
        // 0. With initialized true and the setting at 0, no alarm is set and heartbeats stop.
        if (!initialized || cachedSettings.getIntValue(SettingKey.CONNPOLLER_ALARM_INTERVAL) > 0) {
            if (alarmManager == null)
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent =
                    createPendingIntent(context, heartbeatAction, source);
            // Sets a one-shot RTC_WAKEUP alarm 60 000 ms from now. onReceive re-arms it on each
            // heartbeat, which keeps the one-minute cycle going.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 60*1000,
                    pendingIntent);
        }
    }

    public static void setLastSsid(String ssid) {
        lastSsid = ssid;
    }

    public final boolean checkCaptivePortal(Context context) {
        // If mobile data is active and wireless is connecting or connected, launch a
        // captive portal check
        boolean launched = false;
        if (lastNetworkType == ConnectivityManager.TYPE_MOBILE) {
            try {
                // Throws NotFoundException when no Wi-Fi network info exists. The catch below
                // turns that into a log line and a false result.
                NetworkInfo wifiInfo = NetworkHelper.getNetworkInfoOfType(context,
                        ConnectivityManager.TYPE_WIFI, true);
                NetworkHelper.logNetworkInfo(false, "mobile active, wifi captive?",
                        context, wifiInfo);
                // The ordinal range covers the DetailedState constants from CONNECTING to
                // CONNECTED inclusive. For example, AUTHENTICATING and OBTAINING_IPADDR launch a
                // check, while DISCONNECTED lies after CONNECTED and does not.
                if (wifiInfo.getDetailedState().ordinal() >= NetworkInfo.DetailedState.CONNECTING.ordinal() &&
                    wifiInfo.getDetailedState().ordinal() <= NetworkInfo.DetailedState.CONNECTED.ordinal()) {
                        CaptivePortalCheckTaskService.launchCheck(context, platformRestrictions,
                        clientContext, "ConnJob", featureMgr);
                    launched = true;
                }
            } catch (NotFoundException e) {
                logger.info("No wifi");
            }
        }
        return launched;
    }

    /**
     * Injects this instance on every call, but each static cache is filled only once.
     * cachedSettings comes from the first injection, and connectivityManager from the first
     * context that provides it. A missing connectivity service throws before rateLimiter is
     * created.
     */
    public final synchronized void initializeDependencies(Context context) throws NotFoundException {
        Context appContext = context.getApplicationContext();

        AppSubcomponent2 subcomponent = (AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(appContext).getComponent();
        subcomponent.inject(this);

        if (cachedSettings == null) {
            logger.warn("ConnJob: initializing...");
            cachedSettings = moboSharedPrefs;
        }

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                throw new NotFoundException("Unable to get CONNECTIVITY_SERVICE");
        }

        if (rateLimiter == null) {
            rateLimiter = new SpinDetector("ConnJob", 40, 5000, 2000);
        }
    }


    /**
     * Returns true only when all of these hold: info is a VPN network, the app's VPN interface is
     * not established, the network is DISCONNECTED and vpnConnected was already false. onReceive
     * then notifies even without a type change. Null or non-VPN info returns false with no side
     * effects.
     */
    public final boolean handleVpnChange(NetworkInfo info) {
        boolean result = false;
        if (info != null && info.getType() == ConnectivityManager.TYPE_VPN) {
            boolean isVpnEstablished = false;
            try {
                isVpnEstablished = ResolverContextHolder.getContext().isVpnInterfaceEstablished();
            } catch (NotFoundException e) {
                // not available; treat as not established
            }
            logger.debug("VPN change: isVpnEstablished={} moboVpnConnected={} changednetwork={}",
                    isVpnEstablished, vpnConnected, info);
            if (isVpnEstablished) {
                logger.debug("Vpn Change: Mobo connected");
                vpnConnected = true;
                eventBus.post(new BooleanFlag(false));
            } else {
                result = true;
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    logger.warn("Vpn Change: other vpn connected");
                    eventBus.post(new BooleanFlag(true));
                    result = false;
                } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                    // When vpnConnected is false, a DISCONNECTED VPN posts a false flag, clears
                    // VPN_REVOKED and returns true. When vpnConnected is true, the method returns
                    // false instead.
                    if (!vpnConnected) {
                        logger.debug("Vpn Change: other vpn disconnected");
                        eventBus.post(new BooleanFlag(false));
                        moboSharedPrefs.setBooleanValue(SettingKey.VPN_REVOKED, false);
                    } else {
                        logger.debug("Vpn Change: Mobo disconnected");
                        result = false;
                    }
                } else {
                    result = false;
                }
                // Every non-established path clears vpnConnected, so only a later established
                // check sets it again.
                vpnConnected = false;
            }
        }

        return result;
    }

    @SuppressLint("MissingPermission")
    public boolean registerNetworkCallbacks(Context ctx, String source, boolean forceMobile) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                initializeDependencies(ctx);
            } catch (NotFoundException e) {
                logger.error("Unable to register for connectivity change: " + e.getMessage());
                return false;
            }

            NetworkInfo active = NetworkHelper.getActiveNetworkInfo(ctx);
            Set<Integer> transportTypes = new HashSet<>();
            Set<String> connectedNetworks = new HashSet<>();

            // With no active network, both mobile and Wi-Fi are requested. Other examples: Wi-Fi
            // active with mobile connected and forceMobile false gives an empty set and false,
            // while forceMobile true requests mobile. Mobile active requests Wi-Fi, and any other
            // active type requests both.
            if (active == null) {
                transportTypes.add(ConnectivityManager.TYPE_MOBILE);
                transportTypes.add(ConnectivityManager.TYPE_WIFI);
            } else {
                connectedNetworks.add(active.getTypeName());
                switch (active.getType()) {
                    case ConnectivityManager.TYPE_ETHERNET:
                    case ConnectivityManager.TYPE_WIFI:
                        if (NetworkHelper.isNetworkTypeConnected(ctx, ConnectivityManager.TYPE_MOBILE) && !forceMobile) {
                            connectedNetworks.add("MOBILE");
                            if (cachedSettings.isDeveloperModeUnlocked())
                                logger.warn("ConnJob: cell enabled while wifi active, can't register");
                            else
                                logger.info("ConnJob: cell enabled while wifi active, can't register");
                        } else {
                            transportTypes.add(ConnectivityManager.TYPE_MOBILE);
                        }
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        transportTypes.add(ConnectivityManager.TYPE_WIFI);
                        break;
                    default:
                        logger.warn("ConnJob no network, registering ALL");
                        transportTypes.add(ConnectivityManager.TYPE_MOBILE);
                        transportTypes.add(ConnectivityManager.TYPE_WIFI);
                        break;
                }
            }

            if (transportTypes.isEmpty()) {
                if (cachedSettings.isDeveloperModeUnlocked())
                    logger.warn("ConnJob: no networks to register, active={}", connectedNetworks.toString());
                else
                    logger.info("ConnJob: no networks to register, active={}", connectedNetworks.toString());
                return false;
            } else {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // A request with several transports matches a network that has any one of them.
                // The capability lines repeat on each pass but always add the same set: internet,
                // validated and, from P on, foreground.
                for (int n : transportTypes) {
                    builder.addTransportType(n);
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
                }
                logger.warn("ConnJob register for: {} active={} forcemobile={}", transportTypes,
                        active != null ? active.getType() : -1, forceMobile);
                // Matching networks come back as networkChangeAction broadcasts carrying
                // EXTRA_NETWORK, which onReceive resolves to NetworkInfo.
                replaceNetworkCallback(builder.build(),
                        createPendingIntent(ctx, networkChangeAction, source));
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public final void replaceNetworkCallback(NetworkRequest request, PendingIntent callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception ex) {
                logger.error("ConnJob unregister failed: " + ex.getClass().getSimpleName() +
                        " reason: " + ex.getMessage(), ex);
            }
            try {
                connectivityManager.registerNetworkCallback(request, callback);
            } catch (Exception ex) {
                logger.error("ConnJob register failed: " + ex.getClass().getSimpleName() +
                        " reason: " + ex.getMessage(), ex);
            }
        }
    }

    public void unregisterCallback(Context ctx, String action, String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                connectivityManager.unregisterNetworkCallback(
                        createPendingIntent(ctx, action, source));
            } catch (Exception ex) {
                logger.error("ConnJob: unexpected error", ex);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context ctx, Intent intent) {

        logger.debug("ConnJob: onReceive {}", intent);
        try {
            initializeDependencies(ctx);
        } catch (NotFoundException e) {
            logger.error("Unable to get Connectivity Manager: " + e.getMessage());
        }

        String action = intent.getAction();
        Network network = null;
        NetworkInfo changedNetwork = null;
        String source = intent.getStringExtra(extraSourceKey);

        // A null action becomes .UNKNOWN, so the log's text after the last dot reads UNKNOWN. An
        // action with no dot or ending in one, such as FOO, becomes .?FOO and is logged as ?FOO.
        if (action == null) {
            action = ".UNKNOWN";
            logger.warn("ConnJob no action: " + action);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            changedNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        } else if (action.equals(heartbeatAction)) {
            scheduleAlarm(ctx, false, "onReceive");
        } else if (action.equals(networkChangeAction)) {
            network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK);
            if (network != null && connectivityManager != null) {
                changedNetwork = connectivityManager.getNetworkInfo(network);
            }
        } else {
            int dotpos = action.lastIndexOf('.');
            if (dotpos < 0 || dotpos >= action.length() - 1) {
                logger.warn("ConnJob unexpected action: " + action);
                action = ".?" + action;
            }
        }

        int oldType = lastNetworkType;
        String oldSsid = lastSsid;
        boolean changed = false;
        NetworkInfo active = NetworkHelper.getActiveNetworkInfo(ctx);
        // Example: last type WIFI (1) with active MOBILE (0) sets lastNetworkType to 0, clears
        // lastSsid and marks a change. No active network marks a change only if the last type was
        // not already -1.
        if (active == null) {
            changed = lastNetworkType != -1;
            lastNetworkType = -1;
        } else if (active.getType() != lastNetworkType) {
            lastNetworkType = active.getType();
            if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                lastSsid = NetworkHelper.getWifiSsid(ctx);
            } else
                lastSsid = null;
            changed = true;
        } else {
            // With the same type still on Wi-Fi, the SSID is compared against the value from
            // ssidPrefs. A null value never counts as a change, but it still overwrites lastSsid.
            if (lastSsid != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
                String newSsid = ssidPrefs.getCurrentSsid();
                if (newSsid != null && !lastSsid.equals(newSsid)) {
                    changed = true;
                }
                lastSsid = newSsid;
            }
        }

        // checkSpin may write a count into count[0], which starts at -1. Since -1 % 10 is -1 in
        // Java, an unset count is logged only in debug builds.
        int[] count = new int[1];
        count[0] = -1;
        // When changes are spinning, the callback is unregistered, initialized is set false and
        // nothing is re-registered on this pass. Otherwise every broadcast re-registers the
        // callback for the current active type.
        if (rateLimiter.checkSpin(changed, count)) {
            unregisterCallback(ctx, networkChangeAction, source);
            initialized = false;
            logger.error("ConnJob spinning, unregistering: {}", count[0]);
        } else {
            initialized = registerNetworkCallbacks(ctx, "onReceive",
                    ConnectivityPoller.forceMobile);
        }

        // Limit spammy logging
        if (Asserts.isDebug() || (count[0] % 10) == 0) {
            StringBuilder sb = new StringBuilder(200);
            sb.append("ConnJob: type=")
                    .append(action.substring(action.lastIndexOf('.') + 1))
                    .append('/')
                    .append(source == null ? "?" : source);
            if (active == null) {
                sb.append(" active=NONE");
            } else {
                sb.append(" active=")
                        .append(active.getTypeName())
                        .append('/').append(active.getType()).append('/')
                        .append(active.getType() == ConnectivityManager.TYPE_WIFI ?
                                (lastSsid != null && lastSsid.length() != 0 ? lastSsid : "?") :
                                "");
                sb.append(" connected=").append(active.isConnected());
            }
            sb.append(" last=").append(oldType).append('/')
                    .append(oldType == ConnectivityManager.TYPE_WIFI ?
                                (oldSsid != null && oldSsid.length() != 0 ? oldSsid : "?") :
                                "")
                    .append(" pid=").append(Process.myPid());
            logger.warn(sb.toString());
        }

        // handleVpnChange runs only when Platform.isVpnService() is true, so its flag posts and
        // vpnConnected updates happen only there. A true result forces a notification; otherwise
        // one is sent only when changed is set.
        if (!Platform.isVpnService() || !handleVpnChange(changedNetwork)) {
            if (changed) {
                notifyNetworkChange(ctx.getApplicationContext(), active);
            }
        } else {
            notifyNetworkChange(ctx.getApplicationContext(), active);
        }

        // Check for captive portals
        checkCaptivePortal(ctx);
    }
}
