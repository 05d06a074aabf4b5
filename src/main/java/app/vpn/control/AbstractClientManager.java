package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.LogLevel;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.cache.file.ConnectionInfoManager;
import app.account.lookup.AccountLookup;
import app.billing.prefs.DaoProvider;
import app.billing.product.DeviceInfo;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.account.lookup.AccountManagerLookup;
import app.account.lookup.ConcurrentIntSet;
import app.account.lookup.IntSet;
import app.account.lookup.RequestMapHolder;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.api.DynamicCacheAllocator;
import app.api.HttpUtils;
import app.api.ServerQuota;
import app.api.ProblemReportHost;
import app.api.blacklist.DomainBlacklist;
import app.api.blacklist.BlacklistStore;
import app.auth2.AgentFeatures;
import app.billing.prefs.AccountStore;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.ConnectivityListener;
import app.billing.product.TunnelType;
import app.billing.provider.BillingMethodSource;
import app.cache.aggregate.DataUsageAggregator;
import app.cache.aggregate.AggregationManager;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.engine.CacheEngine;
import app.cache.engine.CacheSession;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.CacheFactory;
import app.cache.file.UrlSet;
import app.cache.stats.CacheStatisticsProviderFactory;
import app.cache.storage.CacheDirectories;
import app.cache.storage.MemoizedStore;
import app.cache.storage.Store;
import app.codec.JsonParser;
import app.dns.stats.RequestStatsReporter;
import app.identity.ActualPreferences;
import app.inject.FeatureManager;
import app.io.ReaderFactory;
import app.io.TimeLookup;
import app.net.connection.DcpCallbacks;
import app.net.connection.DcpRequestRouter;
import app.settings.SecurityType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.SettingsProvider;
import app.settings.CacheMode2;
import app.settings.Asserts;
import app.settings.SystemClock2;
import app.settings.ConnectionGate;
import app.settings.ConfigHolder;
import app.settings.TaskScheduler;
import app.store.api.Listener;
import app.store.api.StoreManager;
import app.settings.StringUtils;
import app.traffic.stats.StatBatch;
import agent.console.AccountStatsTracker;
import agent.console.MmcClient;
import agent.console.MmcContext;
import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import agent.console.MmcTasks;
import agent.console.StatAggregator;
import agent.console.DnsResolver;
import agent.console.SerializerProvider;
import agent.config.sync.CachedAccountStore;
import agent.config.sync.AccountCache;
import crash.reporting.ReportSink;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;

/**
 * Base client manager: initializes and shuts down the settings database, the cache engine
 * and the data usage aggregation.
 */
public abstract class AbstractClientManager implements CacheApi {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(
            CacheApi.class.getSimpleName());
    public final ConnectionInfoManager cacheConfig;
    public final MmcContext cacheSettings;
    public final DeviceInfo networkInfo;
    public final SettingsStore2 settings;
    public final ConnectionGate sharedStorage;
    public final SettingsControllerApi cacheRegistry;
    public final StoreManager objectDatabase;
    public final CacheUsageInfo deviceInfo;
    public final DaoRegistry componentFactory;
    public final DaoProvider cacheFactory;
    public final DcpCallbacks backgroundService;
    public final AbstractConnectionManager connectivityMonitor;
    public final DomainBlacklist dataUsageSink;
    public final SettingsDaoProvider dataRefresher;
    public final Random random;
    public final EventBus eventBus;
    public final CacheFactory cacheListener;
    public final PeriodicCheckManager disableHandler;
    public final BlacklistStore dataCollector;
    public final JsonParser connectionPolicy;
    public final ServerQuota usageCounter;
    public final MmcClient serverCache;
    public final PostScheduler priorityQueue;
    public final MmcIoIntervals stateStore;
    public final VpnBase crashReporter;
    public final CacheManager baseCacheUsage;
    public final ProblemReportHost settingsProvider;
    public final FeatureManager dataUsageTracker;
    public final ProtectionService timeoutPolicy;
    public final WifiSecurityLevel usageReporter;
    public final ReportSink cacheMetrics;
    public final DnsResolver usageMonitor;
    public final BillingMethodSource cacheAccess;
    public final ProblemReporterSubmitter serviceSupervisor;
    public final ConnectivityListener autoActivator;
    public final SerializerProvider networkEvents;
    public final Object lock = new Object();
    public boolean clientEnabled = true;
    public CacheStatusStore statHandler;
    public Store preferencesStore;
    public AccountStore cacheStore;
    public IntSet accountCache;
    public AccountRepository accountManager;
    public DynamicCacheAllocator aggregator;
    public AccountLookup accountService;
    public AccountStatsTracker sessionManager;
    public CacheSession cacheEngine;
    public MmcTasks usageCollector;
    public SimpleCallbackAPI<MoboConfig> configCallback;
    public SimpleCallbackAPI<Void> unexpectedInitCallback;
    public boolean initialized;
    public boolean shutDown;
    public ContextSource wifiPolicy;
    public final NetworkEventHandler tetheringListener;
    public AgentFeatures agentFeatures;

