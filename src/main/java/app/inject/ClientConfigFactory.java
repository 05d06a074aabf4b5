/*
 * Dagger factory that builds a ListenerRegistry from a SettingsStore2 through
 * BaseModule.provideEventNotificationRegistry. get() resolves the prefs provider on each call and
 * hands the result to the static proxy, which rejects a null return from the module.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ListenerRegistry;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * The Singleton scope is recorded here only as metadata: this factory builds a new registry on
 * every get(), and reuse of one instance depends on how the component wraps the factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ClientConfigFactory implements Factory<ListenerRegistry> {
  public final BaseModule module;

  public final Provider<SettingsStore2> prefsProvider;

  public ClientConfigFactory(BaseModule module, Provider<SettingsStore2> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ListenerRegistry get() {
    return proxyProvideEventNotificationRegistry(module, prefsProvider.get());
  }

  public static ClientConfigFactory create(
      BaseModule module, Provider<SettingsStore2> prefsProvider) {
    return new ClientConfigFactory(module, prefsProvider);
  }

  public static ListenerRegistry proxyProvideEventNotificationRegistry(
      BaseModule instance, SettingsStore2 prefs) {
    // If provideEventNotificationRegistry returns null, this throws a NullPointerException, so
    // callers never receive a null registry.
    return Preconditions.checkNotNullFromProvides(instance.provideEventNotificationRegistry(prefs));
  }
}
