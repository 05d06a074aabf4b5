package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class DataWhitelistUpdateNotificationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 507168255740513620L;

	private Boolean enabled = Boolean.FALSE;
	private String notificationDialogTitle;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getNotificationDialogTitle() {
		return notificationDialogTitle;
	}

	public void setNotificationDialogTitle(String notificationDialogTitle) {
		this.notificationDialogTitle = notificationDialogTitle;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
