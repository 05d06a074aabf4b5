package agent.config.sync;

import com.velledex.utilities.logging.MoboLogger;

import app.store.api.StoreException;
import app.identity.ActualPreferences;
import app.codec.JsonObject;
import app.codec.KeyValueLookup;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Global app control task — enable/disable the client globally.
 *
 * <p>Phase 1: store the setting from parameters.
 * <p>Phase 2: parse the JSON, extract {@code clientGlobalEnable}, and persist through the
 * actual-preferences store.
 */
public class GlobalEnableTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(GlobalEnableTask.class.getName());

  public String setting;

  public GlobalEnableTask() {
    super();
  }

  @Override
  public void configure(final Map<String, Object> p) {
    // A missing EX_SETTING leaves setting null, which is passed to the parser in execute.
    this.setting = (String) p.get("EX_SETTING");
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 readerFactory,
      final ProblemReporterSubmitter dialogListener) throws StoreException {
    final JsonObject json = pluginStore.parseObject(setting);
    // The field is looked up only when present; a missing field gives null and changes nothing. A
    // present field defaults to true.
    final Boolean newStatus = json.hasField("clientGlobalEnable")
        ? KeyValueLookup.getBoolean(json, "clientGlobalEnable", true) : null;
    if (newStatus == null) {
      LOG.info("No recognized settings found in: " + setting);
    } else {
      applyGlobalEnable(newStatus);
    }
    return null;
  }

  public final void applyGlobalEnable(final boolean enabled) {
    final ActualPreferences actualPreferences = context.getPreferencesManager().getActualPreferences();
    // The stored flag is the inverse of enabled.
    actualPreferences.setGloballyDisabled(!enabled);
    try {
      context.getPreferencesManager().savePreferences(actualPreferences);
      // The client disabled flag follows the saved flag and is updated only after a successful save.
      context.setClientDisabled(actualPreferences.isGloballyDisabled());
    } catch (StoreException e) {
      // A save failure is only logged, so the task still reports OK.
      LOG.error("Unable to access global preferences", e);
    }
  }
}
