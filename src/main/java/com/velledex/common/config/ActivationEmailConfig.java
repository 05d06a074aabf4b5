package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class ActivationEmailConfig implements MoboConfigBase {
	private static final long serialVersionUID = 251596385616832195L;

	private String[] recipients = new String[0];

	public String[] getRecipients() {
		return recipients;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
