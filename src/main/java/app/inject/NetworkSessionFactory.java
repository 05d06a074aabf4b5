/*
 * Dagger factory that builds a CacheManager from a ReaderFactory and a DaoProvider through
 * BaseModule.provideCacheManager. get() resolves the reader factory first, then the DAO provider,
 * and passes both to the static proxy. The DaoProvider input is the kind of value
 * ContextBoundFactory builds.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoProvider;
import app.io.ReaderFactory;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkSessionFactory implements Factory<CacheManager> {
  public final BaseModule module;

  public final Provider<ReaderFactory> readerFactoryProvider;

  /**
   * Supplies the second argument of provideCacheManager. It is resolved after
   * readerFactoryProvider, so a failure in the reader factory stops the DAO provider from being
   * called at all.
   */
  public final Provider<DaoProvider> daoProvider;

  public NetworkSessionFactory(
      BaseModule module,
      Provider<ReaderFactory> readerFactoryProvider,
      Provider<DaoProvider> daoProvider) {
    this.module = module;
    this.readerFactoryProvider = readerFactoryProvider;
    this.daoProvider = daoProvider;
  }

  /**
   * No result is stored, so every call resolves both providers again and asks the module for a new
   * CacheManager, unless the component wraps this factory for its Singleton scope.
   */
  @Override
  public CacheManager get() {
    return proxyProvideCacheManager(module, readerFactoryProvider.get(), daoProvider.get());
  }

  public static NetworkSessionFactory create(
      BaseModule module,
      Provider<ReaderFactory> readerFactoryProvider,
      Provider<DaoProvider> daoProvider) {
    return new NetworkSessionFactory(module, readerFactoryProvider, daoProvider);
  }

  /**
   * Delegates to provideCacheManager; a null result fails the provides check before injection.
   */
  public static CacheManager proxyProvideCacheManager(
      BaseModule instance, ReaderFactory readerFactory, DaoProvider dao) {
    return Preconditions.checkNotNullFromProvides(instance.provideCacheManager(readerFactory, dao));
  }
}
