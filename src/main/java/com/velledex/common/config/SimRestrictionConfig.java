package com.velledex.common.config;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Sim Restriction configuration 
 *
 */
public class SimRestrictionConfig
    implements MoboConfigBase
{
  /**
   * The default carrier regex; hasRestriction treats it as no restriction.
   */
  public static final String DEFAULTMATCH_ALL_REGEX = ".*";

  public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimRestrictionConfig.class
      .getSimpleName());

  private String allowedMCC = null;

  private String allowedMNC = null;

  private String allowedCarrierNameRegex = DEFAULTMATCH_ALL_REGEX;

  /**
   * Whether we should delay the beginning of services if we get an SIM Restriction problem
   */
  private boolean delayStartOnError = true;

  /**
   * How long to wait between intervals of determining whether the current SIM card is still
   * restricted.
   */
  private long retryIntervalMillis = 10 * 1000;

  /**
   * Maximum interval between attempting to determine if we have changed SIM cards, and have become
   * unrestricted
   */
  private long maxRetryIntervalMillis = 5 * 60 * 1000;

  /**
   * The title of the notification to display,
   */
  private String userNotificationTitle = "SIM Restriction";

  /**
   * The body of the notification to display as a message.
   */
  private String userNotificationBody = "This service is not enabled for the current SIM.";

  /**
   * The identifier of the notification category used to present the notification to the user.
   */
  private String userNotificationCategoryIdentifier = null;

  public SimRestrictionConfig() {
  }

  /**
   * A null, empty or default match-all regex allows any carrier, even a missing one; otherwise a
   * null or empty carrier name is rejected. The pattern must match the whole name.
   */
  private boolean isCarrierNameAllowed(String carrierName) {
    boolean allowed = false;
    if (allowedCarrierNameRegex == null || allowedCarrierNameRegex.isEmpty()
        || DEFAULTMATCH_ALL_REGEX.equals(allowedCarrierNameRegex)) {
      // Empty means all are allowed
      allowed = true;
    } else if (!(null == carrierName || carrierName.isEmpty())) {
      // Compiled on every call; an invalid regex throws PatternSyntaxException to the caller.
      Pattern pattern = Pattern.compile(allowedCarrierNameRegex);
      Matcher matcher = pattern.matcher(carrierName);
      if (matcher.matches()) {
        allowed = true;
      }
    }
    return allowed;
  }

  public String getAllowedCarrierNameRegex() {
    return allowedCarrierNameRegex;
  }

  public String getAllowedMCC() {
    return allowedMCC;
  }

  public String getAllowedMNC() {
    return allowedMNC;
  }

  public long getMaxRetryIntervalMillis() {
    return this.maxRetryIntervalMillis;
  }

  public long getRetryIntervalMillis() {
    return this.retryIntervalMillis;
  }

  public String getUserNotificationBody() {
    return this.userNotificationBody;
  }

  public String getUserNotificationCategoryIdentifier() {
    return this.userNotificationCategoryIdentifier;
  }

  public String getUserNotificationTitle() {
    return this.userNotificationTitle;
  }
  
  /**
   * && binds tighter than ||, so the regex only counts when it is both non-empty and not ".*";
   * either MCC or MNC alone is enough.
   */
  public boolean hasRestriction(){
    return !StringUtils.isEmpty(allowedMCC)
        || !StringUtils.isEmpty(allowedMNC)
        || !StringUtils.isEmpty(allowedCarrierNameRegex)
        && !DEFAULTMATCH_ALL_REGEX.equals(allowedCarrierNameRegex);
  }

  /**
   * Both the IMSI and the carrier name must pass.
   */
  public boolean isAllowed(String imsi, String carrierName){
    return isAllowed(imsi) && isCarrierNameAllowed(carrierName);
  }

  /**
   * Should the start of services be delayed at app startup if we get an error from SIM Restriction
   * configuration?
   */
  public boolean isDelayStartOnError() {
    return this.delayStartOnError;
  }

  public void setAllowedCarrierNameRegex(String allowedCarrierNameRegex) {
    this.allowedCarrierNameRegex = allowedCarrierNameRegex;
  }

  public void setAllowedMCC(String allowedMCC) {
    this.allowedMCC = allowedMCC;
  }

  public void setAllowedMNC(String allowedMNC) {
    this.allowedMNC = allowedMNC;
  }

  public void setDelayStartOnError(boolean delayStartOnError) {
    this.delayStartOnError = delayStartOnError;
  }

  public void setMaxRetryIntervalMillis(long maxRetryIntervalMillis) {
    this.maxRetryIntervalMillis = maxRetryIntervalMillis;
  }

  public void setRetryIntervalMillis(long retryIntervalMillis) {
    this.retryIntervalMillis = retryIntervalMillis;
  }

  public void setUserNotificationBody(String userNotificationBody) {
    this.userNotificationBody = userNotificationBody;
  }

  public void setUserNotificationCategoryIdentifier(String userNotificationCategoryIdentifier) {
    this.userNotificationCategoryIdentifier = userNotificationCategoryIdentifier;
  }

  public void setUserNotificationTitle(String userNotificationTitle) {
    this.userNotificationTitle = userNotificationTitle;
  }

  @Override
  public String toString() {
    return "SimRestrictionConfig{" +
        "allowedMCC='" + allowedMCC + '\'' +
        ", allowedMNC='" + allowedMNC + '\'' +
        ", allowedCarrierNameRegex='" + allowedCarrierNameRegex + '\'' +
        ", delayStartOnError=" + delayStartOnError +
        ", retryIntervalMillis=" + retryIntervalMillis +
        ", maxRetryIntervalMillis=" + maxRetryIntervalMillis +
        ", userNotificationTitle='" + userNotificationTitle + '\'' +
        ", userNotificationBody='" + userNotificationBody + '\'' +
        ", userNotificationCategoryIdentifier='" + userNotificationCategoryIdentifier + '\'' +
        '}';
  }

  @Override
  public void validate() throws IllegalArgumentException {
    // A body or category without a title is rejected; the title default is non-null, so this fires
    // only if it is set to null.
    if ((null != userNotificationBody || null != userNotificationCategoryIdentifier)
        && null == userNotificationTitle) {
      throw new IllegalArgumentException("Missing title for notification");
    }
  }

  /**
   * Splits the IMSI as three MCC digits followed by everything else as MNC, so allowedMNC must
   * equal the whole remainder. Example: "310260123456789" gives MCC "310" and MNC "260123456789".
   */
  private boolean isAllowed(String imsi) {
    boolean allowed = true;

    if (allowedMCC != null || allowedMNC != null) {
      // Five characters is the minimum accepted; a shorter or null IMSI fails whenever MCC or MNC
      // is restricted.
      if (imsi != null && imsi.length() >= 5) {
        String mcc = imsi.substring(0, 3);
        String mnc = imsi.substring(3);

        allowed =
            (allowedMCC == null || allowedMCC.equals(mcc))
                && (allowedMNC == null || allowedMNC.equals(mnc));
      } else {
        allowed = false;
      }
    }
    return allowed;
  }
}
