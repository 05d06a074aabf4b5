package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class MccMncBrand implements MoboConfigBase {
	private static final long serialVersionUID = 247732864883658101L;

	private String mccMnc;
	private String brand;
	private String prEmail;

	public String getMccMnc() {
		return mccMnc;
	}

	public void setMccMnc(String mccMnc) {
		this.mccMnc = mccMnc;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPrEmail() {
		return prEmail;
	}

	public void setPrEmail(String prEmail) {
		this.prEmail = prEmail;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
