/*
 * Constructs CacheEngineService objects from twenty-three dependencies, each held as a Provider.
 * The constructor and create() only store the providers. get() resolves all of them in a fixed
 * order and passes the values to newInstance, which calls the CacheEngineService constructor.
 * Unlike the module-backed factories in this package, no AppModule is involved and no null check
 * is applied, because a constructor call can't yield null. The scope metadata names no scope, and
 * get() itself builds a new service on every call.
 */
package app.inject;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ActivityRecognizer;
import app.api.AgentSettings;
import app.api.CacheManager;
import app.api.SystemStatsTracker;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.ConnectionInfoManager;
import crash.reporting.ReportSink;
import app.io.TimeLookup;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.KeyValueStore;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

/**
 * Because every get() constructs a new CacheEngineService, a caller that needs one shared instance
 * must keep the result rather than call get() again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WifiControllerFactory implements Factory<CacheEngineService> {
    /**
     * Each provider field is read only in get(). Field order matches the constructor parameters,
     * the create() parameters and the newInstance arguments, and that shared order is what keeps
     * each dependency in its slot.
     */
    public final Provider<Context> contextProvider;

    public final Provider<SettingsStore2> settingsStore2Provider;

    public final Provider<KeyValueStore> keyValueStoreProvider;

    public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;

    public final Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider;

    public final Provider<DaoRegistry> daoRegistryProvider;

    public final Provider<SystemStatsTracker> systemStatsTrackerProvider;

    public final Provider<DcpCallbacks> dcpCallbacksProvider;

    public final Provider<ConnectionGate> connectionGateProvider;

    public final Provider<ProtectionService> protectionServiceProvider;

    public final Provider<ConnectionManager> connectionManagerProvider;

    public final Provider<DcpLauncher> dcpLauncherProvider;

    public final Provider<TimeLookup> timeLookupProvider;

    public final Provider<CacheManager> cacheManagerProvider;

    /**
     * FeatureManager, like CacheEngineService, has no import and so resolves to a type in this
     * package.
     */
    public final Provider<FeatureManager> featureManagerProvider;

    public final Provider<VpnBase> vpnBaseProvider;

    public final Provider<DeviceInfo> deviceInfoProvider;

    public final Provider<AgentSettings> agentSettingsProvider;

    public final Provider<PrivacyToggle> privacyToggleProvider;

    public final Provider<ReportSink> reportSinkProvider;

    public final Provider<EventBus> eventBusProvider;

    public final Provider<ActivityRecognizer> activityRecognizerProvider;

    public final Provider<ProductManagerFactory> productManagerFactoryProvider;

    /**
     * Only stores the providers without calling them, so building the factory can't fail on a
     * dependency; a null provider is accepted here and fails only when get() dereferences it.
     */
    public WifiControllerFactory(
            Provider<Context> contextProvider,
            Provider<SettingsStore2> settingsStore2Provider,
            Provider<KeyValueStore> keyValueStoreProvider,
            Provider<ConnectionInfoManager> connectionInfoManagerProvider,
            Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
            Provider<DaoRegistry> daoRegistryProvider,
            Provider<SystemStatsTracker> systemStatsTrackerProvider,
            Provider<DcpCallbacks> dcpCallbacksProvider,
            Provider<ConnectionGate> connectionGateProvider,
            Provider<ProtectionService> protectionServiceProvider,
            Provider<ConnectionManager> connectionManagerProvider,
            Provider<DcpLauncher> dcpLauncherProvider,
            Provider<TimeLookup> timeLookupProvider,
            Provider<CacheManager> cacheManagerProvider,
            Provider<FeatureManager> featureManagerProvider,
            Provider<VpnBase> vpnBaseProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<AgentSettings> agentSettingsProvider,
            Provider<PrivacyToggle> privacyToggleProvider,
            Provider<ReportSink> reportSinkProvider,
            Provider<EventBus> eventBusProvider,
            Provider<ActivityRecognizer> activityRecognizerProvider,
            Provider<ProductManagerFactory> productManagerFactoryProvider) {
        this.contextProvider = contextProvider;
        this.settingsStore2Provider = settingsStore2Provider;
        this.keyValueStoreProvider = keyValueStoreProvider;
        this.connectionInfoManagerProvider = connectionInfoManagerProvider;
        this.dataCompressionProxyManagerProvider = dataCompressionProxyManagerProvider;
        this.daoRegistryProvider = daoRegistryProvider;
        this.systemStatsTrackerProvider = systemStatsTrackerProvider;
        this.dcpCallbacksProvider = dcpCallbacksProvider;
        this.connectionGateProvider = connectionGateProvider;
        this.protectionServiceProvider = protectionServiceProvider;
        this.connectionManagerProvider = connectionManagerProvider;
        this.dcpLauncherProvider = dcpLauncherProvider;
        this.timeLookupProvider = timeLookupProvider;
        this.cacheManagerProvider = cacheManagerProvider;
        this.featureManagerProvider = featureManagerProvider;
        this.vpnBaseProvider = vpnBaseProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.agentSettingsProvider = agentSettingsProvider;
        this.privacyToggleProvider = privacyToggleProvider;
        this.reportSinkProvider = reportSinkProvider;
        this.eventBusProvider = eventBusProvider;
        this.activityRecognizerProvider = activityRecognizerProvider;
        this.productManagerFactoryProvider = productManagerFactoryProvider;
    }

    @Override
    public CacheEngineService get() {
        // Resolves all twenty-three providers on every call, in field order from context to
        // productManagerFactory. If one throws, those before it have already been resolved and no
        // service is built. Adding a dependency means adding it at the same position in the
        // fields, the constructor, create(), get() and newInstance().
        return newInstance(
                contextProvider.get(),
                settingsStore2Provider.get(),
                keyValueStoreProvider.get(),
                connectionInfoManagerProvider.get(),
                dataCompressionProxyManagerProvider.get(),
                daoRegistryProvider.get(),
                systemStatsTrackerProvider.get(),
                dcpCallbacksProvider.get(),
                connectionGateProvider.get(),
                protectionServiceProvider.get(),
                connectionManagerProvider.get(),
                dcpLauncherProvider.get(),
                timeLookupProvider.get(),
                cacheManagerProvider.get(),
                featureManagerProvider.get(),
                vpnBaseProvider.get(),
                deviceInfoProvider.get(),
                agentSettingsProvider.get(),
                privacyToggleProvider.get(),
                reportSinkProvider.get(),
                eventBusProvider.get(),
                activityRecognizerProvider.get(),
                productManagerFactoryProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor; it takes the providers in the same order
     * and does nothing else.
     */
    public static WifiControllerFactory create(
            Provider<Context> contextProvider,
            Provider<SettingsStore2> settingsStore2Provider,
            Provider<KeyValueStore> keyValueStoreProvider,
            Provider<ConnectionInfoManager> connectionInfoManagerProvider,
            Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider,
            Provider<DaoRegistry> daoRegistryProvider,
            Provider<SystemStatsTracker> systemStatsTrackerProvider,
            Provider<DcpCallbacks> dcpCallbacksProvider,
            Provider<ConnectionGate> connectionGateProvider,
            Provider<ProtectionService> protectionServiceProvider,
            Provider<ConnectionManager> connectionManagerProvider,
            Provider<DcpLauncher> dcpLauncherProvider,
            Provider<TimeLookup> timeLookupProvider,
            Provider<CacheManager> cacheManagerProvider,
            Provider<FeatureManager> featureManagerProvider,
            Provider<VpnBase> vpnBaseProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<AgentSettings> agentSettingsProvider,
            Provider<PrivacyToggle> privacyToggleProvider,
            Provider<ReportSink> reportSinkProvider,
            Provider<EventBus> eventBusProvider,
            Provider<ActivityRecognizer> activityRecognizerProvider,
            Provider<ProductManagerFactory> productManagerFactoryProvider) {
        return new WifiControllerFactory(
                contextProvider,
                settingsStore2Provider,
                keyValueStoreProvider,
                connectionInfoManagerProvider,
                dataCompressionProxyManagerProvider,
                daoRegistryProvider,
                systemStatsTrackerProvider,
                dcpCallbacksProvider,
                connectionGateProvider,
                protectionServiceProvider,
                connectionManagerProvider,
                dcpLauncherProvider,
                timeLookupProvider,
                cacheManagerProvider,
                featureManagerProvider,
                vpnBaseProvider,
                deviceInfoProvider,
                agentSettingsProvider,
                privacyToggleProvider,
                reportSinkProvider,
                eventBusProvider,
                activityRecognizerProvider,
                productManagerFactoryProvider);
    }

    /**
     * Lets a caller that already holds concrete dependencies build the service directly, without
     * providers. Arguments reach the CacheEngineService constructor purely by position, and
     * several parameter names don't follow their types: the ConnectionInfoManager arrives as
     * logger and the ProductManagerFactory as executor. When editing, go by type.
     */
    public static CacheEngineService newInstance(
            Context context,
            SettingsStore2 settings,
            KeyValueStore preferences,
            ConnectionInfoManager logger,
            DataCompressionProxyManager proxyManager,
            DaoRegistry config,
            SystemStatsTracker clock,
            DcpCallbacks network,
            ConnectionGate connectivity,
            ProtectionService repository,
            ConnectionManager scheduler,
            DcpLauncher module,
            TimeLookup permissions,
            CacheManager stateStore,
            FeatureManager clientConfig,
            VpnBase wifiHelper,
            DeviceInfo eventTracker,
            AgentSettings deviceSettings,
            PrivacyToggle locationHelper,
            ReportSink resolver,
            EventBus eventBus,
            ActivityRecognizer wifiManagerHolder,
            ProductManagerFactory executor) {
        // Any exception from the CacheEngineService constructor propagates to the caller of get()
        // or newInstance().
        return new CacheEngineService(
                context,
                settings,
                preferences,
                logger,
                proxyManager,
                config,
                clock,
                network,
                connectivity,
                repository,
                scheduler,
                module,
                permissions,
                stateStore,
                clientConfig,
                wifiHelper,
                eventTracker,
                deviceSettings,
                locationHelper,
                resolver,
                eventBus,
                wifiManagerHolder,
                executor);
    }
}
