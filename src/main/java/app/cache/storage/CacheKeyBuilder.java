/*
 * Computes an MD5-based cache lookup key for an HTTP request. The constructor gets the digest and
 * runs buildCacheKey once. That method copies the request and applies the account's GET or POST
 * filter. It then feeds an optional host:port, the path, an optional username, the method, the
 * body and the filtered header block into the digest, and renders the result as hex into key.
 * storeRequestInfo keeps the path, and in debug mode the headers and form body, for the getters.
 * digest() resets the digest, so each instance produces one key.
 */
package app.cache.storage;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CacheLookupConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.HexUtils;
import app.settings.StringUtils;
import app.account.Account2;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import app.net.tls.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.slf4j.Logger;

public class CacheKeyBuilder {
	public static final Logger LOGGER = MoboLogger.INSTANCE
			.getLogger(CacheKeyBuilder.class.getName());
	/**
	 * A static switch shared by all instances, choosing between local %02x formatting and
	 * HexUtils.
	 */
	public static boolean useHexDigest = false;
	public final MessageDigest digest;
	public String key;
	public String requestUrl;
	public String postBody;
	public String headers;

	public CacheKeyBuilder(Account2 account, String destinationUrl,
			HttpRequest2 response, String userName, AppConfig config) {
		try {
			// Java SE requires every platform to support MD5, so this failure is wrapped as an
			// unexpected state.
			digest = MessageDigest.getInstance("md5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Error getting MD5 digest.", e);
		}

		this.key = buildCacheKey(account, destinationUrl, response, userName,
				config);
	}

	public final void updateDigest(String toAdd) {
		// Each string part is upper-cased before hashing, so "/Home" and "/HOME" give the same
		// key.
		digest.update(toAdd.toUpperCase().getBytes(StringUtils.UTF8));
	}

	public final void addHostPort(String url) {
		try {
			URL uri = new URL(url);
			int port = uri.getPort();
			String host = uri.getHost();

			updateDigest(host + ":" + port);
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, and the key is built without a host part.
			LOGGER.error("Bad URL given: " + url, e);
		}
	}

	public String getPostBody() {
		return postBody == null ? "" : postBody;
	}

