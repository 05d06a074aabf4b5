package com.velledex.common.config;

/**
 * Describes a purchase step of the setup wizard: header and restore texts with hex colors, a
 * button text override, a list of permissions, and a switch for several billing methods. The text
 * getters pass the stored string through LocalizedTextConfig.get rather than returning it raw,
 * while the color and permission getters return fields as stored. validate checks only the
 * permission names.
 */
public class SetupStepPurchaseConfig implements MoboConfigBase {
  private String buttonTextOverrideMmcColumn;
  private String headerText;
  private String headerTextColorHex;
  private String[] requirePermissions;
  private String restoreText;
  private String restoreTextColorHex;
  private boolean supportMultipleBillingMethods = false;

  public SetupStepPurchaseConfig() {}

  public String getButtonTextOverrideMmcColumn() {
    return LocalizedTextConfig.get(buttonTextOverrideMmcColumn);
  }

  public String getHeaderText() {
    return LocalizedTextConfig.get(headerText);
  }

  public String getHeaderTextColorHex() {
    return headerTextColorHex;
  }

  /**
   * The array is returned as held, so a caller that changes its elements changes this config.
   */
  public String[] getRequirePermissions() {
    return requirePermissions;
  }

  public String getRestoreText() {
    return LocalizedTextConfig.get(restoreText);
  }

  public String getRestoreTextColorHex() {
    return restoreTextColorHex;
  }

  public boolean isSupportMultipleBillingMethods() {
    return supportMultipleBillingMethods;
  }

  public void setButtonTextOverrideMmcColumn(String buttonTextOverrideMmcColumn) {
    this.buttonTextOverrideMmcColumn = buttonTextOverrideMmcColumn;
  }

  public void setHeaderText(String headerText) {
    this.headerText = headerText;
  }

  public void setHeaderTextColorHex(String headerTextColorHex) {
    this.headerTextColorHex = headerTextColorHex;
  }

  public void setRequirePermissions(String[] requirePermissions) {
    this.requirePermissions = requirePermissions;
  }

  public void setRestoreText(String restoreText) {
    this.restoreText = restoreText;
  }

  public void setRestoreTextColorHex(String restoreTextColorHex) {
    this.restoreTextColorHex = restoreTextColorHex;
  }

  public void setSupportMultipleBillingMethods(boolean supportMultipleBillingMethods) {
    this.supportMultipleBillingMethods = supportMultipleBillingMethods;
  }

  @Override
  public void validate() throws IllegalArgumentException {
    // Null means no permissions are listed; each entry must name a SetupWizardPermissions constant
    // ignoring case, so "MSISDN" and "msisdn" both pass, and the first unknown entry stops
    // validation with "Invalid Permission=<entry>".
    if (null != requirePermissions) {
      for (String perm : requirePermissions) {
        try {
          SetupStepPermissionsConfig.SetupWizardPermissions.valueOf(perm.toUpperCase());
        } catch (IllegalArgumentException e) {
          throw new IllegalArgumentException("Invalid Permission=" + perm);
        }
      }
    }
  }
}
