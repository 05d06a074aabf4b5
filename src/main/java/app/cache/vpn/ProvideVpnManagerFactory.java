/*
 * Supplies the ProtectionService binding: get() resolves twenty-five dependencies in a fixed order
 * and passes them to CacheModule.provideVpnManager, which builds the OpenLanriLixHandler, attaches
 * an MdnsServiceResolver, registers the handler as the VpnController's connection callback and
 * installs the VPN permission checker before returning it. The factory keeps one provider per
 * dependency and caches nothing, so each get() call builds a new handler and repeats those
 * registration steps.
 */
package app.cache.vpn;

import android.content.Context;

import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.posture.PostureMonitor;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ManualModeController;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceController;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.VpnBase;
import crash.reporting.ReportSink;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideVpnManagerFactory implements Factory<ProtectionService> {
  public final CacheModule module;

  /**
   * The context is used three times in the module: by the handler constructor, by the
   * MdnsServiceResolver, and captured by the permission-checker lambda that calls
   * VpnPermissionHelper.isVpnPrepared.
   */
  public final Provider<Context> contextProvider;

  public final Provider<ServiceController> serviceControllerProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  /**
   * Passed on as cacheSettings.
   */
  public final Provider<AgentSettings> agentSettingsProvider;

  /**
   * Arrives in the module as the parameter named connectionManager; the same instance goes both to
   * the handler and to the MdnsServiceResolver set through setPrefs.
   */
  public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;

  public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;

  /**
   * Passed on as cacheGate.
   */
  public final Provider<ConnectionGate> connectionGateProvider;

  /**
   * Passed on as planBillingService; it is the VpnSetupConfig bound through bindRepository.
   */
  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<DaoRegistry> daoRegistryProvider;

  /**
   * Passed on under the parameter name telephonyManager; it is the object chosen by
   * provideTelephonyManager's four-way branch.
   */
  public final Provider<CacheUsageInfo> cacheUsageProvider;

  /**
   * Passed on as simRestrictionWatcher and used only by the handler constructor.
   */
  public final Provider<SimRestrictionListener> simRestrictionListenerProvider;

  /**
   * Passed on as cacheEventListener; only the handler constructor takes it.
   */
  public final Provider<DcpCallbacks> dcpCallbacksProvider;

  /**
   * Passed on as cacheEventBus, again only to the handler constructor.
   */
  public final Provider<EventBus> eventBusProvider;

  public final Provider<DcpLauncher> dcpLauncherProvider;

  /**
   * Passed on under the name serializerProvider, although its type is ContextSource, not the
   * SerializerProvider bound by provideTimer.
   */
  public final Provider<ContextSource> contextSourceProvider;

  /**
   * Passed on as connectionCallbackStore; distinct from the AbstractConnectionManager above, which
   * the module calls connectionManager.
   */
  public final Provider<ConnectionManager> connectionManagerProvider;

  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<ManualModeController> manualModeControllerProvider;

  /**
   * Passed on as cacheService; TrialManager2 goes only to the handler constructor.
   */
  public final Provider<TrialManager2> trialManagerProvider;

  /**
   * Passed on as androidBackControl; the same VpnBase type is also a dependency of the MMC and
   * billing factories.
   */
  public final Provider<VpnBase> vpnBaseProvider;

  /**
   * Besides going to the constructor, this controller receives the new handler through
   * setConnectionCallback.
   */
  public final Provider<VpnController> vpnControllerProvider;

  public final Provider<ReportSink> reportSinkProvider;

  /**
   * Besides the constructor, it gets a permission checker that ignores its shouldPrompt argument
   * and reports only whether VpnPermissionHelper.isVpnPrepared holds for the context.
   */
  public final Provider<VpnPermissionApi> vpnPermissionApiProvider;

  /**
   * Passed on as outsideProtocolStatus; the module only forwards it to the constructor.
   */
  public final Provider<OutsideProtocolStatusApi> outsideProtocolStatusProvider;

  public final Provider<PostureMonitor> postureMonitorProvider;

  /**
   * Stores providers only; nothing is resolved until get() is called, so building this factory
   * cannot trigger construction of any dependency.
   */
  public ProvideVpnManagerFactory(CacheModule module, Provider<Context> contextProvider,
      Provider<ServiceController> serviceControllerProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<AgentSettings> agentSettingsProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<DaoRegistry> daoRegistryProvider,
      Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<SimRestrictionListener> simRestrictionListenerProvider,
      Provider<DcpCallbacks> dcpCallbacksProvider, Provider<EventBus> eventBusProvider,
      Provider<DcpLauncher> dcpLauncherProvider, Provider<ContextSource> contextSourceProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ManualModeController> manualModeControllerProvider,
      Provider<TrialManager2> trialManagerProvider, Provider<VpnBase> vpnBaseProvider,
      Provider<VpnController> vpnControllerProvider, Provider<ReportSink> reportSinkProvider,
      Provider<VpnPermissionApi> vpnPermissionApiProvider,
      Provider<OutsideProtocolStatusApi> outsideProtocolStatusProvider,
      Provider<PostureMonitor> postureMonitorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serviceControllerProvider = serviceControllerProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.agentSettingsProvider = agentSettingsProvider;
    this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
    this.connectionInfoManagerProvider = connectionInfoManagerProvider;
    this.connectionGateProvider = connectionGateProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.daoRegistryProvider = daoRegistryProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.simRestrictionListenerProvider = simRestrictionListenerProvider;
    this.dcpCallbacksProvider = dcpCallbacksProvider;
    this.eventBusProvider = eventBusProvider;
    this.dcpLauncherProvider = dcpLauncherProvider;
    this.contextSourceProvider = contextSourceProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.manualModeControllerProvider = manualModeControllerProvider;
    this.trialManagerProvider = trialManagerProvider;
    this.vpnBaseProvider = vpnBaseProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.reportSinkProvider = reportSinkProvider;
    this.vpnPermissionApiProvider = vpnPermissionApiProvider;
    this.outsideProtocolStatusProvider = outsideProtocolStatusProvider;
    this.postureMonitorProvider = postureMonitorProvider;
  }

  @Override
  public ProtectionService get() {
    // Java evaluates these arguments left to right, so dependencies are built in this order,
    // context first and posture monitor last; a provider that throws stops the rest from being
    // resolved and no handler is built.
    return provideInstance(module, contextProvider.get(), serviceControllerProvider.get(), settingsStoreProvider.get(), agentSettingsProvider.get(), abstractConnectionManagerProvider.get(), connectionInfoManagerProvider.get(), connectionGateProvider.get(), deviceInfoProvider.get(), daoRegistryProvider.get(), cacheUsageProvider.get(), simRestrictionListenerProvider.get(), dcpCallbacksProvider.get(), eventBusProvider.get(), dcpLauncherProvider.get(), contextSourceProvider.get(), connectionManagerProvider.get(), featureManagerProvider.get(), manualModeControllerProvider.get(), trialManagerProvider.get(), vpnBaseProvider.get(), vpnControllerProvider.get(), reportSinkProvider.get(), vpnPermissionApiProvider.get(), outsideProtocolStatusProvider.get(), postureMonitorProvider.get());
  }

  /**
   * The static equivalent of the constructor, taking the providers in the same order.
   */
  public static ProvideVpnManagerFactory create(CacheModule module,
      Provider<Context> contextProvider, Provider<ServiceController> serviceControllerProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<AgentSettings> agentSettingsProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<DaoRegistry> daoRegistryProvider,
      Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<SimRestrictionListener> simRestrictionListenerProvider,
      Provider<DcpCallbacks> dcpCallbacksProvider, Provider<EventBus> eventBusProvider,
      Provider<DcpLauncher> dcpLauncherProvider, Provider<ContextSource> contextSourceProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ManualModeController> manualModeControllerProvider,
      Provider<TrialManager2> trialManagerProvider, Provider<VpnBase> vpnBaseProvider,
      Provider<VpnController> vpnControllerProvider, Provider<ReportSink> reportSinkProvider,
      Provider<VpnPermissionApi> vpnPermissionApiProvider,
      Provider<OutsideProtocolStatusApi> outsideProtocolStatusProvider,
      Provider<PostureMonitor> postureMonitorProvider) {
    return new ProvideVpnManagerFactory(module, contextProvider, serviceControllerProvider, settingsStoreProvider, agentSettingsProvider, abstractConnectionManagerProvider, connectionInfoManagerProvider, connectionGateProvider, deviceInfoProvider, daoRegistryProvider, cacheUsageProvider, simRestrictionListenerProvider, dcpCallbacksProvider, eventBusProvider, dcpLauncherProvider, contextSourceProvider, connectionManagerProvider, featureManagerProvider, manualModeControllerProvider, trialManagerProvider, vpnBaseProvider, vpnControllerProvider, reportSinkProvider, vpnPermissionApiProvider, outsideProtocolStatusProvider, postureMonitorProvider);
  }

  /**
   * Static so the component can build the handler from already-resolved instances; the parameter
   * names repeat the module's, including the ones that do not match their types.
   */
  public static ProtectionService provideInstance(CacheModule module, Context context,
      ServiceController serviceController, SettingsStore2 settingsStore,
      AgentSettings cacheSettings, AbstractConnectionManager connectionManager,
      ConnectionInfoManager connectionInfoManager, ConnectionGate cacheGate,
      DeviceInfo planBillingService, DaoRegistry daoRegistry, CacheUsageInfo telephonyManager,
      SimRestrictionListener simRestrictionWatcher, DcpCallbacks cacheEventListener,
      EventBus cacheEventBus, DcpLauncher dcpLauncher, ContextSource serializerProvider,
      ConnectionManager connectionCallbackStore, FeatureManager featureManager,
      ManualModeController manualModeController, TrialManager2 cacheService,
      VpnBase androidBackControl, VpnController vpnController, ReportSink reportSink,
      VpnPermissionApi vpnPermissionApi, OutsideProtocolStatusApi outsideProtocolStatus,
      PostureMonitor postureMonitor) {
    // A null from provideVpnManager throws a NullPointerException here, after the module has
    // already run its three wiring calls.
    return Preconditions.checkNotNullFromProvides(module.provideVpnManager(context, serviceController, settingsStore, cacheSettings, connectionManager, connectionInfoManager, cacheGate, planBillingService, daoRegistry, telephonyManager, simRestrictionWatcher, cacheEventListener, cacheEventBus, dcpLauncher, serializerProvider, connectionCallbackStore, featureManager, manualModeController, cacheService, androidBackControl, vpnController, reportSink, vpnPermissionApi, outsideProtocolStatus, postureMonitor));
  }
}
