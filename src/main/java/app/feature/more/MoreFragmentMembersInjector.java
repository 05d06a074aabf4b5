/*
 * Assigns each injected dependency of MoreFragment through one static method per field, writing
 * straight into the fragment's public field. The InjectedFieldSignature on each method records the
 * fully qualified name of the field it fills. The methods are independent of one another and store
 * their argument without any check, so a null argument leaves that field null.
 */
package app.feature.more;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.ProblemReportHost;
import app.billing.core.ProductManagerFactory;
import app.billing.product.DeviceInfo;
import app.settings.SettingsStore2;
import app.status.StatusApi;
import app.store.api.StoreManager;
import app.vpn.control.ProblemReporterSubmitter;

@QualifierMetadata
@DaggerGenerated
public final class MoreFragmentMembersInjector {
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.clientContext")
  public static void injectClientContext(MoreFragment instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * This is the store MoreFragment reads its flags, license state and developer tap count from.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(MoreFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.objectStoreManager")
  public static void injectObjectStoreManager(MoreFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.problemReportHelper")
  public static void injectProblemReportHelper(MoreFragment instance,
      ProblemReportHost problemReportHelper) {
    instance.problemReportHelper = problemReportHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(MoreFragment instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  /**
   * onCreate uses this field right after injection to create the product manager, so it must be
   * filled by then.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.productManagerFactory")
  public static void injectProductManagerFactory(MoreFragment instance,
      ProductManagerFactory productManagerFactory) {
    instance.productManagerFactory = productManagerFactory;
  }

  /**
   * The parameter is spelled uiStatusApi while the field is uiStatusAPI; the assignment targets
   * the field, which isReady is later called on.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.MoreFragment.uiStatusAPI")
  public static void injectUiStatusApi(MoreFragment instance, StatusApi uiStatusApi) {
    instance.uiStatusAPI = uiStatusApi;
  }
}
