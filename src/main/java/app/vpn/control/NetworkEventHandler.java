package app.vpn.control;

import app.settings.ConfigHolder;
import com.google.common.eventbus.Subscribe;

/**
 * Base for event bus subscribers that handle {@link ConfigHolder} events.
 */
public abstract class NetworkEventHandler {

    /**
     * Called by the event bus; passes the event on to {@link #handleEvent(ConfigHolder)}.
     *
     * @param event the received event
     */
    @Subscribe
    public final void onEvent(final ConfigHolder event) {
        // Final so subclasses cannot bypass delegation; they implement only the handler.
        handleEvent(event);
    }
    
    /**
     * Called for every ConfigHolder event the subscriber receives.
     */
    public abstract void handleEvent(final ConfigHolder event);
}
