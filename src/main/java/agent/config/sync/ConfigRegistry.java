package agent.config.sync;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The utility task types the console may send, each with the task that handles it. The runner
 * looks a plugin setting's taskType up in BY_TASK_TYPE and creates a fresh task for every run.
 */
public enum ConfigRegistry {
  OVERRIDE_ODB("OVERRIDE_ODB") {
    @Override public TaskHandler create() { return new ConfigSyncTask(); }
  },
  CLIENT_LOG("CLIENT_LOG") {
    @Override public TaskHandler create() { return new ProblemReportTask(); }
  },
  BLACKLIST("BLACKLIST") {
    @Override public TaskHandler create() { return new BlacklistTask(); }
  },
  CLEAR_CACHE("CLEAR_CACHE") {
    @Override public TaskHandler create() { return new ClearCacheTask(); }
  },
  CLIENT_CONTEXT("CLIENT_CONTEXT") {
    @Override public TaskHandler create() { return new ClientContextTask(); }
  },
  GLOBAL_ENABLE("GLOBAL_ENABLE") {
    @Override public TaskHandler create() { return new GlobalEnableTask(); }
  },
  REALMS_AUTH("REALMS_AUTH") {
    @Override public TaskHandler create() { return new RealmsAuthTask(); }
  };

  /** Entries keyed by the task type the console sends. */
  public static final Map<String, ConfigRegistry> BY_TASK_TYPE;

  /** Entries keyed by constant name, for callers that build a task themselves (push messages). */
  public static final Map<String, ConfigRegistry> TASK_FACTORIES;

  static {
    Map<String, ConfigRegistry> byType = new HashMap<>();
    Map<String, ConfigRegistry> byName = new HashMap<>();
    for (ConfigRegistry entry : values()) {
      byType.put(entry.taskType, entry);
      byName.put(entry.name(), entry);
    }
    BY_TASK_TYPE = Collections.unmodifiableMap(byType);
    TASK_FACTORIES = Collections.unmodifiableMap(byName);
  }

  public final String taskType;

  ConfigRegistry(String taskType) {
    this.taskType = taskType;
  }

  public String getTaskType() {
    return taskType;
  }

  /** A new, unconfigured task of this type. */
  public abstract TaskHandler create();
}
