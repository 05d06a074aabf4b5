package com.velledex.common.config;

public class MITMConfig implements MoboConfigBase {
	private static final long serialVersionUID = 366111649349444155L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
