package app.capture;

import com.velledex.common.config.ConfigUpdateNotifierAPI;

import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;

public class DisabledCaptureHandler extends ConfigProviderBase {

  public DisabledCaptureHandler(String hostReg, ConfigUpdateNotifierAPI notifier,
      IpCaptureRuleRegistry ruleRegistory, SettingsStore2 store) {
    super(hostReg, notifier, ruleRegistory, store);
  }

  /**
   * Always reports disabled; everything else comes from ConfigProviderBase unchanged.
   */
  @Override
  public boolean isEnabled() {
    return false;
  }

}
