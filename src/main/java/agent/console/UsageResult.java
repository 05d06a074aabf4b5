/*
 * Pairs a usage snapshot with the management server's result for it. Both values are set once in
 * the constructor and are not checked for null.
 */
package agent.console;

import com.velledex.agent.messaging.model.MoboManagerResult;

public class UsageResult {
  public final UsageSnapshot snapshot;
  public final MoboManagerResult managerResult;

  public UsageResult(UsageSnapshot snapshot, MoboManagerResult mmResult) {
    this.snapshot = snapshot;
    this.managerResult = mmResult;
  }

  public UsageSnapshot getSnapshot() {
    return snapshot;
  }

  public MoboManagerResult getManagerResult() {
    return managerResult;
  }
}
