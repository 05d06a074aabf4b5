/*
 * Creates ConnectionDetailsManager objects for Dagger from eleven providers. get() draws one value
 * from every provider and hands them to newInstance, which calls the constructor; create and
 * newInstance offer the same path as static calls. Because that constructor calls initialize, each
 * get() also refreshes connection state, updates the DCP callbacks and registers the new object
 * with the VpnBase notifier.
 */
package app.vpn.control;

import android.content.Context;

import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.AgentSettings;
import app.api.SpeedEstimator;
import app.cache.file.ConnectionInfoManager;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import agent.console.MmcContext;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ConnectionDetailsManagerFactory implements Factory<ConnectionDetailsManager> {
    /**
     * Fields are declared in a different order from the constructor parameters. The constructor,
     * create and newInstance share one parameter order, which follows ConnectionDetailsManager's
     * constructor.
     */
    public final Provider<ConnectionInfoManager> cacheEngineContext;
    public final Provider<Context> context;
    public final Provider<DataCompressionProxyManager> dcpManager;
    public final Provider<DcpCallbacks> dcpNotificationState;
    public final Provider<ConnectionGate> effectiveOptimizationLevel;
    public final Provider<EventBus> eventBus;
    public final Provider<MmcContext> serviceConfig;
    public final Provider<SettingsStore2> sharedPrefs;
    public final Provider<AgentSettings> settingsProvider;
    public final Provider<SpeedEstimator> networkInfo;
    public final Provider<VpnBase> statusNotifier;

    public ConnectionDetailsManagerFactory(Provider<Context> context, Provider<ConnectionInfoManager> cacheEngineContext, Provider<MmcContext> serviceConfig, Provider<SettingsStore2> sharedPrefs, Provider<SpeedEstimator> networkInfo, Provider<DcpCallbacks> dcpNotificationState, Provider<ConnectionGate> effectiveOptimizationLevel, Provider<DataCompressionProxyManager> dcpManager, Provider<VpnBase> statusNotifier, Provider<EventBus> eventBus, Provider<AgentSettings> settingsProvider) {
        this.context = context;
        this.cacheEngineContext = cacheEngineContext;
        this.serviceConfig = serviceConfig;
        this.sharedPrefs = sharedPrefs;
        this.networkInfo = networkInfo;
        this.dcpNotificationState = dcpNotificationState;
        this.effectiveOptimizationLevel = effectiveOptimizationLevel;
        this.dcpManager = dcpManager;
        this.statusNotifier = statusNotifier;
        this.eventBus = eventBus;
        this.settingsProvider = settingsProvider;
    }

    public static ConnectionDetailsManagerFactory create(Provider<Context> context, Provider<ConnectionInfoManager> cacheEngineContext, Provider<MmcContext> serviceConfig, Provider<SettingsStore2> sharedPrefs, Provider<SpeedEstimator> networkInfo, Provider<DcpCallbacks> dcpNotificationState, Provider<ConnectionGate> effectiveOptimizationLevel, Provider<DataCompressionProxyManager> dcpManager, Provider<VpnBase> statusNotifier, Provider<EventBus> eventBus, Provider<AgentSettings> settingsProvider) {
        return new ConnectionDetailsManagerFactory(context, cacheEngineContext, serviceConfig, sharedPrefs, networkInfo, dcpNotificationState, effectiveOptimizationLevel, dcpManager, statusNotifier, eventBus, settingsProvider);
    }

    public static ConnectionDetailsManager newInstance(Context context, ConnectionInfoManager cacheEngineContext, MmcContext serviceConfig, SettingsStore2 sharedPrefs, SpeedEstimator networkInfo, DcpCallbacks dcpNotificationState, ConnectionGate effectiveOptimizationLevel, DataCompressionProxyManager dcpManager, VpnBase statusNotifier, EventBus eventBus, AgentSettings settingsProvider) {
        // Calls the constructor directly, so it runs initialize and its side effects even when
        // used outside Dagger.
        return new ConnectionDetailsManager(context, cacheEngineContext, serviceConfig, sharedPrefs, networkInfo, dcpNotificationState, effectiveOptimizationLevel, dcpManager, statusNotifier, eventBus, settingsProvider);
    }

    @Override // javax.inject.Provider
    public ConnectionDetailsManager get() {
        // Each call constructs a new ConnectionDetailsManager. Each provider's scope alone decides
        // whether the eleven dependencies are shared between results.
        return newInstance(this.context.get(), this.cacheEngineContext.get(), this.serviceConfig.get(), this.sharedPrefs.get(), this.networkInfo.get(), this.dcpNotificationState.get(), this.effectiveOptimizationLevel.get(), this.dcpManager.get(), this.statusNotifier.get(), this.eventBus.get(), this.settingsProvider.get());
    }
}
