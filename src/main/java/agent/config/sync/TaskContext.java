/*
 * Gives tasks access to agent-wide state. AgentUtilTaskRunner sends each task result through
 * recordResult, and tasks read and save preferences through getPreferencesManager.
 */
package agent.config.sync;

import com.velledex.agent.messaging.model.AgentUtilTaskResult;

import app.api.ProblemReportHost;
import account.store.PreferencesManager;
import app.store.api.StoreManager;

/** Narrow context tasks use to query/update wider device state. */
public interface TaskContext {
  void setSilent(boolean silent);

  ProblemReportHost getReportController();

  /**
   * GlobalEnableTask calls this only after the preferences are saved, passing the saved
   * globally-disabled flag.
   */
  void setClientDisabled(boolean clientDisabled);

  String getName2();

  StoreManager getStoreManager();

  void recordResult(AgentUtilTaskResult result);

  PreferencesManager getPreferencesManager();
}
