package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class BandwidthManagementConfig implements MoboConfigBase {
	private static final long serialVersionUID = 280429239353105895L;

	private boolean enabled;
	private String name;
	private int maxKbps;
	private Integer[] unthrottledRates = new Integer[0];
	private BandwidthManagedConfigBase excluded = new BandwidthManagedConfigBase();
	private BandwidthManagedRequestConfig[] managed;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxKbps() {
		return maxKbps;
	}

	public void setMaxKbps(int maxKbps) {
		this.maxKbps = maxKbps;
	}

	public Integer[] getUnthrottledRates() {
		return unthrottledRates;
	}

	public void setUnthrottledRates(Integer[] unthrottledRates) {
		this.unthrottledRates = unthrottledRates;
	}

	public BandwidthManagedConfigBase getExcluded() {
		return excluded;
	}

	public void setExcluded(BandwidthManagedConfigBase excluded) {
		this.excluded = excluded;
	}

	public BandwidthManagedRequestConfig[] getManaged() {
		return managed;
	}

	public void setManaged(BandwidthManagedRequestConfig[] managed) {
		this.managed = managed;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
