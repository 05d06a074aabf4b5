/*
 * Holds one static SocketManager shared by every holder instance, so setSocketManager changes it
 * for all of them.
 */
package net.melroro;

public class SocketManagerHolder implements SocketManagerProvider {
    public static SocketManager socketManager;

    /**
     * Sets the shared socket manager
     */
    public static void setSocketManager(SocketManager protector) {
        SocketManagerHolder.socketManager = protector;
    }

    @Override
    public SocketManager getSocketManager() { return socketManager; }
}
