/*
 * Turns the outcome of a wizard step run from the setup button into the next screen. Success
 * either completes setup or redraws a step. Failure either requests an upgrade or, for an
 * activation-link step, redraws that step marked as failed so it is not submitted again
 * automatically.
 */
package com.velledex.cacheengine.vpn;

import com.velledex.common.config.SetupStepConfig;
import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.SettingKey;

public class PerformStepCallback implements SimpleCallbackAPI<Boolean> {

  private final SetupButtonListener listener;

  public PerformStepCallback(SetupButtonListener listener) {
    this.listener = listener;
  }

  @Override
  public void callback(Boolean success) {
    VpnSetupWizardActivity.LOGGER.warn("WIZ: performStep: {}", success);
    // This stays false when setup completed, an upgrade was requested, or a step other than an
    // activation link failed; in those cases nothing is redrawn here.
    boolean displayCurrentStep = false;
    if (success) {
      if (listener.activity.setupWizard.isWizardCompleted2()) {
        listener.activity.setupComplete();
      } else {
        displayCurrentStep = true;
      }
    } else if (!listener.activity.moboSharedPrefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION)) {
      listener.activity.authManager.notifyUpgradeRequired(listener.activity);
    } else if (SetupStepConfig.SetupWizardStepAction.ACTIVATION_LINK.name().equals(listener.step.getAction())) {
      // re-display the failed activation step
      displayCurrentStep = true;
    }

    if (displayCurrentStep) {
      if (!success) {
        listener.activity.stepFailed = true;
      }
      listener.activity.displayCurrentStep(listener.parentStep);
    }
  }
}
