/*
 * Supplies a ServerQuota by resolving a DaoRegistry and a SettingsStore2 and passing them to
 * AppModule.provideServerQuotaManager. get() repeats both lookups on every call.
 * provideConnectionState serves callers that already hold both instances.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ServerQuota;
import app.billing.prefs.DaoRegistry;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConnectionStateFactory2 implements Factory<ServerQuota> {
  public final AppModule module;

  /**
   * DaoRegistry is the same type that CacheServiceMembersInjector assigns to
   * CacheService.dataUsageFactory.
   */
  public final Provider<DaoRegistry> dataUsageProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public ConnectionStateFactory2(
      AppModule module,
      Provider<DaoRegistry> dataUsageProvider,
      Provider<SettingsStore2> prefsProvider) {
    this.module = module;
    this.dataUsageProvider = dataUsageProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ServerQuota get() {
    return provideConnectionState(module, dataUsageProvider.get(), prefsProvider.get());
  }

  public static ConnectionStateFactory2 create(
      AppModule module,
      Provider<DaoRegistry> dataUsageProvider,
      Provider<SettingsStore2> prefsProvider) {
    return new ConnectionStateFactory2(module, dataUsageProvider, prefsProvider);
  }

  public static ServerQuota provideConnectionState(
      AppModule instance, DaoRegistry dataUsage, SettingsStore2 prefs) {
    // A null from the module becomes a NullPointerException, so a ServerQuota from this factory is
    // never null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideServerQuotaManager(dataUsage, prefs));
  }
}
