/*
 * Sets twenty-four fields of an existing ServiceManager from javax.inject providers, as a Dagger
 * MembersInjector. create or the constructor captures the providers. injectMembers then resolves
 * each provider once per instance and passes the value to a static inject method that writes one
 * field. This happens in the same order as the constructor parameters, from pathManager to
 * connectionDetailsManager. The static methods each carry an InjectedFieldSignature naming their
 * field and can also set a single field alone. Nothing is validated: null values are stored as
 * given, and a failing provider leaves the later fields at their previous values.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.fenranix.notify.PendingNotifications;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.permission.HandlerProvider;
import app.settings.ConnectionGate;
import app.settings.ScanCallback;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import agent.console.MmcClient;

import javax.inject.Provider;

/**
 * Sets each ServiceManager field from its provider; a field signature names the target.
 */
@DaggerGenerated
@QualifierMetadata
public final class ServiceManagerMembersInjector implements MembersInjector<ServiceManager> {
  /**
   * Providers are stored unresolved, so building the injector requests none of the twenty-four
   * dependencies. They are only asked for values inside injectMembers.
   */
  private final Provider<ConnectionManager> pathManagerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<SettingsControllerApi> moboSharedPrefsListenerProvider;

  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

  private final Provider<PeriodicCheckManager> periodicCheckManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<ScanCallback> gpsLocationProvider;

  private final Provider<ConnectionGate> effectiveOptimizationLevelProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<ProtectionService> serviceManagerStateProvider;

  private final Provider<UpdateController> clientControllerProvider;

  private final Provider<ListenerRegistry> eventNotificationRegistryProvider;

  private final Provider<MmcClient> mmcCommunicationsProvider;

  private final Provider<SimRestrictionListener> simRestrictionNotifierProvider;

  private final Provider<DcpCallbacks> dataCompressionProxyNotificationStateProvider;

  private final Provider<AgentSettings> ssidPrefsProvider;

  private final Provider<PrivacyToggle> platformRestrictionsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<PendingNotifications> fenraNixNotificationTrackerProvider;

  private final Provider<HandlerProvider> permHandlerFactoryProvider;

  private final Provider<ServiceController> proxyServiceManagerProvider;

  private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

  /**
   * All twenty-four Provider type arguments differ, so passing two arguments in swapped positions
   * fails to compile instead of filling the wrong field. The parameter order here matches the
   * assignment order in injectMembers.
   */
  public ServiceManagerMembersInjector(Provider<ConnectionManager> pathManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsControllerApi> moboSharedPrefsListenerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<PeriodicCheckManager> periodicCheckManagerProvider,
      Provider<EventBus> eventBusProvider, Provider<ScanCallback> gpsLocationProvider,
      Provider<ConnectionGate> effectiveOptimizationLevelProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProtectionService> serviceManagerStateProvider,
      Provider<UpdateController> clientControllerProvider,
      Provider<ListenerRegistry> eventNotificationRegistryProvider,
      Provider<MmcClient> mmcCommunicationsProvider,
      Provider<SimRestrictionListener> simRestrictionNotifierProvider,
      Provider<DcpCallbacks> dataCompressionProxyNotificationStateProvider,
      Provider<AgentSettings> ssidPrefsProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<PendingNotifications> fenraNixNotificationTrackerProvider,
      Provider<HandlerProvider> permHandlerFactoryProvider,
      Provider<ServiceController> proxyServiceManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider) {
    this.pathManagerProvider = pathManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.moboSharedPrefsListenerProvider = moboSharedPrefsListenerProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.periodicCheckManagerProvider = periodicCheckManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.gpsLocationProvider = gpsLocationProvider;
    this.effectiveOptimizationLevelProvider = effectiveOptimizationLevelProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.clientContextProvider = clientContextProvider;
    this.serviceManagerStateProvider = serviceManagerStateProvider;
    this.clientControllerProvider = clientControllerProvider;
    this.eventNotificationRegistryProvider = eventNotificationRegistryProvider;
    this.mmcCommunicationsProvider = mmcCommunicationsProvider;
    this.simRestrictionNotifierProvider = simRestrictionNotifierProvider;
    this.dataCompressionProxyNotificationStateProvider = dataCompressionProxyNotificationStateProvider;
    this.ssidPrefsProvider = ssidPrefsProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.fenraNixNotificationTrackerProvider = fenraNixNotificationTrackerProvider;
    this.permHandlerFactoryProvider = permHandlerFactoryProvider;
    this.proxyServiceManagerProvider = proxyServiceManagerProvider;
    this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
  }

