package com.velledex.common.config;

public class AccountInfoConfig implements MoboConfigBase {
	private static final long serialVersionUID = 482413035526916002L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
