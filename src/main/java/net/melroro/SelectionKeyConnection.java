package net.melroro;

import java.nio.channels.SelectionKey;

/**
 * Connection that reports its selection key to a registry
 */
public abstract class SelectionKeyConnection extends ConnectionBase {
    public SelectionKeyRegistry keyRegistry;

    /**
     * Registers the key with the registry
     */
    public void handleKey(SelectionKey key) {
        // Without a registry the key is not tracked and activate finds nothing for this
        // connection.
        if (keyRegistry != null) {
            keyRegistry.register(key);
        }
    }

    /**
     * Marks the handler's key as ready for processing
     */
    public void setRequestHandler(ConnectionHandler handler) {
        // Has an effect only if the handler's key was registered before; otherwise it does
        // nothing.
        if (keyRegistry != null) {
            keyRegistry.activate(handler);
        }
    }

}
