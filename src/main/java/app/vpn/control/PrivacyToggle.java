/*
 * Minimal on/off contract: read and set an enabled flag.
 */
package app.vpn.control;

public interface PrivacyToggle {
    boolean isEnabled();
    void setEnabled(boolean enabled);
}
