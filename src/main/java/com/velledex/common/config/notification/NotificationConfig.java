package com.velledex.common.config.notification;

import com.velledex.common.config.MoboConfigBase;

public class NotificationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 844066568011598652L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
