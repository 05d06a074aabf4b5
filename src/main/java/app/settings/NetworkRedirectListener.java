package app.settings;

import com.velledex.utilities.NetworkTrafficRedirectingState;

/**
 * Told when the redirection of network traffic (through the VPN) changes state.
 */
public interface NetworkRedirectListener {
	void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState state);
}
