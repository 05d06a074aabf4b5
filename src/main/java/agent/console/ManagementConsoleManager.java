package agent.console;

import com.velledex.agent.messaging.MoboSystemInfo;
import com.velledex.agent.messaging.SystemInfoMessage;
import com.velledex.agent.messaging.model.AgentUtilTaskResult;
import com.velledex.agent.messaging.model.Message;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import account.store.AccountRepository;
import account.store.PreferencesManager;
import agent.config.sync.TaskContext;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.api.SoftwareUpdater;
import app.auth2.AgentFeatures;
import app.billing.product.EventLogger;
import app.billing.product.LoggerFactory;
import app.settings.FileUtils;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TimeSource;
import app.settings.VersionLabels;
import app.store.api.StoreManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Manages the Task Clients run functions.
 */
public class ManagementConsoleManager extends Thread implements TaskContext {
    public static final String traceDumpPath = MoboPaths.USER_DIR.getValue() + "/logs/tracedump-current.txt";
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ManagementConsoleManager.class.getSimpleName());
    public static final EventLogger traceLog = LoggerFactory.getLogger(ManagementConsoleManager.class);
    public static SerializerProvider systemInfoWriter;

    public PostTiming currentTask;
    public final LinkedList<AgentUtilTaskResult> taskResults = new LinkedList<>();

    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean paused = new AtomicBoolean();

    public boolean stopped;
    public final StoreManager objectStore;
    public final PreferencesManager preferencesManager;
    public final SettingsStore2 sharedPreferences;
    public final MmcTasks mmcTasks;
    public final PostScheduler ioScheduler;
    public final ProblemReportHost problemReportHelper;
    public AgentFeatures auxiliaryHandler;

    public String phoneNumber = null;

    static {
        if (MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize() > 0) {
            MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize();
        }
    }

    public ManagementConsoleManager(final TimeSource clock,
                                    final MmcContext mmcContext,
                                    final AccountStatsTracker statsTracker,
                                    final StoreManager objectStore,
                                    final AccountRepository accountManager,
                                    final PreferencesManager preferencesManager,
                                    final SettingsStore2 sharedPreferences,
                                    final MmcTasks mmcTasks,
                                    final String phoneNumber,
                                    final PostScheduler ioScheduler,
                                    final MmcIoIntervals intervals,
                                    final CacheUsageInfo usageInfo,
                                    final SerializerProvider systemInfoWriter,
                                    final ProblemReportHost problemReportHelper,
                                    final AgentFeatures agentFeatures) {

        if (MoboConfigInstance.get().getGlobal().getManagementConsoleRequestTimeout() >= 0) {
            MoboConfigInstance.get().getGlobal().getManagementConsoleRequestTimeout();
        }

        Objects.requireNonNull(clock, "Scheduler clock cannot be null");
        Objects.requireNonNull(mmcContext, "MmcContext cannot be null");
        Objects.requireNonNull(statsTracker, "StatisticsResults cannot be null");
        Objects.requireNonNull(objectStore, "ObjectStoreManager cannot be null");
        Objects.requireNonNull(accountManager, "AccountManager cannot be null");
        Objects.requireNonNull(preferencesManager, "PreferencesManager cannot be null");
        Objects.requireNonNull(sharedPreferences, "SharedPreferences cannot be null");
        Objects.requireNonNull(mmcTasks, "MmcTasks cannot be null");
        Objects.requireNonNull(ioScheduler, "MmcIoScheduler cannot be null");
        Objects.requireNonNull(intervals, "MmcIoIntervals cannot be null");
        Objects.requireNonNull(usageInfo, "TelephonyManager cannot be null");
        Objects.requireNonNull(problemReportHelper, "ProblemReportHelper cannot be null");

        this.objectStore = objectStore;
        this.preferencesManager = preferencesManager;
        this.sharedPreferences = sharedPreferences;
        this.mmcTasks = mmcTasks;
        this.ioScheduler = ioScheduler;
        this.problemReportHelper = problemReportHelper;
        this.auxiliaryHandler = agentFeatures;
        ManagementConsoleManager.systemInfoWriter = systemInfoWriter;

        int browserStatsSummaryInterval = MoboConfigInstance.get().getGlobal().getBrowserStatsSummaryInterval();

        try {
            statsTracker.getStatsForwarder().setIntervalMinutes(browserStatsSummaryInterval);
        } catch (IllegalArgumentException e) {
            logger.error("Browser stats summary interval not within range: " + browserStatsSummaryInterval);
        }

        if(null != phoneNumber && !phoneNumber.trim().isEmpty()) {
            logger.debug("Using given phone number: {}", phoneNumber);
            this.phoneNumber = phoneNumber;
        }
    }

    public static List<Message> buildMessages(final StoreManager cache,
                                              final PreferencesManager preferencesManager,
                                              final SettingsStore2 settings) {

        SystemInfoMessage systemInfo = new SystemInfoMessage();
        systemInfo.setSystemInfo(buildSystemInfo(cache, preferencesManager, settings));
        systemInfo.setServerDateTimeMillis(System.currentTimeMillis());

        List<Message> messages = new ArrayList<>(1);
        messages.add(systemInfo);

        return messages;
    }

    /**
     * Write a trace dump to the current trace dump file in the logs folder.
     */
    public static void writeTraceDump() {
        try {
            Asserts.writeThreadDump(traceDumpPath);
        } catch (final IOException e) {
            logger.warn("Unable to write system info to: " + traceDumpPath);
        }
    }

    /**
     * Write the system information to systeminfo.xml in the given directory.
     * @param objectStore the object cache manager
     * @param preferencesManager the current preferences
     * @param settings the configuration parameter object
     * @param clientConfigDirectory the directory the file is written to
     */
    public static void writeSystemInfo(final StoreManager objectStore,
                                       final PreferencesManager preferencesManager,
                                       final SettingsStore2 settings, final String clientConfigDirectory) {
        MoboSystemInfo info = buildSystemInfo(objectStore, preferencesManager, settings);

        String serializedInfo = systemInfoWriter.getSerializer().serialize(info);

        File systemInfoFile = new File(clientConfigDirectory, "systeminfo.xml");
        try {
            FileUtils.writeBytes(systemInfoFile, serializedInfo.getBytes("UTF-8"));
        } catch (final IOException e) {
            logger.warn("Unable to write system info to: " + systemInfoFile);
        }
    }

    public static String[] listTaskNames() {
        return MmcTasks.loadCredentials();
    }

    public static MoboSystemInfo buildSystemInfo(final StoreManager objectStore,
                                                    final PreferencesManager preferencesManager,
                                                    final SettingsStore2 settings) {
        MoboSystemInfo systemInfo = new MoboSystemInfo();

        // Agent version
        systemInfo.setClientVersion(SoftwareUpdater.readCurrentVersion().toString());

        // License information
        Map<String, String> licenseInfo = new HashMap<>();
        licenseInfo.put("DEVICE_GUID_TYPE", settings.getStringValue(SettingKey.DEVICE_GUID_TYPE));
        systemInfo.setLicenseInfo(licenseInfo);

        // MMC Agent guid, and owner guid
        systemInfo.setAgentGuid(settings.getStringValue(SettingKey.MMC_AGENT_GUID));
        systemInfo.setOwnerGuid(settings.getStringValue(SettingKey.MMC_OWNER_GUID));

        // Agent preferences
        if (preferencesManager != null) {
            systemInfo.setPreferences(preferencesManager.getActualPreferences());
        }

        // Cache size
        if (objectStore != null) {
            try {
                systemInfo.setOdbSize(objectStore.getSize());
            } catch (final RuntimeException e) {
                logger.warn("Unable to determine object store size.", e);
            }
        }

        // IE and Office versions
        systemInfo.setIeVersion(VersionLabels.ieVersionLabel());
        systemInfo.setOfficeVersion(VersionLabels.officeVersionLabel());

        // Java and OS Names
        systemInfo.setJavaVersion(System.getProperty("java.version"));
        systemInfo.setOsName(System.getProperty("os.name"));
        systemInfo.setOsArch(System.getProperty("os.arch"));
        systemInfo.setOsVersion(System.getProperty("os.version"));

        if (MoboConfigInstance.get().getGlobal().isCollectUsername())
            systemInfo.setLoginUserName(System.getProperty("user.name"));

        return systemInfo;
    }

    @Override
    public void setSilent(boolean isSilent) {
        paused.set(isSilent);
    }

    @Override
    public ProblemReportHost getReportController() {
        return problemReportHelper;
    }

    @Override
    public void setClientDisabled(boolean clientDisabled) {
        // Persist the client disabled flag.
        sharedPreferences.setBooleanValue(SettingKey.MMC_CLIENT_DISABLED, clientDisabled);
    }

    @Override
    public String getName2() {
        return preferencesManager.getActualPreferences().getName();
    }

    @Override
    public StoreManager getStoreManager() {
        return objectStore;
    }

    @Override
    public void recordResult(AgentUtilTaskResult result) {
        if (result.getResultCode() != null) {
            result.setSuccessFlag(result.getResultCode().equals("OK"));
        }

        synchronized (taskResults) {
            if (taskResults.size() > 1000) {
                // never let the queue get too large
                AgentUtilTaskResult discarded = taskResults.removeLast();
                logger.warn("addAgentUtilTaskResult: max queue size exceeded, removed=" + discarded);
            }
            taskResults.addFirst(result);
        }
    }

    @Override
    public PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    public synchronized void startThread() {
        setDaemon(true);
        start();
        preferencesManager.getActualPreferences();

        logger.info("Initialized mgmt console thread");
    }

    public void applyPollingInterval() {
        long pollingInterval = preferencesManager.getActualPreferences().getPollingInterval();
        ioScheduler.resetState(pollingInterval);
    }

    /**
     * Stop the MMC manager thread.
     * @param timeout time to wait in milliseconds for the thread to wind down.
     */
    public synchronized void stopThread(int timeout) {
        if (!stopped) {
            logger.warn("Stop ManagementConsoleManager thread requested");

            stopped = true;
            // if running wake up the mmc poll task
            try {
                interrupt();
            } catch (final Throwable ignored) {}

            try {
                join(timeout);
            } catch (final InterruptedException exc) {
                logger.warn("Stop ManagementConsoleManager thread interrupted.");
            }
        }
    }

    /**
     * Runs the management console tasks until stopped.
     */
    @Override
    public void run() {
        if (sharedPreferences.getStringValue(SettingKey.MMC_ADDRESS).isEmpty()) {
            logger.error("ManagementConsoleManager MmcTasksMode == NONE.");
            return;
        }

        logger.info("ManagementConsoleManager thread started.");
        this.setName(ManagementConsoleManager.class.getSimpleName());

        try {
            String currentAgentGuid = sharedPreferences.getStringValue(SettingKey.MMC_AGENT_GUID);
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            String aoid = " AOID: " + sharedPreferences.getLongValue(SettingKey.AOID);

            logger.warn("Current GUIDs: me={}, owner={}, MMC={}:{}, GUID={}/{}, phone={} {}",
                    currentAgentGuid,
                    sharedPreferences.getStringValue(SettingKey.MMC_OWNER_GUID),
                    sharedPreferences.getStringValue(SettingKey.MMC_ADDRESS),
                    global.getManagementConsolePort(),
                    sharedPreferences.getStringValue(SettingKey.DEVICE_GUID),
                    sharedPreferences.getStringValue(SettingKey.DEVICE_GUID_TYPE),
                    (logger.isDebugEnabled() ? phoneNumber : ""),
                    (logger.isDebugEnabled() ? aoid : ""));
        } catch (final Throwable exc) {
            logger.error("Error updating preferences", exc);
            return;
        }

        started.set(true);
        paused.set(false);

        if (this.currentTask == null) {
            this.currentTask = new PostTiming();
            this.currentTask.setIgnoreMinimum(stopped);
            this.currentTask.setHasFixedInterval(false);
            this.currentTask.setFixedInterval(ioScheduler.getDefaultInterval());
            this.currentTask.setMinInterval(0);
        }

        while (!stopped) {
            try {
                mmcTasks.runTasks(this.currentTask, this);

                if (this.currentTask != null && !this.currentTask.isIgnoreMinimum()) {
                    long sleep = currentTask.computeInterval(ioScheduler);

                    try {
                        logger.info("Sleeping ms: {}", sleep);
                        this.currentTask.setSleepStart(new Date().getTime());

                        Thread.sleep(sleep);
                    } catch (final InterruptedException exc) {
                        logger.warn("MMC thread interrupted.");
                    }
                } else {
                    logger.info("MmcTasksRunResult stopping MCM thread... result: {}", this.currentTask);
                    return;
                }
            } catch (final RuntimeException exc) {
                logger.error("ManagementConsoleManager.run() loop error!!", exc);
            }
        }

        logger.warn("Stopping ManagementConsoleManager thread");
    }
}
