package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class AccountInfoConfig implements MoboConfigBase {
	private static final long serialVersionUID = 821500766822830639L;

	private java.util.List<MoboAccountInfo> moboAccountInfoList = new java.util.ArrayList<MoboAccountInfo>();

	public java.util.List<MoboAccountInfo> getMoboAccountInfoList() {
		return moboAccountInfoList;
	}

	public void setMoboAccountInfoList(java.util.List<MoboAccountInfo> moboAccountInfoList) {
		this.moboAccountInfoList = moboAccountInfoList;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
