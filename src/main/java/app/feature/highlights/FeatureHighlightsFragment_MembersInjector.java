/*
 * Assigns the six injected dependencies of FeatureHighlightsFragment, with one static method per
 * field; each method only stores its argument on the given instance. injectMembers makes no change
 * to the instance.
 */
package app.feature.highlights;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.posture.PostureMonitor;
import app.api.CacheManager;
import app.settings.SettingsStore2;

@QualifierMetadata
@DaggerGenerated
public final class FeatureHighlightsFragment_MembersInjector implements MembersInjector<FeatureHighlightsFragment> {
  @Override
  public void injectMembers(FeatureHighlightsFragment instance) {
    // Fields are injected through the static methods below.
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(FeatureHighlightsFragment instance,
      SettingsStore2 moboSharedPrefs) {
    // Read by createUsageHelper when the stats reader is built.
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.dataUsageDataSourceFactory")
  public static void injectDataSourceFactory(FeatureHighlightsFragment instance,
      DaoRegistry dataSourceFactory) {
    // Read by createUsageHelper and by the subclasses' createPresenter, so it must be set before
    // either runs.
    instance.dataSourceFactory = dataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.objectStoreManager")
  public static void injectObjectStoreManager(FeatureHighlightsFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.cacheUsage")
  public static void injectCacheUsage(FeatureHighlightsFragment instance,
      CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklist(FeatureHighlightsFragment instance,
      SettingsDaoProvider domainBlacklist) {
    // Passed into the stats reader as its domainBlacklist argument.
    instance.domainBlacklist = domainBlacklist;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.FeatureHighlightsFragment.devicePosture")
  public static void injectDevicePosture(FeatureHighlightsFragment instance,
      PostureMonitor devicePosture) {
    // The devicePosture argument goes into the field devicePosture2, which the subclasses hand to
    // their presenters.
    instance.devicePosture2 = devicePosture;
  }
}
