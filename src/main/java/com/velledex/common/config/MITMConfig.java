package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class MITMConfig implements MoboConfigBase {
	private static final long serialVersionUID = 819631435652372416L;

	private boolean verifyMITM;
	private String mitmDialogHeading;
	private String mitmDialogBody;
	private String mitmDialogDisconnect;
	private String mitmDialogDismiss;

	public boolean isVerifyMITM() {
		return verifyMITM;
	}

	public void setVerifyMITM(boolean verifyMITM) {
		this.verifyMITM = verifyMITM;
	}

	public String getMitmDialogHeading() {
		return mitmDialogHeading;
	}

	public void setMitmDialogHeading(String mitmDialogHeading) {
		this.mitmDialogHeading = mitmDialogHeading;
	}

	public String getMitmDialogBody() {
		return mitmDialogBody;
	}

	public void setMitmDialogBody(String mitmDialogBody) {
		this.mitmDialogBody = mitmDialogBody;
	}

	public String getMitmDialogDisconnect() {
		return mitmDialogDisconnect;
	}

	public void setMitmDialogDisconnect(String mitmDialogDisconnect) {
		this.mitmDialogDisconnect = mitmDialogDisconnect;
	}

	public String getMitmDialogDismiss() {
		return mitmDialogDismiss;
	}

	public void setMitmDialogDismiss(String mitmDialogDismiss) {
		this.mitmDialogDismiss = mitmDialogDismiss;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
