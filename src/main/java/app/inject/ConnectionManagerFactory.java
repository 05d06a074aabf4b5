/*
 * Dagger factory for the singleton-scoped AbstractConnectionManager binding. On each get() it
 * resolves a ConnectionDetailsManager, a StoreConfig and AgentSettings from their providers and
 * hands all three to the module. What comes back is the ConnectionDetailsManager instance that was
 * passed in, not anything the module call returns.
 */
package app.inject;

import app.api.AgentSettings;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.ConnectionDetailsManager;
import app.vpn.control.StoreConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConnectionManagerFactory implements Factory<AbstractConnectionManager> {
  public final AppModule module;

  public final Provider<ConnectionDetailsManager> connectionDetailsProvider;

  public final Provider<StoreConfig> storeConfigProvider;

  public final Provider<AgentSettings> settingsProvider;

  public ConnectionManagerFactory(
      AppModule module,
      Provider<ConnectionDetailsManager> connectionDetailsProvider,
      Provider<StoreConfig> storeConfigProvider,
      Provider<AgentSettings> settingsProvider) {
    this.module = module;
    this.connectionDetailsProvider = connectionDetailsProvider;
    this.storeConfigProvider = storeConfigProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * All three providers are resolved on every call, before the module is invoked.
   */
  @Override
  public AbstractConnectionManager get() {
    return provideConnectionDetailsManager(
        module,
        connectionDetailsProvider.get(),
        storeConfigProvider.get(),
        settingsProvider.get());
  }

  public static ConnectionManagerFactory create(
      AppModule module,
      Provider<ConnectionDetailsManager> connectionDetailsProvider,
      Provider<StoreConfig> storeConfigProvider,
      Provider<AgentSettings> settingsProvider) {
    return new ConnectionManagerFactory(
        module, connectionDetailsProvider, storeConfigProvider, settingsProvider);
  }

  /**
   * Static, so a caller holding plain instances can run the same binding without creating the
   * factory.
   */
  public static AbstractConnectionManager provideConnectionDetailsManager(
      AppModule instance,
      ConnectionDetailsManager connectionDetailsManager,
      StoreConfig config,
      AgentSettings settings) {
    // The module configures the given manager, which is then provided itself
    instance.provideConnectionDetailsManager(connectionDetailsManager, config, settings);
    // Throws NullPointerException if the given manager is null. This is the same check Dagger
    // applies to any non-nullable provides method.
    return Preconditions.checkNotNullFromProvides(connectionDetailsManager);
  }
}
