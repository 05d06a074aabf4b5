/*
 * A Dagger members injector for SavingsFragment that keeps one provider for each injected field.
 * injectMembers takes one value from each provider and writes it directly into the matching public
 * field. Each static helper sets a single field and can be called without an injector instance.
 */
package app.cache.fragments;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class SavingsFragment_MembersInjector implements MembersInjector<SavingsFragment> {
  /**
   * Each provider field is named after the SavingsFragment field it fills.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  /**
   * The constructor only stores the providers; nothing is fetched until injectMembers runs.
   */
  public SavingsFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.cacheUsageProvider = cacheUsageProvider;
  }

  /**
   * get() is called on each provider once per injection, so whether the fragment receives a new
   * object or a shared one depends on how that binding is scoped. No write reads another field, so
   * the order of the five calls does not matter.
   */
  @Override
  public void injectMembers(SavingsFragment instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectDomainBlacklistDataSourceFactory(instance, domainBlacklistDataSourceFactoryProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
  }


  /**
   * Each helper is a plain field write, and the annotation records which field it fills. Calling a
   * helper twice simply replaces the earlier value.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SavingsFragment.cacheUsage")
  public static void injectCacheUsage(SavingsFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SavingsFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(SavingsFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SavingsFragment.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(SavingsFragment instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SavingsFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SavingsFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SavingsFragment.objectStoreManager")
  public static void injectObjectStoreManager(SavingsFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }
}
