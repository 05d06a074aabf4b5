package com.velledex.common.config;

public class DiagnosticsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 606906722175448976L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
