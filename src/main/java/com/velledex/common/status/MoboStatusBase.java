/*
 * Holds the network and account state shared by the feature statuses: registration and suspension,
 * VPN and hotspot flags, on- and off-network flags, connection type, auth server code, feature
 * sub-status, interface addresses and the stats start time. The full constructor copies all of
 * these in one pass, so each instance is a snapshot taken at construction. The empty constructor
 * and the plain accessors let an object be built or filled one field at a time. The subclasses
 * shown build their equals on this version, then add their own figures.
 */
package com.velledex.common.status;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.common.BaseStatusApi;
import com.velledex.utilities.NetworkTrafficRedirectingState;

import app.stats.report.StatsSource;
import app.settings.Feature;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.status.StatusItem;
import app.status.StatusApi;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Product status object base class.
 */
public class MoboStatusBase implements Serializable {

    /**
     * True if user is registered, false otherwise.
     */
    private boolean isRegistered;
    /**
     * Is the current status of the user - subscription suspended/paused.
     */
    private boolean isSuspended;
    /**
     * Whether the VPN profile has been revoked.
     */
    private boolean isVPNProfileRevoked;
    /**
     * Whether the user paused the VPN.
     */
    private boolean isUserDisabled;
    /**
     * Whether the user is currently off the network.
     */
    private boolean isOffNet;
    /**
     * Whether the user is currently on the network.
     */
    private boolean isOnNet;
    /**
     * Is this user using the phone as a hotspot.
     */
    private boolean isHotspotEnabled;
    /**
     * Whether another VPN is active.
     */
    private boolean isOtherVpnActive;
    /**
     * Is this user is using captive portal.
     */
    private boolean isCaptive;
    /**
     * The status text for this connection.
     */
    private String statusText;
    /**
     * User network traffic redirection state - on network/off network etc.
     */
    private NetworkTrafficRedirectingState state;
    /**
     * The connection type - wifi or cellular etc.
     */
    private ConnectionType connectionType;
    /**
     * Agent-to-Authentication server connection status code.
     */
    private int authServerStatus;
    /**
     * The sub-status item for each feature.
     */
    private FeatureSubStatus featureSubStatus;
    /**
     * The status from the app status item for each feature.
     */
    private StatusItem.StatusState featureInfoStatus;
    /**
     * The timestamp from which the statistics are reported.
     */
    private long statsFromTimestamp;
    /**
     * wifi interface addresses.
     */
    private String[] interfaceAddrsWifi;
    /**
     * cellular interface addresses.
     */
    private String[] interfaceAddrsCellular;


    /**
     * Every boolean starts false, the int and long start at 0, and each reference starts null.
     */
    public MoboStatusBase() {  }

