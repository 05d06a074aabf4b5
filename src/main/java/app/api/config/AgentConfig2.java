package app.api.config;

import com.velledex.utilities.NetworkTrafficRedirectingState;

import app.api.AgentSettings;

/**
 * The device's captive-portal notice: follows the network state and clears itself.
 */
public interface AgentConfig2 {

    /**
     * Called as the network or redirecting state changes, with the current Wi-Fi settings.
     */
    void onNetworkStateChanged(boolean hasInternetAccess, NetworkTrafficRedirectingState redirectingState, AgentSettings settings);

    /**
     * Removes the notice if it is shown.
     */
    void clearNotification();
}
