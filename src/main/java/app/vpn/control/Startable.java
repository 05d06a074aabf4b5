/*
 * Lifecycle contract with start, stop and a retry-count setter.
 */
package app.vpn.control;

public interface Startable {
    void stop();
    void setRetryCount(int count);
    void start();
}
