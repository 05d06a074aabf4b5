/*
 * Holds one static helper per @Inject field of OptimizeFeatureFragment, seven in all. Unlike the
 * graph injectors, this class does not implement MembersInjector and stores no providers: the
 * caller supplies each value and the helper assigns it to the public field. The helpers do not
 * depend on each other and none checks for null. Because createPresenter reads five of these
 * fields, all of them must be set before the presenter is created.
 */
package app.optimize.feature;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.cache.file.AbstractConnectionManager;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.api.CacheManager;

@QualifierMetadata
@DaggerGenerated
public final class OptimizeFeatureFragment_MembersInjector {
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(OptimizeFeatureFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  /**
   * This registry is used twice: it goes to the stats reader and also straight into the
   * presenter's constructor.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(OptimizeFeatureFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.objectStoreManager")
  public static void injectObjectStoreManager(OptimizeFeatureFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.cacheUsage")
  public static void injectCacheUsage(OptimizeFeatureFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  /**
   * The fragment passes this source to the stats reader in createPresenter, so it must be assigned
   * before that call.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklistDataSource(OptimizeFeatureFragment instance,
      SettingsDaoProvider domainBlacklistDataSource) {
    instance.domainBlacklistDataSource = domainBlacklistDataSource;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.connectionDetailsManager")
  public static void injectConnectionDetailsManager(OptimizeFeatureFragment instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  /**
   * As with every helper here, assigning this field again later replaces the earlier value, with
   * no check.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.optimize.OptimizeFeatureFragment.featureManager")
  public static void injectFeatureManager(OptimizeFeatureFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }
}
