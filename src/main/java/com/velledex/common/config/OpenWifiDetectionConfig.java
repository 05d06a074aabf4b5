package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class OpenWifiDetectionConfig implements MoboConfigBase {
	private static final long serialVersionUID = 118254986479232190L;

	private boolean enabled;
	private long notificationDurationMillis;
	private String title;
	private String bodySingleSSID;
	private String bodyMultipleSSID;
	private String cancel;
	private String confirm;
	private String connectConfirmation;
	private int threshold;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getNotificationDurationMillis() {
		return notificationDurationMillis;
	}

	public void setNotificationDurationMillis(long notificationDurationMillis) {
		this.notificationDurationMillis = notificationDurationMillis;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBodySingleSSID() {
		return bodySingleSSID;
	}

	public void setBodySingleSSID(String bodySingleSSID) {
		this.bodySingleSSID = bodySingleSSID;
	}

	public String getBodyMultipleSSID() {
		return bodyMultipleSSID;
	}

	public void setBodyMultipleSSID(String bodyMultipleSSID) {
		this.bodyMultipleSSID = bodyMultipleSSID;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public String getConfirm() {
		return confirm;
	}

	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public String getConnectConfirmation() {
		return connectConfirmation;
	}

	public void setConnectConfirmation(String connectConfirmation) {
		this.connectConfirmation = connectConfirmation;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
