package agent.config.sync;

import com.velledex.agent.messaging.model.AgentAuthForClient;
import com.velledex.utilities.logging.MoboLogger;

import app.auth2.AgentFeatures;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * REALMS auth task.
 *
 * <p>Phase 1: store the raw JSON param.
 * <p>Phase 2: parse the list of auths and hand it to the agent features for validation.
 * Failures are only logged; always returns {@code null} for result data.
 */
public class RealmsAuthTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(RealmsAuthTask.class.getName());

  public String realmsJson;
  public AgentFeatures authService;

  @Override
  public void configure(final Map<String, Object> p) {
    // A missing key leaves this null, and the resulting parse failure is swallowed in execute.
    this.realmsJson = (String) p.get("DCP_KEY_REALMS");
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 readerFactory,
      final ProblemReporterSubmitter dialogListener) throws Exception {
    // Parse and validation errors are logged only at debug level, so the task always records OK
    // with null data.
    try {
      LOG.debug("MMC config: {}", realmsJson);
      List<AgentAuthForClient> realms = pluginStore.parseList(realmsJson, AgentAuthForClient.class);
      // authService comes from the runner; if it is not wired, the failure is caught here.
      authService.saveAuths(realms);
    } catch (Exception e) {
      LOG.debug("authXXX: failed to parse auths: ", e);
    }
    return null;
  }

  /** Wires the {@link AgentFeatures} that validates decoded realms authentications. */
  public void setAuthService(final AgentFeatures auth) {
    this.authService = auth;
  }
}
