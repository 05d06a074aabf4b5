/*
 * Sets thirteen fields of an existing CaptivePortalCheckTaskService from thirteen javax.inject
 * providers, as a Dagger MembersInjector. The providers are captured once, through create or the
 * constructor. Each injectMembers call then asks every provider for a value and hands it to a
 * static inject method that assigns one field. The static methods can also be called alone to set
 * a single field, and each carries an InjectedFieldSignature naming the field it writes. The
 * instance must already be constructed: nothing here creates it or calls anything on it besides
 * field writes.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyController;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * Fills CaptivePortalCheckTaskService fields from providers.
 */
@DaggerGenerated
@QualifierMetadata
public final class CaptivePortalCheckTaskServiceMembersInjector implements MembersInjector<CaptivePortalCheckTaskService> {
  /**
   * Providers are held unresolved, so building the injector creates none of the dependencies. Each
   * provider's get() runs once for every instance passed to injectMembers.
   */
  private final Provider<ProxyController> proxyPlatformProvider;

  private final Provider<ConnectionManager> pathManagerProvider;

  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<PrivacyToggle> platformRestrictionsProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<AgentSettings> ssidPreferencesProvider;

  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

  private final Provider<DcpLauncher> dcpLauncherProvider;

  private final Provider<VpnController> authManagerProvider;

  private final Provider<ProtectionService> serviceManagerStateProvider;

  private final Provider<DaoRegistry> dataUsageFactoryProvider;

