/*
 * Runs an agent's exchange with a management console: runTasks is the periodic entry point that
 * waits for setup, prebootstrap credentials, the phone-state permission and device identifiers,
 * registers when no agent GUID is stored, and then calls postLogs when the scheduler allows.
 * postLogs first fetches agent messages and runs their tasks. It then sends task results, usage
 * statistics, browser summaries, system information and log events as one zipped post, and
 * requeues the statistics and logs if that post fails. After that it posts network access points,
 * paged domain statistics, dead zones and wifi sessions, each as its own zipped request stamped
 * with one shared post time. The methods share payloadMap (cleared by each post), the
 * logsPostPending and statsPostPending flags that runTasks turns into the scheduler's success
 * flag, and the record lists each collect method keeps so the matching update step can mark the
 * posted rows in the database.
 */
package agent.console;

import com.velledex.agent.messaging.AgentControlMessage;
import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MoboLoggingEventMessage;
import com.velledex.agent.messaging.MoboPostLogType;
import com.velledex.agent.messaging.MoboSystemInfo;
import com.velledex.agent.messaging.SystemInfoMessage;
import com.velledex.agent.messaging.model.AccountStat;
import com.velledex.agent.messaging.model.AccountUsageStat;
import com.velledex.agent.messaging.model.AgentConfig;
import com.velledex.agent.messaging.model.AgentMessage;
import com.velledex.agent.messaging.model.AgentUtilTaskResult;
import com.velledex.agent.messaging.model.ClientMessage;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.ContentFormat;
import com.velledex.agent.messaging.model.DeadZoneFromClient;
import com.velledex.agent.messaging.model.DeadZoneResult;
import com.velledex.agent.messaging.model.DomainStatisticFromClient;
import com.velledex.agent.messaging.model.DomainStatisticResult;
import com.velledex.agent.messaging.model.Message;
import com.velledex.agent.messaging.model.MoboManagerResult;
import com.velledex.agent.messaging.model.NetworkAccessPointFromClient;
import com.velledex.agent.messaging.model.NetworkAccessPointResult;
import com.velledex.agent.messaging.model.Statistic;
import com.velledex.agent.messaging.model.StatisticResult;
import com.velledex.agent.messaging.model.WifiSessionsFromClient;
import com.velledex.agent.messaging.model.WifiSessionsResult;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.account.lookup.AccountLookup;
import app.activation.ZipUtil;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.api.DynamicCacheAllocator;
import app.api.HttpUtils;
import app.api.ProblemReportHost;
import app.api.SoftwareUpdater;
import app.api.blacklist.BlacklistStore;
import app.api.mmc.DeviceIdentity;
import app.api.blacklist.DomainBlacklist;
import app.auth2.AgentFeatures;
import app.billing.prefs.DeviceDao;
import app.billing.prefs.MessageDao;
import app.billing.prefs.PendingDao;
import app.billing.prefs.QueueDao;
import app.billing.product.EventLogger;
import app.billing.product.LogEntry;
import app.billing.product.LoggerFactory;
import app.billing.provider.BillingMethodSource;
import app.billing2.SetupWizard;
import app.cache.ConnectionStats;
import app.cache.aggregate.DataUsageAggregator;
import app.cache.CacheRecord;
import app.cache.SessionInfo;
import app.cache.ConnectionCounters;
import app.cache.storage.CacheConfig2;
import app.codec.JsonParser;
import app.identity.ActualPreferences;
import app.identity.ResourceId;
import app.identity.TimestampedValue;
import app.inject.FeatureManager;
import app.io.ReaderFactory;
import app.settings.StringUtils;
import app.settings.DateUtils;
import app.settings.HexUtils;
import app.settings.LogUtils;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.TimeSource;
import app.settings.XorCipher;
import app.store.api.StoreException;
import app.store.api.Handle;
import app.store.api.StoreManager;
import app.traffic.stats.InternetHandleStat;
import app.traffic.stats.SessionStat;
import app.traffic.stats.StatBatch;
import app.traffic.stats.StatTiming;
import app.traffic.stats.StatUrl;
import app.traffic.stats.TimedStatUrl;
import app.traffic.stats.TrafficRecord;
import app.vpn.control.ProblemReporterSubmitter;
import agent.config.sync.AccountCache;
import agent.config.sync.AgentUtilTaskRunner;
import agent.config.sync.CachedAccountStore;
import agent.config.sync.TaskContext;
import account.store.AccountKind;
import account.store.AccountRepository;
import account.store.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Performs the MMC tasks: registration, fetching agent messages and posting
 * logs, statistics, wifi sessions, network access points and dead zones.
 */
public final class MmcTasks implements TaskContext {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(MmcTasks.class.getSimpleName());
    /**
     * Used only by resetAgentGuid, which reports its save failure here as well as to LOGGER.
     */
    public static final EventLogger EXCEPTION_LOGGER = LoggerFactory.getLogger(MmcTasks.class);

    /**
     * Parses to 50, the row limit passed to findRange; postStats treats a page of exactly 50 rows
     * as a sign that more rows remain and calls again from the last row's update date.
     */
    public static final int DOMAIN_STATS_PAGE_SIZE = Integer.parseInt("50");
    /**
     * Falls back to 10 when the configured size is zero or negative; the same value bounds
     * LOG_EVENT_QUEUE and presizes drainedLogEvents.
     */
    public static final int MAX_LOG_EVENT_QUEUE_SIZE =
            MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize() > 0 ?
                    MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize() : 10;
    /**
     * Bounded queue of log entries waiting for the next postLogs; drainLogEvents empties it, and
     * requeueLogEvents puts unsent entries back at its head until it is full.
     */
    public static final BlockingDeque<LogEntry> LOG_EVENT_QUEUE = new LinkedBlockingDeque<>(MAX_LOG_EVENT_QUEUE_SIZE);
    /**
     * Five values set by preBootstrap, or null when none were received or when the first two were
     * missing; loadCredentials returns this array in preference to the configured values, and
     * runTasks keeps calling preBootstrap while it is null and prebootstrap is required.
     */
    public static String[] PREBOOTSTRAP_CREDENTIALS = null;
    /**
     * Filled once from the global configuration on the first loadCredentials call without
     * prebootstrap credentials; nothing shown here resets it.
     */
    public static String[] CREDENTIALS_CACHE = null;
    /**
     * Guards both credential arrays in loadCredentials and in the assignment made by preBootstrap.
     */
    public static Object CREDENTIALS_LOCK = new Object();

    public final TimeSource clock;
    public final MmcContext mmcContext;
    /**
     * Transport for every console call: send for the logs post and the request/response calls,
     * sendWithTimeout for the separate statistics posts.
     */
    public final MmcClient mmcCommunications;
    public final PreferencesManager preferencesManager;
    /**
     * Supplies the recent stat batches held in pendingStatEntries, the stats forwarder drained for
     * browser summaries, and the debug file written after each logs post; requeueStats hands
     * failed batches back to it.
     */
    public final AccountStatsTracker statisticsResults;
    public final CacheUsageInfo telephonyInfo;
    public final SettingsStore2 sharedPrefs;
    public final DynamicCacheAllocator cacheAllocator;
    public final StoreManager objectStore;
    public final DomainBlacklist domainBlacklist;
    /**
     * Domain statistics rows: findRange reads one page per postStats call and updateBatch or
     * deleteBatch marks the posted page afterwards.
     */
    public final MessageDao domainStatDataSource;
    public final BlacklistStore blacklistUpdater;
    public final AccountRepository accountManager;
    public final AccountLookup accountLookup;
    public final ReaderFactory directoryReaderFactory;
    public JsonParser jsonParser;
    /**
     * Supplies the serializer that turns the whole payloadMap into JSON for postLogs; the other
     * posts serialize a ClientMessage with jsonParser instead.
     */
    public final SerializerProvider mmcPolicy;
    /**
     * Decides whether a post may run for the current connection, when the permission wait is
     * stale, the retry interval after errors, and records whether the last post succeeded.
     */
    public final PostScheduler scheduler;
    public final MmcIoIntervals mmcIoIntervals;
    public final EventBus eventBus;
    public final QueueDao wifiSessionsDataSource;
    public final DeviceDao accessPointDataSource;
    public final PendingDao deadZoneDataSource;
    public final CacheManager cacheUsage;
    public final ProblemReportHost problemReportHelper;
    public final ProblemReporterSubmitter problemReporterSubmitter;
    public final BillingMethodSource billingInfo;
    public final AgentFeatures agentFeatures;

    /**
     * Becomes true once, under runLock in runTasks, after the first run that has an agent GUID and
     * no pending logs post; threads waiting on runLock are woken at that moment.
     */
    public Boolean registeredWithMmc = false;
    /**
     * Cached preferences read by the message builders for the agent GUID; runTasks reloads it on
     * each connected run and updateDomainStatisticsInDb reloads it before saving the posted days
     * active.
     */
    public ActualPreferences preferences = null;
    /**
     * When true, getAgentMessages asks the server for a forced update with the owner GUID; it is
     * cleared after agent tasks are processed and after a registration attempt in runTasks.
     */
    public final AtomicBoolean firstTimeStartup = new AtomicBoolean();
    /**
     * Set through setSilent; getAgentMessages treats it like a first startup and clears it before
     * sending the request.
     */
    public final AtomicBoolean forceMessagesFetch = new AtomicBoolean();
    /**
     * Built lazily by getDeviceIdentity and kept for the life of this object.
     */
    public DeviceIdentity deviceIdentity = null;
    /**
     * Either 0 or 1, set by collectDomainStatistics; 1 means the current page begins with a
     * resource activity entry, and updateDomainStatisticsInDb then records the days active as
     * posted.
     */
    public int resourceActivityPending = 0;
    /**
     * Holds the days-active value last placed in a resource activity entry; it stays nonzero until
     * that entry's page is stored as posted, which stops another entry from being built in the
     * meantime.
     */
    public long daysActive = 0;
    public int domainPostCount = 0;
    /**
     * Task results, newest first, mirrored as JSON in the AGENT_UTIL_TASK_RESULT_QUEUE setting so
     * they survive a restart; recordResult and collectUtilTaskResults lock on the list itself.
     */
    public LinkedList<AgentUtilTaskResult> utilTaskResults = new LinkedList<>();
    /**
     * Maps a message type string to the messages posted under it; every post method clears it
     * first, so it holds only the data of the most recent post.
     */
    public final Map<String, List<? extends Message>> payloadMap = new HashMap<String, List<? extends Message>>();
    /**
     * Accumulates per-account usage between posts; collectStats reads it into a snapshot,
     * requeueStats adds failed usage back, and disabling stats resets it.
     */
    public final UsageTracker accountUsageTracker = new UsageTracker();
    /**
     * Changes are published on eventBus through setRegistrationState, which skips repeats of the
     * current state.
     */
    public RegistrationState registrationState = RegistrationState.UNKNOWN;
    /**
     * Compared in runTasks with the milliseconds elapsed since the days-active date to decide when
     * to count another active day.
     */
    public final int activeDaysInterval = MoboConfigInstance.get().getGlobal().getActiveDaysInterval();
    /**
     * Guarded by this object's monitor; notifyAgentGuidListeners calls each listener with a new
     * agent GUID.
     */
    public final Set<SimpleCallbackAPI <String>> guidListeners = new HashSet<SimpleCallbackAPI <String>>();
    /**
     * Forces system information into the next postLogs payload; set from updateMobileProperties
     * when the phone number or device id changed.
     */
    public boolean systemInfoRequested = false;
    /**
     * Makes runTasks compare the phone number and device id with the stored properties only on its
     * first run that gets that far.
     */
    public boolean mobilePropertiesInitialized = false;
    /**
     * Rows of the current domain statistics page, kept after posting so updateDomainStatisticsInDb
     * can mark them; null after a failed query, which postStats uses to keep the post pending.
     */
    public List<ConnectionStats> domainStatRecords = null;
    /**
     * A page built but not yet sent; postStats reuses it on its next call instead of querying
     * again, so a failed post resends the same rows, and it is cleared only after a successful
     * send.
     */
    public DomainStatisticResult pendingDomainResult = null;
    /**
     * Rows listed by collectDeadZones and handed to DeadZoneUpdater after a successful post.
     */
    public List<SessionInfo> deadZoneRecords = null;
    /**
     * Set to true by runTasks before postLogs and cleared by postStats on success or when there is
     * nothing to send; any value left true marks the run as failed.
     */
    public boolean statsPostPending = false;
    /**
     * Starting at construction time delays the timed system info post to the next two-hour
     * boundary: built at 10:30, the 10:00 period start is not later, so the first timed post waits
     * for 12:00.
     */
    public long lastSystemInfoPostMillis = System.currentTimeMillis();
    /**
     * Starts true so runLock is not signalled before a logs post has gone through or found nothing
     * to send.
     */
    public boolean logsPostPending = true;
    public String phoneNumber;
    public String deviceId;
    /**
     * The recent-stats list taken from statisticsResults; it is also the lock for
     * pendingStatistics and the stats forwarder.
     */
    public final LinkedList<StatBatch> pendingStatEntries;
    /**
     * Browser summary results put back after a failed logs post; collectBrowserStats returns these
     * first, before draining a new interval.
     */
    public final List<StatisticResult> pendingStatistics = new LinkedList<>();
    /**
     * Loaded from the stored last post time in postStats and sent as the server date of dead zone,
     * network access point and wifi session results.
     */
    public long lastStatsPostMillis = 0;
    /**
     * End of the last browser summary interval drained; collectBrowserStats drains again only
     * after the next interval boundary passes it.
     */
    public volatile long lastBrowserStatsMillis = System.currentTimeMillis();
    /**
     * Reused buffer for each drain of LOG_EVENT_QUEUE.
     */
    public final List<LogEntry> drainedLogEvents = new ArrayList<LogEntry>(MAX_LOG_EVENT_QUEUE_SIZE);
    /**
     * The last unique log message seen, kept across drains with its time and the count of
     * identical messages that followed it, so repeats become one summary entry.
     */
    public MoboLoggingEventMessage lastLogEvent = null;
    public Date lastLogEventTime = null;
    public int duplicateLogCount = 0;
    /**
     * Converts configured minutes to milliseconds: 5 minutes gives 5 * 60 * 1000 = 300000.
     */
    public final int dupMessageWindowMillis =
            MoboConfigInstance.get().getGlobal().getDupMessageCheckWindowMinutes() * 60 * 1000;

    /**
     * Pending wifi session rows from the last collect, passed to
     * WifiSessionSummarizer.updateResults after a successful post.
     */
    public List<ConnectionCounters> wifiSessionRecords = null;
    /**
     * Network access point rows from the last collect, passed to NetworkAccessPointUpdater after a
     * successful post.
     */
    public List<CacheRecord> networkAccessPointRecords = null;

     //-----------------------------------------------------------------------------------------------------------------------

