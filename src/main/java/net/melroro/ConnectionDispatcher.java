/*
 * Accepts connection handlers and assigns them to be run.
 */
package net.melroro;

public interface ConnectionDispatcher {

    void dispatch(ConnectionHandler connectionHandler);

}
