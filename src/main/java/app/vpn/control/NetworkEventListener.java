/*
 * Lets subclasses receive ConnectionTypeHolder events from a Guava EventBus: the final onEvent is
 * the subscribed method and passes each event to handleEvent.
 */
package app.vpn.control;

import app.settings.ConnectionTypeHolder;

import com.google.common.eventbus.Subscribe;

/**
 * Forwards subscribed network events to {@link #handleEvent}.
 */
public abstract class NetworkEventListener {

    @Subscribe
    final public void onEvent(ConnectionTypeHolder connectivityEvent) {
        handleEvent(connectivityEvent);
    }

    public abstract void handleEvent(ConnectionTypeHolder connectivityEvent);

}
