package com.velledex.common.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Whitelist entry for apps, named by package; their uids are resolved at run time (updateUids).
 */
public class DataWhitelistAppConfig extends DataWhitelistConfig {
	private static final long serialVersionUID = 356621422404066474L;

	private String[] apps;

	public String[] getApps() {
		return apps;
	}

	public void setApps(String[] apps) {
		this.apps = apps;
	}

	private transient volatile Set<Integer> uids = Collections.emptySet();

	public void updateUids(Set<Integer> updatedUids) {
		uids = new HashSet<Integer>(updatedUids);
	}

	public boolean isWhitelistedApp(Integer uid) {
		return uid != null && uids.contains(uid);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
