package com.velledex.common.config;

/**
 * Matches a request or response by regular expressions on the host, the header text and the body; an unset expression matches anything.
 */
public class RequestMatcherConfig implements MoboConfigBase {
	private static final long serialVersionUID = 138074799462423629L;

	private String host;
	private String headers;
	private String body;
	private boolean secureOnly;

	public RequestMatcherConfig() {
	}

	/**
	 * A matcher on the host (or url), the header text (starting with the request or status line)
	 * and the body; null matches anything.
	 */
	public RequestMatcherConfig(String host, String headers, String body) {
		this.host = host;
		this.headers = headers;
		this.body = body;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isSecureOnly() {
		return secureOnly;
	}

	public void setSecureOnly(boolean secureOnly) {
		this.secureOnly = secureOnly;
	}

	/**
	 * The first of the configs that matches (isMatch with the same arguments).
	 */
	public static RequestMatcherConfig getFirstMatch(RequestMatcherConfig[] configs, boolean secure, String hostName, String headerText, String bodyText) throws com.velledex.utilities.exceptions.NotFoundException {
		if (configs != null) {
			for (RequestMatcherConfig c : configs) {
				if (c.isMatch(secure, hostName, headerText, bodyText)) {
					return c;
				}
			}
		}
		throw new com.velledex.utilities.exceptions.NotFoundException("No matching request config: " + hostName);
	}

	public boolean isMatch(boolean secure, String hostName, String headerText, String bodyText) {
		if (secureOnly && !secure) {
			return false;
		}
		return find(host, hostName) && find(headers, headerText) && find(body, bodyText);
	}

	static boolean find(String regex, String value) {
		return regex == null || (value != null && java.util.regex.Pattern.compile(regex).matcher(value).find());
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
