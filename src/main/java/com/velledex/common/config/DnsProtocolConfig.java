package com.velledex.common.config;

public class DnsProtocolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 100228462053846754L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
