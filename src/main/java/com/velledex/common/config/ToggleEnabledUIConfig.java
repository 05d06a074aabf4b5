/*
 * Configures an on/off toggle in the UI: whether it shows, its two labels, the sendPROnDisable
 * flag, and which connection type to notify when it is disabled. The notify setting is held both
 * as a string and as a resolved ConnectionType. validate maps the string to the type, and
 * isNotifyOnDisable reads only the type.
 */
package com.velledex.common.config;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.StringUtils;

public class ToggleEnabledUIConfig
    implements MoboConfigBase
{
  private boolean show = false;
  private String labelOn = null;
  private String labelOff = null;
  private boolean sendPROnDisable = false;

  /**
   * Connection type to notify when toggling the app off: "all" or the name of a ConnectionType.
   */
  private String notifyOnDisabled = null;
  private ConnectionType notifyOnDisabledType = null;

  public ToggleEnabledUIConfig() {
  }

  public String getLabelOff() {
    return labelOff;
  }

  public String getLabelOn() {
    return labelOn;
  }

  public String getNotifyOnDisabled() {
    return notifyOnDisabled;
  }

  public boolean getShow() {
    return show;
  }

  /**
   * Matches the configured type, or any type when the configured type is ALL.
   */
  public boolean isNotifyOnDisable(ConnectionType type)
  {
    // Returns false when either side is null; ALL matches every non-null type.
    if (notifyOnDisabledType != null && type != null)
    {
      return (type == notifyOnDisabledType ||
          notifyOnDisabledType == ConnectionType.ALL);
    }

    return false;
  }

  public boolean isSendPROnDisable() {
    return sendPROnDisable;
  }

  public boolean isShow() {
    return show;
  }

  public void setLabelOff(String labelOff) {
    this.labelOff = labelOff;
  }

  public void setLabelOn(String labelOn) {
    this.labelOn = labelOn;
  }

  /**
   * "all" in any case maps to ConnectionType.ALL; otherwise the constant whose name matches
   * ignoring case is used, and an unknown name leaves the previous type unchanged. A null argument
   * throws NullPointerException.
   */
  public void setNotifyOnDisable(String notifyOn)
  {
    if (notifyOn.equalsIgnoreCase("all"))
    {
      notifyOnDisabledType = ConnectionType.ALL;
    }
    else
    {
      for (ConnectionType type : ConnectionType.values())
      {
        if (type.name().equalsIgnoreCase(notifyOn))
        {
          notifyOnDisabledType = type;
        }
      }
    }
  }

  public void setSendPROnDisable(boolean sendPROnDisable) {
    this.sendPROnDisable = sendPROnDisable;
  }

  public void setShow(boolean show) {
    this.show = show;
  }

  @Override
  public void validate() throws IllegalArgumentException {
    // A hidden toggle needs no labels and skips resolving notifyOnDisabled; a shown one must have
    // both labels non-empty before the notify type is resolved.
    if (!show) {
      return;
    }

    if (StringUtils.isEmpty(labelOn)) {
      throw new IllegalArgumentException("labelOn missing");
    }

    if (StringUtils.isEmpty(labelOff)) {
      throw new IllegalArgumentException("labelOff missing");
    }

    if (null != notifyOnDisabled) {
      setNotifyOnDisable(notifyOnDisabled);
    }
  }
}
