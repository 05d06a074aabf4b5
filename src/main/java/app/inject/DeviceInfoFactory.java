/*
 * Provides StoreConfig by passing a DaoRegistry to AppModule.provideStoreConfig. create stores the
 * provider, and get resolves it again on each call.
 */
package app.inject;

import app.billing.prefs.DaoRegistry;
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
public final class DeviceInfoFactory implements Factory<StoreConfig> {
  public final AppModule module;

  public final Provider<DaoRegistry> repositoryProvider;

  public DeviceInfoFactory(AppModule module, Provider<DaoRegistry> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StoreConfig get() {
    // The DaoRegistry provider is asked before the module runs, so any failure building the
    // registry surfaces from this get.
    return provideStoreConfig(module, repositoryProvider.get());
  }

  public static DeviceInfoFactory create(AppModule module,
      Provider<DaoRegistry> repositoryProvider) {
    return new DeviceInfoFactory(module, repositoryProvider);
  }

  public static StoreConfig provideStoreConfig(AppModule instance, DaoRegistry repository) {
    // A null from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideStoreConfig(repository));
  }
}
