/*
 * Dagger members injector for UpgradeNotificationPublisher: each injectMembers call takes one
 * StateHandler from the provider and stores it in the instance's upgradeReminderSchedulerAPI field
 * through the public static setter, which generated component code can also call directly.
 */
package app.foreground;

import com.velledex.util.UpgradeNotificationPublisher;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.StateHandler;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class UpgradeNotificationPublisherMembersInjector implements
    MembersInjector<UpgradeNotificationPublisher> {
  private final Provider<StateHandler> upgradeReminderSchedulerAPIProvider;

  public UpgradeNotificationPublisherMembersInjector(
      Provider<StateHandler> upgradeReminderSchedulerAPIProvider) {
    this.upgradeReminderSchedulerAPIProvider = upgradeReminderSchedulerAPIProvider;
  }

  @Override
  public void injectMembers(UpgradeNotificationPublisher instance) {
    injectUpgradeReminderSchedulerAPI(instance, upgradeReminderSchedulerAPIProvider.get());
  }

  /**
   * The annotation records the target field for Dagger; the setter assigns it without a null
   * check.
   */
  @InjectedFieldSignature("com.velledex.util.UpgradeNotificationPublisher.upgradeReminderSchedulerAPI")
  public static void injectUpgradeReminderSchedulerAPI(UpgradeNotificationPublisher instance,
      StateHandler upgradeReminderSchedulerAPI) {
    instance.upgradeReminderSchedulerAPI = upgradeReminderSchedulerAPI;
  }
}