  /**
   * Stores the providers as they arrive. All thirteen Provider type arguments differ, so passing
   * two of them in swapped positions fails to compile instead of filling the wrong field.
   */
  public CaptivePortalCheckTaskServiceMembersInjector(Provider<ProxyController> proxyPlatformProvider,
      Provider<ConnectionManager> pathManagerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider, Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider, Provider<EventBus> eventBusProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<AgentSettings> ssidPreferencesProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
      Provider<DcpLauncher> dcpLauncherProvider, Provider<VpnController> authManagerProvider,
      Provider<ProtectionService> serviceManagerStateProvider, Provider<DaoRegistry> dataUsageFactoryProvider) {
    this.proxyPlatformProvider = proxyPlatformProvider;
    this.pathManagerProvider = pathManagerProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.eventBusProvider = eventBusProvider;
    this.clientContextProvider = clientContextProvider;
    this.ssidPreferencesProvider = ssidPreferencesProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    this.dcpLauncherProvider = dcpLauncherProvider;
    this.authManagerProvider = authManagerProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.dataUsageFactoryProvider = dataUsageFactoryProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor. It only forwards to the
   * constructor, so either path yields an equivalent injector; keep both parameter lists aligned
   * if a dependency is added.
   */
  public static MembersInjector<CaptivePortalCheckTaskService> create(
      Provider<ProxyController> proxyPlatformProvider, Provider<ConnectionManager> pathManagerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider, Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider, Provider<EventBus> eventBusProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<AgentSettings> ssidPreferencesProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
      Provider<DcpLauncher> dcpLauncherProvider, Provider<VpnController> authManagerProvider,
      Provider<ProtectionService> serviceManagerStateProvider, Provider<DaoRegistry> dataUsageFactoryProvider) {
    return new CaptivePortalCheckTaskServiceMembersInjector(proxyPlatformProvider, pathManagerProvider,
        cacheEngineContextProvider, moboSharedPrefsProvider, platformRestrictionsProvider, eventBusProvider,
        clientContextProvider, ssidPreferencesProvider, connectionDetailsManagerProvider, dcpLauncherProvider,
        authManagerProvider, serviceManagerStateProvider, dataUsageFactoryProvider);
  }

  /**
   * Resolves and assigns fields one at a time in constructor order, proxyPlatform first and
   * dataUsageFactory last. If a provider's get() throws, the fields already written stay set and
   * the later ones keep their previous values. A null instance throws NullPointerException at the
   * first assignment, after proxyPlatformProvider.get() has already run.
   */
  public void injectMembers(CaptivePortalCheckTaskService instance) {
    injectProxyPlatform(instance, this.proxyPlatformProvider.get());
    injectPathManager(instance, this.pathManagerProvider.get());
    injectCacheEngineContext(instance, this.cacheEngineContextProvider.get());
    injectMoboSharedPrefs(instance, this.moboSharedPrefsProvider.get());
    injectPlatformRestrictions(instance, this.platformRestrictionsProvider.get());
    injectEventBus(instance, this.eventBusProvider.get());
    injectClientContext(instance, this.clientContextProvider.get());
    injectSsidPreferences(instance, this.ssidPreferencesProvider.get());
    injectConnectionDetailsManager(instance, this.connectionDetailsManagerProvider.get());
    injectDcpLauncher(instance, this.dcpLauncherProvider.get());
    injectAuthManager(instance, this.authManagerProvider.get());
    injectServiceManagerState(instance, this.serviceManagerStateProvider.get());
    injectDataUsageFactory(instance, this.dataUsageFactoryProvider.get());
  }

  /**
   * The static methods are declared in a different order from the one injectMembers calls them in.
   * Only the call order inside injectMembers decides when each field is set.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.ssidPreferences")
  public static void injectSsidPreferences(CaptivePortalCheckTaskService instance, AgentSettings ssidPreferences) {
    // Direct field write to a class in another package, so ssidPreferences must be public for this
    // to compile. A null argument is stored as given.
    instance.ssidPreferences = ssidPreferences;
  }

  /**
   * The ProtectionService value lands in serviceManagerState, the twelfth field injectMembers
   * sets.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.serviceManagerState")
  public static void injectServiceManagerState(CaptivePortalCheckTaskService instance,
      ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * proxyPlatform is the first field injectMembers sets, so it is already written when any later
   * provider throws.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.proxyPlatform")
  public static void injectProxyPlatform(CaptivePortalCheckTaskService instance, ProxyController proxyPlatform) {
    instance.proxyPlatform = proxyPlatform;
  }

  /**
   * The SettingsStore2 value, fourth in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(CaptivePortalCheckTaskService instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  /**
   * pathManager is second in the injection order, right after proxyPlatform.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.pathManager")
  public static void injectPathManager(CaptivePortalCheckTaskService instance, ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.eventBus")
  public static void injectEventBus(CaptivePortalCheckTaskService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * The PrivacyToggle value is stored in platformRestrictions, fifth in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.platformRestrictions")
  public static void injectPlatformRestrictions(CaptivePortalCheckTaskService instance,
      PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.clientContext")
  public static void injectClientContext(CaptivePortalCheckTaskService instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * The AbstractConnectionManager value, ninth in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.connectionDetailsManager")
  public static void injectConnectionDetailsManager(CaptivePortalCheckTaskService instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  /**
   * The DcpLauncher is tenth in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.dcpLauncher")
  public static void injectDcpLauncher(CaptivePortalCheckTaskService instance, DcpLauncher dcpLauncher) {
    instance.dcpLauncher = dcpLauncher;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.authManager")
  public static void injectAuthManager(CaptivePortalCheckTaskService instance, VpnController authManager) {
    instance.authManager = authManager;
  }

  /**
   * The ConnectionInfoManager value is stored in cacheEngineContext, third in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.cacheEngineContext")
  public static void injectCacheEngineContext(CaptivePortalCheckTaskService instance,
      ConnectionInfoManager cacheEngineContext) {
    instance.cacheEngineContext = cacheEngineContext;
  }

  /**
   * dataUsageFactory is the last field written; once it is set, every field handled by this
   * injector has been assigned.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.CaptivePortalCheckTaskService.dataUsageFactory")
  public static void injectDataUsageFactory(CaptivePortalCheckTaskService instance, DaoRegistry dataUsageFactory) {
    instance.dataUsageFactory = dataUsageFactory;
  }
}
