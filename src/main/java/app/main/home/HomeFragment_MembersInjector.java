/*
 * Fills the fourteen @Inject fields of HomeFragment from javax.inject Providers, one per field, as
 * a Dagger MembersInjector. The constructor receives the providers; injectMembers calls get() on
 * each and passes the result to a static inject method that assigns one public field. These static
 * methods can also be called alone to set a single field. No assignment reads another field, so
 * the order of the calls carries no dependency.
 */
package app.main.home;

import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;
import app.api.CacheManager;
import app.billing2.OutsideProtocolStatusApi;
import app.billing.product.DeviceInfo;
import app.status.StatusApi;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.inject.FeatureManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.cache.file.AbstractConnectionManager;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * Apart from its final providers, the class holds no state, so one instance can inject any number
 * of fragments.
 */
@QualifierMetadata
@DaggerGenerated
public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  /**
   * Calls get() once per field per injection. Whether a call returns a shared object or a new one
   * depends on how the component binds that type, not on this class.
   */
  @Override
  public void injectMembers(HomeFragment instance) {
    injectSsidPreferences(instance, ssidPreferencesProvider.get());
    injectServiceManagerState(instance, serviceManagerStateProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
    injectZtnaStatusApi(instance, ztnaStatusApiProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectUiStatus(instance, uiStatusProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectDomainBlacklistDataSource(instance, domainBlacklistDataSourceProvider.get());
    injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
    injectClientContext(instance, clientContextProvider.get());
  }

  /**
   * Set only in the constructor. injectMembers calls get() on each provider without a check, so a
   * null provider fails with NullPointerException.
   */
  private final Provider<AgentSettings> ssidPreferencesProvider;

  private final Provider<ProtectionService> serviceManagerStateProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<VpnBase> uiHelperProvider;

  private final Provider<OutsideProtocolStatusApi> ztnaStatusApiProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<StatusApi> uiStatusProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider;

  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  /**
   * Every parameter has a distinct type, so an argument order that does not match fails to compile
   * instead of assigning a value to the wrong field.
   */
  public HomeFragment_MembersInjector(Provider<AgentSettings> ssidPreferencesProvider,
      Provider<ProtectionService> serviceManagerStateProvider, Provider<EventBus> eventBusProvider,
      Provider<VpnBase> uiHelperProvider, Provider<OutsideProtocolStatusApi> ztnaStatusApiProvider,
      Provider<FeatureManager> featureManagerProvider, Provider<StatusApi> uiStatusProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<StoreManager> objectStoreManagerProvider, Provider<CacheManager> cacheUsageProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
      Provider<DeviceInfo> clientContextProvider) {
    this.ssidPreferencesProvider = ssidPreferencesProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.eventBusProvider = eventBusProvider;
    this.uiHelperProvider = uiHelperProvider;
    this.ztnaStatusApiProvider = ztnaStatusApiProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.uiStatusProvider = uiStatusProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.domainBlacklistDataSourceProvider = domainBlacklistDataSourceProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    this.clientContextProvider = clientContextProvider;
  }

  /**
   * Each static inject method assigns one field directly, which is why these HomeFragment fields
   * are public: Dagger cannot inject private fields. The annotation string records the field the
   * method targets.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.ssidPreferences")
  public static void injectSsidPreferences(HomeFragment instance, AgentSettings ssidPreferences) {
    instance.ssidPreferences = ssidPreferences;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.serviceManagerState")
  public static void injectServiceManagerState(HomeFragment instance,
      ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.eventBus")
  public static void injectEventBus(HomeFragment instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.uiHelper")
  public static void injectUiHelper(HomeFragment instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  /**
   * HomeFragment stores ztnaStatusApi but does not pass it to HomePresenter.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.ztnaStatusApi")
  public static void injectZtnaStatusApi(HomeFragment instance,
      OutsideProtocolStatusApi ztnaStatusApi) {
    instance.ztnaStatusApi = ztnaStatusApi;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.featureManager")
  public static void injectFeatureManager(HomeFragment instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.uiStatus")
  public static void injectUiStatus(HomeFragment instance, StatusApi uiStatus) {
    instance.uiStatus = uiStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(HomeFragment instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  /**
   * Like this one, several injected fields are only stored on the fragment; createPresenter passes
   * eight of the fourteen fields to HomePresenter.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(HomeFragment instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.objectStoreManager")
  public static void injectObjectStoreManager(HomeFragment instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.cacheUsage")
  public static void injectCacheUsage(HomeFragment instance, CacheManager cacheUsage) {
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.domainBlacklistDataSource")
  public static void injectDomainBlacklistDataSource(HomeFragment instance,
      SettingsDaoProvider domainBlacklistDataSource) {
    instance.domainBlacklistDataSource = domainBlacklistDataSource;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.connectionDetailsManager")
  public static void injectConnectionDetailsManager(HomeFragment instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  /**
   * refreshLogo asks this DeviceInfo for the logo resource, so it depends on this assignment
   * having run.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.HomeFragment.clientContext")
  public static void injectClientContext(HomeFragment instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }
}
