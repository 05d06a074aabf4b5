/*
 * Contract for components that can be started, reporting success, and stopped.
 */
package app.dns.resolver;

public interface Lifecycle {
    boolean start();
    void stop();
}
