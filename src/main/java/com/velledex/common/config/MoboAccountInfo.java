package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class MoboAccountInfo implements MoboConfigBase {
	private static final long serialVersionUID = 382156361635855091L;

	private String accountType;
	private String accountSubType;

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountSubType() {
		return accountSubType;
	}

	public void setAccountSubType(String accountSubType) {
		this.accountSubType = accountSubType;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
