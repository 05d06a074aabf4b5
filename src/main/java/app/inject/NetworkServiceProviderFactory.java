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

/**
 * Factory for the singleton ConnectivityListener binding, assembled from four dependencies by the
 * module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkServiceProviderFactory implements Factory<ConnectivityListener> {
    public final AppModule module;

    public final Provider<VpnController> connectionProvider;

    public final Provider<SettingsStore2> settingsProvider;

    public final Provider<DeeplinkHandler> scanStoreProvider;

    /**
     * The field names describe scans, but the values are the ReportingPreferences and
     * DeeplinkHandler dependencies; go by the declared types.
     */
    public final Provider<ReportingPreferences> scanCacheProvider;

    public NetworkServiceProviderFactory(
            AppModule module,
            Provider<VpnController> connectionProvider,
            Provider<SettingsStore2> settingsProvider,
            Provider<DeeplinkHandler> scanStoreProvider,
            Provider<ReportingPreferences> scanCacheProvider) {
        this.module = module;
        this.connectionProvider = connectionProvider;
        this.settingsProvider = settingsProvider;
        this.scanStoreProvider = scanStoreProvider;
        this.scanCacheProvider = scanCacheProvider;
    }

    /**
     * Each provider is resolved on every call; singleton reuse comes from the component wrapping
     * this factory, not from the factory itself.
     */
    @Override
    public ConnectivityListener get() {
        return provideNetworkService(
                module,
                connectionProvider.get(),
                settingsProvider.get(),
                scanStoreProvider.get(),
                scanCacheProvider.get());
    }

    public static NetworkServiceProviderFactory create(
            AppModule module,
            Provider<VpnController> connectionProvider,
            Provider<SettingsStore2> settingsProvider,
            Provider<DeeplinkHandler> scanStoreProvider,
            Provider<ReportingPreferences> scanCacheProvider) {
        return new NetworkServiceProviderFactory(
                module, connectionProvider, settingsProvider, scanStoreProvider, scanCacheProvider);
    }

    /**
     * Arguments are passed to the module in the same order as the factory fields; a null return
     * throws.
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
