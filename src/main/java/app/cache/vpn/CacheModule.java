/*
 * Supplies the app-wide billing, telephony, licensing and VPN-control objects, each marked
 * @Singleton so a component builds it once. Several choices depend on LicenseUtils flags and on
 * whether the SmfClient is initialized, and the methods feed one another: the VpnSetupConfig bound
 * as DeviceInfo goes to provideValroVoConfig, whose SmfClient drives provideTelephonyManager,
 * whose CacheUsageInfo and SmfClient drive provideConnectionChecker, whose result flows into
 * provideVpnService. provideVpnManager wires its handler into the VpnController and
 * VpnPermissionApi before handing it out.
 */
package app.cache.vpn;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.velledex.cacheengine.app.wifisecurity.CleanupServicePlansIntentService;
import com.velledex.cacheengine.app.wifisecurity.ValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.manager.SoftwareUpdateManager;
import com.velledex.cacheengine.vpn.VpnServiceManager;
import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.manager.EventBus;

import dagger.Module;
import dagger.Provides;

import app.account.lookup.VpnController;
import app.agent.request.MmcCommunicationsFactory;
import app.agent.request.MmcCommunicationsFactoryImpl;
import app.api.AgentSettings;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.billing.AndroidBillingProviderFactory;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import app.billing.provider.BillingMethodProvider;
import app.billing.provider.BillingMethodSource;
import app.billing.provider.BillingProviderFactory;
import e.g.k.billing.CarrierBillingFactory;
import e.g.k.billing.DishBillingFactory;
import app.billing.provider.partner.PartnerBillingProviderFactory;
import app.billing.smf.SmfClient;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.inject.DeviceIdProvider;
import app.inject.FeatureManager;
import e.g.t.licenseevents.LicenseEventListener;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.permission.HandlerProvider;
import app.posture.PostureMonitor;
import app.report.DataUsageReportFactory;
import app.settings.ConnectionGate;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.settings.WifiSecureType;
import app.stats.report.StatsSource;
import app.store.api.StoreManager;
import app.telephony.dlp.AndroidRealMdnTelephonyManager;
import app.telephony.dlp.SmfDlpProviderTelephonyManager;
import app.telephony.smf.NonSmfAccountManager;
import app.telephony.smf.NonSmfTelephonyProvider;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ManualModeController;
import app.vpn.control.MdnsServiceResolver;
import app.vpn.control.PermissionListener;
import app.vpn.control.PlatformRestrictions;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceController;
import app.vpn.control.ServiceFactory;
import app.vpn.control.SimRestrictionListener;
import app.vpn.control.VpnBase;
import billing.license.LicenseUtils;
import crash.reporting.ReportSink;
import agent.console.LazySerializerProvider;
import agent.console.MmcClient;
import agent.console.SerializerProvider;

import javax.inject.Singleton;

@Module
public class CacheModule {


    @Singleton
    @Provides
    public ServiceFactory provideCacheStore() {
        // The three managers are created once in the instance initializer, so every call to a
        // create method hands back the same object rather than a new one; with the singleton scope
        // the whole component shares one set.
        return new ServiceFactory() {
            ServiceManager serviceManager;
            SoftwareUpdateManager softwareUpdateManager;
            BaseValroVoHeadsUpNotificationBroadcastReceiver valroVoReceiver;

            {
                serviceManager = new VpnServiceManager();
                softwareUpdateManager = new SoftwareUpdateManager();
                valroVoReceiver = new ValroVoHeadsUpNotificationBroadcastReceiver();
            }

            @Override
            public SoftwareUpdateManager createSoftwareUpdateManager() {
                return softwareUpdateManager;
            }

            // tunnelType is ignored, so every tunnel type gets the same VpnServiceManager.
            @Override
            public ServiceManager createServiceManager(TunnelType tunnelType) {
                return serviceManager;
            }

            @Override
            public BaseValroVoHeadsUpNotificationBroadcastReceiver createValroVoReceiver() {
                return valroVoReceiver;
            }
        };
    }

    @Singleton
    @Provides
    public MmcCommunicationsFactory provideConnectionChecker(
            Context context,
            CacheUsageInfo cacheUsageInfo,
            SettingsStore2 settingsStore,
            MmcClient mmcClient,
            SmfClient smfClient,
            VpnBase vpnBase
    ) {
        // The plain MMC factory is used only when the SmfClient is uninitialized and Apigee
        // support is off; if either holds, for example an initialized SmfClient with Apigee off,
        // the partner factory is chosen and it also receives the SmfClient.
        if (!smfClient.isInitialized() && !LicenseUtils.isApigeeSupported()) {
            // Of the context, only the package name reaches this factory.
            return new MmcCommunicationsFactoryImpl(context.getPackageName(), cacheUsageInfo, settingsStore, mmcClient, vpnBase);
        }
        return new PartnerBillingProviderFactory(context, cacheUsageInfo, settingsStore, mmcClient, smfClient, vpnBase);
    }

