/*
 * Adds today's scanned and blocked request counts to the common status fields. The counts are
 * copied once from the stats report during construction, so each object is a snapshot and does not
 * change as later traffic is counted. equals, hashCode and toString take the base result and add
 * both counts.
 */
package com.velledex.common.status;

import com.velledex.common.BaseStatusApi;

import app.stats.report.SavingsReportBase;
import app.stats.report.StatsSource;
import app.settings.Feature;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.status.StatusApi;

public class BlockStatus extends MoboStatusBase {
    private long numScanned;
    private long numBlocked;

    /**
     * Leaves both counts at 0 and the base fields at their Java defaults, ready for the setters.
     */
    public BlockStatus() {
    }

    public BlockStatus(StatusApi status, BaseStatusApi networkState, StatsSource statsSource) {
        super(Feature.BLOCK, status, networkState, statsSource);
        // The cast requires getStats to return a SavingsReportBase; any other type raises
        // ClassCastException here, after the base fields are already set.
        SavingsReportBase savings = (SavingsReportBase) statsSource.getStats();
        numScanned = savings.countRequestsScannedToday();
        numBlocked = savings.countBlockedToday();
    }

    public long getNumBlocked() {
        return numBlocked;
    }

    public void setNumBlocked(long numBlocked) {
        this.numBlocked = numBlocked;
    }

    public long getNumScanned() {
        return numScanned;
    }

    public void setNumScanned(long numScanned) {
        this.numScanned = numScanned;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BlockStatus)) {
            return false;
        } else if (other == this) {
            return true;
        }

        BlockStatus castedOther = (BlockStatus) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(other))
                .append(numScanned, castedOther.numScanned)
                .append(numBlocked, castedOther.numBlocked);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder(17, 31);
        builder.appendSuper(super.hashCode())
                .append(numScanned)
                .append(numBlocked);
        return builder.toHashCode();
    }
    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "{" +
                ", numScanned=" + numScanned +
                ", numBlocked=" + numBlocked +
                super.toString() +
                "}";
    }
}
