/*
 * Describes a feature notification: the version that triggers it, a reminder and/or a dialog to
 * show it, and whether it may appear under an active license. The license flag defaults to true.
 * validate() requires a parseable trigger version and at least one of reminder or dialog, then
 * validates each one that is set.
 */
package com.velledex.common.config;

import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;

import app.settings.Version;

import java.text.ParseException;

public class NewFeatureConfig implements MoboConfigBase {
	/**
	 * The trigger version; must be a parseable version
	 */
	private String triggerVersion;
	
	private ReminderConfig reminderConfig;

    /**
     *  true=can show the notification even when there is an active license,
     *  false otherwise
     */
    private boolean isNotifyOnActiveLicense = true;

	/**
	 * The dialog config used to display the notification
	 */
	private SimpleDialogConfig dialogConfig;

	public SimpleDialogConfig getDialogConfig() {
		return dialogConfig;
	}

	public ReminderConfig getReminderConfig() {
		return reminderConfig;
	}

	public String getTriggerVersion() {
		return triggerVersion;
	}

    public boolean isNotifyOnActiveLicense() {
        return isNotifyOnActiveLicense;
    }

    public void setDialogConfig(SimpleDialogConfig dialogConfig) {
		this.dialogConfig = dialogConfig;
	}

    public void setNotifyOnActiveLicense(boolean isNotifyOnActiveLicense) {
        this.isNotifyOnActiveLicense = isNotifyOnActiveLicense;
    }

	public void setReminderConfig(ReminderConfig reminderConfig) {
		this.reminderConfig = reminderConfig;
	}

	public void setTriggerVersion(String triggerVersion) {
		this.triggerVersion = triggerVersion;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		try {
			// The Version object is discarded, because parsing is only used as the format check.
			new Version(triggerVersion);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unable to parse triggerVersion: {}" + triggerVersion);
		}
		
		// Either one alone passes, and only both being null is rejected.
		if (reminderConfig == null && dialogConfig == null) {
			throw new IllegalArgumentException("reminderConfig or dialogConfig need to be set");
		}

		if (reminderConfig != null) {
			reminderConfig.validate();
		}
		
		if (dialogConfig != null) {
			dialogConfig.validate();
		}
	}
}
