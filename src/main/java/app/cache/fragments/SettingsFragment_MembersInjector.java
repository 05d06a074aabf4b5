/*
 * A Dagger members injector for DevOptionsFragment that holds sixteen providers. injectMembers
 * fetches one value from each and assigns it to a field of the fragment through a static helper.
 * Each provider and helper is named after the field given in its InjectedFieldSignature. For all
 * but configHelper and eventBus, the DevOptionsFragment field actually written has a different
 * name, so these helpers are the one place that pairs each binding with its field.
 */
package app.cache.fragments;

import com.velledex.common.config.ConfigHelperApi;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.net.connection.ConnectionManager;
import app.net.connection.UidResolver;
import app.settings.SettingsStore2;
import app.cache.file.ConnectionInfoManager;
import app.api.blacklist.DomainBlacklist;
import app.billing.prefs.DaoRegistry;
import app.billing.core.ProductManagerFactory;
import app.api.CacheUsageInfo;
import app.account.lookup.VpnController;
import app.posture.PostureMonitor;
import app.vpn.control.UpdateController;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.store.api.StoreManager;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class SettingsFragment_MembersInjector implements MembersInjector<DevOptionsFragment> {
  /**
   * Provider field names follow the annotation's field names, not the DevOptionsFragment fields
   * they fill; see each inject helper for the pairing.
   */
  private final Provider<VpnController> authManagerProvider;

  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

  private final Provider<UpdateController> clientControllerProvider;

  private final Provider<ConfigHelperApi> configHelperProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<PostureMonitor> devicePostureProvider;

  private final Provider<DomainBlacklist> domainBlacklistProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<ConnectionManager> pathManagerProvider;

  private final Provider<UidResolver> procReaderProvider;

  private final Provider<ProductManagerFactory> productManagerFactoryProvider;

  private final Provider<ProtectionService> serviceManagerStateProvider;

  private final Provider<CacheUsageInfo> telephonyManagerProvider;

  private final Provider<VpnBase> uiHelperProvider;

  /**
   * Each parameter has a distinct type, so a provider passed in the wrong position fails to
   * compile. The constructor only stores the providers; nothing is fetched until injectMembers
   * runs.
   */
  public SettingsFragment_MembersInjector(Provider<VpnController> authManagerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<UpdateController> clientControllerProvider,
      Provider<ConfigHelperApi> configHelperProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<PostureMonitor> devicePostureProvider,
      Provider<DomainBlacklist> domainBlacklistProvider,
      Provider<EventBus> eventBusProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<ConnectionManager> pathManagerProvider,
      Provider<UidResolver> procReaderProvider,
      Provider<ProductManagerFactory> productManagerFactoryProvider,
      Provider<ProtectionService> serviceManagerStateProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.authManagerProvider = authManagerProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.clientControllerProvider = clientControllerProvider;
    this.configHelperProvider = configHelperProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.devicePostureProvider = devicePostureProvider;
    this.domainBlacklistProvider = domainBlacklistProvider;
    this.eventBusProvider = eventBusProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.pathManagerProvider = pathManagerProvider;
    this.procReaderProvider = procReaderProvider;
    this.productManagerFactoryProvider = productManagerFactoryProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  /**
   * get() is called on each provider once per injection, so whether an instance is new or shared
   * follows the binding's scope. None of the sixteen writes reads another field, so their order
   * does not matter.
   */
  @Override
  public void injectMembers(DevOptionsFragment instance) {
    injectAuthManager(instance, authManagerProvider.get());
    injectCacheEngineContext(instance, cacheEngineContextProvider.get());
    injectClientController(instance, clientControllerProvider.get());
    injectConfigHelper(instance, configHelperProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectDevicePosture(instance, devicePostureProvider.get());
    injectDomainBlacklist(instance, domainBlacklistProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectPathManager(instance, pathManagerProvider.get());
    injectProcReader(instance, procReaderProvider.get());
    injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    injectServiceManagerState(instance, serviceManagerStateProvider.get());
    injectTelephonyManager(instance, telephonyManagerProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }


  /**
   * Named authManager in the signature, but it fills testModeController.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.authManager")
  public static void injectAuthManager(DevOptionsFragment instance, VpnController testModeController) {
    instance.testModeController = testModeController;
  }

  /**
   * Named cacheEngineContext in the signature, but it fills prefsHelper.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.cacheEngineContext")
  public static void injectCacheEngineContext(DevOptionsFragment instance,
      ConnectionInfoManager prefsHelper) {
    instance.prefsHelper = prefsHelper;
  }

  /**
   * Named clientController in the signature, but it fills cacheStatsProvider.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.clientController")
  public static void injectClientController(DevOptionsFragment instance,
      UpdateController cacheStatsProvider) {
    instance.cacheStatsProvider = cacheStatsProvider;
  }

  /**
   * Here the signature name and the fragment field match.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.configHelper")
  public static void injectConfigHelper(DevOptionsFragment instance, ConfigHelperApi configHelper) {
    instance.configHelper = configHelper;
  }

  /**
   * Named dataUsageDataSourceFactory in the signature, but it fills dbProvider.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(DevOptionsFragment instance,
      DaoRegistry dbProvider) {
    instance.dbProvider = dbProvider;
  }

  /**
   * Named devicePosture in the signature, but it fills postureChecker.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.devicePosture")
  public static void injectDevicePosture(DevOptionsFragment instance,
      PostureMonitor postureChecker) {
    instance.postureChecker = postureChecker;
  }

  /**
   * Named domainBlacklist in the signature, but it fills blockedSitesStore.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.domainBlacklist")
  public static void injectDomainBlacklist(DevOptionsFragment instance,
      DomainBlacklist blockedSitesStore) {
    instance.blockedSitesStore = blockedSitesStore;
  }

  /**
   * Like configHelper, the signature name and the fragment field match here.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.eventBus")
  public static void injectEventBus(DevOptionsFragment instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * Named moboSharedPrefs in the signature, but it fills settings.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(DevOptionsFragment instance,
      SettingsStore2 settings) {
    instance.settings = settings;
  }

  /**
   * Named objectStoreManager in the signature, but it fills preferencesProvider with a
   * StoreManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.objectStoreManager")
  public static void injectObjectStoreManager(DevOptionsFragment instance,
      StoreManager preferencesProvider) {
    instance.preferencesProvider = preferencesProvider;
  }

  /**
   * Named pathManager in the signature, but it fills proxyToggler with a ConnectionManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.pathManager")
  public static void injectPathManager(DevOptionsFragment instance, ConnectionManager proxyToggler) {
    instance.proxyToggler = proxyToggler;
  }

  /**
   * Named procReader in the signature, but it fills cacheController with a UidResolver.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.procReader")
  public static void injectProcReader(DevOptionsFragment instance, UidResolver cacheController) {
    instance.cacheController = cacheController;
  }

  /**
   * Named productManagerFactory in the signature, but it fills serviceClient.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.productManagerFactory")
  public static void injectProductManagerFactory(DevOptionsFragment instance,
      ProductManagerFactory serviceClient) {
    instance.serviceClient = serviceClient;
  }

  /**
   * Named serviceManagerState in the signature, but it fills proxyManager with a
   * ProtectionService.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.serviceManagerState")
  public static void injectServiceManagerState(DevOptionsFragment instance,
      ProtectionService proxyManager) {
    instance.proxyManager = proxyManager;
  }

  /**
   * Named telephonyManager in the signature, but it fills featureFlags with a CacheUsageInfo.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.telephonyManager")
  public static void injectTelephonyManager(DevOptionsFragment instance,
      CacheUsageInfo featureFlags) {
    instance.featureFlags = featureFlags;
  }

  /**
   * Named uiHelper in the signature, but it fills overlayController with a VpnBase.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.fragments.SettingsFragment.uiHelper")
  public static void injectUiHelper(DevOptionsFragment instance, VpnBase overlayController) {
    instance.overlayController = overlayController;
  }
}
