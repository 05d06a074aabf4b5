/*
 * Dagger members injector for SurveyNotificationPublisher: injectMembers takes one UiHelper and
 * one TrialScheduler from its providers and writes them into the instance's uiHelper and
 * trialSurveyReminderScheduler fields through public static setters. Generated component code can
 * call the setters directly, so injection does not need an injector instance.
 */
package app.foreground;

import com.velledex.util.SurveyNotificationPublisher;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.TrialScheduler;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class SurveyNotificationPublisherMembersInjector implements MembersInjector<SurveyNotificationPublisher> {
  private final Provider<UiHelper> uiHelperProvider;

  private final Provider<TrialScheduler> trialSurveyReminderSchedulerProvider;

  public SurveyNotificationPublisherMembersInjector(Provider<UiHelper> uiHelperProvider,
      Provider<TrialScheduler> trialSurveyReminderSchedulerProvider) {
    this.uiHelperProvider = uiHelperProvider;
    this.trialSurveyReminderSchedulerProvider = trialSurveyReminderSchedulerProvider;
  }

  @Override
  public void injectMembers(SurveyNotificationPublisher instance) {
    // The UiHelper is resolved first, then the scheduler; both get() calls repeat on every
    // injectMembers call, so one injector can fill many publishers.
    injectUiHelper(instance, uiHelperProvider.get());
    injectTrialSurveyReminderScheduler(instance, trialSurveyReminderSchedulerProvider.get());
  }

  @InjectedFieldSignature("com.velledex.util.SurveyNotificationPublisher.uiHelper")
  public static void injectUiHelper(SurveyNotificationPublisher instance, UiHelper uiHelper) {
    instance.uiHelper = uiHelper;
  }

  /**
   * The setter assigns the field directly with no null check, so a null scheduler from the
   * provider is stored as is.
   */
  @InjectedFieldSignature("com.velledex.util.SurveyNotificationPublisher.trialSurveyReminderScheduler")
  public static void injectTrialSurveyReminderScheduler(SurveyNotificationPublisher instance,
      TrialScheduler trialSurveyReminderScheduler) {
    instance.trialSurveyReminderScheduler = trialSurveyReminderScheduler;
  }
}
