/*
 * Fills the four @Inject fields of BondGraphFragment and implements Dagger's MembersInjector for
 * that type. The constructor and the create factory only store one Provider per field.
 * injectMembers asks each provider for a value at injection time and passes it to a static helper
 * that assigns the public field. The helpers can also be called one at a time, so code that
 * already holds a value can set a single field without going through a provider. Whether repeated
 * injections get the same object or a new one depends on how each provider is bound.
 */
package app.bond.graph;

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
public final class BondGraphFragment_MembersInjector implements MembersInjector<BondGraphFragment> {
  /**
   * Each provider is final and is read only inside injectMembers, so creating this object never
   * resolves any dependency.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  public BondGraphFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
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
  public static MembersInjector<BondGraphFragment> create(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<CacheManager> cacheUsageProvider) {
    return new BondGraphFragment_MembersInjector(moboSharedPrefsProvider, objectStoreManagerProvider, dataUsageDataSourceFactoryProvider, cacheUsageProvider);
  }

  /**
   * Fields are set in declaration order; if one provider's get throws, the fields after it keep
   * their earlier values, which are null on a new fragment.
   */
  @Override
  public void injectMembers(BondGraphFragment instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
  }

  /**
   * Each helper writes the field directly, which is why the fragment's injected fields must stay
   * public.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BondGraphFragment instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.objectStoreManager")
  public static void injectObjectStoreManager(BondGraphFragment instance, StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(BondGraphFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  /**
   * The cache manager is injected but is not read by any of the fragment's methods shown.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.cacheUsage")
  public static void injectCacheUsage(BondGraphFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
