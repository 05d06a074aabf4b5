package com.velledex.common.config;

public class DataUsageAggregatorConfig implements MoboConfigBase {
	private static final long serialVersionUID = 695051566265896803L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
