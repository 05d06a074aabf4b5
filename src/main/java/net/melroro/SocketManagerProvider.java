/*
 * Supplies the SocketManager instance to callers.
 */
package net.melroro;

public interface SocketManagerProvider {
    SocketManager getSocketManager();
}
