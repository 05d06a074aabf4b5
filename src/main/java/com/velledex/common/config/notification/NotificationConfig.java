package com.velledex.common.config.notification;

import com.velledex.common.config.MoboConfigBase;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class NotificationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 156189711557376429L;

	private String title;
	private String body;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
