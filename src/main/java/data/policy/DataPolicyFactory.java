/*
 * Builds DataPolicy instances for Dagger injection from three providers for settings, uid resolver
 * and server quota. get pulls one value from each provider on every call and builds a new
 * DataPolicy. The static newInstance builds one from ready objects.
 */
package data.policy;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ServerQuota;
import app.cache.engine.IdResolver;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DataPolicyFactory implements Factory<DataPolicy> {
  public final Provider<SettingsStore2> settingsProvider;

  public final Provider<IdResolver> uidResolverProvider;

  public final Provider<ServerQuota> quotaProvider;

  public DataPolicyFactory(
      Provider<SettingsStore2> settingsProvider,
      Provider<IdResolver> uidResolverProvider,
      Provider<ServerQuota> quotaProvider) {
    this.settingsProvider = settingsProvider;
    this.uidResolverProvider = uidResolverProvider;
    this.quotaProvider = quotaProvider;
  }

  @Override
  public DataPolicy get() {
    // Every call creates a new DataPolicy; whether its dependencies are shared depends on what the
    // providers return.
    return newInstance(settingsProvider.get(), uidResolverProvider.get(), quotaProvider.get());
  }

  public static DataPolicyFactory create(
      Provider<SettingsStore2> settingsProvider,
      Provider<IdResolver> uidResolverProvider,
      Provider<ServerQuota> quotaProvider) {
    return new DataPolicyFactory(settingsProvider, uidResolverProvider, quotaProvider);
  }

  public static DataPolicy newInstance(
      SettingsStore2 settings,
      IdResolver uidResolver,
      ServerQuota quota) {
    return new DataPolicy(settings, uidResolver, quota);
  }
}
