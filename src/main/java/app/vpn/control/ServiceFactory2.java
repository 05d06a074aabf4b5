package app.vpn.control;

import app.codec.JsonParser;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new ServiceComponent on each get() from the context, event source
 * and settings providers.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ServiceFactory2  implements Factory<ServiceComponent> {
  public final Provider<ProxyMarker> contextProvider;

  public final Provider<JsonParser> eventSourceProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public ServiceFactory2(Provider<ProxyMarker> contextProvider, Provider<JsonParser> eventSourceProvider, Provider<SettingsStore2> settingsProvider) {  
    this.contextProvider = contextProvider;
    this.eventSourceProvider = eventSourceProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ServiceComponent get() {  
    // All providers are resolved on every call, so each get() returns a fresh instance.
    return newInstance(contextProvider.get(), eventSourceProvider.get(), settingsProvider.get());
  }

  public static ServiceFactory2 create(Provider<ProxyMarker> contextProvider, Provider<JsonParser> eventSourceProvider, Provider<SettingsStore2> settingsProvider) {  
    return new ServiceFactory2(contextProvider, eventSourceProvider, settingsProvider);
  }

  public static ServiceComponent newInstance(ProxyMarker context, JsonParser eventSource, SettingsStore2 settings) {
    return new ServiceComponent(context, eventSource, settings);
  }
}
