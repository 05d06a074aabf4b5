package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * How an app is recognised: by the domain of a URL, by the headers of a response, or both.
 */
public class AppConfigId implements MoboConfigBase {
	private static final long serialVersionUID = 780249586922305737L;

	private String domain;
	private RequestMatcherConfig[] responses;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public RequestMatcherConfig[] getResponses() {
		return responses;
	}

	public void setResponses(RequestMatcherConfig[] responses) {
		this.responses = responses;
	}

	public boolean hasResponses() {
		return responses != null && responses.length > 0;
	}

	private String mode;

	public String getMode() throws NotFoundException {
		if (mode == null) {
			throw new NotFoundException("App id mode not set");
		}
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	public enum AppIdMode {
		DOMAIN, HEADER;

		public boolean matches(String mode) {
			return name().equalsIgnoreCase(mode);
		}
	}
}
