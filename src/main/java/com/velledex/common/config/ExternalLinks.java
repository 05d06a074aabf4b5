package com.velledex.common.config;

public class ExternalLinks implements MoboConfigBase {
	private static final long serialVersionUID = 617147427047384923L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
