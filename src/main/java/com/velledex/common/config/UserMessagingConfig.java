package com.velledex.common.config;

import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class UserMessagingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 695788280702668070L;

	private SimpleDialogConfig dialogConfig;
	private ReminderConfig reminderConfig;
	private long notificationStartDateMillis;
	private boolean notificationTriggersDialog;

	public SimpleDialogConfig getDialogConfig() {
		return dialogConfig;
	}

	public void setDialogConfig(SimpleDialogConfig dialogConfig) {
		this.dialogConfig = dialogConfig;
	}

	public ReminderConfig getReminderConfig() {
		return reminderConfig;
	}

	public void setReminderConfig(ReminderConfig reminderConfig) {
		this.reminderConfig = reminderConfig;
	}

	public long getNotificationStartDateMillis() {
		return notificationStartDateMillis;
	}

	public void setNotificationStartDateMillis(long notificationStartDateMillis) {
		this.notificationStartDateMillis = notificationStartDateMillis;
	}

	public boolean isNotificationTriggersDialog() {
		return notificationTriggersDialog;
	}

	public void setNotificationTriggersDialog(boolean notificationTriggersDialog) {
		this.notificationTriggersDialog = notificationTriggersDialog;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
