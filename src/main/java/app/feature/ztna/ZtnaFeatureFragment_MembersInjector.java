/*
 * Fills the eight @Inject fields of ZtnaFeatureFragment, including the ZTNA status source and the
 * UI status source that ZtnaPresenter later receives. The constructor or create stores one
 * Provider per field; each injectMembers call then takes a value from every provider and writes it
 * through a static setter that assigns the public field directly. The fragment's createPresenter
 * reads seven of these fields, so a fragment that has not been injected yields a presenter built
 * from null references.
 */
package app.feature.ztna;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing2.OutsideProtocolStatusApi;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.status.StatusApi;
import app.store.api.StoreManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ZtnaFeatureFragment_MembersInjector implements MembersInjector<ZtnaFeatureFragment> {
  // Providers are final and kept for the injector's lifetime; each injectMembers call reuses them.
  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider;

  private final Provider<OutsideProtocolStatusApi> ztnaStatusProvider;

  private final Provider<StatusApi> uiStatusProvider;

  // All eight provider types differ, so a swapped argument fails to compile instead of filling the
  // wrong field.
  public ZtnaFeatureFragment_MembersInjector(Provider<FeatureManager> featureManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider, Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<OutsideProtocolStatusApi> ztnaStatusProvider,
      Provider<StatusApi> uiStatusProvider) {
    // Like the other checks below, this runs only with assertions enabled; without them a null
    // provider is accepted here and fails with NullPointerException at its first get in
    // injectMembers.
    assert featureManagerProvider != null;
    this.featureManagerProvider = featureManagerProvider;
    assert moboSharedPrefsProvider != null;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    assert dataUsageDataSourceFactoryProvider != null;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    assert objectStoreManagerProvider != null;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    assert cacheUsageProvider != null;
    this.cacheUsageProvider = cacheUsageProvider;
    assert domainBlacklistDataSourceProvider != null;
    this.domainBlacklistDataSourceProvider = domainBlacklistDataSourceProvider;
    assert ztnaStatusProvider != null;
    this.ztnaStatusProvider = ztnaStatusProvider;
    assert uiStatusProvider != null;
    this.uiStatusProvider = uiStatusProvider;
  }

  // Static factory with the same parameter order as the constructor and no added checks.
  public static MembersInjector<ZtnaFeatureFragment> create(
      Provider<FeatureManager> featureManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<OutsideProtocolStatusApi> ztnaStatusProvider, Provider<StatusApi> uiStatusProvider) {
    return new ZtnaFeatureFragment_MembersInjector(featureManagerProvider, moboSharedPrefsProvider, dataUsageDataSourceFactoryProvider, objectStoreManagerProvider, cacheUsageProvider, domainBlacklistDataSourceProvider, ztnaStatusProvider, uiStatusProvider);
  }

  // Every call gets fresh values from all eight providers and overwrites the fields in declaration
  // order, ending with ztnaStatus and uiStatus; calling it again on the same fragment replaces the
  // earlier values.
  @Override
  public void injectMembers(ZtnaFeatureFragment instance) {
    injectFeatureManager(instance, featureManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectDomainBlacklistDataSource(instance, domainBlacklistDataSourceProvider.get());
    injectZtnaStatus(instance, ztnaStatusProvider.get());
    injectUiStatus(instance, uiStatusProvider.get());
  }

  // Each static setter assigns one public field as given, null included, so a caller can set a
  // single field without the rest.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.featureManager")
  public static void injectFeatureManager(ZtnaFeatureFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(ZtnaFeatureFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(ZtnaFeatureFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.objectStoreManager")
  public static void injectObjectStoreManager(ZtnaFeatureFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.cacheUsage")
  public static void injectCacheUsage(ZtnaFeatureFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklistDataSource(ZtnaFeatureFragment instance,
      SettingsDaoProvider domainBlacklistDataSource) {
    instance.domainBlacklistDataSource = domainBlacklistDataSource;
  }

  // The value set here is what createPresenter later passes to ZtnaPresenter as its ZTNA status
  // source.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.ztnaStatus")
  public static void injectZtnaStatus(ZtnaFeatureFragment instance,
      OutsideProtocolStatusApi ztnaStatus) {
    instance.ztnaStatus = ztnaStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.ZtnaFeatureFragment.uiStatus")
  public static void injectUiStatus(ZtnaFeatureFragment instance, StatusApi uiStatus) {
    instance.uiStatus = uiStatus;
  }
}