    @Singleton
    @Provides
    public ProductManagerFactory provideVpnService(
            Context context,
            DeviceInfo deviceInfo,
            DaoRegistry daoRegistry,
            SettingsStore2 settingsStore,
            CacheUsageInfo cacheUsageInfo,
            PlatformRestrictions androidPlatformRestrictions,
            MmcCommunicationsFactory mmcFactory,
            SmfClient valroVoConfig,
            LicenseEventListener licenseEventLogger,
            SettingsProvider settingsProvider,
            VpnBase vpnBase
    ) {
        // The default billing factory is picked by precedence: an initialized SmfClient wins over
        // the premium-service flag, and the base Android factory is the fallback; whichever is
        // chosen is wrapped by BillingProviderFactory below.
        AndroidBillingProviderFactory defaultBillingProviderFactory;
        if (valroVoConfig.isInitialized()) {
            // Only this carrier branch uses the SmfClient, the license event listener and the
            // CleanupServicePlansIntentService class; the other two branches get the shared eight
            // arguments alone.
            defaultBillingProviderFactory = new CarrierBillingFactory(context, deviceInfo, daoRegistry, settingsStore, mmcFactory, androidPlatformRestrictions, cacheUsageInfo, WifiSecureType.SECURE_WIFI, valroVoConfig, licenseEventLogger, CleanupServicePlansIntentService.class);
        } else if (LicenseUtils.isPremiumServiceSupported()) {
            defaultBillingProviderFactory = new DishBillingFactory(context, deviceInfo, daoRegistry, settingsStore, mmcFactory, androidPlatformRestrictions, cacheUsageInfo, WifiSecureType.SECURE_WIFI);
        } else {
            // All three branches pass WifiSecureType.SECURE_WIFI, so the type is fixed for this
            // module.
            defaultBillingProviderFactory = new AndroidBillingProviderFactory(context, deviceInfo, daoRegistry, settingsStore, mmcFactory, androidPlatformRestrictions, cacheUsageInfo, WifiSecureType.SECURE_WIFI);
        }
        // The SmfClient is passed again here, alongside whichever default factory was chosen.
        return new BillingProviderFactory(context, deviceInfo, defaultBillingProviderFactory, daoRegistry, settingsStore, cacheUsageInfo, mmcFactory, settingsProvider, vpnBase, valroVoConfig);
    }

    @Singleton
    @Provides
    public ProtectionService provideVpnManager(
            final Context context,
            final ServiceController serviceController,
            final SettingsStore2 settingsStore,
            final AgentSettings cacheSettings,
            final AbstractConnectionManager connectionManager,
            final ConnectionInfoManager connectionInfoManager,
            final ConnectionGate cacheGate,
            final DeviceInfo planBillingService,
            final DaoRegistry daoRegistry,
            final CacheUsageInfo telephonyManager,
            final SimRestrictionListener simRestrictionWatcher,
            final DcpCallbacks cacheEventListener,
            final EventBus cacheEventBus,
            final DcpLauncher dcpLauncher,
            final ContextSource serializerProvider,
            final ConnectionManager connectionCallbackStore,
            final FeatureManager featureManager,
            final ManualModeController manualModeController,
            final TrialManager2 cacheService,
            final VpnBase androidBackControl,
            final VpnController vpnController,
            final ReportSink reportSink,
            final VpnPermissionApi vpnPermissionApi,
            final OutsideProtocolStatusApi outsideProtocolStatus,
            final PostureMonitor postureMonitor
    ) {
        // Parameter names here do not follow their types (the CacheUsageInfo is called
        // telephonyManager, the DeviceInfo planBillingService); they are passed through in the
        // order the handler's constructor takes them.
        final ProtectionService vpnManager =
                new OpenLanriLixHandler(context,
                        serviceController,
                        settingsStore,
                        cacheSettings,
                        connectionManager,
                        connectionInfoManager,
                        cacheGate,
                        planBillingService,
                        daoRegistry,
                        telephonyManager,
                        simRestrictionWatcher,
                        cacheEventListener,
                        cacheEventBus,
                        dcpLauncher,
                        serializerProvider,
                        connectionCallbackStore,
                        featureManager,
                        manualModeController,
                        cacheService,
                        androidBackControl,
                        vpnController,
                        reportSink,
                        vpnPermissionApi,
                        outsideProtocolStatus,
                        postureMonitor
                );
        // These three wiring steps run before the handler is returned, so whoever injects the
        // ProtectionService gets one already set up; the MdnsServiceResolver reuses the same
        // AbstractConnectionManager that the handler got.
        vpnManager.setPrefs(new MdnsServiceResolver(context,connectionManager));
        // The same VpnController passed to the constructor above receives the handler as its
        // connection callback.
        vpnController.setConnectionCallback(vpnManager);
        // The checker ignores shouldPrompt and answers only from VpnPermissionHelper.isVpnPrepared
        // on the captured context, so every query gives the same answer for a given system state.
        vpnPermissionApi.setVpnPermissionChecker(shouldPrompt -> VpnPermissionHelper.isVpnPrepared(context));

        return vpnManager;
    }

