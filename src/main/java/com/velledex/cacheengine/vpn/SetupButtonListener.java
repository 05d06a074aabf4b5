/*
 * Handles clicks on the wizard's main button by copying the activity's input fields into the
 * wizard controller and then running the step. It hands itself to a PerformStepCallback, which
 * reads the activity, step and parent step from it when the result arrives.
 */
package com.velledex.cacheengine.vpn;

import android.view.View;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.SetupStepConfig;

public class SetupButtonListener implements View.OnClickListener {

  public final VpnSetupWizardActivity activity;
  public final SetupStepConfig step;
  public final SetupStepConfig parentStep;

  public SetupButtonListener(VpnSetupWizardActivity activity, SetupStepConfig step, SetupStepConfig prevStep) {
    this.activity = activity;
    this.step = step;
    this.parentStep = prevStep;
  }

  @Override
  public void onClick(View v) {
    VpnSetupWizardActivity.LOGGER.warn("WIZ: setup button clicked (normal)");
    if (step.getStepAction() == SetupStepConfig.SetupWizardStepAction.ACTIVATION_LINK) {
      UIHelper.hideKeyboard(activity);

      v.requestFocus();
    }

    // The fields are copied before performStep is called, so the step works on what is currently
    // typed in the form.
    activity.setupWizard.setInputFields2(step, activity.inputFields);
    activity.setupWizard.performStep(step, new PerformStepCallback(this));
  }
}
