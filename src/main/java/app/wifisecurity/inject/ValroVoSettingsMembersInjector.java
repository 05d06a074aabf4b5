/*
 * Fills 28 fields of ValroVoSettings, one from each provider held here. The constructor stores the
 * providers. injectMembers pulls one value from each provider and passes it to a static setter,
 * and each setter makes a single assignment. The field that receives a value is the one assigned
 * in the setter body, and the provider comments below name it, because it often differs from the
 * name in the setter's InjectedFieldSignature.
 */
package app.wifisecurity.inject;

import com.velledex.cacheengine.app.wifisecurity.ValroVoSettings;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.AgentSettings;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.billing.core.ProductManagerFactory;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ConnectionMonitor;
import app.core.wifi.WifiProtectionManager;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.net.connection.ProxyController;
import app.permission.HandlerProvider;
import app.settings.ConnectionGate;
import app.settings.Controller;
import app.settings.SettingsStore2;
import app.reminder.UpgradeReminderScheduler;
import app.store.api.StoreManager;
import app.vpn.control.ManualModeController;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.VpnBase;

/**
 * Injects every member of ValroVoSettings from its own Provider, one provider per field, in the
 * order the constructor receives them.
 */
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ValroVoSettingsMembersInjector implements MembersInjector<ValroVoSettings> {
  // Each Provider here is asked for a value once per injectMembers call, so whether
  // ValroVoSettings shares an instance with other objects depends on how that provider is
  // scoped, not on this class.
  private final Provider<EventBus> eventBusProvider;

  // Fetched second; its HandlerProvider ends up in layoutReader.
  private final Provider<HandlerProvider> permResultHandlerFactoryProvider;

  // Fetched third; its DeviceInfo ends up in activityRouter, the type UnsecuredWifiNetworkActivity
  // keeps in clientContext.
  private final Provider<DeviceInfo> clientContextProvider;

  // Fetched fourth; its ProductManagerFactory ends up in billingManager.
  private final Provider<ProductManagerFactory> productManagerFactoryProvider;

  // Fetched fifth; its ConnectionManager ends up in accountManager.
  private final Provider<ConnectionManager> pathManagerProvider;

  // Fetched sixth; its ConnectionInfoManager ends up in clientInfoProvider.
  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

  // Fetched seventh; its WifiProtectionManager ends up in wifiProtection.
  private final Provider<WifiProtectionManager> wifiProtectionProvider;

  // Fetched eighth; its FeatureManager ends up in bondOptimizePrefs.
  private final Provider<FeatureManager> featureManagerProvider;

  // Fetched ninth; its AbstractConnectionManager ends up in connectionMonitor. Don't confuse it
  // with connectionDetailsManagerProvider, whose ConnectionMonitor goes to styleHelper.
  private final Provider<AbstractConnectionManager> connDetailsManagerProvider;

  // Fetched tenth; its SettingsStore2 ends up in preferences, not in a field named
  // moboSharedPrefs.
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  // Fetched eleventh; its AgentSettings ends up in ssidPrefs.
  private final Provider<AgentSettings> ssidPrefsProvider;

  // Fetched twelfth; its VpnBase ends up in licenseRefresher.
  private final Provider<VpnBase> uiHelperProvider;

  // Fetched thirteenth; its DaoRegistry ends up in cacheDatabase.
  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  // Fetched fourteenth; its ConnectionGate ends up in featureFlags.
  private final Provider<ConnectionGate> effectiveOptimizationLevelProvider;

  // Fetched fifteenth; its Controller ends up in brandingConfig.
  private final Provider<Controller> genericReminderSchedulerProvider;

  // Fetched sixteenth; its UpgradeReminderScheduler ends up in eventTracker.
  private final Provider<UpgradeReminderScheduler> upgradeReminderSchedulerProvider;

  // Fetched seventeenth; its ConnectionMonitor ends up in styleHelper.
  private final Provider<ConnectionMonitor> connectionDetailsManagerProvider;

  // Fetched eighteenth; its CacheUsageInfo ends up in deviceInfo. Don't confuse it with
  // cacheUsageProvider, whose CacheManager goes to connectivityChecker.
  private final Provider<CacheUsageInfo> telephonyManagerProvider;

  // Fetched nineteenth; its SettingsDaoProvider ends up in connectionRepository.
  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  // Fetched twentieth; its ProxyController ends up in sessionStore.
  private final Provider<ProxyController> proxyPlatformProvider;

  // Fetched twenty-first; its ProtectionService ends up in analyticsTracker.
  private final Provider<ProtectionService> serviceManagerStateProvider;

  // Fetched twenty-second; its DcpCallbacks ends up in sessionStore2, a different field from
  // sessionStore.
  private final Provider<DcpCallbacks> dcpNotificationStateProvider;

  // Fetched twenty-third; its ManualModeController ends up in autoSecurePrefs.
  private final Provider<ManualModeController> manualProtectionManagerProvider;

  // Fetched twenty-fourth; its StoreManager ends up in networkClient.
  private final Provider<StoreManager> objectStoreManagerProvider;

  // Fetched twenty-fifth; its LicenseEventListener ends up in analytics.
  private final Provider<LicenseEventListener> androidAnalyticsManagerProvider;

  // Fetched twenty-sixth; its PrivacyToggle ends up in cacheHelper.
  private final Provider<PrivacyToggle> platformRestrictionsProvider;

  // Fetched twenty-seventh; its CacheManager ends up in connectivityChecker.
  private final Provider<CacheManager> cacheUsageProvider;

  // Fetched last; its SettingsControllerApi ends up in scanHelper.
  private final Provider<SettingsControllerApi> melvinorSharedPreferencesStoreListenerAPIProvider;

  // Stores the providers without calling any of them, so each dependency is first created or
  // looked up when injectMembers runs. Adding a dependency means a new parameter, field, setter
  // and injectMembers line, all kept in step.
  public ValroVoSettingsMembersInjector(Provider<EventBus> eventBusProvider,
      Provider<HandlerProvider> permResultHandlerFactoryProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProductManagerFactory> productManagerFactoryProvider,
      Provider<ConnectionManager> pathManagerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<WifiProtectionManager> wifiProtectionProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<AbstractConnectionManager> connDetailsManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider, Provider<AgentSettings> ssidPrefsProvider,
      Provider<VpnBase> uiHelperProvider, Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<ConnectionGate> effectiveOptimizationLevelProvider,
      Provider<Controller> genericReminderSchedulerProvider,
      Provider<UpgradeReminderScheduler> upgradeReminderSchedulerProvider,
      Provider<ConnectionMonitor> connectionDetailsManagerProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider,
      Provider<ProxyController> proxyPlatformProvider,
      Provider<ProtectionService> serviceManagerStateProvider,
      Provider<DcpCallbacks> dcpNotificationStateProvider,
      Provider<ManualModeController> manualProtectionManagerProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<LicenseEventListener> androidAnalyticsManagerProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsControllerApi> melvinorSharedPreferencesStoreListenerAPIProvider) {
    this.eventBusProvider = eventBusProvider;
    this.permResultHandlerFactoryProvider = permResultHandlerFactoryProvider;
    this.clientContextProvider = clientContextProvider;
    this.productManagerFactoryProvider = productManagerFactoryProvider;
    this.pathManagerProvider = pathManagerProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.wifiProtectionProvider = wifiProtectionProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.connDetailsManagerProvider = connDetailsManagerProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.ssidPrefsProvider = ssidPrefsProvider;
    this.uiHelperProvider = uiHelperProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.effectiveOptimizationLevelProvider = effectiveOptimizationLevelProvider;
    this.genericReminderSchedulerProvider = genericReminderSchedulerProvider;
    this.upgradeReminderSchedulerProvider = upgradeReminderSchedulerProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
    this.proxyPlatformProvider = proxyPlatformProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.dcpNotificationStateProvider = dcpNotificationStateProvider;
    this.manualProtectionManagerProvider = manualProtectionManagerProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.androidAnalyticsManagerProvider = androidAnalyticsManagerProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.melvinorSharedPreferencesStoreListenerAPIProvider = melvinorSharedPreferencesStoreListenerAPIProvider;
  }

  // Fetches and assigns one value per provider, 28 in all, from eventBus through to scanHelper. If
  // a provider's get() throws, the setters before it have already run and the instance stays
  // partly filled. Calling this again fetches fresh values and overwrites every field.
  @Override
  public void injectMembers(ValroVoSettings instance) {
    injectEventBus(instance, eventBusProvider.get());
    injectPermResultHandlerFactory(instance, permResultHandlerFactoryProvider.get());
    injectClientContext(instance, clientContextProvider.get());
    injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    injectPathManager(instance, pathManagerProvider.get());
    injectCacheEngineContext(instance, cacheEngineContextProvider.get());
    injectWifiProtection(instance, wifiProtectionProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectConnDetailsManager(instance, connDetailsManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectSsidPrefs(instance, ssidPrefsProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectEffectiveOptimizationLevel(instance, effectiveOptimizationLevelProvider.get());
    injectGenericReminderScheduler(instance, genericReminderSchedulerProvider.get());
    injectUpgradeReminderScheduler(instance, upgradeReminderSchedulerProvider.get());
    injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
    injectTelephonyManager(instance, telephonyManagerProvider.get());
    injectDomainBlacklistDataSourceFactory(instance, domainBlacklistDataSourceFactoryProvider.get());
    injectProxyPlatform(instance, proxyPlatformProvider.get());
    injectServiceManagerState(instance, serviceManagerStateProvider.get());
    injectDcpNotificationState(instance, dcpNotificationStateProvider.get());
    injectManualProtectionManager(instance, manualProtectionManagerProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectAndroidAnalyticsManager(instance, androidAnalyticsManagerProvider.get());
    injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectMelvinorSharedPreferencesStoreListenerAPI(instance, melvinorSharedPreferencesStoreListenerAPIProvider.get());
  }

  // Each setter here is public and static, so a single field can be set without an injector
  // instance. Each one is a bare assignment with no null check, and its annotation keeps the
  // injected member's qualified name.
  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.eventBus")
  public static void injectEventBus(ValroVoSettings instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.permResultHandlerFactory")
  public static void injectPermResultHandlerFactory(ValroVoSettings instance,
      HandlerProvider permResultHandlerFactory) {
    // The field written is layoutReader, so code reading permResultHandlerFactory on the instance
    // won't see this value.
    instance.layoutReader = permResultHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.clientContext")
  public static void injectClientContext(ValroVoSettings instance, DeviceInfo clientContext) {
    instance.activityRouter = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.productManagerFactory")
  public static void injectProductManagerFactory(ValroVoSettings instance,
      ProductManagerFactory productManagerFactory) {
    instance.billingManager = productManagerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.pathManager")
  public static void injectPathManager(ValroVoSettings instance, ConnectionManager pathManager) {
    // A ConnectionManager is stored here; AbstractConnectionManager values go to connectionMonitor
    // through injectConnDetailsManager.
    instance.accountManager = pathManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.cacheEngineContext")
  public static void injectCacheEngineContext(ValroVoSettings instance,
      ConnectionInfoManager cacheEngineContext) {
    instance.clientInfoProvider = cacheEngineContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.wifiProtection")
  public static void injectWifiProtection(ValroVoSettings instance,
      WifiProtectionManager wifiProtection) {
    instance.wifiProtection = wifiProtection;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.featureManager")
  public static void injectFeatureManager(ValroVoSettings instance,
      FeatureManager featureManager) {
    instance.bondOptimizePrefs = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.connDetailsManager")
  public static void injectConnDetailsManager(ValroVoSettings instance,
      AbstractConnectionManager connDetailsManager) {
    instance.connectionMonitor = connDetailsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.moboSharedPrefs")
  public static void injectMoboSharedPrefs(ValroVoSettings instance,
      SettingsStore2 moboSharedPrefs) {
    // The type written here is the one the other two injectors put into moboSharedPrefs.
    instance.preferences = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.ssidPrefs")
  public static void injectSsidPrefs(ValroVoSettings instance, AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.uiHelper")
  public static void injectUiHelper(ValroVoSettings instance, VpnBase uiHelper) {
    // The same VpnBase type fills uiHelper in the other two injectors.
    instance.licenseRefresher = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(ValroVoSettings instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.cacheDatabase = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.effectiveOptimizationLevel")
  public static void injectEffectiveOptimizationLevel(ValroVoSettings instance,
      ConnectionGate effectiveOptimizationLevel) {
    instance.featureFlags = effectiveOptimizationLevel;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.genericReminderScheduler")
  public static void injectGenericReminderScheduler(ValroVoSettings instance,
      Controller genericReminderScheduler) {
    instance.brandingConfig = genericReminderScheduler;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.upgradeReminderScheduler")
  public static void injectUpgradeReminderScheduler(ValroVoSettings instance,
      UpgradeReminderScheduler upgradeReminderScheduler) {
    instance.eventTracker = upgradeReminderScheduler;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.connectionDetailsManager")
  public static void injectConnectionDetailsManager(ValroVoSettings instance,
      ConnectionMonitor connectionDetailsManager) {
    // A ConnectionMonitor is stored in styleHelper, while the field named connectionMonitor takes
    // an AbstractConnectionManager.
    instance.styleHelper = connectionDetailsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.telephonyManager")
  public static void injectTelephonyManager(ValroVoSettings instance, CacheUsageInfo cacheUsage) {
    // The parameter name cacheUsage is local to this setter; it holds the CacheUsageInfo from
    // telephonyManagerProvider.
    instance.deviceInfo = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(ValroVoSettings instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.connectionRepository = domainBlacklistDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.proxyPlatform")
  public static void injectProxyPlatform(ValroVoSettings instance, ProxyController proxyPlatform) {
    instance.sessionStore = proxyPlatform;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.serviceManagerState")
  public static void injectServiceManagerState(ValroVoSettings instance,
      ProtectionService serviceManagerState) {
    instance.analyticsTracker = serviceManagerState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.dcpNotificationState")
  public static void injectDcpNotificationState(ValroVoSettings instance,
      DcpCallbacks dcpNotificationState) {
    // sessionStore2 takes DcpCallbacks, while sessionStore takes the ProxyController set just
    // before it.
    instance.sessionStore2 = dcpNotificationState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.manualProtectionManager")
  public static void injectManualProtectionManager(ValroVoSettings instance,
      ManualModeController manualProtectionManager) {
    instance.autoSecurePrefs = manualProtectionManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.objectStoreManager")
  public static void injectObjectStoreManager(ValroVoSettings instance,
      StoreManager objectStoreManager) {
    instance.networkClient = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.androidAnalyticsManager")
  public static void injectAndroidAnalyticsManager(ValroVoSettings instance,
      LicenseEventListener androidAnalyticsManager) {
    instance.analytics = androidAnalyticsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.platformRestrictions")
  public static void injectPlatformRestrictions(ValroVoSettings instance,
      PrivacyToggle platformRestrictions) {
    instance.cacheHelper = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.cacheUsage")
  public static void injectCacheUsage(ValroVoSettings instance, CacheManager cacheUsage) {
    instance.connectivityChecker = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.ValroVoSettings.melvinorSharedPreferencesStoreListenerAPI")
  public static void injectMelvinorSharedPreferencesStoreListenerAPI(ValroVoSettings instance,
      SettingsControllerApi melvinorSharedPreferencesStoreListenerAPI) {
    // Last setter called by injectMembers, so by the time it runs all the other 27 fields hold
    // their new values.
    instance.scanHelper = melvinorSharedPreferencesStoreListenerAPI;
  }
}
