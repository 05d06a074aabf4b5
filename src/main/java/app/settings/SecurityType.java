package app.settings;

/**
 * Security of the Wi-Fi network in use, as its scan result advertises it; NOT_APPLICABLE for
 * networks that are not Wi-Fi.
 */
public enum SecurityType {
    UNKNOWN,
    NOT_APPLICABLE,
    OPEN,
    WEP,
    WPA,
    WPA2
}
