package com.velledex.common.config;

import java.text.ParseException;
import dns.transport.HttpRequest2;
import java.util.regex.Pattern;

/**
 * A cache rule for requests matched by url, method, host, header and body expressions: its max-age override, the responses given offline or for a missing entry, and the headers left out of the cache key.
 */
public class CachedRequestConfig implements MoboConfigBase {
	private static final long serialVersionUID = 541390937604732572L;

	private String url;
	private String method;
	private String host;
	private boolean httpsOnly;
	private String headers;
	private String body;
	private boolean clearFreshnessWindow;
	private Long maxAge;
	private boolean alwaysCommitOnClose;
	private CacheResponseConfig offlineResponse;
	private CacheResponseConfig notFoundResponse;
	private String[] filteredHeaders;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isHttpsOnly() {
		return httpsOnly;
	}

	public void setHttpsOnly(boolean httpsOnly) {
		this.httpsOnly = httpsOnly;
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

	public Long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(Long maxAge) {
		this.maxAge = maxAge;
	}

	public boolean isAlwaysCommitOnClose() {
		return alwaysCommitOnClose;
	}

	public void setAlwaysCommitOnClose(boolean alwaysCommitOnClose) {
		this.alwaysCommitOnClose = alwaysCommitOnClose;
	}

	public CacheResponseConfig getOfflineResponse() {
		return offlineResponse;
	}

	public void setOfflineResponse(CacheResponseConfig offlineResponse) {
		this.offlineResponse = offlineResponse;
	}

	public CacheResponseConfig getNotFoundResponse() {
		return notFoundResponse;
	}

	public void setNotFoundResponse(CacheResponseConfig notFoundResponse) {
		this.notFoundResponse = notFoundResponse;
	}

	public String[] getFilteredHeaders() {
		return filteredHeaders;
	}

	public void setFilteredHeaders(String[] filteredHeaders) {
		this.filteredHeaders = filteredHeaders;
	}

	public boolean isMatch(boolean isHttps, String requestUrl, String requestMethod, String requestHost) {
		if (httpsOnly && !isHttps) {
			return false;
		}
		return RequestMatcherConfig.find(url, requestUrl) && RequestMatcherConfig.find(method, requestMethod) && RequestMatcherConfig.find(host, requestHost);
	}

	/**
	 * Matches url (ignoring case when asked), header text and body.
	 */
	public boolean matches(boolean urlIgnoreCase, String requestUrl, String headerText, String bodyText) {
		if (url != null && (requestUrl == null || !Pattern.compile(url, urlIgnoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(requestUrl).find())) {
			return false;
		}
		return RequestMatcherConfig.find(headers, headerText) && RequestMatcherConfig.find(body, bodyText);
	}

	/**
	 * A copy of the request without the filtered headers.
	 */
	public HttpRequest2 apply(HttpRequest2 request) throws ParseException {
		if (request == null || filteredHeaders == null || filteredHeaders.length == 0) {
			return request;
		}
		HttpRequest2 copy = request.clone();
		for (String name : filteredHeaders) {
			copy.getHeaders().removeIgnoreCase(name);
		}
		return copy;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
