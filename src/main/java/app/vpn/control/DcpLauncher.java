package app.vpn.control;

/**
 * Starts (or restarts) forwarding through the data compression proxy with the current settings.
 */
public interface DcpLauncher {
    /**
     * @param restart   restart forwarding even when it already runs with these settings
     * @param testFirst check that the proxy is reachable before forwarding through it
     */
    void launch(boolean restart, boolean testFirst);
}
