/*
 * Keeps a wifi and a cellular network requested through ConnectivityManager so that sockets can be
 * bound to either one, and feeds their state into the inherited multi-network resolver logic. Each
 * transport is wrapped in a PathManNetwork that owns one NetworkCallback and a small request state
 * machine (INACTIVE, REQUESTING, AVAILABLE, RELEASING) with a ten second window against racing
 * requests and releases. System callbacks flow from PathManNetwork into onNetworkAvailable, then
 * updateDnsServers, notifyConnected and primary-type switching; lost networks go to onNetworkLost.
 * A wifi broadcast receiver turns rssi and state changes into onRssiChanged, which drives the
 * status overlay, the rssi auto-switch to cellular and the release of cellular once wifi is good.
 * Construction calls initialize, which stores dependencies and schedules a background task that
 * requests the networks, registers the receivers and adds a connection listener.
 */
package app.vpn.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.util.ConnectivityPoller;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.ActivityRecognizer;
import app.api.AgentSettings;
import app.billing.product.DeviceInfo;
import app.cache.engine.PortalMonitor;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.dns.resolver.MultiNetworkResolver;
import app.dns.resolver.ResolverFactory;
import app.foreground.NetworkHelper;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager.ConnectionListener;
import app.net.connection.ConnectionManager.SocketAccessor;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.GpsCoordinates;
import app.settings.IpAddressInfo;
import app.settings.NetworkRedirectListener;
import app.settings.ResultHandler;
import app.settings.ScanCallback;
import app.settings.SecurityType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import agent.console.DnsResolver;
import platform.compat.PendingIntents;

/**
 *
 * Requests wifi and cellular networks through ConnectivityManager and
 * binds sockets to the requested networks.
 *
 */
public class PathManager extends MultiNetworkResolver implements NetworkRedirectListener, CommandListener {

    /**
     * One minute; onBadConnectivity requests at most one location per interval, measured from
     * lastLocationRequestTime.
     */
    public static final long MIN_LOCATION_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Guards the read-compare-write of connectionType in switchTo, so two concurrent callers
     * cannot both see the same type as a change.
     */
    public final Object connectionTypeLock = new Object();
    /**
     * Static and shared by every instance; registerWifiReceiver assigns it, and onWifiStateChanged
     * and onRssiChanged dereference it, so those two must only run after registerWifiReceiver has
     * set it.
     */
    public static WifiManager wifiManager = null;
    /**
     * Static so the receiver is registered once per process: registerWifiReceiver does nothing
     * while this is non-null.
     */
    public volatile static BroadcastReceiver wifiReceiver = null;
    /**
     * Captured once in initialize from supportsBonding (API 22 or later); registerWifiReceiver
     * returns early when it is false.
     */
    public boolean wifiBondingSupported = false;
    /**
     * The wifi and cellular wrappers are created by the constructor, one per transport, and
     * replaced only through initialize.
     */
    public PathManNetwork wifiNetwork;

    public PathManNetwork cellNetwork;
    public DeviceInfo captivePortalManager;
    public AgentSettings wifiIdentity;
    public PrivacyToggle captivePortalConfig;
    public EventBus bus;
    public Context context;
    public NetworkTrafficRedirectingListener networkCallbackHandler;
    public ConnectionType connectionType;
    public CacheStateReceiver cacheStateReceiver;
    public ConnectionInfoManager cellStatsRecorder;
    public ConnectionGate signalTracker;
    public Method threadStatsUidMethod;
    /**
     * Time of the last overlay update in reset; updates closer than one second to it are skipped.
     */
    public long lastRssiReportTime;
    /**
     * Zero means wifi has not yet been timed as good; onWifiGood sets it on the first good reading
     * and clears it when it requests cellular.
     */
    public long wifiGoodSince;
    /**
     * Time of the last auto-switch in either direction; autoSwitchOnRssi waits 5 s before
     * switching to cellular and 10 s before re-enabling wifi, and onWifiStateChanged sets it to
     * zero so the next switch is not delayed.
     */
    public long lastWifiChangeTime;
    /**
     * Read from WIFI_RSSI_AUTOSWITCH in initialize; autoSwitchOnRssi does nothing when it is
     * false.
     */
    public boolean rssiAutoSwitch;
    public NetworkInfoListener networkInfoListener;
    /**
     * Time of the last location request made by onBadConnectivity, compared against
     * MIN_LOCATION_INTERVAL_MS.
     */
    public long lastLocationRequestTime;

