/*
 * Writes sixteen fields of a SoftwareUpdateManager from Dagger providers. They cover
 * authentication, connectivity, data usage, DCP proxy state, features, settings and their
 * listener, periodic checks, privacy restrictions, product management, the protection service and
 * address resolution. injectMembers fetches one value from each provider and passes it to a static
 * setter for that field; the setters can also be used directly, for example to wire an instance in
 * a test. Because SoftwareUpdateManager is in another package, every target field must be public
 * for these assignments to compile.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.SoftwareUpdateManager;
import com.velledex.common.config.DataCompressionProxyManager;

import dagger.MembersInjector;
import javax.inject.Provider;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.account.lookup.VpnController;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.net.connection.AddressResolver;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;

/**
 * Members injector for SoftwareUpdateManager; each annotation records the field its method assigns.
 */
@DaggerGenerated
@QualifierMetadata
public final class SoftwareUpdateManagerInjector implements MembersInjector<SoftwareUpdateManager> {
    /**
     * There is one provider per target field, kept for the injector's lifetime. The constructor
     * only stores them and does not call get(), so no dependency is created until injectMembers
     * runs.
     */
    private final Provider<VpnController> authMgrProvider;
    private final Provider<ConnectionInfoManager> cacheEngineContextProvider;
    private final Provider<DeviceInfo> clientContextProvider;
    private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;
    private final Provider<DaoRegistry> dataUsageFactoryProvider;
    private final Provider<DataCompressionProxyManager> dcpManagerProvider;
    private final Provider<DcpCallbacks> dcpNotificationStateProvider;
    private final Provider<ConnectionGate> effectiveOptimizationLevelProvider;
    private final Provider<FeatureManager> featureMgrProvider;
    private final Provider<SettingsStore2> sharedPrefsProvider;
    private final Provider<SettingsControllerApi> sharedPrefsListenerProvider;
    private final Provider<PeriodicCheckManager> periodicCheckManagerProvider;
    private final Provider<PrivacyToggle> platformRestrictionsProvider;
    private final Provider<ProductManagerFactory> productManagerFactoryProvider;
    private final Provider<ProtectionService> serviceManagerStateProvider;
    private final Provider<AddressResolver> testResultsProvider;

    /**
     * Takes sixteen providers, passed by position in the same order that create uses.
     */
    public SoftwareUpdateManagerInjector(Provider<VpnController> authMgrProvider, Provider<ConnectionInfoManager> cacheEngineContextProvider, Provider<DeviceInfo> clientContextProvider, Provider<AbstractConnectionManager> connectionDetailsManagerProvider, Provider<DaoRegistry> dataUsageFactoryProvider, Provider<DataCompressionProxyManager> dcpManagerProvider, Provider<DcpCallbacks> dcpNotificationStateProvider, Provider<ConnectionGate> effectiveOptimizationLevelProvider, Provider<FeatureManager> featureMgrProvider, Provider<SettingsStore2> sharedPrefsProvider, Provider<SettingsControllerApi> sharedPrefsListenerProvider, Provider<PeriodicCheckManager> periodicCheckManagerProvider, Provider<PrivacyToggle> platformRestrictionsProvider, Provider<ProductManagerFactory> productManagerFactoryProvider, Provider<ProtectionService> serviceManagerStateProvider, Provider<AddressResolver> testResultsProvider) {
        this.authMgrProvider = authMgrProvider;
        this.cacheEngineContextProvider = cacheEngineContextProvider;
        this.clientContextProvider = clientContextProvider;
        this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
        this.dataUsageFactoryProvider = dataUsageFactoryProvider;
        this.dcpManagerProvider = dcpManagerProvider;
        this.dcpNotificationStateProvider = dcpNotificationStateProvider;
        this.effectiveOptimizationLevelProvider = effectiveOptimizationLevelProvider;
        this.featureMgrProvider = featureMgrProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.sharedPrefsListenerProvider = sharedPrefsListenerProvider;
        this.periodicCheckManagerProvider = periodicCheckManagerProvider;
        this.platformRestrictionsProvider = platformRestrictionsProvider;
        this.productManagerFactoryProvider = productManagerFactoryProvider;
        this.serviceManagerStateProvider = serviceManagerStateProvider;
        this.testResultsProvider = testResultsProvider;
    }

    public static MembersInjector<SoftwareUpdateManager> create(Provider<VpnController> authMgrProvider, Provider<ConnectionInfoManager> cacheEngineContextProvider, Provider<DeviceInfo> clientContextProvider, Provider<AbstractConnectionManager> connectionDetailsManagerProvider, Provider<DaoRegistry> dataUsageFactoryProvider, Provider<DataCompressionProxyManager> dcpManagerProvider, Provider<DcpCallbacks> dcpNotificationStateProvider, Provider<ConnectionGate> effectiveOptimizationLevelProvider, Provider<FeatureManager> featureMgrProvider, Provider<SettingsStore2> sharedPrefsProvider, Provider<SettingsControllerApi> sharedPrefsListenerProvider, Provider<PeriodicCheckManager> periodicCheckManagerProvider, Provider<PrivacyToggle> platformRestrictionsProvider, Provider<ProductManagerFactory> productManagerFactoryProvider, Provider<ProtectionService> serviceManagerStateProvider, Provider<AddressResolver> testResultsProvider) {
        return new SoftwareUpdateManagerInjector(authMgrProvider, cacheEngineContextProvider, clientContextProvider, connectionDetailsManagerProvider, dataUsageFactoryProvider, dcpManagerProvider, dcpNotificationStateProvider, effectiveOptimizationLevelProvider, featureMgrProvider, sharedPrefsProvider, sharedPrefsListenerProvider, periodicCheckManagerProvider, platformRestrictionsProvider, productManagerFactoryProvider, serviceManagerStateProvider, testResultsProvider);
    }

