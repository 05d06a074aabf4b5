/*
 * Decides whether the protection service pauses or resumes, and tracks its traffic redirecting
 * state. Listener callbacks record flags such as doze, power save and captive portal, then call
 * evaluatePausingState. That method asks the subclass for a NetworkStatus, feeds it to
 * NetworkTypeTracker, runs shouldPauseForTrigger for network-level reasons and side effects, and
 * lets computePausing combine the result with preferences and call the subclass pause or resume
 * hooks. shouldPauseForTrigger also starts a TxtRecordQuery through checkLocalServices; its answer
 * returns through forwardTxtRecord and onTxtRecordReceived, which run another evaluation. State is
 * shared through public fields and SettingsStore2 keys.
 */
package app.vpn.control;

import android.net.ConnectivityManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SimRestrictionConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Constants.ServiceEvent;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ProxyConfigFactory;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import app.billing.prefs.DaoRegistry;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ReportingPreferences;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.settings.BoolValue;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Converter2;
import app.settings.EnabledState;
import app.settings.NamedStore;
import app.settings.SecurityType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.Asserts;
import app.settings.TaskScheduler;
import app.settings.TrialManager2;
import app.inject.FeatureManager;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.account.lookup.VpnController;
import app.posture.PostureMonitor;
import crash.reporting.ReportSink;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

@SuppressWarnings("ConstantConditions")
public abstract class VpnServiceBase implements ProtectionService {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(VpnServiceBase.class.getSimpleName());

    /**
     * Changed through setServiceState, which logs the transition and calls onStateChanged only
     * when the value actually differs.
     */
    public ServiceState2 serviceState = ServiceState2.UNINITIALIZED;

    /**
     * Written by onMobileChanged from its charging argument; computePausing keeps the service
     * paused while it is true.
     */
    public boolean powerSaveMode = false;
    /**
     * Set by onPauseChanged; it only pauses through isDozeActive, which ignores it while
     * foregroundService is true.
     */
    public boolean dozeMode = false;
    public boolean foregroundService = false;
    /**
     * Set by markNetworkChange and cleared when there is no network, when off Wi-Fi and by
     * onSsidChanged; onObjectUpdate calls wifiRestrictionHandler.onDisconnect only while it is
     * false.
     */
    public boolean securityDialogPending = false;
    /**
     * Latched by shouldPauseForTrigger when a blocked Wi-Fi network shows an uninitialized
     * supplicant, so onSsidChanged is told about that disconnect once; a new SSID resets it.
     */
    public boolean vpnRevoked = false;
    /**
     * Set by onEnableChanged; isStarted returns it and isPausedForCaptive uses it when the tunnel
     * type is VPN.
     */
    public boolean captivePortal = false;

    /**
     * 0 means no failed MCC MNC lookup yet, a positive value is the time in milliseconds of the
     * first failure, and -1 means the retry window ran out. Once it is -1, hasMccMncError keeps
     * returning true and checkSimRestriction returns before it could change it.
     */
    public long mccMncFailureSince = 0;

    /**
     * Holds the screen names passed to setShowingMainUI with showing true. It is synchronized because callers
     * may add and remove entries from different threads.
     */
    public final Set<String> mainUiShowing = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Within this class it changes only in updateState, under that method's transition rules;
     * getStateCallback and getNetworkTrafficRedirectingState expose it.
     */
    public NetworkTrafficRedirectingState redirectingState = NetworkTrafficRedirectingState.STOPPED;

    // Preference keys whose change triggers a settings re-evaluation
    public Set<String> settingsKeys = new HashSet<String>() {
        {
            add(SettingKey.ENABLED.getKey());
            add(SettingKey.LICENSE_ACTIVE.getKey());
            add(SettingKey.PAUSE_APP.getKey());
            add(SettingKey.OPTIMIZATION_LEVEL.getKey());
            add(SettingKey.WIFI_PRIVACY.getKey());
            add(SettingKey.BLACKLIST_ENABLED.getKey());
            add(SettingKey.DNS_USE_SAFE_DNS.getKey());
            add(SettingKey.ALLOW_WIFI_COMPRESSION.getKey());
            add(SettingKey.VPN_REVOKED.getKey());
            add(SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC.getKey());
            add(SettingKey.DCP_MAX_SERVER_QUOTA.getKey());
            add(SettingKey.DCP_SERVER_REGION.getKey());
            add(SettingKey.PROTECT_SECURE_WIFIS.getKey());
            add(SettingKey.WIFI_LOADBAL_ENABLED.getKey());
            add(SettingKey.DOUBLE_TAP.getKey());
            add(SettingKey.FEATURE_OVERRIDE_SECURE.getKey());
            add(SettingKey.FEATURE_OVERRIDE_BLOCK.getKey());
            add(SettingKey.FEATURE_OVERRIDE_OPTIMIZE.getKey());
            add(SettingKey.FEATURE_OVERRIDE_BOND.getKey());
            add(SettingKey.BOND_KEEP_VPN_ON_CELLULAR.getKey());
            add(SettingKey.SPS_AUTHZTOKEN.getKey());
            add(SettingKey.PROTECTED_NETWORK_ID.getKey());
            add(SettingKey.SPS_CUSTOMERID.getKey());
        }
    };

    /**
     * Identifies the service instance that last reported STARTING or STARTED; updateState adopts a
     * new caller ID then and drops STOPPED coming from any other ID.
     */
    public int serviceId;
    public UpdateController serviceCallback;
    /**
     * Makes the next checkLocalServices call query TXT records even for the same Wi-Fi name. It is
     * set on a switch to Wi-Fi, on enabling with no protected network ID and on a protected
     * network ID change on Wi-Fi, and reset by checkLocalServices when the query starts.
     */
    public boolean forceLocalServicesCheck = false;
    /**
     * Stays null until the first onWifiChanged call; checkPermission and shouldPauseForTrigger
     * treat null as false.
     */
    public Boolean hotspotEnabled;

    public final ServiceController platformHelper;
    /**
     * Set through setPrefs; queryLocalServices asserts it is non-null, so it has to be set before
     * the first TXT query runs.
     */
    public ServiceQuery dnsQueryHandler;

    public final ConnectionGate trafficMonitor;
    public final AbstractConnectionManager connectivityMonitor;
    public final AgentSettings wifiInfo;
    public final CacheUsageInfo simInfoProvider;
    public final SimRestrictionListener mccMncRetryHandler;
    public final DcpCallbacks statsRecorder;
    public final DaoRegistry dataUsageHelper;
    public final ConnectionInfoManager connectionInfoProvider;
    public final DcpLauncher dozeHandler;
    public final ConnectionManager connectionEventHandler;

    public TrialManager2 trialChecker;
    public final VpnBase eventLogger;
    public final VpnController vpnAutoStarter;
    public final VpnPermissionApi vpnConnector;
    public final OutsideProtocolStatusApi autoLaunchHandler;
    public final PostureMonitor configChecker;

    public final SettingsStore2 prefs;
    public FeatureManager featureFlags;
    public ManualModeController wifiRestrictionHandler;
    public EventBus eventBus;
    public final DeviceInfo connectionTypeProvider;
    public final ReportingPreferences valroVoHandler;
    public final ReportSink metricsRecorder;
    public ContextSource uiController;

