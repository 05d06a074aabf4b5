/*
 * Builds a DcpAccessibilityTest for dependency injection by passing work to
 * BaseModule.provideProxyManager. The factory holds the module and one Provider for each of the
 * nine dependencies. get() resolves every provider and passes the values, with the module, to the
 * static provideDcp, which refuses a null result from the module. The class keeps no built
 * instance, so each get() call runs the module method again.
 */
package app.inject;

import com.velledex.common.config.DataCompressionProxyManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.auth2.AgentFeatures;
import app.cache.file.ConnectionInfoManager;
import app.account.lookup.VpnController;
import app.api.AgentSettings;
import app.net.connection.AddressResolver;
import app.net.connection.DcpAccessibilityTest;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.vpn.control.WifiPrivacyController;

import javax.inject.Provider;

/**
 * Implements Factory so that a component can ask for a DcpAccessibilityTest through get(). The
 * singleton ScopeMetadata is only a marker, since nothing in this class stores the instance it
 * builds.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class CacheEngineFactory implements Factory<DcpAccessibilityTest> {
    /**
     * This module's provideProxyManager does the actual construction. The same module is passed
     * through unchanged on every get().
     */
    public final BaseModule module;
    /**
     * Providers are stored unresolved, so no dependency is created until get() runs.
     */
    public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;
    public final Provider<SettingsStore2> settingsStore2Provider;
    public final Provider<AddressResolver> addressResolverProvider;
    public final Provider<WifiPrivacyController> wifiPrivacyControllerProvider;
    public final Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider;
    public final Provider<ConnectionGate> connectionGateProvider;
    public final Provider<AgentSettings> agentSettingsProvider;
    public final Provider<AgentFeatures> agentFeaturesProvider;
    public final Provider<VpnController> vpnControllerProvider;

    /**
     * The constructor only stores references and checks none of them. A null provider shows up
     * later, as a NullPointerException inside get().
     */
    public CacheEngineFactory(BaseModule baseModule, Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<AddressResolver> addressResolverProvider, Provider<WifiPrivacyController> wifiPrivacyControllerProvider, Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider, Provider<ConnectionGate> connectionGateProvider, Provider<AgentSettings> agentSettingsProvider, Provider<AgentFeatures> agentFeaturesProvider, Provider<VpnController> vpnControllerProvider) {
        this.module = baseModule;
        this.connectionInfoManagerProvider = connectionInfoManagerProvider;
        this.settingsStore2Provider = settingsStore2Provider;
        this.addressResolverProvider = addressResolverProvider;
        this.wifiPrivacyControllerProvider = wifiPrivacyControllerProvider;
        this.dataCompressionProxyManagerProvider = dataCompressionProxyManagerProvider;
        this.connectionGateProvider = connectionGateProvider;
        this.agentSettingsProvider = agentSettingsProvider;
        this.agentFeaturesProvider = agentFeaturesProvider;
        this.vpnControllerProvider = vpnControllerProvider;
    }

    /**
     * Static entry point with the same parameter order as the constructor. It does nothing beyond
     * calling the constructor.
     */
    public static CacheEngineFactory create(BaseModule baseModule, Provider<ConnectionInfoManager> connectionInfoManagerProvider, Provider<SettingsStore2> settingsStore2Provider, Provider<AddressResolver> addressResolverProvider, Provider<WifiPrivacyController> wifiPrivacyControllerProvider, Provider<DataCompressionProxyManager> dataCompressionProxyManagerProvider, Provider<ConnectionGate> connectionGateProvider, Provider<AgentSettings> agentSettingsProvider, Provider<AgentFeatures> agentFeaturesProvider, Provider<VpnController> vpnControllerProvider) {
        return new CacheEngineFactory(baseModule, connectionInfoManagerProvider, settingsStore2Provider, addressResolverProvider, wifiPrivacyControllerProvider, dataCompressionProxyManagerProvider, connectionGateProvider, agentSettingsProvider, agentFeaturesProvider, vpnControllerProvider);
    }

    /**
     * Callers that already hold resolved dependencies can use this without a factory instance. If
     * provideProxyManager returns null, checkNotNullFromProvides throws a NullPointerException, so
     * callers never receive null.
     */
    public static DcpAccessibilityTest provideDcp(BaseModule baseModule, ConnectionInfoManager connectionInfoManager, SettingsStore2 settingsStore2, AddressResolver addressResolver, WifiPrivacyController wifiPrivacyController, DataCompressionProxyManager dataCompressionProxyManager, ConnectionGate connectionGate, AgentSettings agentSettings, AgentFeatures agentFeatures, VpnController vpnController) {
        return Preconditions.checkNotNullFromProvides(baseModule.provideProxyManager(connectionInfoManager, settingsStore2, addressResolver, wifiPrivacyController, dataCompressionProxyManager, connectionGate, agentSettings, agentFeatures, vpnController));
    }

    /**
     * Nothing is cached here, so two calls give two objects built by two separate
     * provideProxyManager invocations.
     */
    @Override
    public DcpAccessibilityTest get() {
        // Each connectionInfoManagerProvider is resolved at call time in parameter order, so a cycle or failure in any
        // dependency surfaces here rather than at construction.
        return provideDcp(this.module, this.connectionInfoManagerProvider.get(), this.settingsStore2Provider.get(), this.addressResolverProvider.get(), this.wifiPrivacyControllerProvider.get(), this.dataCompressionProxyManagerProvider.get(), this.connectionGateProvider.get(), this.agentSettingsProvider.get(), this.agentFeaturesProvider.get(), this.vpnControllerProvider.get());
    }
}
