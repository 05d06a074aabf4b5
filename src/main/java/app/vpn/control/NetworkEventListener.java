package app.vpn.control;

import app.settings.TaggedValue;

import e.e.c.d.e_2;

/**
 * Forwards subscribed network events to {@link #handleEvent}.
 */
public abstract class NetworkEventListener {

    /**
     * The annotation marks this as the subscriber entry point; final keeps subclasses from
     * bypassing it.
     */
    @e_2
    final public void onEvent(TaggedValue connectivityEvent) {
        handleEvent(connectivityEvent);
    }

    public abstract void handleEvent(TaggedValue connectivityEvent);

}
