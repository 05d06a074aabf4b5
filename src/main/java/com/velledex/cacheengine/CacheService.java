package com.velledex.cacheengine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.manager.ProxyManager;
import com.velledex.cacheengine.manager.ScreenReceiver;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.GlobalConfig;
import com.velledex.proxyserver.ByteBufferPool;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.manager.EventBus;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.net.connection.ConnectionManager;
import app.net.connection.UidResolver;
import app.net.connection.ProxyController;
import app.net.connection.DcpRequestRouter;
import app.net.connection.DcpCallbacks;
import app.settings.SettingsStore2;
import app.settings.ConnectionGate;
import app.settings.SettingKey;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ServiceCallbacksFactory;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceFactory;
import app.vpn.control.CommandListener;
import app.vpn.control.UpdateController;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.DcpLauncher;
import app.vpn.control.VpnBase;
import app.vpn.control.ServiceController;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.inject.PreferenceChangeBridge;
import app.inject.AppBootstrap;
import app.inject.FeatureManager;
import app.inject.NetworkStrings;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.api.CacheUsageInfo;
import app.api.SystemStatsTracker;
import app.api.SpeedEstimator;
import app.api.AgentSettings;
import app.dns.stats.DnsStatsCollector;
import app.foreground.NetworkHelper;
import app.net.tls.SecureIO;
import app.account.lookup.VpnController;
import app.auth2.AgentFeatures;
import net.melroro.NioAcceptor;
import net.melroro.ServerConfig;
import net.melroro.SocketManager;
import net.melroro.TcpServer;
import net.jalreria.socket.OutsideProtocolManager;
import platform.compat.PendingIntents;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.Channel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Cache service: manages the proxy sockets, the local proxy server and the
 * phone, package and screen listeners. Reacts to yml updates.
 */

