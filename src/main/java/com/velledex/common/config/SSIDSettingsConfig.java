/*
 * Holds the auto-secure switch, on by default, and whitelist and blacklist sets of network names,
 * both starting as empty sets.
 */
package com.velledex.common.config;

import java.util.HashSet;
import java.util.Set;

public class SSIDSettingsConfig implements MoboConfigBase
{
	private Set<String> autoSecureWhitelist = new HashSet<>();

	private Set<String> autoSecureBlacklist = new HashSet<>();
	private boolean isAutoSecureEnabled = true;

	/**
	 * Returns the live set, so a caller that adds to it changes this config; setters replace the
	 * set reference.
	 */
	public Set<String> getAutoSecureBlacklist() {
		return autoSecureBlacklist;
	}

	public Set<String> getAutoSecureWhitelist() {
		return autoSecureWhitelist;
	}

	public boolean isAutoSecureEnabled() {
		return isAutoSecureEnabled;
	}

	public void setAutoSecureBlacklist(Set<String> autoSecureBlacklist) {
		this.autoSecureBlacklist = autoSecureBlacklist;
	}

	public void setAutoSecureEnabled(boolean autoSecureEnabled) {
		isAutoSecureEnabled = autoSecureEnabled;
	}

	public void setAutoSecureWhitelist(Set<String> autoSecureWhitelist) {
		this.autoSecureWhitelist = autoSecureWhitelist;
	}

	@Override
	public String toString() {
		return "SSIDSettingsConfig{" +
				"autoSecureWhitelist=" + autoSecureWhitelist +
				", autoSecureBlacklist=" + autoSecureBlacklist +
				'}';
	}

	/**
	 * No checks; the same name may appear in both lists.
	 */
	@Override
	public void validate() throws IllegalArgumentException
	{

	}
}
