package com.velledex.common.config;

import dns.transport.HttpRequest2;
import java.util.Locale;

/**
 * Whitelist entry for domains; a domain matches itself and its subdomains, also when given by the Host header of the request.
 */
public class DataWhitelistDomainConfig extends DataWhitelistConfig {
	private static final long serialVersionUID = 561443398220419940L;

	private String[] domains;

	public String[] getDomains() {
		return domains;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	public boolean isWhitelistedDomain(String domainName, HttpRequest2 request) {
		if (domains == null) {
			return false;
		}
		String host = domainName;
		if (host == null && request != null) {
			host = request.getHeaders().getFirst(dns.transport.Headers.Name2.HOST);
		}
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		for (String d : domains) {
			String dl = d.toLowerCase(Locale.ROOT);
			if (host.equals(dl) || host.endsWith("." + dl)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
