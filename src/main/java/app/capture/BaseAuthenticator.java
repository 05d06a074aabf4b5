package app.capture;

import agent.console.DnsResolver;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;

/**
 * Passes every collaborator unchanged to FilterBuilder; it adds no behaviour, so subclasses
 * override FilterBuilder directly.
 */
public class BaseAuthenticator extends FilterBuilder {
	public BaseAuthenticator(AuthProvider authProvider, ConfigProvider configProvider, SettingsStore2 configStore,
			DnsResolver host, FeatureManager featureManager, NetworkProvider networkMonitor, ConnectionMonitor storage,
			VpnBase vpn) {
		super(authProvider, configProvider, configStore, host, featureManager, networkMonitor, storage, vpn);
	}

}
