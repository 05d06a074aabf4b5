package app.vpn.control;

/**
 * Receives the Wi-Fi session events that SsidPreferences passes on: a session started
 * unsecured, secured or boosted on an SSID.
 */
public interface WifiSecurityLevel {

    /**
     * A new unsecured session on the given SSID.
     */
    void countUnsecuredSession(String ssid);

    /**
     * A new secured session on the given SSID.
     */
    void countSecuredSession(String ssid);

    /**
     * A boosted session on the given SSID, secured or not; deadZone counts it as a Wi-Fi dead
     * zone instead.
     */
    void countBoostedSession(String ssid, boolean secured, boolean deadZone);
}
