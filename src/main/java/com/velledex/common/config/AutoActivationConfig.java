/*
 * Holds settings for automatic activation: a retrieval URL, a regex for finding the activation
 * link, request headers kept in encoded form, and a timeout. The regex is compiled lazily and then
 * cached. The headers are decoded only on request by XOR with a key taken from
 * ManagementConsoleManager. validate() requires a link matcher whenever a retrieval URL is set.
 */
package com.velledex.common.config;

import app.settings.WifiSecurityHelper;
import app.settings.XorCipher;
import agent.console.ManagementConsoleManager;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AutoActivationConfig implements MoboConfigBase {

	private String activationRetrievalUrl;
	private String activationLinkMatcher;
	private Pattern activationLinkPattern;
	/**
	 * Kept in encoded form; getActivationRetrievalHeaders returns it as is, and only
	 * getActivationRetrievalHeadersOrNull decodes it.
	 */
	private String activationRetrievalHeaders = "eRYRCSs2XA0IHDgWLApoBzM/ATB4KA5pCCJFCDtVX2EpNyEqPy0QMhYrQkdIZHxnUA==";

	/**
	 * Defaults to 30,000 ms.
	 */
	private long timeoutMS = TimeUnit.SECONDS.toMillis(30);

	public String getActivationLinkMatcher() {
		return activationLinkMatcher;
	}

	/**
	 * Compiled once under the object lock and then reused; setActivationLinkMatcher does not clear
	 * it, so a matcher changed after the first call has no effect on the returned Pattern.
	 */
	synchronized public Pattern getActivationLinkPattern() {
		if (activationLinkPattern == null)
			activationLinkPattern = Pattern.compile(activationLinkMatcher);
		return activationLinkPattern;
	}

	public String getActivationRetrievalHeaders() {
		return activationRetrievalHeaders;
	}

	public String getActivationRetrievalHeadersOrNull() {
		if (activationRetrievalHeaders == null)
			return null;

		// The second element of the returned array serves as the XOR key for decoding.
		String[] nameAndValue = ManagementConsoleManager.listTaskNames();
		String key = nameAndValue[1];

		return XorCipher.xorDecryptString(activationRetrievalHeaders, key);
	}

	public String getActivationRetrievalUrl() {
		return activationRetrievalUrl;
	}

	public long getTimeoutMS() {
		return timeoutMS;
	}

	public void setActivationLinkMatcher(String activationLinkMatcher) {
		this.activationLinkMatcher = activationLinkMatcher;
	}

	public void setActivationRetrievalHeaders(String activationRetrievalHeaders) {
		this.activationRetrievalHeaders = activationRetrievalHeaders;
	}

	public void setActivationRetrievalUrl(String activationRetrievalUrl) {
		this.activationRetrievalUrl = activationRetrievalUrl;
	}

	public void setTimeoutMS(long timeoutMS) {
		this.timeoutMS = timeoutMS;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		// A URL without a matcher is rejected, while a matcher with no URL, or neither, passes.
		if (WifiSecurityHelper.isNotEmptyString(activationRetrievalUrl) && WifiSecurityHelper.isEmptyString(activationLinkMatcher))
			throw new IllegalArgumentException("Missing activationLinkMatcher");
	}
}
