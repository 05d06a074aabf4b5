package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class PacketTunnelConfig implements MoboConfigBase {
	private static final long serialVersionUID = 766061340619625459L;

	private long lowMemoryAvailableRangeStart;
	private long lowMemoryAvailableRangeEnd;

	public long getLowMemoryAvailableRangeStart() {
		return lowMemoryAvailableRangeStart;
	}

	public void setLowMemoryAvailableRangeStart(long lowMemoryAvailableRangeStart) {
		this.lowMemoryAvailableRangeStart = lowMemoryAvailableRangeStart;
	}

	public long getLowMemoryAvailableRangeEnd() {
		return lowMemoryAvailableRangeEnd;
	}

	public void setLowMemoryAvailableRangeEnd(long lowMemoryAvailableRangeEnd) {
		this.lowMemoryAvailableRangeEnd = lowMemoryAvailableRangeEnd;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
