package com.velledex.cacheengine.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.manager.EventBus;
import com.velledex.net.CIDRUtils;
import com.velledex.proxyserver.ByteBufferPool;
import com.velledex.proxyserver.stats.ProcFileHelper;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import agent.console.DnsResolver;
import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.ProblemReportHost;
import app.api.SpeedEstimator;
import app.api.SystemStatsTracker;
import app.api.blacklist.DomainBlacklist;
import app.auth2.AgentFeatures;
import app.auth2.AuthManager;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;
import app.codec.JsonParser;
import app.dns.resolver.ConfiguredDnsHandlerFactory;
import app.dns.resolver.DnsManager;
import app.dns.resolver.DnsResolverManager;
import app.dns.resolver.PoolingPacketManager;
import app.dns.resolver.ResolverFactory;
import app.dns.resolver.TunNetworkService;
import app.cache.engine.ContextSource;
import app.foreground.StartServiceWaiter;
import app.inject.FeatureManager;
import app.net.connection.AddressResolver;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.net.connection.DcpRequestRouter;
import app.net.connection.ProxyController;
import app.net.connection.UidResolver;
import app.net.tls.SecureIO;
import app.permission.HandlerProvider;
import app.settings.ConnectionGate;
import app.settings.IpAddressInfo;
import app.settings.IpCaptureRuleRegistry;
import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.status.StatusApi;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.CommandListener;
import app.vpn.control.DcpLauncher;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceCallbacksFactory;
import app.vpn.control.ServiceController;
import app.vpn.control.ServiceFactory;
import app.vpn.control.ServiceMarker;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;
import app.vpn.service.VpnServiceControl;
import net.jalreria.socket.OutsideProtocolManager;
import net.melroro.ServerConfig;
import net.melroro.SocketManager;
import net.melroro.TcpServer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * The VPN twin of com.velledex.cacheengine.CacheService: an Android VpnService holding the same
 * collaborators, whose controller's startVpn() establishes the tun and builds the packet engine
 * (the tun network service, DNS manager, local proxy router and pooling packet manager). Sockets
 * the engine opens are protected from the tun through this service.
 */
