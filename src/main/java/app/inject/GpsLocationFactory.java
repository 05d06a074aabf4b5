/*
 * Dagger factory for the singleton-scoped ScanCallback binding. get() resolves a Context, a
 * SettingsStore2 and a DaoRegistry from their providers. It returns whatever the module's
 * provideGpsLocation builds from them.
 */
package app.inject;

import android.content.Context;

import app.billing.prefs.DaoRegistry;
import app.settings.ScanCallback;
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
public final class GpsLocationFactory implements Factory<ScanCallback> {
  /**
   * Module whose provideGpsLocation method does the actual construction.
   */
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public final Provider<DaoRegistry> daoRegistryProvider;

  public GpsLocationFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider,
      Provider<DaoRegistry> daoRegistryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.daoRegistryProvider = daoRegistryProvider;
  }

  @Override
  public ScanCallback get() {
    // Providers are resolved each time get() runs. No instance is kept in this factory.
    return provideGpsLocation(
        module, contextProvider.get(), settingsProvider.get(), daoRegistryProvider.get());
  }

  public static GpsLocationFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider,
      Provider<DaoRegistry> daoRegistryProvider) {
    // Equivalent to calling the constructor directly.
    return new GpsLocationFactory(module, contextProvider, settingsProvider, daoRegistryProvider);
  }

  public static ScanCallback provideGpsLocation(
      AppModule instance,
      Context context,
      SettingsStore2 settingsStore,
      DaoRegistry daoRegistry) {
    // A null result from the module is turned into a NullPointerException here instead of being
    // handed to the consumer.
    return Preconditions.checkNotNullFromProvides(
        instance.provideGpsLocation(context, settingsStore, daoRegistry));
  }
}
