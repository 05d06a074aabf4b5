/*
 * Holds one setup wizard permission step: a permission name that must match a
 * SetupWizardPermissions constant ignoring case, an optional dialog, and whether the wizard may
 * proceed without it, which defaults to true.
 */
package com.velledex.common.config;

import com.velledex.common.config.utils.SimpleDialogConfig;

public class SetupStepPermissionsConfig implements MoboConfigBase {

  public static enum SetupWizardPermissions {
    MSISDN, NOTIFICATIONS
  }

  private SimpleDialogConfig dialogConfig;
  private String permission;
  private boolean requiredToProceed = true;

  public SetupStepPermissionsConfig() {
  }

  public SimpleDialogConfig getDialogConfig() {
    return dialogConfig;
  }

  public String getPermission() {
    return permission;
  }

  /**
   * Throws IllegalArgumentException for an unknown name and NullPointerException when unset, so
   * call it only after validate has passed.
   */
  public SetupWizardPermissions getPermissionAsSetupWizardPermission() {
    return SetupWizardPermissions.valueOf(permission.toUpperCase());
  }

  public Boolean isRequiredToProceed() {
    return requiredToProceed;
  }

  public void setDialogConfig(SimpleDialogConfig dialogConfig) {
    this.dialogConfig = dialogConfig;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }

  public void setRequiredToProceed(Boolean requiredToProceed) {
    this.requiredToProceed = requiredToProceed;
  }

  @Override
  public void validate() throws IllegalArgumentException {
    if (null == permission) {
      throw new IllegalArgumentException("Missing permission");
    }
    // Case is ignored, so "notifications" passes while "camera" fails with "Invalid Permission:
    // camera".
    try {
      SetupWizardPermissions.valueOf(permission.toUpperCase());
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Invalid Permission: " + permission);
    }
    // The dialog is optional; when set, its own validate runs and may throw.
    if (null != dialogConfig) {
      dialogConfig.validate();
    }
  }
}
