/*
 * Fills the seven @Inject fields of SecureFeatureFragment from seven javax.inject Providers held
 * by this injector. The constructor or create takes the providers once; each injectMembers call
 * then asks every provider for a value and hands it to a matching static setter that writes
 * straight into the public field. The static setters take the target instance as a parameter, so
 * one field can be set on its own without the rest. Nothing is cached here between calls, so a
 * fragment gets whatever the providers yield at the moment of injection.
 */
package app.feature.secure;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.file.AbstractConnectionManager;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SecureFeatureFragment_MembersInjector implements MembersInjector<SecureFeatureFragment> {
  // One provider per injected field, in the same order as the constructor parameters and the
  // injectMembers calls; final, so the set of sources is fixed once the injector is built.
  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider;

  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

  // Each provider has a distinct type, so passing two of them in the wrong order fails to compile
  // instead of crossing fields.
  public SecureFeatureFragment_MembersInjector(
      Provider<FeatureManager> featureManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails with NullPointerException when injectMembers calls get on it.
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
    assert connectionDetailsManagerProvider != null;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
  }

  // Static factory equivalent to the constructor, with the same parameter order and no checks of
  // its own.
  public static MembersInjector<SecureFeatureFragment> create(
      Provider<FeatureManager> featureManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider) {
    return new SecureFeatureFragment_MembersInjector(featureManagerProvider, moboSharedPrefsProvider, dataUsageDataSourceFactoryProvider, objectStoreManagerProvider, cacheUsageProvider, domainBlacklistDataSourceProvider, connectionDetailsManagerProvider);
  }

  // Each call fetches fresh values from all seven providers and overwrites the fields, so calling
  // it twice on one fragment replaces whatever the first call set. Fields are written in
  // declaration order, from featureManager to connectionDetailsManager.
  @Override
  public void injectMembers(SecureFeatureFragment instance) {
    injectFeatureManager(instance, featureManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectDomainBlacklistDataSource(instance, domainBlacklistDataSourceProvider.get());
    injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
  }

  // Assigns the field directly; the annotation string records which field this setter targets.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.featureManager")
  public static void injectFeatureManager(SecureFeatureFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SecureFeatureFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(SecureFeatureFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.objectStoreManager")
  public static void injectObjectStoreManager(SecureFeatureFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  // A null value is stored as given; no check is made in any of these setters.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.cacheUsage")
  public static void injectCacheUsage(SecureFeatureFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklistDataSource(SecureFeatureFragment instance,
      SettingsDaoProvider domainBlacklistDataSource) {
    instance.domainBlacklistDataSource = domainBlacklistDataSource;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.SecureFeatureFragment.connectionDetailsManager")
  public static void injectConnectionDetailsManager(SecureFeatureFragment instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }
}
