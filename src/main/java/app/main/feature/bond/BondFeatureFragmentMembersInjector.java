/*
 * Fills the seven @Inject fields of BondFeatureFragment from providers supplied at construction.
 * injectMembers calls get on each provider in turn and hands the value to a matching static
 * setter, ending with featureManager. Because every call fetches again, two fragments may receive
 * shared or distinct objects depending on each provider. Each static setter writes one public
 * field and can also be used on its own.
 */
package app.main.feature.bond;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.inject.FeatureManager;
import app.api.CacheManager;
import app.settings.SettingsStore2;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.cache.file.AbstractConnectionManager;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BondFeatureFragmentMembersInjector implements MembersInjector<BondFeatureFragment> {
  // One provider per injected field; the order here differs from the fragment's declaration order
  // but matches the constructor parameters.
  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider;

  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  // Arguments are stored as given; a null provider fails only later, when injectMembers calls get
  // on it.
  public BondFeatureFragmentMembersInjector(
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
      Provider<FeatureManager> featureManagerProvider) {
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.domainBlacklistDataSourceProvider = domainBlacklistDataSourceProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public void injectMembers(BondFeatureFragment instance) {
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectDomainBlacklistDataSource(instance, domainBlacklistDataSourceProvider.get());
    injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
  }

  // Assigns the value as is, replacing whatever the field held.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(BondFeatureFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.objectStoreManager")
  public static void injectObjectStoreManager(BondFeatureFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BondFeatureFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.cacheUsage")
  public static void injectCacheUsage(BondFeatureFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklistDataSource(BondFeatureFragment instance,
      SettingsDaoProvider domainBlacklistDataSource) {
    instance.domainBlacklistDataSource = domainBlacklistDataSource;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.connectionDetailsManager")
  public static void injectConnectionDetailsManager(BondFeatureFragment instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  // Last setter that injectMembers calls; it can also set this single field on its own.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.BondFeatureFragment.featureManager")
  public static void injectFeatureManager(BondFeatureFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }
}