    public VpnServiceBase(ServiceController platformHelper, SettingsStore2 prefs,
            AgentSettings wifiInfo, AbstractConnectionManager connectivityMonitor,
            ConnectionInfoManager connectionInfo, ConnectionGate trafficMonitor,
            DeviceInfo connectionTypeProvider, DaoRegistry dataUsageHelper,
            CacheUsageInfo simInfoProvider, SimRestrictionListener mccMncRetryHandler,
            DcpCallbacks statsRecorder, EventBus eventBus, DcpLauncher dozeHandler,
            ContextSource uiController, ConnectionManager connectionEventHandler,
            FeatureManager featureFlags, ManualModeController wifiRestrictionHandler,
            TrialManager2 trialChecker, VpnBase eventLogger, VpnController vpnAutoStarter,
            ReportSink metricsRecorder, VpnPermissionApi vpnConnector,
            OutsideProtocolStatusApi autoLaunchHandler, PostureMonitor configChecker) {

        this.platformHelper = platformHelper;
        this.prefs = prefs;

        this.wifiInfo = wifiInfo;
        this.connectivityMonitor = connectivityMonitor;
        this.connectionInfoProvider = connectionInfo;
        this.trafficMonitor = trafficMonitor;
        this.connectionTypeProvider = connectionTypeProvider;
        this.dataUsageHelper = dataUsageHelper;
        this.simInfoProvider = simInfoProvider;
        this.mccMncRetryHandler = mccMncRetryHandler;
        this.statsRecorder = statsRecorder;
        this.eventBus = eventBus;
        this.dozeHandler = dozeHandler;

        // Assigned before initialize() below, so the subclass hook can already use the tracker.
        networkTracker = new NetworkTypeTracker(prefs);

        this.uiController = uiController;
        this.connectionEventHandler = connectionEventHandler;
        this.featureFlags = featureFlags;
        this.wifiRestrictionHandler = wifiRestrictionHandler;
        this.trialChecker = trialChecker;
        this.eventLogger = eventLogger;
        this.vpnAutoStarter = vpnAutoStarter;
        this.metricsRecorder = metricsRecorder;
        this.vpnConnector = vpnConnector;
        this.autoLaunchHandler = autoLaunchHandler;
        // The vpnConnector argument also fills valroVoHandler, so the protected network ID set in
        // onTxtRecordReceived goes to that same object.
        this.valroVoHandler = vpnConnector;
        this.configChecker = configChecker;

        // initialize() runs inside this constructor, so subclass field initializers and the
        // subclass constructor body have not run yet when it executes.
        initialize();
        // The converter reads redirectingState on each call, so the restriction handler sees the
        // current state rather than the state at construction.
        wifiRestrictionHandler.setCallback(getStateCallback());

        // On each connection type change this listener clears DISABLED_EXCESSIVE_RESTARTS if it is
        // set and, for Wi-Fi, forces the next local services check.
        connectivityMonitor.addListener(new SimpleCallbackAPI<ConnectionType>() {
            @Override public void callback(ConnectionType connection) {
                if (prefs.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS)) {
                    LOG.warn("Clearing {} for network change",
                            SettingKey.DISABLED_EXCESSIVE_RESTARTS.getKey());
                    prefs.setBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS, false);
                }
                if (connection == ConnectionType.WIFI) {
                    LOG.debug(
                            "localServices: Connection changed to WiFi, forcing local services check");
                    forceLocalServicesCheck = true;
                }
            }
        });
    }

    public abstract void initialize();

    public abstract void release();

    @Override public void setClientController(UpdateController controller) {
        serviceCallback = controller;
    }

    @Override public void onWifiChanged(boolean onWifi) {
        // Re-evaluates only when the value differs from the stored one, and the first call always
        // does because hotspotEnabled starts null. Example: null then true evaluates, a second
        // true is ignored, then false evaluates again.
        if (hotspotEnabled == null || hotspotEnabled != onWifi) {
            hotspotEnabled = onWifi;
            evaluatePausingState(false, null, ServiceEvent.CONNECTION_CHANGE);
        }
    }

    @Override public void onPauseChanged(boolean doze) {
        dozeMode = doze;
        // Leaving doze relaunches the doze handler before the restriction check; entering doze
        // only records the flag.
        if (!doze) {
            dozeHandler.launch(false, true);
        }
        checkRestriction(ServiceEvent.DOZE_MODE_CHANGE);
    }

    /**
     * checkRestriction and hasRestriction differ only in queryOnly. With true, computePausing
     * skips its pause and resume hooks, but shouldPauseForTrigger still runs with all its
     * preference writes and notifications.
     */
    @Override public boolean checkRestriction(ServiceEvent event) {
        return evaluatePausingState(false, null, event);
    }

    @Override public boolean hasRestriction(ServiceEvent event) {
        return evaluatePausingState(true, null, event);
    }

    @Override public void setShowingMainUI(String screenName, boolean showing) {
        if (showing) {
            // The set keeps one entry per name, so showing a screen twice and hiding it once
            // removes it; isRunning then reports false if no other screen is showing.
            mainUiShowing.add(screenName);
        } else {
            mainUiShowing.remove(screenName);
        }
        LOG.info("setShowingMainUI: {}/{}", screenName, showing);
    }

    @Override public boolean checkPermission(NetworkStatus networkStatus) {
        // A null status is replaced by a fresh one from the subclass.
        if (networkStatus == null) {
            networkStatus = getNetworkInfo(null);
        }
        boolean hotspot = networkStatus.isWifiApEnabled();
        if (hotspot) {
            LOG.warn("Hotspot on, AP state: {} wifiManager.isWifiAP state: {}", hotspotEnabled, hotspot);
        }
        // && binds tighter than ||, so this reads as: hotspotEnabled is non-null and true, or the
        // status reports the access point on.
        return hotspotEnabled != null && hotspotEnabled || hotspot;
    }

    @Override public ServiceState2 getServiceState() {
        return serviceState;
    }

    @Override public void setPrefs(ServiceQuery prefs) {
        dnsQueryHandler = prefs;
    }

    /**
     * The charging argument is stored as powerSaveMode, which computePausing reads.
     */
    @Override public void onMobileChanged(boolean charging) {
        powerSaveMode = charging;
        checkRestriction(ServiceEvent.POWER_SAVE_MODE_CHANGE);
    }

    @Override public void onRoamingChanged(boolean isRoaming) {
        // The roaming state itself is read from the network status when pausing is evaluated.
        evaluatePausingState(false, null, ServiceEvent.CONNECTION_CHANGE);
    }

    @Override public void onEnableChanged(boolean captivePortal) {
        this.captivePortal = captivePortal;
        // The restriction check runs before the UI is told, using CAPTIVE_PORTAL_CAPTIVE for true
        // and CAPTIVE_PORTAL_LOGGED_IN for false.
        checkRestriction(captivePortal ? ServiceEvent.CAPTIVE_PORTAL_CAPTIVE
                : ServiceEvent.CAPTIVE_PORTAL_LOGGED_IN);
        if (captivePortal) {
            uiController.setCaptivePortal(true);
        } else {
            uiController.setCaptivePortal(false);
        }
    }

    @Override public boolean isRunning() {
        // True while at least one screen name is in mainUiShowing.
        boolean result = mainUiShowing.size() != 0;
        LOG.info("isShowingMainUI: {}", result);
        return result;
    }

    @Override public void setForegroundService(boolean foregroundService) {
        this.foregroundService = foregroundService;
    }

    @Override public boolean isStarted() {
        // Returns the captive portal flag set by onEnableChanged.
        return captivePortal;
    }

    @Override public void setConnectionType(ConnectionType connection) {
        // A null SSID becomes an empty string so that isNewWifiSession and the log never get null.
        String ssid = StringUtils.nullToEmpty(wifiInfo.getCurrentSsid());
        // An unsecured session is reported only on Wi-Fi, with the secure feature inactive,
        // outside a captive portal, for an SSID that wifiInfo treats as a new session, and only
        // when the forwarding config built for the current connection reports isUseSSL.
        if (connection == ConnectionType.WIFI && !featureFlags.isSecureActive()
                && !connectivityMonitor.isCaptive() && wifiInfo.isNewWifiSession(ssid)) {
            ConnectionInfoManager connectionInfoProvider = this.connectionInfoProvider;
            if (ProxyConfigFactory.createForwardingConfig(connectionInfoProvider, prefs,
                    trafficMonitor, connectionInfoProvider.getCurrentTypeInfo().isSecure()).isUseSSL()) {
                LOG.warn("New UnSecured Session SSID={}", ssid);
                wifiInfo.reportUnsecuredSession(ssid);
            }
        }
    }

    @Override public Converter2<Void, NetworkTrafficRedirectingState> getStateCallback() {
        // The converter ignores its Void input and returns redirectingState at the moment it is
        // called.
        return new Converter2<Void, NetworkTrafficRedirectingState>() {
            @Override public NetworkTrafficRedirectingState func(Void event) {
                return getNetworkTrafficRedirectingState();
            }
        };
    }

    @Override public void onDataReceived(final NamedStore pref) {
        boolean onStateChanged = false;
        switch (SettingKey.findByKey(pref.getName())) {
            // A ZTNA change restarts unconditionally; onStateChanged stays false, but neither ZTNA
            // key is in settingsKeys, so no settings check follows.
            case ZTNA_ENABLED:
            case FEATURE_OVERRIDE_ZTNA:
                LOG.warn("ZTNA enabled pref changed, forcing restart");
                restartService(true, true);
                break;
            case ENABLED:
                // The connection work below happens only while connected. The two resets at the
                // end run on every ENABLED change, and because ENABLED is in settingsKeys a
                // SETTINGS_CHANGE check follows.
                if (connectivityMonitor.isConnected()) {
                    // When ENABLED is now false, the current connection is remembered so
                    // shouldPauseForTrigger can tell whether the connection changed before it
                    // notifies on disable.
                    if (!prefs.getBooleanValue(SettingKey.ENABLED)) {
                        // Built with the same type, security and name rules as the iface in
                        // shouldPauseForTrigger (the SSID on Wi-Fi, otherwise the ConnectionType
                        // name), so equals can compare the two.
                        lastConnectionInfo = new ConnectionTypeInfo(
                                connectivityMonitor.getConnectionType(), null,
                                SecurityType.NOT_APPLICABLE,
                                connectivityMonitor.getConnectionType() == ConnectionType.WIFI
                                        ? wifiInfo.getCurrentSsid()
                                        : connectivityMonitor.getConnectionType().name(), true);
                    } else if (connectivityMonitor.getConnectionType() == ConnectionType.WIFI && StringUtils
                            .isEmptyString(prefs.getStringValue(SettingKey.PROTECTED_NETWORK_ID))) {
                        LOG.debug(
                                "localServices: Enabled pref changed with empty protectedNetworkId, forcing local services check");
                        forceLocalServicesCheck = true;
                    }
                }
                vpnConnector.reset();
                autoLaunchHandler.reset();
                break;
            case FEATURE_OVERRIDE_BOND:
            case FEATURE_OVERRIDE_OPTIMIZE:
            case FEATURE_OVERRIDE_SECURE:
                // A feature override change restarts only when the other two features are both
                // inactive. Example: FEATURE_OVERRIDE_BOND changes with optimize and secure off,
                // so the service restarts and onStateChanged skips the settings check; with secure
                // on, no restart happens and SETTINGS_CHANGE is checked instead.
                boolean restart = false;
                if (SettingKey.findByKey(pref.getName()).equals(SettingKey.FEATURE_OVERRIDE_BOND)) {
                    restart = !featureFlags.isOptimizeActive() && !featureFlags.isSecureActive();
                } else if (SettingKey.findByKey(pref.getName())
                        .equals(SettingKey.FEATURE_OVERRIDE_OPTIMIZE)) {
                    restart = !featureFlags.isBondActive() && !featureFlags.isSecureActive();
                } else {
                    Asserts.assertCondition(SettingKey.findByKey(pref.getName())
                            .equals(SettingKey.FEATURE_OVERRIDE_SECURE));
                    restart = !featureFlags.isBondActive() && !featureFlags.isOptimizeActive();
                }
                if (restart) {
                    restartService(true, true);
                    onStateChanged = true;
                }
                break;
            case PROTECTED_NETWORK_ID:
                LOG.warn("localServices: Protected network ID pref changed");
                // Only a Wi-Fi connection forces a new TXT query. The key is in settingsKeys, so
                // the SETTINGS_CHANGE evaluation below can reach checkLocalServices with the flag
                // already set.
                if (connectivityMonitor.getConnectionType() == ConnectionType.WIFI) {
                    LOG.warn(
                            "localServices: Protected network ID pref changed, forcing local services check");
                    forceLocalServicesCheck = true;
                }
                break;
            default:
                break;
        }

        // Skipped after a feature override restart, which already reacts to the change.
        if (!onStateChanged && settingsKeys.contains(pref.getName())) {
            LOG.warn("onSharedPreferenceChange: preference=" + pref.getName());
            checkRestriction(ServiceEvent.SETTINGS_CHANGE);
        }
    }

    /**
     * Remembers the last connected network type in the LAST_NETWORK_TYPE preference, so a type
     * change is detected across evaluations; -1 is stored on disconnect.
     */
    public static class NetworkTypeTracker {
        public NetworkStatus networkInfo;
        public final SettingsStore2 preferences;

        public NetworkTypeTracker(SettingsStore2 service) {
            preferences = service;
        }

        public static NetworkStatus getTrackedNetworkInfo(NetworkTypeTracker networkTypeTracker) {
            return networkTypeTracker.networkInfo;
        }

        public final Integer getLastNetworkType() {
            return preferences.getIntValue(SettingKey.LAST_NETWORK_TYPE);
        }

        /**
         * Reports a change only for an active, connected status, and stores the current type each
         * time, so each change is reported once. Example: stored -1 after a disconnect and now
         * type 1 returns true and stores 1; the next call with type 1 returns false.
         */
        public boolean checkNetworkTypeChanged() {
            boolean changed = false;
            if (isNetworkActive() && networkInfo.isNetworkConnected()) {
                int networkType = networkInfo.getNetworkType();
                changed = getLastNetworkType() != networkType;
                if (changed) {
                    LOG.warn("Connection changed: lastNetworkType={} currentNetworkType={}",
                            getLastNetworkType(), networkType);
                }
                storeNetworkType(networkType);
            }
            return changed;
        }

        public final boolean hasInitializedType() {
            // Initialized once a LAST_NETWORK_TYPE has been stored.
            return preferences.isStored(SettingKey.LAST_NETWORK_TYPE);
        }

        public final void storeNetworkType(int networkType) {
            preferences.setIntValue(SettingKey.LAST_NETWORK_TYPE, networkType);
        }

        /**
         * Counts as active only when a status is set, it is not a VPN network event and
         * isNetworkBlocked returns true; the other tracker checks depend on this.
         */
        public final boolean isNetworkActive() {
            return networkInfo != null && !networkInfo.isVpnNetworkEvent()
                    && networkInfo.isNetworkBlocked();
        }

        /**
         * The first connected status only seeds the stored type, so no change is reported for it.
         * A disconnect stores -1, so the next connection reports a change unless its type is also
         * -1.
         */
        public void setNetworkInfo(NetworkStatus networkStatus) {
            networkInfo = networkStatus;
            if (isNetworkActive()) {
                if (networkInfo.isNetworkConnected()) {
                    if (!hasInitializedType()) {
                        storeNetworkType(networkStatus.getNetworkType());
                        LOG.warn("Initialized network type {}", getLastNetworkType());
                    }
                } else {
                    LOG.warn("Disconnected from network type {}", getLastNetworkType());
                    storeNetworkType(-1);
                }
            }
        }
    }

    public final NetworkTypeTracker networkTracker;

    public final boolean isMobileNetwork() {
        return connectionInfoProvider.getCurrentTypeInfo().isCellularConnected();
    }

    /**
     * The base ignores event and only hands the status to the tracker; onConnectionEvaluated later
     * compares against that status.
     */
    public void updateServiceManager(NetworkStatus networkStatus, ServiceEvent event) {
        networkTracker.setNetworkInfo(networkStatus);
    }

    /**
     * The UI is updated only when the tracker sees a different network type. getTrackedNetworkInfo
     * is non-null there, because checkNetworkTypeChanged returns true only for an active status.
     */
    public void onConnectionEvaluated(ServiceEvent event) {
        if (networkTracker.checkNetworkTypeChanged()) {
            final ConnectionType activeNetworkType = connectivityMonitor.getConnectionType();
            final String ssid = wifiInfo.getCurrentSsid();
            LOG.warn("onConnectionEvaluated: active={} curSsid={} suppState={}", activeNetworkType,
                    ssid, NetworkTypeTracker.getTrackedNetworkInfo(networkTracker).getSupplicantStateName());
            uiController.updateActiveConnection(ssid, activeNetworkType);
        }
    }

    /**
     * Evaluate the network state, including captive portal detection, and determine if we need to
     * pause the VPN.
     */
    public final boolean evaluatePausingState(boolean queryOnly, Object triggerEvent,
            ServiceEvent event) {
        // The status comes from the subclass; triggerEvent is passed through, and callers without
        // one pass null.
        NetworkStatus networkStatus = getNetworkInfo(triggerEvent);
        updateServiceManager(networkStatus, event);
        // True means a network-level reason to pause. computePausing receives it as withNotify,
        // and it keeps the service paused unless always-on VPN is active without private DNS.
        boolean isPausedForConnectionState = shouldPauseForTrigger(networkStatus, event);
        onConnectionEvaluated(event);
        return computePausing(isPausedForConnectionState, queryOnly, event);
    }

    /**
     * Returns true when the service stays paused. ENABLED false or a PAUSE_APP value returns true
     * at once; otherwise a resume needs every check below to pass, and only the resume path
     * returns false.
     */
    public final boolean computePausing(boolean withNotify, boolean queryOnly, ServiceEvent event) {

        boolean pausingPref = prefs.getBooleanValue(SettingKey.ENABLED);
        boolean result = true;

        if (pausingPref) {
            String pausingApp = getPausingApp();
            // Any non-null PAUSE_APP value pauses, and onPausedByApp runs unless this is only a
            // query.
            if (pausingApp != null) {
                LOG.warn("setPausingState: pausingApp=" + pausingApp);
                if (!queryOnly) {
                    onPausedByApp(pausingApp);
                }
            } else {
                boolean pause = false;
                boolean pauseForCP = false;
                boolean isServicePaused = false;
                boolean isVpnRevoked = false;
                // With always-on VPN active, only private DNS keeps the service paused
                if (!featureFlags.isVpnAlwaysOnActive() || prefs.getBooleanValue(SettingKey.PRIVATE_DNS)) {
                    pause = true;
                    // The checks run in order and stop at the first one that pauses, so
                    // platformHelper.shouldPause is asked only when power save, doze, the
                    // network-level flag and the captive portal all allow running.
                    if (!isPowerSaveMode() && !isDozeActive() && !withNotify) {
                        pauseForCP = isPausedForCaptive();
                        if (!pauseForCP) {
                            isServicePaused = platformHelper.shouldPause(true);
                            if (!isServicePaused) {
                                isVpnRevoked = prefs.getBooleanValue(SettingKey.VPN_REVOKED);
                                // Resuming also needs VPN_REVOKED to be false, capture enabled on
                                // vpnAutoStarter, no disabled provider and vpnConnector not
                                // revoked. Example: all of these hold except capture, so pause
                                // stays true and the PAUSE branch runs.
                                if (!isVpnRevoked && vpnAutoStarter.isCaptureEnabled()
                                        && !vpnAutoStarter.isAnyProviderDisabled()
                                        && !vpnConnector.isRevoked()) {
                                    pause = false;
                                }
                            }
                        }
                    }
                }

                if (pause) {
                    LOG.warn(
                            "setPausingState: PAUSE: powerSaveMode={} dozeMode={} foregroundService={} pauseForConnectionState={} pauseForCaptivePortal={} isServicePaused={} isVpnRevoked={} authProvidersRegistered={} authProviderDisabled={}, networkProtected={}",
                            powerSaveMode, dozeMode, foregroundService, withNotify, pauseForCP,
                            isServicePaused, isVpnRevoked, vpnAutoStarter.isCaptureEnabled(),
                            vpnAutoStarter.isAnyProviderDisabled(), vpnConnector.isRevoked());
                    if (!queryOnly) {
                        onPauseNotified(event);
                    }
                } else {
                    LOG.debug("{}: RESUME", queryOnly ? "queryPausingState" : "setPausingState");
                    if (!queryOnly) {
                        // clearPausePref is an empty hook in the base class and runs before
                        // onResumeService.
                        clearPausePref();
                        onResumeService();
                    }
                    result = false;
                }
            }
        } else {
            LOG.warn("setPausingState: ENABLED false, pause");
        }
        // Any paused result, including the ENABLED false path, drops PAUSE_ON_STARTUP while
        // vpnConnector reports revoked.
        if (result && vpnConnector.isRevoked()) {
            clearPauseOnStartup();
        }
        return result;
    }

    public final String getPausingApp() {
        return prefs.getStringValue(SettingKey.PAUSE_APP);
    }

    public abstract void onPauseNotified(ServiceEvent event);

    public abstract void onPausedByApp(String app);

    public abstract void onResumeService();

    public abstract void onResume();

    public void clearPausePref() {
    }

    /**
     * A redirecting change restarts the service with the given captive portal flag; otherwise only
     * a SERVICE_CHANGE check runs.
     */
    @Override public void onStateFlagsChanged(boolean requiresRedirecting, boolean captivePortal) {
        if (requiresRedirecting) {
            restartService(true, captivePortal);
        } else {
            checkRestriction(ServiceEvent.SERVICE_CHANGE);
        }
    }

    /**
     * Passes false for the captive portal flag on every call.
     */
    public void onRedirectRequirementChanged(boolean requiresRedirecting) {
        onStateFlagsChanged(requiresRedirecting, false);
    }

    public void onNetworkBlocked() {
    }

    public abstract void restartService(boolean requiresRedirecting, boolean captivePortal);

    /**
     * Only {@code true} when the tunnel type is {@link TunnelType}.VPN and a captive portal was
     * reported (see {@link ProtectionService#isStarted()}).
     */
    public boolean isPausedForCaptive() {
        if (connectionTypeProvider.getTunnelType() == TunnelType.VPN) {
            LOG.warn("Pausing for CP: " + captivePortal);
            return captivePortal;
        }
        return false;
    }

    public boolean hasMccMncError() {
        // -1 is set by checkSimRestriction once the MCC MNC retry window has passed.
        if (mccMncFailureSince == -1) {
            LOG.warn("Can't get MCC MNC, pausing");
            return true;
        }
        return false;
    }

    @Override public NetworkTrafficRedirectingState updateNetworkTrafficState(NetworkTrafficRedirectingState state) {
        return updateState(null, state);
    }

    /**
     * Sets and broadcasts the NetworkTrafficRedirectingState.
     *
     * @param state the NetworkTrafficRedirectingState
     */
    @Override public NetworkTrafficRedirectingState updateState(Integer callerServiceId, NetworkTrafficRedirectingState state) {
        // A different caller ID is adopted on STARTING or STARTED. STOPPED from another ID returns
        // the requested state without any change, and other states from another ID go through the
        // normal rules. Example: serviceId 3 and a STARTED update from 4 set serviceId to 4.
        if (callerServiceId != null && callerServiceId != serviceId) {
            if (state == NetworkTrafficRedirectingState.STARTING
                    || state == NetworkTrafficRedirectingState.STARTED) {
                LOG.warn("Service ID changed: was={} now={}", serviceId, callerServiceId);
                serviceId = callerServiceId;
            } else if (state == NetworkTrafficRedirectingState.STOPPED) {
                LOG.warn("Service ID changed, ignoring STOPPED: was={} now={}", callerServiceId, serviceId);
                return state;
            }
        }

        boolean ignore = false;
        // Repeating the current state is ignored. STARTED is accepted from any other state,
        // STARTING is ignored once STARTED, and STOPPED is accepted only after STOPPING; states
        // not listed in the switch are accepted. Example: STARTED to STOPPED is ignored, but
        // STARTED, STOPPING, STOPPED goes through.
        if (redirectingState != state) {
            switch (state) {
                case STARTED:
                    break;
                case STARTING:
                    ignore = redirectingState == NetworkTrafficRedirectingState.STARTED;
                    break;
                case STOPPED:
                    ignore = redirectingState != NetworkTrafficRedirectingState.STOPPING;
                    break;
            }
        } else {
            ignore = true;
        }

        if (ignore) {
            LOG.warn("Ignoring updateNetworkTrafficRedirectingState: newState={} current={}", state, redirectingState);
            // An ignored update returns the current state rather than the requested one, and
            // neither broadcasts nor reports metrics.
            return redirectingState;
        }

        redirectingState = state;
        broadcastState(redirectingState);
        LOG.warn("NetworkTrafficRedirectingState: {} id={}", redirectingState, serviceId);

        // Report started (9) and stopped (8) transitions
        long now = System.currentTimeMillis();
        if (redirectingState == NetworkTrafficRedirectingState.STARTED) {
            metricsRecorder.reportStateChange(now, 9);
        } else if (redirectingState == NetworkTrafficRedirectingState.STOPPED) {
            metricsRecorder.reportStateChange(now, 8);
        }

        return redirectingState;
    }

    @Override public NetworkTrafficRedirectingState getNetworkTrafficRedirectingState() {
        return redirectingState;
    }

    public void broadcastState(NetworkTrafficRedirectingState redirectingState) {
        eventBus.post(redirectingState);
        // updateState assigns the field before calling this, so the event bus and statsRecorder
        // receive the same new state.
        statsRecorder.setRedirectState(this.redirectingState);
    }

    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }

    public boolean isDozeActive() {
        // Doze does not count while the service runs in the foreground.
        return dozeMode && !foregroundService;
    }

    public final boolean shouldPauseForTrigger(NetworkStatus networkStatus, ServiceEvent event) {
        LOG.warn("shouldPause: trigger={} service manager state: {}", event, networkStatus);
        // Each exit, including the early returns that assign pausePref inline, leaves the final
        // value in pausePref for the log in the finally block.
        boolean pausePref = false;
        try {
            // The config check runs before the global config is read below.
            configChecker.runCheck();
            GlobalConfig config = MoboConfigInstance.get().getGlobal();

            // isLicenseChangeIgnoredFlag is false in the base class; when a subclass returns true,
            // a LICENSES_CHANGE pauses here and skips all the later preference and notification
            // updates.
            if (event.equals(ServiceEvent.LICENSES_CHANGE) && isLicenseChangeIgnoredFlag()) {
                // Nop, return paused
                return pausePref = true;
            }

            // Pause if the trial has expired
            if (trialChecker.isExpired()) {
                LOG.warn("Trial: pausing due to passing trial end date");
                return pausePref = true;
            }

            ConnectionTypeInfo iface = null;
            // iface stays null when the network is not connected, which also skips the disable
            // notification and the local services check below.
            if (networkStatus.isNetworkConnected()) {
                iface = new ConnectionTypeInfo(networkStatus.getConnectionType(), null,
                        SecurityType.NOT_APPLICABLE,
                        networkStatus.getConnectionType() == ConnectionType.WIFI ? wifiInfo.getCurrentSsid()
                                : networkStatus.getConnectionType().name(), true);
            }

            if (event.equals(ServiceEvent.INITIALIZATION) && Platform.isPacketTunnel()) {
                // PAUSE_ON_STARTUP is read on packet tunnel initialization and cleared before the
                // comparison, so it applies to one startup at most. It pauses only when it equals
                // the current connection name, such as the name stored by onTxtRecordReceived.
                String pauseOnStartup = prefs.getStringValue(SettingKey.PAUSE_ON_STARTUP);
                if (pauseOnStartup != null) {
                    clearPauseOnStartup();
                    // iface is null when the network is not connected, so no connection name can
                    // match on an unconnected startup.
                    String ifaceName = iface == null ? null : iface.name;
                    Asserts.assertCondition(iface == null || ifaceName != null);
                    if (StringUtils.equalsNullSafe(pauseOnStartup, ifaceName, false)) {
                        LOG.warn("pausing PAUSE_ON_STARTUP={}", pauseOnStartup);
                        return pausePref = true;
                    } else {
                        LOG.warn("ignoring PAUSE_ON_STARTUP={}, does not match connectionName={}",
                                pauseOnStartup, ifaceName);
                    }
                }
            }

            if (networkStatus.isWifiConnected()) {
                statsRecorder.setProxyHost(wifiInfo.getCurrentSsid());
            } else {
                statsRecorder.setDelay(System.currentTimeMillis());
            }

            trafficMonitor.setRoaming(networkStatus.isRoaming());

            if (prefs.getBooleanValue(SettingKey.ENABLED)) {
                eventLogger.cancelNotification(11);
                // No active network pauses and clears the stored SSID and the pending security
                // dialog.
                if (!networkStatus.hasActiveNetwork()) {
                    LOG.warn("No network, pausing vpn");
                    pausePref = true;
                    prefs.setStringValue(SettingKey.SSID, null);
                    securityDialogPending = false;
                    pausePref = true;
                } else {
                    LOG.warn("networkInfo type: {} type name: {}", networkStatus.getNetworkType(),
                            networkStatus.getNetworkName());

                    onNetworkInfo(networkStatus);
                    boolean wifiApEnabled = networkStatus.isWifiApEnabled();
                    boolean hotspot = false;
                    boolean updateSsid = false;
                    // A hotspot pauses when the config disables the VPN during hotspot or
                    // allowVpnDuringHotspot returns false, which the base class never does.
                    // hotspot is set either way, so the BoolValue event reports whether the
                    // hotspot caused a pause.
                    if (hotspotEnabled != null && hotspotEnabled || wifiApEnabled) {
                        pausePref = config.getVpn().isDisableWhileHotspot() || !allowVpnDuringHotspot();
                        if (pausePref) {
                            LOG.warn("Hotspot on, {} vpn WIFI_AP_CHANGE AP state: {} wifiManager.isWifiAP state: {}",
                                    pausePref ? "pausing" : "keeping", hotspotEnabled,
                                    wifiApEnabled);
                        }
                        hotspot = true;
                    } else if (networkStatus.isWifiConnected()) {
                        // On Wi-Fi, an enabled radio with a completed supplicant pauses here; the
                        // wifi-allowed config check and the SSID update are the other branches.
                        if (networkStatus.isWifiEnabled() && networkStatus.isSupplicantCompleted()) { // Checking if Wi-Fi is enabled and the supplicant state is COMPLETED
                            pausePref = true;
                        } else if (networkStatus.isWifiApEnabled()) {
                            onWifiAllowedCheck(event);
                            if (!config.isWifiAllowed()) {
                                pausePref = true;
                                LOG.warn("Wifi not allowed, pausing vpn");
                            }
                        } else {
                            updateSsid = true;
                        }
                    } else {
                        // Off Wi-Fi, the stored SSID and the pending security dialog are cleared.
                        prefs.setStringValue(SettingKey.SSID, null);
                        securityDialogPending = false;
                        updateSsid = true;
                    }
                    // Posted on each evaluation with ENABLED on and an active network; true only
                    // when a hotspot caused the pause.
                    eventBus.post(new BoolValue(hotspot && pausePref));

                    if (updateSsid) {
                        prefs.setStringValue(SettingKey.SSID, null);
                        // This replaces the earlier pausePref with the supplicant completed state.
                        pausePref = networkStatus.isSupplicantCompleted();
                    }

                }
            } else {
                // With ENABLED off, the disable notification shows only when notify-on-disable is
                // set for the connection type and the connection differs from lastConnectionInfo.
                // onDataReceived sets that field to the current connection when ENABLED turns off,
                // so switching off does not notify until the connection changes.
                if (iface != null && MoboConfigInstance.get().getGlobal().getToggleEnabledUIConfig()
                        .isNotifyOnDisable(iface.getType())) {
                    if (lastConnectionInfo == null || !lastConnectionInfo.equals(iface)) {
                        eventLogger.showVpnDisabledNotification(11);
                    }
                } else {
                    eventLogger.cancelNotification(11);
                }
                pausePref = false;
            }

            // lastConnectionInfo follows each connected evaluation. A LOCAL_SERVICES_RESPONSE,
            // raised by onTxtRecordReceived, skips the check, so handling a TXT answer does not
            // start another local services check; CONNECTION_CHANGE forces a new query.
            if (iface != null && event != ServiceEvent.LOCAL_SERVICES_RESPONSE) {
                lastConnectionInfo = iface;
                checkLocalServices(iface, event == ServiceEvent.CONNECTION_CHANGE);
            }

            String prevSsid =
                    StringUtils.nullToEmpty(prefs.getStringValue(SettingKey.SSID));
            String ssid = StringUtils.nullToEmpty(wifiInfo.getCurrentSsid());
            // The stored SSID is cleared when Wi-Fi has an intent and an associated supplicant, or
            // when a mobile network is active; the log skips only the case where both names are
            // empty.
            if ((networkStatus.hasIntent() && networkStatus.isSupplicantAssociated())
                    || (networkStatus.getNetworkType() == ConnectivityManager.TYPE_MOBILE && networkStatus.hasActiveNetwork())) {
                if (!(prevSsid.isEmpty() && ssid.equals(prevSsid))) {
                    LOG.warn("Clearing SSID");
                }
                prefs.setStringValue(SettingKey.SSID, null);
            }
            // Track BSSID changes while connected to WiFi
            String bssid = null;
            boolean newSystemWifi = false;
            // The BSSID is tracked only on connected Wi-Fi; elsewhere it and the access point ID
            // are cleared.
            if (networkStatus.isWifiConnected() && networkStatus.isNetworkConnected() && networkStatus.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                bssid = wifiInfo.getCurrentBssid();
                String prevBssid = prefs.getStringValue(SettingKey.BSSID);

                // A BSSID that differs, ignoring case, counts as a new access point.
                newSystemWifi = !(StringUtils.nullToEmpty(bssid).equalsIgnoreCase(
                        StringUtils.nullToEmpty(prevBssid)));
                // A null BSSID or one shorter than 8 characters is cleared and does not count as
                // new.
                if (bssid == null || bssid.length() < 8) {
                    LOG.error("Invalid bssid={}, ssid={}", bssid, ssid);
                    newSystemWifi = false;
                    clearBssid();
                }
            } else {
                clearBssid();
            }

            if (newSystemWifi) {
                onBssidChanged(bssid, ssid);
                LOG.warn("New bssid={}, networkAccessPointID={}",
                        prefs.getStringValue(SettingKey.BSSID),
                        prefs.getLongValue(SettingKey.NETWORK_ACCESS_POINT_ID));
            }
            // The stored SSID may already have been cleared earlier in this call, so a non-empty
            // current SSID then counts as changed. Example: the pref was cleared and ssid is Cafe,
            // so Cafe is compared with an empty string and isWifiChanged is true.
            boolean isWifiChanged = !ssid.equalsIgnoreCase(
                    StringUtils.nullToEmpty(prefs.getStringValue(SettingKey.SSID)));

            boolean mayPostSwipeNotification = false;

            if (networkStatus.hasIntent()
                    && networkStatus.isWifiConnected()
                    && networkStatus.getNetworkType() == ConnectivityManager.TYPE_WIFI
                    && networkStatus.isNetworkConnected()) {

                // The local flag is true only on the first detection, while the field stays set
                // until an SSID change, so onSsidChanged hears about one disconnect once.
                boolean vpnRevoked = false;
                if (networkStatus.isNetworkBlocked() && networkStatus.isSupplicantUninitialized()) {
                    LOG.warn("Vpn disconnected");
                    if (!this.vpnRevoked) {
                        this.vpnRevoked = true;
                        vpnRevoked = true;
                    }
                }

                if (isWifiChanged) {
                    LOG.warn("New SSID={}, previous SSID={}", ssid,
                            prefs.getStringValue(SettingKey.SSID));
                    this.vpnRevoked = false;
                }
                if (isWifiChanged || vpnRevoked) {
                    onSsidChanged(ssid, isWifiChanged, vpnRevoked);
                }
                // A swipe notification is possible only when wifiInfo warns for this SSID and no
                // captive portal is detected.
                mayPostSwipeNotification = wifiInfo.shouldWarn(ssid)
                        && !connectivityMonitor.isCaptive();
            }
            LOG.warn(
                    "wifi state: isWifiConnectedForSecure={} enabled={} connected={} suppState={} ssid={} ssidChanged={} shouldWarn={}/{} isCaptive={}",
                    securityDialogPending, networkStatus.hasIntent(), networkStatus.isWifiConnected(),
                    networkStatus.getSupplicantStateName(), ssid, isWifiChanged, mayPostSwipeNotification,
                    wifiInfo.shouldWarn(ssid), connectivityMonitor.isCaptive());

            connectivityMonitor.forceUpdate(true);

            updateSwfState(networkStatus, isWifiChanged);
            refreshState();
            // markNetworkChange sets securityDialogPending, except for the listed events.
            if (mayPostSwipeNotification && event != ServiceEvent.ESTABLISHING_VPN
                    && event != ServiceEvent.LICENSES_CHANGE
                    && event != ServiceEvent.SERVICE_STATE_UPDATE) {
                markNetworkChange(event);
            }

            // The Wi-Fi restriction can turn a pause on or off. Private DNS, the SIM check and the
            // cellular check after it only add a pause, and each later check runs only while
            // nothing has paused yet.
            pausePref = applyWifiRestriction(pausePref, ssid);
            if (!pausePref && prefs.getBooleanValue(SettingKey.PRIVATE_DNS)) {
                LOG.error("Pausing due to private DNS");
                pausePref = true;
            }
            if (!pausePref) {
                pausePref = checkSimRestriction();
            }
            if (!pausePref) {
                pausePref = isCellularBlocked(config);
            }
            if (pausePref) {
                // onNetworkBlocked, empty in the base class, runs only for a pause with a
                // completed supplicant.
                if(networkStatus.isSupplicantCompleted()) {
                    LOG.error("{} NETWORK BLOCKED", networkStatus.getNetworkName());
                    onNetworkBlocked();
                }
            }


            return pausePref;

        } finally {
            LOG.warn("shouldPause: {}", pausePref);
        }
    }

    /**
     * Returning false makes an active hotspot pause the VPN.
     */
    public boolean allowVpnDuringHotspot() {
        return true;
    }

    public void onWifiAllowedCheck(final ServiceEvent event) {
    }

    public void updateSwfState(NetworkStatus networkStatus, boolean ssidChanged) {
        // The base ignores ssidChanged and clears the temporary SWF disable whenever the current
        // connection is secure.
        if (connectionInfoProvider.getCurrentTypeInfo().isSecure()) {
            prefs.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);
        }
    }

    public boolean isCellularBlocked(GlobalConfig config) {
        // Pauses on cellular only when the global config forbids it.
        if (!config.isCellularAllowed() && isMobileNetwork()) {
            LOG.warn("Cellular not allowed, pausing");
            return true;
        }
        return false;
    }

    public boolean isLicenseChangeIgnoredFlag() {
        return false;
    }

    public boolean applyWifiRestriction(boolean pausePref, String ssid) {
        // The restriction handler decides only when no connection feature is active and a Wi-Fi
        // connection is up; otherwise pausePref passes through unchanged.
        return !featureFlags.hasAnyConnectionFeature()
                && connectivityMonitor.getConnectionType().equals(
                ConnectionType.WIFI) && connectivityMonitor.isConnected()
                ? wifiRestrictionHandler.shouldPause(pausePref, ssid) : pausePref;
    }

    /**
     * Checks if the SIM card is blocked based on the MCC MNC restriction config.
     */
    public boolean checkSimRestriction() {
        // Returns true to pause; without a configured restriction it returns false and reports
        // nothing.
        boolean result = false;

        // After the retry window has run out, this pauses without reading the SIM again.
        if (hasMccMncError()) {
            return true;
        }

        // Stays true when a restricted SIM was reported, so the restriction is not cleared
        boolean restrictionReported = true;
        GlobalConfig config = MoboConfigInstance.get().getGlobal();
        SimRestrictionConfig simRestrictionConfig = config.getSimRestrictionConfig();

        if (simRestrictionConfig != null && simRestrictionConfig.hasRestriction()) {
            List<String> mccMncs = simInfoProvider.getSimOperatorList();
            String inuse = simInfoProvider.getSimOperator();

            if (mccMncs != null && !mccMncs.isEmpty()) {
                int disallowedMccMnc = 0;
                boolean lookupFailed = false;
                for (String mccMnc : mccMncs) {
                    // A non-blank entry, or any entry when delay on error is off, is checked
                    // against the config; a blank entry with delay on goes to the retry handling
                    // below.
                    if (!mccMnc.trim().isEmpty() || !simRestrictionConfig.isDelayStartOnError()) {
                        if (!simRestrictionConfig.isAllowed(mccMnc, inuse)) {
                            disallowedMccMnc++;
                        }
                        continue;
                    }
                    // Within getMaxRetryIntervalMillis of the first failure, it pauses and waits.
                    // Example: a first failure at time T with a 60000 ms window keeps retrying
                    // until T+60000; after that mccMncFailureSince becomes -1, the SIM is reported
                    // as restricted and the loop stops.
                    if (mccMncFailureSince == 0 || mccMncFailureSince + simRestrictionConfig
                            .getMaxRetryIntervalMillis() >= System.currentTimeMillis()) {
                        LOG.warn("Couldn't get MCC MNC, retrying after delay");
                        // Mark the time of the first failure to get the mcc mnc.
                        if (mccMncFailureSince == 0) {
                            mccMncFailureSince = System.currentTimeMillis();
                        }
                        onRetryDelay();
                        result = true;
                        continue;
                    }
                    mccMncFailureSince = -1;
                    LOG.warn("Couldn't get MCC MNC");
                    mccMncRetryHandler.onRestrictedSim(mccMnc, inuse);
                    lookupFailed = true;
                    result = true;
                    break;
                }
                // The SIM is reported as restricted only when every entry is disallowed, using the
                // first entry. Example: two entries with one disallowed gives 1 of 2, so those
                // entries cause no pause and, without a lookup failure, onRestrictionCleared is
                // called.
                if (disallowedMccMnc == mccMncs.size()) {
                    LOG.warn("Disallowed MCC MNC, pausing " + mccMncs.get(0));
                    mccMncRetryHandler.onRestrictedSim(mccMncs.get(0), inuse);
                    result = true;
                } else {
                    restrictionReported = lookupFailed;
                }
            } else {
                // An empty or null operator list clears the restriction.
                restrictionReported = false;
            }
            if (!restrictionReported) {
                mccMncRetryHandler.onRestrictionCleared();
            }
        }

        return result;
    }

    public void markNetworkChange(ServiceEvent eventType) {
        // The base only records that a security dialog is pending; the event type is not used.
        securityDialogPending = true;
    }

    public final void checkLocalServices(ConnectionTypeInfo newConnection,
            boolean connectionTypeChanged) {
        // No TXT query runs on the Apple UI platform.
        if (Platform.isAppleUI()) {
            return;
        }
        // A null connection falls back to the current type info, which is logged as the first-time
        // case.
        final ConnectionTypeInfo connection = newConnection == null ? connectionInfoProvider.getCurrentTypeInfo()
                : newConnection;
        if (newConnection == null) {
            LOG.warn("localServices: first time info={}", connection);
        }
        if (connection != null && connection.getType() == ConnectionType.WIFI) {
            /*
             * since the interface name is used as the preference value
             * PAUSE_ON_STARTUP, we need it to be non-empty/null
             */
            Asserts.assertCondition(!StringUtils.isEmptyString(connection.name));
            // A query starts when the caller reports a CONNECTION_CHANGE, a check is forced, no
            // name is stored yet, or the connection name differs. Example: stored name Home, new
            // name Home, no force and another event, so the query is skipped.
            if (connectionTypeChanged || forceLocalServicesCheck || connectionName == null
                    || !StringUtils.equalsNullSafe(connectionName, connection.name, false)) {
                forceLocalServicesCheck = false;
                // connectionName is updated before the query starts, and TxtRecordCallback drops
                // any answer whose connection no longer matches it.
                connectionName = connection.name;

                // PAUSE_ON_STARTUP is cleared, so only an answer for this connection can set it
                // again.
                clearPauseOnStartup();
                Runnable queryRunnable = new TxtRecordQuery(this, connection);
                // On Apple platforms the query runs on this thread; elsewhere TaskScheduler runs
                // it.
                if (Platform.isApple()) {
                    queryRunnable.run();
                } else {
                    TaskScheduler.INSTANCE.execute(queryRunnable);
                }

            } else {
                LOG.warn(
                        "localServices: skipping TXT Record query, not forcing evaluation and already performed for connection={}",
                        connectionName);
            }
        } else {
            LOG.warn("localServices: skipping TXT Record query: last={} new={}", connectionName,
                    connection);
        }
    }

    public String connectionName = null;

    public final void clearPauseOnStartup() {
        LOG.warn("clearing pref PAUSE_ON_STARTUP");
        prefs.clearKey(SettingKey.PAUSE_ON_STARTUP);
    }

    public final void clearBssid() {
        prefs.setStringValue(SettingKey.BSSID, null);
        // The access point ID is reset to 0 and written only if it changed.
        prefs.setLongIfChanged(SettingKey.NETWORK_ACCESS_POINT_ID, 0L);
    }

    public abstract NetworkStatus getNetworkInfo(Object triggerEvent);

    public abstract void onBssidChanged(String bssid, String ssid);

    @Override public void onObjectUpdate(Object triggerEvent) {
        LOG.debug("onConnectionChange: {}", triggerEvent);
        // The monitor handles the event first, so the connection handler and the evaluation see
        // the new connection type; the restriction handler's onDisconnect runs only when the
        // evaluation left no security dialog pending.
        connectivityMonitor.handleConnectionChange(triggerEvent);
        connectionEventHandler.switchTo(connectivityMonitor.getConnectionType());
        evaluatePausingState(false, triggerEvent, ServiceEvent.CONNECTION_CHANGE);
        if (!securityDialogPending) {
            wifiRestrictionHandler.onDisconnect();
        }
    }

    public void onNetworkInfo(final NetworkStatus networkStatus) {
    }

    public abstract void refreshState();

    @Override public void onStop() {
    }

    public abstract void onStateChanged(ServiceState2 state);

    @Override public ServiceState2 setServiceState(ServiceState2 state) {
        if (state != serviceState) {
            // The caller stack is collected only when assertions are on.
            LOG.warn("Service state change: {} to {} {}", serviceState, state,
                    Asserts.assertionsOn() ? Asserts.callerStack(3) : "");
            serviceState = state;
            onStateChanged(serviceState);
        } else {
            LOG.debug("Service state unchanged: {} to {}", serviceState, state);
        }
        // Returns the requested state whether or not it changed.
        return state;
    }

    public void queryLocalServices(String[] serviceNames, String serviceType, String serviceDomain,
            String txtKey, SimpleCallbackAPI<String> txtCallback) {
        LOG.debug("localServices: serviceNames={} type={} domain={}", serviceNames, serviceType,
                serviceDomain);
        Asserts.assertCondition(dnsQueryHandler != null);

        // With assertions on and PROTECTED_NETWORK_ID matching sample-network, the callback gets
        // that value at once without a DNS query.
        if (Asserts.assertionsOn() && StringUtils
                .equalsNullSafe("sample-network", prefs.getStringValue(
                        SettingKey.PROTECTED_NETWORK_ID), true)) {
            txtCallback.callback("sample-network");
        } else {
            dnsQueryHandler.queryService(serviceNames, serviceType, serviceDomain, txtKey,
                    txtCallback);
        }

    }

    /**
     * Used by TxtRecordCallback to compare the current connection name with the name its query
     * started for.
     */
    public static String getConnectionName(VpnServiceBase service) {

        return service.connectionName;
    }

    public static void forwardTxtRecord(final VpnServiceBase service, final String txtValue,
            final ConnectionTypeInfo iface) {

        // Hands a TXT answer for iface to onTxtRecordReceived.
        service.onTxtRecordReceived(txtValue, iface);
    }

    public final void onTxtRecordReceived(String txtValue, final ConnectionTypeInfo iface) {

        boolean broadcastLocalServicesResponse = true;

        // A non-empty answer matching the protected network ID sets that ID, sends an enabled
        // event to vpnAutoStarter and, on a packet tunnel, stores the connection name in
        // PAUSE_ON_STARTUP for the next startup; any other answer clears the ID.
        if (!StringUtils.isNullOrEmpty(txtValue) && matchesProtectedNetwork(txtValue)) {
            if (matchesProtectedNetwork( txtValue)) {
                LOG.warn("localServices: found matching protected network ID");

                valroVoHandler.setProtectedNetworkId(txtValue);
                EnabledState eventEnabled = new EnabledState(true);
                vpnAutoStarter.onEvent(eventEnabled);
                if (iface != null && Platform.isPacketTunnel()) {
                    LOG.warn("localServices: setting PAUSE_ON_STARTUP={}", iface);
                    prefs.setStringValue(SettingKey.PAUSE_ON_STARTUP, iface.name);
                }
            } else {
                broadcastLocalServicesResponse = false;
            }
        } else {
            LOG.warn("localServices: no matching protected network ID found");
            valroVoHandler.setProtectedNetworkId(null);
        }
        if (broadcastLocalServicesResponse) {
            // The LOCAL_SERVICES_RESPONSE check re-evaluates pausing with the new ID without
            // starting another TXT query.
            checkRestriction(ServiceEvent.LOCAL_SERVICES_RESPONSE);
        }
    }

    public final boolean matchesProtectedNetwork(String txtValue) {
        String protectedNetworkId = prefs.getStringValue(SettingKey.PROTECTED_NETWORK_ID);
        LOG.debug("localServices: protectedNetworkId: {} txtValue: {}", protectedNetworkId,
                txtValue);
        // An empty protected network ID never matches; otherwise the comparison ignores case.
        // Example: a stored Corp-Net matches a TXT value of corp-net.
        return StringUtils.isNotEmptyString(protectedNetworkId) && protectedNetworkId.equalsIgnoreCase(txtValue);
    }

    /**
     * The last connected iface seen by shouldPauseForTrigger, or the connection recorded when
     * ENABLED turned off; compared there to avoid repeating the disable notification.
     */
    public ConnectionTypeInfo lastConnectionInfo = null;

    /**
     * Called while waiting to retry the MCC MNC lookup.
     */
    public void onRetryDelay() {

    }

    public void onSsidChanged(String ssid, boolean wifiChanged, boolean vpnDisconnected) {
        // Storing the new SSID makes the next isWifiChanged comparison use it; the pending dialog
        // flag and SECURITY_DIALOG_SHOWN are reset.
        securityDialogPending = false;

        prefs.setBooleanValue(SettingKey.SECURITY_DIALOG_SHOWN, false);
        prefs.setStringValue(SettingKey.SSID, ssid);
    }

    @Override public void notifyChange(Object event) {
        // No-op

    }
}
