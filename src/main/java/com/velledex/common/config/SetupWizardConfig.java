package com.velledex.common.config;

import com.velledex.common.config.SetupStepConfig.SetupWizardStepAction;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the ordered steps of the setup wizard as a map from step key to SetupStepConfig, plus
 * flags for an active license and for uploading a problem report at completion. Steps are found by
 * position, by their SetupWizardStepAction or by identity. Every lookup by action goes through
 * getStepForAction, which returns the first matching step in map order. Completion is judged
 * against the set of completed step keys kept in SettingsStore2.
 */
public class SetupWizardConfig implements MoboConfigBase {

  private boolean activeLicenseRequired = false;
  // LinkedHashMap should have insertion order preserved... HashMap does not guarantee order
  private Map<String, SetupStepConfig> steps = new LinkedHashMap<String, SetupStepConfig>();
  private boolean shouldUploadProblemReportOnWizardCompletion = false;

  public SetupWizardConfig() {
  }

  /**
   * Walks the keys in map order, skipping index entries; with keys a, b, c, getKey(1) returns "b",
   * getKey(3) returns "" and a negative index returns "a".
   */
  public String getKey(int index) {
    String key = "";
    Iterator<String> it = steps.keySet().iterator();
    int cnt = 0;
    while (it.hasNext() && cnt < index) {
      it.next();
      cnt++;
    }
    if (it.hasNext()) {
      key = it.next();
    }
    return key;
  }

  /**
   * A missing step, including one asked for with a null action, yields null instead of an
   * exception.
   */
  public String getKeyForActionOrNull(final SetupWizardStepAction action) {
    String key = null;
    try {
      final SetupStepConfig step = getStepForAction(action);
      key = getKeyForStepOrNull(step);
    } catch (NotFoundException e) {
      // eat it...
    }
    return key;
  }

  /**
   * Matches by reference, not equals, so only the very instance held in the map finds its key; a
   * null step or map gives null.
   */
  public String getKeyForStepOrNull(SetupStepConfig step) {
    String retVal = null;
    if (null != steps && null != step) {
      for (Map.Entry<String, SetupStepConfig> pair : steps.entrySet()) {
        if (pair.getValue() == step) {
          retVal = pair.getKey();
          break;
        }
      }
    }
    return retVal;
  }

  public String getKeyForStepWithActivationLink() {
    return getKeyForActionOrNull(SetupWizardStepAction.ACTIVATION_LINK);
  }

  /**
   * Actions with no step are skipped, and the result is an unordered HashSet, so step order is
   * lost.
   */
  public Set<String> getKeysForActions(final List<SetupWizardStepAction> actions) {
    Set<String> keys = new HashSet<String>();
    for (final SetupWizardStepAction action : actions) {
      final String key = getKeyForActionOrNull(action);
      if (null != key) {
        keys.add(key);
      }
    }
    return keys;
  }

  public boolean getShouldUploadProblemReportOnWizardCompletion() {
    return shouldUploadProblemReportOnWizardCompletion;
  }

  /**
   * Same walk as getKey over the values: an index past the end gives null, and a negative index
   * gives the first step.
   */
  public SetupStepConfig getStep(int index) {
    SetupStepConfig step = null;
    Iterator<SetupStepConfig> it = steps.values().iterator();
    int cnt = 0;
    while (it.hasNext() && cnt < index) {
      it.next();
      cnt++;
    }
    if (it.hasNext()) {
      step = it.next();
    }
    return step;
  }

  /**
   * Scans in map order and returns the first step whose action is the same constant; with no match
   * it throws, naming the action or saying it is null.
   */
  public SetupStepConfig getStepForAction(SetupWizardStepAction action) throws NotFoundException {
    if (null != steps && null != action) {
      for (SetupStepConfig step : steps.values()) {
        if (step.getStepAction() == action) {
          return step;
        }
      }
    }
    throw new NotFoundException("getStepForAction NFE: " + (null == steps ? "steps is null" : "")
        + (null == action ? " action is null" : action.name()));
  }

  public Map<String, SetupStepConfig> getSteps() {
    return steps;
  }

  public boolean hasValidationKeyStep() {
    return isSetupStep(SetupStepConfig.SetupWizardStepAction.ACTIVATION_LINK);
  }

  public boolean isActiveLicenseRequired() {
    return activeLicenseRequired;
  }

  public boolean isOptInRequired() {
    boolean status = false;
    try {
      getStepForAction(SetupWizardStepAction.OPTIMIZE_CELLULAR);
      status = true;
    } catch (NotFoundException e) {
      status = false;
    }
    return status;
  }

  public boolean isSetupStep(SetupWizardStepAction action) {
    boolean status = false;
    try {
      getStepForAction(action);
      status = true;
    } catch (NotFoundException e) {
      status = false;
    }
    return status;
  }

  /**
   * True only when every step key appears in the stored completed set, so an empty step map counts
   * as completed and extra stored keys are ignored.
   */
  public boolean isWizardCompleted(SettingsStore2 prefs) {
    boolean retval = true;
    Set<String> stepNames = steps.keySet();
    Set<String> completedSteps = prefs
        .getStringSetValue(SettingKey.SETUP_WIZARD_STEPS_COMPLETED);
    for (String step : stepNames) {
      if (!completedSteps.contains(step)) {
        retval = false;
        break;
      }
    }
    return retval;
  }

  public void setActiveLicenseRequired(boolean activeLicenseRequired) {
    this.activeLicenseRequired = activeLicenseRequired;
  }

  public void setShouldUploadProblemReportOnWizardCompletion(
      boolean shouldUploadProblemReportOnWizardCompletion) {
    this.shouldUploadProblemReportOnWizardCompletion = shouldUploadProblemReportOnWizardCompletion;
  }

  public void setSteps(Map<String, SetupStepConfig> steps) {
    this.steps = steps;
  }

  @Override
  public void validate() throws IllegalArgumentException {
    // Delegates to each step in map order; the first step to throw stops the rest.
    for (Map.Entry<String, SetupStepConfig> entry : steps.entrySet()) {
      SetupStepConfig step = entry.getValue();
      step.validate();
    }
  }
}
