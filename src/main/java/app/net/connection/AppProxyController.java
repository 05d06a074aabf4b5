package app.net.connection;

import android.content.Context;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ServerQuota;
import app.api.SpeedEstimator;
import app.api.SystemStatsTracker;
import app.billing.prefs.DaoRegistry;
import app.cache.engine.CacheSession;
import app.cache.engine.NetworkRestrictor;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.io.TimeLookup;
import app.posture.PostureMonitor;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceController;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;
import dns.transport.HttpRequest2;
import net.melroro.BandwidthEstimator;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/**
 * The program's ProxyController: BaseModule.provideProxyController builds it from the objects the
 * proxy layer reaches through it (cache engine manager, connection state, DCP manager, stats,
 * settings). Capture sessions come from the cache engine manager of the update controller.
 */
public class AppProxyController extends BaseProxyController {
  public final Context context;
  public final UpdateController cacheState;
  public final ConnectionInfoManager connectionInfo;
  public final DataCompressionProxyManager dcpManager;
  public final AbstractConnectionManager connectionManager;
  public final SystemStatsTracker workerRegistry;
  public final SpeedEstimator speedEstimator;
  public final UidResolver uidResolver;
  public final ServiceController serviceController;
  public final ProtectionService protectionService;
  public final DaoRegistry daoRegistry;
  public final DcpAccessibilityTest accessibilityTest;
  public final AddressResolver addressResolver;
  public final DcpCallbacks dcpCallbacks;
  public final CacheUsageInfo cacheUsageInfo;
  public final ConnectionGate connectionGate;
  public final NetworkRestrictor networkRestrictor;
  public final ServerQuota serverQuota;
  public final TimeLookup timeLookup;
  public final AgentSettings agentSettings;
  public final VpnController vpnController;
  public final FeatureManager featureManager;
  public final BandwidthEstimator bandwidthEstimator = new BandwidthEstimator();

  /** Host name to uid of the connections the channel workers reported. */
  public final Map<String, Integer> metadata = new ConcurrentHashMap<>();
  public volatile Set<String> exclusions = Collections.emptySet();
  public volatile String hostName;
  public volatile String sni;
  public volatile String mode;
  public volatile long timeout;
  public volatile boolean debug;
  public volatile boolean ipv6Reachable;
  /** Dormant connections opened again, by domain. */
  public final Map<String, Integer> dormantOpened = new ConcurrentHashMap<>();
  /** The address the last request of each domain went to. */
  public final Map<String, InetSocketAddress> requestAddresses = new ConcurrentHashMap<>();

  public AppProxyController(Context context, UpdateController cacheState, ConnectionInfoManager configStore,
          DataCompressionProxyManager proxyManager, AbstractConnectionManager httpCache,
          SystemStatsTracker forwardingConfig, SpeedEstimator serverSource, UidResolver trafficSource,
          ServiceController trackerSource, ProtectionService cacheEnv, SettingsStore2 settingsSource,
          DaoRegistry workerPool, DcpAccessibilityTest dcpConfig, DcpLauncher wifiPolicy,
          AddressResolver dcpProvider, DcpCallbacks statsSource, CacheUsageInfo clockSource,
          ConnectionGate eventSink, NetworkRestrictor sdkSource, ServerQuota licenseSource,
          TimeLookup probeSource, AgentSettings identitySource, VpnController runtimeSource,
          EventBus busSource, VpnBase trackerHandle, FeatureManager settingsHandle,
          PostureMonitor statsHandle) {
    super(settingsSource, trackerHandle, busSource, wifiPolicy, statsHandle);
    this.context = context;
    this.cacheState = cacheState;
    this.connectionInfo = configStore;
    this.dcpManager = proxyManager;
    this.connectionManager = httpCache;
    this.workerRegistry = forwardingConfig;
    this.speedEstimator = serverSource;
    this.uidResolver = trafficSource;
    this.serviceController = trackerSource;
    this.protectionService = cacheEnv;
    this.daoRegistry = workerPool;
    this.accessibilityTest = dcpConfig;
    this.addressResolver = dcpProvider;
    this.dcpCallbacks = statsSource;
    this.cacheUsageInfo = clockSource;
    this.connectionGate = eventSink;
    this.networkRestrictor = sdkSource;
    this.serverQuota = licenseSource;
    this.timeLookup = probeSource;
    this.agentSettings = identitySource;
    this.vpnController = runtimeSource;
    this.featureManager = settingsHandle;
  }

  @Override
  public DataCompressionProxyManager getDcpManager() {
    return dcpManager;
  }

  @Override
  public CacheSession createCaptureFile(Integer callingPackage, int version, boolean localFirewallActive,
          boolean disableProxyCapture, String mode, String localFirewallEnabled)
          throws FileNotFoundException, AlreadyExistsException {
    return cacheState.getStatus().createSession(callingPackage, version, localFirewallActive,
            disableProxyCapture, mode, localFirewallEnabled, timeLookup, null);
  }

  @Override
  public void putMetadata(String pid, Integer uid) {
    if (pid != null && uid != null) {
      metadata.put(pid, uid);
      // A worker parked a connection to a blacklisted domain under this id: the dialog class the
      // Application set asks the user to block or proceed.
      if (app.inject.AppBootstrap.appClass != null) {
        context.startActivity(new android.content.Intent(context, app.inject.AppBootstrap.appClass)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("domain", pid).putExtra("request_id", uid.intValue()));
      }
    }
  }

