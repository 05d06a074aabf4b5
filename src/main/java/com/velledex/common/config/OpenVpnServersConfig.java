/*
 * Wraps an array of OpenVPN profiles as one config object. Equality and hashing go through
 * EqualsBuilder and HashBuilder on the array.
 */
package com.velledex.common.config;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;

public class OpenVpnServersConfig implements
        MoboConfigBase {
    private OpenVpnOutsideProtocolConfig[] openVpnOutsideProtocolConfigs;
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        OpenVpnServersConfig rhs = (OpenVpnServersConfig) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.openVpnOutsideProtocolConfigs, rhs.openVpnOutsideProtocolConfigs);

        return equalsBuilder
                .isEquals();
    }

    public OpenVpnOutsideProtocolConfig[] getOpenVpnOutsideProtocolConfigs() {
        return openVpnOutsideProtocolConfigs;
    }

    @Override
    public int hashCode()
    {
        HashBuilder hashBuilder = new HashBuilder(17, 31);
        hashBuilder.append(this.openVpnOutsideProtocolConfigs);

        return hashBuilder.hashCode();
    }

    public void setOpenVpnOutsideProtocolConfigs(OpenVpnOutsideProtocolConfig[] outsideProtocolConfigs) {
        this.openVpnOutsideProtocolConfigs = outsideProtocolConfigs;
    }

    /**
     * A null array passes. Otherwise each profile's own validate runs in array order, and the
     * first IllegalArgumentException stops the loop and propagates.
     */
    @Override
    public void validate() throws IllegalArgumentException {
        if (openVpnOutsideProtocolConfigs != null) {
            for (OpenVpnOutsideProtocolConfig arg : openVpnOutsideProtocolConfigs) {
                arg.validate();
            }
        }
    }



}