    @Override
    public void injectMembers(SoftwareUpdateManager instance) {
        // Fields are written in a fixed order, and every provider is asked for a value on each
        // call. A provider that throws stops the sequence, leaving the later fields of instance
        // unassigned.
        injectAuthMgr(instance, authMgrProvider.get());
        injectCacheEngineContext(instance, cacheEngineContextProvider.get());
        injectClientContext(instance, clientContextProvider.get());
        // The connection manager arrives as AbstractConnectionManager, so any subclass, such as
        // ConnectionDetailsManager in this package, can fill the field.
        injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
        injectDataUsageFactory(instance, dataUsageFactoryProvider.get());
        injectDcpManager(instance, dcpManagerProvider.get());
        injectDcpNotificationState(instance, dcpNotificationStateProvider.get());
        injectEffectiveOptimizationLevel(instance, effectiveOptimizationLevelProvider.get());
        injectFeatureMgr(instance, featureMgrProvider.get());
        injectSharedPrefs(instance, sharedPrefsProvider.get());
        injectSharedPrefsListener(instance, sharedPrefsListenerProvider.get());
        // Gives the update manager the same periodic-check interface that ClientEnabledCheck
        // consults for due checks and for starting the cache service.
        injectPeriodicCheckManager(instance, periodicCheckManagerProvider.get());
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
        injectProductManagerFactory(instance, productManagerFactoryProvider.get());
        injectServiceManagerState(instance, serviceManagerStateProvider.get());
        injectTestResults(instance, testResultsProvider.get());
    }

    /**
     * Each setter is a single assignment with no null check, so whatever the provider returns,
     * including null, is stored as is.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.authMgr")
    public static void injectAuthMgr(SoftwareUpdateManager instance, VpnController authHelper) {
        instance.authMgr = authHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.cacheEngineContext")
    public static void injectCacheEngineContext(SoftwareUpdateManager instance, ConnectionInfoManager connectivityHelper) {
        instance.cacheEngineContext = connectivityHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.clientContext")
    public static void injectClientContext(SoftwareUpdateManager instance, DeviceInfo usageHelper) {
        instance.clientContext = usageHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.connectionDetailsManager")
    public static void injectConnectionDetailsManager(SoftwareUpdateManager instance, AbstractConnectionManager connectionMonitor) {
        instance.connectionDetailsManager = connectionMonitor;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.dataUsageFactory")
    public static void injectDataUsageFactory(SoftwareUpdateManager instance, DaoRegistry dataUsageHelper) {
        instance.dataUsageFactory = dataUsageHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.dcpManager")
    public static void injectDcpManager(SoftwareUpdateManager instance, DataCompressionProxyManager dataCompressionProxyManager) {
        // This is the type from which ConnectionDetailsManager reads the proxy host and port for
        // its DCP toast.
        instance.dcpManager = dataCompressionProxyManager;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.dcpNotificationState")
    public static void injectDcpNotificationState(SoftwareUpdateManager instance, DcpCallbacks dcpNotificationState) {
        // DcpCallbacks is the type to which ConnectionDetailsManager passes the current connection
        // type info after each refresh.
        instance.dcpNotificationState = dcpNotificationState;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.effectiveOptimizationLevel")
    public static void injectEffectiveOptimizationLevel(SoftwareUpdateManager instance, ConnectionGate effectiveOptimizationLevel) {
        instance.effectiveOptimizationLevel = effectiveOptimizationLevel;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.featureMgr")
    public static void injectFeatureMgr(SoftwareUpdateManager instance, FeatureManager featureMgr) {
        instance.featureMgr = featureMgr;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.moboSharedPrefs")
    public static void injectSharedPrefs(SoftwareUpdateManager instance, SettingsStore2 sharedPrefs) {
        // The method and parameter say sharedPrefs, but the field written is moboSharedPrefs, as
        // the annotation records.
        instance.moboSharedPrefs = sharedPrefs;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.moboSharedPrefsListener")
    public static void injectSharedPrefsListener(SoftwareUpdateManager instance, SettingsControllerApi sharedPrefsListener) {
        // Likewise, the value goes to moboSharedPrefsListener. SettingsControllerApi is the same
        // type that ComponentFactory passes to PeriodicCheckManagerImpl.
        instance.moboSharedPrefsListener = sharedPrefsListener;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.periodicCheckManager")
    public static void injectPeriodicCheckManager(SoftwareUpdateManager instance, PeriodicCheckManager periodicCheckManager) {
        instance.periodicCheckManager = periodicCheckManager;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.platformRestrictions")
    public static void injectPlatformRestrictions(SoftwareUpdateManager instance, PrivacyToggle platformRestrictions) {
        // PrivacyToggle is also injected into SoftwareUpdateCheckIntentService under the same
        // field name, platformRestrictions.
        instance.platformRestrictions = platformRestrictions;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.productManagerFactory")
    public static void injectProductManagerFactory(SoftwareUpdateManager instance, ProductManagerFactory productManagerFactory) {
        instance.productManagerFactory = productManagerFactory;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.serviceManagerState")
    public static void injectServiceManagerState(SoftwareUpdateManager instance, ProtectionService serviceManagerState) {
        instance.serviceManagerState = serviceManagerState;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateManager.testResults")
    public static void injectTestResults(SoftwareUpdateManager instance, AddressResolver testResults) {
        // The AddressResolver is stored under the field name testResults.
        instance.testResults = testResults;
    }
}
