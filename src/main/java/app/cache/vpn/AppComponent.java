package app.cache.vpn;

import dagger.internal.DaggerGenerated;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import app.inject.AppModule;
import app.inject.BaseModule;

import javax.inject.Provider;

/**
 * The component behind {@link VpnComponent}, written in the form Dagger generates for it: one
 * provider per binding, built from the factories and the modules, and one method per entry point
 * that runs the members injectors of the instance's class and of its superclasses.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements VpnComponent {
  public final AppModule appModule;

  public final BaseModule baseModule;

  public final CacheModule cacheModule;

  public final DelegateFactory<app.settings.SettingsProvider> settingsProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<com.velledex.manager.EventBus> eventBusProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.SettingsStore> settingsStoreProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.KeyValueStore> keyValueStoreProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.SettingsStore2> settingsStore2Provider = new DelegateFactory<>();

  public final DelegateFactory<app.feature.validation.Registry> registryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.base.ServiceTag> serviceTagProvider = new DelegateFactory<>();

  public final DelegateFactory<app.codec.JsonParser> jsonParserProvider = new DelegateFactory<>();

  public final DelegateFactory<app.feature.validation.ValidationListener> validationListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<dns.transport.HostVerifier> hostVerifierProvider = new DelegateFactory<>();

  public final DelegateFactory<dns.transport.RequestExecutor> requestExecutorProvider = new DelegateFactory<>();

  public final DelegateFactory<app.feature.Feature> featureProvider = new DelegateFactory<>();

  public final DelegateFactory<crash.reporting.ReporterFactory> reporterFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<crash.reporting.ReportSink> reportSinkProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.TimeSource> timeSourceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.prefs.DaoRegistry> daoRegistryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.ServerQuota> serverQuotaProvider = new DelegateFactory<>();

  public final DelegateFactory<data.policy.DataPolicy> dataPolicyProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.ConnectionGate> connectionGateProvider = new DelegateFactory<>();

  public final DelegateFactory<app.inject.FeatureManager> featureManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<android.content.Context> contextProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ServiceFactory> serviceFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.vpn.VpnSetupConfig> vpnSetupConfigProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.product.DeviceInfo> deviceInfoProvider = new DelegateFactory<>();

  public final DelegateFactory<app.store.api.StoreManager> storeManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.inject.DirectoryReaderFactory> directoryReaderFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.io.ReaderFactory> readerFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.prefs.DaoProvider> daoProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.CacheManager> cacheManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.prefs.SettingsDaoProvider> settingsDaoProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<app.feature.Service2> service2Provider = new DelegateFactory<>();

  public final DelegateFactory<app.foreground.UiHelper> uiHelperProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.VpnBase> vpnBaseProvider = new DelegateFactory<>();

  public final DelegateFactory<com.velledex.common.config.DataCompressionProxyManager> dataCompressionProxyManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.file.ConnectionInfoManager> connectionInfoManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.AddressResolver> addressResolverProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.StoreConfig> storeConfigProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.AgentSettings> agentSettingsProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ManualModeController> manualModeControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.WifiPrivacyController> wifiPrivacyControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.DcpCallbacks> dcpCallbacksProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ConnectionDetailsManager> connectionDetailsManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.file.AbstractConnectionManager> abstractConnectionManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.CacheStatusStore> cacheStatusStoreProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.prefs.BlobDao> blobDaoProvider = new DelegateFactory<>();

  public final DelegateFactory<java.lang.Long> long2Provider = new DelegateFactory<>();

  public final DelegateFactory<java.lang.Long> longProvider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.DnsResolver> dnsResolver2Provider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.DnsResolver> dnsResolverProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.ActivityRecognizer> activityRecognizerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.ScanCallback> scanCallbackProvider = new DelegateFactory<>();

  public final DelegateFactory<app.dns.resolver.ResolverFactory> resolverFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.PathManager> pathManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.dns.resolver.DnsResolverManager> dnsResolverManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ListenerRegistry> listenerRegistryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.PermissionListener> permissionListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<com.velledex.user.activity.UserActivityManager> userActivityManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.permission.HandlerProvider> handlerProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.smf.SmfClient> smfClientProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.CacheUsageInfo> cacheUsageInfoProvider = new DelegateFactory<>();

  public final DelegateFactory<com.velledex.common.crypto.CryptoHelperAPI> cryptoHelperAPIProvider = new DelegateFactory<>();

  public final DelegateFactory<net.jalreria.socket.OutsideProtocolManager> outsideProtocolManagerProvider = new DelegateFactory<>();

  public final Provider<com.velledex.common.config.ConfigUpdateNotifierAPI> configUpdateNotifierProvider = DoubleCheck.provider(new Provider<com.velledex.common.config.ConfigUpdateNotifierAPI>() {
    @Override
    public com.velledex.common.config.ConfigUpdateNotifierAPI get() {
      return new com.velledex.common.config.ConfigUpdateNotifier(eventBusProvider, outsideProtocolManagerProvider);
    }
  });

  public final Provider<app.io.TimeLookup> timeLookupProvider = DoubleCheck.provider(new Provider<app.io.TimeLookup>() {
    @Override
    public app.io.TimeLookup get() {
      return new app.io.FreeSpaceLookup();
    }
  });

  public final DelegateFactory<app.account.lookup.AuthenticatorFactory> authenticatorFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.ConfigSource> configSourceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.posture.RootSignals> rootSignalsProvider = new DelegateFactory<>();

  public final DelegateFactory<app.posture.PostureMonitor> postureMonitorProvider = new DelegateFactory<>();

  public final DelegateFactory<app.capture.AuthMarker> authMarkerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.account.lookup.VpnController> vpnControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing2.OutsideProtocolStatusApi> outsideProtocolStatusApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.stats.report.StatsSource> statsSourceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing2.VpnPermissionApi> vpnPermissionApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing2.NetworkStatusApi> networkStatusApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing2.ConnectionStatusApi> connectionStatusApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing2.ProfileStatusApi> profileStatusApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.status.StatusApi> statusApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.ProblemReportHost> problemReportHostProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ProxyController2> proxyController2Provider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ServiceController> serviceControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.SimRestrictionListener> simRestrictionListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.auth2.AgentFeatures> agentFeaturesProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.DcpLauncher> dcpLauncherProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.engine.ContextSource> contextSourceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.ConnectionManager> connectionManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.TrialScheduler> trialSchedulerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.TrialManager2> trialManager2Provider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ProtectionService> protectionServiceProvider = new DelegateFactory<>();

  public final DelegateFactory<auth.provider.DeeplinkHandler> deeplinkHandlerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.store3.ResourceStore> resourceStoreProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.ReportingPreferences> reportingPreferencesProvider = new DelegateFactory<>();

  public final DelegateFactory<com.velledex.common.config.ConfigHelperApi> configHelperApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.engine.BandwidthThrottler> bandwidthThrottlerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.SystemStatsTracker> systemStatsTrackerProvider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.MmcClient> mmcClientProvider = new DelegateFactory<>();

  public final DelegateFactory<app.agent.request.MmcCommunicationsFactory> mmcCommunicationsFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<e.g.t.licenseevents.LicenseEventListener> licenseEventListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.core.ProductManagerFactory> productManagerFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.inject.CacheEngineService> cacheEngineServiceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.SettingsControllerApi> settingsControllerApiProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.blacklist.DomainBlacklist> domainBlacklistProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.WorkerProvider> workerProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ProblemReporterSubmitter> problemReporterSubmitterProvider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.SerializerProvider> serializerProviderProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.PeriodicCheckManagerImpl> periodicCheckManagerImplProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.PeriodicCheckManager> periodicCheckManagerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.blacklist.BlacklistUpdater> blacklistUpdaterProvider = new DelegateFactory<>();

  public final DelegateFactory<app.api.blacklist.BlacklistStore> blacklistStoreProvider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.MmcIoIntervals> mmcIoIntervalsProvider = new DelegateFactory<>();

  public final DelegateFactory<agent.console.PostScheduler> postSchedulerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.provider.BillingMethodSource> billingMethodSourceProvider = new DelegateFactory<>();

  public final DelegateFactory<app.billing.product.ConnectivityListener> connectivityListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.inject.NetworkEventHandler> networkEventHandlerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.UpdateController> updateControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.UidResolver> uidResolverProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.DcpAccessibilityTest> dcpAccessibilityTestProvider = new DelegateFactory<>();

  public final DelegateFactory<app.net.connection.ProxyController> proxyControllerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.cache.file.ConnectionMonitor> connectionMonitorProvider = new DelegateFactory<>();

  public final DelegateFactory<app.foreground.StartServiceWaiter> startServiceWaiterProvider = new DelegateFactory<>();

  public final DelegateFactory<app.settings.StateHandler> stateHandlerProvider = new DelegateFactory<>();
  public final DelegateFactory<app.foreground.UpgradeReminderScheduler> upgradeReminderSchedulerProvider = new DelegateFactory<>();
  public final DelegateFactory<app.settings.Controller> controllerProvider = new DelegateFactory<>();
  public final DelegateFactory<agent.console.MmcContext> mmcContextProvider = new DelegateFactory<>();
  public final DelegateFactory<app.cache.engine.IdResolver> idResolverProvider = new DelegateFactory<>();
  public final DelegateFactory<app.vpn.control.PlatformRestrictions> platformRestrictionsProvider = new DelegateFactory<>();
  public final DelegateFactory<app.vpn.control.PrivacyToggle> privacyToggleProvider = new DelegateFactory<>();
  public final DelegateFactory<app.vpn.control.WifiSecurityLevel> wifiSecurityLevelProvider = new DelegateFactory<>();
  public final DelegateFactory<app.api.SpeedEstimator> speedEstimatorProvider = new DelegateFactory<>();
  public final DelegateFactory<app.cache.engine.NetworkRestrictor> networkRestrictorProvider = new DelegateFactory<>();
  public final DelegateFactory<app.vpn.control.ServiceCallbacksFactory> serviceCallbacksFactoryProvider = new DelegateFactory<>();

  public final DelegateFactory<app.fenranix.notify.UidFilter> uidFilterProvider = new DelegateFactory<>();

  public final DelegateFactory<app.fenranix.notify.PendingNotifications> pendingNotificationsProvider = new DelegateFactory<>();

  public final DelegateFactory<app.inject.CachePreferences> cachePreferencesProvider = new DelegateFactory<>();

  public final DelegateFactory<android.content.SharedPreferences> sharedPreferencesProvider = new DelegateFactory<>();

  public final DelegateFactory<android.content.SharedPreferences.OnSharedPreferenceChangeListener> onSharedPreferenceChangeListener2Provider = new DelegateFactory<>();

  public final DelegateFactory<android.content.SharedPreferences.OnSharedPreferenceChangeListener> onSharedPreferenceChangeListenerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.DefaultCacheTarget> defaultCacheTargetProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ProxyMarker> proxyMarkerProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ServiceComponent> serviceComponentProvider = new DelegateFactory<>();

  public final DelegateFactory<app.vpn.control.ServiceMarker> serviceMarkerProvider = new DelegateFactory<>();


  public AppComponent(AppModule appModule, BaseModule baseModule, CacheModule cacheModule) {
    this.appModule = appModule;
    this.baseModule = baseModule;
    this.cacheModule = cacheModule;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }


  /** The resource store of the deep-link handler; a handler without one is an error of the graph. */
  public static app.cache.store3.ResourceStore resourceStore(final auth.provider.DeeplinkHandler handler) {
    try {
      return handler.handle();
    } catch (com.velledex.utilities.exceptions.NotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  public void initialize() {
    DelegateFactory.setDelegate(settingsProviderProvider, DoubleCheck.provider(new Provider<app.settings.SettingsProvider>() {
      @Override
      public app.settings.SettingsProvider get() {
        return new app.settings.SettingsProvider();
      }
    }));
    DelegateFactory.setDelegate(eventBusProvider, DoubleCheck.provider(app.inject.EventBusFactory.create(baseModule)));
    DelegateFactory.setDelegate(settingsStoreProvider, DoubleCheck.provider(app.inject.EventBusBridgeFactory.create(appModule, settingsProviderProvider, eventBusProvider)));
    DelegateFactory.setDelegate(keyValueStoreProvider, DoubleCheck.provider(new Provider<app.settings.KeyValueStore>() {
      @Override
      public app.settings.KeyValueStore get() {
        return settingsStoreProvider.get();
      }
    }));
    DelegateFactory.setDelegate(settingsStore2Provider, DoubleCheck.provider(new Provider<app.settings.SettingsStore2>() {
      @Override
      public app.settings.SettingsStore2 get() {
        // sensitive keys are kept in a store of their own: the migration removes them from the main one
        return new app.settings.DefaultPreferenceManager(keyValueStoreProvider.get(), new app.inject.CachePreferences(new app.inject.PreferencesHolder(contextProvider.get().getSharedPreferences(app.inject.AppModule.SECURE_PREFS_NAME, android.content.Context.MODE_PRIVATE))), settingsProviderProvider.get(), new app.settings.DefaultPreferenceValidator(settingsProviderProvider.get()));
      }
    }));
    DelegateFactory.setDelegate(registryProvider, DoubleCheck.provider(new Provider<app.feature.validation.Registry>() {
      @Override
      public app.feature.validation.Registry get() {
        return app.bootstrap.factory.ChannelFactory.createRegistry(new app.settings.Marker2() { }, settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(serviceTagProvider, DoubleCheck.provider(app.inject.ServiceProviderFactory2.create(baseModule)));
    DelegateFactory.setDelegate(jsonParserProvider, DoubleCheck.provider(new Provider<app.codec.JsonParser>() {
      @Override
      public app.codec.JsonParser get() {
        return new app.codec.JsonParserImpl();
      }
    }));
    DelegateFactory.setDelegate(validationListenerProvider, DoubleCheck.provider(app.inject.NavigatorFactory.create(appModule, jsonParserProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(hostVerifierProvider, DoubleCheck.provider(app.inject.StorageFactory.create(appModule)));
    DelegateFactory.setDelegate(requestExecutorProvider, DoubleCheck.provider(app.inject.SettingsFactory.create(appModule)));
    DelegateFactory.setDelegate(featureProvider, DoubleCheck.provider(app.inject.ModuleFeatureFactory.create(appModule, registryProvider, serviceTagProvider, validationListenerProvider, hostVerifierProvider, requestExecutorProvider)));
    DelegateFactory.setDelegate(reporterFactoryProvider, DoubleCheck.provider(app.inject.ModuleServiceFactory.create(appModule, featureProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(reportSinkProvider, DoubleCheck.provider(app.inject.FeatureServiceFactory.create(appModule, reporterFactoryProvider)));
    DelegateFactory.setDelegate(timeSourceProvider, DoubleCheck.provider(new Provider<app.settings.TimeSource>() {
      @Override
      public app.settings.TimeSource get() {
        return new app.settings.SystemClock2();
      }
    }));
    DelegateFactory.setDelegate(daoRegistryProvider, DoubleCheck.provider(new Provider<app.billing.prefs.DaoRegistry>() {
      @Override
      public app.billing.prefs.DaoRegistry get() {
        return new app.billing.prefs.CachedDaoRegistry(timeSourceProvider.get(), new app.billing.prefs.SqliteStoreFactory(contextProvider.get(), new app.cache.store2.CacheUsageDb(), deviceInfoProvider.get()), new app.cache.store2.PrefsUpdateTracker(settingsStore2Provider.get()), settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(serverQuotaProvider, DoubleCheck.provider(app.inject.ConnectionStateFactory2.create(appModule, daoRegistryProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(dataPolicyProvider, data.policy.DataPolicyFactory.create(settingsStore2Provider, idResolverProvider, serverQuotaProvider));
    DelegateFactory.setDelegate(connectionGateProvider, DoubleCheck.provider(new Provider<app.settings.ConnectionGate>() {
      @Override
      public app.settings.ConnectionGate get() {
        // the policy reads the global config's whitelists on every request, the new one after each reload
        data.policy.DataPolicy policy = dataPolicyProvider.get();
        policy.updateGlobalConfig(com.velledex.common.config.MoboConfigInstance.get(config -> policy.updateGlobalConfig(config.getGlobal())).getGlobal());
        return policy;
      }
    }));
    DelegateFactory.setDelegate(featureManagerProvider, DoubleCheck.provider(new Provider<app.inject.FeatureManager>() {
      @Override
      public app.inject.FeatureManager get() {
        return new app.inject.FeatureManager(settingsStore2Provider.get(), eventBusProvider.get(), keyValueStoreProvider.get(), settingsProviderProvider.get(), reportSinkProvider.get(), connectionGateProvider.get());
      }
    }));
    DelegateFactory.setDelegate(contextProvider, DoubleCheck.provider(app.inject.ContextFactory.create(appModule)));
    DelegateFactory.setDelegate(serviceFactoryProvider, DoubleCheck.provider(app.cache.vpn.ProvideCacheManagerFactory.create(cacheModule)));
    DelegateFactory.setDelegate(vpnSetupConfigProvider, app.cache.vpn.VpnSetupConfigFactory.create(contextProvider, settingsStore2Provider, privacyToggleProvider, serviceFactoryProvider));
    DelegateFactory.setDelegate(deviceInfoProvider, DoubleCheck.provider(app.cache.vpn.BindRepositoryFactory.create(cacheModule, vpnSetupConfigProvider)));
    DelegateFactory.setDelegate(storeManagerProvider, DoubleCheck.provider(app.inject.NetworkMonitorFactory.create(appModule, contextProvider, deviceInfoProvider, keyValueStoreProvider)));
    DelegateFactory.setDelegate(directoryReaderFactoryProvider, app.inject.DirectoryReaderFactoryFactory.create());
    DelegateFactory.setDelegate(readerFactoryProvider, DoubleCheck.provider(new Provider<app.io.ReaderFactory>() {
      @Override
      public app.io.ReaderFactory get() {
        return directoryReaderFactoryProvider.get();
      }
    }));
    DelegateFactory.setDelegate(daoProviderProvider, DoubleCheck.provider(app.inject.ContextBoundFactory.create(baseModule, contextProvider, deviceInfoProvider)));
    DelegateFactory.setDelegate(cacheManagerProvider, DoubleCheck.provider(app.inject.NetworkSessionFactory.create(baseModule, readerFactoryProvider, daoProviderProvider)));
    DelegateFactory.setDelegate(settingsDaoProviderProvider, DoubleCheck.provider(app.inject.ServerConfigFactory.create(appModule, contextProvider, deviceInfoProvider)));
    DelegateFactory.setDelegate(service2Provider, DoubleCheck.provider(app.inject.ApiClientFactory.create(appModule, registryProvider, serviceTagProvider, validationListenerProvider, hostVerifierProvider, requestExecutorProvider)));
    DelegateFactory.setDelegate(uiHelperProvider, app.foreground.UiHelperFactory.create(contextProvider, settingsStore2Provider, deviceInfoProvider));
    DelegateFactory.setDelegate(vpnBaseProvider, DoubleCheck.provider(new Provider<app.vpn.control.VpnBase>() {
      @Override
      public app.vpn.control.VpnBase get() {
        app.foreground.UiHelper uiHelper = uiHelperProvider.get();
        uiHelper.setVpnManager(featureManagerProvider.get());
        return uiHelper;
      }
    }));
    DelegateFactory.setDelegate(dataCompressionProxyManagerProvider, DoubleCheck.provider(app.inject.DataCompressionProxyFactory.create(appModule)));
    DelegateFactory.setDelegate(connectionInfoManagerProvider, DoubleCheck.provider(new Provider<app.cache.file.ConnectionInfoManager>() {
      @Override
      public app.cache.file.ConnectionInfoManager get() {
        return new app.cache.file.ConnectionInfoManager(dataCompressionProxyManagerProvider.get());
      }
    }));
    DelegateFactory.setDelegate(addressResolverProvider, DoubleCheck.provider(app.inject.DeviceInfoProviderFactory.create(appModule)));
    DelegateFactory.setDelegate(storeConfigProvider, DoubleCheck.provider(app.inject.DeviceInfoFactory.create(appModule, daoRegistryProvider)));
    DelegateFactory.setDelegate(agentSettingsProvider, DoubleCheck.provider(app.inject.AppServiceFactory2.create(appModule, contextProvider, storeConfigProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(manualModeControllerProvider, DoubleCheck.provider(app.inject.ConnectionManagerFactory2.create(appModule, settingsStore2Provider, agentSettingsProvider)));
    DelegateFactory.setDelegate(wifiPrivacyControllerProvider, DoubleCheck.provider(app.vpn.control.WifiPrivacyControllerFactory.create(contextProvider, addressResolverProvider, settingsStore2Provider, connectionInfoManagerProvider, dataCompressionProxyManagerProvider, connectionGateProvider, manualModeControllerProvider, agentSettingsProvider)));
    DelegateFactory.setDelegate(dcpCallbacksProvider, DoubleCheck.provider(new Provider<app.net.connection.DcpCallbacks>() {
      @Override
      public app.net.connection.DcpCallbacks get() {
        return wifiPrivacyControllerProvider.get();
      }
    }));
    DelegateFactory.setDelegate(connectionDetailsManagerProvider, app.vpn.control.ConnectionDetailsManagerFactory.create(contextProvider, connectionInfoManagerProvider, mmcContextProvider, settingsStore2Provider, speedEstimatorProvider, dcpCallbacksProvider, connectionGateProvider, dataCompressionProxyManagerProvider, vpnBaseProvider, eventBusProvider, agentSettingsProvider));
    DelegateFactory.setDelegate(abstractConnectionManagerProvider, DoubleCheck.provider(app.inject.ConnectionManagerFactory.create(appModule, connectionDetailsManagerProvider, storeConfigProvider, agentSettingsProvider)));
    DelegateFactory.setDelegate(cacheStatusStoreProvider, DoubleCheck.provider(app.inject.ModuleCacheStatusStoreFactory.create(appModule)));
    DelegateFactory.setDelegate(blobDaoProvider, DoubleCheck.provider(app.inject.RepositoryFactory2.create(appModule, daoRegistryProvider)));
    DelegateFactory.setDelegate(long2Provider, app.inject.LongFactory.create(appModule));
    DelegateFactory.setDelegate(longProvider, new Provider<java.lang.Long>() {
      @Override
      public java.lang.Long get() {
        return long2Provider.get();
      }
    });
    DelegateFactory.setDelegate(dnsResolver2Provider, DoubleCheck.provider(app.inject.TimeoutFactory.create(appModule, blobDaoProvider, longProvider)));
    DelegateFactory.setDelegate(dnsResolverProvider, DoubleCheck.provider(new Provider<agent.console.DnsResolver>() {
      @Override
      public agent.console.DnsResolver get() {
        return dnsResolver2Provider.get();
      }
    }));
    DelegateFactory.setDelegate(activityRecognizerProvider, DoubleCheck.provider(app.inject.WifiManagerProviderFactory.create(appModule, contextProvider)));
    DelegateFactory.setDelegate(scanCallbackProvider, DoubleCheck.provider(app.inject.GpsLocationFactory.create(appModule, contextProvider, settingsStore2Provider, daoRegistryProvider)));
    DelegateFactory.setDelegate(resolverFactoryProvider, DoubleCheck.provider(app.inject.RepositoryFactory.create(appModule)));
    DelegateFactory.setDelegate(pathManagerProvider, DoubleCheck.provider(new Provider<app.vpn.control.PathManager>() {
      @Override
      public app.vpn.control.PathManager get() {
        return new app.vpn.control.PathManager(contextProvider.get(), settingsStore2Provider.get(), vpnBaseProvider.get(), eventBusProvider.get(), abstractConnectionManagerProvider.get(), connectionInfoManagerProvider.get(), connectionGateProvider.get(), deviceInfoProvider.get(), agentSettingsProvider.get(), privacyToggleProvider.get(), cacheStatusStoreProvider.get(), dnsResolverProvider.get(), featureManagerProvider.get(), activityRecognizerProvider.get(), scanCallbackProvider.get(), resolverFactoryProvider.get());
      }
    }));
    DelegateFactory.setDelegate(dnsResolverManagerProvider, DoubleCheck.provider(app.inject.SessionFactory.create(appModule, pathManagerProvider)));
    DelegateFactory.setDelegate(listenerRegistryProvider, DoubleCheck.provider(app.inject.ClientConfigFactory.create(baseModule, settingsStore2Provider)));
    DelegateFactory.setDelegate(permissionListenerProvider, DoubleCheck.provider(app.inject.ModuleContextFactory.create(appModule, contextProvider, listenerRegistryProvider)));
    DelegateFactory.setDelegate(userActivityManagerProvider, DoubleCheck.provider(app.inject.UserActivityManagerFactory.create(appModule, contextProvider)));
    DelegateFactory.setDelegate(handlerProviderProvider, DoubleCheck.provider(new Provider<app.permission.HandlerProvider>() {
      @Override
      public app.permission.HandlerProvider get() {
        return new app.permission.HandlerProvider(userActivityManagerProvider.get());
      }
    }));
    DelegateFactory.setDelegate(smfClientProvider, DoubleCheck.provider(app.cache.vpn.ProvideConfigFactory.create(cacheModule, deviceInfoProvider, contextProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(cacheUsageInfoProvider, DoubleCheck.provider(app.cache.vpn.ProvideTelephonyFactory.create(cacheModule, contextProvider, settingsStore2Provider, permissionListenerProvider, handlerProviderProvider, smfClientProvider)));
    DelegateFactory.setDelegate(cryptoHelperAPIProvider, DoubleCheck.provider(app.inject.CryptoHelperFactory.create(appModule)));
    DelegateFactory.setDelegate(outsideProtocolManagerProvider, DoubleCheck.provider(new Provider<net.jalreria.socket.OutsideProtocolManager>() {
      @Override
      public net.jalreria.socket.OutsideProtocolManager get() {
        return new net.jalreria.socket.OutsideProtocolManager(settingsStore2Provider.get(), featureManagerProvider.get());
      }
    }));
    DelegateFactory.setDelegate(authenticatorFactoryProvider, DoubleCheck.provider(new Provider<app.account.lookup.AuthenticatorFactory>() {
      @Override
      public app.account.lookup.AuthenticatorFactory get() {
        return new auth.provider.AuthProviderFactory();
      }
    }));
    DelegateFactory.setDelegate(ipCaptureRuleRegistryProvider, DoubleCheck.provider(new Provider<app.settings.IpCaptureRuleRegistry>() {
      @Override
      public app.settings.IpCaptureRuleRegistry get() {
        return new app.settings.IpCaptureRuleRegistry();
      }
    }));
    DelegateFactory.setDelegate(configSourceProvider, DoubleCheck.provider(app.inject.ConfigProviderFactory.create(appModule)));
    DelegateFactory.setDelegate(rootSignalsProvider, DoubleCheck.provider(new Provider<app.posture.RootSignals>() {
      @Override
      public app.posture.RootSignals get() {
        return new app.inject.CacheAvailabilityCheck(contextProvider.get(), settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(postureMonitorProvider, DoubleCheck.provider(app.inject.ChannelFactory.create(appModule, rootSignalsProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(authMarkerProvider, DoubleCheck.provider(app.inject.ManagerFactory.create(appModule, privacyToggleProvider, deviceInfoProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(vpnControllerProvider, DoubleCheck.provider(app.inject.AppCoreFactory.create(appModule, settingsStore2Provider, featureProvider, service2Provider, eventBusProvider, vpnBaseProvider, validationListenerProvider, deviceInfoProvider, reportSinkProvider, hostVerifierProvider, contextProvider, dnsResolverManagerProvider, dnsResolverProvider, abstractConnectionManagerProvider, cacheUsageInfoProvider, requestExecutorProvider, serviceTagProvider, cryptoHelperAPIProvider, outsideProtocolManagerProvider, authenticatorFactoryProvider, configUpdateNotifierProvider, ipCaptureRuleRegistryProvider, featureManagerProvider, configSourceProvider, rootSignalsProvider, postureMonitorProvider, authMarkerProvider)));
    DelegateFactory.setDelegate(outsideProtocolStatusApiProvider, DoubleCheck.provider(app.inject.HandlerFactory.create(baseModule, featureManagerProvider, vpnControllerProvider, abstractConnectionManagerProvider, settingsStore2Provider, vpnBaseProvider)));
    DelegateFactory.setDelegate(statsSourceProvider, DoubleCheck.provider(new Provider<app.stats.report.StatsSource>() {
      @Override
      public app.stats.report.StatsSource get() {
        return cacheModule.provideStats(contextProvider.get(), settingsStore2Provider.get(), daoRegistryProvider.get(), settingsDaoProviderProvider.get(), storeManagerProvider.get(), cacheManagerProvider.get());
      }
    }));
    DelegateFactory.setDelegate(vpnPermissionApiProvider, DoubleCheck.provider(app.inject.StatusManagerFactory.create(appModule, featureManagerProvider, validationListenerProvider, vpnControllerProvider, abstractConnectionManagerProvider, reportSinkProvider, settingsStore2Provider, configUpdateNotifierProvider, deviceInfoProvider, serviceTagProvider, dnsResolverProvider, configSourceProvider, vpnBaseProvider, ipCaptureRuleRegistryProvider)));
    DelegateFactory.setDelegate(networkStatusApiProvider, DoubleCheck.provider(app.inject.ProxyServiceFactory.create(baseModule, featureManagerProvider, vpnControllerProvider, abstractConnectionManagerProvider, settingsStore2Provider, dataCompressionProxyManagerProvider, connectionGateProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(connectionStatusApiProvider, DoubleCheck.provider(app.inject.CacheEngineContextFactory.create(appModule, featureManagerProvider, vpnControllerProvider, abstractConnectionManagerProvider, settingsStore2Provider, vpnBaseProvider)));
    DelegateFactory.setDelegate(profileStatusApiProvider, DoubleCheck.provider(app.inject.ProxyHandlerFactory.create(appModule, featureManagerProvider, vpnControllerProvider, abstractConnectionManagerProvider, settingsStore2Provider, connectionGateProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(statusApiProvider, DoubleCheck.provider(new Provider<app.status.StatusApi>() {
      @Override
      public app.status.StatusApi get() {
        return app.bootstrap.factory.CoordinatorFactory.createStatusApi(settingsStore2Provider.get(), featureManagerProvider.get(), vpnControllerProvider.get(), statsSourceProvider.get(), configUpdateNotifierProvider.get(), ipCaptureRuleRegistryProvider.get(), deviceInfoProvider.get(), serviceTagProvider.get(), dnsResolverProvider.get(), configSourceProvider.get(), vpnBaseProvider.get(), outsideProtocolStatusApiProvider.get(), vpnPermissionApiProvider.get(), networkStatusApiProvider.get(), connectionStatusApiProvider.get(), profileStatusApiProvider.get());
      }
    }));
    DelegateFactory.setDelegate(problemReportHostProvider, DoubleCheck.provider(new Provider<app.api.ProblemReportHost>() {
      @Override
      public app.api.ProblemReportHost get() {
        return new app.foreground.DataUsageStats(contextProvider.get());
      }
    }));
    DelegateFactory.setDelegate(proxyController2Provider, app.vpn.control.SessionFactory.create(contextProvider, connectionInfoManagerProvider, settingsStore2Provider, dataCompressionProxyManagerProvider, connectionGateProvider, addressResolverProvider, agentSettingsProvider, manualModeControllerProvider, featureManagerProvider));
    DelegateFactory.setDelegate(serviceControllerProvider, DoubleCheck.provider(app.inject.SessionProviderFactory.create(appModule, proxyController2Provider)));
    DelegateFactory.setDelegate(simRestrictionListenerProvider, DoubleCheck.provider(app.inject.ContextServiceFactory.create(baseModule, contextProvider, settingsStore2Provider, listenerRegistryProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(agentFeaturesProvider, DoubleCheck.provider(app.inject.ConfigStoreFactory.create(appModule, contextProvider, settingsStore2Provider, jsonParserProvider)));
    DelegateFactory.setDelegate(dcpLauncherProvider, DoubleCheck.provider(app.inject.CompressionServiceFactory.create(appModule, connectionInfoManagerProvider, settingsStore2Provider, dataCompressionProxyManagerProvider, connectionGateProvider, agentSettingsProvider, addressResolverProvider, dcpCallbacksProvider, agentFeaturesProvider, vpnControllerProvider)));
    DelegateFactory.setDelegate(contextSourceProvider, DoubleCheck.provider(app.inject.StorageFactory2.create(baseModule, contextProvider, agentSettingsProvider)));
    DelegateFactory.setDelegate(connectionManagerProvider, DoubleCheck.provider(app.inject.ListenerRegistrationFactory.create(baseModule, pathManagerProvider)));
    DelegateFactory.setDelegate(trialSchedulerProvider, DoubleCheck.provider(app.inject.ModuleDeviceFactory.create(appModule, deviceInfoProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(trialManager2Provider, DoubleCheck.provider(app.inject.FeatureStateFactory.create(appModule, settingsStore2Provider, trialSchedulerProvider, storeManagerProvider, problemReportHostProvider, problemReporterSubmitterProvider)));
    DelegateFactory.setDelegate(protectionServiceProvider, DoubleCheck.provider(app.cache.vpn.ProvideVpnManagerFactory.create(cacheModule, contextProvider, serviceControllerProvider, settingsStore2Provider, agentSettingsProvider, abstractConnectionManagerProvider, connectionInfoManagerProvider, connectionGateProvider, deviceInfoProvider, daoRegistryProvider, cacheUsageInfoProvider, simRestrictionListenerProvider, dcpCallbacksProvider, eventBusProvider, dcpLauncherProvider, contextSourceProvider, connectionManagerProvider, featureManagerProvider, manualModeControllerProvider, trialManager2Provider, vpnBaseProvider, vpnControllerProvider, reportSinkProvider, vpnPermissionApiProvider, outsideProtocolStatusApiProvider, postureMonitorProvider)));
    DelegateFactory.setDelegate(deeplinkHandlerProvider, DoubleCheck.provider(new Provider<auth.provider.DeeplinkHandler>() {
      @Override
      public auth.provider.DeeplinkHandler get() {
        return new app.bootstrap.factory.SupplierProvider(auth.provider.AuthenticatorRegistry.getAuthenticator(configUpdateNotifierProvider.get(), ipCaptureRuleRegistryProvider.get(), settingsStore2Provider.get(), deviceInfoProvider.get(), serviceTagProvider.get(), dnsResolverProvider.get(), configSourceProvider.get(), vpnBaseProvider.get()));
      }
    }));
    DelegateFactory.setDelegate(resourceStoreProvider, DoubleCheck.provider(new Provider<app.cache.store3.ResourceStore>() {
      @Override
      public app.cache.store3.ResourceStore get() {
        return resourceStore(deeplinkHandlerProvider.get());
      }
    }));
    DelegateFactory.setDelegate(reportingPreferencesProvider, DoubleCheck.provider(app.inject.ServiceFactory2.create(appModule, vpnPermissionApiProvider)));
    DelegateFactory.setDelegate(configHelperApiProvider, DoubleCheck.provider(new Provider<com.velledex.common.config.ConfigHelperApi>() {
      @Override
      public com.velledex.common.config.ConfigHelperApi get() {
        return new com.velledex.common.config.ConfigHelper(settingsStore2Provider.get(), featureManagerProvider.get(), vpnControllerProvider.get(), resourceStoreProvider.get(), jsonParserProvider.get(), reportingPreferencesProvider.get());
      }
    }));
    DelegateFactory.setDelegate(bandwidthThrottlerProvider, app.cache.engine.BandwidthThrottlerFactory.create(settingsStore2Provider, idResolverProvider));
    DelegateFactory.setDelegate(systemStatsTrackerProvider, DoubleCheck.provider(new Provider<app.api.SystemStatsTracker>() {
      @Override
      public app.api.SystemStatsTracker get() {
        return bandwidthThrottlerProvider.get();
      }
    }));
    DelegateFactory.setDelegate(mmcClientProvider, DoubleCheck.provider(new Provider<agent.console.MmcClient>() {
      @Override
      public agent.console.MmcClient get() {
        return new agent.console.MmcClient(requestExecutorProvider.get(), hostVerifierProvider.get());
      }
    }));
    DelegateFactory.setDelegate(mmcCommunicationsFactoryProvider, DoubleCheck.provider(app.cache.vpn.ProvideTrackerFactory.create(cacheModule, contextProvider, cacheUsageInfoProvider, settingsStore2Provider, mmcClientProvider, smfClientProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(licenseEventListenerProvider, DoubleCheck.provider(app.cache.vpn.ProvideCacheFactory.create(cacheModule)));
    DelegateFactory.setDelegate(productManagerFactoryProvider, DoubleCheck.provider(app.cache.vpn.ProvideValroVoFactory.create(cacheModule, contextProvider, deviceInfoProvider, daoRegistryProvider, settingsStore2Provider, cacheUsageInfoProvider, platformRestrictionsProvider, mmcCommunicationsFactoryProvider, smfClientProvider, licenseEventListenerProvider, settingsProviderProvider, vpnBaseProvider)));
    DelegateFactory.setDelegate(cacheEngineServiceProvider, app.inject.WifiControllerFactory.create(contextProvider, settingsStore2Provider, keyValueStoreProvider, connectionInfoManagerProvider, dataCompressionProxyManagerProvider, daoRegistryProvider, systemStatsTrackerProvider, dcpCallbacksProvider, connectionGateProvider, protectionServiceProvider, connectionManagerProvider, dcpLauncherProvider, timeLookupProvider, cacheManagerProvider, featureManagerProvider, vpnBaseProvider, deviceInfoProvider, agentSettingsProvider, privacyToggleProvider, reportSinkProvider, eventBusProvider, activityRecognizerProvider, productManagerFactoryProvider));
    DelegateFactory.setDelegate(settingsControllerApiProvider, DoubleCheck.provider(app.inject.EventHandlerFactory.create(appModule, eventBusProvider, cacheEngineServiceProvider)));
    DelegateFactory.setDelegate(domainBlacklistProvider, DoubleCheck.provider(app.inject.CacheBindingFactory.create(appModule, settingsDaoProviderProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(workerProviderProvider, DoubleCheck.provider(app.inject.ConnectionStateFactory.create(appModule, vpnBaseProvider, jsonParserProvider, requestExecutorProvider)));
    DelegateFactory.setDelegate(problemReporterSubmitterProvider, DoubleCheck.provider(app.inject.SessionStoreFactory.create(appModule, workerProviderProvider)));
    DelegateFactory.setDelegate(serializerProviderProvider, DoubleCheck.provider(app.cache.vpn.ProvideCacheStoreFactory.create(cacheModule)));
    DelegateFactory.setDelegate(periodicCheckManagerImplProvider, app.vpn.control.ComponentFactory.create(contextProvider, settingsStore2Provider, storeManagerProvider, abstractConnectionManagerProvider, cacheUsageInfoProvider, deviceInfoProvider, settingsControllerApiProvider, jsonParserProvider, serializerProviderProvider, problemReportHostProvider, problemReporterSubmitterProvider));
    DelegateFactory.setDelegate(periodicCheckManagerProvider, DoubleCheck.provider(app.inject.RegistryFactory.create(baseModule, periodicCheckManagerImplProvider)));
    DelegateFactory.setDelegate(blacklistUpdaterProvider, app.blacklist.BlacklistUpdaterFactory.create(readerFactoryProvider, domainBlacklistProvider, settingsStore2Provider));
    DelegateFactory.setDelegate(blacklistStoreProvider, DoubleCheck.provider(app.inject.ServiceRegistrarFactory.create(appModule, blacklistUpdaterProvider)));
    DelegateFactory.setDelegate(mmcIoIntervalsProvider, DoubleCheck.provider(app.inject.ConfigServiceFactory.create(appModule, settingsStore2Provider)));
    DelegateFactory.setDelegate(postSchedulerProvider, DoubleCheck.provider(app.inject.PolicyFactory.create(appModule, timeSourceProvider, mmcIoIntervalsProvider, settingsStore2Provider)));
    DelegateFactory.setDelegate(billingMethodSourceProvider, DoubleCheck.provider(new Provider<app.billing.provider.BillingMethodSource>() {
      @Override
      public app.billing.provider.BillingMethodSource get() {
        return cacheModule.provideScheduler(settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(connectivityListenerProvider, DoubleCheck.provider(app.inject.NetworkServiceProviderFactory.create(appModule, vpnControllerProvider, settingsStore2Provider, deeplinkHandlerProvider, reportingPreferencesProvider)));
    DelegateFactory.setDelegate(networkEventHandlerProvider, app.inject.ServiceGraphFactory.create(contextProvider, connectionInfoManagerProvider, mmcContextProvider, deviceInfoProvider, settingsStore2Provider, settingsControllerApiProvider, storeManagerProvider, cacheUsageInfoProvider, daoRegistryProvider, daoProviderProvider, dcpCallbacksProvider, abstractConnectionManagerProvider, domainBlacklistProvider, settingsDaoProviderProvider, eventBusProvider, periodicCheckManagerProvider, blacklistStoreProvider, jsonParserProvider, connectionGateProvider, serverQuotaProvider, mmcClientProvider, postSchedulerProvider, mmcIoIntervalsProvider, vpnBaseProvider, contextSourceProvider, cacheManagerProvider, serializerProviderProvider, problemReportHostProvider, featureManagerProvider, trialManager2Provider, agentFeaturesProvider, protectionServiceProvider, wifiSecurityLevelProvider, reportSinkProvider, dnsResolverProvider, billingMethodSourceProvider, problemReporterSubmitterProvider, connectivityListenerProvider, vpnControllerProvider));
    DelegateFactory.setDelegate(updateControllerProvider, DoubleCheck.provider(app.inject.ComponentFactory.create(appModule, networkEventHandlerProvider)));
    DelegateFactory.setDelegate(uidResolverProvider, DoubleCheck.provider(app.inject.RouterFactory.create(appModule, eventBusProvider, settingsStore2Provider, app.inject.StatSourceProviderFactory.create(contextProvider))));
    DelegateFactory.setDelegate(dcpAccessibilityTestProvider, DoubleCheck.provider(app.inject.CacheEngineFactory.create(baseModule, connectionInfoManagerProvider, settingsStore2Provider, addressResolverProvider, wifiPrivacyControllerProvider, dataCompressionProxyManagerProvider, connectionGateProvider, agentSettingsProvider, agentFeaturesProvider, vpnControllerProvider)));
    DelegateFactory.setDelegate(proxyControllerProvider, DoubleCheck.provider(app.inject.CacheServiceFactory.create(baseModule, contextProvider, updateControllerProvider, connectionInfoManagerProvider, dataCompressionProxyManagerProvider, abstractConnectionManagerProvider, systemStatsTrackerProvider, speedEstimatorProvider, uidResolverProvider, serviceControllerProvider, protectionServiceProvider, settingsStore2Provider, daoRegistryProvider, dcpAccessibilityTestProvider, dcpLauncherProvider, addressResolverProvider, dcpCallbacksProvider, cacheUsageInfoProvider, connectionGateProvider, networkRestrictorProvider, serverQuotaProvider, timeLookupProvider, agentSettingsProvider, vpnControllerProvider, eventBusProvider, vpnBaseProvider, featureManagerProvider, postureMonitorProvider)));
    DelegateFactory.setDelegate(connectionMonitorProvider, DoubleCheck.provider(new Provider<app.cache.file.ConnectionMonitor>() {
      @Override
      public app.cache.file.ConnectionMonitor get() {
        return abstractConnectionManagerProvider.get();
      }
    }));
    DelegateFactory.setDelegate(startServiceWaiterProvider, DoubleCheck.provider(app.inject.ScheduledTaskFactory.create(baseModule)));
    DelegateFactory.setDelegate(upgradeReminderSchedulerProvider, DoubleCheck.provider(new Provider<app.foreground.UpgradeReminderScheduler>() {
      @Override
      public app.foreground.UpgradeReminderScheduler get() {
        return new app.foreground.UpgradeReminderScheduler(contextProvider.get(), deviceInfoProvider.get(), settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(stateHandlerProvider, new Provider<app.settings.StateHandler>() {
      @Override
      public app.settings.StateHandler get() {
        return upgradeReminderSchedulerProvider.get();
      }
    });
    DelegateFactory.setDelegate(platformRestrictionsProvider, DoubleCheck.provider(new Provider<app.vpn.control.PlatformRestrictions>() {
      @Override
      public app.vpn.control.PlatformRestrictions get() {
        return new app.vpn.control.PlatformRestrictions(contextProvider.get());
      }
    }));
    DelegateFactory.setDelegate(privacyToggleProvider, new Provider<app.vpn.control.PrivacyToggle>() {
      @Override
      public app.vpn.control.PrivacyToggle get() {
        return platformRestrictionsProvider.get();
      }
    });
    DelegateFactory.setDelegate(wifiSecurityLevelProvider, new Provider<app.vpn.control.WifiSecurityLevel>() {
      @Override
      public app.vpn.control.WifiSecurityLevel get() {
        return storeConfigProvider.get();
      }
    });
    DelegateFactory.setDelegate(idResolverProvider, DoubleCheck.provider(new Provider<app.cache.engine.IdResolver>() {
      @Override
      public app.cache.engine.IdResolver get() {
        return new app.inject.PackageUidResolver(contextProvider.get());
      }
    }));
    DelegateFactory.setDelegate(speedEstimatorProvider, DoubleCheck.provider(new Provider<app.api.SpeedEstimator>() {
      @Override
      public app.api.SpeedEstimator get() {
        return new app.inject.BandwidthSpeedEstimator();
      }
    }));
    DelegateFactory.setDelegate(networkRestrictorProvider, DoubleCheck.provider(new Provider<app.cache.engine.NetworkRestrictor>() {
      @Override
      public app.cache.engine.NetworkRestrictor get() {
        return new app.cache.engine.NetworkRestrictor(com.velledex.common.config.MoboConfigInstance.get(), idResolverProvider.get(),
            contextProvider.get().getPackageName(), settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(mmcContextProvider, DoubleCheck.provider(new Provider<agent.console.MmcContext>() {
      @Override
      public agent.console.MmcContext get() {
        return new agent.console.MmcContext();
      }
    }));
    DelegateFactory.setDelegate(serviceCallbacksFactoryProvider, DoubleCheck.provider(new Provider<app.vpn.control.ServiceCallbacksFactory>() {
      @Override
      public app.vpn.control.ServiceCallbacksFactory get() {
        return new app.vpn.control.ServiceCallbacksFactory(listenerRegistryProvider.get(), pendingNotificationsProvider.get(),
            app.inject.ContextHelperFactory.create(appModule, contextProvider).get(), app.inject.ServiceFactory.create(appModule).get(),
            uidFilterProvider.get(), updateControllerProvider.get(), deviceInfoProvider.get(),
            new app.foreground.NetworkHelper(contextProvider.get(), connectionMonitorProvider.get()));
      }
    }));
    DelegateFactory.setDelegate(controllerProvider, DoubleCheck.provider(new Provider<app.settings.Controller>() {
      @Override
      public app.settings.Controller get() {
        return new app.foreground.GenericReminderScheduler(contextProvider.get(), deviceInfoProvider.get(), settingsStore2Provider.get());
      }
    }));
    DelegateFactory.setDelegate(uidFilterProvider, DoubleCheck.provider(new Provider<app.fenranix.notify.UidFilter>() {
      @Override
      public app.fenranix.notify.UidFilter get() {
        return new app.fenranix.notify.NotificationUidFilter();
      }
    }));
    DelegateFactory.setDelegate(pendingNotificationsProvider, DoubleCheck.provider(app.inject.PrefsFactory.create(appModule, settingsStore2Provider)));
    DelegateFactory.setDelegate(cachePreferencesProvider, DoubleCheck.provider(new Provider<app.inject.CachePreferences>() {
      @Override
      public app.inject.CachePreferences get() {
        return (app.inject.CachePreferences) settingsStoreProvider.get();
      }
    }));
    DelegateFactory.setDelegate(sharedPreferencesProvider, DoubleCheck.provider(app.inject.SharedPreferencesFactory.create(appModule, cachePreferencesProvider)));
    DelegateFactory.setDelegate(onSharedPreferenceChangeListener2Provider, DoubleCheck.provider(app.inject.PreferenceChangeListenerFactory.create(appModule, sharedPreferencesProvider, keyValueStoreProvider, settingsProviderProvider, eventBusProvider)));
    DelegateFactory.setDelegate(onSharedPreferenceChangeListenerProvider, DoubleCheck.provider(new Provider<android.content.SharedPreferences.OnSharedPreferenceChangeListener>() {
      @Override
      public android.content.SharedPreferences.OnSharedPreferenceChangeListener get() {
        return onSharedPreferenceChangeListener2Provider.get();
      }
    }));
    DelegateFactory.setDelegate(defaultCacheTargetProvider, app.vpn.control.DefaultCacheTargetFactory.create());
    DelegateFactory.setDelegate(proxyMarkerProvider, DoubleCheck.provider(app.inject.RegistrarFactory.create(appModule, defaultCacheTargetProvider)));
    DelegateFactory.setDelegate(serviceComponentProvider, app.vpn.control.ManagerFactory.create(proxyMarkerProvider, jsonParserProvider, settingsStore2Provider));
    DelegateFactory.setDelegate(serviceMarkerProvider, DoubleCheck.provider(app.inject.ServiceProviderFactory3.create(appModule, serviceComponentProvider)));
  }

  @Override
  public void inject(app.feature.ztna.ZtnaFeatureFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectZtnaStatus(instance, outsideProtocolStatusApiProvider.get());
    app.feature.ztna.ZtnaFeatureFragment_MembersInjector.injectUiStatus(instance, statusApiProvider.get());
  }

  @Override
  public void injectNotificationHandler(com.velledex.cacheengine.app.wifisecurity.NotificationHandlerActivity instance) {
    instance.wifiSettingsStore = agentSettingsProvider.get();
    instance.prefs = settingsStore2Provider.get();
    instance.vpnManager = protectionServiceProvider.get();
    instance.headsUpItem = deviceInfoProvider.get();
    instance.analytics = licenseEventListenerProvider.get();
    instance.notificationSettings = serviceFactoryProvider.get();
  }

  @Override
  public void inject(app.settings.security.BondFeatureSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.settings.security.BondFeatureSettingsFragment_MembersInjector.injectPrHelper(instance, problemReportHostProvider.get());
    app.settings.security.BondFeatureSettingsFragment_MembersInjector.injectPermResultHandlerFactory(instance, handlerProviderProvider.get());
  }

  @Override
  public void injectPreferenceFragment(com.velledex.cacheengine.app.lanrilix.SimpleLanriLixPreferenceFragment instance) {
    instance.featureManager = settingsStore2Provider.get();
    instance.toastHelper = vpnBaseProvider.get();
  }

  @Override
  public void injectLanriLixActivity(com.velledex.cacheengine.app.lanrilix.SimpleLanriLixActivity instance) {
    app.injection.SimpleBaseActivityInjector.setCacheUsage(instance, cacheManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.injection.SimpleBaseActivityInjector.setDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.injection.SimpleBaseActivityInjector.setDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.injection.SimpleBaseActivityInjector.setEventBus(instance, eventBusProvider.get());
    app.injection.SimpleBaseActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setJsonParser(instance, jsonParserProvider.get());
    app.injection.SimpleBaseActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.injection.SimpleBaseActivityInjector.setObjectStoreManager(instance, storeManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.injection.SimpleBaseActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.injection.SimpleBaseActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void inject(app.melvavo.captured.CapturedIpsListEditFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.melvavo.captured.CapturedIpsListEditFragmentMembersInjector.injectConfigHelper(instance, configHelperApiProvider.get());
  }

  @Override
  public void injectSimpleSafeWebActivity(com.velledex.cacheengine.app.safeweb.SimpleSafeWebActivity instance) {
    app.injection.SimpleBaseActivityInjector.setCacheUsage(instance, cacheManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.injection.SimpleBaseActivityInjector.setDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.injection.SimpleBaseActivityInjector.setDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.injection.SimpleBaseActivityInjector.setEventBus(instance, eventBusProvider.get());
    app.injection.SimpleBaseActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setJsonParser(instance, jsonParserProvider.get());
    app.injection.SimpleBaseActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.injection.SimpleBaseActivityInjector.setObjectStoreManager(instance, storeManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.injection.SimpleBaseActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.injection.SimpleBaseActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity instance) {
    app.captiveportal.CaptivePortalActivityInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
  }

  @Override
  public void injectSimpleWelviZa(com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity instance) {
    app.welviza.SimpleWelviZaActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setGpsLocation(instance, scanCallbackProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.welviza.SimpleWelviZaActivityInjector.setMoboSharedPrefsListener(instance, settingsControllerApiProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPrHelper(instance, problemReportHostProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setTrialUtils(instance, trialManager2Provider.get());
    app.welviza.SimpleWelviZaActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectBlockHighlight(app.feature.highlights.BlockHighlightFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDomainBlacklist(instance, settingsDaoProviderProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
  }

  @Override
  public void injectIconTextActivity(com.velledex.cacheengine.app.trial.SimpleIconTextActivity instance) {
    instance.deviceInfo = deviceInfoProvider.get();
  }

  @Override
  public void injectDoNotWarnList(com.velledex.cacheengine.app.wifisecurity.DoNotWarnListActivity instance) {
    instance.prefs = settingsStore2Provider.get();
    instance.doNotWarnStore = agentSettingsProvider.get();
    instance.screenTracker = licenseEventListenerProvider.get();
  }

  @Override
  public void injectSurvey(com.velledex.cacheengine.app.main.survey.SurveyActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectOptimizeGraph(app.optimize.graph.OptimizeGraphFragment instance) {
    app.optimize.graph.OptimizeGraphFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.optimize.graph.OptimizeGraphFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.optimize.graph.OptimizeGraphFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.optimize.graph.OptimizeGraphFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
  }

  @Override
  public void injectValroVo(com.velledex.cacheengine.app.valrovo.SimpleValroVoActivity instance) {
    app.injection.SimpleBaseActivityInjector.setCacheUsage(instance, cacheManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.injection.SimpleBaseActivityInjector.setDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.injection.SimpleBaseActivityInjector.setDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.injection.SimpleBaseActivityInjector.setEventBus(instance, eventBusProvider.get());
    app.injection.SimpleBaseActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setJsonParser(instance, jsonParserProvider.get());
    app.injection.SimpleBaseActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.injection.SimpleBaseActivityInjector.setObjectStoreManager(instance, storeManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.injection.SimpleBaseActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.injection.SimpleBaseActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectDomainBlacklistDialog(com.velledex.cacheengine.app.blacklist.DomainBlacklistDialogActivity instance) {
    app.injection.blacklist.DomainBlacklistDialogActivityInjector.setDomainBlacklist(instance, domainBlacklistProvider.get());
  }

  @Override
  public void injectWebView(com.velledex.cacheengine.app.main.web.WebViewActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    e.g.o.b6.h.web.WebViewActivity_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    e.g.o.b6.h.web.WebViewActivity_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    e.g.o.b6.h.web.WebViewActivity_MembersInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    e.g.o.b6.h.web.WebViewActivity_MembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
  }

  @Override
  public void injectConnectionMonitor(com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity instance) {
    app.cache.connectionmonitor.inject.ConnectionMonitorActivity_MembersInjector.injectActivityManager(instance, userActivityManagerProvider.get());
    app.cache.connectionmonitor.inject.ConnectionMonitorActivity_MembersInjector.injectProxyPlatform(instance, proxyControllerProvider.get());
  }

  @Override
  public void injectMore(com.velledex.cacheengine.app.main.more.MoreActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectFeatureSettings(com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectOptimizeFeatureSettings(app.settings.security.OptimizeFeatureSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void inject(app.welviza.WelviZaPresenter instance) {
    app.welviza.WelviZaPresenterInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.welviza.WelviZaPresenterInjector.injectDcpManager(instance, dataCompressionProxyManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.welviza.WelviZaPresenterInjector.injectEventBus(instance, eventBusProvider.get());
    app.welviza.WelviZaPresenterInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.welviza.WelviZaPresenterInjector.injectPrefs(instance, settingsStore2Provider.get());
    app.welviza.WelviZaPresenterInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    app.welviza.WelviZaPresenterInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.welviza.WelviZaPresenterInjector.injectTrialUtils(instance, trialManager2Provider.get());
    app.welviza.WelviZaPresenterInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.welviza.WelviZaPresenterInjector.injectUiStatus(instance, statusApiProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.ui.mitm.MITMWarningActivity instance) {
    instance.wifiMonitor = agentSettingsProvider.get();
    instance.moboSharedPrefs = settingsStore2Provider.get();
    instance.mitmDetector = contextSourceProvider.get();
    instance.networkState = abstractConnectionManagerProvider.get();
    instance.analytics = licenseEventListenerProvider.get();
  }

  @Override
  public void injectBondGraph(app.bond.graph.BondGraphFragment instance) {
    app.bond.graph.BondGraphFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.bond.graph.BondGraphFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.bond.graph.BondGraphFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.bond.graph.BondGraphFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
  }

  @Override
  public void injectDebug(com.velledex.cacheengine.app.misc.DebugActivity instance) {
    app.support.DebugActivityMembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.support.DebugActivityMembersInjector.injectProcReader(instance, uidResolverProvider.get());
    app.support.DebugActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.support.DebugActivityMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.support.DebugActivityMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.support.DebugActivityMembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
  }

  @Override
  public void injectSettings(com.velledex.cacheengine.app.main.settings.SettingsActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.features.SettingsActivityInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.features.SettingsActivityInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.settings.features.SettingsActivityInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.settings.features.SettingsActivityInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.features.SettingsActivityInjector.injectUiStatus(instance, statusApiProvider.get());
    app.settings.features.SettingsActivityInjector.injectAuthManager(instance, vpnControllerProvider.get());
  }

  @Override
  public void injectSecureSettings(app.settings.security.SecureSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void injectZtnaSettings(app.settings.security.ZtnaSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void injectMoreFragment(app.feature.more.MoreFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.more.MoreFragmentMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.feature.more.MoreFragmentMembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.app.main.more.DevOptionsActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.more.DevOptionsActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectBaseActivity(com.velledex.cacheengine.app.SimpleBaseActivity instance) {
    app.injection.SimpleBaseActivityInjector.setCacheUsage(instance, cacheManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.injection.SimpleBaseActivityInjector.setDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.injection.SimpleBaseActivityInjector.setDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.injection.SimpleBaseActivityInjector.setEventBus(instance, eventBusProvider.get());
    app.injection.SimpleBaseActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setJsonParser(instance, jsonParserProvider.get());
    app.injection.SimpleBaseActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.injection.SimpleBaseActivityInjector.setObjectStoreManager(instance, storeManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.injection.SimpleBaseActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.injection.SimpleBaseActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectManageSpace(com.velledex.cacheengine.app.misc.ManageSpaceActivity instance) {
    app.support.ManageSpaceActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectBondHighlight(app.feature.highlights.BondHighlightFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDomainBlacklist(instance, settingsDaoProviderProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
  }

  @Override
  public void injectZtnaFeatureHighlights(app.feature.highlights.ZtnaFeatureHighlightsFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDomainBlacklist(instance, settingsDaoProviderProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.feature.highlights.ZtnaFeatureHighlightsMembersInjector.injectUiStatus(instance, statusApiProvider.get());
    app.feature.highlights.ZtnaFeatureHighlightsMembersInjector.injectZtnaStatusApi(instance, outsideProtocolStatusApiProvider.get());
  }

  @Override
  public void injectBaseFeatureSettings(app.settings.security.BaseFeatureSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void injectWelviZa(com.velledex.cacheengine.app.welviza.WelviZaActivity instance) {
    app.welviza.SimpleWelviZaActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setGpsLocation(instance, scanCallbackProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.welviza.SimpleWelviZaActivityInjector.setMoboSharedPrefsListener(instance, settingsControllerApiProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setPrHelper(instance, problemReportHostProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.welviza.SimpleWelviZaActivityInjector.setTrialUtils(instance, trialManager2Provider.get());
    app.welviza.SimpleWelviZaActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
    app.welviza.WelviZaActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.welviza.WelviZaActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.welviza.WelviZaActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.welviza.WelviZaActivityInjector.setProxyPlatform(instance, proxyControllerProvider.get());
    app.welviza.WelviZaActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.welviza.WelviZaActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectValroVoIntentService(com.velledex.cacheengine.app.wifisecurity.ValroVoIntentService instance) {
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    instance.licenseManager = featureManagerProvider.get();
    instance.licenseEvents = protectionServiceProvider.get();
    instance.networkStatus = abstractConnectionManagerProvider.get();
    instance.networkManager = proxyControllerProvider.get();
    instance.wifiConfigReader = connectionManagerProvider.get();
    instance.wifiInfoProvider = connectionInfoManagerProvider.get();
    instance.headsUpHelper = licenseEventListenerProvider.get();
    instance.productManagerFactory = productManagerFactoryProvider.get();
    instance.wifiSecurityChecker = agentSettingsProvider.get();
    instance.wifiConnectionProvider = cacheUsageInfoProvider.get();
    instance.notificationPoster = privacyToggleProvider.get();
    instance.licenseRepository = daoRegistryProvider.get();
    instance.valroVoHelper = vpnBaseProvider.get();
    instance.unlicensedPromptPolicy = serviceFactoryProvider.get();
  }

  @Override
  public void injectOptimizeHighlight(app.feature.highlights.OptimizeHighlightFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDomainBlacklist(instance, settingsDaoProviderProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
  }

  @Override
  public void injectSubscriptions(com.velledex.cacheengine.app.misc.SubscriptionsActivity instance) {
    app.support.SubscriptionsActivityMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.support.SubscriptionsActivityMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.support.SubscriptionsActivityMembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.support.SubscriptionsActivityMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.support.SubscriptionsActivityMembersInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectDebugDetails(app.cache.fragments.DebugDetailsFragment instance) {
    app.cache.fragments.DebugDetailsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.cache.fragments.DebugDetailsFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.cache.fragments.DebugDetailsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
  }

  @Override
  public void injectValroVoSettings(com.velledex.cacheengine.app.wifisecurity.ValroVoSettings instance) {
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectWifiProtection(instance, new app.core.wifi.WifiProtectionManager(settingsStore2Provider.get(), agentSettingsProvider.get()));
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectConnDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectGenericReminderScheduler(instance, controllerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectUpgradeReminderScheduler(instance, upgradeReminderSchedulerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectConnectionDetailsManager(instance, connectionMonitorProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectProxyPlatform(instance, proxyControllerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectDcpNotificationState(instance, dcpCallbacksProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectManualProtectionManager(instance, manualModeControllerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectAndroidAnalyticsManager(instance, licenseEventListenerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.wifisecurity.inject.ValroVoSettingsMembersInjector.injectMelvinorSharedPreferencesStoreListenerAPI(instance, settingsControllerApiProvider.get());
  }

  @Override
  public void injectStatistics(app.cache.fragments.StatisticsFragment instance) {
    app.cache.fragments.StatisticsFragment_MembersInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.fragments.StatisticsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.cache.fragments.StatisticsFragment_MembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.cache.fragments.StatisticsFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.cache.fragments.StatisticsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
  }

  @Override
  public void injectOptimizeFeature(app.optimize.feature.OptimizeFeatureFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.optimize.feature.OptimizeFeatureFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.preference.VersionDialogPreference instance) {
    app.settings.preference.VersionDialogPreference_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.settings.preference.VersionDialogPreference_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.settings.preference.VersionDialogPreference_MembersInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.preference.VersionDialogPreference_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void inject(app.ui.theme.ThemeView instance) {  }

  @Override
  public void injectDataSaver(com.velledex.cacheengine.app.datasaver.SimpleDataSaverActivity instance) {
    app.injection.SimpleBaseActivityInjector.setCacheUsage(instance, cacheManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setClientContext(instance, deviceInfoProvider.get());
    app.injection.SimpleBaseActivityInjector.setDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.injection.SimpleBaseActivityInjector.setDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.injection.SimpleBaseActivityInjector.setEventBus(instance, eventBusProvider.get());
    app.injection.SimpleBaseActivityInjector.setFeatureManager(instance, featureManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setJsonParser(instance, jsonParserProvider.get());
    app.injection.SimpleBaseActivityInjector.setMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.injection.SimpleBaseActivityInjector.setObjectStoreManager(instance, storeManagerProvider.get());
    app.injection.SimpleBaseActivityInjector.setPlatformRestrictions(instance, privacyToggleProvider.get());
    app.injection.SimpleBaseActivityInjector.setServiceManagerState(instance, protectionServiceProvider.get());
    app.injection.SimpleBaseActivityInjector.setUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectValroVoRpsReceiver(com.velledex.cacheengine.app.wifisecurity.ValroVoRpsNotificationBroadcastReceiver instance) {
    instance.moboSharedPrefs = settingsStore2Provider.get();
    instance.wifiNotificationManager = deviceInfoProvider.get();
  }

  @Override
  public void injectUnsecuredWifi(com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity instance) {
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectConnectionDetailsMgr(instance, abstractConnectionManagerProvider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.wifisecurity.inject.UnsecuredWifiNetworkActivityMembersInjector.injectAndroidAnalyticsManager(instance, licenseEventListenerProvider.get());
  }

  @Override
  public void injectSavings(app.cache.fragments.SavingsFragment instance) {
    app.cache.fragments.SavingsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.cache.fragments.SavingsFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.cache.fragments.SavingsFragment_MembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
    app.cache.fragments.SavingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.fragments.SavingsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
  }

  @Override
  public void injectBlockFeature(app.block.feature.BlockFeatureFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.block.feature.BlockFeatureFragmentInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
  }

  @Override
  public void injectLicenseDisplay(com.velledex.cacheengine.app.license.ThirdPartyLicenseDisplayActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectBondFeature(app.main.feature.bond.BondFeatureFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.main.feature.bond.BondFeatureFragmentMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
  }

  @Override
  public void injectDevOptionsFragment(app.cache.fragments.DevOptionsFragment instance) {
    app.cache.fragments.SettingsFragment_MembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectClientController(instance, updateControllerProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectConfigHelper(instance, configHelperApiProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectDomainBlacklist(instance, domainBlacklistProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectProcReader(instance, uidResolverProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.cache.fragments.SettingsFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectSupportRequest(com.velledex.cacheengine.app.misc.SendSupportRequestActivity instance) {
    app.support.SendSupportRequestActivityMembersInjector.injectServiceManager(instance, protectionServiceProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectProcReader(instance, uidResolverProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectJsonParser(instance, jsonParserProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectPrHelper(instance, problemReportHostProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.support.SendSupportRequestActivityMembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
  }

  @Override
  public void injectBlockFeatureSettings(app.settings.security.BlockFeatureSettingsFragment instance) {
    app.settings.preference.BrandedPreferenceFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, statusApiProvider.get());
    app.settings.security.BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.settings.security.BlockFeatureSettingsFragment_MembersInjector.injectJsonParser(instance, jsonParserProvider.get());
  }

  @Override
  public void injectBlockGraph(app.main.feature.block.graph.BlockGraphFragment instance) {
    app.main.feature.block.graph.BlockGraphFragmentMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.main.feature.block.graph.BlockGraphFragmentMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.main.feature.block.graph.BlockGraphFragmentMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.main.feature.block.graph.BlockGraphFragmentMembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.main.feature.block.graph.BlockGraphFragmentMembersInjector.injectDomainBlacklistDataSourceFactory(instance, settingsDaoProviderProvider.get());
  }

  @Override
  public void injectDataSaversPreference(com.velledex.cacheengine.app.datasaver.SimpleDataSaversPreferenceFragment instance) {
    app.cache.datasaver.inject.SimpleDataSaversPreferenceFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.cache.datasaver.inject.SimpleDataSaversPreferenceFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectEncryptHighlight(app.feature.highlights.EncryptHighlightFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDomainBlacklist(instance, settingsDaoProviderProvider.get());
    app.feature.highlights.FeatureHighlightsFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
  }

  @Override
  public void injectSecureFeature(app.feature.secure.SecureFeatureFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.feature.secure.SecureFeatureFragment_MembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
  }

  @Override
  public void injectSimpleSafeWebPreferenceFragment(com.velledex.cacheengine.app.safeweb.SimpleSafeWebPreferenceFragment instance) {
    instance.preferences = settingsStore2Provider.get();
    instance.configStore = jsonParserProvider.get();
  }

  @Override
  public void injectSecureGraph(app.feature.secure.graph.SecureGraphFragment instance) {
    app.feature.secure.graph.SecureGraphFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.feature.secure.graph.SecureGraphFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.feature.secure.graph.SecureGraphFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.feature.secure.graph.SecureGraphFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
  }

  @Override
  public void injectValroVoHeadsUp(com.velledex.cacheengine.app.wifisecurity.ValroVoHeadsUpNotificationBroadcastReceiver instance) {
    instance.wifiSecurityStore = agentSettingsProvider.get();
    instance.appStateHelper = settingsStore2Provider.get();
    instance.connectivityTracker = protectionServiceProvider.get();
    instance.sessionHelper = deviceInfoProvider.get();
    instance.analyticsTracker = licenseEventListenerProvider.get();
    instance.notificationFactory = serviceFactoryProvider.get();
    instance.wifiEventRegistrar = abstractConnectionManagerProvider.get();
    instance.connectionMonitor = connectionInfoManagerProvider.get();
  }

  @Override
  public void injectMiscSettings(com.velledex.cacheengine.app.misc.SettingsActivity instance) {
    app.support.SettingsActivityMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectHelp(com.velledex.cacheengine.app.misc.HelpActivity instance) {
    app.support.HelpActivityMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.support.HelpActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.support.HelpActivityMembersInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    app.support.HelpActivityMembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.support.HelpActivityMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectHome(app.main.home.HomeFragment instance) {
    app.mvp.base.BaseFragment_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectSsidPreferences(instance, agentSettingsProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectZtnaStatusApi(instance, outsideProtocolStatusApiProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectUiStatus(instance, statusApiProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.main.home.HomeFragment_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectCacheUsage(instance, cacheManagerProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectDomainBlacklistDataSource(instance, settingsDaoProviderProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.main.home.HomeFragment_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
  }

  @Override
  public void injectDnsPreference(com.velledex.cacheengine.preference.DnsPreference instance) {
    app.settings.preference.DnsPreference_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public app.account.lookup.VpnController vpnController() {
    return vpnControllerProvider.get();
  }

  @Override
  public app.vpn.control.ProtectionService protectionService() {
    return protectionServiceProvider.get();
  }

  @Override
  public void injectDevOptions(com.velledex.cacheengine.app.main.more.DevOptionsActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.feature.more.DevOptionsActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void inject(app.inject.AppBackupAgent instance) {
    app.inject.BackupAgentMembersInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void inject(app.vpn.control.ValroVoServiceBase instance) {
    instance.context = contextProvider.get();
    instance.platformRestrictions = privacyToggleProvider.get();
    instance.accessPoints = scanCallbackProvider.get();
    instance.sessionTracker = serviceFactoryProvider.get();
  }

  @Override
  public void inject(com.melvinor.welviza.preload.PreloadSoftwareUpdateCheckIntentService instance) {
    app.vpn.control.CheckIntentServiceInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.CheckIntentServiceInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.vpn.control.CheckIntentServiceInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.CheckIntentServiceInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
  }

  @Override
  public void inject(com.velledex.util.SurveyNotificationPublisher instance) {
    app.foreground.SurveyNotificationPublisherMembersInjector.injectUiHelper(instance, uiHelperProvider.get());
    app.foreground.SurveyNotificationPublisherMembersInjector.injectTrialSurveyReminderScheduler(instance, trialSchedulerProvider.get());
  }

  @Override
  public void inject(com.velledex.util.StartServiceJob instance) {
    app.foreground.StartServiceJobMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.foreground.StartServiceJobMembersInjector.injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    app.foreground.StartServiceJobMembersInjector.injectStartServiceWaitLock(instance, startServiceWaiterProvider.get());
  }

  @Override
  public void inject(com.velledex.util.UpgradeNotificationPublisher instance) {
    app.foreground.UpgradeNotificationPublisherMembersInjector.injectUpgradeReminderSchedulerAPI(instance, stateHandlerProvider.get());
  }

  @Override
  public void inject(com.velledex.util.ConnectivityPoller instance) {
    app.foreground.ConnectivityPollerInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.foreground.ConnectivityPollerInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.foreground.ConnectivityPollerInjector.injectEventBus(instance, eventBusProvider.get());
    app.foreground.ConnectivityPollerInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.foreground.ConnectivityPollerInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.foreground.ConnectivityPollerInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.foreground.ConnectivityPollerInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.foreground.ConnectivityPollerInjector.injectSsidPreferences(instance, agentSettingsProvider.get());
  }

  @Override
  public void inject(com.velledex.util.GenericNotificationPublisher instance) {
    app.foreground.GenericNotificationPublisher_MembersInjector.injectGenericReminderSchedulerAPI(instance, controllerProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.ServiceManagerIntentService instance) {
    app.vpn.control.ServiceManagerIntentServiceInjector.injectClientController(instance, updateControllerProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectMmcCommunications(instance, mmcClientProvider.get());
    app.vpn.control.ServiceManagerIntentServiceInjector.injectPathManager(instance, connectionManagerProvider.get());
  }

  @Override
  public void inject(com.velledex.user.activity.UserActivityManager instance) {
    app.common.user.inject.UserActivityManagerInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.common.user.inject.UserActivityManagerInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService instance) {
    app.firebase.inject.MelvinorFirebaseMessagingServiceMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.firebase.inject.MelvinorFirebaseMessagingServiceMembersInjector.injectJsonParser(instance, jsonParserProvider.get());
    app.firebase.inject.MelvinorFirebaseMessagingServiceMembersInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    app.firebase.inject.MelvinorFirebaseMessagingServiceMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.firebase.inject.MelvinorFirebaseMessagingServiceMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    instance.reportSubmitter = problemReporterSubmitterProvider.get();
  }

  @Override
  public void inject(com.velledex.cacheengine.permissions.PermissionRequestActivity instance) {
    app.permission.PermissionRequestActivityInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.AndroidCasHeartbeatService instance) {
    app.inject.CasHeartbeatServiceMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.inject.CasHeartbeatServiceMembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.inject.CasHeartbeatServiceMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.inject.CasHeartbeatServiceMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.StatisticsProvider instance) {
    instance.statsRepository = settingsDaoProviderProvider.get();
    instance.dataSourceFactory = daoRegistryProvider.get();
    instance.serviceComponent = storeManagerProvider.get();
    instance.moboSharedPrefs = settingsStore2Provider.get();
    instance.deviceState = cacheManagerProvider.get();
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.SoftwareUpdateManager instance) {
    app.vpn.control.SoftwareUpdateManagerInjector.injectAuthMgr(instance, vpnControllerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectDataUsageFactory(instance, daoRegistryProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectDcpManager(instance, dataCompressionProxyManagerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectDcpNotificationState(instance, dcpCallbacksProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectFeatureMgr(instance, featureManagerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectSharedPrefsListener(instance, settingsControllerApiProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectPeriodicCheckManager(instance, periodicCheckManagerProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.vpn.control.SoftwareUpdateManagerInjector.injectTestResults(instance, addressResolverProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.EventNotificationManagerProvider instance) {
    app.vpn.control.EventNotificationManagerProvider_MembersInjector.injectTrafficPolicy(instance, uidFilterProvider.get());
    app.vpn.control.EventNotificationManagerProvider_MembersInjector.injectAcknowledger(instance, pendingNotificationsProvider.get());
    app.vpn.control.EventNotificationManagerProvider_MembersInjector.injectEventRegistry(instance, listenerRegistryProvider.get());
    app.vpn.control.EventNotificationManagerProvider_MembersInjector.injectUidResolver(instance, idResolverProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.WifiSessionListenerIntentService instance) {
    app.vpn.control.WifiSessionListenerInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.vpn.control.WifiSessionListenerInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.WifiSessionListenerInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.vpn.control.WifiSessionListenerInjector.injectConnectionDetails(instance, abstractConnectionManagerProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.ManagedConfigIntentService instance) {
    app.vpn.control.ManagedConfigIntentServiceInjector.injectManagedConfiguration(instance, configSourceProvider.get());
    app.vpn.control.ManagedConfigIntentServiceInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.vpn.control.ManagedConfigIntentServiceInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.vpn.control.ManagedConfigIntentServiceInjector.injectMelvinorSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.ManagedConfigIntentServiceInjector.injectProtectionStatusChangeListener(instance, reportingPreferencesProvider.get());
    app.vpn.control.ManagedConfigIntentServiceInjector.injectDeepLinkHandlerFactory(instance, deeplinkHandlerProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService instance) {
    app.vpn.control.CheckIntentServiceInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.CheckIntentServiceInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.vpn.control.CheckIntentServiceInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.CheckIntentServiceInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.ManagedConfigBroadcastReceiver instance) {
    instance.scheduleConfig = privacyToggleProvider.get();
    instance.configTracker = deviceInfoProvider.get();
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.HeartbeatScreenReceiver instance) {
    app.vpn.control.HeartbeatScreenReceiver_MembersInjector.injectAuthMgr(instance, vpnControllerProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.manager.CaptivePortalCheckTaskService instance) {
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectSsidPreferences(instance, agentSettingsProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectProxyPlatform(instance, proxyControllerProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectDcpLauncher(instance, dcpLauncherProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.vpn.control.CaptivePortalCheckTaskServiceMembersInjector.injectDataUsageFactory(instance, daoRegistryProvider.get());
  }

  @Override
  public void inject(com.velledex.cacheengine.CacheService instance) {
    app.inject.CacheServiceMembersInjector.injectResponseEventHandlerFactory(instance, serviceCallbacksFactoryProvider.get());
    app.inject.CacheServiceMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.inject.CacheServiceMembersInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
    app.inject.CacheServiceMembersInjector.injectStatHandler(instance, cacheStatusStoreProvider.get());
    app.inject.CacheServiceMembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.inject.CacheServiceMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.inject.CacheServiceMembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.inject.CacheServiceMembersInjector.injectAuthenticationPreference(instance, agentFeaturesProvider.get());
    app.inject.CacheServiceMembersInjector.injectBitrateManager(instance, systemStatsTrackerProvider.get());
    app.inject.CacheServiceMembersInjector.injectBroadcastReceiverFactory(instance, serviceFactoryProvider.get());
    app.inject.CacheServiceMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.inject.CacheServiceMembersInjector.injectClientController(instance, updateControllerProvider.get());
    app.inject.CacheServiceMembersInjector.injectConnectionClassManager(instance, speedEstimatorProvider.get());
    app.inject.CacheServiceMembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectCryptoHelper(instance, cryptoHelperAPIProvider.get());
    app.inject.CacheServiceMembersInjector.injectDataUsageFactory(instance, daoRegistryProvider.get());
    app.inject.CacheServiceMembersInjector.injectDcpLauncher(instance, dcpLauncherProvider.get());
    app.inject.CacheServiceMembersInjector.injectDcpManager(instance, dataCompressionProxyManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectDcpNotificationState(instance, dcpCallbacksProvider.get());
    app.inject.CacheServiceMembersInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.inject.CacheServiceMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.inject.CacheServiceMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectMitmState(instance, contextSourceProvider.get());
    app.inject.CacheServiceMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.inject.CacheServiceMembersInjector.injectOnSharedPreferenceChangeListener(instance, onSharedPreferenceChangeListenerProvider.get());
    app.inject.CacheServiceMembersInjector.injectOutsideProtocolContextDirecter(instance, outsideProtocolManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.inject.CacheServiceMembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.inject.CacheServiceMembersInjector.injectProcReader(instance, uidResolverProvider.get());
    app.inject.CacheServiceMembersInjector.injectProxyPlatform(instance, proxyControllerProvider.get());
    app.inject.CacheServiceMembersInjector.injectProxyServiceManager(instance, serviceControllerProvider.get());
    app.inject.CacheServiceMembersInjector.injectDomainBlacklist(instance, domainBlacklistProvider.get());
  }

  @Override
  public void inject(com.velledex.billing.services.RetryServerIntentService instance) {
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectConnDetailsManager(instance, abstractConnectionManagerProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
  }

  @Override
  public void inject(com.velledex.billing.services.ValroVoRetryServerIntentService instance) {
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectConnDetailsManager(instance, abstractConnectionManagerProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectDataSourceFactory(instance, daoRegistryProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    com.velledex.billing.services.RetryServerIntentService_MembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    com.velledex.billing.services.ValroVoRetryServerIntentService_MembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
  }

  @Override
  public void inject(com.velledex.billing.services.BaseProductIntentService instance) {
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    com.velledex.billing.services.BaseProductIntentService_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectVpnActivity(com.velledex.cacheengine.vpn.VpnActivity instance) {
    app.cache.vpn.VpnPrefsInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public void injectStatusView(app.cache.fragments.WebTrialSurveyFragment instance) {
    app.cache.fragments.WebTrialSurveyFragment_MembersInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.fragments.WebTrialSurveyFragment_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.cache.fragments.WebTrialSurveyFragment_MembersInjector.injectTrialUtils(instance, trialManager2Provider.get());
    app.cache.fragments.WebTrialSurveyFragment_MembersInjector.injectSurveyReminderScheduler(instance, trialSchedulerProvider.get());
  }

  @Override
  public void injectMainActivity(com.velledex.cacheengine.vpn.VpnMainMoboActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectActivityManager(instance, userActivityManagerProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectDeepLinkHandlerFactory(instance, deeplinkHandlerProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectGpsLocation(instance, scanCallbackProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectPrHelper(instance, problemReportHostProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectProblemReportHelper(instance, problemReportHostProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectTrialUtils(instance, trialManager2Provider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.cache.main.inject.MainMoboActivity_MembersInjector.injectUiStatus(instance, statusApiProvider.get());
  }

  @Override
  public void injectSetupWizard(com.velledex.cacheengine.vpn.VpnSetupWizardActivity instance) {
    app.mvp.base.BaseActivity_MembersInjector.injectDevicePosture(instance, postureMonitorProvider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectMelvinorSharedPrefsApi(instance, settingsStore2Provider.get());
    app.mvp.base.BaseActivity_MembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectAutoActivationHelper(instance, connectivityListenerProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectDeepLinkHandlerFactory(instance, deeplinkHandlerProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectJsonParser(instance, jsonParserProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectManagedConfiguration(instance, configSourceProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectMmcCommunications(instance, mmcClientProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectProtectionStatusChangeListener(instance, reportingPreferencesProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectRequestPermissionResultHandlerFactory(instance, handlerProviderProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.cache.vpn.VpnSetupWizardActivityMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
  }

  @Override
  public void injectCacheService(com.velledex.cacheengine.vpn.VpnCacheService instance) {
    injectBaseCacheService(instance);
  }

  @Override
  public void injectBaseCacheService(com.velledex.cacheengine.vpn.BaseVpnCacheService instance) {
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectManagedConfiguration(instance, configSourceProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectOpcDirecter(instance, outsideProtocolManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectPrHelper(instance, problemReportHostProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectProcReader(instance, uidResolverProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectProtectionStatus(instance, vpnPermissionApiProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectProxyPlatform(instance, proxyControllerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectProxyServiceManager(instance, serviceControllerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectResolverFactory(instance, resolverFactoryProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectResponseEventHandlerFactory(instance, serviceCallbacksFactoryProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectIpCaptureRuleRegistry(instance, ipCaptureRuleRegistryProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectStartServiceWaitLock(instance, startServiceWaiterProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectStatHandler(instance, cacheStatusStoreProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectTelephonyManager(instance, cacheUsageInfoProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectUiHelper(instance, vpnBaseProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectUiStatus(instance, statusApiProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectZtnaStatus(instance, outsideProtocolStatusApiProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectActivationHandler(instance, serviceMarkerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectAuthManager(instance, vpnControllerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectAuthenticationPreference(instance, agentFeaturesProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectBitrateManager(instance, systemStatsTrackerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectBroadcastReceiverFactory(instance, serviceFactoryProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectClientController(instance, updateControllerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectConfigUpdateNotifier(instance, configUpdateNotifierProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectConnectionClassManager(instance, speedEstimatorProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectCryptoHelper(instance, cryptoHelperAPIProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDataUsageFactory(instance, daoRegistryProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDcpLauncher(instance, dcpLauncherProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDcpManager(instance, dataCompressionProxyManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDcpNotificationState(instance, dcpCallbacksProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDcpTestResults(instance, addressResolverProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDnsResolverManager(instance, dnsResolverManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDnsStatisticsManager(instance, dnsResolverProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectDomainBlacklist(instance, domainBlacklistProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectGpsLocation(instance, scanCallbackProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectJsonParser(instance, jsonParserProvider.get());
    app.cache.vpn.BaseVpnCacheServiceMembersInjector.injectMitmState(instance, contextSourceProvider.get());
  }

  @Override
  public void injectServiceManager(com.velledex.cacheengine.vpn.VpnServiceManager instance) {
    app.vpn.control.ServiceManagerMembersInjector.injectProxyServiceManager(instance, serviceControllerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectDataUsageDataSourceFactory(instance, daoRegistryProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectMoboSharedPrefsListener(instance, settingsControllerApiProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectCacheEngineContext(instance, connectionInfoManagerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectPeriodicCheckManager(instance, periodicCheckManagerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectEventBus(instance, eventBusProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectGpsLocation(instance, scanCallbackProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectEffectiveOptimizationLevel(instance, connectionGateProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectMoboSharedPrefs(instance, settingsStore2Provider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectClientContext(instance, deviceInfoProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectServiceManagerState(instance, protectionServiceProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectClientController(instance, updateControllerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectEventNotificationRegistry(instance, listenerRegistryProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectMmcCommunications(instance, mmcClientProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectSimRestrictionNotifier(instance, simRestrictionListenerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectDataCompressionProxyNotificationState(instance, dcpCallbacksProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectSsidPrefs(instance, agentSettingsProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectPlatformRestrictions(instance, privacyToggleProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectObjectStoreManager(instance, storeManagerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectFenraNixNotificationTracker(instance, pendingNotificationsProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectPermHandlerFactory(instance, handlerProviderProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectPathManager(instance, connectionManagerProvider.get());
    app.vpn.control.ServiceManagerMembersInjector.injectConnectionDetailsManager(instance, abstractConnectionManagerProvider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectActivationHandler(instance, serviceMarkerProvider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectDevicePlatform(instance, proxyMarkerProvider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectPrHelper(instance, problemReportHostProvider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectSsidPreferences(instance, agentSettingsProvider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectTrialUtils(instance, trialManager2Provider.get());
    app.cache.vpn.VpnServiceManagerInjector.injectUpgradeReminderScheduler(instance, stateHandlerProvider.get());
    instance.reportSubmitter = problemReporterSubmitterProvider.get();
  }

  @Override
  public void injectVpnPrompt(com.velledex.cacheengine.vpn.VpnPromptActivity instance) {
    instance.moboSharedPrefs = settingsStore2Provider.get();
    instance.clientContext = deviceInfoProvider.get();
    instance.serviceManagerState = protectionServiceProvider.get();
  }

  @Override
  public void injectGpsSettingsPrompt(com.velledex.cacheengine.permissions.GpsSettingsPromptActivity instance) {
    app.permission.GpsSettingsPromptActivityInjector.injectPermResultHandlerFactory(instance, handlerProviderProvider.get());
    app.permission.GpsSettingsPromptActivityInjector.injectSharedPrefs(instance, settingsStore2Provider.get());
  }

  @Override
  public android.content.SharedPreferences.OnSharedPreferenceChangeListener bootstrapDependency() {
    return onSharedPreferenceChangeListener2Provider.get();
  }

  public static final class Builder {
    public AppModule appModule;

    public BaseModule baseModule;

    public CacheModule cacheModule;

    public Builder appComponent(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder baseModule(BaseModule baseModule) {
      this.baseModule = Preconditions.checkNotNull(baseModule);
      return this;
    }

    public Builder cacheModule(CacheModule cacheModule) {
      this.cacheModule = Preconditions.checkNotNull(cacheModule);
      return this;
    }

    public VpnComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (baseModule == null) {
        baseModule = new BaseModule();
      }
      if (cacheModule == null) {
        cacheModule = new CacheModule();
      }
      return new AppComponent(appModule, baseModule, cacheModule);
    }
  }
}