    /**
     * Constructor for the MmcTasks.
     *
     * @param clock             time source for managing intervals
     * @param mmcContext        the MMC context
     * @param preferencesManager reference to the preferences manager
     * @param statisticsResults  reference to the pending statistics
     * @param telephonyInfo            reference to the telephony information
     * @param sharedPrefs      reference to the shared preferences
     * @param cacheAllocator    reference to the cache allocator
     * @param mmcCommunications       HTTP communications implementation
     * @param objectStore       local object store
     * @param domainBlacklist      reference to the blacklist access
     * @param domainStatDataSource data access for domain statistics
     * @param blacklistUpdater     blacklist updater implementation
     * @param accountManager     reference to the account manager
     * @param accountLookup      account lookup
     * @param directoryReaderFactory directory reader factory
     * @param jsonParser        JSON parser
     * @param scheduler         the scheduler with post intervals
     * @param mmcIoIntervals         I/O intervals
     * @param eventBus          event bus for registration state changes
     * @param wifiSessionsDataSource  data access for WiFi sessions
     * @param accessPointDataSource     data access for Network Access Points
     * @param cacheUsage        cache usage
     * @param mmcPolicy         serialization policy
     * @param problemReportHelper        helper for triggering problem reports
     * @param agentFeatures     agent features
     * @param featureManager    feature manager
     * @param billingInfo       billing method source
     * @param problemReporterSubmitter   submits requested Problem Reports
     * @param deadZoneDataSource data access for dead zones
     * @throws NullPointerException if a required parameter is null
     */
    public MmcTasks(final TimeSource clock,
             final MmcContext mmcContext,
             final PreferencesManager preferencesManager,
             final AccountStatsTracker statisticsResults,
             final CacheUsageInfo telephonyInfo,
             final SettingsStore2 sharedPrefs,
             final DynamicCacheAllocator cacheAllocator,
             final MmcClient mmcCommunications,
             final StoreManager objectStore,
             final DomainBlacklist domainBlacklist,
             final MessageDao domainStatDataSource,
             final BlacklistStore blacklistUpdater,
             final AccountRepository accountManager,
             final AccountLookup accountLookup,
             final ReaderFactory directoryReaderFactory,
             final JsonParser jsonParser,
             final PostScheduler scheduler,
             final MmcIoIntervals mmcIoIntervals,
             EventBus eventBus,
             final QueueDao wifiSessionsDataSource,
             final DeviceDao accessPointDataSource,
             final CacheManager cacheUsage,
             final SerializerProvider mmcPolicy,
             final ProblemReportHost problemReportHelper,
             final AgentFeatures agentFeatures,
             final FeatureManager featureManager,
             final BillingMethodSource billingInfo,
             final ProblemReporterSubmitter problemReporterSubmitter,
             final PendingDao deadZoneDataSource)
            throws NullPointerException {

        // The null checks run before any field is assigned, so a missing dependency fails with a
        // NullPointerException carrying its message and no partly set object escapes.
        Objects.requireNonNull(clock, "Clock cannot be null");
        Objects.requireNonNull(mmcContext, "MmcContext cannot be null");
        Objects.requireNonNull(preferencesManager, "PreferencesManagerAPI cannot be null");
        Objects.requireNonNull(statisticsResults, "StatisticsResults cannot be null");
        Objects.requireNonNull(telephonyInfo, "TelephonyManager cannot be null");
        Objects.requireNonNull(sharedPrefs, "MelvinorSharedPrefsApi cannot be null");
        Objects.requireNonNull(cacheAllocator, "DynamicCacheAllocator cannot be null");
        Objects.requireNonNull(mmcCommunications, "MmcCommunications cannot be null");
        Objects.requireNonNull(objectStore, "ObjectStoreManagerAPI cannot be null");
        Objects.requireNonNull(domainBlacklist, "DomainBlacklistAPI cannot be null");
        Objects.requireNonNull(domainStatDataSource, "DomainStatisticDataSourceAPI cannot be null");
        Objects.requireNonNull(blacklistUpdater, "DomainBlacklistUpdaterAPI cannot be null");
        Objects.requireNonNull(accountManager, "AccountManagerAPI cannot be null");
        Objects.requireNonNull(accountLookup, "AccountManagerLookupAPI cannot be null");
        Objects.requireNonNull(directoryReaderFactory, "DirectoryReaderFactoryAPI cannot be null");
        Objects.requireNonNull(jsonParser, "JsonParser cannot be null");
        Objects.requireNonNull(scheduler, "Scheduler cannot be null");
        Objects.requireNonNull(mmcIoIntervals, "MmcIoIntervals cannot be null");
        Objects.requireNonNull(eventBus, "EventBus cannot be null");
        Objects.requireNonNull(wifiSessionsDataSource, "WifiSessionsDataSourceAPI cannot be null");
        Objects.requireNonNull(accessPointDataSource, "NetworkAccessPointDataSource cannot be null");
        Objects.requireNonNull(cacheUsage, "CacheUsage cannot be null");
        Objects.requireNonNull(problemReportHelper, "ProblemReportHelper cannot be null");
        Objects.requireNonNull(problemReporterSubmitter, "ProblemReporterSubmitter cannot be null");
        Objects.requireNonNull(deadZoneDataSource, "WifiDeadZoneDataSourceAPI cannot be null");

        this.clock = clock;
        this.mmcContext = mmcContext;
        this.mmcCommunications = mmcCommunications;
        this.preferencesManager = preferencesManager;
        this.statisticsResults = statisticsResults;
        this.telephonyInfo = telephonyInfo;
        this.sharedPrefs = sharedPrefs;
        this.cacheAllocator = cacheAllocator;
        this.objectStore = objectStore;
        this.domainBlacklist = domainBlacklist;
        this.domainStatDataSource = domainStatDataSource;
        this.blacklistUpdater = blacklistUpdater;
        this.accountManager = accountManager;
        this.accountLookup = accountLookup;
        this.directoryReaderFactory = directoryReaderFactory;
        this.jsonParser = jsonParser;
        this.mmcPolicy = mmcPolicy;
        this.scheduler = scheduler;
        this.mmcIoIntervals = mmcIoIntervals;
        this.eventBus = eventBus;
        this.wifiSessionsDataSource = wifiSessionsDataSource;
        this.accessPointDataSource = accessPointDataSource;
        this.problemReportHelper = problemReportHelper;
        this.billingInfo = billingInfo;
        this.problemReporterSubmitter = problemReporterSubmitter;
        this.deadZoneDataSource = deadZoneDataSource;

        // get the phone number when starting up
        try {
            // A runtime failure here only logs and leaves phoneNumber null; getDeviceIdentity and
            // runTasks read it again later.
            phoneNumber = telephonyInfo.getPhoneNumber(null);
        } catch (RuntimeException e) {
            LOGGER.warn("Error getting phone number", e);
        }

        // These reads need preferencesManager and statisticsResults from the caller, and
        // pendingStatEntries must be set here because it is final.
        preferences = preferencesManager.getActualPreferences();
        pendingStatEntries = statisticsResults.getRecentStats();
        this.cacheUsage = cacheUsage;

        this.agentFeatures = agentFeatures;
    }

    /**
     * Load the credentials setup by prebootstrap, or the configured ones if there are none.
     * @return credentials
     */
    public static String[] loadCredentials() {
        // Prebootstrap credentials win over the configured ones; the configured set is built once
        // and cached, with the first three values decrypted using the configured key and the last
        // two stored as read.
        synchronized (CREDENTIALS_LOCK) {
            if (PREBOOTSTRAP_CREDENTIALS != null) {
                return PREBOOTSTRAP_CREDENTIALS;
            }
            // The cache is filled only on the first call, so later configuration changes are not
            // picked up by this method.
            if (CREDENTIALS_CACHE == null) {
                CREDENTIALS_CACHE = new String[5];
                GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
                String pbk = globalConfig.getPbk();
                CREDENTIALS_CACHE[0] = XorCipher.xorDecryptString(globalConfig.getPb1(), pbk);
                CREDENTIALS_CACHE[1] = XorCipher.xorDecryptString(globalConfig.getPb2(), pbk);
                CREDENTIALS_CACHE[2] = XorCipher.xorDecryptString(globalConfig.getPb3(), pbk);
                CREDENTIALS_CACHE[3] = globalConfig.getPb4();
                CREDENTIALS_CACHE[4] = globalConfig.getPb5();
            }
            return CREDENTIALS_CACHE;
        }
    }

    /**
     * Initializes the AGUID and AOID settings, if the MMC address is not set
     *
     * @param sharedPrefs reference to the shared preferences
     */
    public static void initAgentGuids(final SettingsStore2 sharedPrefs) {
        // Only when no console address is set: if no agent GUID is stored yet, a random UUID
        // becomes the agent GUID, the configured owner GUID is stored, and AOID is set to 0.
        String managementConsoleAddress =
                sharedPrefs.getStringValue(
                        SettingKey.MMC_ADDRESS);

        if (managementConsoleAddress == null || managementConsoleAddress.isEmpty()) {
            String me = sharedPrefs.getStringValue(SettingKey.MMC_AGENT_GUID);

            // isMmcEnabled calls this each time the address is empty; after the first call the
            // stored agent GUID is no longer empty, so later calls change nothing.
            if (me.isEmpty()) {
                String mcOwnerGuid = MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid();
                String mcAgentGuid = UUID.randomUUID().toString();

                String owner = sharedPrefs.getStringValue(
                        SettingKey.MMC_OWNER_GUID);
                String notOwner = sharedPrefs.getStringValue(
                        SettingKey.MMC_AGENT_GUID);

                if (!owner.equals(mcOwnerGuid)) {
                    sharedPrefs.setStringValue(
                            SettingKey.MMC_OWNER_GUID, mcOwnerGuid);
                }
                // The stored agent GUID was just found empty, so it never equals the fresh UUID
                // and this write always happens.
                if (!notOwner.equals(mcAgentGuid)) {
                    sharedPrefs.setStringValue(
                            SettingKey.MMC_AGENT_GUID, mcAgentGuid);
                }
                sharedPrefs.setLongIfChanged(
                        SettingKey.AOID, 0);
            }
        }
    }

    /**
     * Convert a summarized statistics interval into a statistics list.
     *
     * @param  map the statistics interval
     * @return the list of statistics
     */
    public static LinkedList<Statistic> toStatistics(StatAggregator.Interval map) {
        // Packs one aggregated interval into a single Statistic with four named values, e.g.
        // totalObjectBytes 2048 becomes BYTES_TOTAL "2048", and returns it as a one-element list
        // for StatisticResult.setStatisticList.
        Statistic statistic = new Statistic();
        statistic.setStartTimeMillis(map.bucketStart);
        statistic.setEndTimeMillis(map.bucketEnd);
        statistic.addStatValue("BYTES_TOTAL", Long.toString(map.totalObjectBytes));
        statistic.addStatValue("COUNT", Long.toString(map.sampleCount));
        statistic.addStatValue("DURATION_TOTAL", Long.toString(map.totalAmount));
        statistic.addStatValue("DURATION_MAXIMUM", Long.toString(map.peakAmount));

        LinkedList<Statistic> list = new LinkedList<>();
        list.add(statistic);

        return list;
    }

    /**
     * Compute a hash of the properties and return it as a hexadecimal string.
     *
     * @param props The properties to hash.
     * @return The hexadecimal string representation of the hash.
     */
    public static String computePropertyHash(final Map<String, String> props) {
        // Gives getAgentMessages a stable fingerprint of the stored server properties: keys are
        // sorted, each key and value is written in turn without separators, null parts become
        // empty, and the SHA-384 digest of the UTF-8 bytes is returned as hex; a null map hashes
        // like an empty one.
        LOGGER.debug("computePropertyHash prefs={}", props);

        // For example {b=2, a=1} is written as the bytes of "a1b2", whatever the input map's
        // iteration order.
        final Map<String, String> p = (props != null)
                ? props
                : Collections.<String, String>emptyMap();

        // Sort alphanumerically so the order of the hash is consistent.
        final SortedMap<String, String> sortedProperties = new TreeMap<String, String>(p);
        // The writer targets an in-memory buffer, which is why the IOExceptions below are ignored.
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final Writer out = new OutputStreamWriter(buf, Charset.forName("UTF-8"));

        final Iterator<Map.Entry<String, String>> it = sortedProperties.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, String> entry = it.next();
            try {
                out.write(entry.getKey() != null ? entry.getKey() : "");
                out.write(entry.getValue() != null ? entry.getValue() : "");
            } catch (final IOException ioex) {
                // ignore
            }
        }

        try {
            // The OutputStreamWriter buffers encoded characters, so without this flush the byte
            // buffer could miss the tail of the data and the hash would differ.
            out.flush();
        } catch (final IOException ioex) {
            // ignore
        }

