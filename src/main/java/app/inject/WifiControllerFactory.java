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
 * Unscoped factory: each get() builds a new CacheEngineService.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WifiControllerFactory implements Factory<CacheEngineService> {
    /**
     * Field and parameter names often do not match their types (logger holds a
     * ConnectionInfoManager, clock a SystemStatsTracker); trust the types.
     */
    public final Provider<Context> context;

    public final Provider<SettingsStore2> settings;

    public final Provider<KeyValueStore> preferences;

    public final Provider<ConnectionInfoManager> logger;

    public final Provider<DataCompressionProxyManager> proxyManager;

    public final Provider<DaoRegistry> config;

    public final Provider<SystemStatsTracker> clock;

    public final Provider<DcpCallbacks> network;

    public final Provider<ConnectionGate> connectivity;

    public final Provider<ProtectionService> repository;

    public final Provider<ConnectionManager> scheduler;

    public final Provider<DcpLauncher> module;

    public final Provider<TimeLookup> permissions;

    public final Provider<CacheManager> stateStore;

    public final Provider<FeatureManager> clientConfig;

    public final Provider<VpnBase> wifiHelper;

    public final Provider<DeviceInfo> eventTracker;

    public final Provider<AgentSettings> deviceSettings;

    public final Provider<PrivacyToggle> locationHelper;

    public final Provider<ReportSink> resolver;

    public final Provider<EventBus> eventBus;

    public final Provider<ActivityRecognizer> wifiManagerHolder;

    public final Provider<ProductManagerFactory> executor;

    /**
     * Parameters are stored in the order given, which must match the constructor order of
     * CacheEngineService.
     */
    public WifiControllerFactory(
            Provider<Context> context,
            Provider<SettingsStore2> settings,
            Provider<KeyValueStore> preferences,
            Provider<ConnectionInfoManager> logger,
            Provider<DataCompressionProxyManager> proxyManager,
            Provider<DaoRegistry> config,
            Provider<SystemStatsTracker> clock,
            Provider<DcpCallbacks> network,
            Provider<ConnectionGate> connectivity,
            Provider<ProtectionService> repository,
            Provider<ConnectionManager> scheduler,
            Provider<DcpLauncher> module,
            Provider<TimeLookup> permissions,
            Provider<CacheManager> stateStore,
            Provider<FeatureManager> clientConfig,
            Provider<VpnBase> wifiHelper,
            Provider<DeviceInfo> eventTracker,
            Provider<AgentSettings> deviceSettings,
            Provider<PrivacyToggle> locationHelper,
            Provider<ReportSink> resolver,
            Provider<EventBus> eventBus,
            Provider<ActivityRecognizer> wifiManagerHolder,
            Provider<ProductManagerFactory> executor) {
        this.context = context;
        this.settings = settings;
        this.preferences = preferences;
        this.logger = logger;
        this.proxyManager = proxyManager;
        this.config = config;
        this.clock = clock;
        this.network = network;
        this.connectivity = connectivity;
        this.repository = repository;
        this.scheduler = scheduler;
        this.module = module;
        this.permissions = permissions;
        this.stateStore = stateStore;
        this.clientConfig = clientConfig;
        this.wifiHelper = wifiHelper;
        this.eventTracker = eventTracker;
        this.deviceSettings = deviceSettings;
        this.locationHelper = locationHelper;
        this.resolver = resolver;
        this.eventBus = eventBus;
        this.wifiManagerHolder = wifiManagerHolder;
        this.executor = executor;
    }

    /**
     * All 23 providers are resolved on every call, so each one's scoping decides whether instances
     * are shared.
     */
    @Override
    public CacheEngineService get() {
        return newInstance(
                context.get(),
                settings.get(),
                preferences.get(),
                logger.get(),
                proxyManager.get(),
                config.get(),
                clock.get(),
                network.get(),
                connectivity.get(),
                repository.get(),
                scheduler.get(),
                module.get(),
                permissions.get(),
                stateStore.get(),
                clientConfig.get(),
                wifiHelper.get(),
                eventTracker.get(),
                deviceSettings.get(),
                locationHelper.get(),
                resolver.get(),
                eventBus.get(),
                wifiManagerHolder.get(),
                executor.get());
    }

    /**
     * Static entry point used by the component; it is the same as calling the constructor.
     */
    public static WifiControllerFactory create(
            Provider<Context> context,
            Provider<SettingsStore2> settings,
            Provider<KeyValueStore> preferences,
            Provider<ConnectionInfoManager> logger,
            Provider<DataCompressionProxyManager> proxyManager,
            Provider<DaoRegistry> config,
            Provider<SystemStatsTracker> clock,
            Provider<DcpCallbacks> network,
            Provider<ConnectionGate> connectivity,
            Provider<ProtectionService> repository,
            Provider<ConnectionManager> scheduler,
            Provider<DcpLauncher> module,
            Provider<TimeLookup> permissions,
            Provider<CacheManager> stateStore,
            Provider<FeatureManager> clientConfig,
            Provider<VpnBase> wifiHelper,
            Provider<DeviceInfo> eventTracker,
            Provider<AgentSettings> deviceSettings,
            Provider<PrivacyToggle> locationHelper,
            Provider<ReportSink> resolver,
            Provider<EventBus> eventBus,
            Provider<ActivityRecognizer> wifiManagerHolder,
            Provider<ProductManagerFactory> executor) {
        return new WifiControllerFactory(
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

    /**
     * Builds the service directly from resolved instances; the argument order must follow the
     * CacheEngineService constructor exactly, because several arguments could be swapped without a
     * compile error where their types coincide.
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
