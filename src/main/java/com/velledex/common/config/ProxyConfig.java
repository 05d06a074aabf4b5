/*
 * Describes the responses a proxy sends to a CONNECT request: a default response and a fallback
 * one, plus flags for allowing the fallback and forcing the HTTP connection to close. validate
 * fills in built-in responses for any that are unset and then validates both. Until validate has
 * run or a response has been set, the byte getters return null.
 */
package com.velledex.common.config;

import app.settings.WifiSecurityHelper;

import java.net.HttpURLConnection;

public class ProxyConfig implements MoboConfigBase {

	private static final String DEFAULT_HEADERS = "\r\n"
			+ /* end of empty line */
			"\r\n"; /* end of headers */
	private static final String FALLBACK_BODY = "OK";
	/**
	 * Content-length 2 matches the two characters of FALLBACK_BODY "OK"; changing one requires
	 * changing the other.
	 */
	private static final String FALLBACK_HEADERS = "Content-length: 2\r\n"
			+ "\r\n"; /* end of headers */
	private static final String REASON_STRING = "Connection established";
	private static final long serialVersionUID = 217363675794782546L;

	private boolean allowFallbackConnectResponse = true;
	private boolean forceHttpConnectionClose = false;
	private CacheResponseConfig defaultConnectResponse;
	private CacheResponseConfig fallbackConnectResponse;

	public CacheResponseConfig getDefaultConnectResponse() {
		return defaultConnectResponse;
	}

	/**
	 * Concatenates the response's status line with its body, a null body becoming empty, and
	 * encodes the result as UTF-8; returns null when no default response exists.
	 */
	public byte[] getDefaultConnectResponseBytes() {
		if (defaultConnectResponse != null) {
			return (defaultConnectResponse.getResponse().getStatusLine() + WifiSecurityHelper.nullToEmpty(defaultConnectResponse
					.getResponse().getBody())).getBytes(WifiSecurityHelper.UTF8);
		}
		return null;
	}

	public CacheResponseConfig getFallbackConnectResponse() {
		return fallbackConnectResponse;
	}

	public byte[] getFallbackConnectResponseBytes() {
		if (fallbackConnectResponse != null) {
			return (fallbackConnectResponse.getResponse().getStatusLine() + WifiSecurityHelper.nullToEmpty(fallbackConnectResponse
					.getResponse().getBody())).getBytes(WifiSecurityHelper.UTF8);
		}
		return null;
	}

	public boolean isAllowFallbackConnectResponse() {
		return allowFallbackConnectResponse;
	}

	public boolean isForceHttpConnectionClose() {
		return forceHttpConnectionClose;
	}

	public void setAllowFallbackConnectResponse(boolean allowFallbackConnectResponse) {
		this.allowFallbackConnectResponse = allowFallbackConnectResponse;
	}

	public void setDefaultConnectResponse(CacheResponseConfig defaultConnectResponse) {
		this.defaultConnectResponse = defaultConnectResponse;
	}

	public void setFallbackConnectResponse(CacheResponseConfig fallbackConnectResponse) {
		this.fallbackConnectResponse = fallbackConnectResponse;
	}

	public void setForceHttpConnectionClose(boolean forceHttpConnectionClose) {
		this.forceHttpConnectionClose = forceHttpConnectionClose;
	}

	/**
	 * Mutates the config as well as checking it: a missing default response becomes status 200
	 * with reason "Connection established" and DEFAULT_HEADERS, and no body.
	 * CacheResponseConfig.validate then runs on whichever response is present, configured or
	 * built-in.
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		if (defaultConnectResponse == null) {
			defaultConnectResponse = new CacheResponseConfig();
			defaultConnectResponse.setStatus(HttpURLConnection.HTTP_OK);
			defaultConnectResponse.setReason(REASON_STRING);
			defaultConnectResponse.setHeaders(DEFAULT_HEADERS);
		}

		defaultConnectResponse.validate();

		// The built-in fallback differs from the default only by carrying FALLBACK_HEADERS and the
		// "OK" body.
		if (fallbackConnectResponse == null) {
			fallbackConnectResponse = new CacheResponseConfig();
			fallbackConnectResponse.setStatus(HttpURLConnection.HTTP_OK);
			fallbackConnectResponse.setReason(REASON_STRING);
			fallbackConnectResponse.setHeaders(FALLBACK_HEADERS);
			fallbackConnectResponse.setBody(FALLBACK_BODY);
		}

		fallbackConnectResponse.validate();
	}

}