    public AbstractClientManager(ConnectionInfoManager cacheConfig, MmcContext cacheSettings,
                                 DeviceInfo networkInfo, SettingsStore2 settings,
                                 ConnectionGate sharedStorage, SettingsControllerApi cacheRegistry,
                                 StoreManager objectDatabase, CacheUsageInfo deviceInfo,
                                 DaoRegistry componentFactory, DaoProvider cacheFactory,
                                 DcpCallbacks backgroundService,
                                 AbstractConnectionManager connectivityMonitor, Random random,
                                 EventBus eventBus, CacheFactory cacheListener,
                                 PeriodicCheckManager disableHandler,
                                 BlacklistStore dataCollector,
                                 JsonParser connectionPolicy, ServerQuota usageCounter,
                                 MmcClient serverCache, PostScheduler priorityQueue,
                                 MmcIoIntervals stateStore, DomainBlacklist dataUsageSink,
                                 SettingsDaoProvider dataRefresher, VpnBase crashReporter,
                                 ContextSource wifiPolicy, CacheManager baseCacheUsage,
                                 SerializerProvider networkEvents,
                                 ProblemReportHost settingsProvider, AgentFeatures agentFeatures,
                                 FeatureManager dataUsageTracker, ProtectionService timeoutPolicy,
                                 WifiSecurityLevel usageReporter, ReportSink cacheMetrics,
                                 DnsResolver usageMonitor, BillingMethodSource cacheAccess,
                                 ProblemReporterSubmitter serviceSupervisor,
                                 ConnectivityListener autoActivator) {

        this.cacheConfig = cacheConfig;
        this.cacheSettings = cacheSettings;
        this.networkInfo = networkInfo;
        this.settings = settings;
        this.sharedStorage = sharedStorage;
        this.cacheRegistry = cacheRegistry;
        this.objectDatabase = objectDatabase;
        this.deviceInfo = deviceInfo;
        this.componentFactory = componentFactory;
        this.cacheFactory = cacheFactory;
        this.backgroundService = backgroundService;
        this.connectivityMonitor = connectivityMonitor;
        this.dataUsageSink = dataUsageSink;
        this.dataRefresher = dataRefresher;
        this.random = random;
        this.eventBus = eventBus;
        this.cacheListener = cacheListener;
        this.disableHandler = disableHandler;
        this.dataCollector = dataCollector;
        this.connectionPolicy = connectionPolicy;
        this.usageCounter = usageCounter;
        this.serverCache = serverCache;
        this.priorityQueue = priorityQueue;
        this.stateStore = stateStore;
        this.crashReporter = crashReporter;
        this.wifiPolicy = wifiPolicy;
        this.baseCacheUsage = baseCacheUsage;
        this.tetheringListener = new NetworkEventHandler() {
            @Override
            public void handleEvent(ConfigHolder configHolder) {
                if (configHolder.getConfig().getGlobal()
                        .isAllowTethering()) {
                    setTetheringRestriction(false);
                } else {
                    setTetheringRestriction(true);
                }
            }
        };
        this.settingsProvider = settingsProvider;
        this.agentFeatures = agentFeatures;
        this.dataUsageTracker = dataUsageTracker;
        this.timeoutPolicy = timeoutPolicy;
        this.usageReporter = usageReporter;
        this.cacheMetrics = cacheMetrics;
        this.usageMonitor = usageMonitor;
        this.cacheAccess = cacheAccess;
        this.serviceSupervisor = serviceSupervisor;
        this.autoActivator = autoActivator;
        this.networkEvents = networkEvents;
    }

