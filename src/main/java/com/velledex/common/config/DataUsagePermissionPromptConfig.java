package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class DataUsagePermissionPromptConfig implements MoboConfigBase {
	private static final long serialVersionUID = 552402481800036418L;

	private String dialogTitle;
	private String dialogText;

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getDialogText() {
		return dialogText;
	}

	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
