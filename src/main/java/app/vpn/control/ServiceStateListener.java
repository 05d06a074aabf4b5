package app.vpn.control;

import app.settings.NamedStore;

/**
 * Listener for service state changes.
 */
public interface ServiceStateListener {

    /**
     * Notifies the listener that the service has started.
     */
    void onStart();

    /**
     * Flag states whether the enable change came from the user.
     */
    void onEnableChanged(boolean isOwnedByUser);

    void onDataReceived(NamedStore store);

    /**
     * @param pauseState paused state
     */
    void onPauseChanged(boolean pauseState);

    /**
     * Notifies of change in WiFi status.
     *
     * @param isWifiOn Current WiFi state
     */
    void onWifiChanged(boolean isWifiOn);

    /**
     * Notifies of change in mobile network status.
     *
     * @param isOnline mobile connection state
     */
    void onMobileChanged(boolean isOnline);

    /**
     * Notifies of a change in the state flags.
     */
    void onStateFlagsChanged(boolean isHighImpact, boolean isOnline);

    /**
     * The payload type is not fixed; implementations must check what they receive.
     */
    void onObjectUpdate(Object object);

    /**
     * Notifies the listener that the service has been stopped.
     */
    void onStop();

    /**
     * Notifies of change in roaming state.
     *
     * @param isRoaming this flag indicate roaming state
     */
    void onRoamingChanged(boolean isRoaming);
}
