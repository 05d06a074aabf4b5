/*
 * Fills the four @Inject fields of OptimizeGraphFragment as a Dagger MembersInjector. The
 * constructor and create keep one Provider per field and resolve nothing. injectMembers calls get
 * on each provider and assigns the results in declaration order through static helpers. Those
 * helpers can be called alone when a value is already at hand. A provider that throws stops the
 * sequence, so the fields after it stay as they were.
 */
package app.optimize.graph;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.api.CacheManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class OptimizeGraphFragment_MembersInjector implements MembersInjector<OptimizeGraphFragment> {
  /**
   * The settings provider matters most here, because the fragment reads the per-site preference
   * during fetches, in its legend methods and in its pause and resume handling.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  /**
   * The DAO registry supplies the message, record and archive DAOs that every fetch reads.
   */
  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  public OptimizeGraphFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.cacheUsageProvider = cacheUsageProvider;
  }

  /**
   * Static factory that behaves exactly like the constructor and takes its arguments in the same
   * order.
   */
  public static MembersInjector<OptimizeGraphFragment> create(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    return new OptimizeGraphFragment_MembersInjector(moboSharedPrefsProvider, objectStoreManagerProvider, dataUsageDataSourceFactoryProvider, cacheUsageProvider);
  }

  /**
   * Each call asks every provider again, so injecting the same fragment twice can store different
   * objects, depending on how each provider is bound.
   */
  @Override
  public void injectMembers(OptimizeGraphFragment instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
  }

  /**
   * Each helper assigns a public field directly with no null check, so the fragment's injected
   * fields must stay public.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.graph.OptimizeGraphFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(OptimizeGraphFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.graph.OptimizeGraphFragment.objectStoreManager")
  public static void injectObjectStoreManager(OptimizeGraphFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.graph.OptimizeGraphFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(OptimizeGraphFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  /**
   * The cache manager is stored, but none of the fragment's methods shown read it.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.graph.OptimizeGraphFragment.cacheUsage")
  public static void injectCacheUsage(OptimizeGraphFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
