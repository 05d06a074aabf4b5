/*
 * Fills the five @Inject fields of BlockGraphFragment from the providers given to its constructor.
 * injectMembers asks each provider for a value once per call and passes it to one static setter
 * per field. Whether repeated injections receive the same objects therefore depends on each
 * provider. The static setters can also set a single field without touching the others.
 */
package app.main.feature.block.graph;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.settings.SettingsStore2;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BlockGraphFragmentMembersInjector implements MembersInjector<BlockGraphFragment> {
  // Providers are stored instead of values, so nothing is obtained until injectMembers runs.
  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  // Each parameter has a distinct provider type, so arguments cannot be swapped without a compile
  // error; they are stored as given, with no null check.
  public BlockGraphFragmentMembersInjector(
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider) {
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
  }

  @Override
  public void injectMembers(BlockGraphFragment instance) {
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectDomainBlacklistDataSourceFactory(instance, domainBlacklistDataSourceFactoryProvider.get());
  }

  // Writes the public field directly and accepts a null value without complaint.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.block.graph.BlockGraphFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(BlockGraphFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.block.graph.BlockGraphFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BlockGraphFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.block.graph.BlockGraphFragment.objectStoreManager")
  public static void injectObjectStoreManager(BlockGraphFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  // Like the other setters, this overwrites any value the field already holds.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.block.graph.BlockGraphFragment.cacheUsage")
  public static void injectCacheUsage(BlockGraphFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.block.graph.BlockGraphFragment.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(BlockGraphFragment instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }
}
