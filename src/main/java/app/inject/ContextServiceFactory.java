package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ListenerRegistry;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.VpnBase;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * Singleton-scoped binding: one SimRestrictionListener built from context, settings, listener
 * registry and VPN base.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ContextServiceFactory implements Factory<SimRestrictionListener> {
  public final BaseModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public final Provider<ListenerRegistry> deviceProvider;

  public final Provider<VpnBase> sessionProvider;

  public ContextServiceFactory(
      BaseModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<ListenerRegistry> deviceProvider,
      Provider<VpnBase> sessionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.deviceProvider = deviceProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public SimRestrictionListener get() {
    // The four providers are resolved on each call; the singleton scope keeps this from running
    // more than once per graph.
    return proxyProvideContextService(
        module,
        contextProvider.get(),
        prefsProvider.get(),
        deviceProvider.get(),
        sessionProvider.get());
  }

  public static ContextServiceFactory create(
      BaseModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<ListenerRegistry> deviceProvider,
      Provider<VpnBase> sessionProvider) {
    return new ContextServiceFactory(
        module, contextProvider, prefsProvider, deviceProvider, sessionProvider);
  }

  /**
   * Forwards to provideSimRestrictionNotifier; the returned listener must be non-null or the
   * provides check fails.
   */
  public static SimRestrictionListener proxyProvideContextService(
      BaseModule instance,
      Context context,
      SettingsStore2 settingsStore,
      ListenerRegistry listenerRegistry,
      VpnBase vpnBase) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideSimRestrictionNotifier(context, settingsStore, listenerRegistry, vpnBase));
  }
}
