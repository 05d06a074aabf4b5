/*
 * Supplies a SettingsControllerApi by handing the EventBus and CacheEngineService to
 * AppModule.provideSharedPreferencesStoreListener and then returning the CacheEngineService
 * itself. The bound object is therefore the same instance the provider gave, not something the
 * module method created. CacheEngineService has no import, so it resolves to a class in
 * app.inject.
 */
package app.inject;

import app.vpn.control.SettingsControllerApi;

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
public final class EventHandlerFactory implements Factory<SettingsControllerApi> {
  public final AppModule module;

  public final Provider<EventBus> eventBusProvider;

  public final Provider<CacheEngineService> cacheEngineServiceProvider;

  public EventHandlerFactory(AppModule module, Provider<EventBus> eventBusProvider,
      Provider<CacheEngineService> cacheEngineServiceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.cacheEngineServiceProvider = cacheEngineServiceProvider;
  }

  @Override
  public SettingsControllerApi get() {
    return provideEventHandler(module, eventBusProvider.get(), cacheEngineServiceProvider.get());
  }

  public static EventHandlerFactory create(AppModule module, Provider<EventBus> eventBusProvider,
      Provider<CacheEngineService> cacheEngineServiceProvider) {
    return new EventHandlerFactory(module, eventBusProvider, cacheEngineServiceProvider);
  }

  public static SettingsControllerApi provideEventHandler(AppModule instance, EventBus eventBus,
      CacheEngineService cacheEngineService) {
    // The return value of provideSharedPreferencesStoreListener is discarded. It registers the
    // CacheEngineService on the bus; the component wraps this factory in DoubleCheck, so once.
    instance.provideSharedPreferencesStoreListener(eventBus, cacheEngineService);
    // Returning cacheEngineService as a SettingsControllerApi compiles only because
    // CacheEngineService is a subtype of it. A null service is caught here, but only after the
    // module call has already received it.
    return Preconditions.checkNotNullFromProvides(cacheEngineService);
  }
}
