/*
 * Provides SettingsStore by combining a SettingsProvider and an EventBus in
 * AppModule.provideSettingsStore. Both values are fetched at every get call, the SettingsProvider
 * first. They are passed in that order, matching the module method's signature.
 */
package app.inject;

import app.settings.SettingsProvider;
import app.settings.SettingsStore;

import com.velledex.manager.EventBus;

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
public final class EventBusBridgeFactory implements Factory<SettingsStore> {
  public final AppModule module;

  // Feeds the first module argument, the SettingsProvider.
  public final Provider<SettingsProvider> storeProvider;

  public final Provider<EventBus> busProvider;

  public EventBusBridgeFactory(AppModule module, Provider<SettingsProvider> storeProvider,
      Provider<EventBus> busProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.busProvider = busProvider;
  }

  @Override
  public SettingsStore get() {
    return provideSettingsStore(module, storeProvider.get(), busProvider.get());
  }

  public static EventBusBridgeFactory create(AppModule module,
      Provider<SettingsProvider> storeProvider, Provider<EventBus> busProvider) {
    return new EventBusBridgeFactory(module, storeProvider, busProvider);
  }

  public static SettingsStore provideSettingsStore(AppModule instance, SettingsProvider settingsProvider,
      EventBus bus) {
    // Throws NullPointerException if the module returns null, so consumers never receive a null
    // SettingsStore from this binding.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsStore(settingsProvider, bus));
  }
}
