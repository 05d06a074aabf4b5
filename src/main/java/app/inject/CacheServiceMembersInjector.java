/*
 * Fills the fields of an existing CacheService rather than constructing one. The constructor
 * stores one Provider per field. injectMembers then asks each provider once and passes the value
 * to a public static setter that assigns a single field directly on the instance. Because the
 * setters are static, they can also be called with a value already in hand, bypassing the
 * providers. Nothing is cached between calls: a second injectMembers on the same or another
 * service asks every provider again.
 */
package app.inject;

import android.content.SharedPreferences;

import com.velledex.cacheengine.CacheService;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.auth2.AgentFeatures;
import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.SystemStatsTracker;
import app.api.SpeedEstimator;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.engine.ContextSource;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.net.connection.ProxyController;
import app.net.connection.UidResolver;
import net.jalreria.socket.OutsideProtocolManager;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.UpdateController;
import app.vpn.control.DcpLauncher;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ServiceController;
import app.vpn.control.ServiceCallbacksFactory;
import app.vpn.control.ServiceFactory;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

/**
 * Carries no scope metadata; the injector holds only providers and is not tied to any one
 * CacheService.
 */
@QualifierMetadata
@DaggerGenerated
public final class CacheServiceMembersInjector implements MembersInjector<CacheService> {
  /**
   * Each provider field is final and set once by the constructor. Whether a get() yields a shared
   * or a new instance is decided by the provider, not by this class.
   */
  private final Provider<ServiceCallbacksFactory> responseEventHandlerFactoryProvider;
  private final Provider<ProtectionService> serviceManagerStateProvider;
  private final Provider<AgentSettings> ssidPrefsProvider;
  private final Provider<CacheStatusStore> statHandlerProvider;
  private final Provider<CacheUsageInfo> telephonyManagerProvider;
  private final Provider<VpnBase> uiHelperProvider;
  private final Provider<VpnController> authManagerProvider;
  private final Provider<AgentFeatures> authenticationPreferenceProvider;
  private final Provider<SystemStatsTracker> bitrateManagerProvider;
  /**
   * ServiceFactory here means app.vpn.control.ServiceFactory, because the single-type import
   * shadows the ServiceFactory in this package, which produces FenraNixTester.
   */
  private final Provider<ServiceFactory> broadcastReceiverFactoryProvider;
  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;
  private final Provider<DeviceInfo> clientContextProvider;
  private final Provider<UpdateController> clientControllerProvider;
  private final Provider<SpeedEstimator> connectionClassManagerProvider;
  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;
  private final Provider<CryptoHelperAPI> cryptoHelperProvider;
  private final Provider<DaoRegistry> dataUsageFactoryProvider;
  private final Provider<DcpLauncher> dcpLauncherProvider;
  private final Provider<DataCompressionProxyManager> dcpManagerProvider;
  private final Provider<DcpCallbacks> dcpNotificationStateProvider;
  private final Provider<ConnectionGate> effectiveOptimizationLevelProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<FeatureManager> featureManagerProvider;
  private final Provider<ContextSource> mitmStateProvider;
  /**
   * Holds the same SettingsStore2 type that several factories in this package take as an input.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;
  private final Provider<SharedPreferences.OnSharedPreferenceChangeListener>
      onSharedPreferenceChangeListenerProvider;
  private final Provider<OutsideProtocolManager> outsideProtocolContextDirecterProvider;
  private final Provider<ConnectionManager> pathManagerProvider;
  private final Provider<PrivacyToggle> platformRestrictionsProvider;
  private final Provider<UidResolver> procReaderProvider;
  private final Provider<ProxyController> proxyPlatformProvider;
  private final Provider<ServiceController> proxyServiceManagerProvider;

  /**
   * All 32 provider types are distinct, so passing two of them in swapped positions fails to
   * compile. The parameter order follows the field declarations, not the order in which
   * injectMembers sets the fields.
   */
  public CacheServiceMembersInjector(
      Provider<ServiceCallbacksFactory> responseEventHandlerFactoryProvider,
      Provider<ProtectionService> serviceManagerStateProvider,
      Provider<AgentSettings> ssidPrefsProvider,
      Provider<CacheStatusStore> statHandlerProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<VpnBase> uiHelperProvider,
      Provider<VpnController> authManagerProvider,
      Provider<AgentFeatures> authenticationPreferenceProvider,
      Provider<SystemStatsTracker> bitrateManagerProvider,
      Provider<ServiceFactory> broadcastReceiverFactoryProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<UpdateController> clientControllerProvider,
      Provider<SpeedEstimator> connectionClassManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
      Provider<CryptoHelperAPI> cryptoHelperProvider,
      Provider<DaoRegistry> dataUsageFactoryProvider,
      Provider<DcpLauncher> dcpLauncherProvider,
      Provider<DataCompressionProxyManager> dcpManagerProvider,
      Provider<DcpCallbacks> dcpNotificationStateProvider,
      Provider<ConnectionGate> effectiveOptimizationLevelProvider,
      Provider<EventBus> eventBusProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ContextSource> mitmStateProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<SharedPreferences.OnSharedPreferenceChangeListener>
          onSharedPreferenceChangeListenerProvider,
      Provider<OutsideProtocolManager> outsideProtocolContextDirecterProvider,
      Provider<ConnectionManager> pathManagerProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<UidResolver> procReaderProvider,
      Provider<ProxyController> proxyPlatformProvider,
      Provider<ServiceController> proxyServiceManagerProvider) {
    // Only stores providers; no get() is called here, so building the injector resolves no
    // dependency.
    this.responseEventHandlerFactoryProvider = responseEventHandlerFactoryProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.ssidPrefsProvider = ssidPrefsProvider;
    this.statHandlerProvider = statHandlerProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.uiHelperProvider = uiHelperProvider;
    this.authManagerProvider = authManagerProvider;
    this.authenticationPreferenceProvider = authenticationPreferenceProvider;
    this.bitrateManagerProvider = bitrateManagerProvider;
    this.broadcastReceiverFactoryProvider = broadcastReceiverFactoryProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.clientContextProvider = clientContextProvider;
    this.clientControllerProvider = clientControllerProvider;
    this.connectionClassManagerProvider = connectionClassManagerProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    this.cryptoHelperProvider = cryptoHelperProvider;
    this.dataUsageFactoryProvider = dataUsageFactoryProvider;
    this.dcpLauncherProvider = dcpLauncherProvider;
    this.dcpManagerProvider = dcpManagerProvider;
    this.dcpNotificationStateProvider = dcpNotificationStateProvider;
    this.effectiveOptimizationLevelProvider = effectiveOptimizationLevelProvider;
    this.eventBusProvider = eventBusProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mitmStateProvider = mitmStateProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.onSharedPreferenceChangeListenerProvider = onSharedPreferenceChangeListenerProvider;
    this.outsideProtocolContextDirecterProvider = outsideProtocolContextDirecterProvider;
    this.pathManagerProvider = pathManagerProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.procReaderProvider = procReaderProvider;
    this.proxyPlatformProvider = proxyPlatformProvider;
    this.proxyServiceManagerProvider = proxyServiceManagerProvider;
  }

