package app.inject;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.common.objectstore.ObjectStoreManager;
import com.velledex.common.status.StatusHelperApi;
import com.velledex.common.status.StatusHelperImpl;
import com.velledex.manager.EventBus;
import com.velledex.openssl.CryptoHelperOpenSsl;
import com.velledex.user.activity.UserActivityManager;
import com.velledex.utilities.exceptions.NotFoundException;

import dagger.Module;
import dagger.Provides;

import agent.console.DnsResolver;
import agent.console.MmcIoIntervals;
import agent.console.PollingIntervals;
import agent.console.PostScheduler;
import app.account.lookup.AuthenticatorFactory;
import app.account.lookup.VpnController;
import app.api.ActivityRecognizer;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.ProblemReportHost;
import app.api.ReportingPreferences;
import app.api.ServerQuota;
import app.api.ServerQuotaManager;
import app.api.blacklist.DomainBlacklist;
import app.auth2.AgentFeatures;
import app.billing.prefs.BlobDao;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.billing2.ConnectionStatusApi;
import app.billing2.ProfileStatusApi;
import app.billing2.VpnPermissionApi;
import app.blacklist.BlacklistStore;
import app.blacklist.BlacklistUpdater;
import app.bootstrap.NoOpActivator;
import app.bootstrap.factory.ConnectionFactory;
import app.bootstrap.factory.ParserFactory;
import app.bootstrap.factory.PartnerSelector;
import app.bootstrap.factory.ProcessorFactory;
import app.bootstrap.factory.ReporterProviderFactory;
import app.bootstrap.factory.RequestHandlerFactory;
import app.bootstrap.factory.SenderFactory;
import app.bootstrap.factory.SessionProvider;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.capture.AuthMarker;
import app.codec.JsonParser;
import app.dns.resolver.DnsResolverManager;
import app.dns.resolver.MoboResolverFactory;
import app.dns.resolver.ResolverFactory;
import app.dns.stats.DnsStatsCollector;
import app.feature.Feature;
import app.feature.Service2;
import app.feature.validation.Registry;
import app.feature.validation.ValidationListener;
import app.fenranix.notify.FenraNixTester;
import app.fenranix.notify.HttpFenraNixTester;
import app.fenranix.notify.NotificationDispatcher;
import app.fenranix.notify.PendingNotificationStore;
import app.fenranix.notify.PendingNotifications;
import app.foreground.CertificatePinner;
import app.foreground.SurveyReminderScheduler;
import app.identity2.AppNotifier;
import app.net.base.ServiceTag;
import app.net.connection.AddressResolver;
import app.net.connection.DcpCallbacks;
import app.net.connection.UidResolver;
import app.net.tls.TimeoutMarker;
import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.ConnectionGate;
import app.settings.IpCaptureRuleRegistry;
import app.settings.KeyValueStore;
import app.settings.NamedStore;
import app.settings.ScanCallback;
import app.settings.SettingsProvider;
import app.settings.SettingsStore;
import app.settings.SettingsStore2;
import app.settings.TimeSource;
import app.settings.TrialManager2;
import app.settings.TrialScheduler;
import app.status.StatusApi;
import app.store.api.StoreManager;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.ConnectionDetailsManager;
import app.vpn.control.DcpLauncher;
import app.vpn.control.DefaultCacheTarget;
import app.vpn.control.ListenerRegistry;
import app.vpn.control.ManualModeController;
import app.vpn.control.PathManager;
import app.vpn.control.PermissionListener;
import app.vpn.control.PermissionNotifier;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProxyController2;
import app.vpn.control.ProxyMarker;
import app.vpn.control.ServiceComponent;
import app.vpn.control.ServiceController;
import app.vpn.control.ServiceMarker;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.StoreConfig;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;
import app.vpn.control.WorkerProvider;
import app.vpn.outside.ProtectingSocketFactory;
import auth.provider.DeeplinkHandler;
import crash.reporting.ReportSink;
import crash.reporting.ReporterFactory;
import dns.transport.HostVerifier;
import dns.transport.HttpTransport;
import dns.transport.RequestExecutor;
import net.jalreria.socket.OutsideProtocolManager;
import net.melroro.SocketManagerHolder;

