package com.velledex.cacheengine.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.FcmTokenSender;
import app.api.AgentSettings;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.codec.JsonParserImpl;
import app.common.proxy.GlobalProxyMethod;
import app.common.proxy.LegacyWifiProxyMethod;
import app.common.proxy.LinkWifiProxyMethod;
import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;
import app.fenranix.notify.PendingNotifications;
import app.foreground.ServiceStarter;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.permission.HandlerProvider;
import app.settings.ConnectionGate;
import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.ListenerRegistry;
import app.vpn.control.PeriodicCheckManager;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceController;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.UpdateController;
import agent.console.MmcClient;
import platform.compat.PendingIntents;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Receives boot, upgrade and command broadcasts ("com.velledex.cacheengine.ACTION_COMMAND" with
 * the command number in "com.velledex.cacheengine.command") and starts or stops the protection
 * service, and in proxy mode sets or clears the system proxy through a proxy method. Its static
 * methods send those commands and show the service's notifications. Commands it does not handle
 * are left to the running service, which hears the same broadcast.
 */
public class ServiceManager extends BroadcastReceiver {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ServiceManager.class.getSimpleName());

    public static final String ACTION_COMMAND = "com.velledex.cacheengine.ACTION_COMMAND";
    public static final String EXTRA_COMMAND = "com.velledex.cacheengine.command";
    public static final String EXTRA_INT = "com.velledex.cacheengine.int";
    public static final String EXTRA_STRING = "com.velledex.cacheengine.string";

    /** Disable the system proxy. */
    public static final int CMD_DISABLE_PROXY = 2;
    /** Start the protection service. */
    public static final int CMD_START = 111;
    /** Stop the protection service. */
    public static final int CMD_STOP = 112;
    /** Restart the process; the string extra tells why (handled by the service). */
    public static final int CMD_RESTART = 115;
    /** The proxy method changed; the int extra is 1 for the global proxy, 0 for the Wi-Fi one. */
    public static final int CMD_PROXY_METHOD = 125;
    /** Refresh the Wi-Fi privacy state (VpnServiceManager handles it). */
    public static final int CMD_REFRESH_WIFI_PRIVACY = 127;
    /** Set the system proxy: int extra = local proxy port, string extra = exclusions. */
    public static final int CMD_ENABLE_PROXY = 504;
    /** A new push (FCM) token: the string extra named by SettingKey.FCM_TOKEN holds it. */
    public static final int CMD_FCM_TOKEN = 505;
    /** A network change ConnectivityPoller saw: its NetworkInfo under the connectivity broadcast's key. */
    public static final int CMD_REFRESH_NETWORK_INFO = 516;

    public static final String NOTIFICATION_CHANNEL_ID = "service";

    @Inject public ServiceController proxyServiceManager;
    @Inject public FeatureManager featureManager;
    @Inject public DaoRegistry dataUsageDataSourceFactory;
    @Inject public SettingsControllerApi moboSharedPrefsListener;
    @Inject public ConnectionInfoManager cacheEngineContext;
    @Inject public PeriodicCheckManager periodicCheckManager;
    @Inject public EventBus eventBus;
    @Inject public ScanCallback gpsLocation;
    @Inject public ConnectionGate effectiveOptimizationLevel;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public DeviceInfo clientContext;
    @Inject public ProtectionService serviceManagerState;
    @Inject public UpdateController clientController;
    @Inject public ListenerRegistry eventNotificationRegistry;
    @Inject public MmcClient mmcCommunications;
    @Inject public SimRestrictionListener simRestrictionNotifier;
    @Inject public DcpCallbacks dataCompressionProxyNotificationState;
    @Inject public AgentSettings ssidPrefs;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public StoreManager objectStoreManager;
    @Inject public PendingNotifications fenraNixNotificationTracker;
    @Inject public HandlerProvider permHandlerFactory;
    @Inject public ConnectionManager pathManager;
    @Inject public AbstractConnectionManager connectionDetailsManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("onReceive {}", intent);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            onDeviceBoot(context);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            onPackageUpgraded(context);
        } else if (ACTION_COMMAND.equals(action)) {
            onCommand(context, intent.getIntExtra(EXTRA_COMMAND, 0), intent);
        } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // the network broadcasts the proxy service registers this receiver for
            serviceManagerState.onObjectUpdate(intent);
        }
    }

    public void onCommand(Context context, int command, Intent intent) {
        switch (command) {
            case CMD_START:
                startService(context);
                break;
            case CMD_ENABLE_PROXY:
                enableProxy(context, intent.getIntExtra(EXTRA_INT, MoboConfigInstance.get().getGlobal().getProxyPort()),
                        intent.getStringExtra(EXTRA_STRING));
                break;
            case CMD_DISABLE_PROXY:
                disableProxy(context);
                break;
            case CMD_PROXY_METHOD:
                // The proxy set through the other method is cleared before the new one is used.
                boolean useGlobal = intent.getIntExtra(EXTRA_INT, 0) != 0;
                if (useGlobal != moboSharedPrefs.getBooleanValue(SettingKey.PROXY_USE_GLOBALPROXY)) {
                    getProxyMethod().disableProxy(context);
                    moboSharedPrefs.setBooleanValue(SettingKey.PROXY_USE_GLOBALPROXY, useGlobal);
                }
                break;
            case CMD_FCM_TOKEN:
                // Stored, then sent to the console off the receiver's thread.
                final String token = intent.getStringExtra(SettingKey.FCM_TOKEN.getKey());
                new Thread(() -> FcmTokenSender.sendFcmToken(token, moboSharedPrefs, new JsonParserImpl(), mmcCommunications, logger),
                        "FcmTokenSender").start();
                break;
            case CMD_REFRESH_NETWORK_INFO:
                serviceManagerState.onObjectUpdate(intent);
                break;
            default:
                logger.debug("Command {} left to the service", command);
        }
    }

    /** Starts the protection service. */
    public void startService(Context context) {
        ServiceStarter.startServiceSafely(context, new Intent(context, serviceManagerState.getServiceClass()), platformRestrictions,
                clientContext);
    }

    /** The proxy method of this device: the global proxy when chosen, else the Wi-Fi network's. */
    public ProxyMethod getProxyMethod() {
        if (moboSharedPrefs.getBooleanValue(SettingKey.PROXY_USE_GLOBALPROXY)) {
            return new GlobalProxyMethod();
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new LegacyWifiProxyMethod() : new LinkWifiProxyMethod();
    }

    public ProxyResult enableProxy(Context context, int port, String exclusions) {
        ProxyResult result = getProxyMethod().enableProxy(context, "127.0.0.1", port, exclusions == null ? "" : exclusions);
        logger.warn("enableProxy port={}: {} {}", port, result.success, result.message);
        return result;
    }

    public ProxyResult disableProxy(Context context) {
        ProxyResult result = getProxyMethod().disableProxy(context);
        logger.warn("disableProxy: {} {}", result.success, result.message);
        return result;
    }

    /** Called when the device has booted. */
    public void onDeviceBoot(Context context) {
        logger.warn("onBoot");
        checkMultiUserOnBoot(context);
        checkProxyForwarding(context);
    }

    /** Called when this app was upgraded. */
    public void onPackageUpgraded(Context context) {
        logger.warn("onUpgrade");
        checkProxyForwarding(context);
    }

    /** On boot, starts the service again when it was enabled. */
    public void checkMultiUserOnBoot(Context context) {
        if (moboSharedPrefs.getBooleanValue(SettingKey.ENABLE_ON_REBOOT)) {
            reenableAndStart(context);
        }
    }

    /** Starts the service when the user has it enabled. */
    public void reenableAndStart(Context context) {
        if (moboSharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
            sendCommand(context, CMD_START);
        }
    }

    /** A license became active: protection is switched on and the service started unless running. */
    public static void enableOnLicenseChange(SettingsStore2 settings, Context context, ProtectionService protectionService) {
        settings.setBooleanValue(SettingKey.ENABLED, true);
        if (!protectionService.isRunning()) {
            sendCommand(context, CMD_START);
        }
    }

    /** Asks for the Wi-Fi privacy state (forwarding through the compression proxy) to be refreshed. */
    public void checkProxyForwarding(Context context) {
        sendCommand(context, CMD_REFRESH_WIFI_PRIVACY);
    }

    public static void sendCommand(Context context, int command) {
        PendingIntents.sendPackageBroadcast(context, new Intent(ACTION_COMMAND).putExtra(EXTRA_COMMAND, command));
    }

    public static void sendCommandWithStringExtra(Context context, int command, String key, String value) {
        PendingIntents.sendPackageBroadcast(context,
                new Intent(ACTION_COMMAND).putExtra(EXTRA_COMMAND, command).putExtra(key, value));
    }

    public static void sendCommandWithParcelable(Context context, int command, String key, Parcelable value) {
        PendingIntents.sendPackageBroadcast(context,
                new Intent(ACTION_COMMAND).putExtra(EXTRA_COMMAND, command).putExtra(key, value));
    }

    /** Tells the manager which proxy method to use: true for the global proxy. */
    public static void sendProxyMethodCommand(Context context, boolean useGlobalProxy) {
        PendingIntents.sendPackageBroadcast(context, new Intent(ACTION_COMMAND)
                .putExtra(EXTRA_COMMAND, CMD_PROXY_METHOD).putExtra(EXTRA_INT, useGlobalProxy ? 1 : 0));
    }

    /** Asks the service to restart, giving the reason. */
    public static void sendRestartCommand(Context context, String reason) {
        sendCommandWithStringExtra(context, CMD_RESTART, EXTRA_STRING, reason);
    }

    /** Restarts the protection service: stop, then start. */
    public static void sendStopAndStart(Context context) {
        sendCommand(context, CMD_STOP);
        sendCommand(context, CMD_START);
    }

    public static void handleException(Context context, Exception e) {
        logger.error("Service error in " + context.getPackageName(), e);
    }

    /** Shows a notification that sends the broadcast intent when tapped. */
    public static void showNotification(Context context, int id, String title, String text, int icon,
                                        Intent broadcastIntent, boolean ongoing, SettingsStore2 moboSharedPrefs,
                                        boolean autoCancel) {
        PendingIntent pendingIntent = PendingIntents.broadcastIntent(context, id,
                broadcastIntent.setPackage(context.getPackageName()));
        notify(context, id, title, text, icon, pendingIntent, ongoing, autoCancel);
    }

    /** Shows a notification that starts the activity intent when tapped. */
    public static void showNotificationWithPendingIntent(Context context, int id, String title, String text,
                                                         int icon, Intent activityIntent, boolean ongoing,
                                                         SettingsStore2 moboSharedPrefs, boolean autoCancel) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntents.immutableFlag());
        notify(context, id, title, text, icon, pendingIntent, ongoing, autoCancel);
    }

    /** Set while another device user holds the protection service (the "Secure Wi-Fi is down" case). */
    public static volatile boolean multiUser;

    public static void setMultiUser(boolean value) {
        multiUser = value;
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void notify(Context context, int id, String title, String text, int icon,
                              PendingIntent contentIntent, boolean ongoing, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Service", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent).setOngoing(ongoing).setAutoCancel(autoCancel);
        manager.notify(id, builder.build());
    }
}
