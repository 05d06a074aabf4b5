/*
 * Holds per-service connection flags (tested, revoked), the current connection type, a retry
 * counter and a timestamp, with plain getters and setters. setConnectionType is the only setter
 * with a side effect: it zeroes the retry counter whenever the new type differs from the stored
 * one. getRetryCount hands out the counter object itself, so callers change it atomically in
 * place.
 */
package app.cache.vpn;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class ConnectionState {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ConnectionState.class.getSimpleName());

    public boolean tested = false;

    public boolean revoked = false;
    public ConnectionType connectionType;
    /**
     * Final and atomic, so callers can increment it through getRetryCount while resetRetries
     * zeroes the same object; the reference itself never changes.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);

    public long timestamp;

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AtomicInteger getRetryCount() {
        return retryCount;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isTested() {
        return tested;
    }

    /**
     * Resets the retry count when the connection type changes.
     */
    public void setConnectionType(ConnectionType connectionType) {
        LOG.info("SvcState: connectionType now " + connectionType);
        // Compared by reference. Because the field starts null, the first non-null type set also
        // counts as a change and resets retries.
        if (connectionType != this.connectionType) {
            LOG.warn("SvcState: connectionType changed, resetting network testing state");
            resetRetries();
        }
        this.connectionType = connectionType;
    }

    public void resetRetries() {
        retryCount.set(0);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }
}
