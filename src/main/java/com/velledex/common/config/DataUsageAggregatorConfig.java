package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class DataUsageAggregatorConfig implements MoboConfigBase {
	private static final long serialVersionUID = 339408904004433200L;

	private boolean unlimited;
	private int dataCollectionDurationDays = 30;

	public boolean isUnlimited() {
		return unlimited;
	}

	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}

	public int getDataCollectionDurationDays() {
		return dataCollectionDurationDays;
	}

	public void setDataCollectionDurationDays(int dataCollectionDurationDays) {
		this.dataCollectionDurationDays = dataCollectionDurationDays;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
