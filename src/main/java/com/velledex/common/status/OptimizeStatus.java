/*
 * Status snapshot for the optimize feature. It adds no fields, so it carries only what the base
 * constructor reads.
 */
package com.velledex.common.status;

import app.stats.report.StatsSource;
import app.settings.Feature;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.billing2.ProfileStatusApi;
import app.status.StatusApi;

/**
 * Optimize product status object.
 *
 */
public class OptimizeStatus extends MoboStatusBase {

    public OptimizeStatus() {
    }

    public OptimizeStatus(StatusApi status, ProfileStatusApi profileStatus, StatsSource statsSource) {
        // A ProfileStatusApi serves as the network state for the base constructor, so every base
        // flag comes from the profile status object.
        super(Feature.OPTIMIZE, status, profileStatus, statsSource);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OptimizeStatus)) {
            return false;
        } else if (other == this) {
            return true;
        }

        OptimizeStatus castedOther = (OptimizeStatus) other;
        EqualsBuilder builder = new EqualsBuilder();
        // No own fields to compare, so the result is whatever the base comparison gives.
        builder.appendSuper(super.equals(other));

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Constant hash for all instances; equal objects therefore always share it, which keeps it
        // consistent with equals.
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