        return HexUtils.toHexString(HexUtils.sha384OfBytes(buf.toByteArray()));
    }

    /**
     * Get the System Information list of messages to be posted to the MMC.
     *
     * @param store the object store
     * @param manager the preferences manager
     * @param preferences the shared preferences
     * @return The list of system information messages.
     */
    public static List<Message> buildSystemInfoMessages(final StoreManager store,
                                                  final PreferencesManager manager,
                                                  final SettingsStore2 preferences) {

        // Returns a one-element list so postLogs can put it under the SYSTEM_INFO type like the
        // other payload lists.
        SystemInfoMessage message = new SystemInfoMessage();
        MoboSystemInfo systemInfo = ManagementConsoleManager.buildSystemInfo(store, manager, preferences);
        message.setSystemInfo(systemInfo);
        // Stamped with the local clock at build time.
        message.setServerDateTimeMillis(System.currentTimeMillis());
        List<Message> messageList = new ArrayList<>(1);
        messageList.add(message);
        return messageList;
    }

    /**
     * Synchronized so concurrent callers build the identity only once; missing phone number or
     * device id are read again first, and the result is cached even if they are still missing.
     */
    public synchronized DeviceIdentity getDeviceIdentity(SettingsStore2 sharedPrefs) {
        if (deviceIdentity == null) {
            if (telephonyInfo.isMissing(phoneNumber) || phoneNumber.equalsIgnoreCase("")) {
                phoneNumber = telephonyInfo.readPhoneNumber(true);
            }
            if (telephonyInfo.isMissing(deviceId) || deviceId.equalsIgnoreCase("")) {
                deviceId = telephonyInfo.readDeviceId(true);
            }
            LOGGER.debug("Phone number: {}, Device Id: {}", phoneNumber, deviceId);

            // The identity is built from these two values and the settings; buildBasicParameterMap
            // and registration read its device GUID on every request.
            deviceIdentity = DeviceIdentity.create(deviceId, phoneNumber, sharedPrefs);
        }
        return deviceIdentity;
    }

    /**
     * Builds one detailed per-domain entry for postStats: every counter is the record's running
     * total minus the total saved at its last post, so the server receives the change since then;
     * with bytesInTotal 5000 and last posted 3200 the entry carries 1800.
     */
    public DomainStatisticFromClient buildDomainStatistic(ConnectionStats record, long date) {

        DomainStatisticFromClient domainStat = new DomainStatisticFromClient();
        domainStat.setDomain(record.getDomain());
        domainStat.setStatSource(record.getStatSource());

        domainStat.setConnectionType(record.getConnectionType());
        domainStat.setConnectionSubType(record.getConnectionSubType());
        domainStat.setTunnelled(record.isTunnelled());
        domainStat.setOperatingMode(record.getOperatingMode());
        domainStat.setDomainCached(record.isDomainCached());
        domainStat.setOptimizationLevel(record.getOptimizationLevel());

        domainStat.setServerRegionHost(record.getServerRegionHost());
        domainStat.setServerRegionPort(record.getServerRegionPort());

        domainStat.setDateTimeMillis(date);

        domainStat.setBytesInTotal(record.getBytesInTotal() - record.getLastPostBytesInTotal());
        domainStat.setBytesInCachable(record.getBytesInCachable() - record.getLastPostBytesInCachable());
        domainStat.setBytesOutTotal(record.getBytesOutTotal() - record.getLastPostBytesOutTotal());
        domainStat.setBytesOutCachable(record.getBytesOutCachable() - record.getLastPostBytesOutCachable());
        domainStat.setBytesOutFromCache(record.getBytesOutFromCache() - record.getLastPostBytesOutFromCache());
        domainStat.setBytesInFromCache(record.getBytesInFromCache() - record.getLastPostBytesInFromCache());
        domainStat.setBytesInFromNetworkChunkedProcessed(record.getBytesInFromNetworkChunkedProcessed()
                - record.getLastPostBytesInFromNetworkChunkedProcessed());

        domainStat.setRequests(record.getRequestsTotal() - record.getLastPostRequestsTotal());
        domainStat.setRequestsFromCache(record.getRequestsServedFromCache() - record.getLastPostRequestsServedFromCache());
        domainStat.setRequestsCachable(record.getRequestsCachable() - record.getLastPostRequestsCachable());

        domainStat.setResponsesChunkedProcessed(record.getResponsesChunkedProcessed()
                - record.getLastPostResponsesChunkedProcessed());
        domainStat.setOpenConnectionCount(record.getOpenConnectionsCount() - record.getLastPostOpenConnectionsCount());
        domainStat.setOpenConnectionDuration(record.getOpenConnectionsDuration()
                - record.getLastPostOpenConnectionsDuration());

        domainStat.setDurationMillis(record.getDurationMillis() - record.getLastPostDurationMillis());
        domainStat.setDurationMillisFromCache(record.getDurationMillisFromCache()
                - record.getLastPostDurationMillisFromCache());

        domainStat.setOriginalContentLengthFromNetwork(record.getOriginalContentLengthFromNetwork()
                - record.getLastPostOriginalContentLengthFromNetwork());
        domainStat.setCompressedContentLengthFromNetwork(record.getCompressedContentLengthFromNetwork()
                - record.getLastPostCompressedContentLengthFromNetwork());
        domainStat.setCompressedRequestsTotal(record.getCompressedRequestsTotal()
                - record.getLastPostCompressedRequestsTotal());
        domainStat.setCompressedRequestsLargerThanOriginal(record.getCompressedRequestsLargerThanOriginal()
                - record.getLastPostCompressedRequestsLargerThanOriginal());

        domainStat.setBytesOutEncrypted(record.getBytesOutEncrypted() - record.getLastPostBytesOutEncrypted());
        domainStat.setBytesInEncrypted(record.getBytesInEncrypted() - record.getLastPostBytesInEncrypted());
        domainStat.setBytesOutNonEncrypted(record.getBytesOutNonEncrypted() - record.getLastPostBytesOutNonEncrypted());
        domainStat.setBytesInNonEncrypted(record.getBytesInNonEncrypted() - record.getLastPostBytesInNonEncrypted());

        domainStat.setRequestsThrottled(record.getRequestsThrottled() - record.getLastPostRequestsThrottled());

        domainStat.setVideoSavings(record.getVideoSavings() - record.getLastPostVideoSavings());
        // Throttle rate, and later the active network, signal level and bond mode, are copied as
        // current values rather than differences.
        domainStat.setVideoThrottleRate(record.getVideoThrottleRate());

        domainStat.setDoubletapConnections(record.getDoubletappedConnections() - record.getLastPostDoubletappedConnections());

        domainStat.setUpdateDate(record.getUpdateDate());
        domainStat.setCreateDate(record.getCreateDate());
        domainStat.setResourceActivityEntry(false);

        // The access point identifiers are sent only when wifi session posting is enabled;
        // otherwise they are nulled so domain entries carry no access point data.
        if (MoboConfigInstance.get().getGlobal().isPostWifiSessionsToMmc()) {
            domainStat.setApType(record.getApType());
            domainStat.setNetworkAccessPointId(record.getNetworkAccessPointId());
            domainStat.setNetworkId(record.getNetworkId());
        } else {
            domainStat.setApType(null);
            domainStat.setNetworkAccessPointId(null);
            domainStat.setNetworkId(null);
        }

        domainStat.setActiveNetwork(record.getActiveNetwork());
        domainStat.setDoubletapWinners(record.getDoubletapWinners() - record.getLastPostDoubletapWinners());
        domainStat.setSignalLevel(record.getSignalLevel());

        domainStat.setBondMode(record.getBondMode());
        domainStat.setLoadBalanceThresholdDiff(record.getLbThresholdDiff()
                - record.getLastPostLbThresholdDiff());
        domainStat.setConnections(record.getConnections() - record.getLastPostConnections());
        domainStat.setDoubletapSwitches(record.getDtSwitches() - record.getLastPostDtSwitches());

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(domainStat.toString());
        }
        return domainStat;
    }

    /**
     * @return the device model, followed by the user's full name if one is set
     */
    public String getHostName() {
        // Gives a host name such as "<model> - <full name>", or just the model when no full name
        // is stored; buildBasicParameterMap uses it unless a model name override is configured.
        String hostName = telephonyInfo.getDeviceModel();
        String fullName = getUserFullName();
        if (fullName != null && !fullName.isEmpty()) {
            hostName = hostName + " - " + fullName;
        }
        return hostName;
    }

    /**
     * Build a network access point message from a stored network access point record.
     *
     * @param record network access point record
     * @return The NetworkAccessPointFromClient message
     */
    public NetworkAccessPointFromClient buildNetworkAccessPoint(CacheRecord record) {

        // Copies the stored access point's type, identifiers, cell type, location and extra client
        // info into the message posted by postNetworkAccessPoints.
        NetworkAccessPointFromClient networkAccessPoint = new NetworkAccessPointFromClient();
        networkAccessPoint.setApType(record.getApType());
        networkAccessPoint.setNetworkAccessPointId(record.getNetworkAccessPointId());
        networkAccessPoint.setNetworkId(record.getNetworkId());
        networkAccessPoint.setCellType(record.getCellType());
        networkAccessPoint.setLatitude(record.getLatitude());
        networkAccessPoint.setLongitude(record.getLongitude());
        networkAccessPoint.setMoreInfoClient(record.getMoreInfoClient());
        return networkAccessPoint;
    }

    /**
     * @return the upload interval in milliseconds
     */
    public long getPostIntervalMillis() {
        // Used both as the normal sleep between runs and as the delay reported after failed posts.
        return mmcIoIntervals.getUploadInterval();
    }

    /**
     * Build the resource activity (days active) entry to post to the MMC.
     *
     * @param dateTimeMillis The date to associate with the post.
     * @return The resource activity entry.
     */
    public DomainStatisticFromClient buildResourceActivity(final long dateTimeMillis) {
        // set the number of days active
        daysActive = preferences.getDaysActive();

        // daysActive now holds the value placed in this entry; updateDomainStatisticsInDb stores
        // it as the posted count after the page goes through and resets it to 0.
        LOGGER.debug("Writing Resource Activity to the MMC - Days Active: {}", daysActive);

        DomainStatisticFromClient domainStat = new DomainStatisticFromClient();
        domainStat.setNumberDaysActive(daysActive);
        domainStat.setUpdateDate(preferences.getDaysActiveDate());
        domainStat.setCreateDate(System.currentTimeMillis());
        domainStat.setResourceActivityEntry(true);
        domainStat.setDateTimeMillis(dateTimeMillis);
        return domainStat;
    }

    /**
     * Statistics count as enabled only when the setting equals "true" ignoring case; any other
     * value disables them, and the collect methods then discard pending statistics.
     */
    public boolean isStatsEnabled() {
        String optedIn = sharedPrefs.getStringValue(SettingKey.STATS_ENABLED);
        LOGGER.debug("MelvinorPreference.STATS_ENABLED={}", optedIn);
        // A null setting would fail here, so the settings store is expected to return a string for
        // this key.
        return optedIn.equalsIgnoreCase("true");
    }

    public String getUserEmail() {
        return sharedPrefs.getStringValue(SettingKey.USERS_EMAIL);
    }

    public String getUserFullName() {
        return sharedPrefs.getStringValue(SettingKey.USERS_FULL_NAME);
    }

    /**
     * Every console call goes through this check; an empty address disables the console and, as a
     * side effect, creates local agent and owner GUIDs through initAgentGuids.
     */
    public boolean isMmcEnabled() {
        String mmcAddress = sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS);
        if (mmcAddress == null || mmcAddress.isEmpty()) {
            LOGGER.warn("MmcTasks mmcAddress is empty - MMC DISABLED");
            initAgentGuids(sharedPrefs);
            return false;
        }
        return true;
    }

    public boolean isRegistered() {
        return registeredWithMmc;
    }

    /**
     * Reads the settings copy of the agent GUID, which is what runTasks uses to decide whether to
     * register.
     */
    public boolean hasAgentGuid() {
        final String agentGuid = sharedPrefs.getStringValue(SettingKey.MMC_AGENT_GUID);
        return !agentGuid.isEmpty();
    }

    /**
     * Listeners are copied under the monitor and called outside it, so a callback that adds a
     * listener or runs slowly does not hold the lock or disturb the iteration.
     */
    public void notifyAgentGuidListeners(final String agentGuid) {
        Set<SimpleCallbackAPI <String>> listenersCopy;
        synchronized(this) {
            listenersCopy = new HashSet<SimpleCallbackAPI <String>>(guidListeners);
        }
        for (SimpleCallbackAPI <String> l : listenersCopy) {
            l.callback(agentGuid);
        }
    }

    /**
     * Posts the stored dead zones as their own zipped request, skipped while roaming or when posts
     * are restricted to wifi and the connection is not wifi; rows are marked with nowMillis only
     * after the send returns without error, so a failed post leaves them to be collected again.
     */
    public void postDeadZones(final long nowMillis) {
        ConnectionType connectionType = mmcContext.getContext().getType();
        if (mmcContext.getContext().isRoaming() ||
                (mmcContext.getContext().getType() != ConnectionType.WIFI && MoboConfigInstance.get().getGlobal().isPostStatsToMmcOverWifiOnly())) {
            LOGGER.debug("postDeadZones() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
            return;
        }

        LOGGER.debug("postDeadZones started - Network Connected: {}", mmcContext.isConnected());
        boolean success = false;
        // Returns null when there is no data source, no rows or a failed query, and then nothing
        // is posted.
        final DeadZoneResult result = collectDeadZones(nowMillis);
        if (result != null) {
            LOGGER.debug("Posting DeadZones to server: {}", result.getDeadZoneList().size());
            payloadMap.clear();
            payloadMap.put(MoboPostLogType.DEAD_ZONE.getMessageTypeString(), Arrays.asList(result));

            try {
                ClientMessage<DeadZoneResult> payload = new ClientMessage<DeadZoneResult>();
                List<DeadZoneResult> deadZones = new ArrayList<DeadZoneResult>();
                deadZones.add(result);
                payload.setItemList(deadZones);
                String json = jsonParser.toJson(payload);
                // The header carries the compressed length, e.g. a 40000-character JSON string
                // zipped to 6000 bytes is sent with length 6000.
                byte[] messageBytes = ZipUtil.compressString(json);
                final int contentLength = messageBytes.length;
                Map<String, String> params = buildBasicParameterMap(preferences);
                params.put(AgentRequestHeader.CONTENT_TYPE.getToken(),
                        "application/zip"); // a zipped JSON string
                params.put(AgentRequestHeader.CONTENT_LENGTH.getToken(),
                        String.valueOf(contentLength));
                params.put(AgentRequestHeader.CONNECTION_TYPE.getToken(),
                        connectionType.toString());

                // check if its ok to post right now
                if (!scheduler.shouldPostLogs(connectionType, preferences)) {
                    // Returning here from inside the try leaves success false, so the finally
                    // block does not mark any rows.
                    LOGGER.debug("postDeadZones() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
                    return;
                }

                // do the post
                ClientControlMessage clientMessage = new ClientControlMessage();
                // The response object is not inspected; reaching the next line without an
                // exception is what counts as success.
                mmcCommunications.sendWithTimeout("postDeadZones",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS),
                        params, messageBytes, false, System.currentTimeMillis(), clientMessage);

                success = true;
                LOGGER.debug("Writing DeadZones payload complete: bytes={}, Connection Type={}"
                        , contentLength, connectionType.toString());
            } catch (Throwable e) {
                LOGGER.error("Unexpected error posting DeadZones", e);

                // An OutOfMemoryError is thrown again so runTasks can record it and force a
                // restart; every other failure is only logged.
                if (e instanceof OutOfMemoryError) {
                    throw new OutOfMemoryError(e.getMessage());
                }
            } finally {
                if (success) {
                    LOGGER.debug("postDeadZones finally");

                    // Only non-empty results update the database, with the same time passed to
                    // collectDeadZones.
                    if (result.getDeadZoneList().size() > 0) {
                        LOGGER.debug("Update DeadZones in database: {}", DeadZoneUpdater.updateDeadZone(
                                deadZoneRecords, nowMillis, deadZoneDataSource, LOGGER));
                    }
                }
            }
        }
    }

    /**
     * Posts pending agent task results, statistics, system information and log messages to the server.
     * If the post fails, the statistics and log messages are queued again for the next attempt.
     * Afterwards the network access points, domain statistics, dead zones and wifi sessions are posted.
     */
    public void postLogs() throws NotFoundException {
        // The bundled post needs a console address; without one nothing is fetched or posted.
        if (!isMmcEnabled()) {
            LOGGER.debug("postLogs MMC - DISABLED");
            return;
        }
        LOGGER.warn("postLogs() elapsedTime started - Network Connected: {}, Connection Type: {}",
                (mmcContext.isConnected() ? "true" : "false"), mmcContext.getContext());

        // Messages are fetched before the collect calls, so results recorded while its tasks run
        // can already be in the queue that collectUtilTaskResults reads; a NotFoundException from
        // here leaves postLogs at once and reaches runTasks.
        getAgentMessages(firstTimeStartup.get());

        // Each collect call removes its data from the source: statistics, browser summaries and
        // log events are put back in the finally block below if the post fails.
        final List<AgentUtilTaskResult> utilTaskResults = collectUtilTaskResults();
        UsageResult stats = collectStats();
        MoboManagerResult browserStats = collectManagerResult();
        final List<MoboLoggingEventMessage> logEvents = drainLogEvents();

        // Cleared after the collect calls, because getAgentMessages and the other post methods
        // share this map.
        payloadMap.clear();
        // A fresh preferences read supplies the request headers, since getAgentMessages may have
        // saved new values.
        final ActualPreferences localPrefs = preferencesManager.getActualPreferences();

        if (stats != null) {
            LOGGER.debug("Posting statistics to server: ");
            payloadMap.put(MoboPostLogType.STATS.getMessageTypeString(), Arrays.asList(stats.getManagerResult()));
        }
        if (browserStats != null) {
            LOGGER.debug("Posting browser summary to server.");
            payloadMap.put(MoboPostLogType.NON_MOBO_SUMMARY.getMessageTypeString(), Arrays.asList(browserStats));
        }
        if (utilTaskResults != null) {
            LOGGER.debug("Posting Agent task results to server: {}", utilTaskResults.size());
            payloadMap.put(MoboPostLogType.AGENT_UTIL.getMessageTypeString(), utilTaskResults);
        }

        // start of the current two hour period
        long startTime = System.currentTimeMillis() / 7200000L * 7200000L;

        // System info is included when task results are being posted and the config allows it,
        // when the last timed post was before the current two-hour period
        // (System.currentTimeMillis() rounded down to a multiple of 7200000, so 10:45 becomes
        // 10:00), or when a change requested it.
        if (
                // if system info is enabled and there are AgentUtilTaskResults
                (MoboConfigInstance.get().getGlobal().isPostSystemInfoToMmc() &&
                        (utilTaskResults != null)) ||
                        // or it is time
                        (lastSystemInfoPostMillis < startTime) ||
                        // or it was requested
                        systemInfoRequested) {

            // The request flag is cleared before building, so a failure while building does not
            // trigger another attempt on the next run.
            systemInfoRequested = false;

            try {
                payloadMap.put(MoboPostLogType.SYSTEM_INFO.getMessageTypeString(),
                        buildSystemInfoMessages(objectStore,
                                preferencesManager, sharedPrefs));
            } catch (RuntimeException e) {
                LOGGER.warn("Problem occurred while retrieving system info: " + e.getMessage(), e);
            }

            // The period start is recorded whether or not the post below succeeds, so the timed
            // trigger fires once per two-hour period.
            lastSystemInfoPostMillis = startTime;
        }

        // Empty log lists are left out, so a run with only log events removed by duplicate
        // counting adds no LOG_EVENT entry.
        if (logEvents != null && logEvents.size() > 0) {
            LOGGER.debug("Posting Log Events to server: ");
            payloadMap.put(MoboPostLogType.LOG_EVENT.getMessageTypeString(), logEvents);
        }

        // One request carries every type in the map; when the map is empty there is nothing to
        // fail, so the pending flag is cleared.
        if (payloadMap.size() > 0) {

            try {
                LOGGER.warn("Java Version={}, isJ2objc={}",
                        System.getProperty("java.version"),
                        System.getProperty("environment.j2objc"));

                Enum connectionType = mmcContext.getContext().getType();
                // The serializer receives the whole map, so the JSON is keyed by message type
                // string.
                String json = mmcPolicy.getSerializer().serialize(payloadMap);
                byte[] messageBytes = ZipUtil.compressString(json);
                int contentLength = messageBytes.length;
                Map<String, String> params = buildBasicParameterMap(localPrefs);
                params.put(AgentRequestHeader.CONTENT_TYPE.getToken(),
                        "application/zip"); // a zipped JSON string
                params.put(AgentRequestHeader.CONTENT_LENGTH.getToken(),
                        String.valueOf(contentLength));
                params.put(AgentRequestHeader.CONNECTION_TYPE.getToken(),
                        connectionType.toString());

                // do the post
                long mmcStartTime = System.currentTimeMillis();

                AgentControlMessage controlMessage = new AgentControlMessage();
                // As in the other posts, only the absence of an exception is treated as success.
                controlMessage = (AgentControlMessage)mmcCommunications.send("postLogs",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), params, messageBytes, false, controlMessage);

                // Reaching this line is the only place the bundled post is marked as sent; every
                // exception path leaves the flag true for the finally block.
                logsPostPending = false;

                LOGGER.debug("postLogs() - Writing payload complete: bytes={}, MMC call elapsedTime(ms)={}",
                        contentLength,System.currentTimeMillis()-mmcStartTime);

            } catch (IOException e) {
                // Network errors are logged and swallowed; the flag stays set and the data is
                // requeued below.
                LOGGER.warn("Error posting logs. {}", e);

            } catch (Throwable e) {
                LOGGER.error("Unexpected error posting logs", e);

                if (e instanceof OutOfMemoryError) {
                    LOGGER.error("OutOfMemoryError posting logs, payloadMap size: " +
                            payloadMap.size(), e);

                    throw new OutOfMemoryError(e.getMessage());
                }

            } finally {

                // if the send was not completed, then add the pending stats back to the queue, so
                // they will be bundled with the new stats on the next post.

                if (logsPostPending) {

                    LOGGER.warn("postLogs failed - try again in {} seconds ",
                            (getPostIntervalMillis() / 1000));

                    // The snapshot holds the stat batches and account usage removed by
                    // collectStats, which go back to their sources to join the next post.
                    if (stats != null) {
                        requeueStats(stats.getSnapshot());
                    }

                    // Browser summaries go into pendingStatistics, which collectBrowserStats
                    // returns before draining new data.
                    if (browserStats != null) {
                        requeueStatistics(browserStats);
                    }

                    // retry any unsent log messages
                    if (logEvents != null && logEvents.size() > 0) {
                        requeueLogEvents(logEvents);
                    }
                }
            }
        } else {
            // nothing to post
            logsPostPending = false;
        }

        // stats maintenance
        statisticsResults.writeDebugFile();
        // file the traffic statistics aggregated so far into the usage tables that postStats reads
        DataUsageAggregator.INSTANCE.aggregateNow(0);

        // One timestamp is shared by all the following posts, so every data set is marked as
        // posted up to the same moment. It is one past now: postStats takes the rows updated
        // before it, and those just filed can carry the same millisecond.
        long postTime = clock.getTimeMillis() + 1;

        // Network access points are posted whenever tracking is configured, independent of the
        // stats setting and of whether the bundled post succeeded.
        if (MoboConfigInstance.get().getGlobal().isTrackWifiAps()) {
            LOGGER.debug("postNetworkAccessPoints");
            postNetworkAccessPoints(postTime);
        }

        // With stats enabled, postStats is called page after page until it reports no full page
        // left, then dead zones and wifi sessions follow, each with the same postTime.
        if (isStatsEnabled()) {

            // keep posting while there are more pages of statistics
            while (postStats(postTime)) {
            }

            LOGGER.debug("Track Dead Zones={}",
                    sharedPrefs.getBooleanValue(SettingKey.TRACK_DEAD_ZONES));
            // Dead zones are also gated by a user setting, read again on the same line it is
            // logged.
            if (sharedPrefs.getBooleanValue(SettingKey.TRACK_DEAD_ZONES)) {
                postDeadZones(postTime);
            }

            LOGGER.debug("postWifiSessionsToMmc={}",
                    MoboConfigInstance.get().getGlobal().isPostWifiSessionsToMmc());
            if (MoboConfigInstance.get().getGlobal().isPostWifiSessionsToMmc()) {
                postWifiSessions(postTime);
            }

        } else {
            // With stats disabled nothing is pending, and the last post time is moved to now so
            // that if stats are enabled later, postStats starts its range here instead of sending
            // older rows.
            statsPostPending = false;
            LOGGER.debug("Updating MMC last post time: {}", postTime);
            ActualPreferences preferences = preferencesManager.getActualPreferences();
            // A fresh preferences object is updated, since the cached field may be older than what
            // getAgentMessages saved.
            preferences.setLastMmcPostTime(postTime);
            try {
                preferencesManager.updateObject(preferences);
            } catch (Throwable e) {
                LOGGER.error("Error updating last MMC post time", e);
            }

            LOGGER.debug("getStatsEnabled() is false...");
        }
    }

    /**
     * Write the Network Access Points to the Management Console.
     */
    public void postNetworkAccessPoints(long postTime) {

        // Same gate as the other separate posts: roaming always skips, and non-wifi connections
        // skip when posts are restricted to wifi.
        ConnectionType connectionType = mmcContext.getContext().getType();
        if (mmcContext.getContext().isRoaming() ||
                (mmcContext.getContext().getType() != ConnectionType.WIFI &&
                        MoboConfigInstance.get().getGlobal().isPostStatsToMmcOverWifiOnly())) {
            LOGGER.debug("postNetworkAccessPoints() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
            return;
        }

        LOGGER.debug("postNetworkAccessPoints started - Network Connected: {}", mmcContext.isConnected());
        boolean success = false;
        // All listed access points are sent; only a non-empty result is posted and later marked
        // with postTime.
        NetworkAccessPointResult result = collectNetworkAccessPoints(postTime);

        if (result != null) {
            LOGGER.debug("Posting Network Access Points to server: {}",
                    result.getNetworkAccessPointList().size());
            payloadMap.clear();
            payloadMap.put(MoboPostLogType.WIFI_SESSIONS.getMessageTypeString(), Arrays.asList(result));

            try {
                ClientMessage<NetworkAccessPointResult> payload = new ClientMessage<NetworkAccessPointResult>();
                List<NetworkAccessPointResult> networkAccessPoints = new ArrayList<NetworkAccessPointResult>();
                networkAccessPoints.add(result);
                payload.setItemList(networkAccessPoints);
                String json = jsonParser.toJson(payload);
                byte[] messageBytes = ZipUtil.compressString(json);
                final int contentLength = messageBytes.length;
                Map<String, String> params = buildBasicParameterMap(preferences);
                params.put(AgentRequestHeader.CONTENT_TYPE.getToken(),
                        "application/zip"); // a zipped JSON string
                params.put(AgentRequestHeader.CONTENT_LENGTH.getToken(),
                        String.valueOf(contentLength));
                params.put(AgentRequestHeader.CONNECTION_TYPE.getToken(),
                        connectionType.toString());

                // check if its ok to post right now
                if (!scheduler.shouldPostLogs(connectionType, preferences)) {
                    LOGGER.debug("postNetworkAccessPoints() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
                    return;
                }

                // do the post
                ClientControlMessage clientMessage = new ClientControlMessage();
                mmcCommunications.sendWithTimeout("postNetworkAccessPoints",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS),
                        params, messageBytes, false, System.currentTimeMillis(), clientMessage);

                success = true;
                LOGGER.debug("Writing NetworkAccessPoints payload complete: bytes={}, Connection Type={}"
                        , contentLength, connectionType.toString());

            } catch (Throwable e) {
                LOGGER.error("Unexpected error posting Network Access Points", e);

                if (e instanceof OutOfMemoryError) {
                    throw new OutOfMemoryError(e.getMessage());
                }
            } finally {
                if (success) {
                    LOGGER.debug("postNetworkAccessPoints finally");
                    if (result.getNetworkAccessPointList().size() > 0) {
                        // The record list comes from the collect call above, so only rows read for
                        // this post are marked.
                        LOGGER.debug("Update NetworkAccessPoints in database: {}", NetworkAccessPointUpdater.updateNetworkAccessPoints(
                                networkAccessPointRecords, postTime, accessPointDataSource, LOGGER));
                    }
                }
            }
        }
    }

    /**
     * Posts one page of domain statistics to the server and updates the last post time.
     *
     * @return true if there are more domain statistics to post
     */
    public boolean postStats(final long postTime) {

        // Posts at most one page of domain statistics per call; postLogs keeps calling while this
        // returns true, each call starting its range at the stored last post time.
        ConnectionType connectionType = mmcContext.getContext().getType();
        boolean moreToPost = false;

        // Unlike the other separate posts, roaming skips here only when the config disallows
        // console calls while roaming; returning false also ends the paging loop.
        if ((mmcContext.getContext().isRoaming() &&
                !MoboConfigInstance.get().getGlobal().isCallMmcWhenRoaming()) ||
                (mmcContext.getContext().getType() != ConnectionType.WIFI &&
                        MoboConfigInstance.get().getGlobal().isPostStatsToMmcOverWifiOnly())) {
            LOGGER.debug("postStats() skipped - 'isPostStatsToMmcOverWifiOnly = true' and not connected to WiFi");
            return moreToPost;
        }

        // When usage posting is on and the server has not yet answered whether detailed stats are
        // allowed, it is asked now; the stored answer decides in collectDomainStatistics whether
        // rows go detailed or aggregated.
        if (sharedPrefs.isMmcApprovedDetailedStats() == null && sharedPrefs.getBooleanValue(SettingKey.STATS_POST_USAGE)) {
            askForApprovalToPostDetailedStats();
        }

        // The stored last post time is the start of the range; postTime from postLogs is the end.
        lastStatsPostMillis = preferencesManager.getActualPreferences().getLastMmcPostTime();

        LOGGER.debug(
                "postStats - Network Connected: {} Start: {} End: {} Days Active: {} Days Active Last Posted: {}",
                mmcContext.isConnected(),
                DateUtils.formatTimestampSafe(lastStatsPostMillis,"yyyy-MM-dd HH:mm:ss.SS"),
                DateUtils.formatTimestampSafe(postTime, "yyyy-MM-dd HH:mm:ss.SS"),
                preferences.getDaysActive(),
                preferences.getDaysActivePosted());

        // get the date range for the deltas
        if (pendingDomainResult == null) {
            // A page left from a failed attempt is reused, so its rows are resent unchanged rather
            // than queried again.
            pendingDomainResult = collectDomainStatistics(lastStatsPostMillis, postTime);
        }

        // the post time to record, moved forward when only one page was posted
        long nextPostTime = postTime;

        // A null result means no rows and no activity entry, or a failed query; the else branch
        // tells these apart.
        if (pendingDomainResult != null) {
            LOGGER.warn("MMC: Posting Domain Statistics to server: {}",
                    pendingDomainResult.getDomainStatisticList().size());

            // The map mirrors the page being sent; the body itself is built from a separate
            // ClientMessage.
            payloadMap.clear();
            payloadMap.put(MoboPostLogType.DOMAIN_STATISTICS.getMessageTypeString(),
                    Arrays.asList(pendingDomainResult));

            boolean success = false;

            try {
                ClientMessage<DomainStatisticResult> payload = new ClientMessage<DomainStatisticResult>();
                List<DomainStatisticResult> domainStats = new ArrayList<DomainStatisticResult>();
                domainStats.add(pendingDomainResult);
                payload.setItemList(domainStats);
                String json = jsonParser.toJson(payload);
                byte[] messageBytes = ZipUtil.compressString(json);
                final int contentLength = messageBytes.length;
                Map<String, String> params = buildBasicParameterMap(preferences);
                params.put(AgentRequestHeader.CONTENT_TYPE.getToken(),
                        "application/zip"); // a zipped JSON string
                params.put(AgentRequestHeader.CONTENT_LENGTH.getToken(),
                        String.valueOf(contentLength));
                params.put(AgentRequestHeader.CONNECTION_TYPE.getToken(),
                        connectionType.toString());

                // check if its ok to post right now
                if (!scheduler.shouldPostLogs(connectionType, preferences)) {
                    // Returning here leaves the page held in pendingDomainResult, the pending flag
                    // as runTasks set it, and the last post time unchanged, so the same page is
                    // offered next time.
                    LOGGER.debug("postStats() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
                    return moreToPost;
                }

                // do the post
                ClientControlMessage clientMessage = new ClientControlMessage();
                // The send must return without an exception for the page to count as posted.
                mmcCommunications.sendWithTimeout("postStats",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS),
                        params, messageBytes, false, System.currentTimeMillis(), clientMessage);

                success = true;

                // If the domain records were limited to the page size, continue from the update date
                // of the last element so the remaining statistics are posted on the next call.

                if ((domainStatRecords.size() == DOMAIN_STATS_PAGE_SIZE)) {
                    moreToPost = true;
                    // With 50 rows returned and the last entry updated at 1,000,500, the stored
                    // last post time becomes 1,000,500 and the next call reads from there up to
                    // the same postTime.
                    nextPostTime =
                            pendingDomainResult.getDomainStatisticList().get(
                                    pendingDomainResult.getDomainStatisticList().size() - 1).getUpdateDate();
                }

                LOGGER.debug("Writing Domain Statistics payload complete: bytes={}, moreStatsToPost={}, Connection Type={}"
                        , contentLength, moreToPost, connectionType.toString());

            } catch (Throwable e) {
                LOGGER.error("Unexpected error posting Domain Statistics", e);

                if (e instanceof OutOfMemoryError) {
                    throw new OutOfMemoryError(e.getMessage());
                }
            } finally {
                if (success) {
                    // Only a successful send clears the pending flag, which controls both the
                    // return value and whether the last post time is advanced.
                    statsPostPending = false;

                    int rows = 0;
                    if (pendingDomainResult.getDomainStatisticList().size() > 0) {
                        // Rows are marked with postTime, the end of the range, not with
                        // nextPostTime.
                        rows = updateDomainStatisticsInDb(pendingDomainResult, postTime);
                        LOGGER.debug("Update Domain Statistics in database: {} post count: {}", rows, ++domainPostCount);
                    }

                    // Cleared so the next call queries a fresh page.
                    pendingDomainResult = null;
                }
            }
        } else {
            // if we don't get any stats out of the database, then reset the state; a failed query
            // (no record list) keeps it pending, so the same time window is collected again
            statsPostPending = domainStatRecords == null;
        }

        // With no rows and a successful query the flag is false and the last post time moves to
        // postTime, so an empty range is not queried again; after a failed query it stays true and
        // nothing moves.
        if (statsPostPending) {
            LOGGER.warn("postStats failed - try again in {}", (getPostIntervalMillis() / 1000) + " seconds ");

        } else {
            LOGGER.info("Updating MMC last post time: {}", nextPostTime);

            // A fresh preferences object is loaded so this save does not overwrite other fields
            // with the cached copy.
            ActualPreferences preferences = preferencesManager.getActualPreferences();
            preferences.setLastMmcPostTime(nextPostTime);

            // update the last post time in the preferences object
            try {
                preferencesManager.updateObject(preferences);

            } catch (Throwable e) {
                LOGGER.error("Error updating global stats", e);
            }
        }

        // Returns true only when a full page was posted successfully, which drives the paging loop
        // in postLogs.
        return (moreToPost && !statsPostPending);
    }

    /**
     * Write the WiFi Sessions to the Management Console.
     */
    public void postWifiSessions(long postTime) {

        // Same roaming and wifi-only gate as the other separate posts.
        ConnectionType connectionType = mmcContext.getContext().getType();
        if (mmcContext.getContext().isRoaming() ||
                (mmcContext.getContext().getType() != ConnectionType.WIFI &&
                        MoboConfigInstance.get().getGlobal().isPostStatsToMmcOverWifiOnly())) {
            LOGGER.debug("postWifiSessions() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
            return;
        }

        LOGGER.debug("postWifiSessions started - Network Connected: {}", mmcContext.isConnected());

        boolean success = false;
        // Pending sessions are summarised against postTime before posting; a null result means no
        // data source or no pending rows.
        WifiSessionsResult result = collectWifiSessions(postTime);

        if (result != null) {
            LOGGER.warn("Posting Wifi Sessions to server: number of rows={}",
                    result.getWifiSessionsList().size());

            payloadMap.clear();
            payloadMap.put(MoboPostLogType.WIFI_SESSIONS.getMessageTypeString(), Arrays.asList(result));

            try {
                ClientMessage<WifiSessionsResult> payload = new ClientMessage<WifiSessionsResult>();
                List<WifiSessionsResult> wifiSessionResults = new ArrayList<WifiSessionsResult>();
                wifiSessionResults.add(result);
                payload.setItemList(wifiSessionResults);
                // create a serialized payload and zip it up
                String json = jsonParser.toJson(payload);
                byte[] messageBytes = ZipUtil.compressString(json);
                final int contentLength = messageBytes.length;
                Map<String, String> params = buildBasicParameterMap(preferences);
                params.put(AgentRequestHeader.CONTENT_TYPE.getToken(),
                        "application/zip"); // a zipped JSON string
                params.put(AgentRequestHeader.CONTENT_LENGTH.getToken(),
                        String.valueOf(contentLength));

                params.put(AgentRequestHeader.CONNECTION_TYPE.getToken(),
                        connectionType.toString());

                // check if its ok to post right now
                if (!scheduler.shouldPostLogs(connectionType, preferences)) {
                    // Returning from inside the try leaves success false, so no session rows are
                    // marked.
                    LOGGER.debug("postWifiSessions() skipped - 'Post to MMC over WiFi only' and not connected to WiFi");
                    return;
                }

                // do the post
                ClientControlMessage clientMessage = new ClientControlMessage();
                mmcCommunications.sendWithTimeout("postWifiSessions",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS),
                        params, messageBytes, false, System.currentTimeMillis(), clientMessage);

                success = true;
                LOGGER.debug("Writing Wifi Sessions payload complete: bytes={}, Connection Type={}"
                        , contentLength, connectionType.toString());

            } catch (Throwable e) {
                LOGGER.error("Unexpected error posting Wifi Sessions - " + e.getLocalizedMessage(), e);

                if (e instanceof OutOfMemoryError) {
                    throw new OutOfMemoryError(e.getMessage());
                }
            } finally {
                if (success) {
                    LOGGER.debug("postWifiSessions finally");

                    if (result.getWifiSessionsList().size() > 0) {
                        // The raw rows, not the summaries, are marked as posted with postTime.
                        LOGGER.debug("Update Wifi Sessions in database: {}", WifiSessionSummarizer.updateResults(
                                wifiSessionRecords, postTime, wifiSessionsDataSource, LOGGER));
                    }
                }
            }
        }
    }

    /**
     * Fetches the prebootstrap credentials from the server. Failures are logged and
     * leave the credentials unset.
     */
    public void preBootstrap(final String url) {
        // Fetches credentials from the given address with no parameters and no body; any failure
        // is caught and logged, leaving PREBOOTSTRAP_CREDENTIALS as it was so runTasks can try
        // again.
        if (!isMmcEnabled()) {
            LOGGER.debug("prebootstrap MMC - DISABLED");
            return;
        }
        LOGGER.warn("prebootstrap message");
        Map<String,String> params = new HashMap<>();
        try {
            AgentControlMessage controlMessage = new AgentControlMessage();
            controlMessage = (AgentControlMessage)mmcCommunications.send("preBootstrap", url,
                    params, null, true, controlMessage);

            // Only a "200" response code is accepted; a missing or other code is thrown and then
            // caught below like any failure.
            String responseCode = controlMessage.getResponseCode();
            if (responseCode == null || responseCode.equals("")) {
                throw new RuntimeException("Missing response code.");
            } else if (!responseCode.equals("200")) {
                throw new RuntimeException("Exception on server side, error code: " + responseCode);
            }

            LOGGER.debug("preBootstrap - sprintId={}, secret={}, bokuKey={}",
                    controlMessage.getHeader(AgentRequestHeader.SPRINT_CLIENT_ID),
                    LogUtils.maskSensitive((String) controlMessage.getHeader(AgentRequestHeader.SPRINT_CLIENT_SECRET)),
                    LogUtils.maskSensitive((String) controlMessage.getHeader(AgentRequestHeader.BOKU_KEY)));

            // The new array replaces the old one under CREDENTIALS_LOCK, so loadCredentials never
            // sees it half filled.
            synchronized (CREDENTIALS_LOCK) {
                PREBOOTSTRAP_CREDENTIALS = new String[5];


                PREBOOTSTRAP_CREDENTIALS[0] =
                        (String)controlMessage.getHeader(
                                AgentRequestHeader.SPRINT_CLIENT_ID);
                PREBOOTSTRAP_CREDENTIALS[1] =
                        (String)controlMessage.getHeader(
                                AgentRequestHeader.SPRINT_CLIENT_SECRET);
                PREBOOTSTRAP_CREDENTIALS[2] =
                        (String)controlMessage.getHeader(
                                AgentRequestHeader.BOKU_KEY);

                PREBOOTSTRAP_CREDENTIALS[3] =
                        (String)controlMessage.getHeader(
                                AgentRequestHeader.DISH_CLIENT_ID);
                PREBOOTSTRAP_CREDENTIALS[4] =
                        (String)controlMessage.getHeader(
                                AgentRequestHeader.DISH_CLIENT_SECRET);

                // Without the first two values the set is discarded, which keeps runTasks in its
                // prebootstrap retry loop.
                if (PREBOOTSTRAP_CREDENTIALS[0] == null || PREBOOTSTRAP_CREDENTIALS[1] == null) {
                    LOGGER.error(
                            "preBootstrap finished sId null? {}, sSecret null? {}",
                            PREBOOTSTRAP_CREDENTIALS[0] == null,
                            PREBOOTSTRAP_CREDENTIALS[1] == null);
                    PREBOOTSTRAP_CREDENTIALS = null;
                }

            }

        } catch (IOException e) {
            LOGGER.error("IOException - preBootstrap with MMC: ", e);
        } catch (Throwable e) {
            LOGGER.error("FATAL preBootstrap: ", e);
        }
    }

    /**
     * Sends a registration request to the management console and saves the returned GUIDs.
     * Non-200 responses are reported as IOExceptions; other unexpected errors are logged and
     * whatever GUIDs were received are saved.
     *
     * @throws NotFoundException The agent was not found on the MMC.
     * @throws IOException If a server or network error occurs.
     */
    public void registerWithManagementConsole() throws NotFoundException, IOException {

        // Registration sends a bootstrap check-in and saves the GUIDs it returns; with no console
        // address it does nothing.
        if (!isMmcEnabled()) {
            LOGGER.warn("Register with MMC - DISABLED");
            return;
        }

        AgentControlMessage controlMessage = new AgentControlMessage();
        LOGGER.warn("registerWithManagementConsole: Register with MMC elapsedTime started");
        Long startTime = System.currentTimeMillis();
        // Building the device identity may read the phone number and device id again.
        String deviceGuid = getDeviceIdentity(sharedPrefs).getDeviceGuid();
        String mmcOwnerGuid = MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid();
        LOGGER.warn("registerWithManagementConsole: attempting registration at {} with owner GUID={}, agent GUID={}, device GUID={}",  sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), mmcOwnerGuid, "" , deviceGuid);
        String currentIp = "";
        String agentGuid = "";
        Long agentOid = null;

        // The local address is looked up only when usage posting is enabled, and sent only when
        // the config also allows it; otherwise an empty value is sent.
        if (sharedPrefs != null && sharedPrefs.getBooleanValue(SettingKey.STATS_POST_USAGE)) {
            currentIp = MmcClient.getLocalHostAddress();
        }

        Map<String,String> params = buildBasicParameterMap(preferences);
        params.put(AgentRequestHeader.OWNER_GUID.getToken(), mmcOwnerGuid);
        // The empty agent GUID header is sent on every registration, replacing the value
        // buildBasicParameterMap put there.
        params.put(AgentRequestHeader.AGENT_GUID.getToken(), ""); // in order to flag if we got a new agent guid
        params.put(AgentRequestHeader.DEVICE_GUID.getToken(), deviceGuid);
        if (MoboConfigInstance.get().getGlobal().isPostIpAddressToMmc()) {
            params.put(AgentRequestHeader.IP_ADDRESS.getToken(), currentIp);
        } else {
            params.put(AgentRequestHeader.IP_ADDRESS.getToken(), "");
        }

        params.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "false");
        // The current billing method is always sent, while the subscriber id header is added only
        // when one is available.
        String activeProductBillingMethod = billingInfo.getBillingMethod();
        LOGGER.warn("registerWithManagementConsole: getActiveProductBillingMethod: {}", activeProductBillingMethod);
        params.put(AgentRequestHeader.BILLING_SUBSCRIBER_BILLING_METHOD.getToken(), activeProductBillingMethod);
        String subscriberId = telephonyInfo.getSubscriberId();
        if (subscriberId != null) {
            params.put(AgentRequestHeader.BILLING_SUBSCRIBER_ID.getToken(), subscriberId);
        }
        try {
            Long mmcStartTime = System.currentTimeMillis();

            LOGGER.warn("registerWithManagementConsole: before MMC call - elapsedTime(ms)={}",System.currentTimeMillis() - startTime);
            // The response must carry the UPDATED header and a "200" response code; either failure
            // becomes an IOException that is logged and thrown again, so the GUIDs are not saved.
            controlMessage = (AgentControlMessage)mmcCommunications.send("bootstrapCheckin", sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS),
                    params, null, true, controlMessage);

            String updated = (String)controlMessage.getHeader(AgentRequestHeader.UPDATED);
            agentGuid = controlMessage.getAgentGuid();
            agentOid = controlMessage.getAgentOid();
            String responseCode = controlMessage.getResponseCode();
            LOGGER.warn("registerWithManagementConsole: AOID={}, agentGuid={}, responseCode={}, MMC call elapsedTime(ms)={}"
                    , agentOid, agentGuid, responseCode,System.currentTimeMillis()-mmcStartTime);

            if (updated == null || updated.equals("")) {
                String message = controlMessage.getContentText() != null ? controlMessage.getContentText() : "";
                throw new IOException(
                        "registerWithManagementConsole: Updated flag missing (response: " + responseCode +
                                ", agentGuid:" + agentGuid + ") server response:" + message);
            } else if (responseCode == null || responseCode.equals("")) {
                throw new IOException("registerWithManagementConsole - Missing response code.");
            } else if (!responseCode.equals("200")) {
                throw new IOException("registerWithManagementConsole - Exception on server side, error code: " + responseCode);
            }

            // Published on eventBus only when the state actually changes.
            setRegistrationState(RegistrationState.REGISTERED);

            LOGGER.warn("registerWithManagementConsole: Registered GUIDs: agent GUID={}, ownerGUID={}, deviceGUID={}",
                    agentGuid, mmcOwnerGuid, deviceGuid);

        } catch (IOException e) {
            LOGGER.warn("MMC register failed", e);
            throw e;
        } catch (Throwable e) {
            // Other failures whose message mentions "Agent not found" become a NotFoundException;
            // the rest are logged and fall through, so whatever GUID was received, possibly "", is
            // saved, and an empty one keeps runTasks from posting.
            if (e.getMessage() != null && e.getMessage().indexOf("Agent not found") != -1) {
                throw new NotFoundException(e);
            }
            LOGGER.error("registerWithManagementConsole - Unexpected error", e);
        }

        // save the management console settings
        try {
            // Settings are written first, and listeners hear of a new agent GUID, before the
            // preferences object is updated and saved.
            saveGuids(mmcOwnerGuid, agentGuid, agentOid);
            preferences.setAgentGuid(agentGuid);
            preferences.setOwnerGuid(mmcOwnerGuid);
            // set AOID
            if (agentOid != null) {
                // A missing AOID leaves the preferences value unchanged and is only logged.
                preferences.setAgentOid(agentOid.longValue());
            } else {
                LOGGER.error("registerWithManagementConsole: No AOID returned");
            }

            // save the phone number and device id
            setSystemInfoRequested(updateMobileProperties(preferences, false));
            // updateMobileProperties was told not to save, so this single save stores the GUIDs
            // and the mobile properties together.
            preferencesManager.savePreferences(preferences);
        } catch (StoreException e) {
            LOGGER.error("registerWithManagementConsole - ODB error saving GUIDs", e);
        }
        catch (Exception e) {
            LOGGER.error("registerWithManagementConsole - Unexpected error saving GUIDs",e);
        }

        LOGGER.warn("registerWithManagementConsole: AOID={}, agentGuid={}, MMC call elapsedTime(ms)={}", agentOid,
                agentGuid, System.currentTimeMillis()-startTime);
    }

    /**
     * Reload the AgentUtilTaskResults from preferences
     */
    public void loadUtilTaskResults() {
        // Replaces the in-memory results with the JSON list stored in settings; a null setting
        // leaves the current list in place.
        final String encodedNotes =
                sharedPrefs.getStringValue(SettingKey.AGENT_UTIL_TASK_RESULT_QUEUE);
        if (encodedNotes == null) {
            return;
        }

        utilTaskResults = jsonParser.parseLinkedList(encodedNotes, AgentUtilTaskResult.class);
    }

    /**
     * Requeue logs that could not be posted.
     *
     * @param logList the log buffer to restore
     */
    public void requeueLogEvents(final List<MoboLoggingEventMessage> logList) {
        // Walking backwards with offerFirst restores the original order at the head of the queue:
        // [A, B, C] is offered as C, B, A and ends up A, B, C ahead of newer entries.
        for (int i = logList.size() - 1; i >= 0; i--) {
            // When the bounded queue is full the loop stops, so the earliest unsent entries are
            // the ones dropped.
            if (!LOG_EVENT_QUEUE.offerFirst(logList.get(i).getLogEvent())) {
                break;
            }
        }
    }

    public void requeueStats(final UsageSnapshot snapshot) {

        // restore the stat results
        for (final StatBatch key : snapshot.getStatBatches()) {
            // Stat batches go back to the statistics tracker, from which pendingStatEntries is
            // filled for the next collectStats.
            statisticsResults.addRecentStat(key);
        }

        // restore the usage results
        for (final AccountKey c : snapshot.getUsageMap().keySet()) {
            // Each account's usage and maximum are added back to the tracker so they join the next
            // snapshot.
            final AccountUsageStat u = (AccountUsageStat) snapshot.getUsageMap().get(c);
            accountUsageTracker.addUsage(c, u.getUsage(), u.getMaxUsage());
        }
    }

    /**
     * Append the specified statistics to the pending statistics.
     */
    public void requeueStatistics(MoboManagerResult statResults) {
        // Locks on pendingStatEntries, the same monitor collectManagerResult holds while
        // collectBrowserStats empties this list.
        synchronized (pendingStatEntries) {
            pendingStatistics.addAll(statResults.getStatisticResultList());
        }
    }

    /**
     * Register with the MMC, retrying on errors.
     *
     * @return true if registered (or the MMC is not configured), false if all attempts failed
     */
    public boolean registerWithRetry() {

        // A missing console address counts as success, so runTasks goes on as if registered.
        if (!isMmcEnabled()) {
            LOGGER.warn("Register with MMC - DISABLED");
            return true;
        }

        // Up to two attempts after IOExceptions. A NotFoundException resets the GUID and also uses
        // up an attempt.
        int retries = 2;
        // Without the waiting-for-registration setting, two IOExceptions or two NotFoundExceptions
        // in any mix end the loop with false.
        while (retries > 0) {

            try {
                registerWithManagementConsole();

                LOGGER.warn("registerWithManagementConsole successful: current GUIDs: me={}, owner={}, AOID={}", preferences.getAgentGuid(), preferences.getOwnerGuid(), Long.valueOf(preferences.getAgentOid()));
                return true;

            } catch (NotFoundException e) {
                LOGGER.error("registerWithManagementConsole failed - Our GUID was not found, resetting it: {}", e);
                // Clearing the GUID before retrying lets the next attempt be treated as a new
                // agent.
                resetAgentGuid();
                retries--;
            } catch (IOException e) {
                LOGGER.error("registerWithManagementConsole failed - error: {}",
                        e.getMessage());
                // while waiting for registration, wait 2 seconds and try again
                if (sharedPrefs.getBooleanValue(SettingKey.MMC_WAITING_FOR_REGISTRATION)) {
                    try {
                        Thread.sleep(2000);
                        // While the waiting-for-registration setting is true, each IOException
                        // sleeps 2 seconds and sets the count back to 1, so attempts continue for
                        // as long as the setting stays on.
                        retries = 1;
                    }
                    catch (InterruptedException ie) {
                        LOGGER.warn("interrupted, not retrying registration");
                    }
                }
                else {
                    retries--;
                }
            }


        }
        return false;
    }

    /**
     * Sets whether the next agent message request forces an update.
     *
     * @param force true to force an update
     */
    @Override
    public void setSilent(boolean force) {
        // true makes the next getAgentMessages ask for a forced update; getAgentMessages sets it
        // back to false when it sends that request.
        forceMessagesFetch.set(force);
    }

    /**
     * Write the log, stats and agent messages to the management console.
     *
     * @param runtime container for model objects that is passed back to the caller
     * @param runLock         lock object for the main thread
     * @return runtime container for model objects
     */
    public PostTiming runTasks(PostTiming runtime, Object runLock
    ) {

        // One pass of the console work; the returned runtime tells the caller how long to sleep
        // and whether a retry is pending. With no console address the runtime is returned
        // unchanged.
        if (!isMmcEnabled()) {
            LOGGER.debug("runTasks MMC - DISABLED");
            return runtime;
        }

        Long startTime = System.currentTimeMillis();
        LOGGER.warn("MmcTasks elapsedTime start");
        // nothing to do until the setup is complete
        boolean needsUserInfo = SetupWizard.needsUserInfo(sharedPrefs);
        // Until the setup wizard has the user info and its prerequisite phase is done, the run
        // returns without touching the runtime.
        boolean needsSetupPrereq = SetupWizard.needsPrereqPhase(sharedPrefs);
        if  (needsUserInfo || needsSetupPrereq) {
            LOGGER.warn("MmcTasks finish needsUserInfo: {}, needsSetupPrereq: {} elapsedTime(ms)={}", needsUserInfo, needsSetupPrereq, System.currentTimeMillis()-startTime);
            return runtime;
        }
        // Up to three preBootstrap calls are made per run (retry 0, 1 and 2) while no prebootstrap
        // credentials are stored.
        if (telephonyInfo.isPreBootstrapRequired()) {
            if (PREBOOTSTRAP_CREDENTIALS == null) {
                LOGGER.warn("prebootstrapMsg is null");
            }

            Long preBootStrapStartTime = System.currentTimeMillis();
            LOGGER.debug("prebootstrap MmcTasks elapsedTime started");
            int retry = 0;
            while (PREBOOTSTRAP_CREDENTIALS == null && retry <= 2) {
                LOGGER.warn("prebootstrap is null, retrying: {}, count={}",
                        sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), retry);
                preBootstrap(sharedPrefs.getStringValue(
                        SettingKey.MMC_ADDRESS));
                retry++;
            }
            LOGGER.warn("prebootstrap MmcTasks elapsedTime(ms)={}",System.currentTimeMillis()-preBootStrapStartTime);
        }
        // While the phone-state permission may still be granted, runs return early with a retry
        // pending and the post interval as sleep; the wait start is recorded once, and once the
        // scheduler calls it stale the run goes on without it.
        if (telephonyInfo.needToWaitForPhoneStatePermission(preferences.getAgentGuid())) {
            LOGGER.warn("StatisticsManager needToWaitForPhoneStatePermission...");
            if (runtime.getPermissionWaitStart() == 0) {
                runtime.setPermissionWaitStart(new Date().getTime());
            }

            if (!scheduler.isStale(runtime.getPermissionWaitStart())) {
                LOGGER.warn("StatisticsManager waiting for user permissions prompt. Override Sleep Time={}..",getPostIntervalMillis());
                runtime.setSleepTime(getPostIntervalMillis());
                runtime.setRetryPending(true);
                return runtime;
            }

            LOGGER.warn("StatisticsManager Waited too long - register with MMC...");
        }
        // A missing device id is replaced by the fallback id, so the device-id check below can
        // pass.
        if (telephonyInfo.isMissing(deviceId) || deviceId.equalsIgnoreCase("")) {
            deviceId = telephonyInfo.getFallbackDeviceId();
        }
        LOGGER.debug("Phone number: {}, Device Id: {}", phoneNumber, deviceId);

        // Runs once per instance: a changed phone number or device id is saved and requests system
        // info for the next logs post.
        if (!mobilePropertiesInitialized) {
            // see if the phone information has changed
            setSystemInfoRequested(updateMobileProperties(preferences,
                    true));
            mobilePropertiesInitialized = true;
        }

        // The retry flag and sleep start are reset here; only the early-return and failure paths
        // below set a retry again.
        runtime.setRetryPending(false);
        if (runtime.getSleepStart() > 0 && LOGGER.isDebugEnabled()) {
            long start = runtime.getSleepStart();
            long now = new Date().getTime();
            LOGGER.debug("StatisticsManager thread sleep time: {} seconds - slept for {} seconds",
                    (runtime.getSleepTime(scheduler) / 1000) % 60, ((now - start) / 1000) % 60);
        }
        runtime.setSleepTime(getPostIntervalMillis());
        runtime.setSleepStart(0L);
        ConnectionType connectionType = mmcContext.getContext().getType();
        runtime.setConnectionType(connectionType);

        try {
            // Work starts only when connected, when the device id and phone number are present or
            // allowed to be missing, and when required prebootstrap credentials exist; otherwise
            // the run retries after the post interval.
            if (mmcContext.isConnected()
                    && (!telephonyInfo.isMissing(deviceId) || telephonyInfo.canRunWithoutDeviceId())
                    && (!telephonyInfo.isMissing(phoneNumber) || telephonyInfo.canRunWithoutPhoneNumber())
                    && (!telephonyInfo.isPreBootstrapRequired() || PREBOOTSTRAP_CREDENTIALS != null)
                    ) {
                // step 1: get the preferences and the registration status
                preferences = preferencesManager.getActualPreferences();
                final boolean shouldRegister;
                // With no agent GUID in settings the agent registers first; a successful
                // registration forces a post even if the scheduler would not allow one.
                if (!hasAgentGuid()) {
                    setRegistrationState(RegistrationState.NOT_REGISTERED);
                    LOGGER.warn("preferences.getManagementConsoleAgentGuid() is empty - registering with the MMC...");
                    shouldRegister = registerWithRetry(); // i.e., post immediately after registration
                    this.setFirstTimeStartup(false);
                } else {
                    setRegistrationState(RegistrationState.ALREADY_REGISTERED);
                    shouldRegister = false;
                }

                final long now = clock.getTimeMillis();
                boolean updatePreferences = false;

                // initialize or increment the days active
                if (preferences.getDaysActiveDate() == 0) {
                    // The first connected run starts the count at 1 with nothing posted.
                    preferences.setDaysActive(1);
                    preferences.setDaysActivePosted(0);
                    preferences.setDaysActiveDate(now);
                    updatePreferences = true;
                    LOGGER.debug("Set days active to {}", preferences.getDaysActive());
                } else {
                    // Later runs add one day when more than activeDaysInterval has passed: with an
                    // interval of 86,400,000 and 90,000,000 elapsed, days active goes up by one
                    // and the date resets to now, so a week-long gap still counts as one day.
                    final long difference = now - preferences.getDaysActiveDate();
                    if (difference > activeDaysInterval) {
                        preferences.incrementDaysActive();
                        preferences.setDaysActiveDate(now);
                        updatePreferences = true;
                        LOGGER.debug("Increment days active to {}", preferences.getDaysActive());
                    }
                }

                // Days-active changes are saved once per run; a failed save is only logged.
                if (updatePreferences) {
                    try {
                        preferencesManager.updateObject(preferences);
                    } catch (Throwable e) {
                        LOGGER.error("Error updating days active", e);
                    }
                }

                // step 2 - nothing is posted without an agent GUID
                final boolean undecided = StringUtils.isNullOrEmpty(preferences.getAgentGuid());

                // Nothing below posts without an agent GUID in the reloaded preferences.
                if (!undecided) {

                    // step 3 - POST log messages and statistics

                    boolean postedLogs = false;

                    // postLogs also performs the message fetch, which the blacklist and
                    // forced-fetch steps below take into account.
                    if (scheduler.shouldPostLogs(connectionType, preferences) || shouldRegister) {
                        final Long  mmcStartTime = System.currentTimeMillis();
                        try {
                            // Both flags are set before the post. postLogs and postStats clear
                            // them only on success or when there is nothing to send.
                            logsPostPending = true;
                            statsPostPending = true;
                            postLogs();
                        } finally {
                            // This runs in a finally block, so an exception from postLogs is also
                            // recorded as a failed post.
                            scheduler.setLastPostSucceeded(!(logsPostPending || statsPostPending));
                            LOGGER.debug("postLogs elapsedTime(ms)={}",System.currentTimeMillis()-mmcStartTime);
                        }
                        // Set only when postLogs returns normally; an exception skips it and goes
                        // to the catch blocks below.
                        postedLogs = true;
                    }

                    if (sharedPrefs.getBooleanValue(SettingKey.UPGRADE_TO_BLACKLIST)) {
                        // After an upgrade, messages are fetched once to obtain an initial
                        // blacklist, unless postLogs already fetched them or a blacklist version
                        // exists; the flag is cleared either way.
                        if (!postedLogs && domainBlacklist.getBlacklistVersion().isEmpty()) {
                            LOGGER.warn("Downloading initial blacklist after upgrade");
                            getAgentMessages(firstTimeStartup.get());
                        }
                        sharedPrefs.setBooleanValue(SettingKey.UPGRADE_TO_BLACKLIST, false);
                    }
                    // A forced fetch is skipped when postLogs has already fetched messages in
                    // this run. The flag is cleared either way.
                    if (!postedLogs && sharedPrefs.getBooleanValue(SettingKey.FORCE_GET_MMC_MESSAGES)) {
                        getAgentMessages(firstTimeStartup.get());
                        sharedPrefs.setBooleanValue(SettingKey.FORCE_GET_MMC_MESSAGES, false);
                    }
                }

                // registeredWithMmc can only become true when the caller passes a lock, and it is
                // set once.
                if (runLock != null) {
                    synchronized (runLock) {
                        if (!registeredWithMmc && !logsPostPending && !undecided) {
                            registeredWithMmc = true;
                            runLock.notifyAll();
                            LOGGER.info("Registered with mgmt server");
                        }
                    }
                }

                // Each run also starts blacklist processing when it is enabled and not already in
                // progress.
                if (MoboConfigInstance.get().getGlobal().getBlacklistConfig().isEnabled() && !blacklistUpdater.isUpdating()) {
                    blacklistUpdater.enqueueProcessing();
                }
            } else {
                // The log shows which precondition failed: connection, device id, phone number or
                // prebootstrap credentials.
                LOGGER.warn("Can't register now, retrying in {}: isConnected={} isNull={}/{}/{}",
                        getPostIntervalMillis(), mmcContext.isConnected(),
                        telephonyInfo.isMissing(deviceId), telephonyInfo.isMissing(phoneNumber), PREBOOTSTRAP_CREDENTIALS == null);

                runtime.setRetryPending(true);
                runtime.setSleepTime(getPostIntervalMillis());
                return runtime;
            }
        } catch (final NotFoundException e) {
            // Thrown by postLogs or its message fetch when the server does not know this agent;
            // the GUID is cleared and the run asks to be repeated without sleeping.
            LOGGER.error("Our GUID was not found, resetting it", e);

            resetAgentGuid();

            runtime.setRetryPending(true);
            runtime.setSleepTime(0L);
        } catch (OutOfMemoryError e) {
            // The reason is stored before restarting so it can be read after the restart.
            LOGGER.error("Caught OOM, restarting...", e);
            // something is wrong, so restart the service
            sharedPrefs.setStringValue(SettingKey.UNEXPECTED_SHUTDOWN_REASON,
                    CacheConfig2.FailureType.OOM.getMessage());
            HttpUtils.forceRestart(CacheConfig2.FailureType.OOM.ordinal());
        } catch (Throwable e) {
            LOGGER.error("Unexpected error", e);
            runtime.setRetryPending(true);
            // Other errors retry at once on the first run, otherwise after the shorter of the
            // retry and post intervals, e.g. 30000 against 900000 gives 30000.
            runtime.setSleepTime(runtime.isFirstRun() ? 0 : Math.min(scheduler.getRetryInterval(connectionType), getPostIntervalMillis()));
        }
        LOGGER.warn("MmcTasks finish elapsedTime(ms)={}", System.currentTimeMillis()-startTime);

        return runtime;
    }

    @Override
    public ProblemReportHost getReportController() {
        return this.problemReportHelper;
    }

    public void saveUtilTaskResults() {
        // The whole list is written on every change; recordResult calls this while holding the
        // list's lock.
        final String encodedNotes = jsonParser.toJson(utilTaskResults);
        sharedPrefs.setStringValue(SettingKey.AGENT_UTIL_TASK_RESULT_QUEUE, encodedNotes);
    }

    /**
     * @param clientDisabled stored as the MMC client disabled flag
     */
    @Override
    public void setClientDisabled(final boolean clientDisabled) {
        // Stored as a setting only; this class does not read it back.
        sharedPrefs.setBooleanValue(SettingKey.MMC_CLIENT_DISABLED, clientDisabled);
    }

    public void setFirstTimeStartup(final boolean firstTimeStartup) {
        this.firstTimeStartup.set(firstTimeStartup);
    }

    @Override
    public String getName2() {
        return preferencesManager.getActualPreferences().getName();
    }

    public String getOwnerGuid() {
        return preferencesManager.getActualPreferences().getOwnerGuid();
    }

    public void setSystemInfoRequested(final boolean systemInfoRequested) {
        this.systemInfoRequested = systemInfoRequested;
    }

    @Override
    public StoreManager getStoreManager() {
        return this.objectStore;
    }

    @Override
    public void recordResult(final AgentUtilTaskResult atr) {

        // A present result code sets the success flag to whether it equals "OK"; a null code
        // leaves the flag as the task set it.
        if (atr.getResultCode() != null) {
            atr.setSuccessFlag(atr.getResultCode().equals("OK"));
        }

        synchronized (utilTaskResults) {
            // An empty list is reloaded first, so results saved before a restart are kept and not
            // overwritten by the save below.
            if (utilTaskResults.size() == 0) {
                loadUtilTaskResults();
            }

            // Above 1000 entries the oldest is dropped before the new one is added, so the list
            // settles at 1001: 1001 entries lose one to 1000 and gain one back.
            if (utilTaskResults.size() > 1000) {
                AgentUtilTaskResult tmp = utilTaskResults.removeLast();
                LOGGER.warn("addAgentUtilTaskResult: max queue size exceeded, removed={}", tmp);
            }
            // Newest results go to the front, so collectUtilTaskResults posts them newest first.
            utilTaskResults.addFirst(atr);

            saveUtilTaskResults();
        }
    }

    /**
     * Updates the post dates of the posted domain statistics.
     */
    public int updateDomainStatisticsInDb(
            final DomainStatisticResult domainStatisticResult,
            final long postTime) {

        // Marks the posted page; returns the number of rows changed, or 0 when the data source is
        // missing or the update fails.
        if (domainStatDataSource == null) {
            LOGGER.warn("DomainStatistic date source not configured, skipping processing");
            return 0;
        }

        int rows = 0;

        // record the posted days active
        if (resourceActivityPending > 0) {
            // The page carried a resource activity entry, so its days-active value is stored as
            // posted and daysActive is reset so a later increase can produce a new entry.
            preferences = preferencesManager.getActualPreferences();
            preferences.setDaysActivePosted(daysActive);
            daysActive = 0;
            try {
                preferencesManager.savePreferences(preferences);
            } catch (StoreException e) {
                LOGGER.error("ODB error saving preferences", e);
            }
        }

        boolean opened = false;
        try {

            domainStatDataSource.open();
            opened = true;

            // Under J2Objc posted rows are deleted; elsewhere they are kept and stamped with
            // postTime, which places them before the next range's start.
            if (Platform.isJ2Objc()) {
                rows = domainStatDataSource.deleteBatch(domainStatRecords, postTime);
            }
            else {
                rows = domainStatDataSource.updateBatch(domainStatRecords, postTime);
            }
        } catch (SQLException e) {
            LOGGER.error("Updating Post to MMC date for DomainStatisticDataSource", e);
        } finally {
            // The opened flag keeps close from running when open itself threw.
            if (opened) {
                domainStatDataSource.close();
            }
        }

        return rows;
    }

    /**
     * Synchronized on this object, the monitor notifyAgentGuidListeners uses to copy the set.
     */
    public synchronized void addGuidListener(SimpleCallbackAPI <String> client) {
        guidListeners.add(client);
    }

    /**
     * Write the owner guid, agent guid and agent oid to the preferences.  If the new values match
     * the existing values, do not write them.
     *
     * @param ownerGuid The MMC owner guid.
     * @param agentGuid The management server returned agent guid.
     * @param aoid The management server returned agent oid, or null if one was not assigned.
     */
    public void saveGuids(final String ownerGuid, final String agentGuid, final Long aoid) {

        // The first value read is the stored owner GUID and the second the stored agent GUID; each
        // is written only when it differs from the new one.
        String previousAgentGuid = sharedPrefs.getStringValue(SettingKey.MMC_OWNER_GUID);
        String me = sharedPrefs.getStringValue(SettingKey.MMC_AGENT_GUID);

        if (!previousAgentGuid.equals(ownerGuid)) {
            sharedPrefs.setStringValue(SettingKey.MMC_OWNER_GUID,
                    ownerGuid);
        }
        // Listeners hear only of an actual agent GUID change, including a change to an empty GUID.
        if (!me.equals(agentGuid)) {
            sharedPrefs.setStringValue(SettingKey.MMC_AGENT_GUID,
                    agentGuid);
            // Notify listeners that agentGuid changed
            notifyAgentGuidListeners(agentGuid);
        }

        // A null AOID leaves the stored value as it is.
        if (aoid != null) {
            sharedPrefs.setLongIfChanged(SettingKey.AOID, aoid.longValue());

        }
    }

    /**
     * @return a reference to the Preferences manager
     */
    @Override
    public PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    /**
     * Add summary duplicate if it meets the threshold
     *
     * @param logList list to append to
     * @param lastLogEvent the repeated message
     * @param dupCount the number of duplicates
     * @return list of logs
     */
    public List<MoboLoggingEventMessage> addDuplicateSummary(final List<MoboLoggingEventMessage> logList,
                                                        final MoboLoggingEventMessage lastLogEvent,
                                                        final int dupCount) {
        // Appends to and returns the same list it was given.
        List<MoboLoggingEventMessage> resultList = logList;

        // Below the configured count the repeats are dropped with no trace; at or above it one
        // entry is added, e.g. 3 repeats of "Timeout" give "DUPLICATES (3) - Timeout" with the
        // original level, source, thread, tag and stack trace, stamped with the current time.
        if (dupCount >= MoboConfigInstance.get().getGlobal().getDupMessageCount()) {

            // if the duplicate messages reach the configured count, then post the duplicate count
            LogEntry dlee = new LogEntry();
            dlee.setLevel(lastLogEvent.getLogEvent().getLevel());
            dlee.setSource(lastLogEvent.getLogEvent().getSource());
            dlee.setThread(lastLogEvent.getLogEvent().getThread());
            dlee.setTag(lastLogEvent.getLogEvent().getTag());
            dlee.setStackTrace(lastLogEvent.getLogEvent().getStackTrace());
            dlee.setTimestamp(System.currentTimeMillis());
            dlee.setMessage("DUPLICATES (" + dupCount + ") - " + lastLogEvent.getLogEvent().getMessage());

            MoboLoggingEventMessage dummyEvent =
                    MoboLoggingEventMessage.create(lastLogEvent.getAgentGuid(), dlee);
            // The summary uses the agent GUID of the repeated message, not a fresh lookup.
            resultList.add(dummyEvent);
        }
        return resultList;
    }

    /**
     * Set the registration state of the agent.
     *
     * @param state The registration state.
     */
    public void setRegistrationState(final RegistrationState state) {
        // Listeners on eventBus receive each state once per change, not once per call.
        if (registrationState != state) {
            registrationState = state;
            eventBus.post(state);
        }
    }

    /**
     * Asks the MMC whether detailed statistics may be posted and stores the answer.
     *
     * @return the MMC response for approving detailed stats, FALSE if the MMC is not configured,
     * or null if the call failed
     */
    public Boolean askForApprovalToPostDetailedStats() {

        // Asks the console whether detailed domain statistics may be posted; without a console
        // address it returns FALSE and stores nothing.
        if (!isMmcEnabled()) {
            LOGGER.debug("askForApprovalToPostDetailedStats MMC - DISABLED");
            return Boolean.FALSE;
        }

        Boolean updated = null;

        try {
            // The basic parameters carry the agent identity, and the owner GUID and FORCE_UPDATE
            // are added on top.
            Map<String,String> params = buildBasicParameterMap(preferences);
            params.put(AgentRequestHeader.OWNER_GUID.getToken(),
                    MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid());
            params.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "false");

            AgentControlMessage controlMessage = new AgentControlMessage();
            controlMessage = (AgentControlMessage)mmcCommunications.send("approveDetailedStats",
                    sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), params,null, true, controlMessage);

            String responseCode = controlMessage.getResponseCode();
            // A missing or non-200 response code is thrown and caught below, so the method returns
            // null, nothing is stored, and postStats asks again on its next call.
            if (responseCode == null || responseCode.equals("")) {
                throw new RuntimeException("Missing response code.");
            } else if (!responseCode.equals("200")) {
                throw new RuntimeException("Exception on server side, error code: " + responseCode);
            }

            // Boolean.valueOf gives TRUE only for "true" in any case; a missing header or any
            // other text becomes FALSE.
            updated = Boolean.valueOf((String)controlMessage.getHeader(AgentRequestHeader.UPDATED));

        } catch (Throwable e) {
            LOGGER.error("sendApproveDetailedStats - Unexpected error getting response", e);
        }

        // Only a received answer is stored, which is what postStats checks for null before asking.
        if (updated != null) {
            LOGGER.info("sendApproveDetailedStats - setMmcApprovedDetailedStats response={}", updated);
            sharedPrefs.setMmcApprovedDetailedStats(updated);
        }

        return updated;
    }

    /**
     * Update the mobile properties related to phone numbers and
     * device ids in the preferences.
     *
     * @return true if the preferences were updated
     */
    public boolean updateMobileProperties(final ActualPreferences preferences, final boolean savePreferences) {

        // Compares the in-memory phone number and device id with the stored mobile properties and
        // returns whether anything changed; with both values null nothing is checked.
        if (phoneNumber == null && deviceId == null) {
            return false;
        }

        LOGGER.debug("updateMobileProperties - phoneNumber={}, deviceId={}",
                phoneNumber, deviceId);

        boolean modified = false;

        // A null map is replaced by a new one, which is why setMobileProperties is called below
        // when something changed.
        Map<ResourceId,TimestampedValue> props = preferences.getMobileProperties();
        if (props == null) {
            props = new HashMap<ResourceId, TimestampedValue>();
        }

        // Both keys are built fresh each call, so the lookups below rely on ResourceId equality
        // rather than identity.
        final ResourceId phoneKey =
                new ResourceId(
                        "MobilePhoneNumber", "Mobile Phone");
        final ResourceId deviceIdKey =
                new ResourceId(
                        "MobileDeviceId", "Mobile Id");

        // When the config forbids posting the phone number, both stored entries are removed, the
        // device id included.
        if(!MoboConfigInstance.get().getGlobal().isPostPhoneNumberToMmc()) {

            if(props.containsKey(phoneKey)) {
                props.remove(phoneKey);
                LOGGER.debug("updateMobileProperties - phoneNumber={} REMOVED!", phoneNumber);
                modified = true;
            }

            if(props.containsKey(deviceIdKey)) {
                props.remove(deviceIdKey);
                LOGGER.debug("updateMobileProperties - deviceId={} REMOVED!", deviceId);
                modified = true;
            }

        } else {

            // A null local value leaves its stored entry untouched; a differing or null stored
            // value is replaced with a new timestamped one.
            if (phoneNumber != null) {
                if (!props.containsKey(phoneKey)) {
                    props.put(phoneKey, new TimestampedValue(phoneNumber));
                    LOGGER.debug("updateMobileProperties - phoneNumber={} ADDED!",phoneNumber);
                    modified = true;
                } else {
                    TimestampedValue tsv = props.get(phoneKey);
                    // For example a stored phone number that differs from the current one is
                    // replaced and the change is reported as modified.
                    if (tsv.getValue() == null || !tsv.getValue().equals(phoneNumber)) {
                        props.put(phoneKey, new TimestampedValue(phoneNumber));
                        LOGGER.debug("updateMobileProperties - phoneNumber CHANGED from={} to={}",tsv.getValue(), phoneNumber);
                        modified = true;
                    }
                }
            }

            if (deviceId != null) {
                if (!props.containsKey(deviceIdKey)) {
                    props.put(deviceIdKey, new TimestampedValue(deviceId));
                    LOGGER.debug("updateMobileProperties - deviceId={} ADDED!",deviceId);
                    modified = true;
                } else {
                    TimestampedValue tsv = props.get(deviceIdKey);
                    if (tsv.getValue() == null || !tsv.getValue().equals(deviceId)) {
                        props.put(deviceIdKey, new TimestampedValue(deviceId));
                        LOGGER.debug("updateMobileProperties - deviceId CHANGED from={} to={}",tsv.getValue(), deviceId);
                        modified = true;
                    }
                }
            }
        }

        // Unchanged properties are not written, so callers get false and request no system info.
        if (modified) {
            preferences.setMobileProperties(props);

            // registerWithManagementConsole passes false because it saves the preferences itself
            // right afterwards.
            if (savePreferences) {
                try {
                    preferencesManager.savePreferences(preferences);
                } catch (StoreException e) {
                    LOGGER.error("ODB error saving preferences", e);
                    e.printStackTrace();
                }
            }
        }

        return modified;
    }

    /**
     * @return list of util task results, or null if there are none
     */
    public List<AgentUtilTaskResult> collectUtilTaskResults() {
        // Hands all queued task results to postLogs and empties both the list and its stored copy.
        List<AgentUtilTaskResult> resultList = new ArrayList<AgentUtilTaskResult>();

        // An empty list is reloaded from settings first, so results saved before a restart are
        // posted too.
        if (utilTaskResults.size() == 0) {

            // reload any saved values
            loadUtilTaskResults();
        }

        // Copying and clearing under the list's lock keeps recordResult from adding a result
        // between the copy and the clear.
        synchronized (utilTaskResults) {
            if (utilTaskResults.size() > 0) {
                for (Iterator<AgentUtilTaskResult> i = utilTaskResults.iterator(); i.hasNext(); ) {
                    AgentUtilTaskResult result = i.next();
                    LOGGER.debug("Adding taskResult: {}", result);
                    resultList.add(result);
                }

                // Results are removed from memory and preferences once collected. postLogs does
                // not put them back if the post fails.
                utilTaskResults.clear();
                sharedPrefs.clearKey(SettingKey.AGENT_UTIL_TASK_RESULT_QUEUE);

            } else {
                // null, rather than an empty list, tells postLogs to leave AGENT_UTIL out of the
                // payload.
                resultList = null;
            }
        }
        return resultList;
    }

    /**
     * @param preferences the preferences
     * @return the basic parameter map for the MMC request
     */
    public Map<String, String> buildBasicParameterMap(ActualPreferences preferences) {
        // Builds the headers every console request starts with; callers add or overwrite entries
        // afterwards.
        String agentGuid = preferences.getAgentGuid();
        int mmcVersion = MoboConfigInstance.get().getGlobal().getManagementConsoleAgentVersion();
        // This may read the phone number and device id when the identity has not been built yet.
        String deviceGuid = getDeviceIdentity(sharedPrefs).getDeviceGuid();
        String fcmToken = sharedPrefs.getStringValue(SettingKey.FCM_TOKEN);
        String buildVersion = Platform.getCurrentVersion();
        if (buildVersion == null) {
            buildVersion = "unknown";
        }

        // The license info header is the text of an empty HashMap, "{}".
        String mcLicenseInfo = new HashMap<String, String>().toString();
        Map<String,String> params = new HashMap<>();
        params.put(AgentRequestHeader.AGENT_GUID.getToken(), agentGuid);
        params.put(AgentRequestHeader.DEVICE_GUID.getToken(), deviceGuid);
        params.put(AgentRequestHeader.AGENT_VERSION.getToken(),
                String.valueOf(mmcVersion));
        params.put(AgentRequestHeader.AGENT_BUILD.getToken(),
                buildVersion);
        params.put(AgentRequestHeader.AGENT_LICENSE_INFO.getToken(),
                mcLicenseInfo);
        params.put(AgentRequestHeader.FCM_TOKEN.getToken(),
                fcmToken);

        // get the optimize information
        final String optimizeEnabled =
                FeatureManager.isOptimizeEnabled(sharedPrefs) ?
                        sharedPrefs.getStringValue(SettingKey.OPTIMIZATION_LEVEL) :
                        "0";
        // The optimization level is sent only when optimization is enabled; otherwise "0".
        params.put(AgentRequestHeader.OPTIMIZATION_LEVEL.getToken(), optimizeEnabled);

        // get the wifi privacy information
        final String secureEnabled =
                FeatureManager.isSecureEnabled(
                        sharedPrefs) ? "true" : "false";
        params.put(AgentRequestHeader.WIFI_PRIVACY.getToken(), secureEnabled);
        // Each feature flag is sent as the text "true" or "false".
        final String protectSecureEnabled =
                sharedPrefs.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS) ? "true" : "false";
        params.put(AgentRequestHeader.PROTECT_SECURE_WIFIS.getToken(), protectSecureEnabled);
        // Get the safe web information
        final String safeWeb =
                FeatureManager.isBlockEnabled(
                        sharedPrefs) ? "true" : "false";
        params.put(AgentRequestHeader.SAFE_WEB_ENABLED.getToken(), safeWeb);
        // Get the current local Safe Web block level.
        params.put(AgentRequestHeader.SAFE_WEB_LEVEL.getToken(),
                String.valueOf(sharedPrefs.getIntValue(SettingKey.BLACKLIST_LEVEL)));

        // get the Wi-Fi bond state.
        final String bondOne =
                FeatureManager.isBondEnabled(
                        sharedPrefs) ? "true" : "false";
        params.put(AgentRequestHeader.WIFI_BONDING_ENABLED.getToken(), bondOne);

        // send the phone number if enabled
        if(MoboConfigInstance.get().getGlobal().isPostPhoneNumberToMmc()) {
            // The phone number header is added only when the config allows it, and may carry null
            // if none was read.
            params.put(AgentRequestHeader.PHONE_NUMBER.getToken(),
                    phoneNumber);
        }

        // A configured model name replaces the device model and user name as the host name.
        if (MoboConfigInstance.get().getGlobal().getModelNameOverride() != null &&
                !MoboConfigInstance.get().getGlobal().getModelNameOverride().isEmpty()) {
            params.put(AgentRequestHeader.HOST_NAME.getToken(),
                    MoboConfigInstance.get().getGlobal().getModelNameOverride());
        } else {
            String hostname = getHostName();
            params.put(AgentRequestHeader.HOST_NAME.getToken(),
                    hostname);
        }

        // The user's email is sent only when one is stored.
        String userEmail = getUserEmail();
        if (userEmail != null && !userEmail.isEmpty()) {
            params.put(AgentRequestHeader.SPRINT_NAI.getToken(),
                    userEmail);
        }

        // The FCM token is masked in the log, not in the request.
        LOGGER.warn("MmcTasks - buildBasicParameterMap - fcmToken={}",
                LogUtils.maskSensitive(fcmToken));

        return params;
    }

    /**
     * Wraps the browser summaries into one result for postLogs, or returns null when there are
     * none; with stats disabled the stats forwarder is emptied so nothing builds up.
     */
    public MoboManagerResult collectManagerResult() {
        MoboManagerResult statResult = null;
        // Disabled stats discard the forwarder's data rather than keeping it for later.
        if (!isStatsEnabled()) {
            synchronized (pendingStatEntries) {
                statisticsResults.getStatsForwarder().clear();
            }
            return statResult;
        }

        List<StatisticResult> statEntryList = new ArrayList<>();
        // Held on pendingStatEntries so requeueStatistics cannot add to pendingStatistics while it
        // is being copied and cleared.
        synchronized (pendingStatEntries) {
            statEntryList.addAll(collectBrowserStats());
        }

        // An empty result is returned as null, so postLogs leaves NON_MOBO_SUMMARY out of the
        // payload.
        if (statEntryList.size() > 0) {
            statResult = new MoboManagerResult();
            statResult.setAgentGuid(preferences.getAgentGuid());
            statResult.setStatisticResultList(statEntryList);
        }

        return statResult;
    }

    /**
     * Lists every stored dead zone for postDeadZones and keeps the rows in deadZoneRecords;
     * returns null when there is no data source or no rows.
     */
    public DeadZoneResult collectDeadZones(long postTime) {
        DeadZoneResult result = null;

        if (deadZoneDataSource == null) {
            LOGGER.error("DeadZone data source is NOT configured, skipping processing");
            return result;
        }

        boolean opened = false;
        try {
            deadZoneDataSource.open();
            opened = true;
            // On a query failure the field keeps its value from the previous call.
            deadZoneRecords = deadZoneDataSource.listAll();
        } catch (SQLException e) {
            LOGGER.error("Gathering rows for deadZoneDataSource", e);
        } finally {
            if (opened) {
                deadZoneDataSource.close();
            }
        }

        List<DeadZoneFromClient> deadZoneList = new ArrayList<>();
        // The server date is the last stats post time, so the result carries the start of the
        // current posting window.
        if (deadZoneRecords != null && deadZoneRecords.size() > 0) {
            result = new DeadZoneResult();
            result.setAgentGuid(preferences.getAgentGuid());
            result.setServerDateTimeMillis(lastStatsPostMillis);
            for (SessionInfo o : deadZoneRecords) {
                deadZoneList.add(toDeadZoneFromClient(o));
            }
            result.setDeadZoneList(deadZoneList);
            LOGGER.warn("Posting DeadZones to MMC: {}", deadZoneList.size());
        }

        return result;
    }

    /**
     * @return summary of domain stats optionally aggregated
     */
    public DomainStatisticResult collectDomainStatistics(long startTime, long endTime) {
        // Reads one page of domain statistics updated between startTime and endTime and turns it
        // into the result postStats sends, with a resource activity entry first when one is due;
        // returns null on a failed query, or when there are no rows and no activity entry.
        if (domainStatDataSource == null) {
            LOGGER.warn("DomainStatistic data source is NOT configured, skipping processing");
            return null; // don't report anything
        }

        boolean opened = false;
        try {
            domainStatDataSource.open();
            opened = true;
            if (domainStatRecords != null) {
                domainStatRecords.clear();
            }
            // The limit is passed as text; a returned page of exactly DOMAIN_STATS_PAGE_SIZE rows
            // is what postStats treats as having more to post.
            domainStatRecords =
                    domainStatDataSource.findRange(startTime, endTime,
                            String.valueOf(DOMAIN_STATS_PAGE_SIZE));
        } catch (SQLException e) {
            LOGGER.error("Gathering stats for DomainStatisticDataSource", e);
            domainStatRecords = null;
        } finally {
            if (opened) {
                domainStatDataSource.close();
            }
        }

        // A failed query returns null while leaving domainStatRecords null, which postStats reads
        // as still pending.
        if (domainStatRecords == null) {
            return null;
        }

        // indicate whether to send the resource activity entry
        resourceActivityPending = 0;
        // An activity entry is due when more days are active than were posted and no earlier entry
        // is still waiting: 5 active, 4 posted and daysActive 0 gives one entry.
        if (preferences.getDaysActive() > preferences.getDaysActivePosted() && daysActive == 0) {
            resourceActivityPending = 1;
        }

        // fill in the network access point details of each record
        if (MoboConfigInstance.get().getGlobal().isTrackWifiAps()) {
            // Each row is filled with its access point's type and identifiers; consecutive rows
            // with the same access point row id reuse the previous lookup.
            try {
                accessPointDataSource.open();
                CacheRecord match = null;

                for (ConnectionStats record : domainStatRecords) {
                    // reuse the previous lookup if it is for the same access point
                    if (match == null || match.getId() != record.getNetworkAccessPointRowId()) {

                        try {
                            match = accessPointDataSource.findById(
                                    record.getNetworkAccessPointRowId());

                        } catch (SQLException e) {
                            LOGGER.error("Error getting Network Access Point for id=" + match.getId(), e);
                            match = null;
                        }
                    }
                    if (match != null) {
                        record.setApType(match.getApType());
                        record.setNetworkAccessPointId(match.getNetworkAccessPointId());
                        record.setNetworkId(match.getNetworkId());
                    }
                }
            } catch (SQLException e) {
                LOGGER.error("Error getting Network Access Point datasource", e);
            } finally {
                accessPointDataSource.close();
            }
        }

        DomainStatisticResult domainStatisticResult = null;
        // Sized for the rows plus the optional activity entry, which is why
        // resourceActivityPending is 0 or 1.
        List<DomainStatisticFromClient> domainStatisticList =
                new ArrayList<>(domainStatRecords.size() + resourceActivityPending);
        // The server date is the range start, so the console sees the window the deltas cover.
        if ((domainStatRecords.size() > 0) || (resourceActivityPending > 0)) {
            domainStatisticResult = new DomainStatisticResult();
            domainStatisticResult.setAgentGuid(preferences.getAgentGuid());
            domainStatisticResult.setServerDateTimeMillis(startTime);
            if (resourceActivityPending > 0) {
                domainStatisticList.add(buildResourceActivity(endTime));
            }

            if (domainStatRecords.size() > 0) {
                // Rows are sent one by one only when usage posting is on and the server has
                // approved detailed stats; otherwise DomainStatsAggregator combines them before
                // posting.
                if (sharedPrefs != null && sharedPrefs.getBooleanValue(SettingKey.STATS_POST_USAGE)
                        && sharedPrefs.isMmcApprovedDetailedStats() != null && sharedPrefs.isMmcApprovedDetailedStats()) {
                    for (ConnectionStats record : domainStatRecords) {
                        domainStatisticList.add(buildDomainStatistic(record, endTime));
                    }
                } else {
                    DomainStatsAggregator aggStat = new DomainStatsAggregator();
                    aggStat.aggregate(domainStatRecords, endTime);
                    domainStatisticList.addAll(aggStat.getStatistics());
                }
            }
            domainStatisticResult.setDomainStatisticList(domainStatisticList);

            LOGGER.debug("Posting Domain Statistics to MMC={}, Start Date={},  End Date={}", domainStatisticList.size(), startTime, endTime);
        }

        return domainStatisticResult;
    }

    /**
     * Drain the current log queue into the post queue.
     *
     * @return list of log messages to post
     */
    public List<MoboLoggingEventMessage> drainLogEvents() {

        // Moves every queued log entry into the reused buffer and turns it into messages,
        // collapsing runs of identical messages into summary entries through the duplicate state
        // kept between calls.
        drainedLogEvents.clear();
        // drainTo returns how many entries were moved, which presizes the message list.
        int capacity = LOG_EVENT_QUEUE.drainTo(drainedLogEvents);
        List<MoboLoggingEventMessage> logMessages = new ArrayList<MoboLoggingEventMessage>(capacity);

        // if the last event is now out of the duplicate window, post the duplicate count if it exceeds the threshold
        if (lastLogEvent != null && lastLogEventTime != null) {
            // The window is measured from the last unique message, not from its latest repeat.
            long dateDiff = new Date().getTime() - lastLogEventTime.getTime();

            // Once the window has passed, pending repeats are summarised and the state reset, so
            // the same message arriving later counts as new: with a 300000 window, a message last
            // seen 400000 ms ago is flushed.
            if (dateDiff > dupMessageWindowMillis) {
                logMessages = addDuplicateSummary(logMessages, lastLogEvent, duplicateLogCount);

                // set up for next run
                lastLogEvent = null;
                lastLogEventTime = null;
                duplicateLogCount = 0;
            }
        }

        // Mark each event with the local agent guid
        final String agentGuid = getAgentGuid();

        // For A, A, A, B with a threshold of 2: A is added, the two repeats are counted, and at B
        // a "DUPLICATES (2)" entry is added before B.
        for (final LogEntry entry : drainedLogEvents) {
            MoboLoggingEventMessage cee = MoboLoggingEventMessage.create(agentGuid, entry);

            // Equality is decided by MoboLoggingEventMessage.equals; equal messages only raise the
            // count and are not added.
            if (lastLogEvent != null && cee.equals(lastLogEvent)) {
                // count of consecutive duplicate log entries
                duplicateLogCount++;
            } else {

                // add any pending duplicate summaries
                if (duplicateLogCount > 0) {
                    // A run of repeats ended by a different message is summarised before that
                    // message is added, keeping the order.
                    logMessages = addDuplicateSummary(logMessages, lastLogEvent, duplicateLogCount);
                }

                // set up for next run
                lastLogEvent = cee;
                lastLogEventTime = new Date();
                duplicateLogCount = 0;

                // add the unique log event
                logMessages.add(cee);
            }
        }
        return logMessages;
    }

    /**
     * @return the pending statistics and account usage, or null if there are none
     */
    public UsageResult collectStats() {
        // Turns pending stat batches and account usage into one result with a snapshot for
        // requeueing; with stats disabled both are discarded and null is returned.
        if (!isStatsEnabled()) {
            synchronized (pendingStatEntries) {
                pendingStatEntries.clear();
            }
            accountUsageTracker.reset();
            return null;
        }

        // The snapshot collects the batches and usage included in this result, so requeueStats can
        // restore them if the post fails.
        UsageSnapshot snapshot = new UsageSnapshot();
        MoboManagerResult statResult = new MoboManagerResult();
        statResult.setAgentGuid(preferences.getAgentGuid());

        final List<StatisticResult> statEntryList = new ArrayList<>();

        // Captured before the loop and passed to collectUsage as the collection time.
        long millis = System.currentTimeMillis();

        // Latest end time seen per stat key among sync batches, shared by all batches in this
        // pass.
        Map<Object, Long> timedStatUrls = new HashMap<Object, Long>();

        synchronized (pendingStatEntries) {

            // SessionStat batches are typed "page", InternetHandleStat "object", and TimedStatUrl
            // keeps the default "sync".
            for (StatBatch o : pendingStatEntries) {
                StatUrl la = o.getStatUrl();
                String statUrlType = "sync";
                TrafficRecord u;
                String url;
                AccountStat accountStat = new AccountStat();

                if (la instanceof SessionStat) {
                    SessionStat e = (SessionStat) la;
                    u = e.getRecord();
                    url = e.getUrl();
                    statUrlType = "page";
                } else if (la instanceof InternetHandleStat) {
                    InternetHandleStat e = (InternetHandleStat) la;
                    u = e.getRecord();
                    url = e.getUrl();
                    statUrlType = "object";
                } else if (la instanceof TimedStatUrl) {
                    TimedStatUrl e = (TimedStatUrl) la;
                    u = e.getRecord();
                    url = e.getUrl();
                } else {
                    // Batches of other types, and those without a record below, are left out of
                    // the snapshot, so the clear at the end removes them for good.
                    LOGGER.warn("Unmapped statKey type: " + la.getClass().getName());
                    continue;
                }

                if (u == null) {
                    LOGGER.warn("Cant find account for statKey: " + la);
                    continue;
                }

                // Only batches that reach this point can be requeued after a failed post.
                snapshot.getStatBatches().add(o);

                LOGGER.trace("Adding stat: uid={}, appType={}, online={}, usedCache={}, user={}, url={}, readCacheMode={}, statSource={}, statSourceVersion={}, statKeyType={}",
                        u.getStatusCode(),
                        u.getUrl(),
                        u.getCached(),
                        u.getComplete(),
                        u.getHost(),
                        u.getKey(),
                        u.getUserAgent(),
                        u.getSessionId(),
                        u.getPageTitle(),
                        statUrlType
                );

                accountStat.setUrl(u.getKey());
                accountStat.setAppType(u.getUrl());
                accountStat.setUid(u.getStatusCode());
                accountStat.setOnline(u.getCached());
                accountStat.setUsedCache(u.getComplete());
                accountStat.setUser(u.getHost());

                accountStat.setReadCacheMode(u.getUserAgent());
                accountStat.setStatSource(u.getSessionId());

                // if there is a stat source without a version, then use the current version
                if (u.getSessionId() != null && u.getPageTitle() == null) {
                    // A stat source with no version gets the current software version.
                    accountStat.setStatSourceVersion(SoftwareUpdater.readCurrentVersion().toString());

                } else {
                    accountStat.setStatSourceVersion(u.getPageTitle());
                }

                StatisticResult statEntry = new StatisticResult();
                statEntry.setStatKeyType(statUrlType); // page, sync, object
                statEntry.setAccountStat(accountStat);
                statEntry.setUrl(url);
                // loop through the timings for the statURL

                for (StatTiming t : o.getTimings()) {
                    Statistic stat = new Statistic();

                    stat.setStartTimeMillis(t.getStartTime());
                    stat.setEndTimeMillis(t.getEndTime());

                    // skip sync timings older than one already added for the same key
                    if (la instanceof TimedStatUrl) {
                        // For sync batches a timing that ends before the latest one already seen
                        // for the same key is skipped: ends of 100 then 80 keep 100 and drop 80,
                        // while an equal end is kept.
                        long statEndTime = t.getEndTime();
                        Long lastTime = timedStatUrls.get(la.getStatKey());

                        if (lastTime != null) {
                            if (lastTime > statEndTime) {
                                continue;
                            } else {
                                timedStatUrls.put(la.getStatKey(), statEndTime);
                            }
                        } else {
                            timedStatUrls.put(la.getStatKey(), statEndTime);
                        }

                        LOGGER.info("Added sync stat: {}", la.getUrl());
                    }

                    // load the stat map
                    if (t.getExtras() != null) {
                        // Extra values are copied into a new map, each cast to String; no extras
                        // means a null value map.
                        Map<String, String> statMap = new HashMap<String, String>();
                        for (String k : t.getExtras().keySet()) {
                            String v = (String) t.getExtras().get(k);
                            statMap.put(k, v);
                        }
                        stat.setStatValueMap(statMap);
                    } else {
                        stat.setStatValueMap(null);
                    }

                    statEntry.getStatisticList().add(stat);

                }
                // Sync entries left with no timings are dropped; page and object entries are kept
                // even when empty.
                if (!(la instanceof TimedStatUrl) || (statEntry.getStatisticList().size() != 0)) {
                    statEntryList.add(statEntry);
                }
            }
            // Cleared inside the lock, so batches added after the loop are not lost by this clear.
            pendingStatEntries.clear();
        }

        if (statEntryList.size() > 0) {
            statResult.setStatisticResultList(statEntryList);
        }

        Map<AccountStat, AccountUsageStat> usage = new HashMap<AccountStat, AccountUsageStat>();
        // Usage is read into the snapshot as well as the map, so it too can be requeued.
        accountUsageTracker.collectUsage(snapshot, usage, millis);
        if (usage.size() > 0) {
            statResult.setAccountUsageResultMap(usage);
        }

        final UsageResult summary;
        // Disk space is reported only when there is something to post.
        if (statEntryList.size() > 0 || usage.size() > 0) {
            File f = new File(MoboPaths.USER_DIR.toString());
            long freeSpace = f.getFreeSpace();
            // Space the cache allocator has reserved but not used counts as free too.
            final long cacheFree = cacheAllocator.getAllocatedSize() - cacheAllocator.getUsedSize();
            freeSpace += cacheFree;

            // Reports the allocation percentage of the combined free space: 1,000,000,000 free on
            // disk plus 150,000,000 free in the cache at 10 percent gives 115,000,000.
            statResult.setDiskSpace(cacheAllocator.getAllocationPercent() * freeSpace / 100L);

            summary = new UsageResult(snapshot, statResult);
        } else {
            summary = null;
        }

        return summary;
    }

    /**
     * Lists all stored network access points for postNetworkAccessPoints and keeps the rows for
     * marking; returns null when there is no data source or no rows.
     */
    public NetworkAccessPointResult collectNetworkAccessPoints(long postTime) {
        NetworkAccessPointResult result = null;

        if (accessPointDataSource == null) {
            LOGGER.warn("NetworkAccessPoint data source is NOT configured, skipping processing");
            return result;
        }

        boolean opened = false;

        try {
            accessPointDataSource.open();
            opened = true;
            // On a query failure the field keeps its value from the previous call.
            networkAccessPointRecords = accessPointDataSource.listDevices();
        } catch (SQLException e) {
            LOGGER.error("Gathering rows for networkAccessPointDataSource", e);
        } finally {
            if (opened) {
                accessPointDataSource.close();
            }
        }

        List<NetworkAccessPointFromClient> networkAccessPointList = new ArrayList<>();
        // The server date is the last stats post time, matching the other separately posted
        // results.
        if (networkAccessPointRecords.size() > 0) {
            result = new NetworkAccessPointResult();
            result.setAgentGuid(preferences.getAgentGuid());
            result.setServerDateTimeMillis(lastStatsPostMillis);

            for (CacheRecord o : networkAccessPointRecords) {
                networkAccessPointList.add(buildNetworkAccessPoint(o));
            }

            result.setNetworkAccessPointList(networkAccessPointList);
            LOGGER.warn("Posting Network Access Points to MMC: {}", networkAccessPointList.size());
        }
        return result;
    }

    /**
     * Lists pending wifi sessions, keeps the raw rows for marking and returns their summaries
     * built against postTime; returns null when there is no data source or no rows.
     */
    public WifiSessionsResult collectWifiSessions(long postTime) {
        WifiSessionsResult result = null;

        if (wifiSessionsDataSource == null) {
            LOGGER.error("WifiSessions data source is NOT configured, skipping processing");
            return result;
        }

        boolean opened = false;

        try {
            wifiSessionsDataSource.open();
            opened = true;
            // On a query failure the field keeps its value from the previous call.
            wifiSessionRecords = wifiSessionsDataSource.listPending();
        } catch (SQLException e) {
            LOGGER.error("Gathering sessions for WifiSessionsDataSource", e);
        } finally {
            if (opened) {
                wifiSessionsDataSource.close();
            }
        }

        if (wifiSessionRecords.size() > 0) {
            result = new WifiSessionsResult();
            result.setAgentGuid(preferences.getAgentGuid());
            result.setServerDateTimeMillis(lastStatsPostMillis);
            // The summariser receives postTime, the same value later used to mark the raw rows.
            List<WifiSessionsFromClient> summaryVals =
                    WifiSessionSummarizer.summarize(wifiSessionRecords, postTime, LOGGER);
            result.setWifiSessionsList(summaryVals);
            LOGGER.warn("Posting Wifi Sessions to MMC: raw={} summarized={} {} {}",
                    wifiSessionRecords.size(),
                    summaryVals.size(),
                    LOGGER.isDebugEnabled() ? wifiSessionRecords : "",
                    LOGGER.isDebugEnabled() ? summaryVals : "");
        }
        return result;
    }

    /**
     * Clear the agentGuid in the preferences.
     */
    public void resetAgentGuid() {
        // Clears the agent GUID in the cached preferences and saves them; runTasks reloads the
        // saved preferences, finds the GUID empty and stops posting until a GUID is stored again.
        preferences.setAgentGuid("");

        try {
            preferencesManager.savePreferences(preferences);

        } catch (StoreException e) {
            EXCEPTION_LOGGER.logError("Error updating MCOG/MCAG in preferences", e);
            LOGGER.error("Error updating MCOG/MCAG in preferences", e);
        }
    }

    public List<StatisticResult> collectBrowserStats() {

        // Requeued summaries from a failed post are returned first, and new data waits for the
        // next call.
        if (pendingStatistics.size() > 0) {
            ArrayList<StatisticResult> resultList = new ArrayList<StatisticResult>(pendingStatistics);
            pendingStatistics.clear();
            return resultList;
        }

        // Get the start of the current summary interval
        long millis = MoboConfigInstance.get().getGlobal().getBrowserStatsSummaryInterval() * 60L * 1000L;
        // Rounds now down to the start of the summary interval: with 15 minutes, 900000 ms, a call
        // at 10:37 gives 10:30.
        long endTime = System.currentTimeMillis() / millis * millis;

        // The forwarder is drained once per interval boundary; later calls in the same interval
        // return an empty list.
        if (lastBrowserStatsMillis < endTime) {
            // Each drained interval becomes one StatisticResult with an empty URL and a single
            // Statistic built by toStatistics.
            List<StatAggregator.Interval> deltas = statisticsResults.getStatsForwarder().drain();
            List<StatisticResult> statisticResultList = new LinkedList<StatisticResult>();

            for (StatAggregator.Interval d : deltas) {
                StatisticResult element = new StatisticResult();
                AccountStat accountStat = new AccountStat();
                // Summaries are tagged with the non-mobolized account kind ordinal as their uid.
                accountStat.setUid(AccountKind.NON_MOBOLIZED.getOrdinal());
                accountStat.setOnline(
                        d.networkState == StatAggregator.NetworkState.ONLINE);
                accountStat.setUsedCache(
                        d.cacheResult == StatAggregator.CacheResult.CACHE_HIT);
                accountStat.setReadCacheMode(d.packageName);
                accountStat.setStatSource(d.appName);
                accountStat.setStatSourceVersion(d.domain);
                accountStat.setUrl("");
                accountStat.setReadCacheMode(d.packageName);
                accountStat.setStatSource(d.appName);
                accountStat.setStatSourceVersion(d.domain);
                element.setAccountStat(accountStat);
                element.setUrl("");
                element.setStatisticList(toStatistics(d));
                // The interval's stat type name in lower case becomes the entry's stat key type.
                element.setStatKeyType(d.statType.toString().toLowerCase());
                statisticResultList.add(element);
                
            }

            // The drained boundary is stored so the same interval is not drained twice.
            lastBrowserStatsMillis = endTime;
            return statisticResultList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @return an account store backed by our services
     */
    public AccountCache createAccountCache() {
        // A new cache is built for each getAgentMessages run, sharing the account manager, lookup,
        // directory reader factory and cache usage.
        return new CachedAccountStore(accountManager, accountLookup, directoryReaderFactory, cacheUsage);
    }

    /**
     * Reads the agent GUID from freshly loaded preferences rather than from the cached field.
     */
    public String getAgentGuid() {
        return preferencesManager.getActualPreferences().getAgentGuid();
    }

    /**
     * Gets any agent messages from the management console and runs the received agent tasks.
     * @throws NotFoundException if the agent was not found on the MMC
     */
    public void getAgentMessages(boolean firstTimeStartup) throws NotFoundException {

        // Asks the console for pending agent messages, applies the agent configuration and runs
        // the received tasks; network errors and other failures are logged and swallowed, except
        // those naming "Agent not found", which become a NotFoundException.
        if (!isMmcEnabled()) {
            LOGGER.debug("getAgentMessages MMC - DISABLED");
            return;
        }

        // get any new agent messages from the MMC
        Long startTime = System.currentTimeMillis();
        LOGGER.warn("getAgentMessages from MMC elapsedTime started, firstTimeStartup={}",
                firstTimeStartup);

        boolean closePersistenceManager = false;
        Handle pm = null;

        // The cached preferences supply the identity headers; a fresh copy is loaded further down
        // for the property hash and the AOID update.
        final Map<String,String> params = buildBasicParameterMap(preferences);

        // A first startup or a forced fetch asks for a forced update and sends the owner GUID.
        if (firstTimeStartup || forceMessagesFetch.get()) {
            // pass the mmc owner guid and force an update
            LOGGER.debug("First Time Startup.  Owner GUID: {}", preferences.getOwnerGuid());
            params.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "true");
            params.put(AgentRequestHeader.OWNER_GUID.getToken(), preferences.getOwnerGuid());
            // The forced flag is cleared before sending, so a failed request does not force the
            // next fetch, while firstTimeStartup stays set until tasks are processed.
            setSilent(false);
        }


        // This local copy hides the field for the rest of the method, so the AOID update and the
        // task runner use freshly loaded preferences.
        final ActualPreferences preferences = preferencesManager.getActualPreferences();
        // The server can compare this hash with its own property set to see whether the stored
        // properties are current.
        final String propertyHash = computePropertyHash(preferences.getServerProperties());
        params.put(AgentRequestHeader.SERVER_PROPERTY_HASH.getToken(), propertyHash);

        if (MoboConfigInstance.get().getGlobal().getBlacklistConfig().isEnabled() && !blacklistUpdater.isUpdating()) {
            try {
                String blacklistVersion = domainBlacklist.getBlacklistVersion();
                // An empty or missing version is sent as the text "null".
                if (blacklistVersion == null || blacklistVersion.isEmpty()) {
                    blacklistVersion = "null";
                }
                LOGGER.debug("Sending blacklist version={}", blacklistVersion);
                params.put(AgentRequestHeader.BLACKLIST_VERSION.getToken(), blacklistVersion);
            }
            catch (SQLException e) {
                LOGGER.warn("Error getting blacklist version", e);
            }
        }

        // Asks for a JSON reply, the only content type parsed below.
        params.put(AgentRequestHeader.CONTENT_FORMAT.getToken(), ContentFormat.JSON.name());

        TimeoutException te = null;
        IOException ioe = null;
        try {
            Long mmcStartTime = System.currentTimeMillis();

            AgentControlMessage controlMessage = new AgentControlMessage();
            // A null reply is only logged, and a reply with any content type other than
            // "application/json" is ignored.
            controlMessage = (AgentControlMessage)mmcCommunications.send("getAgentMessage",
                    sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), params, null, true, controlMessage);

            if (controlMessage == null) {
                LOGGER.error("getAgentMessages FAILED! - agentControlMessage is NULL! ");

            } else {
                LOGGER.warn("getAgentMessages() - MMC call elapsedTime(ms)={}",System.currentTimeMillis()-mmcStartTime);

                if (controlMessage.getContentType().equals("application/json")) {
                    LOGGER.trace("Got agent msg: len={}", controlMessage.getContentLength());
                    AgentMessage message =
                            jsonParser.parseInto(
                                    controlMessage.getContentText(),
                                    AgentMessage.class);

                    LOGGER.debug("Got agent tasks: {}", message.getAgentTaskList());

                    // A server error in the message is thrown and handled by the generic catch
                    // below, where "Agent not found" turns into a NotFoundException.
                    if (message.getError() != null) {
                        throw message.getError();
                    } else {
                        // A store handle is borrowed for the task run and returned in the finally
                        // block.
                        pm = objectStore.getHandle();
                        closePersistenceManager = true;
                        final AgentConfig localAgentSettings = message.getAgentConfig();
                        if (localAgentSettings != null) {
                            // The server's AOID always goes into preferences; the setting is
                            // written when it holds -1 or differs, and a change from a real value
                            // is logged as an error.
                            long aoid = localAgentSettings.getAgentOid();
                            long aoid2 =
                                    sharedPrefs.getLongValue(SettingKey.AOID);
                            preferences.setAgentOid(aoid);
                            if (aoid2 == -1) {
                                LOGGER.warn("Agent OID: {}", aoid);
                                sharedPrefs.setLongIfChanged(SettingKey.AOID, aoid);
                            } else if (aoid != aoid2) {
                                LOGGER.error("getAgentMessages - Agent OID changed from {} to {}", aoid2, aoid);
                                sharedPrefs.setLongIfChanged(SettingKey.AOID, aoid);
                            }
                            // Saved only when an agent configuration came with the message.
                            preferencesManager.savePreferences(preferences);
                        }

                        // This object is passed as the task context, so task results come back
                        // through recordResult.
                        AgentUtilTaskRunner agentUtilTaskRunner =
                                new AgentUtilTaskRunner(
                                        this, localAgentSettings, createAccountCache(),
                                        preferences, preferencesManager, sharedPrefs, problemReporterSubmitter, directoryReaderFactory,
                                        blacklistUpdater, jsonParser, cacheUsage, agentFeatures);

                        agentUtilTaskRunner.processTaskList(message.getAgentTaskList(), mmcCommunications.getTransport());
                        // First startup ends only after the task list has been processed without
                        // an exception.
                        setFirstTimeStartup(false);
                    }
                }
            }

        } catch (TimeoutException e) {
            // Timeouts and I/O errors are kept and logged in the finally block, timeouts at info
            // level and I/O errors as warnings.
            te = e;

        } catch (IOException e) {
            ioe = e;

        } catch (Throwable e) {

            // Only messages containing "Agent not found" escape; all other failures are ignored.
            if (e.getMessage() != null && e.getMessage().indexOf("Agent not found") != -1) {
                throw new NotFoundException(e);
            }

            LOGGER.error("getAgentMessages - Unexpected error getting msgs, ignoring.", e);

        } finally {
            if (te != null) {
                LOGGER.info("getAgentMessages: {}", te);
            } else if (ioe != null) {
                LOGGER.warn("getAgentMessages: {}", ioe);
            }

            // A failure returning the handle is ignored so it cannot hide the outcome of the
            // fetch.
            try {
                //close the resources used
                if (closePersistenceManager && pm != null) {
                    objectStore.putHandle(pm);
                }
            } catch (StoreException e) {
                // errors returning the handle are ignored
            }

            LOGGER.debug("Get Agent Messages from management console. elapsedTime(ms)={}",System.currentTimeMillis()-startTime);
        }
    }

    /**
     * Copies one stored dead zone session into the message form posted by postDeadZones.
     */
    public DeadZoneFromClient toDeadZoneFromClient(SessionInfo from) {
        DeadZoneFromClient to = new DeadZoneFromClient();
        to.setBssid(from.getBssid());
        to.setSsid(from.getSsid());
        to.setSessionDate(from.getSessionDate());
        to.setLatitude(from.getLatitude());
        to.setLongitude(from.getLongitude());
        to.setAltitude(from.getAltitude());
        // The switch count is widened to long for the message field.
        to.setPrimarySwitchesToCell((long) from.getPrimarySwitchesToCell());
        return to;
    }
}
