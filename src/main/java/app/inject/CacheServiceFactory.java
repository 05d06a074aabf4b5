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
 * Dagger factory for the singleton-scoped ProxyController binding, assembled from twenty-seven
 * dependencies plus the module instance.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class CacheServiceFactory implements Factory<ProxyController> {
    /**
     * Field names here do not match their types; the binding is decided by the Provider type
     * argument, not the name.
     */
    public final BaseModule module;
    public final Provider<Context> context;
    public final Provider<UpdateController> cacheState;
    public final Provider<ConnectionInfoManager> configStore;
    public final Provider<DataCompressionProxyManager> proxyManager;
    public final Provider<AbstractConnectionManager> httpCache;
    public final Provider<SystemStatsTracker> forwardingConfig;
    public final Provider<SpeedEstimator> serverSource;
    public final Provider<UidResolver> trafficSource;
    public final Provider<ServiceController> trackerSource;
    public final Provider<ProtectionService> cacheEnv;
    public final Provider<SettingsStore2> settingsSource;
    public final Provider<DaoRegistry> workerPool;
    public final Provider<DcpAccessibilityTest> dcpConfig;
    public final Provider<DcpLauncher> wifiPolicy;
    public final Provider<AddressResolver> dcpProvider;
    public final Provider<DcpCallbacks> statsSource;
    public final Provider<CacheUsageInfo> clockSource;
    public final Provider<ConnectionGate> eventSink;
    public final Provider<NetworkRestrictor> sdkSource;
    public final Provider<ServerQuota> licenseSource;
    public final Provider<TimeLookup> probeSource;
    public final Provider<AgentSettings> identitySource;
    public final Provider<VpnController> runtimeSource;
    public final Provider<EventBus> busSource;
    public final Provider<VpnBase> trackerHandle;
    public final Provider<FeatureManager> settingsHandle;
    public final Provider<PostureMonitor> statsHandle;

    /**
     * Constructor arguments are positional, and their order must match both the field assignments
     * and the parameter order of provideProxyController.
     */
    public CacheServiceFactory(BaseModule baseModule, Provider<Context> provider, Provider<UpdateController> provider2, Provider<ConnectionInfoManager> provider3, Provider<DataCompressionProxyManager> provider4, Provider<AbstractConnectionManager> provider5, Provider<SystemStatsTracker> provider6, Provider<SpeedEstimator> provider7, Provider<UidResolver> provider8, Provider<ServiceController> provider9, Provider<ProtectionService> provider10, Provider<SettingsStore2> provider11, Provider<DaoRegistry> provider12, Provider<DcpAccessibilityTest> provider13, Provider<DcpLauncher> provider14, Provider<AddressResolver> provider15, Provider<DcpCallbacks> provider16, Provider<CacheUsageInfo> provider17, Provider<ConnectionGate> provider18, Provider<NetworkRestrictor> provider19, Provider<ServerQuota> provider20, Provider<TimeLookup> provider21, Provider<AgentSettings> provider22, Provider<VpnController> provider23, Provider<EventBus> provider24, Provider<VpnBase> provider25, Provider<FeatureManager> provider26, Provider<PostureMonitor> provider27) {
        this.module = baseModule;
        this.context = provider;
        this.cacheState = provider2;
        this.configStore = provider3;
        this.proxyManager = provider4;
        this.httpCache = provider5;
        this.forwardingConfig = provider6;
        this.serverSource = provider7;
        this.trafficSource = provider8;
        this.trackerSource = provider9;
        this.cacheEnv = provider10;
        this.settingsSource = provider11;
        this.workerPool = provider12;
        this.dcpConfig = provider13;
        this.wifiPolicy = provider14;
        this.dcpProvider = provider15;
        this.statsSource = provider16;
        this.clockSource = provider17;
        this.eventSink = provider18;
        this.sdkSource = provider19;
        this.licenseSource = provider20;
        this.probeSource = provider21;
        this.identitySource = provider22;
        this.runtimeSource = provider23;
        this.busSource = provider24;
        this.trackerHandle = provider25;
        this.settingsHandle = provider26;
        this.statsHandle = provider27;
    }

    /**
     * Any new dependency must be added in the same position here, in the constructor, in
     * provideEngine and in get(), or arguments shift silently between same-typed slots.
     */
    public static CacheServiceFactory create(BaseModule baseModule, Provider<Context> provider, Provider<UpdateController> provider2, Provider<ConnectionInfoManager> provider3, Provider<DataCompressionProxyManager> provider4, Provider<AbstractConnectionManager> provider5, Provider<SystemStatsTracker> provider6, Provider<SpeedEstimator> provider7, Provider<UidResolver> provider8, Provider<ServiceController> provider9, Provider<ProtectionService> provider10, Provider<SettingsStore2> provider11, Provider<DaoRegistry> provider12, Provider<DcpAccessibilityTest> provider13, Provider<DcpLauncher> provider14, Provider<AddressResolver> provider15, Provider<DcpCallbacks> provider16, Provider<CacheUsageInfo> provider17, Provider<ConnectionGate> provider18, Provider<NetworkRestrictor> provider19, Provider<ServerQuota> provider20, Provider<TimeLookup> provider21, Provider<AgentSettings> provider22, Provider<VpnController> provider23, Provider<EventBus> provider24, Provider<VpnBase> provider25, Provider<FeatureManager> provider26, Provider<PostureMonitor> provider27) {
        return new CacheServiceFactory(baseModule, provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11, provider12, provider13, provider14, provider15, provider16, provider17, provider18, provider19, provider20, provider21, provider22, provider23, provider24, provider25, provider26, provider27);
    }

    /**
     * The argument order passed to provideProxyController must stay exactly aligned with that module
     * method's signature; a null return raises a NullPointerException.
     */
    public static ProxyController provideEngine(BaseModule baseModule, Context context, UpdateController cacheState, ConnectionInfoManager configStore, DataCompressionProxyManager proxyManager, AbstractConnectionManager httpCache, SystemStatsTracker forwardingConfig, SpeedEstimator serverSource, UidResolver trafficSource, ServiceController trackerSource, ProtectionService cacheEnv, SettingsStore2 settingsSource, DaoRegistry workerPool, DcpAccessibilityTest dcpConfig, DcpLauncher wifiPolicy, AddressResolver dcpProvider, DcpCallbacks statsSource, CacheUsageInfo clockSource, ConnectionGate eventSink, NetworkRestrictor sdkSource, ServerQuota licenseSource, TimeLookup probeSource, AgentSettings identitySource, VpnController runtimeSource, EventBus busSource, VpnBase trackerHandle, FeatureManager settingsHandle, PostureMonitor statsHandle) {
        return Preconditions.checkNotNullFromProvides(baseModule.provideProxyController(context, cacheState, configStore, proxyManager, httpCache, forwardingConfig, serverSource, trafficSource, trackerSource, cacheEnv, settingsSource, workerPool, dcpConfig, wifiPolicy, dcpProvider, statsSource, clockSource, eventSink, sdkSource, licenseSource, probeSource, identitySource, runtimeSource, busSource, trackerHandle, settingsHandle, statsHandle));
    }

    @Override
    public ProxyController get() {
        // All twenty-seven providers are resolved eagerly before the module method runs, so every
        // dependency is constructed even if the module only uses some.
        return provideEngine(this.module, this.context.get(), this.cacheState.get(), this.configStore.get(), this.proxyManager.get(), this.httpCache.get(), this.forwardingConfig.get(), this.serverSource.get(), this.trafficSource.get(), this.trackerSource.get(), this.cacheEnv.get(), this.settingsSource.get(), this.workerPool.get(), this.dcpConfig.get(), this.wifiPolicy.get(), this.dcpProvider.get(), this.statsSource.get(), this.clockSource.get(), this.eventSink.get(), this.sdkSource.get(), this.licenseSource.get(), this.probeSource.get(), this.identitySource.get(), this.runtimeSource.get(), this.busSource.get(), this.trackerHandle.get(), this.settingsHandle.get(), this.statsHandle.get());
    }
}
