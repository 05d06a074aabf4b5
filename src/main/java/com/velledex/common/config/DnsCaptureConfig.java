package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class DnsCaptureConfig implements MoboConfigBase {
	private static final long serialVersionUID = 423145047438167666L;

	private String ipv4;
	private String ipv6;
	private String ipv4Cidr;
	private String ipv6Cidr;
	private long ttl = 60;

	public String getIpv4() throws NotFoundException {
		if (ipv4 == null) {
			throw new NotFoundException("ipv4");
		}
		return ipv4;
	}

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public String getIpv6() throws NotFoundException {
		if (ipv6 == null) {
			throw new NotFoundException("ipv6");
		}
		return ipv6;
	}

	public void setIpv6(String ipv6) {
		this.ipv6 = ipv6;
	}

	public String getIpv4Cidr() {
		return ipv4Cidr;
	}

	public void setIpv4Cidr(String ipv4Cidr) {
		this.ipv4Cidr = ipv4Cidr;
	}

	public String getIpv6Cidr() {
		return ipv6Cidr;
	}

	public void setIpv6Cidr(String ipv6Cidr) {
		this.ipv6Cidr = ipv6Cidr;
	}

	public long getTtl() {
		return ttl;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
