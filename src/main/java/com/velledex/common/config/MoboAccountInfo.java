package com.velledex.common.config;

public class MoboAccountInfo implements MoboConfigBase {
	private static final long serialVersionUID = 223465197074415758L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
