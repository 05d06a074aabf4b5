package app.vpn.control;

import app.settings.TaggedValue;

import com.google.common.eventbus.Subscribe;

/**
 * Forwards subscribed network events to {@link #handleEvent}.
 */
public abstract class NetworkEventListener {

    /**
     * The annotation marks this as the subscriber entry point; final keeps subclasses from
     * bypassing it.
     */
    @Subscribe
    final public void onEvent(TaggedValue connectivityEvent) {
        handleEvent(connectivityEvent);
    }

    public abstract void handleEvent(TaggedValue connectivityEvent);

}
