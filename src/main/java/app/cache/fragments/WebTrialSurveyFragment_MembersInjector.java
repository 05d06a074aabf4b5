/*
 * Assigns the four injected fields of WebTrialSurveyFragment from providers given at construction.
 * Each injectMembers call invokes get() once on every provider and passes the value to the
 * matching static setter, in a fixed order. The static setters can also be called alone to set one
 * field.
 */
package app.cache.fragments;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.settings.TrialScheduler;
import app.billing.product.DeviceInfo;

@DaggerGenerated
@QualifierMetadata
public final class WebTrialSurveyFragment_MembersInjector
    implements MembersInjector<WebTrialSurveyFragment> {
  /**
   * Every call fetches values from all four providers and overwrites the fields, so repeated
   * injection replaces the earlier instances whenever the providers return new ones.
   */
  @Override
  public void injectMembers(WebTrialSurveyFragment instance) {
    injectSharedPrefs(instance, this.sharedPrefsProvider.get());
    injectClientContext(instance, this.clientContextProvider.get());
    injectTrialUtils(instance, this.trialUtilsProvider.get());
    injectSurveyReminderScheduler(instance, this.surveyReminderSchedulerProvider.get());
  }

  /**
   * One provider per field, stored unchanged by the constructor.
   */
  private final Provider<SettingsStore2> sharedPrefsProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<TrialManager2> trialUtilsProvider;

  private final Provider<TrialScheduler> surveyReminderSchedulerProvider;

  /**
   * Providers are only stored here; nothing is requested from them until injectMembers runs.
   */
  public WebTrialSurveyFragment_MembersInjector(
      Provider<SettingsStore2> sharedPrefsProvider,
      Provider<DeviceInfo> clientContextProvider, Provider<TrialManager2> trialUtilsProvider,
      Provider<TrialScheduler> surveyReminderSchedulerProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.clientContextProvider = clientContextProvider;
    this.trialUtilsProvider = trialUtilsProvider;
    this.surveyReminderSchedulerProvider = surveyReminderSchedulerProvider;
  }

  /**
   * Writes the public field directly; each setter touches only its own field.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.WebTrialSurveyFragment.melvinorSharedPrefs")
  public static void injectSharedPrefs(WebTrialSurveyFragment instance,
      SettingsStore2 sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.WebTrialSurveyFragment.clientContext")
  public static void injectClientContext(WebTrialSurveyFragment instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.fragments.WebTrialSurveyFragment.trialUtils")
  public static void injectTrialUtils(WebTrialSurveyFragment instance,
      TrialManager2 trialUtils) {
    instance.trialUtils = trialUtils;
  }

  /**
   * Fills the scheduler that onCreateView uses to schedule survey reminders.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.WebTrialSurveyFragment.surveyReminderScheduler")
  public static void injectSurveyReminderScheduler(WebTrialSurveyFragment instance,
      TrialScheduler surveyReminderScheduler) {
    instance.surveyReminderScheduler = surveyReminderScheduler;
  }
}
