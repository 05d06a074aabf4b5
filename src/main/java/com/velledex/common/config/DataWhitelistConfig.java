package com.velledex.common.config;

/**
 * A whitelist entry; capabilities is a bit mask of the optimisation capabilities (1 caching, 2 compression, 4 max compression, 8 video throttling) it enables (DataPolicy).
 */
public class DataWhitelistConfig implements MoboConfigBase {
	private static final long serialVersionUID = 209796482265072199L;

	private int capabilities;
	private java.util.List<String> descriptions = new java.util.ArrayList<String>();

	public int getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(int capabilities) {
		this.capabilities = capabilities;
	}

	public java.util.List<String> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(java.util.List<String> descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * True when any bit of the mask is set in capabilities.
	 */
	public boolean isCapabilityEnabled(int capabilityBitMask) {
		return (capabilities & capabilityBitMask) != 0;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
