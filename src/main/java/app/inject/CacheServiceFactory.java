/*
 * Builds a ProxyController for dependency injection by passing 27 resolved dependencies to
 * BaseModule.provideProxyController. The factory stores the module and one Provider per
 * dependency. get() resolves every provider and calls the static provideEngine, which refuses a
 * null module result. No instance is kept in the class, so each get() call goes through the module
 * again and yields a fresh build.
 */
package app.inject;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ServerQuota;
import app.api.SpeedEstimator;
import app.api.SystemStatsTracker;
import app.billing.prefs.DaoRegistry;
import app.cache.engine.NetworkRestrictor;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.io.TimeLookup;
import app.net.connection.AddressResolver;
import app.net.connection.DcpAccessibilityTest;
import app.net.connection.DcpCallbacks;
import app.net.connection.ProxyController;
import app.net.connection.UidResolver;
import app.posture.PostureMonitor;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceController;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

/**
 * One input is a DcpAccessibilityTest, the same type that CacheEngineFactory builds. A cycle
 * through that type would surface when get() resolves it.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class CacheServiceFactory implements Factory<ProxyController> {
    /**
     * The module is the receiver of provideProxyController; it is not among the 27 values passed.
     */
    public final BaseModule module;
    /**
     * Like every Provider field here, this one is read only inside get(), never in the
     * constructor.
     */
    public final Provider<Context> contextProvider;
    public final Provider<UpdateController> updateControllerProvider;
    public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;
    public final Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider;
    public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;
    public final Provider<SystemStatsTracker> systemStatsTrackerProvider;
    public final Provider<SpeedEstimator> speedEstimatorProvider;
    public final Provider<UidResolver> uidResolverProvider;
    public final Provider<ServiceController> serviceControllerProvider;
    public final Provider<ProtectionService> protectionServiceProvider;
    public final Provider<SettingsStore2> settingsStore2Provider;
    public final Provider<DaoRegistry> daoRegistryProvider;
    /**
     * Resolved like the others at get() time, so building ProxyController also builds or fetches
     * this dependency first.
     */
    public final Provider<DcpAccessibilityTest> dcpAccessibilityTestProvider;
    public final Provider<DcpLauncher> dcpLauncherProvider;
    public final Provider<AddressResolver> addressResolverProvider;
    public final Provider<DcpCallbacks> dcpCallbacksProvider;
    public final Provider<CacheUsageInfo> cacheUsageInfoProvider;
    public final Provider<ConnectionGate> connectionGateProvider;
    public final Provider<NetworkRestrictor> networkRestrictorProvider;
    public final Provider<ServerQuota> serverQuotaProvider;
    public final Provider<TimeLookup> timeLookupProvider;
    public final Provider<AgentSettings> agentSettingsProvider;
    public final Provider<VpnController> vpnControllerProvider;
    public final Provider<EventBus> eventBusProvider;
    public final Provider<VpnBase> vpnBaseProvider;
    public final Provider<FeatureManager> featureManagerProvider;
    /**
     * This is the last field, matching the last parameter of both constructor and provideEngine;
     * new dependencies must be added at the same position in all three lists.
     */
    public final Provider<PostureMonitor> postureMonitorProvider;

    /**
     * Constructor arguments are positional, and their order must match both the field assignments
     * and the parameter order of provideProxyController.
     */
    public CacheServiceFactory(BaseModule baseModule, Provider<Context> contextProvider, Provider<UpdateController> updateControllerProvider, Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider, Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<SystemStatsTracker> systemStatsTrackerProvider, Provider<SpeedEstimator> speedEstimatorProvider, Provider<UidResolver> uidResolverProvider, Provider<ServiceController> serviceControllerProvider, Provider<ProtectionService> protectionServiceProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<DaoRegistry> daoRegistryProvider, Provider<DcpAccessibilityTest> dcpAccessibilityTestProvider, Provider<DcpLauncher> dcpLauncherProvider, Provider<AddressResolver> addressResolverProvider, Provider<DcpCallbacks> dcpCallbacksProvider, Provider<CacheUsageInfo> cacheUsageInfoProvider, Provider<ConnectionGate> connectionGateProvider, Provider<NetworkRestrictor> networkRestrictorProvider, Provider<ServerQuota> serverQuotaProvider, Provider<TimeLookup> timeLookupProvider, Provider<AgentSettings> agentSettingsProvider, Provider<VpnController> vpnControllerProvider, Provider<EventBus> eventBusProvider, Provider<VpnBase> vpnBaseProvider, Provider<FeatureManager> featureManagerProvider, Provider<PostureMonitor> postureMonitorProvider) {
        // Assignments only. Nothing is resolved or checked here, so a null provider shows up as a
        // NullPointerException in get().
        this.module = baseModule;
        this.contextProvider = contextProvider;
        this.updateControllerProvider = updateControllerProvider;
        this.connectionInfoManagerProvider = connectionInfoManagerProvider;
        this.dataCompressionProxyManagerProvider = dataCompressionProxyManagerProvider;
        this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
        this.systemStatsTrackerProvider = systemStatsTrackerProvider;
        this.speedEstimatorProvider = speedEstimatorProvider;
        this.uidResolverProvider = uidResolverProvider;
        this.serviceControllerProvider = serviceControllerProvider;
        this.protectionServiceProvider = protectionServiceProvider;
        this.settingsStore2Provider = settingsStore2Provider;
        this.daoRegistryProvider = daoRegistryProvider;
        this.dcpAccessibilityTestProvider = dcpAccessibilityTestProvider;
        this.dcpLauncherProvider = dcpLauncherProvider;
        this.addressResolverProvider = addressResolverProvider;
        this.dcpCallbacksProvider = dcpCallbacksProvider;
        this.cacheUsageInfoProvider = cacheUsageInfoProvider;
        this.connectionGateProvider = connectionGateProvider;
        this.networkRestrictorProvider = networkRestrictorProvider;
        this.serverQuotaProvider = serverQuotaProvider;
        this.timeLookupProvider = timeLookupProvider;
        this.agentSettingsProvider = agentSettingsProvider;
        this.vpnControllerProvider = vpnControllerProvider;
        this.eventBusProvider = eventBusProvider;
        this.vpnBaseProvider = vpnBaseProvider;
        this.featureManagerProvider = featureManagerProvider;
        this.postureMonitorProvider = postureMonitorProvider;
    }

    /**
     * Static entry point with the same parameter order as the constructor. It adds nothing beyond
     * calling the constructor.
     */
    public static CacheServiceFactory create(BaseModule baseModule, Provider<Context> contextProvider, Provider<UpdateController> updateControllerProvider, Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider, Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<SystemStatsTracker> systemStatsTrackerProvider, Provider<SpeedEstimator> speedEstimatorProvider, Provider<UidResolver> uidResolverProvider, Provider<ServiceController> serviceControllerProvider, Provider<ProtectionService> protectionServiceProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<DaoRegistry> daoRegistryProvider, Provider<DcpAccessibilityTest> dcpAccessibilityTestProvider, Provider<DcpLauncher> dcpLauncherProvider, Provider<AddressResolver> addressResolverProvider, Provider<DcpCallbacks> dcpCallbacksProvider, Provider<CacheUsageInfo> cacheUsageInfoProvider, Provider<ConnectionGate> connectionGateProvider, Provider<NetworkRestrictor> networkRestrictorProvider, Provider<ServerQuota> serverQuotaProvider, Provider<TimeLookup> timeLookupProvider, Provider<AgentSettings> agentSettingsProvider, Provider<VpnController> vpnControllerProvider, Provider<EventBus> eventBusProvider, Provider<VpnBase> vpnBaseProvider, Provider<FeatureManager> featureManagerProvider, Provider<PostureMonitor> postureMonitorProvider) {
        return new CacheServiceFactory(baseModule, contextProvider, updateControllerProvider, connectionInfoManagerProvider, dataCompressionProxyManagerProvider, abstractConnectionManagerProvider, systemStatsTrackerProvider, speedEstimatorProvider, uidResolverProvider, serviceControllerProvider, protectionServiceProvider, settingsStore2Provider, daoRegistryProvider, dcpAccessibilityTestProvider, dcpLauncherProvider, addressResolverProvider, dcpCallbacksProvider, cacheUsageInfoProvider, connectionGateProvider, networkRestrictorProvider, serverQuotaProvider, timeLookupProvider, agentSettingsProvider, vpnControllerProvider, eventBusProvider, vpnBaseProvider, featureManagerProvider, postureMonitorProvider);
    }

    /**
     * The argument order passed to provideProxyController must stay exactly aligned with that module
     * method's signature; a null return raises a NullPointerException.
     */
    public static ProxyController provideEngine(BaseModule baseModule, Context context, UpdateController updateController, ConnectionInfoManager connectionInfoManager, DataCompressionProxyManager dataCompressionProxyManager, AbstractConnectionManager abstractConnectionManager, SystemStatsTracker systemStatsTracker, SpeedEstimator speedEstimator, UidResolver uidResolver, ServiceController serviceController, ProtectionService protectionService, SettingsStore2 settingsStore2, DaoRegistry daoRegistry, DcpAccessibilityTest dcpAccessibilityTest, DcpLauncher dcpLauncher, AddressResolver addressResolver, DcpCallbacks dcpCallbacks, CacheUsageInfo cacheUsageInfo, ConnectionGate connectionGate, NetworkRestrictor networkRestrictor, ServerQuota serverQuota, TimeLookup timeLookup, AgentSettings agentSettings, VpnController vpnController, EventBus eventBus, VpnBase vpnBase, FeatureManager featureManager, PostureMonitor postureMonitor) {
        // The 27 values are forwarded in exactly the order of provideEngine's parameters. Swapping
        // two of the same type would compile but wire the wrong objects.
        return Preconditions.checkNotNullFromProvides(baseModule.provideProxyController(context, updateController, connectionInfoManager, dataCompressionProxyManager, abstractConnectionManager, systemStatsTracker, speedEstimator, uidResolver, serviceController, protectionService, settingsStore2, daoRegistry, dcpAccessibilityTest, dcpLauncher, addressResolver, dcpCallbacks, cacheUsageInfo, connectionGate, networkRestrictor, serverQuota, timeLookup, agentSettings, vpnController, eventBus, vpnBase, featureManager, postureMonitor));
    }

    /**
     * Java evaluates arguments left to right, so every provider is resolved before
     * provideProxyController starts. If any provider throws, nothing is built and nothing is
     * returned.
     */
    @Override
    public ProxyController get() {
        return provideEngine(this.module, this.contextProvider.get(), this.updateControllerProvider.get(), this.connectionInfoManagerProvider.get(), this.dataCompressionProxyManagerProvider.get(), this.abstractConnectionManagerProvider.get(), this.systemStatsTrackerProvider.get(), this.speedEstimatorProvider.get(), this.uidResolverProvider.get(), this.serviceControllerProvider.get(), this.protectionServiceProvider.get(), this.settingsStore2Provider.get(), this.daoRegistryProvider.get(), this.dcpAccessibilityTestProvider.get(), this.dcpLauncherProvider.get(), this.addressResolverProvider.get(), this.dcpCallbacksProvider.get(), this.cacheUsageInfoProvider.get(), this.connectionGateProvider.get(), this.networkRestrictorProvider.get(), this.serverQuotaProvider.get(), this.timeLookupProvider.get(), this.agentSettingsProvider.get(), this.vpnControllerProvider.get(), this.eventBusProvider.get(), this.vpnBaseProvider.get(), this.featureManagerProvider.get(), this.postureMonitorProvider.get());
    }
}
