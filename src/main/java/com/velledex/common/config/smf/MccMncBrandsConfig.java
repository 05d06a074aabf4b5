package com.velledex.common.config.smf;

import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.MccMncBrand;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class MccMncBrandsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 461265253485240814L;

	private java.util.List<MccMncBrand> mccMncBrands = new java.util.ArrayList<MccMncBrand>();
	private String brandOverride;
	private String[] supportedBrands = new String[0];

	public java.util.List<MccMncBrand> getMccMncBrands() {
		return mccMncBrands;
	}

	public void setMccMncBrands(java.util.List<MccMncBrand> mccMncBrands) {
		this.mccMncBrands = mccMncBrands;
	}

	public String getBrandOverride() {
		return brandOverride;
	}

	public void setBrandOverride(String brandOverride) {
		this.brandOverride = brandOverride;
	}

	public String[] getSupportedBrands() {
		return supportedBrands;
	}

	public void setSupportedBrands(String[] supportedBrands) {
		this.supportedBrands = supportedBrands;
	}

	/**
	 * True when a configured entry has this brand for this SIM operator (MCC+MNC).
	 */
	public boolean isConfiguredBrand(String brand, String simOperator) {
		if (brand == null || mccMncBrands == null) {
			return false;
		}
		for (MccMncBrand b : mccMncBrands) {
			if (brand.equalsIgnoreCase(b.getBrand()) && (b.getMccMnc() == null || b.getMccMnc().equals(simOperator))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	public enum SMF_BRANDS {
		MAG, BST, SPR
	}
}
