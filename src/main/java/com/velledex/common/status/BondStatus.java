/*
 * Status snapshot for the bond feature. It declares no fields of its own, so equality rests
 * entirely on the base fields.
 */
package com.velledex.common.status;

import com.velledex.common.BaseStatusApi;

import app.stats.report.StatsSource;
import app.settings.Feature;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.status.StatusApi;

/**
 * Bond product status object.
 */
public class BondStatus extends MoboStatusBase {

    public BondStatus() {
    }

    public BondStatus(StatusApi status, BaseStatusApi network, StatsSource statsSource) {
        // Passes Feature.BOND up with the inputs; every field comes from the network state, the
        // status label and the stats source.
        super(Feature.BOND, status, network, statsSource);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BondStatus)) {
            return false;
        } else if (other == this) {
            return true;
        }

        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(other));

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The builder receives no values, so every instance gets the same hash. This still agrees
        // with equals, because equal objects share that hash.
        return new HashBuilder(17, 31).toHashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "{" +
                super.toString() +
                "}";
    }
}
