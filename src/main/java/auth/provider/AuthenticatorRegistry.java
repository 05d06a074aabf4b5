package auth.provider;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.MoboConfigInstance;

import agent.console.DnsResolver;
import app.api.ConfigSource;
import app.billing.product.DeviceInfo;
import app.capture.ConfigProvider;
import app.capture.ConfigProviderBase;
import app.capture.DisabledCaptureHandler;
import app.capture.EtpLiteAuthenticator;
import app.capture.ProxyCaptureHandler;
import app.net.base.ServiceTag;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import java.util.Iterator;

/**
 * Picks the capture-config provider for an auth provider type: "EtpLite" gets the token
 * authenticator that is ready at once, "DCP" the proxy token provider (ready at once), any other configured type the plain config provider, and
 * no auth provider at all a disabled one.
 */
public final class AuthenticatorRegistry {

    private AuthenticatorRegistry() {
    }

    public static ConfigProvider getAuthenticatorByType(String type, ConfigUpdateNotifierAPI notifier,
                                                        IpCaptureRuleRegistry registry, SettingsStore2 store,
                                                        DeviceInfo deviceInfo, ServiceTag parser,
                                                        DnsResolver dnsService, ConfigSource configSource,
                                                        VpnBase dispatcher) {
        if (type == null) {
            return new DisabledCaptureHandler("", notifier, registry, store);
        }
        if ("EtpLite".equalsIgnoreCase(type)) {
            return new EtpLiteAuthenticator(notifier, registry, store);
        }
        if ("DCP".equalsIgnoreCase(type)) {
            return new ProxyCaptureHandler(notifier, registry, store);
        }
        return new ConfigProviderBase(type, notifier, registry, store);
    }

    /** The provider for the first configured auth provider, or a disabled one when none is. */
    public static ConfigProvider getAuthenticator(ConfigUpdateNotifierAPI notifier,
                                                  IpCaptureRuleRegistry registry, SettingsStore2 store,
                                                  DeviceInfo deviceInfo, ServiceTag parser,
                                                  DnsResolver dnsService, ConfigSource configSource,
                                                  VpnBase dispatcher) {
        String type = null;
        Iterator<AuthProviderConfig> configs = MoboConfigInstance.get().getGlobal().getAuthProviders().values().iterator();
        if (configs.hasNext()) {
            type = configs.next().getType();
        }
        return getAuthenticatorByType(type, notifier, registry, store, deviceInfo, parser, dnsService,
                configSource, dispatcher);
    }
}
