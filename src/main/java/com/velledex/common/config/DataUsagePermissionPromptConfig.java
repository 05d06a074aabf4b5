package com.velledex.common.config;

public class DataUsagePermissionPromptConfig implements MoboConfigBase {
	private static final long serialVersionUID = 675930611186282825L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
