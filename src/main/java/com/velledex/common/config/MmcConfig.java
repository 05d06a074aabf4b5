package com.velledex.common.config;

public class MmcConfig implements MoboConfigBase {
	private static final long serialVersionUID = 742484377996238704L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
