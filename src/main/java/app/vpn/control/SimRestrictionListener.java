package app.vpn.control;

/**
 * Notified when a restricted SIM is detected or the restriction is cleared.
 */
public interface SimRestrictionListener {
    void onRestrictionCleared();

    /**
     * Called when a restricted SIM is found, with its network and carrier name.
     */
    void onRestrictedSim(String simNetworkCountry, String simCarrierName);
}
