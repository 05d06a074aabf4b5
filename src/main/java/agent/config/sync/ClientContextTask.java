package agent.config.sync;

import com.velledex.agent.messaging.model.ClientContextProperty;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.EventLogger;
import app.billing.product.LoggerFactory;
import app.store.api.StoreException;
import app.identity.ActualPreferences;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Stores known client properties from the MMC server.
 *
 * <p>Phase 1: store all client context properties from parameters (declared in
 * {@link ClientContextProperty}).<br>
 * <p>Phase 2: copy them into the actual preferences and persist via the preferences manager.
 */
public class ClientContextTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ClientContextTask.class.getName());

  /** Event log that also records preference save failures. */
  public static final EventLogger classLogger = LoggerFactory.getLogger(ClientContextTask.class);

  /**
   * The map is reused across configure calls; each call overwrites all of the declared keys.
   */
  public Map<String, String> contextProperties = new HashMap<>();

  public ClientContextTask() {
    super();
  }

  @Override
  public void configure(final Map<String, Object> p) {
    // Every declared property is stored, and absent ones are stored as null.
    for (final ClientContextProperty property : ClientContextProperty.values()) {
      final String clientContextPropertyValue = (String) p.get(property.name());
      contextProperties.put(property.name(), clientContextPropertyValue);
    }
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 readerFactory,
      final ProblemReporterSubmitter dialogListener) {
    final ActualPreferences actualPreferences = context.getPreferencesManager().getActualPreferences();
    // The whole property map replaces the stored client context.
    actualPreferences.setClientContextProperties(contextProperties);
    try {
      context.getPreferencesManager().savePreferences(actualPreferences);
    } catch (StoreException e) {
      // A save failure goes to both logs but is not rethrown, so the result is still OK.
      LOG.error("Unable to update global preferences", e);
      classLogger.logError("Unable to update global preferences", e);
    }
    return null;
  }
}
