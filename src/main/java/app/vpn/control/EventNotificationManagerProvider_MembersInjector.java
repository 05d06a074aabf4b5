/*
 * Dagger's generated field injector for EventNotificationManagerProvider: it holds a Provider for
 * each of four dependencies and, on injectMembers, assigns one instance from each into the
 * matching field. The static inject methods each set a single field, named in their
 * InjectedFieldSignature, and being public static they can set one field without a Provider.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.EventNotificationManagerProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.cache.engine.IdResolver;
import app.fenranix.notify.UidFilter;
import app.fenranix.notify.PendingNotifications;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EventNotificationManagerProvider_MembersInjector implements MembersInjector<EventNotificationManagerProvider> {
  // Parameter names differ from the target fields: this one feeds fenraNixNotificationFilter, and
  // the acknowledger feeds fenraNixNotificationTracker.
  private final Provider<UidFilter> trafficPolicyProvider;

  private final Provider<PendingNotifications> acknowledgerProvider;

  private final Provider<ListenerRegistry> eventRegistryProvider;

  private final Provider<IdResolver> uidResolverProvider;

  // Providers are only stored here; nothing is fetched until injectMembers runs.
  public EventNotificationManagerProvider_MembersInjector(
      Provider<UidFilter> trafficPolicyProvider, Provider<PendingNotifications> acknowledgerProvider,
      Provider<ListenerRegistry> eventRegistryProvider, Provider<IdResolver> uidResolverProvider) {
    this.trafficPolicyProvider = trafficPolicyProvider;
    this.acknowledgerProvider = acknowledgerProvider;
    this.eventRegistryProvider = eventRegistryProvider;
    this.uidResolverProvider = uidResolverProvider;
  }

  @Override
  public void injectMembers(EventNotificationManagerProvider instance) {
    // get is called on every Provider each time injectMembers runs, in this fixed order; whether a
    // call returns a shared or a new instance depends on each binding.
    injectTrafficPolicy(instance, trafficPolicyProvider.get());
    injectAcknowledger(instance, acknowledgerProvider.get());
    injectEventRegistry(instance, eventRegistryProvider.get());
    injectUidResolver(instance, uidResolverProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.EventNotificationManagerProvider.fenraNixNotificationFilter")
  public static void injectTrafficPolicy(EventNotificationManagerProvider instance,
      UidFilter trafficPolicy) {
    instance.fenraNixNotificationFilter = trafficPolicy;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.EventNotificationManagerProvider.fenraNixNotificationTracker")
  public static void injectAcknowledger(EventNotificationManagerProvider instance,
      PendingNotifications acknowledger) {
    instance.fenraNixNotificationTracker = acknowledger;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.EventNotificationManagerProvider.eventNotificationRegistry")
  public static void injectEventRegistry(EventNotificationManagerProvider instance,
      ListenerRegistry eventRegistry) {
    // The ListenerRegistry set here is the same type FenraNixHandler reads its notification
    // destinations from.
    instance.eventNotificationRegistry = eventRegistry;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.EventNotificationManagerProvider.uidResolver")
  public static void injectUidResolver(EventNotificationManagerProvider instance,
      IdResolver uidResolver) {
    instance.uidResolver = uidResolver;
  }
}
