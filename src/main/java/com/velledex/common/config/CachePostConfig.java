package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * A POST whose response may be cached: matched by url, headers and body expressions.
 */
public class CachePostConfig implements MoboConfigBase {
	private static final long serialVersionUID = 488109758730840288L;

	private String url;
	private String headers;
	private String body;
	private boolean clearFreshnessWindow;
	private Long maxAge;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public boolean isClearFreshnessWindow() {
		return clearFreshnessWindow;
	}

	public void setClearFreshnessWindow(boolean clearFreshnessWindow) {
		this.clearFreshnessWindow = clearFreshnessWindow;
	}

	public Long getMaxAge() throws NotFoundException {
		if (maxAge == null) {
			throw new NotFoundException("maxAge");
		}
		return maxAge;
	}

	public void setMaxAge(Long maxAge) {
		this.maxAge = maxAge;
	}

	public boolean isMatch(String requestUrl, String headerText, String bodyText) {
		return RequestMatcherConfig.find(url, requestUrl) && RequestMatcherConfig.find(headers, headerText) && RequestMatcherConfig.find(body, bodyText);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