  /**
   * Only forwards to the constructor in the same parameter order. When a dependency is added, the
   * constructor, this method and injectMembers must all change together.
   */
  public static MembersInjector<ServiceManager> create(Provider<ConnectionManager> pathManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsControllerApi> moboSharedPrefsListenerProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<PeriodicCheckManager> periodicCheckManagerProvider,
      Provider<EventBus> eventBusProvider, Provider<ScanCallback> gpsLocationProvider,
      Provider<ConnectionGate> effectiveOptimizationLevelProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProtectionService> serviceManagerStateProvider,
      Provider<UpdateController> clientControllerProvider,
      Provider<ListenerRegistry> eventNotificationRegistryProvider,
      Provider<MmcClient> mmcCommunicationsProvider,
      Provider<SimRestrictionListener> simRestrictionNotifierProvider,
      Provider<DcpCallbacks> dataCompressionProxyNotificationStateProvider,
      Provider<AgentSettings> ssidPrefsProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<PendingNotifications> fenraNixNotificationTrackerProvider,
      Provider<HandlerProvider> permHandlerFactoryProvider,
      Provider<ServiceController> proxyServiceManagerProvider,
      Provider<AbstractConnectionManager> connectionDetailsManagerProvider) {
    return new ServiceManagerMembersInjector(pathManagerProvider, featureManagerProvider,
        dataUsageDataSourceFactoryProvider, moboSharedPrefsListenerProvider, cacheEngineContextProvider,
        periodicCheckManagerProvider, eventBusProvider, gpsLocationProvider,
        effectiveOptimizationLevelProvider, moboSharedPrefsProvider, clientContextProvider,
        serviceManagerStateProvider, clientControllerProvider, eventNotificationRegistryProvider,
        mmcCommunicationsProvider, simRestrictionNotifierProvider,
        dataCompressionProxyNotificationStateProvider, ssidPrefsProvider, platformRestrictionsProvider,
        objectStoreManagerProvider, fenraNixNotificationTrackerProvider, permHandlerFactoryProvider,
        proxyServiceManagerProvider, connectionDetailsManagerProvider);
  }

  /**
   * Resolves the providers in this order, one get() call per field. For example, if the seventh
   * call, eventBusProvider.get(), throws, the first six fields are set and the other eighteen keep
   * their previous values. A null instance throws NullPointerException at the first assignment,
   * after pathManagerProvider.get() has already run.
   */
  public void injectMembers(ServiceManager instance) {
    injectPathManager(instance, this.pathManagerProvider.get());
    injectFeatureManager(instance, this.featureManagerProvider.get());
    injectDataUsageDataSourceFactory(instance, this.dataUsageDataSourceFactoryProvider.get());
    injectMoboSharedPrefsListener(instance, this.moboSharedPrefsListenerProvider.get());
    injectCacheEngineContext(instance, this.cacheEngineContextProvider.get());
    injectPeriodicCheckManager(instance, this.periodicCheckManagerProvider.get());
    injectEventBus(instance, this.eventBusProvider.get());
    injectGpsLocation(instance, this.gpsLocationProvider.get());
    injectEffectiveOptimizationLevel(instance, this.effectiveOptimizationLevelProvider.get());
    injectMoboSharedPrefs(instance, this.moboSharedPrefsProvider.get());
    injectClientContext(instance, this.clientContextProvider.get());
    injectServiceManagerState(instance, this.serviceManagerStateProvider.get());
    injectClientController(instance, this.clientControllerProvider.get());
    injectEventNotificationRegistry(instance, this.eventNotificationRegistryProvider.get());
    injectMmcCommunications(instance, this.mmcCommunicationsProvider.get());
    injectSimRestrictionNotifier(instance, this.simRestrictionNotifierProvider.get());
    injectDataCompressionProxyNotificationState(instance, this.dataCompressionProxyNotificationStateProvider.get());
    injectSsidPrefs(instance, this.ssidPrefsProvider.get());
    injectPlatformRestrictions(instance, this.platformRestrictionsProvider.get());
    injectObjectStoreManager(instance, this.objectStoreManagerProvider.get());
    injectFenraNixNotificationTracker(instance, this.fenraNixNotificationTrackerProvider.get());
    injectPermHandlerFactory(instance, this.permHandlerFactoryProvider.get());
    injectProxyServiceManager(instance, this.proxyServiceManagerProvider.get());
    injectConnectionDetailsManager(instance, this.connectionDetailsManagerProvider.get());
  }

