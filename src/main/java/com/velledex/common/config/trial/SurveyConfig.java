package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.RepeatConfig;
import com.velledex.common.config.notification.ReminderConfig;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class SurveyConfig implements MoboConfigBase {
	private static final long serialVersionUID = 506058015228490269L;

	private String url;
	private RepeatConfig repeat;
	private ReminderConfig reminder;
	private long delayFromInstall;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RepeatConfig getRepeat() {
		return repeat;
	}

	public void setRepeat(RepeatConfig repeat) {
		this.repeat = repeat;
	}

	public ReminderConfig getReminder() {
		return reminder;
	}

	public void setReminder(ReminderConfig reminder) {
		this.reminder = reminder;
	}

	public long getDelayFromInstall() {
		return delayFromInstall;
	}

	public void setDelayFromInstall(long delayFromInstall) {
		this.delayFromInstall = delayFromInstall;
	}

	public long getInstallOffset(long installTime) {
		return delayFromInstall == 0 ? 0 : installTime + delayFromInstall;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
