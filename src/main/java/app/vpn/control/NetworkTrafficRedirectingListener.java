/*
 * Guava EventBus subscriber that passes each NetworkTrafficRedirectingState event unchanged to the
 * NetworkRedirectListener given at construction.
 */
package app.vpn.control;

import com.velledex.utilities.NetworkTrafficRedirectingState;

import app.settings.NetworkRedirectListener;
import com.google.common.eventbus.Subscribe;

/**
 * Forwards network traffic redirecting state events to a listener.
 */
public class NetworkTrafficRedirectingListener {

    /**
     * Public and not final, so it can be replaced later. A null callback fails only when an event
     * arrives.
     */
    public NetworkRedirectListener callback;

    public NetworkTrafficRedirectingListener(NetworkRedirectListener callback) {
        this.callback = callback;
    }

    @Subscribe
    public void onEvent(NetworkTrafficRedirectingState networkTrafficRedirectingState) {
        callback.onNetworkTrafficRedirectingStateChange(networkTrafficRedirectingState);
    }

}