  /**
   * The 32 assignments run in alphabetical order of the setter names, from authManager to
   * uiHelper. Each provider's get() runs just before its own assignment. If one throws, the fields
   * already set keep their new values and the later fields keep whatever they held before.
   */
  @Override
  public void injectMembers(CacheService instance) {
    injectAuthManager(instance, authManagerProvider.get());
    injectAuthenticationPreference(instance, authenticationPreferenceProvider.get());
    injectBitrateManager(instance, bitrateManagerProvider.get());
    injectBroadcastReceiverFactory(instance, broadcastReceiverFactoryProvider.get());
    injectCacheEngineContext(instance, cacheEngineContextProvider.get());
    injectClientContext(instance, clientContextProvider.get());
    injectClientController(instance, clientControllerProvider.get());
    injectConnectionClassManager(instance, connectionClassManagerProvider.get());
    injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
    injectCryptoHelper(instance, cryptoHelperProvider.get());
    injectDataUsageFactory(instance, dataUsageFactoryProvider.get());
    injectDcpLauncher(instance, dcpLauncherProvider.get());
    injectDcpManager(instance, dcpManagerProvider.get());
    injectDcpNotificationState(instance, dcpNotificationStateProvider.get());
    injectEffectiveOptimizationLevel(instance, effectiveOptimizationLevelProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectMitmState(instance, mitmStateProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    // The listener is only assigned; nothing in this class registers it with any
    // SharedPreferences.
    injectOnSharedPreferenceChangeListener(
        instance, onSharedPreferenceChangeListenerProvider.get());
    injectOutsideProtocolContextDirecter(instance, outsideProtocolContextDirecterProvider.get());
    injectPathManager(instance, pathManagerProvider.get());
    injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    injectProcReader(instance, procReaderProvider.get());
    injectProxyPlatform(instance, proxyPlatformProvider.get());
    injectProxyServiceManager(instance, proxyServiceManagerProvider.get());
    injectResponseEventHandlerFactory(instance, responseEventHandlerFactoryProvider.get());
    injectServiceManagerState(instance, serviceManagerStateProvider.get());
    injectSsidPrefs(instance, ssidPrefsProvider.get());
    injectStatHandler(instance, statHandlerProvider.get());
    injectTelephonyManager(instance, telephonyManagerProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }

  /**
   * This setter, like the others below, assigns without a null check, so a null argument leaves
   * the field null. Each InjectedFieldSignature string names a CacheService field in class.field
   * form.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.responseEventHandlerFactory")
  public static void injectResponseEventHandlerFactory(
      CacheService instance, ServiceCallbacksFactory responseEventHandlerFactory) {
    instance.responseEventHandlerFactory = responseEventHandlerFactory;
  }

  /**
   * Calling this directly after injectMembers replaces the stored ProtectionService; the earlier
   * value is simply dropped.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.serviceManagerState")
  public static void injectServiceManagerState(
      CacheService instance, ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * Runs as the 29th assignment in injectMembers, after serviceManagerState and before
   * statHandler.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.ssidPrefs")
  public static void injectSsidPrefs(CacheService instance, AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }

  /**
   * Runs as the 30th assignment in injectMembers, just before telephonyManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.statHandler")
  public static void injectStatHandler(CacheService instance, CacheStatusStore statHandler) {
    instance.statHandler = statHandler;
  }

  /**
   * Takes a CacheUsageInfo and runs as the 31st assignment in injectMembers, just before uiHelper.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.telephonyManager")
  public static void injectTelephonyManager(
      CacheService instance, CacheUsageInfo telephonyManager) {
    instance.cacheUsageInfo = telephonyManager;
  }

  /**
   * Last assignment in injectMembers. VpnBase is also the uiHelper input of
   * CacheEngineContextFactory and ProxyHandlerFactory.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.uiHelper")
  public static void injectUiHelper(CacheService instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  /**
   * First assignment in injectMembers. VpnController is the same type that
   * CacheEngineContextFactory and ProxyHandlerFactory take as authManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.authManager")
  public static void injectAuthManager(CacheService instance, VpnController authManager) {
    instance.authManager = authManager;
  }

  /**
   * Runs second, right after authManager: in ASCII order the uppercase M of authManager sorts
   * before the lowercase e of authenticationPreference.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.authenticationPreference")
  public static void injectAuthenticationPreference(
      CacheService instance, AgentFeatures authenticationPreference) {
    instance.authenticationPreference = authenticationPreference;
  }

  /**
   * Takes a SystemStatsTracker. The bitrate input of ProxyHandlerFactory is a ConnectionGate
   * instead, so the two values are not interchangeable.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.bitrateManager")
  public static void injectBitrateManager(
      CacheService instance, SystemStatsTracker bitrateManager) {
    instance.bitrateManager = bitrateManager;
  }

  /**
   * Takes app.vpn.control.ServiceFactory, as resolved by the import, not the factory in this
   * package that produces FenraNixTester.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.broadcastReceiverFactory")
  public static void injectBroadcastReceiverFactory(
      CacheService instance, ServiceFactory broadcastReceiverFactory) {
    instance.broadcastReceiverFactory = broadcastReceiverFactory;
  }

  /**
   * Takes a ConnectionInfoManager, which is not the ConnectionStatusApi that
   * CacheEngineContextFactory produces.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.cacheEngineContext")
  public static void injectCacheEngineContext(
      CacheService instance, ConnectionInfoManager cacheEngineContext) {
    instance.cacheEngineContext = cacheEngineContext;
  }

  /**
   * Takes a DeviceInfo and runs sixth in injectMembers, between cacheEngineContext and
   * clientController.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.clientContext")
  public static void injectClientContext(CacheService instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * Takes an UpdateController and runs seventh in injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.clientController")
  public static void injectClientController(
      CacheService instance, UpdateController clientController) {
    instance.clientController = clientController;
  }

  /**
   * Takes a SpeedEstimator and runs eighth in injectMembers, before connectionDetailsManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.connectionClassManager")
  public static void injectConnectionClassManager(
      CacheService instance, SpeedEstimator connectionClassManager) {
    instance.connectionClassManager = connectionClassManager;
  }

  /**
   * AbstractConnectionManager is the same type that CacheEngineContextFactory and
   * ProxyHandlerFactory take as connectionDetails.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.connectionDetailsManager")
  public static void injectConnectionDetailsManager(
      CacheService instance, AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  /**
   * Takes the CryptoHelperAPI from the com.velledex.common.crypto package and runs tenth in
   * injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.cryptoHelper")
  public static void injectCryptoHelper(CacheService instance, CryptoHelperAPI cryptoHelper) {
    instance.cryptoHelper = cryptoHelper;
  }

  /**
   * DaoRegistry is also the dataUsage input of ConnectionStateFactory2.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.dataUsageFactory")
  public static void injectDataUsageFactory(CacheService instance, DaoRegistry dataUsageFactory) {
    instance.dataUsageFactory = dataUsageFactory;
  }

  /**
   * Runs 12th in injectMembers, ahead of dcpManager and dcpNotificationState.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.dcpLauncher")
  public static void injectDcpLauncher(CacheService instance, DcpLauncher dcpLauncher) {
    instance.dcpLauncher = dcpLauncher;
  }

  /**
   * Takes a DataCompressionProxyManager and runs 13th in injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.dcpManager")
  public static void injectDcpManager(
      CacheService instance, DataCompressionProxyManager dcpManager) {
    instance.dcpManager = dcpManager;
  }

  /**
   * Takes a DcpCallbacks and runs 14th in injectMembers, the last of the three dcp fields.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.dcpNotificationState")
  public static void injectDcpNotificationState(
      CacheService instance, DcpCallbacks dcpNotificationState) {
    instance.dcpNotificationState = dcpNotificationState;
  }

  /**
   * ConnectionGate is the type that ProxyHandlerFactory takes as bitrate.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.effectiveOptimizationLevel")
  public static void injectEffectiveOptimizationLevel(
      CacheService instance, ConnectionGate effectiveOptimizationLevel) {
    instance.effectiveOptimizationLevel = effectiveOptimizationLevel;
  }

  /**
   * Takes the EventBus type that PreferenceChangeListenerFactory also passes to the module as bus.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.eventBus")
  public static void injectEventBus(CacheService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * FeatureManager has no import, so it resolves to the type in this package, the same one
   * CacheEngineContextFactory and ProxyHandlerFactory take.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.featureManager")
  public static void injectFeatureManager(
      CacheService instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  /**
   * Takes a ContextSource and runs 18th in injectMembers, before moboSharedPrefs.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.mitmState")
  public static void injectMitmState(CacheService instance, ContextSource mitmState) {
    instance.mitmState = mitmState;
  }

  /**
   * Takes the SettingsStore2 that several factories in this package also consume, and runs 19th in
   * injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(CacheService instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  /**
   * The value is typed only as the platform listener interface, so any
   * OnSharedPreferenceChangeListener implementation is accepted.
   */
  @InjectedFieldSignature(
      "com.velledex.cacheengine.CacheService.onSharedPreferenceChangeListener")
  public static void injectOnSharedPreferenceChangeListener(
      CacheService instance,
      SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    instance.preferenceChangeListener = onSharedPreferenceChangeListener;
  }

  /**
   * Takes an OutsideProtocolManager and runs 21st in injectMembers.
   */
  @InjectedFieldSignature(
      "com.velledex.cacheengine.CacheService.outsideProtocolContextDirecter")
  public static void injectOutsideProtocolContextDirecter(
      CacheService instance, OutsideProtocolManager outsideProtocolContextDirecter) {
    instance.proxySettings = outsideProtocolContextDirecter;
  }

  /**
   * Takes a ConnectionManager, a different type from the AbstractConnectionManager set by
   * injectConnectionDetailsManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.pathManager")
  public static void injectPathManager(CacheService instance, ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  /**
   * Takes a PrivacyToggle and runs 23rd in injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.platformRestrictions")
  public static void injectPlatformRestrictions(
      CacheService instance, PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  /**
   * Takes a UidResolver and runs 24th in injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.procReader")
  public static void injectProcReader(CacheService instance, UidResolver procReader) {
    instance.procReader = procReader;
  }

  /**
   * Takes a ProxyController and runs 25th in injectMembers, before proxyServiceManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.proxyPlatform")
  public static void injectProxyPlatform(CacheService instance, ProxyController proxyPlatform) {
    instance.proxyPlatform = proxyPlatform;
  }

  /**
   * Takes a ServiceController and runs 26th in injectMembers, the last of the names starting with
   * p.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.proxyServiceManager")
  public static void injectProxyServiceManager(
      CacheService instance, ServiceController proxyServiceManager) {
    instance.proxyServiceManager = proxyServiceManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.CacheService.domainBlacklist")
  public static void injectDomainBlacklist(CacheService instance,
      app.api.blacklist.DomainBlacklist domainBlacklist) {
    instance.domainBlacklist = domainBlacklist;
  }
}
