/*
 * Contract of the controller that connections and notification state call back into. It exposes
 * the DCP manager, settings, profiles, connection gate, estimators and VPN controller, resolves
 * and labels addresses, matches capture rules, and starts forwarding or tunnels.
 * BaseProxyController supplies the settings, exit and enable parts, while ProxyConnection reads
 * profiles, settings and the gate through it.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.ServerQuota;
import app.api.SpeedEstimator;
import app.account.lookup.VpnController;
import app.cache.engine.CacheSession;
import app.cache.storage.CacheConfig2;
import net.melroro.BandwidthEstimator;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.SettingsStore2;
import app.api.SystemStatsTracker;
import dns.transport.HttpRequest2;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Set;

import javax.net.ssl.SSLEngine;

public interface ProxyController {

  DataCompressionProxyManager getDcpManager();

  CacheSession createCaptureFile(Integer callingPackage, int version, boolean localFirewallActive,
          boolean disableProxyCapture, String mode, String localFirewallEnabled)
          throws FileNotFoundException,
          AlreadyExistsException;

  void putMetadata(String pid, Integer uid);

  /** A dormant connection to the domain was opened again. */
  void onDormantConnectionOpened(String domain);

  /** A client request of the app to the domain goes out to the address. */
  void recordRequest(String domain, String appName, InetSocketAddress address, HttpRequest2 request);

  void setIpv6Reachable(boolean reachable);

  /**
   * BaseProxyController's version stores the reason, may notify, and then ends the process with
   * System.exit.
   */
  void exitWithReason(CacheConfig2.FailureType failureType);

  void startForwarding(int port, InetSocketAddress sni, InetSocketAddress dnsOnly);

  void startTunnel(int port, InetSocketAddress sni, InetSocketAddress dnsOnly, HttpRequest2 request);

  boolean matchRule(String targetAddress, String path, UidResolver.AppInfo appInfo);

  VpnController getVpnController();

  InetSocketAddress resolveAddress(String name, int port) throws UnknownHostException;

  void setExclusions(Set<String> exclusions);

  boolean isReady();

  boolean isAllowedPort(int port, String type);

  boolean isBypassed(InetSocketAddress addr);

  ConnectionType getConnectionType();

  SystemStatsTracker getWorkerRegistry();

  void reset();

  ConnectionTypeInfo getProfile();

  /**
   * ProxyConnection.setConnectionType takes the subtype of this profile as its host key.
   */
  ConnectionTypeInfo getProfileFor(ConnectionType type);

  /**
   * Its optimization level has to parse as a decimal integer for
   * ProxyConnection.getPortFromSettings.
   */
  ConnectionGate getConnectionGate();

  BandwidthEstimator getBandwidthEstimator();

  SpeedEstimator getSpeedEstimator();

  void setDebug(boolean value);

  void setEnabled(boolean value);

  String getHostNameForDisplay();

  ServerQuota getServerQuota();

  void setTimeout(long value);

  void setMode(String mode);

  String getLabel(InetSocketAddress socketAddress);

  UidResolver getUidResolver();

  String getHostnameOrThrow() throws NotFoundException;

  String getHostName();

  void setHostName(String hostname);

  void setSni(String host);

  Set<String> getBlockedDomains();

  FenraNixDetectionConfig getFenraNixDetectionConfig();

  /**
   * ProxyConnection.getBlacklistLevel reads the safe DNS and blacklist settings from this store.
   */
  SettingsStore2 getSettings();

  boolean isTestsPassed();

  void applySni(SSLEngine sslEngine, String host);
}
