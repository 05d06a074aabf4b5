package app.cache.engine;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new BandwidthThrottler on every get(), using the current values of
 * both providers.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class BandwidthThrottlerFactory implements Factory<BandwidthThrottler> {
    public final Provider<SettingsStore2> configProvider;
    public final Provider<IdResolver> resolverProvider;

    public BandwidthThrottlerFactory(Provider<SettingsStore2> configProvider, Provider<IdResolver> resolverProvider) {
        this.configProvider = configProvider;
        this.resolverProvider = resolverProvider;
    }

    @Override
    public BandwidthThrottler get() {
        // Providers are read on every call, so each instance gets whatever they supply at that
        // moment.
        return newInstance(this.configProvider.get(), this.resolverProvider.get());
    }

    public static BandwidthThrottlerFactory create(Provider<SettingsStore2> configProvider, Provider<IdResolver> resolverProvider) {
        return new BandwidthThrottlerFactory(configProvider, resolverProvider);
    }

    /**
     * Direct construction path, bypassing the providers; used by get().
     */
    public static BandwidthThrottler newInstance(SettingsStore2 config, IdResolver appIdResolver) {
        return new BandwidthThrottler(config, appIdResolver);
    }
}
