package app.vpn.control;

/**
 * Receives the Wi-Fi session events that SsidPreferences passes on: a session started
 * unsecured or secured on an SSID, and other per-SSID session messages.
 */
public interface WifiSecurityLevel {

    /**
     * A new unsecured session on the given SSID.
     */
    void setServerUrl(String ssid);

    /**
     * A new secured session on the given SSID.
     */
    void setAuthToken(String ssid);

    /**
     * A boosted session on the given SSID, secured or not; deadZone counts it as a Wi-Fi dead
     * zone instead.
     */
    void sendMessage(String ssid, boolean secured, boolean deadZone);
}
