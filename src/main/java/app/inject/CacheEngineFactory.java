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
 * Dagger factory for the singleton-scoped DcpAccessibilityTest binding; the scope itself is
 * applied by the component, so get() builds a new instance on every call.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class CacheEngineFactory implements Factory<DcpAccessibilityTest> {
    public final BaseModule module;
    public final Provider<ConnectionInfoManager> cacheConfig;
    public final Provider<SettingsStore2> settings;
    public final Provider<AddressResolver> dataSource;
    public final Provider<WifiPrivacyController> resourceStore;
    public final Provider<DataCompressionProxyManager> proxyManager;
    public final Provider<ConnectionGate> forwardingSource;
    public final Provider<AgentSettings> sessionSource;
    public final Provider<AgentFeatures> busSource;
    public final Provider<VpnController> serviceSource;

    public CacheEngineFactory(BaseModule baseModule, Provider<ConnectionInfoManager> provider, Provider<SettingsStore2> provider2, Provider<AddressResolver> provider3, Provider<WifiPrivacyController> provider4, Provider<DataCompressionProxyManager> provider5, Provider<ConnectionGate> provider6, Provider<AgentSettings> provider7, Provider<AgentFeatures> provider8, Provider<VpnController> provider9) {
        this.module = baseModule;
        this.cacheConfig = provider;
        this.settings = provider2;
        this.dataSource = provider3;
        this.resourceStore = provider4;
        this.proxyManager = provider5;
        this.forwardingSource = provider6;
        this.sessionSource = provider7;
        this.busSource = provider8;
        this.serviceSource = provider9;
    }

    /**
     * Static entry point the generated component calls; it only stores the module and providers
     * and resolves none of them yet.
     */
    public static CacheEngineFactory create(BaseModule baseModule, Provider<ConnectionInfoManager> provider, Provider<SettingsStore2> provider2, Provider<AddressResolver> provider3, Provider<WifiPrivacyController> provider4, Provider<DataCompressionProxyManager> provider5, Provider<ConnectionGate> provider6, Provider<AgentSettings> provider7, Provider<AgentFeatures> provider8, Provider<VpnController> provider9) {
        return new CacheEngineFactory(baseModule, provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9);
    }

    /**
     * Delegates to the module's provideProxyManager and fails with a NullPointerException if that
     * method returns null, since the binding is not nullable.
     */
    public static DcpAccessibilityTest provideDcp(BaseModule baseModule, ConnectionInfoManager cacheConfig, SettingsStore2 settings, AddressResolver dataSource, WifiPrivacyController resourceStore, DataCompressionProxyManager proxyManager, ConnectionGate forwardingSource, AgentSettings sessionSource, AgentFeatures busSource, VpnController controlSource) {
        return Preconditions.checkNotNullFromProvides(baseModule.provideProxyManager(cacheConfig, settings, dataSource, resourceStore, proxyManager, forwardingSource, sessionSource, busSource, controlSource));
    }

    @Override
    public DcpAccessibilityTest get() {
        // Each provider is resolved at call time in parameter order, so a cycle or failure in any
        // dependency surfaces here rather than at construction.
        return provideDcp(this.module, this.cacheConfig.get(), this.settings.get(), this.dataSource.get(), this.resourceStore.get(), this.proxyManager.get(), this.forwardingSource.get(), this.sessionSource.get(), this.busSource.get(), this.serviceSource.get());
    }
}
