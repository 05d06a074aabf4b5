/*
 * Defines one factory call that builds an AuthProvider from a provider class name and its
 * AuthProviderConfig. It also takes a large set of collaborators, such as the settings store, the
 * VPN controller, a crypto helper and a posture monitor. The call declares NotFoundException,
 * which callers must handle.
 */
package app.account.lookup;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.NetworkProvider;
import app.billing.product.DeviceInfo;
import app.capture.AuthMarker;
import app.cache.file.ConnectionMonitor;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import app.feature.Feature;
import app.feature.Service2;
import app.feature.validation.ValidationListener;
import app.inject.FeatureManager;
import app.net.base.ServiceTag;
import app.net.tls.SecureSocketConnector;
import app.net.tls.TimeoutMarker;
import app.net.tls.SecureSocketConnector.SocketHooks;
import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import auth.provider.AuthProvider;
import agent.console.DnsResolver;
import crash.reporting.ReportSink;

public interface AuthenticatorFactory {

	/**
	 * Arguments are positional, and several parameter names don't describe their types, so go by
	 * the type. For example, superHostwait is a HostVerifier, superHostwait2 a TimeoutMarker and
	 * socketHooks a ConfigSource. Changing the list means changing every implementation and every
	 * caller together.
	 */
	public AuthProvider createAuthenticator(String authProviderClassname, AuthProviderConfig authProviderConfig, SettingsStore2 coreSettingsStore,
			Feature feature, Service2 extension, VpnBase vpnController, ValidationListener appEventCallback, DeviceInfo billingService,
			ReportSink errorReportListener, HostVerifier superHostwait, TimeoutMarker superHostwait2, NetworkProvider zeroRatedServiceConfig,
			DnsResolver hostRegistry, ConnectionMonitor dnsQueryMonitor, CacheUsageInfo maxCacheWaitMs, RequestExecutor dnsCacheUsageInfo, ServiceTag defaultDnsListener,
			CryptoHelperAPI serviceName, ConfigUpdateNotifierAPI cryptoHelper, IpCaptureRuleRegistry perAccountConfig, SocketHooks accountConfigProvider,
			FeatureManager coreClientFactory, ConfigSource socketHooks, RootSignals featureManager, PostureMonitor configSource, AuthMarker rootSignals)
			throws NotFoundException;

}
