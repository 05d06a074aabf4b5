/*
 * Supplies the BlacklistStore binding from a BlacklistUpdater. get() resolves the updater, and
 * provideServiceRegistrar passes it to AppModule.provideDomainBlacklistUpdater and then returns
 * that same updater, null-checked, as the store.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.blacklist.BlacklistStore;
import app.blacklist.BlacklistUpdater;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ServiceRegistrarFactory implements Factory<BlacklistStore> {
  public final AppModule module;

  public final Provider<BlacklistUpdater> registrarProvider;

  public ServiceRegistrarFactory(
      AppModule module, Provider<BlacklistUpdater> registrarProvider) {
    this.module = module;
    this.registrarProvider = registrarProvider;
  }

  @Override
  public BlacklistStore get() {
    return provideServiceRegistrar(module, registrarProvider.get());
  }

  public static ServiceRegistrarFactory create(
      AppModule module, Provider<BlacklistUpdater> registrarProvider) {
    return new ServiceRegistrarFactory(module, registrarProvider);
  }

  public static BlacklistStore provideServiceRegistrar(
      AppModule instance, BlacklistUpdater registrar) {
    // The module call comes first. With a null registrar, the module is still called with null
    // before checkNotNullFromProvides throws.
    instance.provideDomainBlacklistUpdater(registrar);
    return Preconditions.checkNotNullFromProvides(registrar);
  }
}
