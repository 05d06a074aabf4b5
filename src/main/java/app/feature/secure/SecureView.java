package app.feature.secure;

import app.ui.feature.secondary.FeatureSecondaryView;

/**
 * View interface for the Secure feature secondary screen
 * <p>
 */
public interface SecureView extends FeatureSecondaryView {

    /**
     * Build the general status message for the last day
     *
     * @param storedSSIDName name of the SSID to put into the message
     */
    String getLastDayStatus(String storedSSIDName);
}
