package agent.config.sync;

import com.velledex.agent.messaging.model.AgentConfig;
import com.velledex.agent.messaging.model.AgentPluginSetting;
import com.velledex.agent.messaging.model.AgentTask;
import com.velledex.agent.messaging.model.AgentUtilTask;
import com.velledex.agent.messaging.model.AgentUtilTaskResult;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheManager;
import app.api.blacklist.BlacklistStore;
import agent.console.MmcTransport;
import account.store.PreferencesManager;
import app.store.api.StoreException;
import app.identity.ActualPreferences;
import app.auth2.AgentFeatures;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.io.ReaderFactory;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Decodes and dispatches agent-level utility tasks sent via server messaging.
 *
 * <ul>
 *   <li>Decode AgentUtilTask objects into concrete Task instances.</li>
 *   <li>Execute tasks with exception isolation.</li>
 *   <li>Record one result per task.</li>
 * </ul>
 */
public class AgentUtilTaskRunner {

  /** Resolves this class's dynamically-named {@link Logger} via {@link MoboLogger}. */
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AgentUtilTaskRunner.class.getName());

  /** Agent context handed to every task; also receives every task result. */
  public final TaskContext context;

  /** Agent configuration supplying the base GUID. */
  public final AgentConfig agentConfig;

  /** Account cache handed to every task. */
  public final AccountCache accountCache;

  /** Actual preferences, persisted only when the base GUID must be synced. */
  public final ActualPreferences preferences;

  /** Preferences repository used to save synced preferences. */
  public final PreferencesManager preferencesManager;

  /** Preferences passed to tasks when they run. */
  public final SettingsStore2 prefs;

  /** Problem report submitter passed to tasks when they run. */
  public final ProblemReporterSubmitter callbackHandler;

  /** Blacklist store handed to blacklist tasks. */
  public final BlacklistStore blacklistStore;

  /** Parser/serializer used by task handlers that decode JSON parameters. */
  public final JsonParser jsonParser;

  /** Cache manager handed to every task. */
  public final CacheManager cacheManager;

  /** Agent feature facade handed to realm auth tasks. */
  public final AgentFeatures agentFeatures;

  /**
   * The constructor syncs the base GUID right away, so store failures abort construction.
   */
  public AgentUtilTaskRunner(final TaskContext context, final AgentConfig agentConfig, final AccountCache accountCache,
      final ActualPreferences preferences, final PreferencesManager preferencesManager, final SettingsStore2 prefs,
      final ProblemReporterSubmitter callbackHandler, final ReaderFactory readerFactory,
      final BlacklistStore blacklistStore, final JsonParser jsonParser, final CacheManager cacheManager,
      final AgentFeatures agentFeatures) throws StoreException, NotFoundException {
    this.context = context;
    this.agentConfig = agentConfig;
    this.accountCache = accountCache;
    this.preferences = preferences;
    this.preferencesManager = preferencesManager;
    this.prefs = prefs;
    this.callbackHandler = callbackHandler;
    this.blacklistStore = blacklistStore;
    this.jsonParser = jsonParser;
    this.cacheManager = cacheManager;
    this.agentFeatures = agentFeatures;

    syncBaseGuid();
  }

  /**
   * Shared dependencies are wired first, then the extras for specific task types; all of this
   * happens before configure.
   */
  public final void configureTask(final TaskHandler task, final MmcTransport agentConnector) {
    task.setCache(accountCache);
    task.setContext(context);
    task.setPluginStore(jsonParser);
    task.setAccountHandler(cacheManager);
    if (task instanceof ConfigSyncTask) {
      ConfigSyncTask configSyncTask = (ConfigSyncTask)task;
      configSyncTask.setRuntimeSettings(prefs);
      configSyncTask.setAppleYamlHandler(agentConnector);
    }
    if (task instanceof ProblemReportTask) {
      ProblemReportTask clientLogTask = (ProblemReportTask)task;
      clientLogTask.setReportSink(agentConnector);
    }
    if (task instanceof BlacklistTask) {
      ((BlacklistTask) task).setBlacklistStore(blacklistStore);
    }
    if (task instanceof RealmsAuthTask) {
      ((RealmsAuthTask) task).setAuthService(agentFeatures);
    }
  }

  public final void syncBaseGuid() throws StoreException, NotFoundException {
    // Sync GUID with MMC-provided guid (a message may come without agentConfig, as getAgentMessages allows).
    if (agentConfig != null && agentConfig.getBaseGuid() != null && !preferences.getBaseGuid().equals(agentConfig.getBaseGuid())) {
      preferences.setBaseGuid(agentConfig.getBaseGuid());
      preferencesManager.savePreferences(preferences);
    }
  }

  /**
   * Process a single agent task from server messaging. Only {@code agentUtil} tasks are supported.
   *
   * @param agentTask AgentTask object to dispatch.
   * @throws IllegalStateException when an unsupported task type is encountered
   */
  public final void processTask(final AgentTask agentTask, final MmcTransport agentConnector) throws IllegalStateException {
    // Only the exact string "agentUtil" is accepted; anything else throws, and processTaskList
    // catches that.
    if ("agentUtil".equals(agentTask.getTaskEnum())) {
      processUtilTasks((AgentUtilTask) agentTask, agentConnector);
    } else {
      throw new IllegalStateException("Unhandled task type: " + agentTask.getTaskEnum());
    }
  }

  /**
   * Accept an AgentUtilTask from server and record one result per plugin setting.
   *
   * <p>Configuration errors (RuntimeException) are recorded as {@code MISCONFIGURED} results;
   * execution errors are recorded as {@code FAILED} results with the exception message.
   *
   * @param agentTask AgentUtilTask object with task parameters
   */
  public final void processUtilTasks(final AgentUtilTask agentTask, final MmcTransport agentConnector) {
    // A null list counts as empty, so no results are recorded.
    List<?> agentTasks = agentTask.getAgentPluginSettingList();
    if (agentTasks == null) {
      agentTasks = new ArrayList<>();
    }
    for (int i = 0; i < agentTasks.size(); i++) {
      if (!(agentTasks.get(i) instanceof AgentPluginSetting)) {
        LOG.error("AgentUtilTask not instanceof AgentPluginSetting class={}", agentTasks.get(i).getClass());
        // Entries that are not plugin settings are skipped with no result recorded.
        continue;
      }
      final AgentPluginSetting taskSetting = (AgentPluginSetting) agentTasks.get(i);

      final String agentGuid = preferences.getAgentGuid();
      final String taskType = taskSetting.getTaskType();
      final long resultTimestamp = System.currentTimeMillis();
      final AgentUtilTaskResult result = new AgentUtilTaskResult();
      result.setAgentGuid(agentGuid);
      result.setTaskType(taskType);
      // Results start as FAILED and not successful; only a completed execute turns them OK.
      result.setSuccessFlag(false);
      result.setResultCode("FAILED");
      result.setTransactionId(agentTask.getTransactionId());
      result.setDateTimeMillis(resultTimestamp);

      try {
        LOG.info("Processing task: " + taskType);
        final ConfigRegistry factory = ConfigRegistry.BY_TASK_TYPE.get(taskType);
        if (factory == null) {
          result.setResultData("Unhandled Task type: " + taskType);
          LOG.info("Unrecognized task type: " + taskType);
          // The continue still runs the finally block, so an unknown type records FAILED with an
          // explanation.
          continue;
        }
        final TaskHandler task = factory.create();
        configureTask(task, agentConnector);

        try {
          task.configure(taskSetting.getPropertyMap());
        } catch (RuntimeException e) {
          result.setExceptionMessage(e.getMessage());
          result.setResultCode("MISCONFIGURED");
          LOG.warn("Task misconfigured: " + e.getMessage(), e);
          // A configure failure skips execute; the finally block still records MISCONFIGURED.
          continue;
        }

        try {
          result.setResultData(task.execute(agentGuid, prefs, callbackHandler));
          result.setResultCode("OK");
          result.setSuccessFlag(true);
        } catch (RuntimeException e) {
          result.setExceptionMessage(e.getMessage());
          LOG.warn("Error processing task [" + taskType + "]: " + e.getMessage(), e);
        } catch (Exception e) {
          result.setExceptionMessage(e.getMessage());
          LOG.warn("Error processing task [" + taskType + "]: " + e.getMessage(), e);
        }
      } finally {
        // Set duration and send result to server
        result.setDuration(System.currentTimeMillis() - resultTimestamp);
        context.recordResult(result);
      }
    }
  }

  /**
   * Process list of agent tasks received from server messaging.
   *
   * @param agentTasks Task objects parsed from message body
   */
  public void processTaskList(final List agentTasks, final MmcTransport agentConnector) {
    // A null list is ignored. A bad task type is logged and the loop moves on to the next task.
    if (agentTasks != null) {
      for (int i = 0; i < agentTasks.size(); i++) {
        if (!(agentTasks.get(i) instanceof AgentTask)) {
          LOG.error("taskList NOT instanceof AgentTask class={}", agentTasks.get(i).getClass());
          continue;
        }

        try {
          processTask((AgentTask) agentTasks.get(i), agentConnector);
        } catch (IllegalStateException e) {
          LOG.warn("processTaskList: error processing task: " + e.getMessage());
        }
      }
    }
  }
}
