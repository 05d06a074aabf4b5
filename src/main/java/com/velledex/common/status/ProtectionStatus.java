/*
 * Extends the block status, with its scanned and blocked counts, by whether the VPN is active and
 * the VPN profile name. The protection status text accessors forward to the base statusText, so
 * both names read and write one field. toString is inherited from BlockStatus, so the two extra
 * fields do not appear in it.
 */
package com.velledex.common.status;

import app.stats.report.StatsSource;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.billing2.VpnPermissionApi;
import app.status.StatusApi;

/**
 * Protection status object.
 *
 */
public class ProtectionStatus extends BlockStatus {

    /**
     * Protection on this network is enabled or not.
     */
    private boolean isProtected;
    /**
     * The network id that has security.
     */
    private String protectedNetworkId;

    public ProtectionStatus() {
    }

    public ProtectionStatus(StatusApi status, VpnPermissionApi vpnPermission, StatsSource statsSource) {
        // The VPN permission object is passed up as the network state, so BlockStatus and the base
        // read their flags and stats through it.
        super(status, vpnPermission, statsSource);
        // Read after the base fields are set, straight from the VPN permission object.
        isProtected = vpnPermission.isVpnActive();
        // The network id is taken from getProfileName.
        protectedNetworkId = vpnPermission.getProfileName();
    }

    public String getProtectionStatusText() {
        return getStatusText();
    }

    /**
     * Writes the shared base statusText, replacing the label the base constructor derived.
     */
    public void setProtectionStatusText(String statusText) {
        setStatusText(statusText);
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public String getProtectedNetworkId() {
        return protectedNetworkId;
    }

    public void setProtectedNetworkId(String protectedNetworkId) {
        this.protectedNetworkId = protectedNetworkId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProtectionStatus)) {
            return false;
        } else if (other == this) {
            return true;
        }

        ProtectionStatus castedOther = (ProtectionStatus) other;
        EqualsBuilder builder = new EqualsBuilder();
        // BlockStatus's comparison, which includes the counts and base fields, comes first; then
        // the two protection fields are added.
        builder.appendSuper(super.equals(other))
                .append(isProtected, castedOther.isProtected)
                .append(protectedNetworkId, castedOther.protectedNetworkId);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder(17, 31);
        // Builds on BlockStatus's hash, which already includes the counts and base fields.
        builder.appendSuper(super.hashCode())
                .append(isProtected)
                .append(protectedNetworkId);
        return builder.toHashCode();
    }
}
