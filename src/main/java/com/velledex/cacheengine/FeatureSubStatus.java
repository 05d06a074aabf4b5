package com.velledex.cacheengine;

import com.velledex.common.config.LocalizedTextConfig;

/**
 * Wi-Fi Boost Feature sub status
 */
public enum FeatureSubStatus {

    /**
     * No additional information available.
     */
    NONE(LocalizedTextConfig.CustomizableStrings.statusNone),

    /**
     * Wi-Fi boost disabled.
     */
    DISABLED(LocalizedTextConfig.CustomizableStrings.statusDisabled),

    /**
     * Wi-Fi boost suspended.
     */
    SUSPENDED(LocalizedTextConfig.CustomizableStrings.statusSuspended),

    /**
     * Initializing.
     */
    INITIALIZING(LocalizedTextConfig.CustomizableStrings.statusInitializing),

    /**
     * No connection
     */
    NO_NETWORK_CONNECTION(LocalizedTextConfig.CustomizableStrings.statusNoNetworkConnection),

    /**
     * Currently unprotected.
     */
    UNPROTECTED(LocalizedTextConfig.CustomizableStrings.statusUnprotected),

    /**
     * Currently unprotected due to other VPN app active
     */
    OTHER_VPN_ACTIVE(LocalizedTextConfig.CustomizableStrings.statusUnprotectedOtherVpnActive),

    /**
     * Currently unprotected because hotspot is enabled
     */
    HOTSPOT_ENABLED(LocalizedTextConfig.CustomizableStrings.statusUnprotectedHotspotEnabled),

    /**
     * Currently unprotected because disabled by IT admin.
     */
    DISABLED_BY_ADMIN(LocalizedTextConfig.CustomizableStrings.statusClientDisabledByAdmin),

    /**
     * Currently unprotected because the VPN profile was revoked
     */
    VPN_PROFILE_REVOKED(LocalizedTextConfig.CustomizableStrings.vpnProfileRevoked),

    /**
     * Currently not activated.
     */
    NOT_ACTIVATED(LocalizedTextConfig.CustomizableStrings.statusNotActivated),

    /**
     * CA certificate failure.
     */
    CA_CERT_FAILURE(LocalizedTextConfig.CustomizableStrings.statusCaCertFailure),

    /**
     * Outside protocol authentication failed.
     */
    OUTSIDEPROTOCOL_AUTH_FAILED(LocalizedTextConfig.CustomizableStrings.statusOutsideProtocolAuthFailed),

    /**
     * Captive portal detected.
     */
    CAPTIVE_PORTAL(LocalizedTextConfig.CustomizableStrings.statusCaptivePortal),

    /**
     * Outside protocol not connected.
     */
    OUTSIDE_PROTOCOL_NOT_CONNECTED(LocalizedTextConfig.CustomizableStrings.statusOutsideProtocolNotConnected),

    /**
     * ZTNA not capturing
     */
    NOT_CAPTURING(LocalizedTextConfig.CustomizableStrings.ztnaStatusNotCapturing),
    
    /**
     * Feature is inactive for the current connection.
     */
    INACTIVE_FOR_CONNECTION(LocalizedTextConfig.CustomizableStrings.statusInactiveForConnectionSingular);

    /**
     * The key of the localized text shown for this sub status. Each constant is bound to a key
     * when the constant is created.
     */
    private final LocalizedTextConfig.CustomizableStrings localizedTextId;

    FeatureSubStatus(LocalizedTextConfig.CustomizableStrings localizedTextId) {
        this.localizedTextId = localizedTextId;
    }

    public LocalizedTextConfig.CustomizableStrings getLocalizedTextId() {
        return localizedTextId;
    }
}
