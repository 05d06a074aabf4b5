package app.bond.graph;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.api.CacheManager;

/**
 * Field injector for BondGraphFragment; each method writes exactly one public injected field.
 */
@QualifierMetadata
@DaggerGenerated
public final class BondGraphFragment_MembersInjector implements MembersInjector<BondGraphFragment> {
  /**
   * The signature string names the field by its fully qualified owner, and it must match the field
   * it assigns.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BondGraphFragment instance, SettingsStore2 moboSharedPrefs) {
    // The value is stored as given, with no null check.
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

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.bond.graph.BondGraphFragment.cacheUsage")
  public static void injectCacheUsage(BondGraphFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
