/*
 * Dagger factory that builds WifiPrivacyController in two steps: newInstance calls the constructor
 * with seven dependencies, then get sets ssidPrefs through the members injector. The factory
 * caches nothing, so each get call reads every provider and returns a new controller.
 */
package app.vpn.control;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.AgentSettings;
import app.cache.file.ConnectionInfoManager;
import app.net.connection.AddressResolver;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class WifiPrivacyControllerFactory implements Factory<WifiPrivacyController> {
  public final Provider<Context> contextProvider;

  /**
   * Supplies the AddressResolver passed second to the constructor.
   */
  public final Provider<AddressResolver> quotaProvider;

  /**
   * Supplies the SettingsStore2 passed third to the constructor.
   */
  public final Provider<SettingsStore2> stateProvider;

  /**
   * Supplies the ConnectionInfoManager passed fourth to the constructor.
   */
  public final Provider<ConnectionInfoManager> settingsProvider;

  public final Provider<DataCompressionProxyManager> managerProvider;

  /**
   * Supplies the ConnectionGate passed sixth to the constructor.
   */
  public final Provider<ConnectionGate> prefsProvider;

  public final Provider<ManualModeController> helperProvider;

  /**
   * Not a constructor dependency; used only for the field injection that follows construction.
   */
  public final Provider<AgentSettings> ssidPrefsProvider;

  public WifiPrivacyControllerFactory(Provider<Context> contextProvider,
      Provider<AddressResolver> quotaProvider, Provider<SettingsStore2> stateProvider,
      Provider<ConnectionInfoManager> settingsProvider,
      Provider<DataCompressionProxyManager> managerProvider,
      Provider<ConnectionGate> prefsProvider, Provider<ManualModeController> helperProvider,
      Provider<AgentSettings> ssidPrefsProvider) {
    this.contextProvider = contextProvider;
    this.quotaProvider = quotaProvider;
    this.stateProvider = stateProvider;
    this.settingsProvider = settingsProvider;
    this.managerProvider = managerProvider;
    this.prefsProvider = prefsProvider;
    this.helperProvider = helperProvider;
    this.ssidPrefsProvider = ssidPrefsProvider;
  }

  @Override
  public WifiPrivacyController get() {
    // Arguments must follow the constructor order (context, resolver, store, manager, proxy
    // manager, gate, controller); the provider names do not match their types, so match by type
    // when editing.
    WifiPrivacyController instance = newInstance(contextProvider.get(), quotaProvider.get(), stateProvider.get(), settingsProvider.get(), managerProvider.get(), prefsProvider.get(), helperProvider.get());
    // ssidPrefs is set only after construction, so the constructor cannot rely on it.
    WifiPrivacyControllerMembersInjector.injectSsidPrefs(instance, ssidPrefsProvider.get());
    return instance;
  }

  /**
   * Stores the providers without calling any of them; nothing is built until get.
   */
  public static WifiPrivacyControllerFactory create(Provider<Context> contextProvider,
      Provider<AddressResolver> quotaProvider, Provider<SettingsStore2> stateProvider,
      Provider<ConnectionInfoManager> settingsProvider,
      Provider<DataCompressionProxyManager> managerProvider,
      Provider<ConnectionGate> prefsProvider, Provider<ManualModeController> helperProvider,
      Provider<AgentSettings> ssidPrefsProvider) {
    return new WifiPrivacyControllerFactory(contextProvider, quotaProvider, stateProvider, settingsProvider, managerProvider, prefsProvider, helperProvider, ssidPrefsProvider);
  }

  /**
   * Constructs without field injection, so ssidPrefs stays null unless the caller injects it.
   */
  public static WifiPrivacyController newInstance(Context ctx, AddressResolver resolver,
      SettingsStore2 store, ConnectionInfoManager manager,
      DataCompressionProxyManager proxyManager, ConnectionGate gate,
      ManualModeController controller) {
    return new WifiPrivacyController(ctx, resolver, store, manager, proxyManager, gate, controller);
  }
}
