package com.velledex.common.config;

public class RepeatConfig implements MoboConfigBase {
	private static final long serialVersionUID = 860540161343375274L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
