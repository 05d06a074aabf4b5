package com.velledex.common.config;

/**
 * The alternate (encrypting) DCP forwarding, used with VPN permission while optimise and encrypt are both on.
 */
public class DataCompressionProxyForwardingAlternateConfig extends DataCompressionProxyForwardingConfig {
	private static final long serialVersionUID = 782184562113658929L;

	public DataCompressionProxyForwardingAlternateConfig() {
	}

	public DataCompressionProxyForwardingAlternateConfig(DataCompressionProxyForwardingConfig other) {
		super(other);
	}


	@Override
	public void validate() throws IllegalArgumentException {
	}
}
