package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;
import dns.transport.Headers;

/**
 * Cache settings of one app: the rules for GET and POST requests, cookies left out of cached responses, and the reload window.
 */
public class CacheConfig implements MoboConfigBase {
	private static final long serialVersionUID = 678466779564659380L;

	private int reloadExtensionWindowSeconds;
	private String[] excludeSetCookies;
	private CacheLookupConfig cacheLookup = new CacheLookupConfig();
	private CachedRequestConfig[] gets = new CachedRequestConfig[0];
	private CachedRequestConfig[] posts = new CachedRequestConfig[0];
	private AccountMatchConfig[] accountMatches = new AccountMatchConfig[0];
	private Boolean alwaysCommitOnClose;

	public int getReloadExtensionWindowSeconds() {
		return reloadExtensionWindowSeconds;
	}

	public void setReloadExtensionWindowSeconds(int reloadExtensionWindowSeconds) {
		this.reloadExtensionWindowSeconds = reloadExtensionWindowSeconds;
	}

	public String[] getExcludeSetCookies() {
		return excludeSetCookies;
	}

	public void setExcludeSetCookies(String[] excludeSetCookies) {
		this.excludeSetCookies = excludeSetCookies;
	}

	public CacheLookupConfig getCacheLookup() throws NotFoundException {
		if (cacheLookup == null) {
			throw new NotFoundException("cacheLookup");
		}
		return cacheLookup;
	}

	public void setCacheLookup(CacheLookupConfig cacheLookup) {
		this.cacheLookup = cacheLookup;
	}

	public CachedRequestConfig[] getGets() {
		return gets;
	}

	public void setGets(CachedRequestConfig[] gets) {
		this.gets = gets;
	}

	public CachedRequestConfig[] getPosts() {
		return posts;
	}

	public void setPosts(CachedRequestConfig[] posts) {
		this.posts = posts;
	}

	public boolean isAlwaysCommitOnClose() throws NotFoundException {
		if (alwaysCommitOnClose == null) {
			throw new NotFoundException("alwaysCommitOnClose");
		}
		return alwaysCommitOnClose;
	}

	public void setAlwaysCommitOnClose(boolean alwaysCommitOnClose) {
		this.alwaysCommitOnClose = alwaysCommitOnClose;
	}

	/**
	 * True when the Set-Cookie value names a cookie listed in excludeSetCookies.
	 */
	public boolean isSetCookieExcluded(String setCookie) {
		if (excludeSetCookies == null || setCookie == null) {
			return false;
		}
		int eq = setCookie.indexOf('=');
		String name = (eq < 0 ? setCookie : setCookie.substring(0, eq)).trim();
		for (String excluded : excludeSetCookies) {
			if (name.equalsIgnoreCase(excluded)) {
				return true;
			}
		}
		return false;
	}

	public CachedRequestConfig getGetConfig(boolean urlIgnoreCase, String url, String headers) throws NotFoundException {
		return find(gets, urlIgnoreCase, url, headers, null);
	}

	public CachedRequestConfig getGetConfig(boolean urlIgnoreCase, String url, Headers headers) throws NotFoundException {
		return find(gets, urlIgnoreCase, url, headers == null ? null : headers.toString(), null);
	}

	public CachedRequestConfig getPostConfig(boolean urlIgnoreCase, String url, String headers, String body) throws NotFoundException {
		return find(posts, urlIgnoreCase, url, headers, body);
	}

	public CachedRequestConfig getPostConfig(boolean urlIgnoreCase, String url, Headers headers, String body) throws NotFoundException {
		return find(posts, urlIgnoreCase, url, headers == null ? null : headers.toString(), body);
	}

	/**
	 * The first account match rule for the url, checked against the account's host and port.
	 */
	public AccountMatchConfig getAccountMatchConfig(app.account.Account2 account, boolean urlIgnoreCase, String url, String headers, String body) throws NotFoundException {
		return AccountMatchConfig.getFirstMatch(accountMatches, account, urlIgnoreCase, url, headers, body);
	}

	private static CachedRequestConfig find(CachedRequestConfig[] rules, boolean urlIgnoreCase, String url, String headers, String body) throws NotFoundException {
		if (rules != null) {
			for (CachedRequestConfig c : rules) {
				if (c.matches(urlIgnoreCase, url, headers, body)) {
					return c;
				}
			}
		}
		throw new NotFoundException("No cache rule for " + url);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