public abstract class CacheService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        CommandListener, SocketManager,
        SimpleCallbackAPI<MoboConfig> {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheService.class.getSimpleName());
    /**
     * Starts UNINITIALIZED so the first onStartCommand runs initialize. Every later change goes
     * through serviceManagerState.setServiceState, and its return value, not the requested state,
     * is stored here.
     */
    public ProtectionService.ServiceState2 state = ProtectionService.ServiceState2.UNINITIALIZED;
    public BroadcastReceiver packageStateReceiver;
    public IntentFilter packageFilter;
    public CacheStateReceiver cacheStateReceiver;
    public CacheStateReceiver cacheStateReceiverAlt;
    /**
     * TLS sessions keyed by their channel. recycle adds entries, getSession reads them and
     * close(Channel) removes them. The concurrent map lets these run from different threads
     * without a lock.
     */
    public final ConcurrentHashMap<SocketChannel, SecureIO> sessions =
            new ConcurrentHashMap<SocketChannel, SecureIO>();
    /**
     * Counts channels opened by createChannel plus those reported through incrementOpenSocket.
     * With closedSockets it gives getOpenSockets.
     */
    public final AtomicInteger openSockets = new AtomicInteger();
    /**
     * Incremented only when close(Channel) finds the channel still open, so a channel closed twice
     * is counted once.
     */
    public final AtomicInteger closedSockets = new AtomicInteger();
    /**
     * Single-thread executor created in onCreate. stopProxy shuts it down, and startProxy returns
     * at once after that, so a start queued before a stop does nothing.
     */
    public ExecutorService executor;
    /**
     * Local proxy server. Null means not running: startProxy builds it only when null, and
     * stopProxy stops it and sets it back to null.
     */
    public TcpServer proxyClient = null;

    //PSL
    public PhoneStateListener phoneStateListener = null;
    /**
     * Set by enterDormantState and cleared by the first data activity after it, which also stamps
     * the new last-update time.
     */
    public boolean dormant = false;
    /**
     * Last roaming flag seen from the phone. Changes are acted on only when the global proxy
     * setting is off.
     */
    public boolean roaming = false;
    /**
     * Holds the result of bindService. It is cleared on disconnect and after unbinding in
     * onDestroy, so bindProxyService binds again only when this is false.
     */
    public boolean serviceBound = false;
    /**
     * Keeps startProxy from registering the phone listener a second time. It is reset whenever the
     * listener is removed.
     */
    public boolean phoneListening = false;
    /**
     * Looked up by reflection in onCreate. If the lookup fails it stays null, and tagSocket's
     * invoke then throws into its catch, leaving the socket untagged.
     */
    public Method setThreadStatsUidMethod;
    public PreferenceChangeBridge serviceWatcher;
    public IntentFilter screenFilter;
    public BroadcastReceiver screenReceiver;

    public IntentFilter powerSaveFilter;
    public BroadcastReceiver powerSaveReceiver;
    public IntentFilter userBackgroundFilter;
    public BroadcastReceiver userBackgroundReceiver;

    @Inject public ConnectionInfoManager cacheEngineContext;
    @Inject public SystemStatsTracker bitrateManager;
    @Inject public AbstractConnectionManager connectionDetailsManager;
    @Inject public SpeedEstimator connectionClassManager;
    @Inject public UidResolver procReader;
    @Inject public ServiceController proxyServiceManager;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public ConnectionGate effectiveOptimizationLevel;
    @Inject public DaoRegistry dataUsageFactory;
    @Inject public EventBus eventBus;
    @Inject public DcpCallbacks dcpNotificationState;
    @Inject public UpdateController clientController;
    @Inject public CacheUsageInfo cacheUsageInfo;
    @Inject public DataCompressionProxyManager dcpManager;
    @Inject public AgentSettings ssidPrefs;
    @Inject public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    @Inject public ProtectionService serviceManagerState;
    @Inject public ConnectionManager pathManager;
    @Inject public ServiceCallbacksFactory responseEventHandlerFactory;
    @Inject public ProxyController proxyPlatform;
    @Inject public app.api.blacklist.DomainBlacklist domainBlacklist;
    @Inject public DeviceInfo clientContext;
    @Inject public ServiceFactory broadcastReceiverFactory;
    @Inject public DcpLauncher dcpLauncher;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public ContextSource mitmState;
    @Inject public VpnBase uiHelper;
    @Inject public FeatureManager featureManager;
    @Inject public CacheStatusStore statHandler;
    @Inject public AgentFeatures authenticationPreference;
    @Inject public VpnController authManager;
    @Inject public OutsideProtocolManager proxySettings;
    /**
     * Not injected. It is built in initialize, so it is null until the first onStartCommand. The
     * package receiver and callback use it, and both run only after startProxy.
     */
    public DcpRequestRouter proxyRuntime;
    @Inject public CryptoHelperAPI cryptoHelper;

    /**
     * Supplies the activity that command 401 may open. If it returns null, no activity is opened
     * and the shown flag stays unset.
     */
    public abstract Class<?> getMainActivityClass();

    /**
     * Passed to showWhitelistDialog on each config update. The default is null; subclasses may
     * supply a class.
     */
    public Class<?> getNotificationClass() {
        return null;
    }

    /**
     * Closes a datagram channel and ignores null. Unlike close(Channel) it touches neither the
     * counters nor the session map, and an IOException is only logged.
     */
    @Override
    public void close(DatagramChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                logger.error("Could not close.", e);
            }

        }
    }

    /**
     * Broadcasts command 41 with the package name in the string extra through sendCommand. It
     * pairs with addInstalledApp (40) and clearInstalledApps (42).
     */
    public final void removeInstalledApp(String app) {
        logger.warn("Removing incompatible installed app: " + app);
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", 41)
                .putExtra("com.velledex.cacheengine.string", app);
        sendCommand(intent);
    }


    /**
     * Update the current phone state, and set the idle timer
     *
     * @param newState New data activity
     */
    public final void onPhoneStateChanged(int newState) {
        // The pending idle timer is cancelled before entering dormant so it cannot call
        // enterDormantState a second time later.
        if (newState == TelephonyManager.DATA_ACTIVITY_DORMANT) {
            cancelIdleTimer();
            enterDormantState();
        }

        // No activity (re)starts the 15 second timer. If nothing else arrives in that time,
        // onFinish enters dormant.
        if (newState == TelephonyManager.DATA_ACTIVITY_NONE) {
            startIdleTimer();
        }

        // Any traffic cancels the timer. For example, NONE at 0 s then IN at 10 s never goes
        // dormant, while IN at 20 s finds dormant set at 15 s, stamps now as the last update and
        // clears the flag.
        if (newState == TelephonyManager.DATA_ACTIVITY_IN || newState == TelephonyManager.DATA_ACTIVITY_INOUT
                || newState == TelephonyManager.DATA_ACTIVITY_OUT) {
            cancelIdleTimer();
            if (dormant) {
                statHandler.setLastUpdate(new Date());
                // The cast requires statHandler to be a DnsStatsCollector. Any other
                // CacheStatusStore throws ClassCastException here.
                logger.info("Phone State FROM DORMANT by connection: "
                        + ((DnsStatsCollector) statHandler).getCurrentDomain());
                dormant = false;
            }
        }

        // The guard skips building the activity name string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("PhoneStateListener CONNECTIVITY_CHANGE, Data Activity: "
                    + NetworkStrings.dataActivityName(newState));
        }
    }

    /**
     * Set the current network type and sub-type.
     *
     * @param newState Data connection state
     * @param subType Network type
     */
    public final void onConnectionStateChanged(int newState, int subType) {
        // Only the network name from the state and subtype is passed; the other arguments are
        // null. The result is read back below through getCurrentTypeInfo.
        cacheEngineContext.updateConnectionSubType(null, NetworkStrings.networkTypeName(newState, subType),
                null, moboSharedPrefs, effectiveOptimizationLevel);

        if (logger.isDebugEnabled()) {
            logger.debug("PhoneStateListener ConnectionStateChange, ConnectionSubType: "
                    + cacheEngineContext.getCurrentTypeInfo().getSubType()
            );
        }
    }

    /**
     * Handles service state changes to detect roaming.
     *
     * @param serviceState Current service state
     */
    public final void onServiceState(ServiceState serviceState) {
        // When the global proxy key is true, roaming is never tracked. The roaming field then
        // keeps its last value.
        if (!moboSharedPrefs.getBooleanValue(SettingKey.PROXY_USE_GLOBALPROXY)) {
            if (logger.isDebugEnabled()) {
                logger.debug("PSL service state: " + serviceState);
            }
            // Acts only on a change, so setSecureSsid("roaming") runs once per transition, both
            // into and out of roaming.
            if (serviceState.getRoaming() != roaming) {
                roaming = serviceState.getRoaming();
                proxyServiceManager.setSecureSsid("roaming");
            }
        } else {
            logger.warn("Skipping PSL service state check, using global proxy");
        }
    }

    /**
     * Listens for device idle and power-save mode changes, both introduced in API 23. onCreate
     * calls it only on M or later and only while powerSaveReceiver is null. stopProxy unregisters
     * it.
     */
    @TargetApi(23)
    public final void registerPowerSaveReceiver() {
        powerSaveFilter = new IntentFilter();
        powerSaveFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        powerSaveFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // The whitelist-change action is added as a literal string rather than a constant.
        powerSaveFilter.addAction("android.os.action.POWER_SAVE_WHITELIST_CHANGED");
        powerSaveReceiver = AppBootstrap.createPowerReceiver(logger);

        registerReceiver(powerSaveReceiver, powerSaveFilter);
    }

    /**
     * Stops the service when the system reports that this process's user was sent to the
     * background during a user switch. onCreate calls it on API 17 or later.
     */
    @TargetApi(17)
    public final void registerUserBackgroundReceiver() {
        userBackgroundFilter = new IntentFilter();
        userBackgroundFilter.addAction("android.intent.action.USER_BACKGROUND");
        userBackgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter carries only this action, but the receiver still checks it before
                // calling stopSelf.
                if (Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())) {
                    logger.warn("User background, stopping");
                    stopSelf();
                }
            }
        };
        registerReceiver(userBackgroundReceiver, userBackgroundFilter);
    }

    /**
     * Ends the whole process at once with status -1. The name is only logged, and neither
     * onDestroy nor any cleanup in stopProxy runs.
     */
    public final void restartProcess(String name) {
        logger.warn("Restarting: " + name);
        System.exit(-1);
    }

    /**
     * Set phone state to dormant
     */
    public final void enterDormantState() {
        // Resets the stats status and clears the last update, so the dormant flag is the only
        // record. Reached from a DORMANT data activity and from the idle timer.
        statHandler.resetStatus();
        statHandler.setLastUpdate(null);
        logger.info("Phone State TO DORMANT!");
        dormant = true;
    }

    @Override
    public void onCommand(Context context, int type, int param1, String param2) {
        // CMD_RESTART exits the process. 401 may open the main activity once, 400 clears that
        // once-flag, 503 stops the service, and 200 and 201 answer a held blacklist connection.
        // Any other type is ignored.
        switch (type) {
            case ServiceManager.CMD_RESTART:
                restartProcess(param2);
                break;
            case 401:
                logger.warn("disabling DCP");
                // Reads the compression proxy config for the current connection type. Its SSL and
                // forwarding flags decide whether the activity is shown.
                DataCompressionProxyForwardingConfig config = dcpManager.getDcpConfig(cacheEngineContext
                        .getCurrentTypeInfo(), moboSharedPrefs, effectiveOptimizationLevel);
                Class<?> activity = getMainActivityClass();
                // The activity opens only when SSL and forwarding are both on, the flag is unset
                // and a class exists. For example, a first 401 opens it and sets the flag, a
                // second 401 does nothing, and after a 400 the next 401 opens it again.
                if (config.isUseSSL() && config.isEnableForwarding()) {
                    if (!moboSharedPrefs.getBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN)) {
                        if (activity != null) {
                            // NEW_TASK is required to start an activity from a service context.
                            // CLEAR_TASK together with it replaces any existing task of the
                            // activity.
                            startActivity(new Intent(getApplicationContext(), activity)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            moboSharedPrefs.setBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN, true);
                        }
                    }
                }
                break;
            case 400:
                logger.warn("enabling DCP");
                moboSharedPrefs.setBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN, false);
                break;
            case 503:
                logger.warn("STOP_SERVICE");
                stopSelf();
                break;
            case 200:
            case 201:
                // the blacklist dialog's answer for a held connection: "domain,enabled,requestId"
                e.g.requests.RequestMessage message = e.g.requests.RequestMessage.parse(param2);
                // Nothing is done while the server is not running or the message lacks a request
                // id. Type 201 calls removeConnections and 200 calls kickConnections.
                if (proxyClient != null && message.getRequestId() != null) {
                    if (type == 201) {
                        proxyClient.removeConnections(message.getRequestId(), message.getUrl());
                    } else {
                        proxyClient.kickConnections(message.getRequestId(), message.getUrl());
                    }
                }
                break;
            default:
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent())
                .inject(this);

        // This service protects the engine's own sockets; the captive portal check binds to Wi-Fi.
        net.melroro.SocketManagerHolder.setSocketManager(this);
        // The captive portal check gets a socket manager holder that refers to this service
        // through the registration just above.
        com.velledex.proxyserver.CaptivePortalHandler.init(new app.inject.WifiCaptivePortalCheck(proxyPlatform,
                new net.melroro.SocketManagerHolder(), getApplicationContext()));

        // Set up this context to capture Connectivity Action and AP Broadcasts.
        ServiceManager smgr = broadcastReceiverFactory.createServiceManager(clientContext.getTunnelType());
        AppBootstrap.registerNetworkReceiver(featureManager, this, smgr, logger,
                "Registered ServiceManager for Connectivity and AP broadcast");

        // Registration results are only logged, and a failure does not stop the rest of onCreate.
        if (AppBootstrap.registerConnectivityReceiver(this, broadcastReceiverFactory.createSoftwareUpdateManager())) {
            logger.warn("Registered SoftwareUpdateManager");
        } else {
            logger.error("Failed to register SoftwareUpdateManager");
        }

        if (AppBootstrap.registerConnectivityReceiver(this, broadcastReceiverFactory.createValroVoReceiver())) {
            logger.warn("Registered ValroVoHeadsUpNotificationReceiver");
        } else {
            logger.error("Failed to register ValroVoHeadsUpNotificationReceiver");
        }

        // Registered with the event bus below and unregistered first in onDestroy.
        serviceWatcher = new PreferenceChangeBridge(this);

        // Stays "unknown" if the package lookup fails. It is used only in the creation log.
        String version = "unknown";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Getting the WelviZa version", e);
        }
        logger.warn("Created (v" + version + ")");
        //Register For Bus Events
        eventBus.register(serviceWatcher);
        //RegisterReceiver for Cache Start/Stop Intent
        cacheStateReceiver = new CacheStateReceiver(this);

        //Register a secondary receiver for the Cache Start/Stop Intent
        cacheStateReceiverAlt = new CacheStateReceiver((CommandListener)dcpNotificationState);

        // Package Changes -- package added/removed
        // Listen for apps installed after the app start.

        packageStateReceiver = new PackageStateListener(eventBus) {
            @Override
            public void onPackageAdded(String packageName, int uid) {
                logger.warn("Package added: " + packageName);
                // A package on the incompatible list makes isIncompatibleApp stop the service, and
                // nothing else is recorded. Otherwise the package may become a pending host and
                // may be broadcast as an incompatible installed app.
                if (!isIncompatibleApp(packageName)) {
                    if (isIncompatibleForegroundApp(packageName)) {
                        logger.warn("Adding incompatible foreground app: "
                                + packageName);
                        proxyRuntime.addPendingHost(packageName);
                    }

                    if (isInstalledAppIncompatible(packageName)) {
                        addInstalledApp(packageName);
                    }
                }
            }

            /** Called when a package has been removed.
             *
             * @uid UID of the removed package.
             */
            @Override
            public void onPackageRemoved(String packageName, int uid) {
                // Removal does not consult the incompatible-app list, so removing such a package
                // never stops or restarts anything. It also drops the uid's cached entry in
                // procReader.
                logger.warn("Package removed: " + packageName);
                if (isIncompatibleForegroundApp(packageName)) {
                    logger.warn("Removing incompatible foreground app: "
                            + packageName);
                    proxyRuntime.removePendingHost(packageName);
                }

                if (isInstalledAppIncompatible(packageName)) {
                    removeInstalledApp(packageName);
                }


                procReader.removeCache(uid);
            }
        };

        // Package installed/removed broadcasts
        packageFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without the data scheme below this
        // filter would match none of them.
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");

        // Phone state listener
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onDataActivity(int direction) {
                onPhoneStateChanged(direction);
                super.onDataActivity(direction);
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                onConnectionStateChanged(state, networkType);
                super.onDataConnectionStateChanged(state, networkType);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                onServiceState(serviceState);
                super.onServiceStateChanged(serviceState);
            }
        };


        // Screen on/off listener
        screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        boolean screenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        uiHelper.setScreenOn(screenOn);

        screenReceiver = new ScreenReceiver(getApplicationContext(), uiHelper);

        // JELLY_BEAN_MR1 is API 17, matching the receiver's target API. The null checks keep each
        // receiver registered only once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (userBackgroundReceiver == null)) {
            registerUserBackgroundReceiver();
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (powerSaveReceiver == null)) {
            registerPowerSaveReceiver();
        }

        // Created in onCreate, which runs before any onStartCommand, so initialize always finds
        // it. stopProxy shuts it down.
        executor = Executors.newSingleThreadExecutor();

        // Hidden TrafficStats method used to tag sockets with a uid
        try {
            // The lookup and setAccessible prepare tagSocket to set the thread's uid. A missing
            // method only prints a stack trace.
            this.setThreadStatsUidMethod = TrafficStats.class.getDeclaredMethod("setThreadStatsUid", Integer.TYPE);
            this.setThreadStatsUidMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Starts the proxy-manager service early. Binding to it happens later in startProxy
        // through bindProxyService.
        startProxyService();

    }

    @Override
    public void onDestroy() {
        logger.warn("Destroy");
        // The bus is released first so no preference events reach the service while it shuts down.
        eventBus.unregister(serviceWatcher);
        // stopProxy unregisters the receivers and stops the server, the executor and the phone
        // listener. It also clears phoneListening, so the listener check below normally finds
        // nothing to do.
        stopProxy();
        if (serviceBound) {
            // Unbinding happens before the stop, so the proxy-manager service is neither bound nor
            // started afterward.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        stopProxyService();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && phoneStateListener != null && phoneListening) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }
        //unregisterReceivers in stopProxy()
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only the first start sees UNINITIALIZED, since initialize sets STARTING at once.
        if (state == ProtectionService.ServiceState2.UNINITIALIZED) {
            if (intent != null && intent.getStringExtra("com.velledex.cacheengine.cache_service_keep_alive") != null) {
                logger.warn("Service started by keep-alive");
            }
            initialize();
        } else {
            if (intent.getStringExtra("com.velledex.cacheengine.cache_service_keep_alive") != null) {
                logger.warn("Already started");
            }
            serviceManagerState.setServiceState(state);
            if (!((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()) {
                proxyServiceManager.enableProxy();
            }
        }
        return START_STICKY;
    }

    @TargetApi(17)
    public synchronized void startProxy() {
        // Once stopProxy has shut the executor down, a late start returns here and leaves the
        // stopped state untouched.
        if (executor != null && executor.isShutdown()) {
            return;
        }
        logger.warn("Start");

        // The engine and the stored whitelist are loaded before the global config's hosts are
        // added on top.
        proxyRuntime.initCacheEngine();
        proxyRuntime.loadWhitelistHosts();

        GlobalConfig glob = MoboConfigInstance.get().getGlobal();
        //addWhitelistHosts from Global Config
        proxyRuntime.addWhitelistHosts(glob.getAlternateConnectHosts().values().toArray(new String[] {}));
        //blacklistHosts from Global Config
        proxyRuntime.setBlacklistHosts(glob.getAlternateConnectBlacklistHosts());

        // Each successful start registers these four receivers, and stopProxy unregisters them.
        registerReceiver(cacheStateReceiver, cacheStateReceiver.stateChangeFilter);
        registerReceiver(cacheStateReceiverAlt, cacheStateReceiverAlt.stateChangeFilter);
        registerReceiver(packageStateReceiver, packageFilter);
        registerReceiver(screenReceiver, screenFilter);
        // May call stopSelf through isIncompatibleApp if a banned package is installed.
        checkInstalledPackages();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Everything in this block runs only when no server exists. A repeated start only marks
        // the state STARTED again and rebinds.
        if (proxyClient == null) {
            // the connections' buffers come from the shared pool, sized by the global config
            ByteBufferPool.INSTANCE.initialize(glob.getByteBufferPoolConfig(), new SimpleCallbackAPI<Void>() {
                @Override
                public void callback(Void data) {
                    logger.warn("Buffer pool: no buffer freed within the allocation wait");
                }
            }, new SimpleCallbackAPI<Void>() {
                @Override
                public void callback(Void data) {
                    logger.warn("Buffer pool: no buffer freed within the immediate wait");
                }
            });
            // Started before the server accepts connections, and stopped in stopProxy.
            procReader.start();
            // Binds the loopback address on the configured port. Workers are the smaller of the
            // core count and the configured count, for example 8 cores and 4 configured give 4,
            // while 2 cores give 2.
            ServerConfig serverConfig = new ServerConfig("127.0.0.1", glob.getProxyPort(), proxyRuntime,
                    Math.min(Runtime.getRuntime().availableProcessors(), glob.getChannelWorkers()));

            proxyClient = new TcpServer(serverConfig);
            // the blacklist the workers hold connections to listed domains against
            app.blacklist.BlacklistServiceImpl blacklistService =
                    new app.blacklist.BlacklistServiceImpl(new app.inject.PackageUidResolver(this));
            // An UnknownHostException is logged and the server still starts with the blacklist as
            // far as it was configured.
            try {
                blacklistService.configure(moboSharedPrefs, MoboConfigInstance.get(), domainBlacklist);
            } catch (java.net.UnknownHostException e) {
                logger.error("Blacklist not configured", e);
            }
            // The server starts with the blacklist, the platform and this socket manager before
            // the acceptor is dispatched to it.
            proxyClient.start(blacklistService, proxyPlatform, CacheService.this);
            proxyClient.dispatch(new NioAcceptor(serverConfig, proxyClient, CacheService.this));

            logger.info("PhoneStateListener started...");
            // Registers for data activity, data connection state and service state changes, which
            // call the three handlers in this class.
            if (!phoneListening) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_ACTIVITY |
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                        PhoneStateListener.LISTEN_SERVICE_STATE);
                phoneListening = true;
            }

            // Init connectionSubType in connection manager with current connection details.
            cacheEngineContext.updateConnectionSubType(null, NetworkHelper.describeNetworkType(getApplicationContext(),
                    proxyPlatform.getConnectionType(), null, false), null, moboSharedPrefs, effectiveOptimizationLevel);
        }
        // stopProxy later reads this STARTED value to decide whether to report the stop.
        state = serviceManagerState.setServiceState(ProtectionService.ServiceState2.STARTED);
        // the proxy now carries the traffic: the compression proxy's health check results count
        dcpNotificationState.setRedirectState(com.velledex.utilities.NetworkTrafficRedirectingState.STARTED);
        serviceManagerState.updateNetworkTrafficState(com.velledex.utilities.NetworkTrafficRedirectingState.STARTED);
        // Also starts the proxy-manager service before binding to it.
        bindProxyService();

    }

    /**
     * On connect, wraps the binder in a Messenger and enables the proxy unless the phone is
     * roaming. On disconnect, clears the binding and rebinds at once.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            logger.warn("onServiceConnected");
            serviceMessenger = new Messenger(service);

            TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);

            if (!telephonyManager.isNetworkRoaming()) {
                proxyServiceManager.enableProxy();
            }
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            logger.warn("onServiceDisconnected");
            serviceMessenger = null;
            serviceBound = false;

            // serviceBound was cleared just above, so this call really binds again.
            bindProxyService();
        }
    };
    /**
     * Non-null only while the proxy-manager service is connected.
     */
    public Messenger serviceMessenger;

    /**
     * Starting before binding keeps the service running after an unbind. A bind is attempted only
     * when not already bound, and a failed bind leaves serviceBound false so the next call
     * retries.
     */
    public final void bindProxyService() {
        Intent intent = startProxyService();
        if (!serviceBound) {
            logger.warn("binding to service");
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns the intent so bindProxyService can bind with the same component.
     */
    public final Intent startProxyService() {
        Intent intent = new Intent(this, getProxyManagerClass());
        startService(intent);
        return intent;
    }

    /**
     * Timer that puts the phone state into dormant after 15 seconds
     */
    public final CountDownTimer idleTimer = new CountDownTimer(15000, 15000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            enterDormantState();
        }
    };

    /**
     * Cancelling first restarts the full 15 seconds. For example, NONE at 0 s and again at 10 s
     * gives dormant at 25 s.
     */
    public final void startIdleTimer() {
        cancelIdleTimer();
        idleTimer.start();
    }

    public synchronized void stopProxy() {
        logger.warn("Stop");

        // Captured before the state becomes STOPPING, so the report below runs only when a started
        // proxy is stopped.
        ProtectionService.ServiceState2 originalState = state;
        clientController.start();

        state = serviceManagerState.setServiceState(ProtectionService.ServiceState2.STOPPING);
        // shutdownNow interrupts a running start task and drops queued ones. After it, startProxy
        // refuses to run.
        if (executor != null) {
            executor.shutdownNow();
        }

        // Releases the receivers registered in startProxy and onCreate. The user-background and
        // power-save receivers exist only on the matching API levels, hence their null checks.
        PendingIntents.unregisterReceiverSafely(this, cacheStateReceiver);
        PendingIntents.unregisterReceiverSafely(this, packageStateReceiver);
        PendingIntents.unregisterReceiverSafely(this, screenReceiver);
        if (userBackgroundReceiver != null) {
            PendingIntents.unregisterReceiverSafely(this, userBackgroundReceiver);
        }
        if (powerSaveReceiver != null) {
            PendingIntents.unregisterReceiverSafely(this, powerSaveReceiver);
        }
        PendingIntents.unregisterReceiverSafely(this, cacheStateReceiverAlt);

        // The factory is asked again for the same receivers that onCreate registered, and each is
        // unregistered only when it is non-null.
        if (broadcastReceiverFactory.createServiceManager(clientContext.getTunnelType()) != null) {
            logger.warn("Unregistered ServiceManager");
            PendingIntents.unregisterReceiverSafely(this,
                    broadcastReceiverFactory.createServiceManager(clientContext.getTunnelType()));
        }

        if (broadcastReceiverFactory.createSoftwareUpdateManager() != null) {
            logger.warn("Unregistered SoftwareUpdateManager");
            PendingIntents.unregisterReceiverSafely(this, broadcastReceiverFactory.createSoftwareUpdateManager());
        }

        if (broadcastReceiverFactory.createValroVoReceiver() != null) {
            logger.warn("Unregistered ValroVoHeadsUpNotificationReceiver");
            PendingIntents.unregisterReceiverSafely(this, broadcastReceiverFactory.createValroVoReceiver());
        }

        // The proxy is disabled before the server stops.
        proxyServiceManager.disableProxy();

        if (proxyClient != null) {
            proxyClient.stop();
            proxyClient = null;
        }

        // Removed without checking phoneListening, then the flag is cleared so a later startProxy
        // registers again.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }

        if (originalState == ProtectionService.ServiceState2.STARTED) {
            logger.warn("Service stopped after starting.");
            clientController.handleRequest(statHandler);
        }

        procReader.stop();
        // Cancels notification id 2.
        ServiceManager.cancelNotification(getApplicationContext(), 2);
        dcpNotificationState.setRedirectState(com.velledex.utilities.NetworkTrafficRedirectingState.STOPPED);
        serviceManagerState.updateNetworkTrafficState(com.velledex.utilities.NetworkTrafficRedirectingState.STOPPED);
        // STOPPED is published only after the traffic state has been set to STOPPED on both
        // holders.
        state = serviceManagerState.setServiceState(ProtectionService.ServiceState2.STOPPED);
    }

    public final void stopProxyService() {
        // Stops the proxy-manager service started by startProxyService.
        stopService(new Intent(this, getProxyManagerClass()));
    }

    /**
     * Cancel any active idle timer
     */
    public final void cancelIdleTimer() {
        idleTimer.cancel();
    }

    @Override
    public void close(Channel socket) {
        // Socket channels also lose their cached session and traffic tag. Then any channel is
        // closed and counted only if still open, so 5 opened and 3 closed leaves getOpenSockets at
        // 2.
        if (socket != null) {
            if (socket instanceof SocketChannel) {
                sessions.remove((SocketChannel) socket);
                try {
                    TrafficStats.untagSocket(((SocketChannel) socket).socket());
                } catch (SocketException e1) {
                    logger.error("Could not untag socket.", e1);
                }
            }

            try {
                logger.info("Connection closed: " + socket);
                if (socket.isOpen()) {
                    socket.close();
                    closedSockets.incrementAndGet();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Sockets open {}, closed {}, diff {}", openSockets, closedSockets,
                            openSockets.intValue() - closedSockets.intValue());

                }
            } catch (IOException e) {
                logger.error("Could not close.", e);
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")

    public SocketChannel createChannel(InetSocketAddress dst) throws IOException {
        try {
            // Create a non-blocking socket channel
            SocketChannel sChannel = SocketChannel.open();
            openSockets.incrementAndGet();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Sockets open %d, closed %d, diff %d", openSockets.intValue(),
                        closedSockets.intValue(), openSockets.intValue() - closedSockets.intValue()));
            }
            // A channel must be non-blocking to be registered with a selector.
            sChannel.configureBlocking(false);
            return sChannel;
        } catch (SocketException e) {
            String msg = String.format("Sockets open %d, closed %d, diff %d", openSockets.intValue(),
                    closedSockets.intValue(), openSockets.intValue() - closedSockets.intValue());
            logger.error(msg);
            throw new IllegalStateException(msg, e);
        }
    }

    @Override
    public DatagramChannel createDatagramChannel(InetSocketAddress dst, boolean isBlocking) throws IOException {
        DatagramChannel channel = DatagramChannel.open();
        channel.configureBlocking(isBlocking);
        return channel;
    }

    @Override
    public int getOpenSockets() {
        return openSockets.get() - closedSockets.get();
    }

    @Override
    public SecureIO getSession(SocketChannel channel) {
        SecureIO session = null;
        if (channel != null) {
            session = sessions.get(channel);
        }

        return session;
    }

    @Override
    public void incrementOpenSocket() {
        openSockets.incrementAndGet();
        if (logger.isDebugEnabled()) {
            logger.debug("Sockets open {}, closed {}, diff {}", openSockets, closedSockets,
                    openSockets.intValue() - closedSockets.intValue());

        }
    }

    @Override
    public boolean protectSocket(int socket) {
        return false;
    }

    @Override
    public boolean protectSocket(Socket socket, InetSocketAddress address) {
        return true;
    }

    @Override
    public boolean protectSocket(DatagramSocket socket, boolean block) {
        return true;
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 state) {}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {}

    /**
     * Sends the command intent as a broadcast through the package-scoped helper. The three
     * installed-app commands go through here.
     */
    public final void sendCommand(Intent intent) {
        PendingIntents.sendPackageBroadcast(getApplicationContext(), intent);
    }

    /**
     * Check whether the app is in the installed incompatible apps list.
     *
     * @param packageName application package name
     * @return true if the app is in the installed incompatible apps list
     */
    public static boolean isInstalledAppIncompatible(String packageName) {
        // Is this a banned App?
        String[] incompatibleInstalledApps =
                MoboConfigInstance.get().getGlobal().getIncompatibleInstalledApps();

        // Each entry is a regular expression matched against the whole name, so "a\\.b\\..*"
        // matches "a.b.c" but not "x.a.b.c". A null list means no package matches.
        if (incompatibleInstalledApps != null) {
            for (String app : incompatibleInstalledApps) {
                //Matches are special. See Pattern for details
                if (packageName.matches(app)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Check to see if the app package name matches an incompatible app. If it
     * matches, stop the service and return true.
     */
    public final boolean isIncompatibleApp(String packageName) {
        // Is this a banned App?
        String[] incompatibleApps = MoboConfigInstance.get().getGlobal().getIncompatibleApps();
        // The first match stops the service before returning true, so the caller never needs to
        // stop it.
        if (incompatibleApps != null) {
            for (String app : incompatibleApps) {
                // Matches are special. See Pattern for details
                if (packageName.matches(app)) {
                    logger.error("Incompatible app detected, shutting down: "
                            + packageName);
                    stopSelf();
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Check to see if the app package name matches an incompatible foreground app.
     * Return true/false based on this check.
     */
    public final boolean isIncompatibleForegroundApp(String packageName) {
        String[] incompatibleForegroundApps =
                MoboConfigInstance.get().getGlobal().getIncompatibleForegroundApps();
        // Same whole-name regex matching as the other checks, but with no side effect.
        if (incompatibleForegroundApps != null) {
            for (String app : incompatibleForegroundApps) {
                //Matches are special. See Pattern for details
                if (packageName.matches(app)) {
                    return true;
                }
            }
        }
        return false;
    }


    /** Called when the global configuration changes */
    @Override
    public void callback(MoboConfig config) {
        // The whitelist comes from the new config, while the blacklist is read from the current
        // global config instance.
        logger.warn("New yml");

        proxyRuntime.addWhitelistHosts(config.getGlobal().getAlternateConnectHosts()
                .values().toArray(new String[] {}));
        proxyRuntime.setBlacklistHosts(MoboConfigInstance.get().getGlobal().getAlternateConnectBlacklistHosts());

        // Re-scans the installed packages against the possibly changed incompatible lists.
        checkInstalledPackages();

        // enableProxy runs on every config update, even if the host lists did not change.
        proxyServiceManager.enableProxy();

        try {
            // A changed user directory is only logged, and a NotFoundException from the lookup is
            // ignored.
            if (!config.getGlobal().getUserDir()
                    .equalsIgnoreCase(MoboPaths.USER_DIR.toString())) {
                logger.error("User dir changed, but accounts NOT reinited: " + "current=" + MoboPaths.USER_DIR
                        + " new=" + config.getGlobal().getUserDir());
            }
        } catch (NotFoundException e) {
            // ignore
        }

        // Passes getNotificationClass, which is null unless a subclass overrides it.
        AppBootstrap.showWhitelistDialog(config, moboSharedPrefs, getApplicationContext(), getNotificationClass(), logger);
    }

    /*
     * Register currently INSTALLED packages. We need to make sure we are not
     * running on any unsupported packages.
     */
    public final void checkInstalledPackages() {
        // Clears both the pending hosts and the installed-app list, then rebuilds them from every
        // installed package. The loop returns at the first incompatible app, after the service has
        // been stopped, leaving the remaining packages unchecked.
        List<PackageInfo> packages =
                getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        proxyRuntime.clearPendingHosts();
        clearInstalledApps();

        for (PackageInfo pack : packages) {
            if (isIncompatibleApp(pack.packageName)) {
                return;
            }

            if (isIncompatibleForegroundApp(pack.packageName)) {
                logger.warn("Incompatible foreground app: " + pack.packageName);
                proxyRuntime.addPendingHost(pack.packageName);
            }

            if (isInstalledAppIncompatible(pack.packageName)) {
                addInstalledApp(pack.packageName);
            }
        }
    }

    @Override
    public void recycle(SecureIO session) {
        if (session != null) {
            if (session.getSelectionKey() != null) {
                try {
                    session.getSelectionKey().interestOps(0);
                } catch (CancelledKeyException e) {
                    return;
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Recycling ssl: "+session.getHostname());
            }
            // The session is stored under the channel of its selection key. If that key is null,
            // there is no channel to store it under, so it is not stored. A cancelled key returns
            // early without storing anything.
            if (session.getSelectionKey() != null) {
                sessions.put((SocketChannel) session.getSelectionKey().channel(), session);
            }
        }

    }

    /**
     * Subclasses may override this to choose the proxy-manager service that is started, bound and
     * stopped.
     */
    public Class<?> getProxyManagerClass() {
        return ProxyManager.class;
    }

    @Override
    public void tagSocket(SocketChannel channel, int uid) {
        TrafficStats.setThreadStatsTag(0);
        try {
            this.setThreadStatsUidMethod.invoke(null, uid);
            TrafficStats.tagSocket(channel.socket());
            if (logger.isTraceEnabled()) {
                logger.trace("Tagged socket with uid " + uid);
            }
        } catch (Exception e) {
            logger.error("Tag error", e);
        }

    }

    /*
     * Initialize stateFlag and check services.
     */
    public final void initialize() {
        logger.warn("Initialize");
        proxyServiceManager.disableProxy();

        state = serviceManagerState.setServiceState(ProtectionService.ServiceState2.STARTING);

        // initialize the engine
        proxyRuntime = new DcpRequestRouter(this,
                statHandler,
                proxyPlatform,
                ssidPrefs,
                effectiveOptimizationLevel,
                pathManager,
                responseEventHandlerFactory,
                clientContext,
                dcpLauncher,
                mitmState,
                uiHelper,
                authenticationPreference,
                authManager,
                proxySettings,
                cryptoHelper,
                featureManager);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (clientController.tryUpdate(statHandler, CacheService.this, null, null)) {
                    startProxy();
                }
            }
        });
    }

    /**
     * Send a command to add an incompatible installed app.
     *
     * @param name name of the app
     */
    public final void addInstalledApp(String name) {
        logger.warn("Adding incompatible installed app: " + name);
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", 40)
                .putExtra("com.velledex.cacheengine.string", name);
        sendCommand(intent);
    }

    /**
     * Broadcasts command 42 with no package. checkInstalledPackages sends it before re-adding each
     * incompatible installed app.
     */
    public final void clearInstalledApps() {
        logger.warn("Clearing incompatible installed apps");
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command",
                42);
        sendCommand(intent);
    }


}
