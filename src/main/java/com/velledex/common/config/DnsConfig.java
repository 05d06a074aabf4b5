package com.velledex.common.config;

public class DnsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 892393633192031650L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
