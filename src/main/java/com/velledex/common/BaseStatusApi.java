package com.velledex.common;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.utilities.NetworkTrafficRedirectingState;

import app.api.ConnectionSettings;
import app.billing2.VpnPermissionApi;
import app.status.StatusItem;
import app.settings.Feature;

/**
 * Status API
 */
public interface BaseStatusApi {
    /**
     * Values returned by getAuthServerStatus.
     */
    int AUTH_SUCCEEDED = 0;
    int AUTH_FAILED = -1;

    /**
     * Returns true if the initialization is in progress
     */
    boolean isInitializing();

    /**
     * Returns true if the portal registration succeeded
     */
    boolean isRegistered();

    /**
     * Returns true if the network is connected
     */
    boolean isNetworkConnected();

    /**
     * Returns true if offnet is protected
     */
    boolean isOffNet();

    /**
     * Returns true if onnet is protected
     */
    boolean isOnNet();

    /**
     * Returns status tooltip string
     */
    String getToolTipText();

    /**
     * Returns the status code string
     */
    String getCurrentStatus(ConnectionType type, boolean simpleMode);

    /**
     * The feature whose status the UI presents.
     */
    Feature getUiFeature();

    StatusItem.StatusState getFeatureStatus();

    /**
     * Overrides the value reported by getFeatureStatus.
     */
    void setFeatureStatusOverride(StatusItem.StatusState status);

    FeatureSubStatus getFeatureSubStatus();

    /**
     * Overrides the value reported by getFeatureSubStatus.
     */
    void setFeatureSubStatusOverride(FeatureSubStatus status);

    /**
     * Adds a listener for status changes. It should be removed with unregisterStatusChangeListener
     * using the same item.
     */
    void registerStatusChangeListener(ConnectionSettings item);

    void unregisterStatusChangeListener(ConnectionSettings item);

    ConnectionType getConnectionType();

    /* Return true if the user has disabled the account */

    boolean isUserDisabled();

    /* Retrieve network traffic redirecting state. */
    NetworkTrafficRedirectingState getNetworkTrafficRedirectingState();

    /**
     * A shorter text form of the status, compared with toString.
     */
    String toStringMin();

    boolean isVPNProfileRevoked();

    boolean isSuspended();

    boolean isCaptive();

    boolean isOtherVpnEnabled();

    void setVpnPermissionChecker(VpnPermissionApi.PermissionCallback vpnPermissionChecker);

    boolean isHotSpotEnabled();

    /**
     * The agentCheck flag selects how the VPN profile revocation is checked. The no-argument form
     * is a separate contract.
     */
    boolean isVPNProfileRevoked(boolean agentCheck);

    int getAuthServerStatus();

    /**
     * Get list of IP addresses on the WiFi interfaces.
     *
     * @return array of IP addresses.
     */
    String[] getInterfaceAddressesWifi();

    /**
     * Get list of IP addresses on the Cellular interfaces.
     *
     * @return array of IP addresses.
     */
    String[] getInterfaceAddressesCellular();

}
