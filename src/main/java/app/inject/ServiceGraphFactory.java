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
 * No scope: every get() builds a new NetworkEventHandler.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ServiceGraphFactory implements Factory<NetworkEventHandler> {
  public final Provider<Context> context;

  public final Provider<ConnectionInfoManager> clientProvider;

  public final Provider<MmcContext> dataSaverProvider;

  public final Provider<DeviceInfo> settingsProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public final Provider<SettingsControllerApi> deviceProvider;

  public final Provider<StoreManager> taskProvider;

  public final Provider<CacheUsageInfo> userAgentProvider;

  public final Provider<DaoRegistry> cacheProvider;

  public final Provider<DaoProvider> eventProvider;

  public final Provider<DcpCallbacks> scheduleProvider;

  public final Provider<AbstractConnectionManager> hostProvider;

  public final Provider<DomainBlacklist> sessionProvider;

  public final Provider<SettingsDaoProvider> dataProvider;

  public final Provider<EventBus> eventBusProvider;

  public final Provider<PeriodicCheckManager> deviceInfoProvider;

  public final Provider<BlacklistStore> requestProvider;

  public final Provider<JsonParser> versionProvider;

  public final Provider<ConnectionGate> statusProvider;

  public final Provider<ServerQuota> loaderProvider;

  public final Provider<MmcClient> listenerProvider;

  public final Provider<PostScheduler> monitorProvider;

  public final Provider<MmcIoIntervals> observerProvider;

  public final Provider<VpnBase> sharedProvider;

  public final Provider<ContextSource> tokenProvider;

  public final Provider<CacheManager> contentProvider;

  public final Provider<SerializerProvider> policyProvider;

  public final Provider<ProblemReportHost> mediaProvider;

  public final Provider<FeatureManager> storageProvider;

  public final Provider<TrialManager2> parserProvider;

  public final Provider<AgentFeatures> queueProvider;

  public final Provider<ProtectionService> handlerProvider;

  public final Provider<WifiSecurityLevel> writerProvider;

  public final Provider<ReportSink> readerProvider;

  public final Provider<DnsResolver> resolverProvider;

  public final Provider<BillingMethodSource> logProvider;

  public final Provider<ProblemReporterSubmitter> clockProvider;

  public final Provider<ConnectivityListener> filterProvider;

  public final Provider<VpnController> coreProvider;

  /**
   * Parameter order must match the NetworkEventHandler constructor exactly; the provider names do
   * not describe their types, so match by type, not name.
   */
  public ServiceGraphFactory(
      Provider<Context> context,
      Provider<ConnectionInfoManager> clientProvider,
      Provider<MmcContext> dataSaverProvider,
      Provider<DeviceInfo> settingsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<SettingsControllerApi> deviceProvider,
      Provider<StoreManager> taskProvider,
      Provider<CacheUsageInfo> userAgentProvider,
      Provider<DaoRegistry> cacheProvider,
      Provider<DaoProvider> eventProvider,
      Provider<DcpCallbacks> scheduleProvider,
      Provider<AbstractConnectionManager> hostProvider,
      Provider<DomainBlacklist> sessionProvider,
      Provider<SettingsDaoProvider> dataProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PeriodicCheckManager> deviceInfoProvider,
      Provider<BlacklistStore> requestProvider,
      Provider<JsonParser> versionProvider,
      Provider<ConnectionGate> statusProvider,
      Provider<ServerQuota> loaderProvider,
      Provider<MmcClient> listenerProvider,
      Provider<PostScheduler> monitorProvider,
      Provider<MmcIoIntervals> observerProvider,
      Provider<VpnBase> sharedProvider,
      Provider<ContextSource> tokenProvider,
      Provider<CacheManager> contentProvider,
      Provider<SerializerProvider> policyProvider,
      Provider<ProblemReportHost> mediaProvider,
      Provider<FeatureManager> storageProvider,
      Provider<TrialManager2> parserProvider,
      Provider<AgentFeatures> queueProvider,
      Provider<ProtectionService> handlerProvider,
      Provider<WifiSecurityLevel> writerProvider,
      Provider<ReportSink> readerProvider,
      Provider<DnsResolver> resolverProvider,
      Provider<BillingMethodSource> logProvider,
      Provider<ProblemReporterSubmitter> clockProvider,
      Provider<ConnectivityListener> filterProvider,
      Provider<VpnController> coreProvider) {
    this.context = context;
    this.clientProvider = clientProvider;
    this.dataSaverProvider = dataSaverProvider;
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
    this.deviceProvider = deviceProvider;
    this.taskProvider = taskProvider;
    this.userAgentProvider = userAgentProvider;
    this.cacheProvider = cacheProvider;
    this.eventProvider = eventProvider;
    this.scheduleProvider = scheduleProvider;
    this.hostProvider = hostProvider;
    this.sessionProvider = sessionProvider;
    this.dataProvider = dataProvider;
    this.eventBusProvider = eventBusProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.requestProvider = requestProvider;
    this.versionProvider = versionProvider;
    this.statusProvider = statusProvider;
    this.loaderProvider = loaderProvider;
    this.listenerProvider = listenerProvider;
    this.monitorProvider = monitorProvider;
    this.observerProvider = observerProvider;
    this.sharedProvider = sharedProvider;
    this.tokenProvider = tokenProvider;
    this.contentProvider = contentProvider;
    this.policyProvider = policyProvider;
    this.mediaProvider = mediaProvider;
    this.storageProvider = storageProvider;
    this.parserProvider = parserProvider;
    this.queueProvider = queueProvider;
    this.handlerProvider = handlerProvider;
    this.writerProvider = writerProvider;
    this.readerProvider = readerProvider;
    this.resolverProvider = resolverProvider;
    this.logProvider = logProvider;
    this.clockProvider = clockProvider;
    this.filterProvider = filterProvider;
    this.coreProvider = coreProvider;
  }

  @Override
  public NetworkEventHandler get() {
    // All 39 providers are resolved in declaration order on every call, so each dependency is
    // created or fetched before the handler exists.
    return newInstance(
        context.get(),
        clientProvider.get(),
        dataSaverProvider.get(),
        settingsProvider.get(),
        prefsProvider.get(),
        deviceProvider.get(),
        taskProvider.get(),
        userAgentProvider.get(),
        cacheProvider.get(),
        eventProvider.get(),
        scheduleProvider.get(),
        hostProvider.get(),
        sessionProvider.get(),
        dataProvider.get(),
        eventBusProvider.get(),
        deviceInfoProvider.get(),
        requestProvider.get(),
        versionProvider.get(),
        statusProvider.get(),
        loaderProvider.get(),
        listenerProvider.get(),
        monitorProvider.get(),
        observerProvider.get(),
        sharedProvider.get(),
        tokenProvider.get(),
        contentProvider.get(),
        policyProvider.get(),
        mediaProvider.get(),
        storageProvider.get(),
        parserProvider.get(),
        queueProvider.get(),
        handlerProvider.get(),
        writerProvider.get(),
        readerProvider.get(),
        resolverProvider.get(),
        logProvider.get(),
        clockProvider.get(),
        filterProvider.get(),
        coreProvider.get());
  }

  public static ServiceGraphFactory create(
      Provider<Context> context,
      Provider<ConnectionInfoManager> clientProvider,
      Provider<MmcContext> dataSaverProvider,
      Provider<DeviceInfo> settingsProvider,
      Provider<SettingsStore2> prefsProvider,
      Provider<SettingsControllerApi> deviceProvider,
      Provider<StoreManager> taskProvider,
      Provider<CacheUsageInfo> userAgentProvider,
      Provider<DaoRegistry> cacheProvider,
      Provider<DaoProvider> eventProvider,
      Provider<DcpCallbacks> scheduleProvider,
      Provider<AbstractConnectionManager> hostProvider,
      Provider<DomainBlacklist> sessionProvider,
      Provider<SettingsDaoProvider> dataProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PeriodicCheckManager> deviceInfoProvider,
      Provider<BlacklistStore> requestProvider,
      Provider<JsonParser> versionProvider,
      Provider<ConnectionGate> statusProvider,
      Provider<ServerQuota> loaderProvider,
      Provider<MmcClient> listenerProvider,
      Provider<PostScheduler> monitorProvider,
      Provider<MmcIoIntervals> observerProvider,
      Provider<VpnBase> sharedProvider,
      Provider<ContextSource> tokenProvider,
      Provider<CacheManager> contentProvider,
      Provider<SerializerProvider> policyProvider,
      Provider<ProblemReportHost> mediaProvider,
      Provider<FeatureManager> storageProvider,
      Provider<TrialManager2> parserProvider,
      Provider<AgentFeatures> queueProvider,
      Provider<ProtectionService> handlerProvider,
      Provider<WifiSecurityLevel> writerProvider,
      Provider<ReportSink> readerProvider,
      Provider<DnsResolver> resolverProvider,
      Provider<BillingMethodSource> logProvider,
      Provider<ProblemReporterSubmitter> clockProvider,
      Provider<ConnectivityListener> filterProvider,
      Provider<VpnController> coreProvider) {
    return new ServiceGraphFactory(
        context,
        clientProvider,
        dataSaverProvider,
        settingsProvider,
        prefsProvider,
        deviceProvider,
        taskProvider,
        userAgentProvider,
        cacheProvider,
        eventProvider,
        scheduleProvider,
        hostProvider,
        sessionProvider,
        dataProvider,
        eventBusProvider,
        deviceInfoProvider,
        requestProvider,
        versionProvider,
        statusProvider,
        loaderProvider,
        listenerProvider,
        monitorProvider,
        observerProvider,
        sharedProvider,
        tokenProvider,
        contentProvider,
        policyProvider,
        mediaProvider,
        storageProvider,
        parserProvider,
        queueProvider,
        handlerProvider,
        writerProvider,
        readerProvider,
        resolverProvider,
        logProvider,
        clockProvider,
        filterProvider,
        coreProvider);
  }

  /**
   * Plain constructor call with no null check, unlike the module-backed factories.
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
