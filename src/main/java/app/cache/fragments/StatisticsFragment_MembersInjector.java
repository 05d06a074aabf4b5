/*
 * Assigns the five injected fields of StatisticsFragment from providers held since construction.
 * Each injectMembers call invokes get() once on every provider and hands the value to the matching
 * static setter, in a fixed order. The static setters can also be used on their own to set a
 * single field.
 */
package app.cache.fragments;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.CacheManager;
import app.settings.SettingsStore2;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;

@DaggerGenerated
@QualifierMetadata
public final class StatisticsFragment_MembersInjector
    implements MembersInjector<StatisticsFragment> {
  /**
   * Each get() result is stored as is; whether it is a fresh or a shared instance depends on how
   * the provider was bound.
   */
  @Override
  public void injectMembers(StatisticsFragment instance) {
    injectSharedPrefs(instance, this.sharedPrefsProvider.get());
    injectObjectStoreManager(instance, this.objectStoreManagerProvider.get());
    injectDomainBlacklistDataSourceFactory(instance, this.domainBlacklistDataSourceFactoryProvider.get());
    injectDataUsageDataSourceFactory(instance, this.dataUsageDataSourceFactoryProvider.get());
    injectCacheUsage(instance, this.cacheUsageProvider.get());
  }

  /**
   * One provider per injected field, fixed at construction.
   */
  private final Provider<SettingsStore2> sharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  /**
   * Providers are only stored here; none is called, so no dependency is created until
   * injectMembers runs.
   */
  public StatisticsFragment_MembersInjector(
      Provider<SettingsStore2> sharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.cacheUsageProvider = cacheUsageProvider;
  }

  /**
   * Writes the public field directly, so the field must stay accessible from this package for
   * injection to work.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.StatisticsFragment.moboSharedPrefs")
  public static void injectSharedPrefs(StatisticsFragment instance,
      SettingsStore2 sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.StatisticsFragment.objectStoreManager")
  public static void injectObjectStoreManager(StatisticsFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.StatisticsFragment.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(StatisticsFragment instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.StatisticsFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(StatisticsFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  /**
   * Comes last in the injectMembers order; no setter reads another field, so the order does not
   * change the result.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.StatisticsFragment.cacheUsage")
  public static void injectCacheUsage(StatisticsFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
