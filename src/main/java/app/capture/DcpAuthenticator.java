/*
 * Authenticator that tags outgoing HTTP requests with the config store's saved name, under a
 * header name read from an AuthRequesterConfig. Secure mode follows the config store's readiness,
 * and every socket address is refused.
 */
package app.capture;

import agent.console.DnsResolver;
import app.api.NetworkProvider;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;
import com.velledex.common.config.AuthRequesterConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import dns.transport.HttpRequest2;

import java.net.InetSocketAddress;

import org.slf4j.Logger;

public class DcpAuthenticator extends BaseAuthenticator {
	
	private final static Logger LOG = MoboLogger.INSTANCE.getLogger(DcpAuthenticator.class.getSimpleName());
	/**
	 * Built once with defaults and not reassigned in this class, so the header name comes from
	 * AuthRequesterConfig's own defaults.
	 */
	private AuthRequesterConfig config = new AuthRequesterConfig();

	
	public DcpAuthenticator(AuthProvider authProvider, ConfigProvider configProvider, SettingsStore2 configStore,
            DnsResolver host, FeatureManager featureManager, NetworkProvider networkMonitor,
			ConnectionMonitor storage, VpnBase vpn) {
        super(authProvider, configProvider, configStore, host, featureManager, networkMonitor, storage, vpn);
    }

	@Override
	public boolean isSecureMode() {
		return configStore.isReady();
	}

	@Override
	public HttpRequest2 resolveConfig(HttpRequest2 request) throws NotFoundException {
		// Header values come from the config store's saved name, so this throws
		// NotFoundException when no name is saved.
		request.getHeaders().setByName(config.getRequests().getHeader(), configStore.getSavedName());
		// Only header names are logged, not their values.
		LOG.warn("dcpAuthenticator: request headers: {}", request.getHeaders().toMap().keySet());
		return request;
	}
	@Override
	public boolean isAddressAllowed(InetSocketAddress address) {
		return false;
	}
}
