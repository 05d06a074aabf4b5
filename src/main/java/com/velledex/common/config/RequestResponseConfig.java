package com.velledex.common.config;

/**
 * A stubbed request: a request whose path and header text match gets the canned response.
 */
public class RequestResponseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 822686909551701434L;

	private String subPath;
	private String headers;
	private boolean roamingOnly;
	private String scheme;
	private CacheResponseConfig response;

	public String getSubPath() {
		return subPath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public boolean isRoamingOnly() {
		return roamingOnly;
	}

	public void setRoamingOnly(boolean roamingOnly) {
		this.roamingOnly = roamingOnly;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public CacheResponseConfig getResponse() {
		return response;
	}

	public void setResponse(CacheResponseConfig response) {
		this.response = response;
	}

	public boolean isMatch(boolean roaming, String requestScheme, String headerText, String path) {
		if (roamingOnly && !roaming) {
			return false;
		}
		if (scheme != null && !scheme.equalsIgnoreCase(requestScheme)) {
			return false;
		}
		return RequestMatcherConfig.find(subPath, path) && RequestMatcherConfig.find(headers, headerText);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
