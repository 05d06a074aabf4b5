package com.velledex.common.config.smf;

import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.utils.SimpleDialogConfig;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class SwfUiConfig implements MoboConfigBase {
	private static final long serialVersionUID = 664734731465818386L;

	private String[] overrideSubscriptionStatusSocCodes = new String[0];
	private int promptReadPhoneStateIntervalHours = 24;
	private SimpleDialogConfig providerTempErrorDialog;

	public String[] getOverrideSubscriptionStatusSocCodes() {
		return overrideSubscriptionStatusSocCodes;
	}

	public void setOverrideSubscriptionStatusSocCodes(String[] overrideSubscriptionStatusSocCodes) {
		this.overrideSubscriptionStatusSocCodes = overrideSubscriptionStatusSocCodes;
	}

	public int getPromptReadPhoneStateIntervalHours() {
		return promptReadPhoneStateIntervalHours;
	}

	public void setPromptReadPhoneStateIntervalHours(int promptReadPhoneStateIntervalHours) {
		this.promptReadPhoneStateIntervalHours = promptReadPhoneStateIntervalHours;
	}

	public SimpleDialogConfig getProviderTempErrorDialog() {
		return providerTempErrorDialog;
	}

	public void setProviderTempErrorDialog(SimpleDialogConfig providerTempErrorDialog) {
		this.providerTempErrorDialog = providerTempErrorDialog;
	}

	private boolean readPhoneStatePromptCancellable;

	public boolean isReadPhoneStatePromptCancellable() {
		return readPhoneStatePromptCancellable;
	}

	public void setReadPhoneStatePromptCancellable(boolean readPhoneStatePromptCancellable) {
		this.readPhoneStatePromptCancellable = readPhoneStatePromptCancellable;
	}

	private boolean displayCcpa;

	public boolean isDisplayCcpa() {
		return displayCcpa;
	}

	public void setDisplayCcpa(boolean displayCcpa) {
		this.displayCcpa = displayCcpa;
	}

	private SimpleDialogConfig noSubscriptionFoundDialog;

	public SimpleDialogConfig getNoSubscriptionFoundDialog() {
		return noSubscriptionFoundDialog;
	}

	public void setNoSubscriptionFoundDialog(SimpleDialogConfig noSubscriptionFoundDialog) {
		this.noSubscriptionFoundDialog = noSubscriptionFoundDialog;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
