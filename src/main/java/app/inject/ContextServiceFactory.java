/*
 * Dagger factory that builds a SimRestrictionListener from four dependencies through
 * BaseModule.provideSimRestrictionNotifier. The constructor stores one module and four providers.
 * get() resolves the providers in the order context, settings store, listener registry, VPN base,
 * and passes them to the static proxy. The proxy rejects a null result from the module.
 */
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

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ContextServiceFactory implements Factory<SimRestrictionListener> {
  public final BaseModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsStore2Provider;

  public final Provider<ListenerRegistry> listenerRegistryProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public ContextServiceFactory(
      BaseModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<ListenerRegistry> listenerRegistryProvider,
      Provider<VpnBase> vpnBaseProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsStore2Provider = settingsStore2Provider;
    this.listenerRegistryProvider = listenerRegistryProvider;
    this.vpnBaseProvider = vpnBaseProvider;
  }

  /**
   * The providers are resolved one after another before the module is called. If any provider
   * throws, the module method is never reached and nothing is built.
   */
  @Override
  public SimRestrictionListener get() {
    return proxyProvideContextService(
        module,
        contextProvider.get(),
        settingsStore2Provider.get(),
        listenerRegistryProvider.get(),
        vpnBaseProvider.get());
  }

  public static ContextServiceFactory create(
      BaseModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<ListenerRegistry> listenerRegistryProvider,
      Provider<VpnBase> vpnBaseProvider) {
    return new ContextServiceFactory(
        module, contextProvider, settingsStore2Provider, listenerRegistryProvider, vpnBaseProvider);
  }

  /**
   * The argument order here must match provideSimRestrictionNotifier: context, settings store,
   * listener registry, VPN base. A null return throws a NullPointerException instead of reaching
   * an injection site.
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
