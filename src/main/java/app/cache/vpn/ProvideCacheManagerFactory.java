/*
 * Supplies the ServiceFactory binding by calling CacheModule.provideCacheStore and rejecting a
 * null result; each get() call asks the module again, with no caching in this class.
 */
package app.cache.vpn;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ServiceFactory;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideCacheManagerFactory implements Factory<ServiceFactory> {
  public final CacheModule module;

  public ProvideCacheManagerFactory(CacheModule module) {
    this.module = module;
  }

  @Override
  public ServiceFactory get() {
    return provideInstance(module);
  }

  /**
   * Equivalent to the constructor; the module is kept for every later get() call.
   */
  public static ProvideCacheManagerFactory create(CacheModule module) {
    return new ProvideCacheManagerFactory(module);
  }

  public static ServiceFactory provideInstance(CacheModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideCacheStore());
  }
}
