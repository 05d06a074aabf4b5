/*
 * Sets the four @Inject fields of SecureGraphFragment from four Providers captured at
 * construction. injectMembers pulls one value from each provider per call and writes it through a
 * static per-field setter, in the order registry, settings store, store manager, cache manager.
 * The setters are static and take the target, so one field can be set without the others.
 */
package app.feature.secure.graph;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SecureGraphFragment_MembersInjector implements MembersInjector<SecureGraphFragment> {
  // Final, fixed at construction and reused by every injectMembers call.
  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  public SecureGraphFragment_MembersInjector(
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider) {
    // Checked only when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException at the first injectMembers call.
    assert dataUsageDataSourceFactoryProvider != null;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    assert moboSharedPrefsProvider != null;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    assert objectStoreManagerProvider != null;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    assert cacheUsageProvider != null;
    this.cacheUsageProvider = cacheUsageProvider;
  }

  // Same as calling the constructor directly, with the same parameter order.
  public static MembersInjector<SecureGraphFragment> create(
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<CacheManager> cacheUsageProvider) {
    return new SecureGraphFragment_MembersInjector(dataUsageDataSourceFactoryProvider, moboSharedPrefsProvider, objectStoreManagerProvider, cacheUsageProvider);
  }

  // Each call asks every provider again and overwrites the fields, so a second call on the same
  // fragment replaces the earlier values.
  @Override
  public void injectMembers(SecureGraphFragment instance) {
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
  }

  // Stores the value as given, null included; only dataUsageDataSourceFactory of these four fields
  // is read by the fragment's chart code.
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.graph.SecureGraphFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(SecureGraphFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.graph.SecureGraphFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SecureGraphFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.graph.SecureGraphFragment.objectStoreManager")
  public static void injectObjectStoreManager(SecureGraphFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.secure.graph.SecureGraphFragment.cacheUsage")
  public static void injectCacheUsage(SecureGraphFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }
}
