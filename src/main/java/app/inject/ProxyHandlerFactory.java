/*
 * Supplies a ProfileStatusApi from six inputs: FeatureManager, VpnController,
 * AbstractConnectionManager, SettingsStore2, ConnectionGate and VpnBase. The providers are stored
 * with the AppModule at construction, and get() resolves them in that order. provideProxyHandler
 * passes the six values to AppModule.provideProfileStatusApi and null-checks the result. No value
 * is retained, so every get() resolves all six again.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.billing2.ProfileStatusApi;
import app.cache.file.AbstractConnectionManager;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

/**
 * Binds ProfileStatusApi via the module's provideProfileStatusApi; this takes one more input than
 * CacheEngineContextFactory, the ConnectionGate.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ProxyHandlerFactory implements Factory<ProfileStatusApi> {
  public final AppModule module;

  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<VpnController> authManagerProvider;

  public final Provider<AbstractConnectionManager> connectionDetailsProvider;

  public final Provider<SettingsStore2> prefsProvider;

  /**
   * Named bitrate, but it yields a ConnectionGate, the same type that CacheServiceMembersInjector
   * assigns as effectiveOptimizationLevel.
   */
  public final Provider<ConnectionGate> bitrateProvider;

  public final Provider<VpnBase> uiHelperProvider;

  public ProxyHandlerFactory(
      AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> authManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<ConnectionGate> bitrateProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.module = module;
    this.featureManagerProvider = featureManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.connectionDetailsProvider = connectionDetailsProvider;
    this.prefsProvider = prefsProvider;
    this.bitrateProvider = bitrateProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  /**
   * The providers are asked left to right. If one throws, the providers after it are not asked and
   * no ProfileStatusApi is made.
   */
  @Override
  public ProfileStatusApi get() {
    return provideProxyHandler(
        module,
        featureManagerProvider.get(),
        authManagerProvider.get(),
        connectionDetailsProvider.get(),
        prefsProvider.get(),
        bitrateProvider.get(),
        uiHelperProvider.get());
  }

  /**
   * Gives the same object as calling the constructor with these arguments.
   */
  public static ProxyHandlerFactory create(
      AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> authManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<ConnectionGate> bitrateProvider,
      Provider<VpnBase> uiHelperProvider) {
    return new ProxyHandlerFactory(
        module,
        featureManagerProvider,
        authManagerProvider,
        connectionDetailsProvider,
        prefsProvider,
        bitrateProvider,
        uiHelperProvider);
  }

  /**
   * The only difference from CacheEngineContextFactory's order is bitrate, which sits between
   * prefs and uiHelper. Because SettingsStore2, ConnectionGate and VpnBase are distinct types, a
   * misplaced argument among them fails to compile.
   */
  public static ProfileStatusApi provideProxyHandler(
      AppModule instance,
      FeatureManager featureManager,
      VpnController authManager,
      AbstractConnectionManager connectionDetails,
      SettingsStore2 prefs,
      ConnectionGate bitrate,
      VpnBase uiHelper) {
    // A null from the module surfaces as a NullPointerException rather than as a null binding.
    return Preconditions.checkNotNullFromProvides(
        instance.provideProfileStatusApi(
            featureManager, authManager, connectionDetails, prefs, bitrate, uiHelper));
  }
}
