package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class CacheLookupConfig implements MoboConfigBase {
	private static final long serialVersionUID = 115287058540687239L;

	private boolean unlimitedSessionAccounts;
	private int maxSessionAccounts = 100;
	private String[] filteredHeaders = new String[0];

	public boolean isUnlimitedSessionAccounts() {
		return unlimitedSessionAccounts;
	}

	public void setUnlimitedSessionAccounts(boolean unlimitedSessionAccounts) {
		this.unlimitedSessionAccounts = unlimitedSessionAccounts;
	}

	public int getMaxSessionAccounts() {
		return maxSessionAccounts;
	}

	public void setMaxSessionAccounts(int maxSessionAccounts) {
		this.maxSessionAccounts = maxSessionAccounts;
	}

	public String[] getFilteredHeaders() {
		return filteredHeaders;
	}

	public void setFilteredHeaders(String[] filteredHeaders) {
		this.filteredHeaders = filteredHeaders;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
