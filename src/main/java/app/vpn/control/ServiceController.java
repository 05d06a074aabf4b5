package app.vpn.control;

/**
 * Pause check, proxy enable/disable and secure-SSID control implemented by the service's pause
 * controller.
 */
public interface ServiceController {
    boolean shouldPause(boolean force);
    void disableProxy();
    void setSecureSsid(String ssid);
    boolean isWifiSecure();
    void enableProxy();
}
