/*
 * Fills five injected fields of a HelpActivity, each from its own provider, by calling one static
 * setter per field in a fixed order within injectMembers.
 */
package app.support;

import com.velledex.cacheengine.app.misc.HelpActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.api.ProblemReportHost;
import app.store.api.StoreManager;

@DaggerGenerated
@QualifierMetadata
public final class HelpActivityMembersInjector implements MembersInjector<HelpActivity> {
  @Override
  public void injectMembers(HelpActivity instance) {
    // Each get() is called afresh on every injection. A provider that throws leaves the later
    // fields, down to uiHelper, unassigned.
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectProblemReportHelper(instance, problemReportHelperProvider.get());
    injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.HelpActivity.objectStoreManager")
  public static void injectObjectStoreManager(HelpActivity instance,
      StoreManager objectStoreManager) {
    // HelpActivity sits in another package, so this and the other setters compile only against
    // public fields.
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.HelpActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(HelpActivity instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.HelpActivity.problemReportHelper")
  public static void injectProblemReportHelper(HelpActivity instance,
      ProblemReportHost problemReportHelper) {
    // Takes a ProblemReportHost, the same type ProblemReportSharer passes on to build its report
    // zip.
    instance.problemReportHelper = problemReportHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.HelpActivity.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(HelpActivity instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.HelpActivity.uiHelper")
  public static void injectUiHelper(HelpActivity instance, VpnBase uiHelper) {
    // The field named uiHelper holds a VpnBase, as bound by uiHelperProvider.
    instance.uiHelper = uiHelper;
  }

  /**
   * Held for the injector's whole life and queried only inside injectMembers.
   */
  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<ProblemReportHost> problemReportHelperProvider;

  private final Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider;

  private final Provider<VpnBase> uiHelperProvider;

  /**
   * Only stores the providers; calling none here keeps construction free of side effects from the
   * bindings.
   */
  public HelpActivityMembersInjector(Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<ProblemReportHost> problemReportHelperProvider,
      Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider,
      Provider<VpnBase> uiHelperProvider) {
      super();

      this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.problemReportHelperProvider = problemReportHelperProvider;
    this.problemReporterSubmitterProvider = problemReporterSubmitterProvider;
    this.uiHelperProvider = uiHelperProvider;
  }
}