    @Singleton
    @Provides
    public SmfClient provideValroVoConfig(final DeviceInfo planBillingService, final Context context,
                                             final SettingsStore2 settingsStore) {
        // The arguments after settingsStore are fixed constants, so every component gets an
        // account manager with the same flags and string; this is the SmfClient injected into the
        // other provider methods here, so its isInitialized state drives their branches.
        return new NonSmfAccountManager(planBillingService, context, settingsStore, false, "com.dish.secure", false);
    }

    @Singleton
    @Provides
    public CacheUsageInfo provideTelephonyManager(Context context,
                                                  SettingsStore2 settingsStore,
                                                  PermissionListener permissionListener,
                                                  HandlerProvider handlerProvider,
                                                  SmfClient smfClient) {
        // The system TelephonyManager is fetched once and shared by whichever provider the
        // branches below build.
        final TelephonyManager androidTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        new DeviceIdProvider(context, androidTelephonyManager, settingsStore, permissionListener, handlerProvider);
        // Precedence runs Apigee flag, then premium-service flag, then SmfClient state, then the
        // plain DeviceIdProvider; with both flags set, for example, the Apigee-backed manager wins
        // and the SmfClient is never consulted.
        if (LicenseUtils.isApigeeSupported()) {
            return new AndroidRealMdnTelephonyManager(context, androidTelephonyManager, settingsStore, permissionListener, handlerProvider);
        } else if (LicenseUtils.isPremiumServiceSupported()) {
            // This branch and the next also take the SmfClient; the other two do not.
            return new SmfDlpProviderTelephonyManager(context, androidTelephonyManager, settingsStore, permissionListener, handlerProvider, smfClient);
        } else if (smfClient.isInitialized()) {
            return new NonSmfTelephonyProvider(context, androidTelephonyManager, settingsStore, permissionListener, handlerProvider, smfClient);
        } else {
            return new DeviceIdProvider(context, androidTelephonyManager, settingsStore, permissionListener, handlerProvider);
        }
    }

    @Singleton
    @Provides
    public SerializerProvider provideTimer() {
        // Takes no arguments, so this provider depends on nothing else in the graph.
        return new LazySerializerProvider();
    }

    @Singleton
    @Provides
    public LicenseEventListener provideLogger() {
        // Both callbacks do nothing, so license errors and validation failures reported here are
        // dropped; provideVpnService's carrier branch is the only place in this module that passes
        // the listener on.
        return new LicenseEventListener() {
            @Override
            public void onError(String s) {
            }

            @Override
            public void onUnableToValidate(String s, String s2, String s3, long l) {
            }
        };
    }

    @Singleton
    @Provides
    public BillingMethodSource provideScheduler(SettingsStore2 settings) {
        return new BillingMethodProvider(settings);
    }

    @Singleton
    @Provides
    public StatsSource provideStats(Context context, SettingsStore2 settingsStore, DaoRegistry daoRegistry, SettingsDaoProvider settingsDaoProvider, StoreManager storeManager, CacheManager cacheManager) {
        return new DataUsageReportFactory(context, settingsStore, daoRegistry, settingsDaoProvider, storeManager, cacheManager);
    }

    /**
     * Binds DeviceInfo to the VpnSetupConfig instance, so every provider above that asks for
     * DeviceInfo, such as the billing and VPN manager ones, receives that config object.
     */
    @Singleton
    @Provides
    public DeviceInfo bindRepository(VpnSetupConfig repository) {
        return repository;
    }
}
