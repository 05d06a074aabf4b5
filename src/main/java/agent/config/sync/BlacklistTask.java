package agent.config.sync;

import com.velledex.utilities.logging.MoboLogger;

import app.api.blacklist.BlacklistStore;
import app.store.api.StoreException;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Blacklist filter-list task.
 *
 * <p>Phase 1: store the JSON list of blacklist file names.<br>
 * <p>Phase 2: parse the file name list and hand it to the blacklist store.
 */
public class BlacklistTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(BlacklistTask.class.getName());

  public String blacklistFilenames;
  public BlacklistStore blacklistStore;

  public BlacklistTask() {
    super();
  }

  @Override
  public void configure(final Map<String, Object> p) {
    // The value is a JSON array of file names, parsed only in execute.
    this.blacklistFilenames = (String) p.get("BLACKLIST_FILENAMES");
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 readerFactory,
      final ProblemReporterSubmitter dialogListener) throws StoreException {
    // Parse errors propagate and are recorded as a FAILED result.
    final List<String> filenames = pluginStore.parseList(blacklistFilenames, String.class);
    // blacklistStore is set by the runner; the task must not run without that wiring.
    blacklistStore.enqueueDownloads(filenames);
    return null;
  }

  /** Wires the {@link BlacklistStore}. */
  public void setBlacklistStore(final BlacklistStore store) {
    this.blacklistStore = store;
  }
}
