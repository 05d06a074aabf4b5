/*
 * Builds a ConnectivityListener from four dependencies: a VpnController, a SettingsStore2, a
 * DeeplinkHandler and ReportingPreferences. The constructor and create() only store the module and
 * the providers. get() resolves every provider and passes the values to the static
 * provideNetworkService, which calls AppModule.provideConnectivityListener and rejects a null
 * result.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.api.ReportingPreferences;
import auth.provider.DeeplinkHandler;
import app.billing.product.ConnectivityListener;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkServiceProviderFactory implements Factory<ConnectivityListener> {
    public final AppModule module;

    public final Provider<VpnController> vpnControllerProvider;

    public final Provider<SettingsStore2> settingsStore2Provider;

    public final Provider<DeeplinkHandler> deeplinkHandlerProvider;

    public final Provider<ReportingPreferences> reportingPreferencesProvider;

    /**
     * Storing providers rather than instances defers building each dependency until get(), so
     * constructing the factory calls none of them.
     */
    public NetworkServiceProviderFactory(
            AppModule module,
            Provider<VpnController> vpnControllerProvider,
            Provider<SettingsStore2> settingsStore2Provider,
            Provider<DeeplinkHandler> deeplinkHandlerProvider,
            Provider<ReportingPreferences> reportingPreferencesProvider) {
        this.module = module;
        this.vpnControllerProvider = vpnControllerProvider;
        this.settingsStore2Provider = settingsStore2Provider;
        this.deeplinkHandlerProvider = deeplinkHandlerProvider;
        this.reportingPreferencesProvider = reportingPreferencesProvider;
    }

    @Override
    public ConnectivityListener get() {
        // Providers are resolved in argument order on every call: VPN controller, settings,
        // deeplink handler, then reporting preferences. If any provider throws, the module is
        // never reached.
        return provideNetworkService(
                module,
                vpnControllerProvider.get(),
                settingsStore2Provider.get(),
                deeplinkHandlerProvider.get(),
                reportingPreferencesProvider.get());
    }

    public static NetworkServiceProviderFactory create(
            AppModule module,
            Provider<VpnController> vpnControllerProvider,
            Provider<SettingsStore2> settingsStore2Provider,
            Provider<DeeplinkHandler> deeplinkHandlerProvider,
            Provider<ReportingPreferences> reportingPreferencesProvider) {
        return new NetworkServiceProviderFactory(
                module, vpnControllerProvider, settingsStore2Provider, deeplinkHandlerProvider, reportingPreferencesProvider);
    }

    /**
     * The VpnController arrives as the parameter named connection; position, not name, ties it to
     * the module's first argument. A null listener from the module raises NullPointerException.
     */
    public static ConnectivityListener provideNetworkService(
            AppModule instance,
            VpnController connection,
            SettingsStore2 settings,
            DeeplinkHandler deeplinkHandler,
            ReportingPreferences reportingPreferences) {
        return Preconditions.checkNotNullFromProvides(
                instance.provideConnectivityListener(
                        connection, settings, deeplinkHandler, reportingPreferences));
    }
}
