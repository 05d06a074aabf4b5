/*
 * Dagger factory that builds a VpnSetupConfig from four providers. get pulls one value from each
 * provider at call time and hands them to newInstance, which calls the injected constructor.
 * create is the static entry that returns a factory holding the providers. No instance is cached
 * here, so each get call builds a new config.
 */
package app.cache.vpn;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.PrivacyToggle;
import app.vpn.control.ServiceFactory;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class VpnSetupConfigFactory implements Factory<VpnSetupConfig> {
    public final Provider<Context> contextProvider;

    public final Provider<SettingsStore2> prefsProvider;

    public final Provider<PrivacyToggle> vpnProvider;

    public final Provider<ServiceFactory> serviceFactoryProvider;

    public VpnSetupConfigFactory(Provider<Context> contextProvider, Provider<SettingsStore2> prefsProvider,
                                 Provider<PrivacyToggle> vpnProvider, Provider<ServiceFactory> serviceFactoryProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
        this.vpnProvider = vpnProvider;
        this.serviceFactoryProvider = serviceFactoryProvider;
    }

    @Override
    public VpnSetupConfig get() {
        // Providers are queried in constructor-argument order: context, settings, toggle, then
        // service factory.
        return newInstance(contextProvider.get(), prefsProvider.get(), vpnProvider.get(), serviceFactoryProvider.get());
    }

    public static VpnSetupConfigFactory create(Provider<Context> contextProvider,
                                               Provider<SettingsStore2> prefsProvider, Provider<PrivacyToggle> vpnProvider,
                                               Provider<ServiceFactory> serviceFactoryProvider) {
        return new VpnSetupConfigFactory(contextProvider, prefsProvider, vpnProvider, serviceFactoryProvider);
    }

    /**
     * Skips the providers, for callers that already hold all four dependencies.
     */
    public static VpnSetupConfig newInstance(Context context, SettingsStore2 prefs, PrivacyToggle vpnProvider,
                                             ServiceFactory serviceFactory) {
        return new VpnSetupConfig(context, prefs, vpnProvider, serviceFactory);
    }
}