  /**
   * Declared first but called twenty-third by injectMembers. The declaration order of these static
   * methods has no effect on when fields are set.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.proxyServiceManager")
  public static void injectProxyServiceManager(ServiceManager instance, ServiceController proxyServiceManager) {
    // Direct write to a field of a class in another package, so proxyServiceManager must be public
    // for this assignment to compile.
    instance.proxyServiceManager = proxyServiceManager;
  }

  /**
   * featureManager is the second field set, right after pathManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.featureManager")
  public static void injectFeatureManager(ServiceManager instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  /**
   * The DaoRegistry value, third in the injection order.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(ServiceManager instance, DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  /**
   * Receives the SettingsControllerApi, the fourth value resolved.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.moboSharedPrefsListener")
  public static void injectMoboSharedPrefsListener(ServiceManager instance, SettingsControllerApi moboSharedPrefsListener) {
    instance.moboSharedPrefsListener = moboSharedPrefsListener;
  }

  /**
   * Fifth in the injection order: the ConnectionInfoManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.cacheEngineContext")
  public static void injectCacheEngineContext(ServiceManager instance, ConnectionInfoManager cacheEngineContext) {
    instance.cacheEngineContext = cacheEngineContext;
  }

  /**
   * Sixth in the injection order. PeriodicCheckManagerImpl implements this interface, but which
   * implementation arrives is decided by the provider, not here.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.periodicCheckManager")
  public static void injectPeriodicCheckManager(ServiceManager instance, PeriodicCheckManager periodicCheckManager) {
    instance.periodicCheckManager = periodicCheckManager;
  }

  /**
   * Seventh in the injection order; a throw from its provider is the case traced at injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.eventBus")
  public static void injectEventBus(ServiceManager instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * Eighth in the injection order: the ScanCallback is stored in the field gpsLocation.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.gpsLocation")
  public static void injectGpsLocation(ServiceManager instance, ScanCallback gpsLocation) {
    instance.gpsLocation = gpsLocation;
  }

  /**
   * Ninth in the injection order: the ConnectionGate is stored in effectiveOptimizationLevel.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.effectiveOptimizationLevel")
  public static void injectEffectiveOptimizationLevel(ServiceManager instance, ConnectionGate effectiveOptimizationLevel) {
    instance.effectiveOptimizationLevel = effectiveOptimizationLevel;
  }

  /**
   * Tenth in the injection order: the SettingsStore2.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.moboSharedPrefs")
  public static void injectMoboSharedPrefs(ServiceManager instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  /**
   * Eleventh in the injection order: the DeviceInfo.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.clientContext")
  public static void injectClientContext(ServiceManager instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * Twelfth in the injection order. The ProtectionService is stored in serviceManagerState; the
   * captive portal task injector fills a field of the same name with the same type.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.serviceManagerState")
  public static void injectServiceManagerState(ServiceManager instance, ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * Thirteenth in the injection order: the UpdateController.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.clientController")
  public static void injectClientController(ServiceManager instance, UpdateController clientController) {
    instance.clientController = clientController;
  }

  /**
   * Fourteenth in the injection order. ListenerRegistry is the same type SimRestrictionNotifier
   * uses for its broadcast targets.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.eventNotificationRegistry")
  public static void injectEventNotificationRegistry(ServiceManager instance, ListenerRegistry eventNotificationRegistry) {
    instance.eventNotificationRegistry = eventNotificationRegistry;
  }

  /**
   * Fifteenth in the injection order: the MmcClient.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.mmcCommunications")
  public static void injectMmcCommunications(ServiceManager instance, MmcClient mmcCommunications) {
    instance.mmcCommunications = mmcCommunications;
  }

  /**
   * Sixteenth in the injection order. SimRestrictionNotifier implements SimRestrictionListener,
   * but the provider decides which implementation is stored.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.simRestrictionNotifier")
  public static void injectSimRestrictionNotifier(ServiceManager instance, SimRestrictionListener simRestrictionNotifier) {
    instance.simRestrictionNotifier = simRestrictionNotifier;
  }

  /**
   * Seventeenth in the injection order: the DcpCallbacks value.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.dataCompressionProxyNotificationState")
  public static void injectDataCompressionProxyNotificationState(ServiceManager instance, DcpCallbacks dataCompressionProxyNotificationState) {
    instance.dataCompressionProxyNotificationState = dataCompressionProxyNotificationState;
  }

  /**
   * Eighteenth in the injection order: the AgentSettings.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.ssidPrefs")
  public static void injectSsidPrefs(ServiceManager instance, AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }

  /**
   * Nineteenth in the injection order: the PrivacyToggle.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.platformRestrictions")
  public static void injectPlatformRestrictions(ServiceManager instance, PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  /**
   * Twentieth in the injection order: the StoreManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.objectStoreManager")
  public static void injectObjectStoreManager(ServiceManager instance, StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  /**
   * Twenty-first in the injection order: the PendingNotifications.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.fenraNixNotificationTracker")
  public static void injectFenraNixNotificationTracker(ServiceManager instance,
      PendingNotifications fenraNixNotificationTracker) {
    instance.fenraNixNotificationTracker = fenraNixNotificationTracker;
  }

  /**
   * Twenty-second in the injection order: the HandlerProvider.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.permHandlerFactory")
  public static void injectPermHandlerFactory(ServiceManager instance, HandlerProvider permHandlerFactory) {
    instance.permHandlerFactory = permHandlerFactory;
  }

  /**
   * Declared near the end but assigned first by injectMembers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.pathManager")
  public static void injectPathManager(ServiceManager instance, ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  /**
   * The last field written. Once this returns, injectMembers has set all twenty-four fields.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManager.connectionDetailsManager")
  public static void injectConnectionDetailsManager(ServiceManager instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }
}
