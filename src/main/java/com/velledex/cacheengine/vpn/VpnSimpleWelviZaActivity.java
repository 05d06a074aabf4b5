package com.velledex.cacheengine.vpn;

/**
 * The old UI front screen that the VPN build opens when the old UI is chosen (VpnSetupConfig's
 * front class); it is the VPN front screen, with the reasons the new front screen may wait for
 * the client's registration before going on.
 */
public class VpnSimpleWelviZaActivity extends VpnWelviZaActivity {

    /** Why the front screen is waiting for the registration (the AOID) to arrive. */
    public enum PendingRegistrationReason {
        NOT_WAITING,
        ACTIVATION_EMAIL,
        SURVEY
    }
}
