/*
 * Holds one NetworkTrafficRedirectingState value that can be read and replaced through its getter
 * and setter.
 */
package com.velledex.common.config;

import com.velledex.utilities.NetworkTrafficRedirectingState;

public class NetworkTrafficRedirectingStateConfig implements MoboConfigBase  {

	private NetworkTrafficRedirectingState networkTrafficRedirectingState;

	public NetworkTrafficRedirectingStateConfig(NetworkTrafficRedirectingState networkTrafficRedirectingState) {
		super();
		this.networkTrafficRedirectingState = networkTrafficRedirectingState;
	}

	public NetworkTrafficRedirectingState getNetworkTrafficRedirectingState() {
		return networkTrafficRedirectingState;
	}

	public void setNetworkTrafficRedirectingState(NetworkTrafficRedirectingState networkTrafficRedirectingState) {
		this.networkTrafficRedirectingState = networkTrafficRedirectingState;
	}

	/**
	 * validate() accepts every value, including a null state, so this config never fails
	 * MoboConfig validation.
	 */
	@Override
	public void validate() throws IllegalArgumentException {
		//Nothing to validate
	}


}
