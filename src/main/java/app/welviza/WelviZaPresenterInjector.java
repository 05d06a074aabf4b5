/*
 * Static setters, one for each @Inject field of WelviZaPresenter, each assign a single dependency
 * to its public field. The interface method injectMembers does nothing, so fields are set only
 * when the static setters are called directly.
 */
package app.welviza;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.net.connection.ConnectionManager;
import app.settings.TrialManager2;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.api.CacheManager;
import app.api.ProblemReportHost;
import app.status.StatusApi;
import app.cache.file.AbstractConnectionManager;

/**
 * Holds no state; every method is static except the empty injectMembers.
 */
@DaggerGenerated
@QualifierMetadata
public final class WelviZaPresenterInjector implements MembersInjector<WelviZaPresenter> {
  /**
   * Intentionally empty; callers use the static inject methods.
   */
  @Override
  public void injectMembers(WelviZaPresenter instance) {
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.cacheUsage")
  public static void injectCacheUsage(WelviZaPresenter instance, CacheManager cacheUsage) {
    // Each setter assigns whatever it is given, null included, with no check and no effect on the
    // other fields.
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.connectionDetailsManager")
  public static void injectConnectionDetailsManager(WelviZaPresenter instance,
      AbstractConnectionManager connectionDetailsManager) {
    // Must be set before start(), which adds connectionListener to this manager.
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(WelviZaPresenter instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.dcpManager")
  public static void injectDcpManager(WelviZaPresenter instance, DataCompressionProxyManager dcpManager) {
    instance.dcpManager = dcpManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(WelviZaPresenter instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.eventBus")
  public static void injectEventBus(WelviZaPresenter instance, EventBus eventBus) {
    // Used by start() and unregister() to register and unregister every bus observer, so it must
    // be set before either runs.
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.featureManager")
  public static void injectFeatureManager(WelviZaPresenter instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.objectStoreManager")
  public static void injectObjectStoreManager(WelviZaPresenter instance, StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.pathManager")
  public static void injectPathManager(WelviZaPresenter instance, ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.prefs")
  public static void injectPrefs(WelviZaPresenter instance, SettingsStore2 prefs) {
    // Nearly every presenter method reads this store, from init() onward.
    instance.prefs = prefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.problemReportHelper")
  public static void injectProblemReportHelper(WelviZaPresenter instance, ProblemReportHost problemReportHelper) {
    instance.problemReportHelper = problemReportHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(WelviZaPresenter instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.trialUtils")
  public static void injectTrialUtils(WelviZaPresenter instance, TrialManager2 trialUtils) {
    // start() and updateStatus read trial phase and expiry from this object.
    instance.trialUtils = trialUtils;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.uiHelper")
  public static void injectUiHelper(WelviZaPresenter instance, VpnBase uiHelper) {
    // Only updateStatusAndColor uses this, to turn the status label into footer text.
    instance.uiHelper = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaPresenter.uiStatus")
  public static void injectUiStatus(WelviZaPresenter instance, StatusApi uiStatus) {
    instance.uiStatus = uiStatus;
  }
}
