package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.cache.file.AbstractConnectionManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import app.billing2.OutsideProtocolStatusApi;

import javax.inject.Provider;

/**
 * Dagger factory for the singleton-scoped OutsideProtocolStatusApi binding produced by the
 * module's provideOutsideProtocolStatusApi.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class HandlerFactory implements Factory<OutsideProtocolStatusApi> {
    public final BaseModule module;
    public final Provider<FeatureManager> runtime;
    public final Provider<VpnController> sdkSource;
    public final Provider<AbstractConnectionManager> handlerSource;
    public final Provider<SettingsStore2> settingsSource;
    public final Provider<VpnBase> statsSource;

    /**
     * Provider order here must match the argument order used by provideHandler and get().
     */
    public HandlerFactory(BaseModule baseModule, Provider<FeatureManager> provider, Provider<VpnController> provider2, Provider<AbstractConnectionManager> provider3, Provider<SettingsStore2> provider4, Provider<VpnBase> provider5) {
        this.module = baseModule;
        this.runtime = provider;
        this.sdkSource = provider2;
        this.handlerSource = provider3;
        this.settingsSource = provider4;
        this.statsSource = provider5;
    }

    public static HandlerFactory create(BaseModule baseModule, Provider<FeatureManager> provider, Provider<VpnController> provider2, Provider<AbstractConnectionManager> provider3, Provider<SettingsStore2> provider4, Provider<VpnBase> provider5) {
        return new HandlerFactory(baseModule, provider, provider2, provider3, provider4, provider5);
    }

    /**
     * Null returns from provideOutsideProtocolStatusApi are rejected with a NullPointerException.
     */
    public static OutsideProtocolStatusApi provideHandler(BaseModule baseModule, FeatureManager runtime, VpnController sdkSource, AbstractConnectionManager handlerSource, SettingsStore2 settingsSource, VpnBase statsSource) {
        return Preconditions.checkNotNullFromProvides(baseModule.provideOutsideProtocolStatusApi(runtime, sdkSource, handlerSource, settingsSource, statsSource));
    }

    @Override
    public OutsideProtocolStatusApi get() {
        // Providers are resolved in declaration order on every call.
        return provideHandler(this.module, this.runtime.get(), this.sdkSource.get(), this.handlerSource.get(), this.settingsSource.get(), this.statsSource.get());
    }
}