    /**
     * Passes the resolver dependencies to the superclass, then hands everything else to initialize
     * together with a fresh PortalMonitor and one PathManNetwork for TRANSPORT_WIFI and one for
     * TRANSPORT_CELLULAR.
     */
    @SuppressLint("protectedApi")
    public PathManager(Context context,
            SettingsStore2 settingsStore2,
            VpnBase notifier,
            EventBus bus,
            AbstractConnectionManager connectivity,
            ConnectionInfoManager connectionInfoManager,
            ConnectionGate connectionGate,
            DeviceInfo captivePortalManager,
            AgentSettings wifiIdentity,
            PrivacyToggle captivePortalConfig,
            CacheStatusStore cacheStatusStore,
            DnsResolver dnsTracker,
            FeatureManager featureManager, ActivityRecognizer activityMonitor,
            ScanCallback bondingFeatures,
            ResolverFactory resolverFactory) {

        super(settingsStore2, connectivity, featureManager, bondingFeatures, resolverFactory);
        initialize(context, notifier, bus, connectionInfoManager, connectionGate,
            captivePortalManager, wifiIdentity,
            captivePortalConfig, cacheStatusStore, dnsTracker,
            activityMonitor, new PortalMonitor(), new PathManNetwork(NetworkCapabilities.TRANSPORT_WIFI),
            new PathManNetwork(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    /**
     * Requests both networks when networks can be managed, otherwise only
     * the currently active one.
     */
    @Override
    public void refreshBonding() {
        final boolean manageNetworks = canManageNetworks();
        ConnectionType activeType = NetworkHelper.getActiveConnectionType(context);

        // The active type is read only to choose a network when networks cannot be managed; in the
        // managed case both are requested regardless of it.
        LOG.warn("manageNetworks: canManageNetworks={} active={}", manageNetworks, activeType);

        if (manageNetworks) {
            LOG.warn("Requesting both networks");
            // switchToWifi requests cellular as a secondary network first and then wifi with
            // makePrimary true.
            switchToWifi();
        } else {
            // In the unmanaged branch only the network matching the active connection type is
            // requested, with makePrimary true; a type that is neither wifi nor mobile only logs.
            if (activeType == ConnectionType.WIFI) {
                wifiNetwork.request(true);
            } else if (ConnectionTypeInfo.isMobileType(activeType)) {
                cellNetwork.request(true);
            } else {
                LOG.warn("No active network");
            }
        }
    }

    /**
     * Called when the device detects bad connectivity on a network.
     */
    @Override
    public void onBadConnectivity(final ConnectionType connectionType, final String reason) {
        // Only mobile types trigger a location request; bad connectivity reported for wifi returns
        // at once.
        if (!ConnectionTypeInfo.isMobileType(connectionType)) {
            return;
        }
        // The lock makes the interval check and the update of lastLocationRequestTime one step, so
        // two concurrent reports cannot both request. Example: reports at 0 s and 30 s produce one
        // request, and a third at 61 s produces another.
        synchronized (bondingFeatures) {
            long now = System.currentTimeMillis();
            long dt = now - lastLocationRequestTime;
            if (dt > MIN_LOCATION_INTERVAL_MS) {
                lastLocationRequestTime = now;
                LOG.warn("onBadConnectivity: requesting location for bad {}", connectionType);
                // The handler runs when the location arrives and only logs it with the type and
                // reason captured at call time.
                bondingFeatures.requestLocation(1, new ResultHandler<GpsCoordinates>() {
                    @Override
                    public void onResult(GpsCoordinates gpsCoordinates) {
                        LOG.warn("onBadConnectivity: bad {} at {} ({})", connectionType, gpsCoordinates, reason);
                    }
                });
            }
        }
    }

    /**
     * Records the current location for the wifi network when dead zones
     * are tracked.
     * @param primarySwitch
     */
    @Override
    public void onPrimaryCellular(final boolean primarySwitch) {
        // Dead zones are recorded only when TRACK_DEAD_ZONES is true. A null ssid or bssid is
        // stored as an empty string.
        if (!bondingConfig.getBooleanValue(SettingKey.TRACK_DEAD_ZONES)) {
            LOG.warn("onWifiDeadZone: TRACK_DEAD_ZONES is false");
            return;
        }
        // ssid and bssid are read before the asynchronous location request, so the stored location
        // is tied to the wifi identity at the moment of the event even if wifi changes before the
        // result arrives.
        final String ssid = StringUtils.nullToEmpty(wifiIdentity.getCurrentSsid());
        final String bssid = StringUtils.nullToEmpty(wifiIdentity.getCurrentBssid());

        LOG.warn("onWifiDeadZone: requesting current location primarySwitch={}, ssid={}, bssid={}",
                primarySwitch, ssid, bssid);
        bondingFeatures.requestLocation(1,
                new ResultHandler<GpsCoordinates>() {
                    @Override
                    public void onResult(final GpsCoordinates gpsCoordinates) {
                        LOG.warn("onWifiDeadZone:onGpsLocation: tracking location for primarySwitch={}, ssid={}, bssid={}, gpsCoordinates={}",
                                primarySwitch, ssid, bssid, Asserts.isDebug() ? gpsCoordinates : "-");

                        // The location is stored together with the primarySwitch flag and the
                        // captured identity through statsReporter, which initialize sets to the
                        // CacheStatusStore.
                        statsReporter.setLocation(primarySwitch, ssid, bssid,
                            gpsCoordinates.getLatitude(), gpsCoordinates.getLongitude(),
                            gpsCoordinates.getAltitude());
                    }
                });
    }

    /**
     * Re-reads the wifi rssi and refreshes the status when it changed.
     */
    @Override
    public void refreshSignal() {
        try {
            // A NotFoundException from getWifiRssi means wifi is not connected; the stored rssi is
            // then kept as it was.
            int candidateRssi = NetworkHelper.getWifiRssi(context);
            if (candidateRssi != rssi) {
                LOG.debug("RSSI: was {} now {}", rssi, candidateRssi);
                rssi = candidateRssi;
                // reset refreshes the overlay only when the rssi actually changed, and is itself
                // throttled to once per second.
                reset();
            }
        } catch (NotFoundException e) {
            // not connected
        }
    }

    @Override
    public void switchPrimary(ConnectionType connectionType) {
        // Asking for the current primary type is a no-op apart from a debug log.
        if (connectionType == primaryConnectionType) {
            LOG.debug("Request primaryConnectionType to {}: current={}", connectionType, primaryConnectionType);
            return;
        }
        LOG.warn("Request primaryConnectionType to {}: current={}", connectionType, primaryConnectionType);
        if (connectionType == ConnectionType.CELLULAR) {
            // The primary type changes here only when request returns AVAILABLE, that is when
            // cellular was already up; a REQUESTING result leaves the switch to onAvailable, which
            // carries the makePrimary wish through pendingForce.
            RequestState cellRequest = cellNetwork.request(true);
            if (cellRequest == RequestState.AVAILABLE) {
                setPrimaryConnectionType(ConnectionType.CELLULAR);
                checkWaitingHandlers(true);
            }
        } else if (connectionType == ConnectionType.WIFI) {
            RequestState wifiRequest = wifiNetwork.request(true);
            if (wifiRequest == RequestState.AVAILABLE) {
                setPrimaryConnectionType(ConnectionType.WIFI);
                // After wifi becomes primary, cellular is reported disconnected and released only
                // when isConnected is false and the rssi is at or above goodWifiRssiThreshold;
                // notifyDisconnected ignores the report while cellular still shows as connected.
                if (!isConnected() && rssi >= goodWifiRssiThreshold) {
                    notifyDisconnected(ConnectionType.CELLULAR);
                    cellNetwork.release();
                }
            }
        }
    }

    @Override
    public List<InetAddress> getAddressesFor(ConnectionType connectionType) {
        return NetworkHelper.getDnsAddressesOrFallback(context, connectionType);
    }

    @Override
    public int getNetworkId() {
        // Returns a wifi signal level from calculateSignalLevel with five buckets, so 0 to 4, only
        // when connected, signal tracking is on in the global config and wifi is available; every
        // other case returns 0.
        if (isConnected() && MoboConfigInstance.get().getGlobal().getWifiBonding().isTrackSignalLevel()
            && wifiNetwork.isAvailable()) {
            return WifiManager.calculateSignalLevel(rssi, 5);
        }
        return 0;
    }

    /**
     * Publishes a short status line at most once per second.
     */
    @Override
    public void reset() {
        // The overlay text is built only when connected and the developer overlay exists. Example:
        // active WIFI, wifi available with recentWifiCount 3 and rssi -60, cellular available with
        // recentTypes of length 5, dnsHeartbeatCount 17 gives "W | W3/-60 | C2 | HB7".
        if (isConnected() && notifier.hasDeveloperOverlay()) {
            long now = System.currentTimeMillis();
            // Strictly more than one second must pass: calls at 0 ms and 600 ms give one update, a
            // call at 1001 ms gives a second.
            if (now > (lastRssiReportTime + 1000)) {
                ConnectionType connectionType = getActiveType();
                String address =
                        connectionType.name().charAt(0) +
                        " | W" + (wifiNetwork.isAvailable() ? (recentWifiCount + "/" + rssi) : "-") +
                        " | C" + (cellNetwork.isAvailable() ? (recentTypes.length - recentWifiCount) : "-") +
                        " | HB" + (dnsHeartbeatCount % 10);
                // The ordinal of the PathManager component selects which overlay fragment this
                // text replaces.
                notifier.setDeveloperOverlayFragment(VpnBase.ManagedComponent.PathManager.ordinal(), address);
                lastRssiReportTime = now;
            }
        }
    }

    @Override
    public void notifyDisconnected(ConnectionType connectionType) {
        // A disconnect report for a type that NetworkHelper still sees as connected is dropped, so
        // a stale lost callback cannot remove a live network from the resolver.
        if (NetworkHelper.isConnected(context, connectionType)) {
            LOG.warn("Ignoring onDisconnected for connected {}", connectionType);
        } else {
            super.notifyDisconnected(connectionType);
        }
    }

    @Override
    public void switchTo(ConnectionType connectionType) {
        boolean changed;
        // The change test and the assignment happen under connectionTypeLock; the per-network
        // handlers below run outside it.
        synchronized (connectionTypeLock) {
            changed = connectionType != this.connectionType;
            this.connectionType = connectionType;
        }
        // Nothing happens below API 22; otherwise each PathManNetwork compares the new type with
        // its own: the matching one is made available and wifi is reported lost when another type
        // became active.
        if (changed && supportsBonding()) {
            LOG.warn("onConnectionChange: connection type now " + connectionType);
            wifiNetwork.onConnectionChange(this.connectionType);
            cellNetwork.onConnectionChange(this.connectionType);
        }
    }

    @Override
    public void onDisabled() {
        LOG.warn("Wi-fi bonding requires Android L or later, Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // The toast is shown only in developer mode; the warning log is always written.
        if (bondingConfig.isDeveloperModeUnlocked()) {
            notifier.showToast("WiFi bonding requires L(22) or later, but our device is " + Build.VERSION.SDK
                    + "(" + Build.VERSION.SDK_INT + ")", 1);
        }
    }

    /**
     * Requests cellular while the wifi rssi is below the threshold and releases
     * it once wifi has been good for ten seconds.
     */
    @Override
    public void onWifiGood() {
        // Nothing is done while isConnected is false.
        if (!isConnected()) {
            return;
        }
        // A weak wifi rssi requests cellular as a secondary network (makePrimary false) and
        // restarts the good-wifi timer; when cellular is already available neither happens.
        if (rssi < goodWifiRssiThreshold) {
            if (!cellNetwork.isAvailable()) {
                this.wifiGoodSince = 0;
                LOG.warn("WiFi signal questionable, request cell: rssi={}", rssi);
                cellNetwork.request(false);
            }
        } else {
            // The first good reading only starts the timer, so cellular is never released on a
            // single good sample.
            if (wifiGoodSince == 0) {
                wifiGoodSince = System.currentTimeMillis();
                return;
            }
            // While a captive portal is detected, cellular is kept regardless of the rssi.
            if (loadBalancer.isCaptivePortal()) {
                return;
            }

            long waitSeconds = 10;
            long diff = System.currentTimeMillis() - wifiGoodSince;
            // Cellular is released only after wifi has stayed good for more than 10 s and wifi is
            // primary. Example: with a threshold of -70, readings of -65 at 0 s, -64 at 4 s and
            // -60 at 11 s start the timer, do nothing, then release cellular.
            if (diff > (waitSeconds * 1000L)) {
                if (primaryConnectionType == ConnectionType.WIFI) {
                    if (cellNetwork.isAvailable()) {
                        LOG.warn("WiFi signal good enough to release cell: rssi={}", rssi);
                        cellNetwork.release();
                    }
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean bindCellular(SocketAccessor accessor) {
        // Only accessors using METHOD_SOCKET are accepted; a stream socket is bound when present,
        // otherwise the datagram socket.
        Asserts.check(accessor.getMethod() == SocketAccessor.SocketAccessMethod.METHOD_SOCKET);
        boolean bound = false;
        try {
            if (accessor.getSocket() != null) {
                cellNetwork.getNetwork().bindSocket(accessor.getSocket());
                bound = true;
            } else {
                // Binding a DatagramSocket to a Network needs API 22 (LOLLIPOP_MR1); below it the
                // datagram case stays unbound and the method returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    cellNetwork.getNetwork().bindSocket(accessor.getDatagramSocket());
                    bound = true;
                }
            }
        } catch (IOException e) {
            LOG.error("Unable to bind socket", e);
        } catch (NotFoundException |NullPointerException e) {
            LOG.warn("Cellular is not connected: {}", cellNetwork);
        }
        // closeConnection with the bound type is called only after a successful bind.
        if (bound) {
            accessor.closeConnection(ConnectionType.CELLULAR);
        }
        return bound;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean bindWifi(SocketAccessor accessor, int id) {
        boolean bound = false;
        Asserts.check(accessor.getMethod() == SocketAccessor.SocketAccessMethod.METHOD_SOCKET);
        // A wifi bind while cellular is primary is logged as an error but still carried out.
        if (primaryConnectionType == ConnectionType.CELLULAR) {
            LOG.error("PathManager: id={} {} binding to WIFI while primary CELL", id, accessor.getSocket() == null ? accessor.getDatagramSocket() : accessor.getSocket());
        }
        try {
            if (accessor.getSocket() != null) {
                wifiNetwork.getNetwork().bindSocket(accessor.getSocket());
                bound = true;
            } else {
                // As in bindCellular, a DatagramSocket can only be bound from API 22 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    wifiNetwork.getNetwork().bindSocket(accessor.getDatagramSocket());
                    bound = true;
                }
            }
        } catch (IOException e) {
            LOG.error("Unable to bind socket", e);
        } catch (NotFoundException |NullPointerException e) {
            LOG.warn("Wifi is not connected: {}", wifiNetwork);
        }
        if (bound) {
            accessor.closeConnection(ConnectionType.WIFI);
        }
        return bound;
    }

    /**
     * Whether the path manager allows the DNS heartbeat: it may manage both networks.
     */
    @Override
    public boolean isReady() {
        return canManageNetworks();
    }

    /**
     * True only when the ENABLED setting is on and isConnected is true; request refuses to act
     * whenever this is false, so it gates every network request made by this class.
     */
    public boolean canManageNetworks() {
        boolean enabled = this.bondingConfig.getBooleanValue(SettingKey.ENABLED);
        boolean wifiBondingEnabled = this.isConnected();
        LOG.debug("canManageNetworks: enabled={} isWifiBondingEnabled={}", enabled, wifiBondingEnabled);
        return enabled && this.isConnected();
    }

    /**
     * Makes cellular primary when the wifi rssi drops below -78 and allows
     * wifi again once the rssi has recovered.
     *
     * @param rssi
     */
    public void autoSwitchOnRssi(int rssi, WifiInfo wifiInfo) {
        // Auto-switch needs isConnected, an available cellular network and a wifi that isWifiSlow
        // does not report as slow; otherwise only a log line is written.
        if (isConnected() && cellNetwork.isAvailable() && !isWifiSlow()) {
            if (rssiAutoSwitch) {
                // Below -78 dBm the switch to cellular happens once, and only if more than 5 s
                // have passed since the last change. Example: lastWifiChangeTime 0 after a wifi
                // state change, rssi -80 switches at once; the rssi then returns to -70 at 6 s and
                // nothing happens; at 11 s wifi is re-enabled.
                if (rssi < -78) {
                    if (!loadBalanceDisabled && lastWifiChangeTime < (System.currentTimeMillis() - 5000)) {
                        RequestState cellRequest = cellNetwork.request(true);
                        LOG.warn("disabling wifi: rssi={} wifi={} last changed={}, state={}", rssi, wifiInfo.getSSID(), new Date(lastWifiChangeTime).toString(), cellRequest);
                        lastWifiChangeTime = System.currentTimeMillis();
                        // If cellular was already available it becomes primary at once; otherwise
                        // the request stays pending and the event is recorded through
                        // onPrimaryCellular(false).
                        if (cellRequest == RequestState.AVAILABLE) {
                            setPrimaryConnectionType(ConnectionType.CELLULAR);
                        } else {
                            onPrimaryCellular(false);
                        }
                        // loadBalanceDisabled is set whether or not cellular came up, which is
                        // what lets the recovery branch below run later.
                        loadBalanceDisabled = true;
                    }
                } else if (loadBalanceDisabled && lastWifiChangeTime < (System.currentTimeMillis() - 10000)) {
                    LOG.warn("enabling wifi: rssi={} wifi={} last changed={}", rssi, wifiInfo.getSSID(), new Date(lastWifiChangeTime).toString());
                    loadBalanceDisabled = false;
                    lastWifiChangeTime = System.currentTimeMillis();
                }
            }
        } else {
            LOG.warn("Skip autoswitch: LBenabled={} cell={} captive={} goodWifiDNSCount={}", isConnected(), cellNetwork.isAvailable(), captivePortal, goodWifiDnsCount);
        }
    }

    /**
     * Returns null for a null type, for any type other than WIFI or CELLULAR, and when the wrapper
     * holds no network (NotFoundException).
     */
    public Network getNetwork(ConnectionType connectionType) {
        Network network = null;
        try {
            if (connectionType != null) {
                switch (connectionType) {
                    case WIFI:
                        network = wifiNetwork.getNetwork();
                        break;
                    case CELLULAR:
                        network = cellNetwork.getNetwork();
                        break;
                }
            }
        } catch (NotFoundException e) {
            network = null;
        }
        return network;
    }

    @Override
    public boolean isRunning(boolean requireReceived) {
        // wifiAllowedWhileCaptive is a three-state Boolean: the first call with requireReceived
        // true sets it to true and notifies the captive portal config; later calls with
        // requireReceived true return early without notifying.
        boolean ret = super.isRunning(requireReceived);
        LOG.info("CP: already set wifiAllowedWhileCaptive={}", wifiAllowedWhileCaptive);
        if (requireReceived) {
            if (wifiAllowedWhileCaptive != null) {
                // Do not change state in the case of either false or true
                return ret;
            }
            wifiAllowedWhileCaptive = true;
        }
        // The captive portal config hears about the state change only while isConnected is true;
        // the returned value always comes from the superclass.
        if (isConnected()) {
            captivePortalManager.getConfig().onNetworkStateChanged(requireReceived, networkState, wifiIdentity);
        }
        return ret;
    }

    @Override
    public boolean hasAddress(ConnectionType connectionType) throws NotFoundException {
        // Any type other than WIFI maps to the cellular wrapper; the answer is the IPv4 flag
        // recorded when onAvailable last scanned the network's addresses.
        PathManNetwork network = (connectionType == ConnectionType.WIFI ? wifiNetwork : cellNetwork);
        if (network == null) {
            throw new NotFoundException("Network not available: " + connectionType);
        }
        return network.hasIpv4;
    }

    /**
     * Stores the dependencies, applies the bonding settings and schedules
     * initialization.
     */
    public void initialize(Context context, VpnBase notifier, EventBus bus,
            ConnectionInfoManager connectionInfoManager,
            ConnectionGate connectionGate,
            DeviceInfo captivePortalManager,
            AgentSettings wifiIdentity,
            PrivacyToggle captivePortalConfig,
            CacheStatusStore cacheStatusStore,
            DnsResolver dnsTracker,
            ActivityRecognizer activityMonitor,
            PortalMonitor loadBalancer,
            PathManNetwork wifiNetwork,
            PathManNetwork cellNetwork) {
        // Fields are stored before the bus registration and the settings calls, and scheduleInit
        // comes last because its background task uses the networks, context and listeners set
        // here.
        this.context = context;
        this.notifier = notifier;
        this.statsReporter = cacheStatusStore;
        this.bus = bus;
        this.cellStatsRecorder = connectionInfoManager;
        this.signalTracker = connectionGate;
        this.dnsTracker = dnsTracker;
        this.activityMonitor = activityMonitor;
        // The handler receives this instance and is registered on the bus right away, so bus
        // events can reach this object as soon as initialize runs.
        this.networkCallbackHandler = new NetworkTrafficRedirectingListener(this);
        bus.register(networkCallbackHandler);
        this.loadBalancer = loadBalancer;
        this.wifiBondingSupported = supportsBonding();

        this.wifiNetwork = wifiNetwork;
        this.cellNetwork = cellNetwork;

        setLoadBalancing(FeatureManager.isBondEnabled(bondingConfig), false);
        setWifiBondingPercent(bondingConfig.getStringValue(SettingKey.WIFI_LOADBAL_PERCENT));
        setPollInterval(bondingConfig.getIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD));
        setExcludedApps(MoboConfigInstance.get().getGlobal().getWifiBonding().getCellularOnlyAgents());
        setDoubleTapEnabled(FeatureManager.isBondEnabled(bondingConfig), false);
        // The DOUBLE_TAP_MINRSSI setting is stored as a string; if it does not parse as an int,
        // Integer.parseInt throws NumberFormatException and initialization stops here.
        setPendingRetryCount(Integer.parseInt(bondingConfig.getStringValue(SettingKey.DOUBLE_TAP_MINRSSI)), false);
        rssiAutoSwitch = bondingConfig.getBooleanValue(SettingKey.WIFI_RSSI_AUTOSWITCH);
        this.captivePortalConfig = captivePortalConfig;
        this.captivePortalManager = captivePortalManager;
        this.wifiIdentity = wifiIdentity;

        scheduleInit();
    }

    public boolean supportsBonding() {
        // API 22 (LOLLIPOP_MR1) is the minimum for every network request, release, callback and
        // receiver in this class.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void updateDnsServers(final ConnectionType connectionType, Network network, boolean makePrimary) {
        Asserts.check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Link properties carry the network's DNS servers; with them the resolver is told the
            // type is connected and which servers to use.
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null) {
                LOG.warn("{} network: name={} addrs={}", connectionType, linkProperties.getInterfaceName(), linkProperties.getLinkAddresses());
                notifyConnected(connectionType, linkProperties.getDnsServers());
            } else {
                LOG.warn("Unable to get DNS servers for {}/{}, retry request", connectionType, network);
                // Without link properties the type is reported disconnected and its request is
                // cycled with the same makePrimary wish; release refuses an available wifi
                // network, so for wifi the following request returns AVAILABLE without a new
                // callback.
                notifyDisconnected(connectionType);
                // No link properties for the network: release and request it again.
                PathManNetwork pmNetwork;
                if (connectionType == ConnectionType.CELLULAR) {
                    pmNetwork = cellNetwork;
                } else {
                    pmNetwork = wifiNetwork;
                }
                pmNetwork.release();
                pmNetwork.request(makePrimary);
            }
        }
        // The cellular primary switch and the waiting-handler check happen only while isConnected
        // is true; wifi takes neither step here.
        if (isConnected() && connectionType == ConnectionType.CELLULAR) {
            if (makePrimary) {
                setPrimaryConnectionType(ConnectionType.CELLULAR);
            }
            checkWaitingHandlers(true);
        }
    }

    /**
     * Called when the specified network came online.
     */
    public void onNetworkAvailable(final Network network, final ConnectionType connectionType, boolean makePrimary) {
        // Below API 22 the event is ignored.
        if (!supportsBonding()) {
            return;
        }
        // makePrimary is applied only when NetworkHelper reports the network as actually
        // connected; DNS is updated in either case.
        boolean isConnected = NetworkHelper.isNetworkConnected(context, network);
        LOG.warn("Received {} network: isConnected={}", connectionType, isConnected);
        if (LOG.isDebugEnabled() && bondingConfig.isDeveloperModeUnlocked()) {
            notifier.showToast("Network available: " + connectionType, 0);
        }
        if (connectionType == ConnectionType.CELLULAR) {
            // Only cellular refreshes the connection type info, described by NetworkHelper with no
            // security type.
            cellStatsRecorder.updateConnectionTypeInfo(false,
                    connectionType,
                    NetworkHelper.describeNetworkType(context, connectionType, null, false),
                    SecurityType.NOT_APPLICABLE, bondingConfig, signalTracker);
        }
        if (makePrimary && isConnected) {
            setPrimaryConnectionType(connectionType);
        }
        updateDnsServers(connectionType, network, makePrimary);
    }

    @Override
    public boolean isCellularConnected() {
        return cellNetwork.isAvailable();
    }

    public void onNetworkLost(Network network, ConnectionType connectionType) {
        // The superclass handles the lost type; the Network argument is used only by callers and
        // for logging.
        super.onNetworkLost(connectionType);
        if (LOG.isDebugEnabled() && bondingConfig.isDeveloperModeUnlocked()) {
            notifier.showToast("Network lost: " + connectionType, 0);
        }
    }

    public void dispatchNetworkInfo(final NetworkInfo networkInfo) {
        // With no listener set the NetworkInfo is dropped.
        if (networkInfoListener != null) {
            networkInfoListener.onNetworkInfo(networkInfo);
        }
    }

    @Override
    public boolean isCellularRoaming() {
        return cellNetwork.isRoaming();
    }

    /**
     * Schedules initialization on a background task.
     */
    public final void scheduleInit() {
        // Runs on the shared TaskScheduler so the constructor does not block on the steps below.
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt while waiting is logged and initialization continues anyway.
                    Constants.waitCreated(0);
                } catch (InterruptedException e) {
                    LOG.error("Interrupted waiting for init, continuing");
                }
                // Networks are requested before the wifi receiver is registered;
                // registerWifiReceiver then reads the current wifi state once.
                refreshBonding();
                registerWifiReceiver();
                try {
                    // setThreadStatsUid is looked up by reflection and made accessible; when the
                    // method does not exist threadStatsUidMethod stays null.
                    threadStatsUidMethod = TrafficStats.class.getDeclaredMethod(
                            "setThreadStatsUid", int.class);

                    threadStatsUidMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    LOG.warn("No traffic stats method");
                }
                addListener(new ConnectionListener() {
                    @Override
                    public void onConnected(ConnectionType connectionType , List<InetAddress> dnsServers) {
                        // Each wifi connection starts a captive portal check; both connect and
                        // disconnect send a package broadcast to the connectivity poller.
                        if (connectionType == ConnectionType.WIFI) {
                            CaptivePortalCheckTaskService.launchCheck(context,
                                captivePortalConfig, captivePortalManager, "PathMan", config);
                        }
                        PendingIntents.sendPackageBroadcast(context, ConnectivityPoller.createIntent(context,
                                ConnectivityPoller.pathManagerAction, "onConnected"));
                    }

                    @Override
                    public void onPrimaryConnectionChanged(ConnectionType connectionType) {
                        // ignore
                    }

                    @Override
                    public void onDisconnected(ConnectionType connectionType) {
                        PendingIntents.sendPackageBroadcast(context, ConnectivityPoller.createIntent(context,
                                ConnectivityPoller.pathManagerAction, "onDisconnected"));
                    }
                });
                // Unit tests skip the receiver registration, the initial switchTo and the init
                // broadcast.
                if (!Platform.isUnitTest()) {
                    PathManager.this.cacheStateReceiver = new CacheStateReceiver(PathManager.this);
                    PendingIntents.registerReceiverCompat(PathManager.this.context,
                            PathManager.this.cacheStateReceiver, cacheStateReceiver.stateChangeFilter);
                    // Applying the current connection type once makes the matching wrapper
                    // available without waiting for a change event.
                    switchTo(connectivity.getConnectionType());
                    PendingIntents.sendPackageBroadcast(context, ConnectivityPoller.createIntent(context,
                            ConnectivityPoller.pathManagerAction, "PathManager init"));
                }
            }
        });
    }

