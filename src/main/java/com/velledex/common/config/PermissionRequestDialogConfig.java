package com.velledex.common.config;

public class PermissionRequestDialogConfig implements MoboConfigBase {
	private static final long serialVersionUID = 804887010100663547L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