    /**
     * Store owner and agent guids in the settings when they changed.
     */
    public static void storeGuids(SettingsStore2 settings, String ownerGuid, String agentGuid) {
        if (!settings.getStringValue(SettingKey.MMC_OWNER_GUID).equals(ownerGuid)) {
            settings.setStringValue(SettingKey.MMC_OWNER_GUID, ownerGuid);
        }
        if (!settings.getStringValue(SettingKey.MMC_AGENT_GUID).equals(agentGuid)) {
            settings.setStringValue(SettingKey.MMC_AGENT_GUID, agentGuid);
        }
    }

    /**
     * Refresh the cached preferences store.
     */
    public static Listener<ActualPreferences> createPreferencesSaver(final Store store, final Logger log) {
        return new Listener<ActualPreferences>() {
            @Override
            public void onCreate(ActualPreferences object) {
            }

            @Override
            public void onDelete(ActualPreferences object) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            store.refresh();
                        } catch (Exception e) {
                            log.error("Error updating preferences", e);
                        }
                    }
                };
                if (store.loadsFromBackingStore()) {
                    TaskScheduler.INSTANCE.execute(runnable);
                } else {
                    runnable.run();
                }
            }

            @Override
            public void onUpdate(ActualPreferences object) {
            }
        };
    }

    /**
     * Store owner and agent guids in the local store.
     */
    public static Listener<ActualPreferences> createGuidListener(final SettingsStore2 settings) {
        return new Listener<ActualPreferences>() {
            @Override
            public void onCreate(ActualPreferences object) {
            }

            @Override
            public void onDelete(ActualPreferences object) {
                storeGuids(settings, object.getOwnerGuid(), object.getAgentGuid());
            }

            @Override
            public void onUpdate(ActualPreferences object) {
            }
        };
    }

    /**
     * Close session and underlying cache.
     */
    public final void uninitializeEngine(CacheSession cacheSession, int timeoutMs) {
        List<String> failures = new ArrayList<String>();
        try {
            cacheSession.flushReports(true);
        } catch (RuntimeException e) {
            failures.add(e.getMessage());
        }
        try {
            cacheSession.getCacheManager().stop();
        } catch (RuntimeException e) {
            failures.add(e.getMessage());
        }
        try {
            cacheSession.getCacheHandles().clearEntries();
        } catch (RuntimeException e) {
            failures.add(e.getMessage());
        }

        if (!failures.isEmpty()) {
            throw new RuntimeException(StringUtils.join(failures, "\n"));
        }
    }

    @Override
    public DynamicCacheAllocator getCacheAllocator() {
        synchronized (lock) {
            if (!initialized) {
                logger.warn("Manager not initialized.");
                return null;
            }

            if (shutDown) {
                logger.warn("Manager already shut down.");
                return null;
            }

            return aggregator;
        }
    }

    /**
     * Returns the config from the callback that is current after the update; passing the same
     * callback again only re-resolves the config.
     */
    public final MoboConfig updateConfigCallback(SimpleCallbackAPI<MoboConfig> callback) {
        if (callback != configCallback) {
            logger.debug(
                    "Updating moboConfigChangeCallback was " + configCallback + " now " + callback);
            configCallback = callback;
        }

        return MoboConfigInstance.get(configCallback);
    }

    @Override
    public CacheSession createSession(Integer tenantId, int level, boolean logHeaders,
                                      boolean showUnavailable, String profileType,
                                      String cacheDirectory, TimeLookup timeLookup,
                                      CacheStatisticsProviderFactory statsFactory)
            throws FileNotFoundException, AlreadyExistsException {
        synchronized (lock) {
            if (!initialized) {
                throw new FileNotFoundException("Manager not initialized.");
            }

            if (shutDown) {
                throw new FileNotFoundException("Manager shut down");
            }

            // Only the first call builds the engine and applies these arguments; later calls
            // return the same engine and ignore their arguments.
            if (cacheEngine == null) {
                cacheConfig.setLevel(level);
                cacheConfig.setLogHeaders(logHeaders);
                cacheConfig.setUnavailable(showUnavailable);
                cacheConfig.setProfileType(profileType);
                cacheConfig.setDcpHost(cacheDirectory);

                // The log suffix is set only when no tenant is given; in debug builds it also
                // carries the configured level.
                if (tenantId == null) {
                    if (Asserts.isDebug()) {
                        MoboLogger.INSTANCE
                                .setSuffix("cache_pid" + Integer.toString(cacheConfig.getLevel()));
                    } else {
                        MoboLogger.INSTANCE.setSuffix("cache");
                    }
                }

                logger.debug("initialize entered");
                logger.debug("mobo_runtime_dir=" + MoboPaths.BIN_DIR);
                CacheDirectories.ensureCacheDir();
                logger.warn("CacheDir = " + CacheDirectories.getCacheRoot());

                // A failure to add the non-mobolized account is logged and ignored, so the engine
                // is still built without it.
                try {
                    cacheConfig.setMobolizedAccount(accountManager.getNonMobolizedAccount());
                } catch (Exception e) {
                    logger.error("Error creating Non-mobolized account, ignoring: " + e.getMessage());
                }

                MoboConfigInstance.get(accountCache);

                cacheEngine = new CacheEngine(cacheConfig, accountManager, accountService,
                        preferencesStore, cacheStore, aggregator, cacheListener, accountCache,
                        new UrlSet(), sessionManager, random, settings, networkInfo,
                        timeLookup, priorityQueue, statsFactory, new app.cache.file.CacheManager());

                // Each new engine starts with an empty cache.
                cacheEngine.clearCache();
            }

            return cacheEngine;
        }
    }

    /**
     * Only the config callback may change after init; statHandler must be the same instance that
     * was passed to updateConfig, and unexpectedInitCallback and appClass are ignored.
     */
    @Override
    public void loadConfig(CacheStatusStore statHandler, SimpleCallbackAPI<MoboConfig> configCallback,
                           SimpleCallbackAPI<Void> unexpectedInitCallback, Class<?> appClass) {
        synchronized (lock) {
            if (!initialized) {
                throw new IllegalStateException("Attempting to update uninitialized ClientManager!");
            }

            if (this.statHandler != statHandler) {
                throw new IllegalStateException("Unexpected update of statHandler!");
            }

            updateConfigCallback(configCallback);
        }
    }

    @Override
    public void clearCache() {
        synchronized (lock) {
            if (!initialized) {
                logger.warn("Manager not initialized.");
                return;
            }

            if (shutDown) {
                logger.warn("Manager already shut down.");
                return;
            }

            // Set first so that a later call, or updateConfig, returns at once even if a teardown
            // step below throws.
            shutDown = true;
            eventBus.unregister(tetheringListener);
            // Each teardown step is wrapped on its own so that one failure does not skip the steps
            // after it; failures are only logged.
            try {
                setTetheringRestriction(false);
            } catch (RuntimeException e) {
                logger.warn("Error resetting tethering restriction.");
            }

            if (this.statHandler != null) {
                try {
                    // the requests recorded since the reporter's last run go into the intermediate
                    // storage that aggregateNow below files into the usage tables
                    AggregationManager.INSTANCE.aggregate(this.statHandler.getConnections());
                    // 10000 looks like the shutdown timeout in milliseconds, the value that is
                    // also passed to the other stop calls below.
                    this.statHandler.setRetryCount(10000);
                } catch (RuntimeException e) {
                    logger.warn("Error shutting down MMC thread.");
                } finally {
                    this.statHandler = null;
                }
            }

            try {
                // The intermediate aggregation is cancelled before the final aggregateNow, so only
                // one aggregation writes the last data.
                AggregationManager.INSTANCE.cancel(10000);
            } catch (RuntimeException e) {
                logger.warn("Error shutting down Data Usage Aggregator Intermediate.");
            }

            try {
                DataUsageAggregator.INSTANCE.aggregateNow(10000);
            } catch (RuntimeException e) {
                logger.warn("Error shutting down Data Usage Aggregator.");
            }

            if (this.cacheConfig.getConsoleManager() != null) {
                try {
                    this.cacheConfig.getConsoleManager().stopThread(10000);
                } catch (RuntimeException e) {
                    logger.warn("Error shutting down MMC thread.");
                } finally {
                    this.cacheConfig.setConsoleManager(null);
                }
            }

            // The engine is closed before the object database is deinitialized, so its final flush
            // can still reach the stores.
            if (this.cacheEngine != null) {
                try {
                    uninitializeEngine(this.cacheEngine, 10000);
                } catch (RuntimeException e) {
                    logger.warn("Error uninitializing CacheEngine");
                } finally {
                    // Cleared even when closing fails, so the engine is never handed out again;
                    // after shutDown, createSession refuses anyway.
                    this.cacheEngine = null;
                }
            }

            try {
                baseCacheUsage.stop(10000);
            } catch (RuntimeException e) {
                logger.warn("Error stopping BaseCacheUsage thread.");
            }

            try {
                objectDatabase.deinitialize();
            } catch (RuntimeException e) {
                logger.warn("Error stopping ODB thread.");
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.clientEnabled = enabled;
    }

    /**
     * Initializes the database, caches and services once.
     */
    @Override
    public void updateConfig(CacheStatusStore statHandler, SimpleCallbackAPI<MoboConfig> configCallback,
                             SimpleCallbackAPI<Void> unexpectedInitCallback, Class<?> appClass,
                             boolean skipUnexpectedInitDetectionLogic) {

        try {
            synchronized (lock) {
                // Runs once per instance: after a successful init, or after clearCache has set
                // shutDown, later calls return without touching anything, so a cleared manager
                // cannot be reinitialized and needs a new instance.
                if (initialized || shutDown) {
                    return; /* either we have already initialized, or have already cleared, just return*/
                }
                logger.warn(HttpUtils.describeMemory());

                // Stored before any step that can throw, so initializeStats and a later clearCache
                // see the handler even when init fails partway.
                this.statHandler = statHandler;

                // The disabled flag wins over all other setup; shutdownWithReason runs without
                // notifying the user, and the thrown exception leaves initialized false.
                if (settings.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
                    disableByMmc(false);
                    throw new ManagerInitException(
                            "initCacheEngine... Client disabled by the MMC");
                }

                // The stored string must parse as an int that is a valid CacheMode2 ordinal; a
                // non-number or an index out of range throws here and init fails through the catch
                // below.
                DcpRequestRouter.debugMode = CacheMode2.values()[Integer.parseInt(
                        settings.getStringValue(SettingKey.DEBUG_MODE))];

                // Paths come first, then the tethering listener is registered before services
                // start, so config events that arrive during the rest of init already reach
                // setTetheringRestriction.
                initializePaths();
                eventBus.register(tetheringListener);
                initializeServices();
                LogLevel logLevel = MoboLogger.INSTANCE.getLogLevel();
                backgroundService.onPrepare();

                // Must run before the last-shutdown timestamp is cleared below, because the
                // detector reads the settings state left by the previous run.
                if (!skipUnexpectedInitDetectionLogic) {
                    checkUnexpectedInit(unexpectedInitCallback);
                }

                // Minus one marks the process as running; a value that is still minus one at the
                // next start means the last run did not end through a normal shutdown.
                settings.setLongIfChanged(SettingKey.LAST_SHUTDOWN_TIMESTAMP, -1);
                logger.debug("Cleared lastShutdownTime");

                String unexpectedShutdownReason = settings.getStringValue(
                        SettingKey.UNEXPECTED_SHUTDOWN_REASON);

                // The reason is reported once and then reset to the empty string, so the same
                // crash is not reported again on the next start.
                if (!unexpectedShutdownReason.isEmpty()) {
                    if (settings.isDeveloperModeUnlocked()) {
                        crashReporter.postFormattedNotification(12, "Unexpected shutdown detected",
                                unexpectedShutdownReason, true, true);
                    }

                    settings.setStringValue(SettingKey.UNEXPECTED_SHUTDOWN_REASON, "");
                }

                // Runs after the unexpected-init check, so a manager that is disabled for
                // excessive restarts never records a first run date.
                recordFirstRun();

                boolean isDcpForwarding = MoboConfigInstance.get().getGlobal()
                        .getDcpForwardingEnabledDefaultUserSetting();

                boolean duplicateResponses = settings.getBooleanValue(SettingKey.DUPLICATE_RESPONSE);
                if (logger.isDebugEnabled()) {
                    logger.debug("MoboPaths.BIN_DIR: " + MoboPaths.BIN_DIR + " DEBUG_MODE: "
                            + DcpRequestRouter.debugMode.name() + " LOGGING LEVEL: " + logLevel
                            + " PREF_DUPLICATE_RESPONSE: " + duplicateResponses
                            + " DCP Forwarding: " + isDcpForwarding
                    );
                }

                // The config must be resolved before the object database starts, since initialize
                // is given its global section.
                MoboConfig config = updateConfigCallback(configCallback);

                objectDatabase.initialize(true, true, config.getGlobal());
                PreferencesManager preferenceManager = objectDatabase.getPreferencesManager();

                preferencesStore = new MemoizedStore(preferenceManager);
                // Refreshed once by hand before the listeners are attached; after that, only
                // deletions of identity entries trigger a refresh.
                preferencesStore.refresh();
                preferenceManager.addObjectManagerListener(createPreferencesSaver(preferencesStore, logger));
                preferenceManager.addObjectManagerListener(createGuidListener(settings));

                cacheStore = componentFactory.getLinkDao();
                accountCache = new ConcurrentIntSet();

                accountManager = objectDatabase.getAccountManager();

                RequestMapHolder requestMaps = new RequestMapHolder();
                accountService = new AccountManagerLookup(accountManager, requestMaps);

                StatAggregator statAggregator = new StatAggregator();
                LinkedList<StatBatch> statRegistry = new LinkedList<StatBatch>();
                sessionManager = new AccountStatsTracker(accountManager, statAggregator, statRegistry);

                // Subclass caches are set up only after accountManager, accountService and
                // sessionManager exist, because initializeCaches may use these fields.
                initializeCaches();

                // This local shadows the accountCache field; the field keeps the ConcurrentIntSet
                // made above and is the one later passed to CacheEngine.
                CachedAccountStore accountCache = new CachedAccountStore(accountManager,
                        accountService, createCacheDelegate(), baseCacheUsage);
                initializeStats(accountCache);
                // The usage thread is started before accounts are synced and before the allocator
                // is built, and both of those take baseCacheUsage.
                baseCacheUsage.start();
                HttpUtils.syncAllAccounts(accountManager, baseCacheUsage);
                aggregator = new DynamicCacheAllocator(true, accountManager,
                        accountCache, componentFactory.getConnectionDao(),
                        componentFactory.getMessageDao(),
                        MoboConfigInstance.get().getGlobal(),
                        settings.getIntValue(SettingKey.CACHE_PERCENT), sharedStorage,
                        baseCacheUsage);

                cacheSettings.setContext(connectivityMonitor.getNetworkState());

                ConnectionType connectionType = connectivityMonitor.getConnectionType();
                // The connection type is read once and used for the state and for the security
                // info; the wifi check below reads it again, so a network change in between can
                // make the two disagree.
                cacheConfig.setConnectionTypeInfo(connectionType,
                        connectivityMonitor.getActiveNetworkId(),
                        createConnectionInfo(connectionType), settings, sharedStorage);
                wifiPolicy.setWifi(connectivityMonitor.getConnectionType().equals(ConnectionType.WIFI));

                cacheConfig.setTransientState(duplicateResponses);

                cacheRegistry.setObjectStoreManager(objectDatabase);
                cacheRegistry.setAccountManager(accountManager);
                cacheRegistry.setPreferences(preferenceManager);
                cacheRegistry.setConnectionHandler(aggregator);

                logger.debug("initializeMmc...");
                initializeMmc(preferenceManager);
                // Runs after initializeMmc, which can set up the activation state that
                // autoActivator checks.
                activateAutomatically();

                if (networkInfo.getTunnelType() == TunnelType.VPN) {
                    logger.debug("enableChromeDCPCaching...");
                    cacheConfig
                            .setCachingEnabled(settings.getBooleanValue(SettingKey.CHROME_DCP_CACHING_ENABLE));
                }

                logger.debug("setTetheringRestriction...");
                // Tethering starts out restricted; the listener registered above lifts the
                // restriction only when a config allows tethering.
                setTetheringRestriction(true);
                settings.removeStoredValue(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP);

                // Only creates OPTIMIZATION_LEVEL with its default when the setting is missing; a
                // value the user already chose is never overwritten here.
                if (settings
                        .isStored(SettingKey.OPTIMIZATION_LEVEL)) {
                    logger.trace("OPTIMIZATION_LEVEL exists, created=false");
                } else {
                    String levelDefaultValue = new SettingsProvider()
                            .getSettingValue(SettingKey.OPTIMIZATION_LEVEL)
                            .getStringValue();
                    logger.warn("OPTIMIZATION_LEVEL doesn't exist, creating with default="
                            + levelDefaultValue);
                    settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL,
                            levelDefaultValue);
                }
                // Set only when every step above succeeded; any exception leaves the manager
                // uninitialized, and getCacheAllocator and createSession then refuse to serve.
                initialized = true;
                logger.warn("ClientManager initialized");
            }
        } catch (RuntimeException e) {
            logInitFailure("initializeDatabase FAILED! (Exception) " + e.getMessage());
            throw e;
        } catch (Throwable t) {
            logInitFailure("initializeDatabase FAILED! (Exception) " + t.getMessage());
            throw new ManagerInitException(t);
        }
    }

    public final void checkUnexpectedInit(
            SimpleCallbackAPI<Void> unexpectedInitCallback) {
        if (this.unexpectedInitCallback != unexpectedInitCallback) {
            logger.debug("Updating unexpectedInitializationNotificationCallback was "
                    + this.unexpectedInitCallback + " now "
                    + unexpectedInitCallback);
            this.unexpectedInitCallback = unexpectedInitCallback;
        }

        // Disabling happens only when this is false.
        final boolean enabled = cacheRegistry.isEnabled();
        boolean tooManyUnexpectedInitializations = new UnexpectedShutdownDetector(settings, MoboConfigInstance.get().getGlobal(), isClientEnabled(), cacheMetrics)
                .shouldDisable(unexpectedInitCallback);
        if (tooManyUnexpectedInitializations && !enabled) {
            boolean notTestMode = !isTestMode();
            boolean disableOnTooManySimulation = settings
                    .getBooleanValue(SettingKey.SIMULATE_TOO_MANY_UNEXPECTEDINITS);
            boolean preventDisableOnTooManyUnexpectedInits = settings
                    .getBooleanValue(SettingKey.PREVENT_DISABLE_ON_TOO_MANY_UNEXPECTEDINITS);
            // A simulation key forces the disable even in test mode; the prevent key only
            // suppresses it outside the simulation.
            boolean shouldDisable = (notTestMode && !preventDisableOnTooManyUnexpectedInits)
                    || disableOnTooManySimulation;
            if (shouldDisable) {
                settings
                        .setBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS, true);
                // The disabled flag is persisted first, then an auto-reenable is scheduled and the
                // client shuts down; the exception aborts the rest of updateConfig.
                disableHandler.scheduleAutoReenable();
                shutdownWithReason("Too many unexpected initializations, disabling!", true);
                throw new ManagerInitException("Too many unexpected initializations, disabling!");
            }
        }
    }

    /**
     * Shutdown due to instructions from the MMC.
     */
    public void disableByMmc(boolean notifyUser) {
        shutdownWithReason("Client disabled due to instructions from the MMC", notifyUser);
    }

    public SimpleCallbackAPI<String> createActivationCallback() {
        return new SimpleCallbackAPI<String>() {
            @Override
            public void callback(String arg) {
                activateAutomatically();
            }
        };
    }

    public boolean isClientEnabled() {
        return clientEnabled;
    }

    public void activateAutomatically() {
        if (autoActivator.isActive()) {
            autoActivator.refresh();
        } else {
            logger.debug("AutoActivation not enabled");
        }
    }

    /**
     * Install date.
     */
    public final void recordFirstRun() {
        boolean importFirstRun = false;
        long firstRunDate = -1;
        if (Platform.isJ2Objc()) {
            importFirstRun = true;
            firstRunDate = settings
                    .getLongValue(SettingKey.IOS_FIRST_RUN_DATE);
        }
        if (firstRunDate <= 0) {
            firstRunDate = settings.getLongValue(SettingKey.FIRST_RUN_DATE);
        }
        if (firstRunDate <= 0) {
            firstRunDate = System.currentTimeMillis();
        }

        settings
                .setLongIfChanged(SettingKey.FIRST_RUN_DATE, firstRunDate);
        // The iOS key is cleared only after the value has been copied, so an interruption in
        // between cannot lose the date.
        if (importFirstRun) {
            settings.clearKey(SettingKey.IOS_FIRST_RUN_DATE);
        }
    }

    /**
     * Needs statHandler to be set, since it is read right away and setSession is called on it at
     * the end; with a null handler this throws.
     */
    public void initializeStats(AccountCache accountCache) {
        // Wire the data usage aggregator to its data sources
        RequestStatsReporter requestReporter = new RequestStatsReporter();
        requestReporter.setStatsSource(statHandler);
        requestReporter.setReportSink(cacheMetrics);
        DataUsageAggregator usageAggregator = DataUsageAggregator.INSTANCE;
        usageAggregator.setDailyDomainCachedBytesSource(componentFactory.getConnectionDao());
        usageAggregator.setDomainStatisticDataSource(componentFactory.getMessageDao());
        usageAggregator.setTrackedResourceDataSource(componentFactory.getTransactionDao());
        usageAggregator.setUserStatDataSource(componentFactory.getRecordDao());
        usageAggregator.setMonthlyStatisticDataSource(componentFactory.getArchiveDao());
        usageAggregator.setDnsStatDataSource(componentFactory.getBlobDao());
        AggregateStore aggregateStore = AggregateStore.INSTANCE;
        usageAggregator.setIntermediateStorage(aggregateStore);
        usageAggregator.setGlobalConfig(MoboConfigInstance.get().getGlobal());
        usageAggregator.onBrowserEvent(accountCache);
        usageAggregator.setDomainBlacklist(dataUsageSink);
        usageAggregator.setServerQuota(usageCounter);
        usageAggregator.onNetworkEvent(dataRefresher.getSettingsDao());
        usageAggregator.setSessionCounter(usageReporter);
        usageAggregator.setDnsStatsCollector(usageMonitor);
        usageAggregator.setWifiDeadZoneDataSource(componentFactory.getPendingDao());
        AggregationManager intermediate = AggregationManager.INSTANCE;
        // The store and the aggregator are wired both ways, so either side can reach the other.
        intermediate.setStore(aggregateStore);
        intermediate.setSource(usageAggregator);
        usageAggregator.setAggregatorIntermediate(intermediate);
        statHandler.setSession(requestReporter);
    }

    /**
     * Check whether we're in debug/test mode.
     */
    public boolean isTestMode() {
        return Asserts.isDebug();
    }

    public MmcTasks createDataUsageCollector(PreferencesManager preferenceMgr) {
        MmcTasks collector = new MmcTasks(new SystemClock2(), cacheSettings, preferenceMgr,
                sessionManager, deviceInfo, settings, aggregator, serverCache, objectDatabase,
                dataUsageSink, componentFactory.getMessageDao(), dataCollector,
                accountManager, accountService, createCacheDelegate(), connectionPolicy,
                priorityQueue, stateStore, eventBus, componentFactory.getQueueDao(),
                componentFactory.getDeviceDao(), baseCacheUsage, networkEvents,
                settingsProvider, agentFeatures, dataUsageTracker, cacheAccess, serviceSupervisor,
                componentFactory.getPendingDao());
        // Each new guid triggers a check for automatic activation.
        collector.addGuidListener(createActivationCallback());
        return collector;
    }

    public abstract SecurityType createConnectionInfo(ConnectionType connectionType);

    public abstract void initializeServices();

    public abstract void initializePaths();

    public abstract void initializeCaches();

    public abstract void initializeMmc(final PreferencesManager preferenceMgr);

    public abstract void setTetheringRestriction(boolean disable);

    public abstract ReaderFactory createCacheDelegate();

    public abstract void logInitFailure(String message);

    public abstract void shutdownWithReason(String reason, boolean notifyUser);
}
