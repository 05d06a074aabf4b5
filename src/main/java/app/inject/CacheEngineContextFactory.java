/*
 * Builds a ConnectionStatusApi from five inputs: a FeatureManager, a VpnController, an
 * AbstractConnectionManager, a SettingsStore2 and a VpnBase. The constructor and create store one
 * provider per input beside the AppModule. get() pulls a value from each provider in declaration
 * order and hands them to provideCacheEngineContext, which calls the module and null-checks its
 * result. No value is kept between calls, so each get() asks every provider again.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.billing2.ConnectionStatusApi;
import app.cache.file.AbstractConnectionManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

/**
 * Produces ConnectionStatusApi through the module's provideConnectionStatusApi; the factory
 * carries another name.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CacheEngineContextFactory implements Factory<ConnectionStatusApi> {
  /**
   * Receives the provide call; it is final and fixed at construction.
   */
  public final AppModule module;

  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<VpnController> authManagerProvider;

  public final Provider<AbstractConnectionManager> connectionDetailsProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public final Provider<VpnBase> uiHelperProvider;

  public CacheEngineContextFactory(
      AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> authManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.module = module;
    this.featureManagerProvider = featureManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.connectionDetailsProvider = connectionDetailsProvider;
    this.prefsProvider = prefsProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  /**
   * Java evaluates the arguments left to right, so featureManagerProvider is asked first and
   * uiHelperProvider last. A provider that throws stops the later ones from being asked, and no
   * ConnectionStatusApi is built.
   */
  @Override
  public ConnectionStatusApi get() {
    return provideCacheEngineContext(
        module,
        featureManagerProvider.get(),
        authManagerProvider.get(),
        connectionDetailsProvider.get(),
        prefsProvider.get(),
        uiHelperProvider.get());
  }

  /**
   * Gives the same object as calling the constructor with the same arguments.
   */
  public static CacheEngineContextFactory create(
      AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> authManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<VpnBase> uiHelperProvider) {
    return new CacheEngineContextFactory(
        module,
        featureManagerProvider,
        authManagerProvider,
        connectionDetailsProvider,
        prefsProvider,
        uiHelperProvider);
  }

  /**
   * Parameter order must match provideConnectionStatusApi exactly, because consecutive parameters are
   * distinct types only by chance and reordering could still compile if types change.
   */
  public static ConnectionStatusApi provideCacheEngineContext(
      AppModule instance,
      FeatureManager featureManager,
      VpnController authManager,
      AbstractConnectionManager connectionDetails,
      SettingsStore2 prefs,
      VpnBase uiHelper) {
    // A null from provideConnectionStatusApi becomes a NullPointerException here rather than a
    // null binding.
    return Preconditions.checkNotNullFromProvides(
        instance.provideConnectionStatusApi(
            featureManager, authManager, connectionDetails, prefs, uiHelper));
  }
}
