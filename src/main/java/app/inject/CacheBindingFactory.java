/*
 * Supplies a DomainBlacklist by resolving a SettingsDaoProvider and a SettingsStore2 from their
 * providers and passing both to AppModule.provideDomainBlacklist. get() does this on every call.
 * create builds the factory from the module and the two providers. provideCacheBinding can be
 * called on its own by code that already holds both instances.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.blacklist.DomainBlacklist;
import app.billing.prefs.SettingsDaoProvider;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * The Singleton scope is recorded here only as metadata, and nothing in this class caches. A
 * single DomainBlacklist per graph depends on the component that wraps this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CacheBindingFactory implements Factory<DomainBlacklist> {
  public final AppModule module;

  public final Provider<SettingsDaoProvider> dependencyProvider;

  public final Provider<SettingsStore2> sharedPrefsProvider;

  public CacheBindingFactory(
      AppModule module,
      Provider<SettingsDaoProvider> dependencyProvider,
      Provider<SettingsStore2> sharedPrefsProvider) {
    this.module = module;
    this.dependencyProvider = dependencyProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public DomainBlacklist get() {
    return provideCacheBinding(module, dependencyProvider.get(), sharedPrefsProvider.get());
  }

  public static CacheBindingFactory create(
      AppModule module,
      Provider<SettingsDaoProvider> dependencyProvider,
      Provider<SettingsStore2> sharedPrefsProvider) {
    return new CacheBindingFactory(module, dependencyProvider, sharedPrefsProvider);
  }

  public static DomainBlacklist provideCacheBinding(
      AppModule instance, SettingsDaoProvider dependency, SettingsStore2 sharedPrefs) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a
    // DomainBlacklist obtained here is never null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDomainBlacklist(dependency, sharedPrefs));
  }
}