import javax.inject.Singleton;

/**
 * Application-wide bindings. Each provider builds its object from the implementation classes of
 * the app; methods that take the object itself only hand it on under the type their factory binds.
 */
@Module
public class AppModule {

    /** The file of the secure store, which keeps the sensitive settings apart from the main one. */
    public static final String SECURE_PREFS_NAME = "secure_preferences";

    public final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return application;
    }

    public SharedPreferences provideRawSharedPreferences() {
        if (AppBootstrap.prefsName != null) {
            return application.getSharedPreferences(AppBootstrap.prefsName, Context.MODE_PRIVATE);
        }
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences(CachePreferences prefsStore) {
        return prefsStore.preferences();
    }

    @Provides
    @Singleton
    public SharedPreferences.OnSharedPreferenceChangeListener provideOnSharedPreferenceChangeListener(
            SharedPreferences sharedPreferences, KeyValueStore settings, SettingsProvider options, EventBus bus) {
        // Hands every change of the backing and the secure preferences on to the bus as a NamedStore event.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) ->
                bus.post(new NamedStore(settings, key, options));
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        application.getSharedPreferences(SECURE_PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        return listener;
    }

    @Provides
    @Singleton
    public SettingsStore provideSettingsStore(SettingsProvider settingsProvider, EventBus bus) {
        return new CachePreferences(new PreferencesHolder(provideRawSharedPreferences()));
    }

    @Provides
    public long provideBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    @Provides
    @Singleton
    public CryptoHelperAPI provideCryptoHelperApi() {
        return new CryptoHelperOpenSsl();
    }

    @Provides
    @Singleton
    public DataCompressionProxyManager provideDataCompressionProxyManager() {
        return new DataCompressionProxyManager();
    }

    @Provides
    @Singleton
    public AddressResolver provideAddressResolver() {
        return new AddressResolver();
    }

    @Provides
    @Singleton
    public CacheStatusStore provideCacheStatusStore() {
        return new DnsStatsCollector();
    }

    @Provides
    @Singleton
    public ConfigSource provideConfigSource() {
        return new ManagedConfigSource(application);
    }

    @Provides
    @Singleton
    public FenraNixTester provideFenraNixTester() {
        return new HttpFenraNixTester();
    }

    @Provides
    @Singleton
    public HostVerifier provideHostVerifier() {
        return new CertificatePinner();
    }

    @Provides
    @Singleton
    public ResolverFactory provideResolverFactory() {
        return new MoboResolverFactory();
    }

    @Provides
    @Singleton
    public RequestExecutor provideRequestExecutor() {
        return new HttpTransport();
    }

    @Provides
    @Singleton
    public TrialScheduler provideAppStateTracker(DeviceInfo deviceInfo, SettingsStore2 prefs) {
        return new SurveyReminderScheduler(application, deviceInfo, prefs);
    }

    @Provides
    @Singleton
    public ReporterFactory provideReporterFactory(Feature feature, SettingsStore2 prefs) {
        return ReporterProviderFactory.createReporterProvider(feature, prefs);
    }

    @Provides
    @Singleton
    public ReportSink provideReportSink(ReporterFactory source) {
        return app.bootstrap.factory.ReporterFactory.createReporter(source,
                MoboConfigInstance.get().getGlobal().getReporting());
    }

    @Provides
    @Singleton
    public BlobDao provideBlobDao(DaoRegistry handle) {
        return handle.getBlobDao();
    }

    @Provides
    @Singleton
    public ServerQuota provideServerQuotaManager(DaoRegistry dataUsage, SettingsStore2 prefs) {
        return new ServerQuotaManager(dataUsage.getFilterDao(), prefs);
    }

    @Provides
    @Singleton
    public Service2 provideCacheSource(Registry auth, ServiceTag tokens, ValidationListener settings,
            HostVerifier cache, RequestExecutor prefs) {
        return RequestHandlerFactory.createRequestHandler(auth, tokens, settings, cache, prefs);
    }

    @Provides
    @Singleton
    public Feature provideFeature(Registry registry, ServiceTag serviceTag,
            ValidationListener validationListener, HostVerifier hostVerifier, RequestExecutor requestExecutor) {
        return ConnectionFactory.createFeature(registry, serviceTag, validationListener, hostVerifier, requestExecutor);
    }

    @Provides
    @Singleton
    public ValidationListener provideValidationListener(JsonParser jsonParser, SettingsStore2 settingsStore) {
        ServiceTag parser;
        try {
            parser = ParserFactory.createParser(jsonParser);
        } catch (NotFoundException e) {
            // The default partner has no parser of its own: validation runs against the native service.
            parser = BaseModule.NATIVE_SERVICE;
        }
        return SenderFactory.createValidationListener(parser, settingsStore);
    }

    @Provides
    @Singleton
    public ManualModeController provideManualModeController(SettingsStore2 settings, AgentSettings deviceSettings) {
        return new ManualModeController(settings, deviceSettings);
    }

    @Provides
    @Singleton
    public ConnectivityListener provideConnectivityListener(VpnController connection, SettingsStore2 settings,
            DeeplinkHandler deeplinkHandler, ReportingPreferences reportingPreferences) {
        return new NoOpActivator(connection, settings, deeplinkHandler, reportingPreferences);
    }

    @Provides
    @Singleton
    public VpnController provideVpnController(SettingsStore2 settingsStore, Feature feature, Service2 service,
            EventBus eventBus, VpnBase vpnBase, ValidationListener validationListener, DeviceInfo deviceInfo,
            ReportSink reportSink, HostVerifier hostVerifier, Context context,
            DnsResolverManager dnsResolverManager, DnsResolver dnsResolver,
            AbstractConnectionManager connectionManager, CacheUsageInfo cacheUsageInfo,
            RequestExecutor requestExecutor, ServiceTag serviceTag, CryptoHelperAPI cryptoHelper,
            OutsideProtocolManager outsideProtocolManager, AuthenticatorFactory authenticatorFactory,
            ConfigUpdateNotifierAPI configUpdateNotifier, IpCaptureRuleRegistry ipCaptureRuleRegistry,
            FeatureManager preferenceAccessor, ConfigSource configSource, RootSignals rootSignals,
            PostureMonitor postureMonitor, AuthMarker authMarker) {
        return ProcessorFactory.createVpnController(settingsStore, feature, service, vpnBase, validationListener,
                deviceInfo, reportSink, hostVerifier, dnsResolverManager, dnsResolver, connectionManager,
                cacheUsageInfo, requestExecutor, serviceTag, outsideProtocolManager, cryptoHelper,
                new TimeoutMarker() { }, authenticatorFactory, configUpdateNotifier, ipCaptureRuleRegistry,
                new ProtectingSocketFactory(new SocketManagerHolder()), preferenceAccessor, configSource,
                rootSignals, postureMonitor, authMarker);
    }

    @Provides
    @Singleton
    public AgentFeatures provideAgentFeatures(Context context, SettingsStore2 settingsStore, JsonParser jsonParser) {
        app.auth.crypto.EncryptedAuthStore authStore = new app.auth.crypto.EncryptedAuthStore(context);
        authStore.init(settingsStore, jsonParser);
        return authStore;
    }

    @Provides
    @Singleton
    public DnsResolver provideDnsResolver(BlobDao blobDao, long timeout) {
        return new DnsStatsCollector();
    }

    @Provides
    @Singleton
    public PostureMonitor provideDevicePosture(RootSignals rootSignals, SettingsStore2 settingsStore) {
        return new com.velledex.cacheengine.AndroidDevicePosture(rootSignals, settingsStore);
    }

    @Provides
    @Singleton
    public DomainBlacklist provideDomainBlacklist(SettingsDaoProvider dependency, SettingsStore2 sharedPrefs) {
        return new BlacklistStore(dependency.getSettingsDao(), sharedPrefs);
    }

    @Provides
    @Singleton
    public SettingsDaoProvider provideDomainBlacklistDataSourceFactory(Context context, DeviceInfo settings) {
        return new app.billing.prefs.LazyMetaDaoProvider(new app.billing.prefs.SqliteStoreFactory(context, new app.cache.store2.DomainBlacklistDatabase(), settings));
    }

    @Provides
    @Singleton
    public WorkerProvider provideWorkerProvider(VpnBase uiHelper, JsonParser bus, RequestExecutor logger) {
        return new SessionProvider(new app.settings.Marker2() { }, uiHelper, bus, logger);
    }

    @Provides
    @Singleton
    public NotificationDispatcher provideFenraNixNotifer(Context context) {
        return new AppNotifier(context);
    }

    @Provides
    @Singleton
    public PendingNotifications provideFenraNixNotificationTracker(SettingsStore2 prefs) {
        return new PendingNotificationStore(prefs);
    }

    @Provides
    @Singleton
    public ScanCallback provideGpsLocation(Context context, SettingsStore2 settingsStore, DaoRegistry daoRegistry) {
        return new LocationScanner(context, settingsStore, daoRegistry);
    }

    @Provides
    @Singleton
    public ConnectionStatusApi provideConnectionStatusApi(FeatureManager featureManager, VpnController authManager,
            AbstractConnectionManager connectionDetails, SettingsStore2 prefs, VpnBase uiHelper) {
        return new BondFeatureStatus(featureManager, authManager, prefs, connectionDetails, uiHelper);
    }

    @Provides
    @Singleton
    public ProfileStatusApi provideProfileStatusApi(FeatureManager featureManager, VpnController authManager,
            AbstractConnectionManager connectionDetails, SettingsStore2 prefs, ConnectionGate bitrate, VpnBase uiHelper) {
        return new ProxyFeatureGate(featureManager, authManager, prefs, connectionDetails, bitrate, uiHelper);
    }

    @Provides
    @Singleton
    public VpnPermissionApi provideVpnPermissionApi(FeatureManager protectionSettings, ValidationListener blockDeps,
            VpnController ztnaDeps, AbstractConnectionManager auth, ReportSink encryptDeps, SettingsStore2 context,
            ConfigUpdateNotifierAPI configNotifier, DeviceInfo store, ServiceTag config, DnsResolver settings,
            ConfigSource connectivity, VpnBase notification, IpCaptureRuleRegistry state) {
        return PartnerSelector.selectPartner(protectionSettings, blockDeps, ztnaDeps, auth, encryptDeps, context,
                configNotifier, store, config, settings, connectivity, notification, state);
    }

    @Provides
    @Singleton
    public MmcIoIntervals provideMmcIoIntervals(SettingsStore2 store) {
        return new PollingIntervals(MMC_IO_INTERVAL_MS, store, MMC_IO_RETRY_MS);
    }

    /** Upload interval and retry interval of the MMC I/O scheduler. */
    public static final long MMC_IO_INTERVAL_MS = 24L * 60L * 60L * 1000L;

    public static final long MMC_IO_RETRY_MS = 15L * 60L * 1000L;

    @Provides
    @Singleton
    public PostScheduler provideMmcIoScheduler(TimeSource timeSource, MmcIoIntervals mmcIoIntervals,
            SettingsStore2 settingsStore) {
        return new PostScheduler(timeSource, mmcIoIntervals, settingsStore);
    }

    @Provides
    @Singleton
    public AuthMarker provideNetworkMonitor(PrivacyToggle privacyToggle, DeviceInfo deviceInfo, VpnBase vpnBase) {
        return new NetworkStateMonitor(application, privacyToggle, deviceInfo, vpnBase);
    }

    @Provides
    @Singleton
    public StoreManager provideObjectManagerAPI(Context context, DeviceInfo connectivity, KeyValueStore settings) {
        // preferences in the key-value store, accounts in their own SQLite database
        return new ObjectStoreManager(new com.velledex.common.objectstore.PreferencesStore(settings),
                new com.velledex.common.objectstore.AccountManagerSql(new app.billing.prefs.SqliteStoreFactory(context,
                        new com.velledex.common.objectstore.AccountManagerDatabaseDefinition(), connectivity).get()));
    }

    @Provides
    @Singleton
    public PermissionListener providePermissionNeededNotifier(Context context, ListenerRegistry listenerRegistry) {
        return new PermissionNotifier(context, listenerRegistry);
    }

    @Provides
    @Singleton
    public UidResolver provideUidResolver(EventBus eventBus, SettingsStore2 settingsStore, StatSourceProvider statSourceProvider) {
        return statSourceProvider.createStatSource();
    }

    @Provides
    @Singleton
    public DcpLauncher provideDcpLauncher(ConnectionInfoManager core, SettingsStore2 storage,
            DataCompressionProxyManager compressionManager, ConnectionGate network, AgentSettings account,
            AddressResolver policy, DcpCallbacks session, AgentFeatures event, VpnController config) {
        return new app.net.connection.ForwardingHandler(core, storage, compressionManager, network, account, policy, session, event, config);
    }

    @Provides
    @Singleton
    public AgentSettings provideSSIDPreferences(Context context, StoreConfig settings, SettingsStore2 prefs) {
        return new app.vpn.control.AndroidSsidPreferences(context, settings, prefs);
    }

    @Provides
    @Singleton
    public StoreConfig provideStoreConfig(DaoRegistry repository) {
        return new StoreConfig(repository);
    }

    @Provides
    @Singleton
    public ProblemReporterSubmitter provideProblemReporterSubmitter(WorkerProvider workerProvider) {
        return workerProvider.getTaskRunner();
    }

    @Provides
    @Singleton
    public TrialManager2 provideStatusHandler(SettingsStore2 settings, TrialScheduler scheduler,
            StoreManager storeManager, ProblemReportHost reportHost, ProblemReporterSubmitter submitter) {
        return new TrialManager2(settings, scheduler, storeManager, reportHost, submitter);
    }

    @Provides
    @Singleton
    public StatusHelperApi provideStatusHelper(StatusApi source) {
        return new StatusHelperImpl(source);
    }

    @Provides
    @Singleton
    public ActivityRecognizer provideUserActivityClient(Context context) {
        return new UserActivityManager(context);
    }

    @Provides
    @Singleton
    public UserActivityManager provideUserActivityManager(Context context) {
        return new UserActivityManager(context);
    }

    // The methods below receive an object the graph already builds and bind it under another type.

    @Provides
    @Singleton
    public ServiceMarker provideServiceComponent(ServiceComponent value) {
        return value;
    }

    @Provides
    @Singleton
    public UpdateController provideNetworkEventHandler(NetworkEventHandler dependency) {
        return dependency;
    }

    @Provides
    @Singleton
    public AbstractConnectionManager provideConnectionDetailsManager(ConnectionDetailsManager connectionDetailsManager,
            StoreConfig config, AgentSettings settings) {
        return connectionDetailsManager;
    }

    @Provides
    @Singleton
    public DnsResolverManager providePathManager(PathManager store) {
        return store;
    }

    @Provides
    @Singleton
    public ProxyMarker provideDefaultCacheTarget(DefaultCacheTarget defaultCacheTarget) {
        return defaultCacheTarget;
    }

    @Provides
    @Singleton
    public app.api.blacklist.BlacklistStore provideDomainBlacklistUpdater(BlacklistUpdater registrar) {
        return registrar;
    }

    @Provides
    @Singleton
    public ServiceController provideProxyController2(ProxyController2 session) {
        return session;
    }

    @Provides
    @Singleton
    public SettingsControllerApi provideSharedPreferencesStoreListener(EventBus eventBus, CacheEngineService cacheEngineService) {
        // settings changes (NamedStore events) reach SettingsController.onEvent
        eventBus.register(cacheEngineService);
        return cacheEngineService;
    }

    @Provides
    @Singleton
    public ReportingPreferences provideReportingPreferences(VpnPermissionApi service) {
        return service;
    }
}
