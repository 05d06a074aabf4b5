/*
 * Creates MmcCommunications instances for a chosen test-mode flag.
 */
package app.agent.request;

public interface MmcCommunicationsFactory {
    MmcCommunications createCommunications(boolean testMode);
}
