/*
 * Supplies the DeviceInfo binding from a VpnSetupConfig: get() pulls the config from its provider
 * and passes it to provideInstance, which calls CacheModule.bindRepository and returns that same
 * config after a non-null check.
 */
package app.cache.vpn;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.billing.product.DeviceInfo;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class BindRepositoryFactory implements Factory<DeviceInfo> {
  public final CacheModule module;

  public final Provider<VpnSetupConfig> repositoryProvider;

  public BindRepositoryFactory(CacheModule module,
      Provider<VpnSetupConfig> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeviceInfo get() {
    return provideInstance(module, repositoryProvider.get());
  }

  public static BindRepositoryFactory create(CacheModule module,
      Provider<VpnSetupConfig> repositoryProvider) {
    return new BindRepositoryFactory(module, repositoryProvider);
  }

  /**
   * bindRepository returns its argument unchanged, so returning repository itself yields the same
   * object the module would; a null config throws a NullPointerException here.
   */
  public static DeviceInfo provideInstance(CacheModule module, VpnSetupConfig repository) {
    module.bindRepository(repository);
    return Preconditions.checkNotNullFromProvides(repository);
  }
}
