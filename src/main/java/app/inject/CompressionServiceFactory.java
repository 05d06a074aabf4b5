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

/**
 * Scope metadata only records that the binding is a singleton. This factory builds a new
 * DcpLauncher on every get(); any caching is done by whatever wraps the factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CompressionServiceFactory implements Factory<DcpLauncher> {
  public final AppModule module;

  public final Provider<ConnectionInfoManager> coreProvider;

  public final Provider<SettingsStore2> storageProvider;

  public final Provider<DataCompressionProxyManager> compressionManagerProvider;

  public final Provider<ConnectionGate> networkProvider;

  public final Provider<AgentSettings> accountProvider;

  public final Provider<AddressResolver> policyProvider;

  public final Provider<DcpCallbacks> sessionProvider;

  public final Provider<AgentFeatures> eventProvider;

  public final Provider<VpnController> configProvider;

  public CompressionServiceFactory(AppModule module,
      Provider<ConnectionInfoManager> coreProvider, Provider<SettingsStore2> storageProvider,
      Provider<DataCompressionProxyManager> compressionManagerProvider,
      Provider<ConnectionGate> networkProvider, Provider<AgentSettings> accountProvider,
      Provider<AddressResolver> policyProvider, Provider<DcpCallbacks> sessionProvider,
      Provider<AgentFeatures> eventProvider, Provider<VpnController> configProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
    this.storageProvider = storageProvider;
    this.compressionManagerProvider = compressionManagerProvider;
    this.networkProvider = networkProvider;
    this.accountProvider = accountProvider;
    this.policyProvider = policyProvider;
    this.sessionProvider = sessionProvider;
    this.eventProvider = eventProvider;
    this.configProvider = configProvider;
  }

  /**
   * Each call resolves every provider again, so unscoped dependencies are created anew for each
   * launcher built here.
   */
  @Override
  public DcpLauncher get() {
    // The arguments must stay in the same order as the parameters of provideCompressionService.
    // Several are adjacent types that a reorder could silently swap only if the types matched, so
    // check them against the signature.
    return provideCompressionService(module, coreProvider.get(), storageProvider.get(), compressionManagerProvider.get(), networkProvider.get(), accountProvider.get(), policyProvider.get(), sessionProvider.get(), eventProvider.get(), configProvider.get());
  }

  public static CompressionServiceFactory create(AppModule module,
      Provider<ConnectionInfoManager> coreProvider, Provider<SettingsStore2> storageProvider,
      Provider<DataCompressionProxyManager> compressionManagerProvider,
      Provider<ConnectionGate> networkProvider, Provider<AgentSettings> accountProvider,
      Provider<AddressResolver> policyProvider, Provider<DcpCallbacks> sessionProvider,
      Provider<AgentFeatures> eventProvider, Provider<VpnController> configProvider) {
    return new CompressionServiceFactory(module, coreProvider, storageProvider, compressionManagerProvider, networkProvider, accountProvider, policyProvider, sessionProvider, eventProvider, configProvider);
  }

  /**
   * Static entry point that lets the graph call the module method directly, without a factory
   * instance.
   */
  public static DcpLauncher provideCompressionService(AppModule instance,
      ConnectionInfoManager core, SettingsStore2 storage,
      DataCompressionProxyManager compressionManager, ConnectionGate network, AgentSettings account,
      AddressResolver policy, DcpCallbacks session, AgentFeatures event, VpnController config) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null launcher never enters the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideDcpLauncher(core, storage, compressionManager, network, account, policy, session, event, config));
  }
}
