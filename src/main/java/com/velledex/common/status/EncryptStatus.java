/*
 * Adds two Wi-Fi encryption figures to the common status: the secured count from the report's
 * status data and the Wi-Fi bytes protected today. Both are read once, at construction. The
 * no-argument constructor and the setters allow the object to be filled without a stats source.
 * equals, hashCode and toString extend the base versions with the two figures.
 */
package com.velledex.common.status;

import app.stats.report.SavingsReportBase;
import app.stats.report.StatsSource;
import app.settings.Feature;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.billing2.NetworkStatusApi;
import app.status.StatusApi;

/**
 * Encrypt product status object.
 *
 */
public class EncryptStatus extends MoboStatusBase {
    private long numWifiSessionsEncrypted;
    private long bytesEncrypted;

    /**
     * Leaves both figures at 0 and the base fields at defaults.
     */
    public EncryptStatus() {

    }


    /**
     * A NetworkStatusApi is handed to the base constructor as its BaseStatusApi, so the base reads
     * every network flag from this object.
     */
    public EncryptStatus(StatusApi status, NetworkStatusApi network, StatsSource statsSource) {
        super(Feature.ENCRYPT, status, network, statsSource);
        // Throws ClassCastException if getStats returns a report that is not a SavingsReportBase.
        SavingsReportBase savings = (SavingsReportBase) statsSource.getStats();
        // Reached through getStatusData(), so a null status data object fails here with
        // NullPointerException.
        numWifiSessionsEncrypted = savings.getStatusData().getSecuredCount();
        bytesEncrypted = savings.countWifiBytesProtectedToday();
    }

    public long getNumWifiSessionsEncrypted() {
        return numWifiSessionsEncrypted;
    }


    public long getBytesEncrypted() {
        return bytesEncrypted;
    }

    public void setNumWifiSessionsEncrypted(long numWifiSessionsEncrypted) {
        this.numWifiSessionsEncrypted = numWifiSessionsEncrypted;
    }

    public void setBytesEncrypted(long bytesEncrypted) {
        this.bytesEncrypted = bytesEncrypted;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EncryptStatus)) {
            return false;
        } else if (other == this) {
            return true;
        }

        EncryptStatus castedOther = (EncryptStatus) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(other))
                .append(numWifiSessionsEncrypted, castedOther.numWifiSessionsEncrypted)
                .append(bytesEncrypted, castedOther.bytesEncrypted);

        return builder.isEquals();
    }


    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder(17, 31);
        builder.appendSuper(super.hashCode())
                .append(numWifiSessionsEncrypted)
                .append(bytesEncrypted);
        return builder.toHashCode();
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "{" +
                ", numWifiSessionsEncrypted=" + numWifiSessionsEncrypted +
                ", bytesEncrypted=" + bytesEncrypted +
                super.toString() +
                "}";
    }
}
