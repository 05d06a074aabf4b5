/*
 * Supplies AgentSettings by passing the Android Context, a StoreConfig and a SettingsStore2 to
 * AppModule.provideSSIDPreferences, taking each from its provider. create only stores the
 * providers. Nothing is resolved until get runs, and every get call resolves all three again and
 * calls the module anew.
 */
package app.inject;

import android.content.Context;

import app.api.AgentSettings;
import app.settings.SettingsStore2;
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
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppServiceFactory2 implements Factory<AgentSettings> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<StoreConfig> settingsProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public AppServiceFactory2(AppModule module, Provider<Context> contextProvider,
      Provider<StoreConfig> settingsProvider, Provider<SettingsStore2> prefsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AgentSettings get() {
    // Context is requested before StoreConfig and SettingsStore2. If an earlier provider fails,
    // the later ones are never asked.
    return provideSSIDPreferences(module, contextProvider.get(), settingsProvider.get(), prefsProvider.get());
  }

  public static AppServiceFactory2 create(AppModule module,
      Provider<Context> contextProvider, Provider<StoreConfig> settingsProvider,
      Provider<SettingsStore2> prefsProvider) {
    return new AppServiceFactory2(module, contextProvider, settingsProvider, prefsProvider);
  }

  public static AgentSettings provideSSIDPreferences(AppModule instance, Context context,
      StoreConfig settings, SettingsStore2 prefs) {
    // A null from the module method becomes a NullPointerException here instead of a null
    // AgentSettings.
    return Preconditions.checkNotNullFromProvides(instance.provideSSIDPreferences(context, settings, prefs));
  }
}
