package com.velledex.common.config;

public class PacketTunnelConfig implements MoboConfigBase {
	private static final long serialVersionUID = 675932532426082154L;

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