  @Override
  public void onDormantConnectionOpened(String domain) {
    if (domain != null) {
      dormantOpened.merge(domain, 1, Integer::sum);
    }
  }

  @Override
  public void recordRequest(String domain, String appName, InetSocketAddress address, HttpRequest2 request) {
    LOG.debug("Request of {} to {} at {}", appName, domain, address);
    if (domain != null && address != null) {
      requestAddresses.put(domain, address);
    }
  }

  @Override
  public void setIpv6Reachable(boolean reachable) {
    ipv6Reachable = reachable;
  }

  @Override
  public void startForwarding(int port, InetSocketAddress sni, InetSocketAddress dnsOnly) {
    // the compression proxy's forwarding is launched once, when traffic is redirected
    // (BaseProxyController); a relayed flow launches nothing more and waits on no check
    LOG.debug("Forwarding port {} sni={} dns={}", port, sni, dnsOnly);
  }

  @Override
  public void startTunnel(int port, InetSocketAddress sni, InetSocketAddress dnsOnly, HttpRequest2 request) {
    LOG.info("Tunnel for {}", request == null ? null : request.getRequestLine());
    startForwarding(port, sni, dnsOnly);
  }

  @Override
  public boolean matchRule(String targetAddress, String path, UidResolver.AppInfo appInfo) {
    return networkRestrictor.isBlocked(-1, targetAddress + path);
  }

  @Override
  public VpnController getVpnController() {
    return vpnController;
  }

  @Override
  public InetSocketAddress resolveAddress(String name, int port) throws UnknownHostException {
    return new InetSocketAddress(InetAddress.getByName(name), port);
  }

  @Override
  public void setExclusions(Set<String> exclusions) {
    this.exclusions = new HashSet<>(exclusions);
  }

  @Override
  public boolean isReady() {
    return connectionGate.isCachingCapable() && !connectionGate.isForwardingCellularTraffic();
  }

  @Override
  public boolean isAllowedPort(int port, String type) {
    return networkRestrictor.isAllowed(port, type);
  }

  @Override
  public boolean isBypassed(InetSocketAddress addr) {
    return addr != null && exclusions.contains(addr.getHostString());
  }

  @Override
  public ConnectionType getConnectionType() {
    return connectionManager.getConnectionType();
  }

  @Override
  public SystemStatsTracker getWorkerRegistry() {
    return workerRegistry;
  }

  @Override
  public void reset() {
    metadata.clear();
    dcpCallbacks.reset(false);
  }

  @Override
  public ConnectionTypeInfo getProfile() {
    return connectionInfo.getCurrentTypeInfo();
  }

  @Override
  public ConnectionTypeInfo getProfileFor(ConnectionType type) {
    return connectionInfo.getTypeInfo(type);
  }

  @Override
  public ConnectionGate getConnectionGate() {
    return connectionGate;
  }

  @Override
  public BandwidthEstimator getBandwidthEstimator() {
    return bandwidthEstimator;
  }

  @Override
  public SpeedEstimator getSpeedEstimator() {
    return speedEstimator;
  }

  @Override
  public void setDebug(boolean value) {
    debug = value;
  }

  @Override
  public String getHostNameForDisplay() {
    return hostName;
  }

  @Override
  public ServerQuota getServerQuota() {
    return serverQuota;
  }

  @Override
  public void setTimeout(long value) {
    timeout = value;
  }

  @Override
  public void setMode(String mode) {
    this.mode = mode;
  }

  @Override
  public String getLabel(InetSocketAddress socketAddress) {
    // the server's name: PassThroughHandler verifies the server's certificate against it
    return socketAddress == null ? null : socketAddress.getHostString();
  }

  @Override
  public UidResolver getUidResolver() {
    return uidResolver;
  }

  @Override
  public String getHostnameOrThrow() throws NotFoundException {
    String name = hostName;
    if (name == null) {
      throw new NotFoundException("No host name set");
    }
    return name;
  }

  @Override
  public String getHostName() {
    return hostName;
  }

  @Override
  public void setHostName(String hostname) {
    this.hostName = hostname;
  }

  /** The channel workers and the server report their failure reason here. */
  @Override
  public void setSni(String host) {
    this.sni = host;
  }

  @Override
  public Set<String> getBlockedDomains() {
    return new HashSet<>(settings.getStringSetValue(app.settings.SettingKey.WHITELIST_ALTERNATE));
  }

  @Override
  public FenraNixDetectionConfig getFenraNixDetectionConfig() {
    return MoboConfigInstance.get().getGlobal().getFenraNixDetectionConfig();
  }

  @Override
  public boolean isTestsPassed() {
    return addressResolver.isPassed();
  }

  @Override
  public void applySni(SSLEngine sslEngine, String host) {
    if (host == null || host.isEmpty()) {
      return;
    }
    SSLParameters params = sslEngine.getSSLParameters();
    params.setServerNames(Collections.singletonList(new SNIHostName(host)));
    sslEngine.setSSLParameters(params);
  }
}
