package app.inject;

import com.velledex.common.config.DataCompressionProxyManager;

import app.billing2.NetworkStatusApi;
import app.account.lookup.VpnController;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.VpnBase;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Singleton-scoped binding: the graph keeps one NetworkStatusApi built through BaseModule from
 * seven dependencies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ProxyServiceFactory implements Factory<NetworkStatusApi> {
  public final BaseModule module;

  public final Provider<FeatureManager> configProvider;

  public final Provider<VpnController> featureProvider;

  public final Provider<AbstractConnectionManager> settingsProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public final Provider<DataCompressionProxyManager> proxyManagerProvider;

  public final Provider<ConnectionGate> connectionProvider;

  public final Provider<VpnBase> sessionProvider;

  /**
   * Each field holds a provider, not an instance, so nothing is resolved until get() runs.
   */
  public ProxyServiceFactory(
      BaseModule module,
      Provider<FeatureManager> configProvider,
      Provider<VpnController> featureProvider,
      Provider<AbstractConnectionManager> settingsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<DataCompressionProxyManager> proxyManagerProvider,
      Provider<ConnectionGate> connectionProvider,
      Provider<VpnBase> sessionProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.featureProvider = featureProvider;
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
    this.proxyManagerProvider = proxyManagerProvider;
    this.connectionProvider = connectionProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public NetworkStatusApi get() {
    // Every provider is resolved on every call, in argument order; caching to one instance is left
    // to the enclosing scope.
    return proxyProvideNetworkStatusApi(
        module,
        configProvider.get(),
        featureProvider.get(),
        settingsProvider.get(),
        prefsProvider.get(),
        proxyManagerProvider.get(),
        connectionProvider.get(),
        sessionProvider.get());
  }

  public static ProxyServiceFactory create(
      BaseModule module,
      Provider<FeatureManager> configProvider,
      Provider<VpnController> featureProvider,
      Provider<AbstractConnectionManager> settingsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<DataCompressionProxyManager> proxyManagerProvider,
      Provider<ConnectionGate> connectionProvider,
      Provider<VpnBase> sessionProvider) {
    return new ProxyServiceFactory(
        module,
        configProvider,
        featureProvider,
        settingsProvider,
        prefsProvider,
        proxyManagerProvider,
        connectionProvider,
        sessionProvider);
  }

  /**
   * Static entry point usable without a factory instance; it forwards to the module and rejects a
   * null result.
   */
  public static NetworkStatusApi proxyProvideNetworkStatusApi(
      BaseModule instance,
      FeatureManager config,
      VpnController vpnController,
      AbstractConnectionManager connectionManager,
      SettingsStore2 settings,
      DataCompressionProxyManager manager,
      ConnectionGate connectionGate,
      VpnBase vpnBase) {
    // A null from provideNetworkStatusApi fails here rather than reaching an injection site.
    return Preconditions.checkNotNullFromProvides(
        instance.provideNetworkStatusApi(
            config, vpnController, connectionManager, settings, manager, connectionGate, vpnBase));
  }
}
