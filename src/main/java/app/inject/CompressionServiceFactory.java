/*
 * Supplies a DcpLauncher by resolving nine providers on each get() and passing their values to
 * AppModule.provideDcpLauncher through the static provideCompressionService. One input is a
 * VpnController, the type AppCoreFactory builds from a much larger set of dependencies. So a get()
 * here can also trigger that construction when the VpnController provider builds a new value
 * rather than returning one it already holds. Nothing is resolved when the factory is created;
 * only get() touches the providers.
 */
package app.inject;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.auth2.AgentFeatures;
import app.cache.file.ConnectionInfoManager;
import app.net.connection.AddressResolver;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;

import com.velledex.common.config.DataCompressionProxyManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CompressionServiceFactory implements Factory<DcpLauncher> {
  public final AppModule module;

  public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;

  public final Provider<SettingsStore2> settingsStore2Provider;

  /**
   * DataCompressionProxyManager comes from a library package outside app and is passed straight
   * through as the third argument.
   */
  public final Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider;

  public final Provider<ConnectionGate> connectionGateProvider;

  public final Provider<AgentSettings> agentSettingsProvider;

  public final Provider<AddressResolver> addressResolverProvider;

  public final Provider<DcpCallbacks> dcpCallbacksProvider;

  public final Provider<AgentFeatures> agentFeaturesProvider;

  /**
   * Resolved last in get(), after the other eight values already exist.
   */
  public final Provider<VpnController> vpnControllerProvider;

  public CompressionServiceFactory(AppModule module,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<SettingsStore2> settingsStore2Provider,
      Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
      Provider<ConnectionGate> connectionGateProvider, Provider<AgentSettings> agentSettingsProvider,
      Provider<AddressResolver> addressResolverProvider, Provider<DcpCallbacks> dcpCallbacksProvider,
      Provider<AgentFeatures> agentFeaturesProvider, Provider<VpnController> vpnControllerProvider) {
    this.module = module;
    this.connectionInfoManagerProvider = connectionInfoManagerProvider;
    this.settingsStore2Provider = settingsStore2Provider;
    this.dataCompressionProxyManagerProvider = dataCompressionProxyManagerProvider;
    this.connectionGateProvider = connectionGateProvider;
    this.agentSettingsProvider = agentSettingsProvider;
    this.addressResolverProvider = addressResolverProvider;
    this.dcpCallbacksProvider = dcpCallbacksProvider;
    this.agentFeaturesProvider = agentFeaturesProvider;
    this.vpnControllerProvider = vpnControllerProvider;
  }

  @Override
  public DcpLauncher get() {
    // Providers are called left to right in the order the arguments are written, so an exception
    // from one stops the later ones from being resolved.
    return provideCompressionService(module, connectionInfoManagerProvider.get(), settingsStore2Provider.get(), dataCompressionProxyManagerProvider.get(), connectionGateProvider.get(), agentSettingsProvider.get(), addressResolverProvider.get(), dcpCallbacksProvider.get(), agentFeaturesProvider.get(), vpnControllerProvider.get());
  }

  public static CompressionServiceFactory create(AppModule module,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<SettingsStore2> settingsStore2Provider,
      Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
      Provider<ConnectionGate> connectionGateProvider, Provider<AgentSettings> agentSettingsProvider,
      Provider<AddressResolver> addressResolverProvider, Provider<DcpCallbacks> dcpCallbacksProvider,
      Provider<AgentFeatures> agentFeaturesProvider, Provider<VpnController> vpnControllerProvider) {
    return new CompressionServiceFactory(module, connectionInfoManagerProvider, settingsStore2Provider, dataCompressionProxyManagerProvider, connectionGateProvider, agentSettingsProvider, addressResolverProvider, dcpCallbacksProvider, agentFeaturesProvider, vpnControllerProvider);
  }

  /**
   * Parameter names here do not match their types: ConnectionGate arrives as network,
   * AgentSettings as account and VpnController as config. Go by the types. Each value keeps its
   * position when forwarded to provideDcpLauncher.
   */
  public static DcpLauncher provideCompressionService(AppModule instance,
      ConnectionInfoManager core, SettingsStore2 storage,
      DataCompressionProxyManager compressionManager, ConnectionGate network, AgentSettings account,
      AddressResolver policy, DcpCallbacks session, AgentFeatures event, VpnController config) {
    // A null DcpLauncher from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideDcpLauncher(core, storage, compressionManager, network, account, policy, session, event, config));
  }
}
