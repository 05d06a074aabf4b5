/*
 * Contract for an object driven by a selector loop. It registers with a selector, processes ready
 * keys and reports its timeout, close, suspend, cache and pipelining state. TcpServer.dispatch
 * reads and writes the worker index to keep a handler on one worker.
 */
package net.melroro;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface ConnectionHandler {


    /**
     * Carries the selector and SelectionKeyRegistry that register receives; both are final and are
     * set only by the constructor.
     */
    public class RegisterArgs {
        public final Selector selector;
        public final SelectionKeyRegistry handler;

        public RegisterArgs(Selector selector, SelectionKeyRegistry handler) {
            this.selector = selector;
            this.handler = handler;
        }

        public SelectionKeyRegistry getHandler() {
            return handler;
        }

        public Selector getSelector() {
            return selector;
        }
    }

    boolean shouldClose();

    void onConnectionTimeout();

    int getWorkerIndex();

    void setWorkerIndex(int workerIndex);

    void attachSelector(Selector selector);

    boolean isConnectionTimedOut();

    boolean isConnected();

    boolean processKey(SelectionKey key);

    void cancel();

    void close();

    void flush();

    void startReading();

    boolean hasPendingRead();

    boolean isThrottleRequested();

    boolean isUnwrappingData();

    boolean isSuspended();

    void resume();

    Long getTimeoutOverride();

    boolean isServingFromCache();

    boolean isPipelinedComplete();

    void register(RegisterArgs registerArgs) throws IOException;

}