    /**
     * All fields except two are copied from networkAgentState through their setters; statusText
     * comes from status, and statsFromTimestamp comes from statsGenerator. A null
     * networkAgentState, status or statsGenerator fails with NullPointerException at its first use
     * below.
     */
    public MoboStatusBase(Feature feature, StatusApi status, BaseStatusApi networkAgentState, StatsSource statsGenerator) {
        // isOnNet and isOffNet are read separately, so both flags are stored exactly as the agent
        // reports them. Nothing here forces one to be the opposite of the other.
        setOnNet(networkAgentState.isOnNet());
        setOffNet(networkAgentState.isOffNet());
        setRegistered(networkAgentState.isRegistered());
        setSuspended(networkAgentState.isSuspended());
        setVPNProfileRevoked(networkAgentState.isVPNProfileRevoked());
        setUserDisabled(networkAgentState.isUserDisabled());
        setHotspotEnabled(networkAgentState.isHotSpotEnabled());
        setOtherVpnActive(networkAgentState.isOtherVpnEnabled());
        setCaptive(networkAgentState.isCaptive());
        setState(networkAgentState.getNetworkTrafficRedirectingState());
        setConnectionType(networkAgentState.getConnectionType());
        setAuthServerStatus(networkAgentState.getAuthServerStatus());
        // Stores the agent's arrays by reference through the setters; no copies are made.
        setInterfaceAddrsWifi(networkAgentState.getInterfaceAddressesWifi());
        setInterfaceAddrsCellular(networkAgentState.getInterfaceAddressesCellular());
        // The label is looked up from a second getConnectionType call, separate from the one
        // stored above. The two match only if the agent returns the same type both times.
        setStatusText(status.getConnectionLabel(networkAgentState.getConnectionType()));
        setFeatureSubStatus(networkAgentState.getFeatureSubStatus());
        // featureInfoStatus is filled from the agent's getFeatureStatus, not from the status
        // argument.
        setFeatureInfoStatus(networkAgentState.getFeatureStatus());
        // Assigned directly rather than through setStatsFromTimestamp, so a subclass override of
        // that setter is not called for this field. getStats must return non-null, or this line
        // throws.
        statsFromTimestamp = statsGenerator.getStats().getFirstRunTime();
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    public void setSuspended(boolean suspended) {
        isSuspended = suspended;
    }

    public boolean isVPNProfileRevoked() {
        return isVPNProfileRevoked;
    }

    public void setVPNProfileRevoked(boolean VPNProfileRevoked) {
        isVPNProfileRevoked = VPNProfileRevoked;
    }

    public boolean isUserDisabled() {
        return isUserDisabled;
    }

    public void setUserDisabled(boolean userDisabled) {
        isUserDisabled = userDisabled;
    }

    public boolean isOffNet() {
        return isOffNet;
    }

    public void setOffNet(boolean offNet) {
        isOffNet = offNet;
    }

    public boolean isOnNet() {
        return isOnNet;
    }

    public void setOnNet(boolean onNet) {
        isOnNet = onNet;
    }

    public boolean isHotspotEnabled() {
        return isHotspotEnabled;
    }

    public void setHotspotEnabled(boolean hotspotEnabled) {
        isHotspotEnabled = hotspotEnabled;
    }

    public boolean isOtherVpnActive() {
        return isOtherVpnActive;
    }

    public void setOtherVpnActive(boolean otherVpnActive) {
        isOtherVpnActive = otherVpnActive;
    }

    public boolean isCaptive() {
        return isCaptive;
    }

    public void setCaptive(boolean captive) {
        isCaptive = captive;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * ProtectionStatus's setProtectionStatusText writes to this same field.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public NetworkTrafficRedirectingState getState() {
        return state;
    }

    public void setState(NetworkTrafficRedirectingState state) {
        this.state = state;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public int getAuthServerStatus() {
        return authServerStatus;
    }

    /**
     * A raw int code taken from the agent; nothing here checks its range.
     */
    public void setAuthServerStatus(int authServerStatus) {
        this.authServerStatus = authServerStatus;
    }

    public FeatureSubStatus getFeatureSubStatus() {
        return featureSubStatus;
    }

    public void setFeatureSubStatus(FeatureSubStatus featureSubStatus) {
        this.featureSubStatus = featureSubStatus;
    }

    public StatusItem.StatusState getFeatureInfoStatus() {
        return featureInfoStatus;
    }

    public void setFeatureInfoStatus(StatusItem.StatusState featureInfoStatus) {
        this.featureInfoStatus = featureInfoStatus;
    }

    public long getStatsFromTimestamp() {
        return statsFromTimestamp;
    }

    /**
     * The full constructor fills this field from the report's first run time. This setter lets a
     * status carry a start time without a stats source.
     */
    public void setStatsFromTimestamp(long statsFromTimestamp) {
        this.statsFromTimestamp = statsFromTimestamp;
    }

    public String[] getInterfaceAddrsWifi() {
        return interfaceAddrsWifi;
    }

    /**
     * Keeps the caller's array reference itself, so later changes to that array show through this
     * object and its getter.
     */
    public void setInterfaceAddrsWifi(String[] interfaceAddrs) {
        this.interfaceAddrsWifi = interfaceAddrs;
    }

    public String[] getInterfaceAddrsCellular() {
        return interfaceAddrsCellular;
    }

    /**
     * Same by-reference storage as the Wi-Fi setter.
     */
    public void setInterfaceAddrsCellular(String[] interfaceAddrs) {
        this.interfaceAddrsCellular = interfaceAddrs;
    }

    /**
     * Used to ensure that this class hasn't (yet) got any invalid values. Throws an IllegalArgumentException if
     * the object is invalid.
     *
     * @throws IllegalArgumentException if the object is invalid.
     */
    public void validate() throws IllegalArgumentException {
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false. A subclass instance passes
        // this test, so this base version compares only the base fields, whatever the subclass.
        if (!(other instanceof MoboStatusBase)) {
            return false;
        } else if (other == this) {
            return true;
        }

        MoboStatusBase castedOther = (MoboStatusBase) other;
        EqualsBuilder builder = new EqualsBuilder();
        // Every field declared here takes part. A new field has to be added here, in hashCode and
        // in toString to keep the three in step.
        builder.append(isRegistered, castedOther.isRegistered)
                .append(isSuspended, castedOther.isSuspended)
                .append(isVPNProfileRevoked, castedOther.isVPNProfileRevoked)
                .append(isUserDisabled, castedOther.isUserDisabled)
                .append(isOffNet, castedOther.isOffNet)
                .append(isOnNet, castedOther.isOnNet)
                .append(isHotspotEnabled, castedOther.isHotspotEnabled)
                .append(isOtherVpnActive, castedOther.isOtherVpnActive)
                .append(isCaptive, castedOther.isCaptive)
                .append(statusText, castedOther.statusText)
                .append(state, castedOther.state)
                .append(connectionType, castedOther.connectionType)
                .append(authServerStatus, castedOther.authServerStatus)
                .append(featureSubStatus, castedOther.featureSubStatus)
                .append(featureInfoStatus, castedOther.featureInfoStatus)
                .append(statsFromTimestamp, castedOther.statsFromTimestamp)
                .append(interfaceAddrsWifi, castedOther.interfaceAddrsWifi)
                .append(interfaceAddrsCellular, castedOther.interfaceAddrsCellular);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder(17, 31);
        // Appends the same field list as equals, in the same order.
        builder.append(isRegistered)
                .append(isSuspended)
                .append(isVPNProfileRevoked)
                .append(isUserDisabled)
                .append(isOffNet)
                .append(isOnNet)
                .append(isHotspotEnabled)
                .append(isOtherVpnActive)
                .append(isCaptive)
                .append(statusText)
                .append(state)
                .append(connectionType)
                .append(authServerStatus)
                .append(featureSubStatus)
                .append(featureInfoStatus)
                .append(statsFromTimestamp)
                .append(interfaceAddrsWifi)
                .append(interfaceAddrsCellular);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Subclasses embed this string inside their own braces. The address arrays go through
        // Arrays.toString, which prints their elements, or the text null for a null array.
        return getClass().getSimpleName() +
                "{" +
                ", isRegistered=" + isRegistered +
                ", isSuspended=" + isSuspended +
                ", isVPNProfileRevoked=" + isVPNProfileRevoked +
                ", isUserDisabled=" + isUserDisabled +
                ", isOffNet=" + isOffNet +
                ", isOnNet=" + isOnNet +
                ", isHotspotEnabled=" + isHotspotEnabled +
                ", isOtherVpnActive=" + isOtherVpnActive +
                ", isCaptive=" + isCaptive +
                ", statusText='" + statusText + '\'' +
                ", state=" + state +
                ", connectionType=" + connectionType +
                ", authServerStatus=" + authServerStatus +
                ", featureSubStatus=" + featureSubStatus +
                ", featureInfoStatus=" + featureInfoStatus +
                ", statsFromTimestamp=" + statsFromTimestamp +
                ", interfaceAddrsWifi=" + Arrays.toString(interfaceAddrsWifi) +
                ", interfaceAddrsCellular=" + Arrays.toString(interfaceAddrsCellular) +
                "}";
    }
}
