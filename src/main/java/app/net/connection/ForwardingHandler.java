/*
 * Extends DcpConfigUpdater so that each launch call runs a new DcpAccessibilityTest. The test is
 * built from the inherited connection, settings, proxy manager and proxy state fields, plus the
 * resolver, callback scheduler, secured-session callback and VPN controller kept here.
 */
package app.net.connection;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.auth2.AgentFeatures;
import app.cache.file.ConnectionInfoManager;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import com.velledex.common.config.DataCompressionProxyManager;

public class ForwardingHandler extends DcpConfigUpdater
{
  public DcpCallbacks scheduler;
  public AgentSettings ssidPrefs;
  public VpnController monitor;
  public AddressResolver limiter;

  public ForwardingHandler(ConnectionInfoManager connectionManager, SettingsStore2 store2,
      DataCompressionProxyManager dataCompresionProxyManager, ConnectionGate connectionGate,
      AgentSettings ssidPreferences, AddressResolver resolver,
      DcpCallbacks callbackScheduler, AgentFeatures features, VpnController networkMonitor)
  {
    super(connectionManager, store2, dataCompresionProxyManager, connectionGate, features);
    limiter = resolver;
    scheduler = callbackScheduler;
    ssidPrefs = ssidPreferences;
    monitor = networkMonitor;
  }

  @Override
  public void launch(boolean forwardID, boolean trusted)
  {
    new DcpAccessibilityTest(connectionManager, settings, limiter, scheduler, dcpManager,
        proxyState, forwardID, ssidPrefs.getSecuredSessionCallback(), monitor).onFinish(forwardID, trusted);
  }
}
