package com.velledex.common.config;

/**
 * A domain; matches the domain itself and its subdomains.
 */
public class DomainMatcherConfig implements MoboConfigBase {
	private static final long serialVersionUID = 327324706738600965L;

	private String domain;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean matches(String host) {
		if (domain == null || host == null) {
			return false;
		}
		String h = host.toLowerCase(java.util.Locale.ROOT);
		String d = domain.toLowerCase(java.util.Locale.ROOT);
		return h.equals(d) || h.endsWith("." + d);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
