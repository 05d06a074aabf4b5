/*
 * Produces OutsideProtocolStatusApi values for dependency injection. get() resolves five providers
 * and hands them, with the module, to provideHandler, which calls
 * BaseModule.provideOutsideProtocolStatusApi. Each call builds anew because nothing is cached in
 * the class.
 */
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
    /**
     * This module's provideOutsideProtocolStatusApi does the construction; it is the call's
     * receiver, not an argument.
     */
    public final BaseModule module;
    public final Provider<FeatureManager> featureManagerProvider;
    public final Provider<VpnController> vpnControllerProvider;
    public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;
    public final Provider<SettingsStore2> settingsStore2Provider;
    public final Provider<VpnBase> vpnBaseProvider;

    /**
     * Only stores references and checks none of them. A null provider fails later, inside get().
     */
    public HandlerFactory(BaseModule baseModule, Provider<FeatureManager> featureManagerProvider, Provider<VpnController> vpnControllerProvider, Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<VpnBase> vpnBaseProvider) {
        this.module = baseModule;
        this.featureManagerProvider = featureManagerProvider;
        this.vpnControllerProvider = vpnControllerProvider;
        this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
        this.settingsStore2Provider = settingsStore2Provider;
        this.vpnBaseProvider = vpnBaseProvider;
    }

    /**
     * Static entry point with the constructor's parameter order. It does nothing beyond calling
     * the constructor.
     */
    public static HandlerFactory create(BaseModule baseModule, Provider<FeatureManager> featureManagerProvider, Provider<VpnController> vpnControllerProvider, Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<VpnBase> vpnBaseProvider) {
        return new HandlerFactory(baseModule, featureManagerProvider, vpnControllerProvider, abstractConnectionManagerProvider, settingsStore2Provider, vpnBaseProvider);
    }

    /**
     * Null returns from provideOutsideProtocolStatusApi are rejected with a NullPointerException.
     */
    public static OutsideProtocolStatusApi provideHandler(BaseModule baseModule, FeatureManager featureManager, VpnController vpnController, AbstractConnectionManager abstractConnectionManager, SettingsStore2 settingsStore2, VpnBase vpnBase) {
        // The arguments keep provideHandler's parameter order, and baseModule is used only as the
        // receiver.
        return Preconditions.checkNotNullFromProvides(baseModule.provideOutsideProtocolStatusApi(featureManager, vpnController, abstractConnectionManager, settingsStore2, vpnBase));
    }

    @Override
    public OutsideProtocolStatusApi get() {
        // All five providers are resolved left to right before the module method runs; a throwing
        // provider stops the build.
        return provideHandler(this.module, this.featureManagerProvider.get(), this.vpnControllerProvider.get(), this.abstractConnectionManagerProvider.get(), this.settingsStore2Provider.get(), this.vpnBaseProvider.get());
    }
}
