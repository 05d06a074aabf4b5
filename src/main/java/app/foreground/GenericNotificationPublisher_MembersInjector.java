/*
 * Dagger-generated member injector that fills the genericReminderSchedulerAPI field of
 * GenericNotificationPublisher. injectMembers asks the provider for a Controller on each call and
 * hands it to the static setter, which assigns the field directly. Because this injector lives in
 * another package, that field has to be public.
 */
package app.foreground;

import app.settings.Controller;

import com.velledex.util.GenericNotificationPublisher;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GenericNotificationPublisher_MembersInjector implements MembersInjector<GenericNotificationPublisher> {
  private final Provider<Controller> genericReminderSchedulerAPIProvider;

  public GenericNotificationPublisher_MembersInjector(
      Provider<Controller> genericReminderSchedulerAPIProvider) {
    this.genericReminderSchedulerAPIProvider = genericReminderSchedulerAPIProvider;
  }

  @Override
  public void injectMembers(GenericNotificationPublisher instance) {
    // Calling get on each injection leaves it to the provider's scope whether instances are
    // shared.
    injectGenericReminderSchedulerAPI(instance, genericReminderSchedulerAPIProvider.get());
  }

  @InjectedFieldSignature("com.velledex.util.GenericNotificationPublisher.genericReminderSchedulerAPI")
  public static void injectGenericReminderSchedulerAPI(GenericNotificationPublisher instance,
      Controller genericReminderSchedulerAPI) {
    instance.genericReminderSchedulerAPI = genericReminderSchedulerAPI;
  }
}
