package com.velledex.common.config.utils;

import com.velledex.common.config.MoboConfigBase;

public class SimpleDialogConfig implements MoboConfigBase {
	private static final long serialVersionUID = 609809594265714226L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
