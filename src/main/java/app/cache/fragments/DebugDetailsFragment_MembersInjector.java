/*
 * Dagger-generated injector that fills DebugDetailsFragment's three public @Inject fields from the
 * providers it is built with. injectMembers takes one value from each provider per call and hands
 * it to the matching static setter. The setters can also be called on their own to set a single
 * field.
 */
package app.cache.fragments;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.store.api.StoreManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class DebugDetailsFragment_MembersInjector implements MembersInjector<DebugDetailsFragment> {
  private final Provider<StoreManager> daggerProviderOfObjectStoreManagerProvider;

  private final Provider<DaoRegistry> daggerProviderOfDataUsageDataSourceFactoryProvider;

  private final Provider<CacheManager> daggerProviderOfCacheUsageProvider;

  public DebugDetailsFragment_MembersInjector(Provider<StoreManager> objectStoreManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    this.daggerProviderOfObjectStoreManagerProvider = objectStoreManagerProvider;
    this.daggerProviderOfDataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.daggerProviderOfCacheUsageProvider = cacheUsageProvider;
  }

  @Override
  public void injectMembers(DebugDetailsFragment instance) {
    injectObjectStoreManager(instance, daggerProviderOfObjectStoreManagerProvider.get());
    injectDataUsageDataSourceFactory(instance, daggerProviderOfDataUsageDataSourceFactoryProvider.get());
    injectCacheUsage(instance, daggerProviderOfCacheUsageProvider.get());
  }

  /**
   * The static setters write the public fields directly, which is why those fields cannot be
   * private.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.DebugDetailsFragment.objectStoreManager")
  public static void injectObjectStoreManager(DebugDetailsFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.DebugDetailsFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(DebugDetailsFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.DebugDetailsFragment.cacheUsage")
  public static void injectCacheUsage(DebugDetailsFragment instance,
      CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
