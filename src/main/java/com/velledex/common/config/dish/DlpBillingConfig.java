package com.velledex.common.config.dish;

import com.velledex.common.config.MoboConfigBase;

public class DlpBillingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 423197870079621570L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
