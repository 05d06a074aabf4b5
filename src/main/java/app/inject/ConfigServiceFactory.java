/*
 * Supplies MmcIoIntervals by reading one SettingsStore2 from its provider on every get() and
 * passing it to AppModule.provideMmcIoIntervals. PolicyFactory takes MmcIoIntervals as one of its
 * inputs.
 */
package app.inject;

import agent.console.MmcIoIntervals;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConfigServiceFactory implements Factory<MmcIoIntervals> {
  public final AppModule module;

  public final Provider<SettingsStore2> storeProvider;

  public ConfigServiceFactory(AppModule module, Provider<SettingsStore2> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  @Override
  public MmcIoIntervals get() {
    return provideConfigService(module, storeProvider.get());
  }

  public static ConfigServiceFactory create(AppModule module,
      Provider<SettingsStore2> storeProvider) {
    return new ConfigServiceFactory(module, storeProvider);
  }

  /**
   * The module method provideMmcIoIntervals decides what is built. A null result throws
   * NullPointerException.
   */
  public static MmcIoIntervals provideConfigService(AppModule instance, SettingsStore2 store) {
    return Preconditions.checkNotNullFromProvides(instance.provideMmcIoIntervals(store));
  }
}
