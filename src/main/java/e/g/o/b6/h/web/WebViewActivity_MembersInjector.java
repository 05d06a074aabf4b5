/*
 * Fills four public fields of WebViewActivity (shared preferences, the store manager and two
 * problem-report helpers) from providers held since construction. Each static inject method writes
 * one field. injectMembers calls all four in declaration order, with one get() per provider.
 */
package e.g.o.b6.h.web;

import com.velledex.cacheengine.app.main.web.WebViewActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.api.ProblemReportHost;
import app.vpn.control.ProblemReporterSubmitter;

@QualifierMetadata
@DaggerGenerated
public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {
  /**
   * Providers are final and called only from injectMembers.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<ProblemReportHost> problemReportHelperProvider;

  private final Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider;

  /**
   * Stores the providers without calling them, so building the injector creates no dependency.
   */
  public WebViewActivity_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<ProblemReportHost> problemReportHelperProvider,
      Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.problemReportHelperProvider = problemReportHelperProvider;
    this.problemReporterSubmitterProvider = problemReporterSubmitterProvider;
  }

  /**
   * Writes the field directly with no null check; a null provider result is stored as is.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.web.WebViewActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(WebViewActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.web.WebViewActivity.objectStoreManager")
  public static void injectObjectStoreManager(WebViewActivity instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.web.WebViewActivity.problemReportHelper")
  public static void injectProblemReportHelper(WebViewActivity instance,
      ProblemReportHost problemReportHelper) {
    instance.problemReportHelper = problemReportHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.web.WebViewActivity.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(WebViewActivity instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  /**
   * The order is preferences, store manager, report helper, then submitter; a provider that throws
   * leaves the later fields unset.
   */
  @Override
  public void injectMembers(WebViewActivity instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectProblemReportHelper(instance, problemReportHelperProvider.get());
    injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
  }
}