	public String getHeaders() {
		return headers == null ? "" : headers;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * NOTE: you must not ever change the rules used to build the cache key
	 */
	public final String buildCacheKey(Account2 account, String destinationUrl,
			HttpRequest2 response, String userName, AppConfig config) {
		HttpRequest2 original = response;
		try {
			// The request is rebuilt from its header text and body so the filter below works on a
			// copy. If parsing fails, response still refers to the caller's request.
			response = new HttpRequest2(original.getHeaderString());
			// add body
			response.setBodyBytes(original.getBody());
		} catch (ParseException ignore) {
		}

		GlobalConfig global = MoboConfigInstance.get().getGlobal();
		Headers filteredHeaders = null;
		try {
			// The method match ignores case, and every method other than GET uses the POST config,
			// which also receives the body. The request returned by apply is used from here on.
			response = (response.getRequestLine().getMethod().equalsIgnoreCase("GET")
					? config.getCache().getGetConfig(
							config.isUrlIgnoreCase(),
							response.getRequestLine().getPath(),
							response.getHeaderString())
					: config.getCache().getPostConfig(
							config.isUrlIgnoreCase(),
							response.getRequestLine().getPath(),
							response.getHeaderString(), response.getBodyString()))
					.apply(response);
			filteredHeaders = response.getHeaders();
		} catch (NotFoundException e) {
			// OK; no filtering
		} catch (ParseException e) {
			LOGGER.error("Unable to apply request filter: "
					+ response.getRequestLine(), e);
		}

		if (config.isAllowHostPortInLookupKey()) {
			// Host and port enter the key only for destinations outside the account's URL and host
			// aliases.
			if (!UrlUtils.isUrlAllowed(account.getUrl(),
					account.getHostAliasList(), destinationUrl)) {
				addHostPort(destinationUrl);
			}
		} else if (config.isAllowHostPortInLookupKeySiteRoot()) {
			// This option applies the same rule, but only when the destination path is "/".
			if (UrlUtils.pathOf(destinationUrl).equals("/")) {
				if (!UrlUtils.isUrlAllowed(account.getUrl(),
						account.getHostAliasList(), destinationUrl)) {
					addHostPort(destinationUrl);
				}
			}
		}
		updateDigest(response.getRequestLine().getPath());
		if (account.isUsernameInLookupKey()) {
			updateDigest(userName);
		}
		updateDigest(response.getRequestLine().getMethod());
		// no filter applied: use a copy of the request headers
		if (filteredHeaders == null) {
			// The copy keeps the header removals below from altering the request's own headers.
			filteredHeaders = response.getHeaders().copy();
		}
		CacheLookupConfig lookupConfig = null;
		try {
			// The account's lookup config takes precedence; the global one is used only when the
			// account has none.
			lookupConfig = config.getCache().getCacheLookup();
		} catch (NotFoundException e) {
			// check the global one
			// OK; nothing custom
		}
		if (lookupConfig == null) {
			lookupConfig = global.getCacheLookup();
		}
		if (lookupConfig != null) {
			for (String name : lookupConfig.getFilteredHeaders()) {
				filteredHeaders.remove(name, false);
			}
        }

		// With multi-language caching on, only these four headers are cleared and other
		// accept-prefixed headers still reach the key. Otherwise every header starting with
		// "accept" is removed.
		if (global.getMultiLanguageCache()) {
			// clear the accept headers
			filteredHeaders.clearValue(Headers.Name2.ACCEPT);
			filteredHeaders.clearValue(Headers.Name2.ACCEPT_CHARSET);
			filteredHeaders.clearValue(Headers.Name2.ACCEPT_ENCODING);
			filteredHeaders.clearValue(Headers.Name2.ACCEPT_RANGES);
		} else {
			filteredHeaders.removePrefix("accept", false);
		}

		// remove ua- and x-android headers
		filteredHeaders.removePrefix("ua-", false);
		filteredHeaders.removePrefix("x-android-", false);

		// Body bytes are digested raw, not upper-cased like the string parts; a null or empty body
		// adds nothing.
		if (response.getBody() != null && response.getBody().length > 0) {
			byte[] unescapedBody = response.getBody();

			digest.update(unescapedBody);
		}

		updateDigest(filteredHeaders.toString());
		// digest() also resets the MessageDigest, so this instance's key is fixed after this call.
		String newKey = digestToString(digest.digest());

		// The filtered headers are recorded, not the request's original ones.
		storeRequestInfo(response.getRequestLine().getPath(),
				filteredHeaders, response.getBody(), newKey);
		return newKey;
	}

	public final String digestToString(byte[] digest) {
		if (useHexDigest) {
			return toHex(digest);
		} else {
			return HexUtils.toHexString(digest);
		}
	}

	public final String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// %02x formats each signed byte as two lowercase hex digits (-1 gives "ff"), so an MD5
			// digest becomes 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public final void storeRequestInfo(String requestPath, Headers headerBlock,
			byte[] escapedBody, String cacheKey) {
		this.requestUrl = requestPath;
		// Headers and body text are kept only in debug mode; otherwise getHeaders and getPostBody
		// return "".
		if (Asserts.isDebug() || LOGGER.isDebugEnabled()) {
			// CRLF pairs are escaped so the header block prints on one line.
			this.headers = headerBlock.toString().replace("\r\n",
					"\\r\\n");

			if (escapedBody != null) {
				String type = headerBlock
						.getFirst(Headers.Name2.CONTENT_TYPE);
				// Only form-encoded bodies are kept as text; for any other content type postBody
				// stays null.
				if (type != null
						&& type.matches("(?i).*application/x-www-form-urlencoded.*")) {
					// keep the form body
					this.postBody = new String(escapedBody, StringUtils.UTF8)
							.replace("\r\n", "\\r\\n");
				}
			}
		}
	}

	public String toString() {
		return key;
	}
}
