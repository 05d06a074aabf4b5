package app.inject;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;

import dagger.Module;
import dagger.Provides;

import app.account.lookup.VpnController;
import app.api.CacheCleaner;
import app.api.CacheManager;
import app.api.ThreadedEventBus;
import app.billing.prefs.DaoProvider;
import app.billing.prefs.LazyDaoProvider;
import app.billing.product.DeviceInfo;
import app.billing2.NetworkStatusApi;
import app.cache.file.AbstractConnectionManager;
import app.cache.store2.CacheUsageDb;
import app.foreground.StartServiceWaiter;
import app.io.ReaderFactory;
import app.net.base.ServiceTag;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.ListenerRegistry;
import app.vpn.control.NotificationListenerRegistry;
import app.vpn.control.PathManager;
import app.vpn.control.PeriodicCheckManagerImpl;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.SimRestrictionNotifier;
import app.vpn.control.VpnBase;

import javax.inject.Singleton;

/**
 * Bindings shared by every flavour of the app: event bus, statistics database, notification
 * registry and the engine-side services built on them.
 */
@Module
public class BaseModule {

    /** The app's own service, which the default partner validates against. */
    public static final ServiceTag NATIVE_SERVICE = new ServiceTag() {
        @Override
        public String toString() {
            return "native";
        }
    };

    @Provides
    @Singleton
    public EventBus provideEventBus() {
        return new ThreadedEventBus();
    }

    @Provides
    @Singleton
    public ServiceTag provideNativeSupport() {
        return NATIVE_SERVICE;
    }

    @Provides
    @Singleton
    public StartServiceWaiter provideStartServiceWaiter() {
        return new StartServiceWaiter();
    }

    @Provides
    @Singleton
    public DaoProvider provideCacheUsageDataSourceFactory(Context context, DeviceInfo deviceInfo) {
        return new LazyDaoProvider(new app.billing.prefs.SqliteStoreFactory(context, new CacheUsageDb(), deviceInfo));
    }

    @Provides
    @Singleton
    public CacheManager provideCacheManager(ReaderFactory readerFactory, DaoProvider dao) {
        return new CacheCleaner(readerFactory, dao.getStatsDao());
    }

    @Provides
    @Singleton
    public ListenerRegistry provideEventNotificationRegistry(SettingsStore2 prefs) {
        return new NotificationListenerRegistry(prefs);
    }

    @Provides
    @Singleton
    public SimRestrictionListener provideSimRestrictionNotifier(Context context, SettingsStore2 settingsStore,
            ListenerRegistry listenerRegistry, VpnBase vpnBase) {
        return new SimRestrictionNotifier(context, settingsStore, listenerRegistry, vpnBase);
    }

    @Provides
    @Singleton
    public NetworkStatusApi provideNetworkStatusApi(FeatureManager config, VpnController vpnController,
            AbstractConnectionManager connectionManager, SettingsStore2 settings, DataCompressionProxyManager manager,
            ConnectionGate connectionGate, VpnBase vpnBase) {
        return new DataCompressionProxyFeature(config, vpnController, settings, connectionManager, manager,
                connectionGate, vpnBase);
    }

    /** The graph's accessibility test of the compression proxy; it does not force a reset. */
    @Provides
    @Singleton
    public app.net.connection.DcpAccessibilityTest provideProxyManager(app.cache.file.ConnectionInfoManager cacheConfig,
            SettingsStore2 settings, app.net.connection.AddressResolver dataSource,
            app.vpn.control.WifiPrivacyController resourceStore, DataCompressionProxyManager proxyManager,
            ConnectionGate forwardingSource, app.api.AgentSettings ssidPrefs, app.auth2.AgentFeatures busSource,
            VpnController controlSource) {
        return new app.net.connection.DcpAccessibilityTest(cacheConfig, settings, dataSource, resourceStore, proxyManager,
                forwardingSource, false, ssidPrefs.getSecuredSessionCallback(), controlSource);
    }

    @Provides
    @Singleton
    public app.net.connection.ProxyController provideProxyController(Context context, app.vpn.control.UpdateController cacheState,
            app.cache.file.ConnectionInfoManager configStore, DataCompressionProxyManager proxyManager,
            AbstractConnectionManager httpCache, app.api.SystemStatsTracker forwardingConfig, app.api.SpeedEstimator serverSource,
            app.net.connection.UidResolver trafficSource, app.vpn.control.ServiceController trackerSource,
            app.vpn.control.ProtectionService cacheEnv, SettingsStore2 settingsSource, app.billing.prefs.DaoRegistry workerPool,
            app.net.connection.DcpAccessibilityTest dcpConfig, app.vpn.control.DcpLauncher wifiPolicy,
            app.net.connection.AddressResolver dcpProvider, app.net.connection.DcpCallbacks statsSource,
            app.api.CacheUsageInfo clockSource, ConnectionGate eventSink, app.cache.engine.NetworkRestrictor sdkSource,
            app.api.ServerQuota licenseSource, app.io.TimeLookup probeSource, app.api.AgentSettings ssidPrefs,
            VpnController runtimeSource, EventBus busSource, VpnBase trackerHandle, FeatureManager settingsHandle,
            app.posture.PostureMonitor statsHandle) {
        return new app.net.connection.AppProxyController(context, cacheState, configStore, proxyManager, httpCache,
                forwardingConfig, serverSource, trafficSource, trackerSource, cacheEnv, settingsSource, workerPool, dcpConfig,
                wifiPolicy, dcpProvider, statsSource, clockSource, eventSink, sdkSource, licenseSource, probeSource,
                ssidPrefs, runtimeSource, busSource, trackerHandle, settingsHandle, statsHandle);
    }

    @Provides
    @Singleton
    public app.cache.engine.ContextSource provideContextSource(Context context, app.api.AgentSettings ssidPreferences) {
        return new app.cache.engine.MitmMonitor(context, ssidPreferences);
    }

    @Provides
    @Singleton
    public app.billing2.OutsideProtocolStatusApi provideOutsideProtocolStatusApi(FeatureManager featureManager, VpnController vpnController,
            AbstractConnectionManager connectionManager, SettingsStore2 settings, VpnBase vpnBase) {
        return new ZtnaFeatureStatus(featureManager, vpnController, settings, connectionManager, vpnBase);
    }

    // The methods below receive an object the graph already builds and bind it under another type.

    @Provides
    @Singleton
    public app.net.connection.ConnectionManager providePathManager(PathManager pathManager) {
        return pathManager;
    }

    @Provides
    @Singleton
    public app.vpn.control.PeriodicCheckManager providePeriodicCheckManagerAPI(PeriodicCheckManagerImpl manager) {
        return manager;
    }
}