    /**
     * Release all requested networks.
     */
    public void releaseNetworks() {
        // Both releases follow PathManNetwork.release rules, so an available wifi network and any
        // request or release younger than 10 s are left as they are.
        wifiNetwork.release();
        cellNetwork.release();
    }

    @Override
    public List<InetAddress> getAddresses() {
        return NetworkHelper.getDnsAddresses(context);
    }

    /**
     * Requests cellular as a secondary network and wifi as the primary one.
     */
    public void switchToWifi() {
        // Cellular is requested first without makePrimary and wifi second with it, so a wifi that
        // is already available stays primary.
        cellNetwork.request(false);
        wifiNetwork.request(true);
    }

    public void setNetworkInfoListener(NetworkInfoListener networkInfoListener) {
        this.networkInfoListener = networkInfoListener;
    }

    @Override
    public void setDebug(final boolean debug) {
        super.setDebug(debug);
        // Changing the debug flag also clears any captive portal notification.
        captivePortalManager.getConfig().clearNotification();
    }

    /**
     * Registers the receiver for wifi state and rssi changes.
     */
    public synchronized void registerWifiReceiver() {
        // synchronized together with the static null check makes registration happen once, even
        // when called from several threads.
        if (!wifiBondingSupported) {
            return;
        }
        if (wifiReceiver == null) {
            // wifiManager must be set before onWifiStateChanged, which reads the wifi state and
            // connection info from it; the call with null NetworkInfo seeds rssi from the current
            // wifi state.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            onWifiStateChanged(context, null);
            IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

            wifiReceiver = new BroadcastReceiver() {
                @SuppressWarnings("deprecation")
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    LOG.debug("wifi action {}", action);
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
                            WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action) ||
                            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                        // A wifi state change is judged from WifiManager alone; the supplicant
                        // actions pass their EXTRA_NETWORK_INFO so a connected wifi NetworkInfo
                        // can enable wifi handling directly.
                        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                            if (LOG.isInfoEnabled()) {
                                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                LOG.info("{}: wifiinfo={}", action, wifiManager.getConnectionInfo());
                            }
                            onWifiStateChanged(PathManager.this.context, null);
                        } else {
                            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            onWifiStateChanged(context, networkInfo);
                        }
                    } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                        // A missing EXTRA_NEW_RSSI yields 0, which onRssiChanged treats as no
                        // reading.
                        int candidateRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                        onRssiChanged(candidateRssi);
                    } else {
                        LOG.error("Unexpected action: {}", action);
                    }
                }
            };
            // Registered on the context passed to initialize; the static wifiReceiver keeps later
            // instances from registering again.
            context.registerReceiver(wifiReceiver, intentFilter);
            LOG.debug("wifi listener started");
        }
    }

    public void onRssiChanged(int candidateRssi) {
        // A reading of 0 leaves the stored rssi unchanged, but reset, autoSwitchOnRssi and
        // onWifiGood still run; autoSwitchOnRssi then sees 0, which is not below -78, so only its
        // recovery branch can act.
        if (candidateRssi != 0) {
            rssi = candidateRssi;
            LOG.debug("RSSI: {}", candidateRssi);
            if (LOG.isDebugEnabled()) {
                try {
                    // countRecent counts entries in the last 2 s; if the lists change while being
                    // read, the log line is skipped.
                    LOG.debug("WIFI rssi changed, now={} readTimes={}/{} \nconnectTimes={}/{}", candidateRssi,
                            countRecent(wifiReadTimes, 2000L), wifiReadTimes,
                            countRecent(wifiConnectTimes, 2000L), wifiConnectTimes);
                } catch (ConcurrentModificationException e) {
                    // ignore
                }
            }
        }
        reset();
        // Order matters: the overlay is refreshed first, then the auto-switch may change
        // loadBalanceDisabled and the primary type before onWifiGood decides whether to request or
        // release cellular.
        autoSwitchOnRssi(candidateRssi, wifiManager.getConnectionInfo());
        onWifiGood();
    }

    @Override
    public void flush() {
        // Pushes the current DNS servers for both types again; a wrapper without a network is
        // reported disconnected instead.
        if (cellNetwork == null && wifiNetwork == null) {
            return;
        }
        try {
            updateDnsServers(ConnectionType.CELLULAR, cellNetwork.getNetwork(), false);
        } catch (NotFoundException e) {
            notifyDisconnected(ConnectionType.CELLULAR);
        }
        try {
            updateDnsServers(ConnectionType.WIFI, wifiNetwork.getNetwork(), false);
        } catch (NotFoundException e) {
            notifyDisconnected(ConnectionType.WIFI);
        }
    }

    public void onWifiStateChanged(Context context, NetworkInfo networkInfo) {
        // Zeroing the timestamp opens both auto-switch waits, so the first reading after a wifi
        // state change can switch immediately.
        lastWifiChangeTime = 0;
        // Wifi counts as enabled when the broadcast carries a connected wifi NetworkInfo, or when
        // WifiManager reports the radio enabled with connection info present.
        boolean shouldEnable =
                ((networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
                        (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifiManager.getConnectionInfo() != null));
        if (shouldEnable) {
            onRssiChanged(wifiManager.getConnectionInfo().getRssi());
        } else if (!isConnected()) {
            LOG.warn("releasing hold on cellular");
            cellNetwork.release();
        }
    }

    @Override
    public void onCommand(Context context, int what, int arg1, String arg2) {
        // Value 518 stops: security and activity are turned off and both networks are released;
        // 517 turns both back on from the bond feature flag. Any other value is ignored.
        if (what == 518) {
            LOG.warn("Received STOP_PATHMANAGER");
            setSecure(false);
            setActive(false);
            releaseNetworks();
        } else if (what == 517) {
            LOG.warn("Received START_PATHMANAGER");
            setSecure(FeatureManager.isBondEnabled(bondingConfig));
            setActive(FeatureManager.isBondEnabled(bondingConfig));
        }
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState networkState) {
        // The superclass sees the new state first; networkState is stored only at the end, so code
        // run from refreshBonding inside this call still sees the previous state.
        super.onNetworkTrafficRedirectingStateChange(networkState);
        LOG.warn("onNetworkTrafficRedirectingStateChange: state={}", networkState);
        // Networks are released only when traffic redirection stopped and managing networks is not
        // allowed; every other case re-requests them.
        if (networkState == NetworkTrafficRedirectingState.STOPPED && !canManageNetworks()) {
            LOG.warn("User disallowed managing networks, releasing");
            releaseNetworks();
        } else {
            refreshBonding();
        }
        this.networkState = networkState;
    }

    @Override
    public boolean isWifiConnected() {
        // Reflects the request state of the wifi wrapper (AVAILABLE or RELEASING), not the
        // system's wifi status.
        return wifiNetwork.isAvailable();
    }

    @Override
    public boolean isAvailable(ConnectionType connectionType) throws NotFoundException {
        // Any type other than WIFI maps to the cellular wrapper; the answer is the IPv6 flag
        // recorded when onAvailable last scanned the network's addresses.
        PathManNetwork hasNetwork = (connectionType == ConnectionType.WIFI ? wifiNetwork : cellNetwork);
        if (hasNetwork == null) {
            throw new NotFoundException("Network not available: " + connectionType);
        }
        return hasNetwork.hasIpv6;
    }

    public boolean isWifiBondingSupported() {
        return wifiBondingSupported;
    }

    /**
     * True when the primary connection is not wifi and the cellular check holds,
     * or when the primary is wifi and its rssi is below -61.
     */
    public boolean isConnectionWeak() {
        // && binds tighter than ||, giving two alternatives. Example: primary cellular with
        // signalStrength 1 is weak; primary wifi at -65 dBm is weak, at -55 dBm it is not.
        return primaryConnectionType != ConnectionType.WIFI && isCellularSignalWeak()
                || primaryConnectionType == ConnectionType.WIFI && rssi < -61;
    }

    /**
     * The cellular signal level (0 none to 4 great, -1 while unknown) is poor or none.
     */
    public boolean isCellularSignalWeak() {
        // An unknown level of -1 is not counted as weak.
        return signalStrength >= 0 && signalStrength <= 1;
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 state) {

    }

    /**
     * This class holds the logic on a per-Network basis about the state of
     * a connection request for a network.
     */
    public class PathManNetwork {

        /**
         * transport is the NetworkCapabilities constant used in requests; type is the matching
         * ConnectionType derived from it.
         */
        public final int transport;
        public final ConnectionType type;
        /**
         * Every wrapper starts INACTIVE; request moves it to REQUESTING, onAvailable to AVAILABLE,
         * release to RELEASING, and onLost back to INACTIVE.
         */
        public RequestState state = RequestState.INACTIVE;
        /**
         * Start time of the pending request or release; onAvailable and onLost set it to 0, so for
         * an AVAILABLE network the age checks in checkState always pass.
         */
        public long requestTimeMs;
        public Network network = null;
        public NetworkInfo networkInfo = null;
        /**
         * Set while a delayed retry from scheduleRetry is pending so that only one can be queued
         * at a time.
         */
        public boolean retryScheduled = false;
        /**
         * Last time onAvailable answered a bogus cellular availability by toggling wifi; limits
         * that to once every 5 s.
         */
        public long lastRetryTimeMs;

        /**
         * Only wifi and cellular transports are accepted; any other throws IllegalStateException.
         * Below API 22 no callback is created, and request and release return early there through
         * supportsBonding.
         */
        @SuppressLint("NewApi")
        public PathManNetwork(int transport) {
            this.transport = transport;
            if (transport == NetworkCapabilities.TRANSPORT_WIFI) {
                type = ConnectionType.WIFI;
            } else if (transport == NetworkCapabilities.TRANSPORT_CELLULAR) {
                type = ConnectionType.CELLULAR;
            } else {
                throw new IllegalStateException("Unsupported connection type: " + transport);
            }
            if (!supportsBonding()) {
                LOG.error("Not supported, need version {}, have version {}", Build.VERSION_CODES.LOLLIPOP_MR1, Build.VERSION.SDK_INT);
            } else {
                this.callback = new ConnectivityManager.NetworkCallback() {

                    // On lookup failure or a null network the previous networkInfo is kept and an
                    // error is logged.
                    private void updateNetworkInfo(Network networkArg) {
                        if (networkArg != null) {
                            try {
                                networkInfo = NetworkHelper.getNetworkInfo(context, networkArg);
                            } catch (NotFoundException e) {
                                LOG.error("Unable to query for NetworkInfo: {}", e.getMessage());
                            }
                        } else {
                            LOG.error("Network is null, unable to update NetworkInfo");
                        }
                    }

                    @Override
                    public void onAvailable(Network networkArg) {
                        boolean force;
                        // A cellular network reported available while NetworkHelper sees it as not
                        // connected, with wifi connected, is treated as a bad state: it is passed
                        // to onLost and wifi is enabled. Within 5 s of the last such toggle the
                        // normal path runs instead.
                        if (type == ConnectionType.CELLULAR &&
                                !NetworkHelper.isNetworkConnected(context, networkArg) &&
                                NetworkHelper.isConnected(context, ConnectionType.WIFI) &&
                                (System.currentTimeMillis() - lastRetryTimeMs) > (5 * 1000)) {
                            lastRetryTimeMs = System.currentTimeMillis();
                            LOG.error("Cell not really available, bad state, toggling wifi");
                            callback.onLost(networkArg);
                            try {
                                NetworkHelper.enableWifi(context, true);
                            } catch (SecurityException e) {
                                LOG.error("Unable to toggle wifi");
                            }
                        } else {
                            // resolveDunNetwork may replace the reported network for this type;
                            // the resolved network is what gets stored, scanned for addresses and
                            // passed on.
                            Network resolved = NetworkHelper.resolveDunNetwork(context, networkArg, type);
                            Asserts.check(resolved != null);
                            List<InetAddress> addresses = NetworkHelper.getNetworkAddresses(context, resolved);
                            boolean hasIpv6 = false;
                            boolean hasIpv4 = false;
                            // Any IPv6 address sets hasIpv6 and any IPv4 address sets hasIpv4; an
                            // empty list leaves both false.
                            for (InetAddress next : addresses) {
                                if (next instanceof Inet6Address) {
                                    hasIpv6 = true;
                                } else if (next instanceof Inet4Address) {
                                    hasIpv4 = true;
                                }
                            }
                            synchronized (PathManNetwork.this) {
                                network = resolved;
                                updateNetworkInfo(resolved);
                                // pendingForce is consumed once: a makePrimary request made while
                                // REQUESTING reaches onNetworkAvailable here and is then cleared.
                                force = pendingForce;
                                state = RequestState.AVAILABLE;
                                requestTimeMs = 0;
                                // clear flag
                                pendingForce = false;
                                PathManNetwork.this.hasIpv4 = hasIpv4;
                                PathManNetwork.this.hasIpv6 = hasIpv6;
                            }
                            // the network's addresses, which connections on it check their destination against
                            captivePortalManager.setInterfaceAddresses(type, IpAddressInfo.of(addresses));
                            // Private DNS is synced before onNetworkAvailable, so the PRIVATE_DNS
                            // setting matches this network when DNS servers are pushed.
                            updatePrivateDns();
                            PathManager.this.onNetworkAvailable(resolved, type, force);
                        }
                    }

                    @Override
                    public void onCapabilitiesChanged(Network networkArg, NetworkCapabilities capabilities) {
                        super.onCapabilitiesChanged(networkArg, capabilities);
                        // Only networkInfo is refreshed on capability changes; state, network and
                        // the address flags are left as onAvailable set them.
                        networkArg = NetworkHelper.resolveDunNetwork(context, networkArg, type);
                        synchronized (PathManNetwork.this) {
                            updateNetworkInfo(networkArg);
                        }
                        // The detailed log is written only in developer mode.
                        if (bondingConfig.isDeveloperModeUnlocked()) {
                            NetworkInfo info = networkInfo;
                            LOG.warn("{} capabilities changed: active={}/{} capabilities={} connected={}", info == null ? "NONE" : info.getTypeName(), type,
                                    NetworkHelper.getActiveConnectionType(context), capabilities,
                                    NetworkHelper.isNetworkConnected(context, networkArg));
                        }
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network networkArg, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(networkArg, linkProperties);
                        networkArg = NetworkHelper.resolveDunNetwork(context, networkArg, type);
                        synchronized (PathManNetwork.this) {
                            updateNetworkInfo(networkArg);
                        }
                        if (bondingConfig.isDeveloperModeUnlocked()) {
                            NetworkInfo info = networkInfo;
                            LOG.warn("{} properties changed: active={}/{} properties={} connected={}", info == null ? "NONE" : info.getTypeName(), type,
                                    NetworkHelper.getActiveConnectionType(context), linkProperties,
                                    NetworkHelper.isNetworkConnected(context, networkArg));
                        }
                        // A link change can switch private DNS on or off, so the setting is synced
                        // again here.
                        updatePrivateDns();
                    }

                    @Override
                    public void onLost(Network networkArg) {
                        // A loss is ignored while NetworkHelper still reports this type connected,
                        // so the state stays AVAILABLE and the resolver is not told.
                        if (NetworkHelper.isConnected(context, type)) {
                            LOG.warn("Ignoring onLost for connected {}", type);
                        } else {
                            networkArg = NetworkHelper.resolveDunNetwork(context, networkArg, type);
                            synchronized (PathManNetwork.this) {
                                // Under the lock the wrapper returns to INACTIVE with no network,
                                // no start time and no pending primary wish, before the loss is
                                // forwarded.
                                network = null;
                                state = RequestState.INACTIVE;
                                requestTimeMs = 0;
                                pendingForce = false;
                            }
                            PathManager.this.onNetworkLost(networkArg, type);
                        }
                    }
                };
            }
        }

        /**
         * @return the network that is not null
         * @throws NotFoundException if the network is null.
         */
        public Network getNetwork() throws NotFoundException {
            if (network == null) {
                throw new NotFoundException(type + " not available");
            }
            return this.network;
        }

        /**
         * @return whether or not we have been assigned the requested network.
         */
        public boolean isAvailable() {
            // RELEASING still counts as available, so a network being released keeps answering
            // isWifiConnected and isCellularConnected until onLost clears it.
            boolean available = (state == RequestState.AVAILABLE || state == RequestState.RELEASING);
            if (available) {
                Asserts.check(network != null || requestTimeMs > 0);
            } else {
                // A held network with state INACTIVE only produces a warning; the method still
                // returns false.
                if (network != null && state == RequestState.INACTIVE) {
                    LOG.warn("Network state inconsistent: network={}/{} state={}", network, networkInfo, state);
                }
            }
            return available;
        }

        /**
         * Brings this network's state in line with the current connection type:
         * reports the network as available when its type became active, and
         * reports wifi as lost when another type became active.
         */
        public void onConnectionChange(ConnectionType connectionType) {
            // When this wrapper's type became active but it is not available, the system's network
            // of that type is fed to the callback's onAvailable, taking the same path as a system
            // callback.
            if (this.type == connectionType) {
                if (!isAvailable()) {
                    LOG.warn("onConnectionChange: " + connectionType + " now available");
                    if (this.callback != null) {
                        try {
                            Network available = NetworkHelper.getNetworkOfType(context, this.type, true);
                            this.callback.onAvailable(available);
                        } catch (NotFoundException e) {
                            LOG.warn("Unable to get " + this.type + " network");
                        }
                    }
                }
            } else {
                // Only wifi reacts to another type becoming active; it is passed to onLost, which
                // does nothing while NetworkHelper still sees wifi connected.
                if (this.type == ConnectionType.WIFI && isAvailable()) {
                    LOG.warn("onConnectionChange: WIFI was lost");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        this.callback.onLost(this.network);
                    }
                }
            }
        }

        /**
         * Releases the network unless a request or release started less than
         * ten seconds ago, or the network is an available wifi network.
         *
         * @return the resulting state.
         */
        public RequestState release() {
            // Below API 22, or when the cached state says this type is not available, nothing is
            // released and the current state is returned.
            if (!supportsBonding() || !NetworkHelper.isCachedNetworkAvailable(context, this.type)) {
                return state;
            }
            // checkState runs first so a state that has gone stale is corrected before the switch
            // below acts on it.
            checkState();
            synchronized (this) {
                long waitTimeMs;
                switch (state) {
                    case AVAILABLE:
                        // An available wifi network is never released here; an available cellular
                        // network is.
                        if (type == ConnectionType.WIFI) {
                            LOG.warn("Wifi cannot be released on Android, dropping release: " + type.name());
                            return state;
                        }
                        break;
                    case REQUESTING:
                        Asserts.check(requestTimeMs > 0);
                        long requestWaitTimeMs = System.currentTimeMillis() - requestTimeMs;
                        // A request younger than 10 s wins over a release. Example: a request
                        // started 4 s ago is kept; at 12 s it is released.
                        if (requestWaitTimeMs < 10 * 1000) {
                            LOG.warn("Request in progress, dropping racing release: " + type.name());
                            return state;
                        }
                        LOG.warn("{} was {} but never completed, releasing again", this.type, this.state);
                        break;
                    case RELEASING:
                        Asserts.check(network != null && requestTimeMs > 0);
                        waitTimeMs = System.currentTimeMillis() - requestTimeMs;
                        if (waitTimeMs < 10 * 1000) {
                            LOG.warn("Release in progress, dropping racing release: " + type.name());
                            return state;
                        }
                        LOG.warn("{} was {} but never completed, releasing again", this.type, this.state);
                        break;
                    case INACTIVE:
                        // Nothing to do.
                        return state;
                }
                LOG.warn("Releasing {}", this.type);
                Asserts.check(network != null || state == RequestState.REQUESTING);
                // The release start time restarts the 10 s window used by request, which then
                // schedules a retry instead of dropping.
                requestTimeMs = System.currentTimeMillis();
                state = RequestState.RELEASING;
                pendingForce = false;
                if (LOG.isDebugEnabled() && bondingConfig.isDeveloperModeUnlocked()) {
                    notifier.showToast("Network releasing: " + (transport == NetworkCapabilities.TRANSPORT_WIFI ? "WIFI" : transport == NetworkCapabilities.TRANSPORT_CELLULAR ? "CELL" : "OTHER"), 0);
                }
                // Unregistering the callback is what lets the system drop the network; no onLost
                // is expected from this callback afterwards.
                NetworkHelper.unregisterCallback(context, this.callback);
                return state;
            }
        }

        /**
         * Request network. If we already have the requested network ready to go,
         * we return available immediately - otherwise we return that we requested
         * it.
         *
         * @param makePrimary whether or not we are willing to switch our primary
         *                    connection type
         * @return the resulting state.
         */
        @SuppressLint("NewApi")
        public RequestState request(boolean makePrimary) {
            boolean canMgedNetworks = canManageNetworks();
            long waitTimeMs;
            LOG.debug("request={} canManageNetworks={} isPrimary={}", this.type, canMgedNetworks, makePrimary);
            // Nothing is requested below API 22, when canManageNetworks is false, or when the
            // cached state says this type is unavailable; the unchanged state is returned.
            if (!supportsBonding() || !canMgedNetworks || !NetworkHelper.isCachedNetworkAvailable(context, this.type)) {
                return state;
            }
            checkState();
            synchronized (this) {
                boolean forcingReacquire = true;
                switch (state) {
                    case AVAILABLE:
                        return state;
                    case REQUESTING:
                        Asserts.check(requestTimeMs > 0);
                        // The primary wish is merged even when the request is dropped, so a later
                        // onAvailable still makes the network primary.
                        pendingForce |= makePrimary;
                        waitTimeMs = System.currentTimeMillis() - requestTimeMs; // In milliseconds
                        long diff = waitTimeMs;
                        if (waitTimeMs < 10 * 1000) {
                            LOG.warn("Request in progress, dropping racing request: {}", this.type.name());
                            return state;
                        }
                        LOG.warn("{} was {} but never completed, requesting again (elapsed: {})", this.type, this.state, diff);
                        break;
                    case RELEASING:
                        Asserts.check(network != null && requestTimeMs > 0);
                        waitTimeMs = System.currentTimeMillis() - requestTimeMs; // In milliseconds
                        long newDiff = waitTimeMs;
                        if (waitTimeMs < 10 * 1000) {
                            // A request during a release is deferred until the 10 s window ends.
                            // Example: a release started 3000 ms ago gives a delay of 7001 ms,
                            // when the age is 10001 ms and request no longer defers.
                            if (scheduleRetry(makePrimary, RequestState.RELEASING, requestTimeMs, 10 * 1000 - waitTimeMs + 1)) {
                                LOG.warn("Release in progress, will retry request: {}", this.type.name());
                            } else {
                                LOG.warn("Release in progress, dropping racing request: {}", this.type.name());
                            }
                            return state;
                        }
                        LOG.warn("{} was {} but never completed, requesting again (elapsed: {})", this.type, this.state, newDiff);
                        // forcingReacquire stays true only for a stale REQUESTING state; it is
                        // passed to requestNetwork and its return value is then reused as the
                        // success flag.
                        forcingReacquire = false;
                        break;
                    default:
                        forcingReacquire = false;
                        break;
                }
                LOG.warn("Requesting {}", this.type);
                // A held network must not coexist with INACTIVE at this point.
                Asserts.check(!(network != null && state == RequestState.INACTIVE));
                requestTimeMs = System.currentTimeMillis();
                state = RequestState.REQUESTING;
                pendingForce |= makePrimary;
                forcingReacquire = NetworkHelper.requestNetwork(context, this.transport, this.callback, forcingReacquire);
                if (!forcingReacquire && LOG.isDebugEnabled() && bondingConfig.isDeveloperModeUnlocked()) {
                    notifier.showToast("Request failed for " + this.type, 0);
                }
            }
            return state;
        }

        /**
         * Corrects the state when, ten seconds after the last change, it
         * disagrees with whether the network is actually connected.
         */
        public final void checkState() {
            // Corrections are made only when at least 10 s have passed since requestTimeMs, so
            // fresh transitions are left alone.
            if (!supportsBonding()) {
                return;
            }
            long waitTimeMs;
            switch (state) {
                case AVAILABLE:
                case RELEASING:
                    if (this.state == RequestState.RELEASING) {
                        if (this.network == null || requestTimeMs <= 0) {
                            LOG.error("Unexpected state: network={} startTime={}", this.network, requestTimeMs);
                        }
                    }
                    // is network still active?
                    waitTimeMs = System.currentTimeMillis() - requestTimeMs;
                    // Because onAvailable sets requestTimeMs to 0, an AVAILABLE network is checked
                    // on every call; once it is no longer connected it is passed to onLost.
                    if (waitTimeMs >= 10 * 1000) {
                        if (!NetworkHelper.isNetworkConnected(context, this.network)) {
                            LOG.warn("{} was {} but not connected, set to lost", this.type, this.state);
                            this.callback.onLost(this.network);
                        }
                    }
                    break;
                case REQUESTING:
                    Asserts.check(requestTimeMs > 0);
                    waitTimeMs = System.currentTimeMillis() - requestTimeMs; // In milliseconds
                    if (waitTimeMs >= 10 * 1000) {
                        // A request still pending after 10 s whose network NetworkHelper reports
                        // as connected is completed by calling onAvailable directly.
                        if (NetworkHelper.isNetworkConnected(context, this.network)) {
                            LOG.warn("{} was {} but actually connected, set to available", this.type, this.state);
                            this.callback.onAvailable(this.network);
                        }
                    }
                    break;
                default:
                    Asserts.check(state == RequestState.INACTIVE);
                    break;
            }
        }

        /**
         * Null below API 22; otherwise the single callback used for every request, unregistration
         * and synthetic onAvailable or onLost.
         */
        public ConnectivityManager.NetworkCallback callback;

        /**
         * Set by request with makePrimary true and read and cleared by onAvailable; release and
         * onLost clear it without using it.
         */
        public boolean pendingForce;

        /**
         * Recorded in onAvailable from the network's addresses; hasAddress returns it.
         */
        public boolean hasIpv4;

        /**
         * Recorded in onAvailable from the network's addresses; isAvailable(ConnectionType)
         * returns it.
         */
        public boolean hasIpv6;

        public boolean isRoaming() {
            // The callbacks replace networkInfo under this lock, so reading it here under the same
            // lock sees a complete update.
            synchronized (this) {
                return (networkInfo != null && networkInfo.isRoaming());
            }
        }

        @Override
        public String toString() {
            return "PathManNetwork{" +
                    "transport=" + transport +
                    ", type=" + type +
                    ", callback=" + callback +
                    ", state=" + state +
                    ", network=" + network +
                    ", startTime=" + requestTimeMs +
                    '}';
        }

        public final synchronized boolean scheduleRetry(final boolean makePrimary,
                final RequestState expected,
                final long expectedStartTime,
                long delay) {
            // Only one retry can be pending; a second call returns false so the caller logs that
            // the request was dropped.
            if (this.retryScheduled) {
                return false;
            }
            this.retryScheduled = true;
            TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                @Override
                public void run() {
                    synchronized (PathManNetwork.this) {
                        // The retry runs only if no request or release happened in between, that
                        // is when the state and start time still equal those captured at
                        // scheduling; retryScheduled is cleared in both cases.
                        if (state != expected || requestTimeMs != expectedStartTime) {
                            LOG.warn("Dropping retry request {}, now {}/{} was {}/{}", type, state, requestTimeMs, expected, expectedStartTime);
                        } else {
                            request(makePrimary);
                        }
                        retryScheduled = false;
                    }
                }
            }, delay);
            return true;
        }

        public final void updatePrivateDns() {
            // The PRIVATE_DNS setting is written only when it differs from what NetworkHelper
            // reports for this type.
            boolean privateActive = NetworkHelper.isPrivateDnsActive(context, type);
            if (privateActive != bondingConfig.getBooleanValue(SettingKey.PRIVATE_DNS)) {
                LOG.warn("Private DNS changed to: {}", privateActive);
                bondingConfig.setBooleanValue(SettingKey.PRIVATE_DNS, privateActive);
            }
        }
    }

    /**
     * Receives the NetworkInfo passed to dispatchNetworkInfo.
     */
    public interface NetworkInfoListener {
        void onNetworkInfo(NetworkInfo networkInfo);
    }
}
