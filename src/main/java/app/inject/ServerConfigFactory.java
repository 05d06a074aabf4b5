/*
 * Provides SettingsDaoProvider by passing the Android Context and a DeviceInfo to
 * AppModule.provideDomainBlacklistDataSourceFactory. Both are fetched from their providers at each
 * get, the Context first, so every call builds from the values the providers return at that
 * moment.
 */
package app.inject;

import android.content.Context;

import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.DeviceInfo;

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
public final class ServerConfigFactory implements Factory<SettingsDaoProvider> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  // Yields the DeviceInfo passed as the module's second argument; matching is by position and
  // type.
  public final Provider<DeviceInfo> settingsProvider;

  public ServerConfigFactory(AppModule module, Provider<Context> contextProvider,
      Provider<DeviceInfo> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SettingsDaoProvider get() {
    return provideDomainBlacklistDataSourceFactory(module, contextProvider.get(), settingsProvider.get());
  }

  public static ServerConfigFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<DeviceInfo> settingsProvider) {
    // Holds the providers unresolved until get is called.
    return new ServerConfigFactory(module, contextProvider, settingsProvider);
  }

  public static SettingsDaoProvider provideDomainBlacklistDataSourceFactory(AppModule instance,
      Context context, DeviceInfo settings) {
    // A null from the module is rejected with NullPointerException, so the binding never yields
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideDomainBlacklistDataSourceFactory(context, settings));
  }
}
