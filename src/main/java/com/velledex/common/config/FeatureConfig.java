package com.velledex.common.config;

import app.settings.Feature;

/**
 * Which features this build offers.
 */
public class FeatureConfig implements MoboConfigBase {
	private static final long serialVersionUID = 603843208369520712L;

	private boolean blockEnabled;
	private boolean secureEnabled;
	private boolean bondEnabled;
	private boolean ztnaEnabled;
	private boolean optimizeEnabled;

	public FeatureConfig() {
	}

	public FeatureConfig(boolean secureEnabled, boolean optimizeEnabled, boolean bondEnabled, boolean blockEnabled, boolean ztnaEnabled) {
		this.secureEnabled = secureEnabled;
		this.optimizeEnabled = optimizeEnabled;
		this.bondEnabled = bondEnabled;
		this.blockEnabled = blockEnabled;
		this.ztnaEnabled = ztnaEnabled;
	}

	public boolean isBlockEnabled() {
		return blockEnabled;
	}

	public void setBlockEnabled(boolean blockEnabled) {
		this.blockEnabled = blockEnabled;
	}

	public boolean isSecureEnabled() {
		return secureEnabled;
	}

	public void setSecureEnabled(boolean secureEnabled) {
		this.secureEnabled = secureEnabled;
	}

	public boolean isBondEnabled() {
		return bondEnabled;
	}

	public void setBondEnabled(boolean bondEnabled) {
		this.bondEnabled = bondEnabled;
	}

	public boolean isZtnaEnabled() {
		return ztnaEnabled;
	}

	public void setZtnaEnabled(boolean ztnaEnabled) {
		this.ztnaEnabled = ztnaEnabled;
	}

	public boolean isOptimizeEnabled() {
		return optimizeEnabled;
	}

	public void setOptimizeEnabled(boolean optimizeEnabled) {
		this.optimizeEnabled = optimizeEnabled;
	}

	/**
	 * Whether the build offers the feature; HOME is always there.
	 */
	public boolean isFeatureConfiguredEnabled(Feature feature) {
		switch (feature) {
			case ENCRYPT:
				return secureEnabled;
			case BOND:
				return bondEnabled;
			case OPTIMIZE:
				return optimizeEnabled;
			case BLOCK:
				return blockEnabled;
			case ZTNA:
				return ztnaEnabled;
			default:
				return true;
		}
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
