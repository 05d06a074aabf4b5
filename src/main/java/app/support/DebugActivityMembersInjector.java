/*
 * Fills the injected fields of a DebugActivity from six providers held since construction.
 * injectMembers asks each provider once per call. It hands each value to a static setter that
 * assigns one public field. The setters can also be called alone to set a single field.
 */
package app.support;

import com.velledex.cacheengine.app.misc.DebugActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.net.connection.UidResolver;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;

@DaggerGenerated
@QualifierMetadata
public final class DebugActivityMembersInjector implements MembersInjector<DebugActivity> {
  /**
   * Fields are set in the order written. If a provider throws, the fields before it stay assigned
   * and the rest stay unset.
   */
  @Override
  public void injectMembers(DebugActivity instance) {
    // get() runs on every injection, so whether two activities share an instance depends on the
    // binding behind the provider.
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectProcReader(instance, procReaderProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    // Last assignment; once it returns, all six fields are set.
    injectDomainBlacklistDataSourceFactory(instance, domainBlacklistDataSourceFactoryProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.cacheUsage")
  public static void injectCacheUsage(DebugActivity instance, CacheManager cacheUsage) {
    // DebugActivity lives in another package, so this direct assignment compiles only because the
    // field is public.
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.procReader")
  public static void injectProcReader(DebugActivity instance, UidResolver procReader) {
    instance.procReader = procReader;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(DebugActivity instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.objectStoreManager")
  public static void injectObjectStoreManager(DebugActivity instance, StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(DebugActivity instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.DebugActivity.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(DebugActivity instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  /**
   * Providers are final and set once in the constructor. None is checked for null, so a null
   * provider fails only when injectMembers reaches it.
   */
  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<UidResolver> procReaderProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  /**
   * Stores the six providers without calling them; nothing is resolved until injectMembers.
   */
  public DebugActivityMembersInjector(Provider<CacheManager> cacheUsageProvider,
      Provider<UidResolver> procReaderProvider, Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider) {
      super();

      this.cacheUsageProvider = cacheUsageProvider;
    this.procReaderProvider = procReaderProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
  }
}
