package com.velledex.common.config.notification;

import com.velledex.common.config.MoboConfigBase;

public class ReminderConfig implements MoboConfigBase {
	private static final long serialVersionUID = 351303156441096920L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
