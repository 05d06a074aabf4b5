package com.velledex.common.config;

import dns.transport.HttpResponse;

/**
 * Detection of an intercepting middlebox: responses matching one of the matchers, or connection errors whose message matches one of the expressions.
 */
public class FenraNixDetectionConfig implements MoboConfigBase {
	private static final long serialVersionUID = 342990344924475478L;

	private boolean enabled;
	private long overrideHttpsConnectionTimeout;
	private String testUrl;
	private RequestMatcherConfig[] responses;
	private String[] exceptionMessages;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getOverrideHttpsConnectionTimeout() {
		return overrideHttpsConnectionTimeout;
	}

	public void setOverrideHttpsConnectionTimeout(long overrideHttpsConnectionTimeout) {
		this.overrideHttpsConnectionTimeout = overrideHttpsConnectionTimeout;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}

	public RequestMatcherConfig[] getResponses() {
		return responses;
	}

	public void setResponses(RequestMatcherConfig[] responses) {
		this.responses = responses;
	}

	public String[] getExceptionMessages() {
		return exceptionMessages;
	}

	public void setExceptionMessages(String[] exceptionMessages) {
		this.exceptionMessages = exceptionMessages;
	}

	public boolean isFenraNixResponse(HttpResponse response) {
		if (response == null || responses == null) {
			return false;
		}
		for (RequestMatcherConfig m : responses) {
			if (m.isMatch(true, null, response.toRawHeaders(), response.getBodyString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * In strict mode any exception counts; otherwise only one whose message matches.
	 */
	public boolean isFenraNixException(boolean strictMode, Exception ex) {
		if (ex == null) {
			return false;
		}
		if (strictMode) {
			return true;
		}
		if (exceptionMessages != null && ex.getMessage() != null) {
			for (String regex : exceptionMessages) {
				if (java.util.regex.Pattern.compile(regex).matcher(ex.getMessage()).find()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
