package app.capture;

import agent.console.DnsResolver;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;

/**
 * Passes every collaborator unchanged to DnsCaptureManager; it adds no behaviour, so subclasses
 * override DnsCaptureManager directly.
 */
public class BaseAuthenticator extends DnsCaptureManager {
	public BaseAuthenticator(AuthProvider authProvider, ConfigProvider configProvider, SettingsStore2 configStore,
			DnsResolver host, FeatureManager featureManager, NetworkProvider networkMonitor, ConnectionMonitor storage,
			VpnBase vpn) {
		super(authProvider, configProvider, configStore, host, featureManager, networkMonitor, storage, vpn);
	}

}
