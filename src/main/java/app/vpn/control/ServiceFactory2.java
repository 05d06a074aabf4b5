package app.vpn.control;

import android.content.Context;

import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new ServiceComponent on each get() from the context and settings
 * providers.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ServiceFactory2  implements Factory<ServiceComponent> {
  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public ServiceFactory2(Provider<Context> contextProvider, Provider<SettingsStore2> settingsProvider) {  
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ServiceComponent get() {  
    // Both providers are resolved on every call, so each get() returns a fresh instance.
    return newInstance(contextProvider.get(), settingsProvider.get());
  }

  public static ServiceFactory2 create(Provider<Context> contextProvider, Provider<SettingsStore2> settingsProvider) {  
    return new ServiceFactory2(contextProvider, settingsProvider);
  }

  public static ServiceComponent newInstance(Context context, SettingsStore2 settings) {
    return new ServiceComponent(context, settings);
  }
}