public abstract class BaseVpnCacheService extends VpnService implements SocketManager, CommandListener,
        TunNetworkService.Host, SharedPreferences.OnSharedPreferenceChangeListener {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseVpnCacheService.class.getSimpleName());

    /** The tun's own addresses; traffic to everything else is routed into it. */
    public static final String TUN_ADDRESS4 = "10.111.222.1";
    public static final String TUN_ADDRESS6 = "fd00:6f:6d:1::1";
    public static final int TUN_MTU = 1500;

    @Inject public ConfigSource managedConfiguration;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public OutsideProtocolManager opcDirecter;
    @Inject public ConnectionManager pathManager;
    @Inject public HandlerProvider permResultHandlerFactory;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public ProblemReportHost prHelper;
    @Inject public ProblemReporterSubmitter problemReporterSubmitter;
    @Inject public UidResolver procReader;
    @Inject public VpnPermissionApi protectionStatus;
    @Inject public ProxyController proxyPlatform;
    @Inject public ServiceController proxyServiceManager;
    @Inject public ResolverFactory resolverFactory;
    @Inject public ServiceCallbacksFactory responseEventHandlerFactory;
    @Inject public IpCaptureRuleRegistry ipCaptureRuleRegistry;
    @Inject public ProtectionService serviceManagerState;
    @Inject public AgentSettings ssidPrefs;
    @Inject public StartServiceWaiter startServiceWaitLock;
    @Inject public CacheStatusStore statHandler;
    @Inject public CacheUsageInfo telephonyManager;
    @Inject public VpnBase uiHelper;
    @Inject public StatusApi uiStatus;
    @Inject public OutsideProtocolStatusApi ztnaStatus;
    @Inject public ServiceMarker activationHandler;
    @Inject public VpnController authManager;
    @Inject public AgentFeatures authenticationPreference;
    @Inject public SystemStatsTracker bitrateManager;
    @Inject public ServiceFactory broadcastReceiverFactory;
    @Inject public ConnectionInfoManager cacheEngineContext;
    @Inject public DeviceInfo clientContext;
    @Inject public UpdateController clientController;
    @Inject public ConfigUpdateNotifierAPI configUpdateNotifier;
    @Inject public SpeedEstimator connectionClassManager;
    @Inject public AbstractConnectionManager connectionDetailsManager;
    @Inject public CryptoHelperAPI cryptoHelper;
    @Inject public DaoRegistry dataUsageFactory;
    @Inject public DcpLauncher dcpLauncher;
    @Inject public DataCompressionProxyManager dcpManager;
    @Inject public DcpCallbacks dcpNotificationState;
    @Inject public AddressResolver dcpTestResults;
    @Inject public DnsResolverManager dnsResolverManager;
    @Inject public DnsResolver dnsStatisticsManager;
    @Inject public DomainBlacklist domainBlacklist;
    @Inject public ConnectionGate effectiveOptimizationLevel;
    @Inject public EventBus eventBus;
    @Inject public FeatureManager featureManager;
    @Inject public ScanCallback gpsLocation;
    @Inject public JsonParser jsonParser;
    @Inject public ContextSource mITMState;

    public final ConcurrentHashMap<SocketChannel, SecureIO> sessions = new ConcurrentHashMap<>();
    public final AtomicInteger openSockets = new AtomicInteger();
    public volatile boolean foregrounded;
    public ParcelFileDescriptor tunInterface;
    public TunNetworkService networkService;
    public DnsManager dnsManager;
    public PoolingPacketManager packetManager;
    public DcpRequestRouter proxyRuntime;
    public TcpServer proxyClient;
    public Controller controller;
    public com.velledex.cacheengine.manager.CacheStateReceiver commandReceiver;

    /** True once the user has granted the VPN permission. */
    public static boolean isVpnEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.HASVPN);
    }

    public abstract SimpleCallbackAPI<MoboConfig> getSimpleCallbackAPI();

    /** Called when the global configuration changes: the proxy takes the new host lists. */
    public void callback(MoboConfig config) {
        LOGGER.warn("New yml");
        if (proxyRuntime != null) {
            proxyRuntime.addWhitelistHosts(config.getGlobal().getAlternateConnectHosts()
                    .values().toArray(new String[] {}));
            proxyRuntime.setBlacklistHosts(MoboConfigInstance.get().getGlobal().getAlternateConnectBlacklistHosts());
        }
    }

    public abstract void doDcpAccessibleNotification(boolean dcpAccessible);

    public abstract void doOnWifiPrivacychanged(boolean wifiSecurityEnabled);

    /** Brings the notifications in line with the service state. */
    public abstract void handleState();

    /** Opens the front activity when the VPN still needs the user; true when it did. */
    public abstract boolean isStartActivity();

    public void onCreateImpl() {
        LOGGER.debug("SVC: onCreate");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateImpl();
        // commands (the blacklist dialog's answers) reach onCommand through this receiver
        commandReceiver = new com.velledex.cacheengine.manager.CacheStateReceiver(this);
        registerReceiver(commandReceiver, commandReceiver.stateChangeFilter);
        // network changes reach the protection service (command 516) and the engine (124) through the poller
        com.velledex.util.ConnectivityPoller.initialize(this);
        if (controller == null) {
            // start commands record the foreground result and start the VPN through this controller
            new app.vpn.service.VpnStartService(new app.foreground.ForegroundController(this), this, this,
                    serviceManagerState, moboSharedPrefs);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return controller != null ? controller.handleStartCommand(intent, flags, startId) : START_STICKY;
    }

    @Override
    public void onRevoke() {
        LOGGER.warn("SVC: VPN revoked");
        stopVpn();
        handleState();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        if (proxyClient != null) {
            proxyClient.stop();
            proxyClient = null;
        }
        platform.compat.PendingIntents.unregisterReceiverSafely(this, commandReceiver);
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setForegrounded(boolean foregrounded) {
        this.foregrounded = foregrounded;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 state) {
        handleState();
    }

    @Override
    public void onCommand(Context context, int commandId, int statusId, String pendingRequestId) {
        LOGGER.debug("SVC: command {} status {}", commandId, statusId);
        if ((commandId == 200 || commandId == 201) && proxyClient != null) {
            // the blacklist dialog's answer for a held connection: "domain,enabled,requestId"
            e.g.requests.RequestMessage message = e.g.requests.RequestMessage.parse(pendingRequestId);
            if (message.getRequestId() != null) {
                if (commandId == 201) {
                    proxyClient.removeConnections(message.getRequestId(), message.getUrl());
                } else {
                    proxyClient.kickConnections(message.getRequestId(), message.getUrl());
                }
            }
        }
        // 112, and 501 (protection switched off in the settings): stop protection: the engine, the
        // foreground state and the service
        if (commandId == 112 || commandId == 501) {
            stopForeground(true);
            if (controller != null) {
                controller.stop();
            }
            stopSelf();
        }
        // 113 pauses the engine (with 114 or 127 as its int: restarts it), 114 resumes it
        if (commandId == 113 && (statusId == 114 || statusId == 127) || commandId == 115) {
            restartService(commandId == 115 ? pendingRequestId : "command 113/" + statusId, 0, true, true);
        } else if ((commandId == 113 || commandId == 114) && networkService != null) {
            networkService.pause(commandId == 113);
        }
        // 124: the network changed: the flows of the old one are reset
        if (commandId == 124 && packetManager != null) {
            packetManager.resetHandlers(false);
        }
        // 400/401: the compression proxy became reachable/unreachable (WifiPrivacyController).
        if (commandId == 400 || commandId == 401) {
            doDcpAccessibleNotification(commandId == 400);
        }
    }

    /** The DNS servers of the underlying network, which the tun announces as its own. */
    public final List<InetAddress> getUnderlyingDnsServers() {
        List<InetAddress> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
        if (lp != null) {
            servers.addAll(lp.getDnsServers());
        }
        return servers;
    }

    /**
     * Establishes the tun and starts the packet engine on it; a second call while it runs does
     * nothing. Returns false when the system refused the tun (no VPN permission).
     */
    public synchronized boolean startVpn() {
        if (networkService != null && networkService.isVpnInterfaceEstablished()) {
            return true;
        }
        Builder builder = new Builder()
                .setSession(getClass().getSimpleName())
                .setMtu(TUN_MTU)
                .addAddress(TUN_ADDRESS4, 32)
                .addAddress(TUN_ADDRESS6, 128)
                .addRoute("0.0.0.0", 0)
                .addRoute("::", 0);
        List<CIDRUtils> routes = new ArrayList<>();
        try {
            routes.add(new CIDRUtils("0.0.0.0/0"));
            routes.add(new CIDRUtils("::/0"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (InetAddress dns : getUnderlyingDnsServers()) {
            builder.addDnsServer(dns);
        }
        tunInterface = builder.establish();
        if (tunInterface == null) {
            LOGGER.error("SVC: tun not established (no VPN permission)");
            return false;
        }
        startEngine(tunInterface.getFileDescriptor(), routes);
        serviceManagerState.updateNetworkTrafficState(NetworkTrafficRedirectingState.STARTED);
        serviceManagerState.setServiceState(ProtectionService.ServiceState2.STARTED);
        return true;
    }

    /**
     * Builds the packet engine on the tun's file descriptor (the local proxy router and server,
     * the tun network service, the DNS manager and the pooling packet manager) and starts reading
     * the tun.
     */
    public synchronized void startEngine(FileDescriptor tun, List<CIDRUtils> routes) {
        proxyRuntime = new DcpRequestRouter(this, statHandler, proxyPlatform, ssidPrefs, effectiveOptimizationLevel,
                pathManager, responseEventHandlerFactory, clientContext, dcpLauncher, mITMState, uiHelper,
                authenticationPreference, authManager, opcDirecter, cryptoHelper, featureManager);
        // as CacheService does: the cache manager first, then the cache engine whose context the
        // pass-through handlers take
        clientController.tryUpdate(statHandler, getSimpleCallbackAPI(), null, null);
        proxyRuntime.initCacheEngine();
        GlobalConfig glob = MoboConfigInstance.get().getGlobal();
        // the buffers the TCP stack's connections take and return
        ByteBufferPool.INSTANCE.initialize(glob.getByteBufferPoolConfig(), new SimpleCallbackAPI<Void>() {
            @Override
            public void callback(Void unused) {
                LOGGER.error("SVC: byte buffer pool: allocation max wait timed out");
            }
        }, new SimpleCallbackAPI<Void>() {
            @Override
            public void callback(Void unused) {
                LOGGER.warn("SVC: byte buffer pool: immediate max wait timed out");
            }
        });
        if (proxyClient == null) {
            // the local proxy the userspace TCP stack hands its connections to
            ServerConfig serverConfig = new ServerConfig("127.0.0.1", glob.getProxyPort(), proxyRuntime,
                    Math.min(Runtime.getRuntime().availableProcessors(), glob.getChannelWorkers()));
            proxyClient = new TcpServer(serverConfig);
            // the blacklist the workers hold connections to listed domains against
            app.blacklist.BlacklistServiceImpl blacklistService =
                    new app.blacklist.BlacklistServiceImpl(new app.inject.PackageUidResolver(this));
            try {
                blacklistService.configure(moboSharedPrefs, MoboConfigInstance.get(), domainBlacklist);
            } catch (IOException e) {
                LOGGER.error("SVC: blacklist not configured", e);
            }
            proxyClient.start(blacklistService, proxyPlatform, this);
        }
        CaptureHandler captureHandler = null;
        try {
            // the DNS filter level the settings select: the capture session of the level's provider
            if (AuthManager.getDnsProtocolConfig(moboSharedPrefs).getProvider() != null) {
                captureHandler = authManager.getActiveSession();
            }
        } catch (NotFoundException e) {
            LOGGER.warn("SVC: no DNS filter level: {}", e.getMessage());
        }
        networkService = new TunNetworkService(tun, this, this, proxyPlatform,
                statHandler, cacheEngineContext, pathManager, dnsResolverManager, captureHandler, uiHelper, routes);
        // the DNS level the user picked (explicit DNS): its protocol and servers
        DnsProtocolConfig dnsConfig = null;
        InetHelper.DnsProtocol dnsProtocol = InetHelper.DnsProtocol.IP;
        try {
            dnsConfig = AuthManager.getDnsProtocolConfig(moboSharedPrefs);
            dnsProtocol = InetHelper.DnsProtocol.valueOf(dnsConfig.getProtocol().toUpperCase(java.util.Locale.ROOT));
        } catch (NotFoundException | IllegalArgumentException e) {
            LOGGER.warn("SVC: no DNS level configured, plain DNS: {}", e.getMessage());
        }
        ConfiguredDnsHandlerFactory handlerFactory = new ConfiguredDnsHandlerFactory(captureHandler,
                dnsProtocol, networkService, statHandler, proxyRuntime, proxyClient,
                bitrateManager, dnsConfig, moboSharedPrefs, authManager);
        dnsManager = new DnsManager(networkService, handlerFactory, pathManager, captureHandler, moboSharedPrefs,
                domainBlacklist);
        packetManager = new PoolingPacketManager(this, proxyPlatform, networkService, proxyRuntime, proxyClient, proxyRuntime,
                glob, pathManager, dnsManager, authenticationPreference, uiHelper,
                featureManager, authManager, opcDirecter, clientContext, new ProcFileHelper());
        networkService.start(packetManager);
        // DNS64: the networks' resolvers find their prefixes now that the engine runs (servers
        // learned from the network callbacks before it waited for this)
        dnsResolverManager.setNetwork(networkService);
        proxyRuntime.onVpnEstablished();
        LOGGER.warn("SVC: VPN started");
    }

    public synchronized void stopVpn() {
        if (networkService != null) {
            serviceManagerState.setServiceState(ProtectionService.ServiceState2.STOPPING);
            serviceManagerState.updateNetworkTrafficState(NetworkTrafficRedirectingState.STOPPING);
            networkService.stop();
            networkService = null;
            serviceManagerState.updateNetworkTrafficState(NetworkTrafficRedirectingState.STOPPED);
            serviceManagerState.setServiceState(ProtectionService.ServiceState2.STOPPED);
        }
        if (proxyClient != null) {
            proxyClient.stop();
            proxyClient = null;
        }
        if (tunInterface != null) {
            try {
                tunInterface.close();
            } catch (IOException e) {
                LOGGER.warn("SVC: closing tun: {}", e.getMessage());
            }
            tunInterface = null;
        }
    }

    // TunNetworkService.Host

    @Override
    public void pause(boolean pause) {
        LOGGER.warn("SVC: pause={}", pause);
    }

    @Override
    public void restartService(String reason, long delay, boolean force, boolean updateUi) {
        LOGGER.warn("SVC: restart ({}), delay={}", reason, delay);
        stopVpn();
        if (controller != null) {
            controller.restart();
        } else {
            startVpn();
        }
    }

    @Override
    public void handleIncompatibleForegroundApps(ProxyController connectionContext) {
    }

    /**
     * The first usable IPv4 and IPv6 address of an underlying (non-VPN) network of the type, from
     * its link properties; for a null type, of the active one.
     */
    @Override
    public IpAddressInfo getLocalAddresses(ConnectionType connectionType) throws NotFoundException {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            throw new NotFoundException("No connectivity service");
        }
        Network active = cm.getActiveNetwork();
        NetworkCapabilities activeCaps = active == null ? null : cm.getNetworkCapabilities(active);
        boolean activeIsVpn = activeCaps != null && activeCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        Network[] networks = connectionType == null && !activeIsVpn ? new Network[] {active} : cm.getAllNetworks();
        for (Network network : networks) {
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
            if (caps == null || lp == null || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || connectionType == ConnectionType.WIFI && !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || connectionType == ConnectionType.CELLULAR && !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                continue;
            }
            List<InetAddress> addresses = new ArrayList<>();
            for (LinkAddress linkAddress : lp.getLinkAddresses()) {
                addresses.add(linkAddress.getAddress());
            }
            IpAddressInfo info = IpAddressInfo.of(addresses);
            if (info.hasAddress()) {
                return info;
            }
        }
        throw new NotFoundException("No local address on " + connectionType);
    }

    // SocketManager: the engine's own sockets must bypass the tun

    @Override
    public void incrementOpenSocket() {
        openSockets.incrementAndGet();
    }

    @Override
    public int getOpenSockets() {
        return openSockets.get();
    }

    @Override
    public void close(Channel channel) {
        try {
            if (channel != null) {
                channel.close();
                openSockets.decrementAndGet();
            }
        } catch (IOException e) {
            LOGGER.debug("SVC: close: {}", e.getMessage());
        }
        if (channel instanceof SocketChannel) {
            sessions.remove(channel);
        }
    }

    @Override
    public void close(DatagramChannel channel) {
        close((Channel) channel);
    }

    @Override
    public SocketChannel createChannel(InetSocketAddress address) throws IOException {
        SocketChannel channel = SocketChannel.open();
        if (!protect(channel.socket())) {
            channel.close();
            throw new IOException("Unable to protect socket to " + address);
        }
        // non-blocking, as CacheService's: the selector threads drive connect, read and write
        channel.configureBlocking(false);
        incrementOpenSocket();
        return channel;
    }

    @Override
    public DatagramChannel createDatagramChannel(InetSocketAddress destination, boolean blocking) throws IOException {
        // the caller binds it (to its own outside port) and connects it to the destination
        DatagramChannel channel = DatagramChannel.open();
        if (!protect(channel.socket())) {
            channel.close();
            throw new IOException("Unable to protect datagram socket to " + destination);
        }
        channel.configureBlocking(blocking);
        incrementOpenSocket();
        return channel;
    }

    @Override
    public SecureIO getSession(SocketChannel channel) {
        return sessions.get(channel);
    }

    @Override
    public void recycle(SecureIO secureIO) {
        sessions.values().remove(secureIO);
    }

    @Override
    public boolean protectSocket(DatagramSocket datagramSocket, boolean ipv6) {
        return protect(datagramSocket);
    }

    @Override
    public boolean protectSocket(Socket socket, InetSocketAddress address) {
        return protect(socket);
    }

    @Override
    public boolean protectSocket(int fd) {
        return protect(fd);
    }

    @Override
    public void tagSocket(SocketChannel socket, int trafficType) {
        android.net.TrafficStats.setThreadStatsTag(trafficType);
    }

    /**
     * Lifecycle of the service, driven from start commands; subclasses decide when to call
     * startVpn(). Holds the service weakly so it can go away.
     */
    public static class Controller implements VpnServiceControl {
        public final WeakReference<BaseVpnCacheService> serviceRef;

        public Controller(BaseVpnCacheService service) {
            this.serviceRef = new WeakReference<>(service);
            service.setController(this);
        }

        public void startVpn() {
            BaseVpnCacheService service = serviceRef.get();
            if (service == null) {
                LOGGER.warn("SVC: service gone, not starting");
                return;
            }
            service.startVpn();
            service.handleState();
        }

        @Override
        public void stop() {
            BaseVpnCacheService service = serviceRef.get();
            if (service != null) {
                service.stopVpn();
                service.handleState();
            }
        }

        @Override
        public boolean isRunning() {
            BaseVpnCacheService service = serviceRef.get();
            return service != null && service.networkService != null
                    && service.networkService.isVpnInterfaceEstablished();
        }

        @Override
        public void restart() {
            stop();
            start();
        }

        @Override
        public int handleStartCommand(Intent intent, int flags, int startId) {
            start();
            return android.app.Service.START_STICKY;
        }

        @Override
        public void updateState(boolean httpsStripping, String manufacturer, boolean alwaysShow) {
            BaseVpnCacheService service = serviceRef.get();
            if (service != null) {
                service.handleState();
            }
        }

        @Override
        public void onDestroy() {
            serviceRef.clear();
        }

        @Override
        public void start() {
            startVpn();
        }
    }
}
