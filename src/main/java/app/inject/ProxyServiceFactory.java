/*
 * Dagger factory that builds a NetworkStatusApi from seven dependencies through
 * BaseModule.provideNetworkStatusApi. The constructor and the static create() take the module and
 * seven providers in the same fixed order. get() resolves each provider once per call, in field
 * order, and passes the values to the static proxy. The proxy forwards them to the module and
 * applies the null check. Because the Singleton scope is only recorded as metadata, this class
 * itself makes a new object on each get().
 */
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
 * The scope annotation does not make this class cache anything. One shared NetworkStatusApi exists
 * only if the component wraps this factory in a caching provider.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ProxyServiceFactory implements Factory<NetworkStatusApi> {
  public final BaseModule module;

  /**
   * The resolved FeatureManager becomes the first module argument, named config in the proxy.
   */
  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<VpnController> vpnControllerProvider;

  public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;

  public final Provider<SettingsStore2> settingsStore2Provider;

  public final Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider;

  public final Provider<ConnectionGate> connectionGateProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public ProxyServiceFactory(
      BaseModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> vpnControllerProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<VpnBase> vpnBaseProvider) {
    this.module = module;
    this.featureManagerProvider = featureManagerProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
    this.settingsStore2Provider = settingsStore2Provider;
    this.dataCompressionProxyManagerProvider = dataCompressionProxyManagerProvider;
    this.connectionGateProvider = connectionGateProvider;
    this.vpnBaseProvider = vpnBaseProvider;
  }

  /**
   * Providers are resolved left to right: feature manager, VPN controller, connection manager,
   * settings, compression proxy manager, connection gate, VPN base. An exception from any of them
   * stops the build before the module is called.
   */
  @Override
  public NetworkStatusApi get() {
    return proxyProvideNetworkStatusApi(
        module,
        featureManagerProvider.get(),
        vpnControllerProvider.get(),
        abstractConnectionManagerProvider.get(),
        settingsStore2Provider.get(),
        dataCompressionProxyManagerProvider.get(),
        connectionGateProvider.get(),
        vpnBaseProvider.get());
  }

  /**
   * Static entry point that a component uses to wire the factory; it returns a new factory on each
   * call and holds no shared state.
   */
  public static ProxyServiceFactory create(
      BaseModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<VpnController> vpnControllerProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<VpnBase> vpnBaseProvider) {
    return new ProxyServiceFactory(
        module,
        featureManagerProvider,
        vpnControllerProvider,
        abstractConnectionManagerProvider,
        settingsStore2Provider,
        dataCompressionProxyManagerProvider,
        connectionGateProvider,
        vpnBaseProvider);
  }

  /**
   * The argument order must match provideNetworkStatusApi exactly, because several parameters sit
   * next to others of different types and would not compile if swapped, but the two manager-like
   * inputs depend on position.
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
