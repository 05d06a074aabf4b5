package app.capture;

import agent.console.DnsResolver;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;

/**
 * Adds no behaviour of its own: it passes every dependency, in the same order, to
 * FilterBuilder.
 */
public class StandardCaptureHandler extends FilterBuilder {

  public StandardCaptureHandler(AuthProvider authProvider, 
      DisabledCaptureHandler disabledCaptureHandler, SettingsStore2 settingsStore2,
      DnsResolver dnsResolver, FeatureManager fm, NetworkProvider networkProvider,
      ConnectionMonitor connectionMonitor, VpnBase vpnBase) {
    
    super(authProvider, disabledCaptureHandler, settingsStore2, dnsResolver, fm,
        networkProvider, connectionMonitor, vpnBase);
  }

}
