/*
 * Creates a UidResolver for Dagger by resolving an EventBus, a SettingsStore2 and a
 * StatSourceProvider and passing them to AppModule.provideUidResolver. The factory holds only the
 * module and three providers, all set once in the constructor. It calls the module afresh on each
 * get.
 */
package app.inject;

import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.net.connection.UidResolver;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RouterFactory implements Factory<UidResolver> {
  public final AppModule module;

  public final Provider<EventBus> eventBusProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  // Supplies a StatSourceProvider, which becomes the third argument of provideUidResolver.
  public final Provider<StatSourceProvider> routerOptionsProvider;

  public RouterFactory(AppModule module, Provider<EventBus> eventBusProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<StatSourceProvider> routerOptionsProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.routerOptionsProvider = routerOptionsProvider;
  }

  @Override
  public UidResolver get() {
    // Providers are resolved in argument order, event bus first, and all three before the module
    // runs.
    return provideRouter(module, eventBusProvider.get(), settingsStoreProvider.get(),
        routerOptionsProvider.get());
  }

  public static RouterFactory create(AppModule module, Provider<EventBus> eventBusProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<StatSourceProvider> routerOptionsProvider) {
    return new RouterFactory(module, eventBusProvider, settingsStoreProvider,
        routerOptionsProvider);
  }

  public static UidResolver provideRouter(AppModule instance, EventBus eventBus,
      SettingsStore2 settingsStore, StatSourceProvider routerOptions) {
    // A null result from the module is rejected here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        instance.provideUidResolver(eventBus, settingsStore, routerOptions));
  }
}
