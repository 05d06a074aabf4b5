package app.capture;

import com.velledex.common.config.ConfigUpdateNotifierAPI;

import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;

public class ProxyCaptureHandler extends AbstractTokenAuthenticator {

  public ProxyCaptureHandler(ConfigUpdateNotifierAPI notifier2,
      IpCaptureRuleRegistry ruleRegistory2, SettingsStore2 store2) {
    super("DCP", notifier2, ruleRegistory2, store2);
  }
  
  /**
   * A fixed name, so this never throws NotFoundException as the base class does.
   */
  @Override
  public String getSavedName() {
    return "SampleProxy 00000000-0000-0000-0000-000000000000";
  }

}
