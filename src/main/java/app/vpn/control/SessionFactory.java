/*
 * Dagger factory that builds a ProxyController2 from nine providers. get pulls one value from each
 * provider and hands them to provideInstance, which calls the ProxyController2 constructor. The
 * factory caches nothing, so every get call creates a new controller. create is a static
 * alternative to the constructor that takes the same providers.
 */
package app.vpn.control;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;

import app.api.AgentSettings;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.net.connection.AddressResolver;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SessionFactory implements Factory<ProxyController2> {
  /**
   * Each provider field is final and is read only by get, once per call.
   */
  public final Provider<Context> contextProvider;

  public final Provider<ConnectionInfoManager> engineProvider;

  public final Provider<SettingsStore2> stateProvider;

  public final Provider<DataCompressionProxyManager> proxyManagerProvider;

  public final Provider<ConnectionGate> vpnProvider;

  public final Provider<AddressResolver> deviceProvider;

  public final Provider<AgentSettings> configProvider;

  public final Provider<ManualModeController> platformProvider;

  public final Provider<FeatureManager> prefsProvider;

  /**
   * Stores each provider without calling it, so no dependency is resolved until get runs.
   */
  public SessionFactory(Provider<Context> contextProvider,
      Provider<ConnectionInfoManager> engineProvider, Provider<SettingsStore2> stateProvider,
      Provider<DataCompressionProxyManager> proxyManagerProvider,
      Provider<ConnectionGate> vpnProvider, Provider<AddressResolver> deviceProvider,
      Provider<AgentSettings> configProvider, Provider<ManualModeController> platformProvider,
      Provider<FeatureManager> prefsProvider) {
    this.contextProvider = contextProvider;
    this.engineProvider = engineProvider;
    this.stateProvider = stateProvider;
    this.proxyManagerProvider = proxyManagerProvider;
    this.vpnProvider = vpnProvider;
    this.deviceProvider = deviceProvider;
    this.configProvider = configProvider;
    this.platformProvider = platformProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProxyController2 get() {
    // Each provider is queried once per call, in the order context, engine, state, proxyManager,
    // vpn, device, config, platform, prefs. This order must match provideInstance's parameters.
    return provideInstance(contextProvider.get(), engineProvider.get(), stateProvider.get(), proxyManagerProvider.get(), vpnProvider.get(), deviceProvider.get(), configProvider.get(), platformProvider.get(), prefsProvider.get());
  }

  public static SessionFactory create(Provider<Context> contextProvider,
      Provider<ConnectionInfoManager> engineProvider, Provider<SettingsStore2> stateProvider,
      Provider<DataCompressionProxyManager> proxyManagerProvider,
      Provider<ConnectionGate> vpnProvider, Provider<AddressResolver> deviceProvider,
      Provider<AgentSettings> configProvider, Provider<ManualModeController> platformProvider,
      Provider<FeatureManager> prefsProvider) {
    // Same as calling the constructor; no provider is called here.
    return new SessionFactory(contextProvider, engineProvider, stateProvider, proxyManagerProvider, vpnProvider, deviceProvider, configProvider, platformProvider, prefsProvider);
  }

  public static ProxyController2 provideInstance(Context context,
      ConnectionInfoManager engine, SettingsStore2 state,
      DataCompressionProxyManager proxyManager, ConnectionGate vpn, AddressResolver device,
      AgentSettings config, ManualModeController platform, FeatureManager prefs) {
    // Static, so callers that already hold plain values can build a controller without providers.
    return new ProxyController2(context, engine, state, proxyManager, vpn, device, config, platform, prefs);
  }
}
