/*
 * Declares what a connection watcher supplies: whether a connection is up, its current network
 * state, and listeners called back with ConnectionType changes.
 */
package app.cache.file;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.ConnectionTypeInfo;

/**
 * An interface for generic connection information
 */
public interface ConnectionMonitor
{
    boolean isConnected();
    ConnectionTypeInfo getNetworkState();
    void addListener(SimpleCallbackAPI<ConnectionType> newListener);
    void removeListener(SimpleCallbackAPI<ConnectionType> listenerToRemove);
    @Deprecated
    ConnectionType getConnectionType();
}
