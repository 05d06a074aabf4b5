package agent.config.sync;

import app.api.CacheManager;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.Map;

/**
 * A single agent-utility task.
 *
 * <p>Phase 1 ({@link #configure(Map)}): store the task parameters.
 *
 * <p>Phase 2 ({@link #execute(String, SettingsStore2, ProblemReporterSubmitter)}): do the
 * work and return the result data.
 *
 * <p>Both phases are driven by {@link AgentUtilTaskRunner}.
 */
public interface TaskHandler {

  /**
   * The four set methods are called by AgentUtilTaskRunner before configure.
   */
  void setAccountHandler(CacheManager handler);

  void setPluginStore(JsonParser store);

  void setCache(AccountCache cache);

  void setContext(TaskContext context);

  /**
   * Stores parameters only; a thrown RuntimeException is recorded as MISCONFIGURED.
   */
  void configure(Map<String, Object> params);

  /**
   * The returned string becomes the result data; null is allowed.
   */
  String execute(String agentGuid, SettingsStore2 readerFactory, ProblemReporterSubmitter dialogListener) throws Exception;
}
