/*
 * Dagger factory that constructs a NetworkEventHandler directly from 39 dependencies, with no
 * module involved. The constructor and create() store one Provider per dependency. Each get()
 * resolves all 39 providers in declaration order and passes the values to newInstance, which calls
 * the NetworkEventHandler constructor. The scope metadata names no scope, so every get() yields a
 * new handler. Only the dependencies shared by the providers themselves are common between
 * handlers.
 */
package app.inject;

import android.content.Context;

import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.api.ServerQuota;
import agent.console.DnsResolver;
import agent.console.MmcClient;
import agent.console.MmcContext;
import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import agent.console.SerializerProvider;
import crash.reporting.ReportSink;
import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.auth2.AgentFeatures;
import app.account.lookup.VpnController;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.store.api.StoreManager;
import app.billing.prefs.DaoProvider;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.codec.JsonParser;
import app.net.connection.DcpCallbacks;
import app.vpn.control.PeriodicCheckManager;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.WifiSecurityLevel;
import app.vpn.control.VpnBase;
import app.billing.provider.BillingMethodSource;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;

import javax.inject.Provider;

/**
 * The empty scope metadata means the binding is unscoped: nothing here or in the component keeps
 * one handler, and each request for NetworkEventHandler runs the full constructor again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ServiceGraphFactory implements Factory<NetworkEventHandler> {
  /**
   * Every field below is final and set once in the constructor. None is read anywhere except
   * get(), which calls each provider's get() exactly once per handler built.
   */
  public final Provider<Context> contextProvider;

  public final Provider<ConnectionInfoManager> connectionInfoManagerProvider;

  public final Provider<MmcContext> mmcContextProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  /**
   * The same SettingsStore2 type feeds ClientConfigFactory and ContextServiceFactory, but what
   * this provider returns depends only on how the component wires it.
   */
  public final Provider<SettingsStore2> settingsStore2Provider;

  public final Provider<SettingsControllerApi> settingsControllerApiProvider;

  public final Provider<StoreManager> storeManagerProvider;

  public final Provider<CacheUsageInfo> cacheUsageInfoProvider;

  public final Provider<DaoRegistry> daoRegistryProvider;

  /**
   * The field name doubles the word provider because the dependency type is itself DaoProvider.
   * Calling get() on it yields a DaoProvider instance, not a Provider.
   */
  public final Provider<DaoProvider> daoProviderProvider;

  public final Provider<DcpCallbacks> dcpCallbacksProvider;

  public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;

  public final Provider<DomainBlacklist> domainBlacklistProvider;

  /**
   * As with daoProviderProvider, the dependency type already ends in Provider. This field holds a
   * Provider of SettingsDaoProvider, and get() yields the SettingsDaoProvider itself.
   */
  public final Provider<SettingsDaoProvider> settingsDaoProviderProvider;

  public final Provider<EventBus> eventBusProvider;

  public final Provider<PeriodicCheckManager> periodicCheckManagerProvider;

  public final Provider<BlacklistStore> blacklistStoreProvider;

  public final Provider<JsonParser> jsonParserProvider;

  public final Provider<ConnectionGate> connectionGateProvider;

  public final Provider<ServerQuota> serverQuotaProvider;

  public final Provider<MmcClient> mmcClientProvider;

  public final Provider<PostScheduler> postSchedulerProvider;

  public final Provider<MmcIoIntervals> mmcIoIntervalsProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public final Provider<ContextSource> contextSourceProvider;

  public final Provider<CacheManager> cacheManagerProvider;

  /**
   * A Provider of the SerializerProvider type; get() returns the SerializerProvider value passed
   * on to the handler.
   */
  public final Provider<SerializerProvider> serializerProviderProvider;

  public final Provider<ProblemReportHost> problemReportHostProvider;

  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<TrialManager2> trialManager2Provider;

  public final Provider<AgentFeatures> agentFeaturesProvider;

  public final Provider<ProtectionService> protectionServiceProvider;

  public final Provider<WifiSecurityLevel> wifiSecurityLevelProvider;

  public final Provider<ReportSink> reportSinkProvider;

  public final Provider<DnsResolver> dnsResolverProvider;

  public final Provider<BillingMethodSource> billingMethodSourceProvider;

  public final Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider;

  public final Provider<ConnectivityListener> connectivityListenerProvider;

  /**
   * Last of the 39 fields; its position must stay last in the constructor, in create(), in get()
   * and in newInstance, because all four lists are matched by position.
   */
  public final Provider<VpnController> vpnControllerProvider;

  /**
   * Stores the 39 providers without calling any of them, so building the factory has no side
   * effects and cannot fail because a dependency is unavailable. Null providers are not checked
   * here and would fail only at the first get().
   */
  public ServiceGraphFactory(
      Provider<Context> contextProvider,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider,
      Provider<MmcContext> mmcContextProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<SettingsControllerApi> settingsControllerApiProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<CacheUsageInfo> cacheUsageInfoProvider,
      Provider<DaoRegistry> daoRegistryProvider,
      Provider<DaoProvider> daoProviderProvider,
      Provider<DcpCallbacks> dcpCallbacksProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<DomainBlacklist> domainBlacklistProvider,
      Provider<SettingsDaoProvider> settingsDaoProviderProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PeriodicCheckManager> periodicCheckManagerProvider,
      Provider<BlacklistStore> blacklistStoreProvider,
      Provider<JsonParser> jsonParserProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<ServerQuota> serverQuotaProvider,
      Provider<MmcClient> mmcClientProvider,
      Provider<PostScheduler> postSchedulerProvider,
      Provider<MmcIoIntervals> mmcIoIntervalsProvider,
      Provider<VpnBase> vpnBaseProvider,
      Provider<ContextSource> contextSourceProvider,
      Provider<CacheManager> cacheManagerProvider,
      Provider<SerializerProvider> serializerProviderProvider,
      Provider<ProblemReportHost> problemReportHostProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<TrialManager2> trialManager2Provider,
      Provider<AgentFeatures> agentFeaturesProvider,
      Provider<ProtectionService> protectionServiceProvider,
      Provider<WifiSecurityLevel> wifiSecurityLevelProvider,
      Provider<ReportSink> reportSinkProvider,
      Provider<DnsResolver> dnsResolverProvider,
      Provider<BillingMethodSource> billingMethodSourceProvider,
      Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider,
      Provider<ConnectivityListener> connectivityListenerProvider,
      Provider<VpnController> vpnControllerProvider) {
    // The assignments follow parameter order one to one. Reordering a parameter without reordering
    // the matching argument in create() would still compile whenever both neighbours share a type,
    // so the lists must be kept aligned by hand.
    this.contextProvider = contextProvider;
    this.connectionInfoManagerProvider = connectionInfoManagerProvider;
    this.mmcContextProvider = mmcContextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.settingsStore2Provider = settingsStore2Provider;
    this.settingsControllerApiProvider = settingsControllerApiProvider;
    this.storeManagerProvider = storeManagerProvider;
    this.cacheUsageInfoProvider = cacheUsageInfoProvider;
    this.daoRegistryProvider = daoRegistryProvider;
    this.daoProviderProvider = daoProviderProvider;
    this.dcpCallbacksProvider = dcpCallbacksProvider;
    this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
    this.domainBlacklistProvider = domainBlacklistProvider;
    this.settingsDaoProviderProvider = settingsDaoProviderProvider;
    this.eventBusProvider = eventBusProvider;
    this.periodicCheckManagerProvider = periodicCheckManagerProvider;
    this.blacklistStoreProvider = blacklistStoreProvider;
    this.jsonParserProvider = jsonParserProvider;
    this.connectionGateProvider = connectionGateProvider;
    this.serverQuotaProvider = serverQuotaProvider;
    this.mmcClientProvider = mmcClientProvider;
    this.postSchedulerProvider = postSchedulerProvider;
    this.mmcIoIntervalsProvider = mmcIoIntervalsProvider;
    this.vpnBaseProvider = vpnBaseProvider;
    this.contextSourceProvider = contextSourceProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.serializerProviderProvider = serializerProviderProvider;
    this.problemReportHostProvider = problemReportHostProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.trialManager2Provider = trialManager2Provider;
    this.agentFeaturesProvider = agentFeaturesProvider;
    this.protectionServiceProvider = protectionServiceProvider;
    this.wifiSecurityLevelProvider = wifiSecurityLevelProvider;
    this.reportSinkProvider = reportSinkProvider;
    this.dnsResolverProvider = dnsResolverProvider;
    this.billingMethodSourceProvider = billingMethodSourceProvider;
    this.problemReporterSubmitterProvider = problemReporterSubmitterProvider;
    this.connectivityListenerProvider = connectivityListenerProvider;
    this.vpnControllerProvider = vpnControllerProvider;
  }

  /**
   * Resolves all 39 providers in argument order before the handler exists. An exception in any
   * provider aborts the build, and providers already called are not rolled back. Because nothing
   * is cached, two calls produce two handlers.
   */
  @Override
  public NetworkEventHandler get() {
    return newInstance(
        contextProvider.get(),
        connectionInfoManagerProvider.get(),
        mmcContextProvider.get(),
        deviceInfoProvider.get(),
        settingsStore2Provider.get(),
        settingsControllerApiProvider.get(),
        storeManagerProvider.get(),
        cacheUsageInfoProvider.get(),
        daoRegistryProvider.get(),
        daoProviderProvider.get(),
        dcpCallbacksProvider.get(),
        abstractConnectionManagerProvider.get(),
        domainBlacklistProvider.get(),
        settingsDaoProviderProvider.get(),
        eventBusProvider.get(),
        periodicCheckManagerProvider.get(),
        blacklistStoreProvider.get(),
        jsonParserProvider.get(),
        connectionGateProvider.get(),
        serverQuotaProvider.get(),
        mmcClientProvider.get(),
        postSchedulerProvider.get(),
        mmcIoIntervalsProvider.get(),
        vpnBaseProvider.get(),
        contextSourceProvider.get(),
        cacheManagerProvider.get(),
        serializerProviderProvider.get(),
        problemReportHostProvider.get(),
        featureManagerProvider.get(),
        trialManager2Provider.get(),
        agentFeaturesProvider.get(),
        protectionServiceProvider.get(),
        wifiSecurityLevelProvider.get(),
        reportSinkProvider.get(),
        dnsResolverProvider.get(),
        billingMethodSourceProvider.get(),
        problemReporterSubmitterProvider.get(),
        connectivityListenerProvider.get(),
        vpnControllerProvider.get());
  }

  /**
   * Static wiring entry used by the component. It only forwards the 39 providers to the
   * constructor and returns a new factory each time.
   */
  public static ServiceGraphFactory create(
      Provider<Context> contextProvider,
      Provider<ConnectionInfoManager> connectionInfoManagerProvider,
      Provider<MmcContext> mmcContextProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<SettingsControllerApi> settingsControllerApiProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<CacheUsageInfo> cacheUsageInfoProvider,
      Provider<DaoRegistry> daoRegistryProvider,
      Provider<DaoProvider> daoProviderProvider,
      Provider<DcpCallbacks> dcpCallbacksProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider,
      Provider<DomainBlacklist> domainBlacklistProvider,
      Provider<SettingsDaoProvider> settingsDaoProviderProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PeriodicCheckManager> periodicCheckManagerProvider,
      Provider<BlacklistStore> blacklistStoreProvider,
      Provider<JsonParser> jsonParserProvider,
      Provider<ConnectionGate> connectionGateProvider,
      Provider<ServerQuota> serverQuotaProvider,
      Provider<MmcClient> mmcClientProvider,
      Provider<PostScheduler> postSchedulerProvider,
      Provider<MmcIoIntervals> mmcIoIntervalsProvider,
      Provider<VpnBase> vpnBaseProvider,
      Provider<ContextSource> contextSourceProvider,
      Provider<CacheManager> cacheManagerProvider,
      Provider<SerializerProvider> serializerProviderProvider,
      Provider<ProblemReportHost> problemReportHostProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<TrialManager2> trialManager2Provider,
      Provider<AgentFeatures> agentFeaturesProvider,
      Provider<ProtectionService> protectionServiceProvider,
      Provider<WifiSecurityLevel> wifiSecurityLevelProvider,
      Provider<ReportSink> reportSinkProvider,
      Provider<DnsResolver> dnsResolverProvider,
      Provider<BillingMethodSource> billingMethodSourceProvider,
      Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider,
      Provider<ConnectivityListener> connectivityListenerProvider,
      Provider<VpnController> vpnControllerProvider) {
    // Arguments are passed in the same positions as the constructor's parameters; the first is the
    // Context provider and the last is the VpnController provider.
    return new ServiceGraphFactory(
        contextProvider,
        connectionInfoManagerProvider,
        mmcContextProvider,
        deviceInfoProvider,
        settingsStore2Provider,
        settingsControllerApiProvider,
        storeManagerProvider,
        cacheUsageInfoProvider,
        daoRegistryProvider,
        daoProviderProvider,
        dcpCallbacksProvider,
        abstractConnectionManagerProvider,
        domainBlacklistProvider,
        settingsDaoProviderProvider,
        eventBusProvider,
        periodicCheckManagerProvider,
        blacklistStoreProvider,
        jsonParserProvider,
        connectionGateProvider,
        serverQuotaProvider,
        mmcClientProvider,
        postSchedulerProvider,
        mmcIoIntervalsProvider,
        vpnBaseProvider,
        contextSourceProvider,
        cacheManagerProvider,
        serializerProviderProvider,
        problemReportHostProvider,
        featureManagerProvider,
        trialManager2Provider,
        agentFeaturesProvider,
        protectionServiceProvider,
        wifiSecurityLevelProvider,
        reportSinkProvider,
        dnsResolverProvider,
        billingMethodSourceProvider,
        problemReporterSubmitterProvider,
        connectivityListenerProvider,
        vpnControllerProvider);
  }

  /**
   * The parameter names do not follow their types and are used only for position: each value is
   * handed on in the slot where it arrives. The order here must match the NetworkEventHandler
   * constructor, because the handler receives each value by position. Unlike the module-backed
   * factories, there is no null check. A constructor call cannot return null, but null
   * dependencies are passed through unchanged.
   */
  public static NetworkEventHandler newInstance(
      Context context,
      ConnectionInfoManager client,
      MmcContext dataSaver,
      DeviceInfo settings,
      SettingsStore2 prefs,
      SettingsControllerApi device,
      StoreManager task,
      CacheUsageInfo userAgent,
      DaoRegistry cache,
      DaoProvider event,
      DcpCallbacks schedule,
      AbstractConnectionManager host,
      DomainBlacklist session,
      SettingsDaoProvider data,
      EventBus eventBus,
      PeriodicCheckManager deviceInfo,
      BlacklistStore request,
      JsonParser version,
      ConnectionGate status,
      ServerQuota loader,
      MmcClient listener,
      PostScheduler monitor,
      MmcIoIntervals observer,
      VpnBase shared,
      ContextSource token,
      CacheManager content,
      SerializerProvider policy,
      ProblemReportHost media,
      FeatureManager storage,
      TrialManager2 parser,
      AgentFeatures queue,
      ProtectionService handler,
      WifiSecurityLevel writer,
      ReportSink reader,
      DnsResolver resolver,
      BillingMethodSource log,
      ProblemReporterSubmitter clock,
      ConnectivityListener filter,
      VpnController core) {
    // The handler is built with the same 39 values in the same order they arrived, from context
    // first to core last. Any validation of the inputs is left to the NetworkEventHandler
    // constructor.
    return new NetworkEventHandler(
        context,
        client,
        dataSaver,
        settings,
        prefs,
        device,
        task,
        userAgent,
        cache,
        event,
        schedule,
        host,
        session,
        data,
        eventBus,
        deviceInfo,
        request,
        version,
        status,
        loader,
        listener,
        monitor,
        observer,
        shared,
        token,
        content,
        policy,
        media,
        storage,
        parser,
        queue,
        handler,
        writer,
        reader,
        resolver,
        log,
        clock,
        filter,
        core);
  }
}
