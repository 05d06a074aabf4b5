package app.vpn.control;

/**
 * Pause, resume and secure-SSID control implemented by the service's pause controller.
 */
public interface ServiceController {
    boolean shouldPause(boolean force);
    void resume();
    void setSecureSsid(String ssid);
    boolean isWifiSecure();
    void disconnect();
}
