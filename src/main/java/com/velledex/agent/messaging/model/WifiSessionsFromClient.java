/*
 * Carries one network's Wi-Fi session counts for a session day as reported by a client. It is a
 * plain bean that Jackson can build through the no-argument constructor and setters, or that code
 * can fill through the all-arguments constructor. The four counts are boxed Long, so any of them
 * may be null. The three dates are primitive longs that default to 0, and toString formats them as
 * epoch milliseconds for log output.
 */
package com.velledex.agent.messaging.model;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.text.SimpleDateFormat;

/**
 * The type name labels this class when Jackson polymorphic type handling is in use, and the
 * deserialize annotation makes Jackson build exactly this class.
 */
@JsonTypeName("wifiSessionsFromClient")
@JsonDeserialize(as = WifiSessionsFromClient.class)
public class WifiSessionsFromClient {

    private String networkId;
    /**
     * toString prints this both raw and as a month-day-year date with no time part.
     */
    private long sessionDate;
    private Long securedCount;
    private Long unsecuredCount;
    private Long securedBoostedCount;
    private Long unsecuredBoostedCount;
    private long createDate;
    private long updateDate;

    /**
     * Used by Jackson bean deserialization, which then fills the fields through the setters.
     */
    public WifiSessionsFromClient() {
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getNetworkId() {
        return networkId;
    }

    public Long getSecuredBoostedCount() {
        return securedBoostedCount;
    }

    public Long getSecuredCount() {
        return securedCount;
    }

    public long getSessionDate() {
        return sessionDate;
    }

    public Long getUnsecuredBoostedCount() {
        return unsecuredBoostedCount;
    }

    public Long getUnsecuredCount() {
        return unsecuredCount;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setSecuredBoostedCount(Long securedBoostedCount) {
        this.securedBoostedCount = securedBoostedCount;
    }

    public void setSecuredCount(Long securedCount) {
        this.securedCount = securedCount;
    }

    public void setSessionDate(long sessionDate) {
        this.sessionDate = sessionDate;
    }

    public void setUnsecuredBoostedCount(Long unsecuredBoostedCount) {
        this.unsecuredBoostedCount = unsecuredBoostedCount;
    }

    public void setUnsecuredCount(Long unsecuredCount) {
        this.unsecuredCount = unsecuredCount;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public String toString() {
        // Formatters are created on each call and use the JVM default time zone; DateFormat.format
        // takes the long values as milliseconds since the epoch. updateDate is not printed.
        SimpleDateFormat df = new SimpleDateFormat(
                "MM-dd-yyyy");
        SimpleDateFormat dft = new SimpleDateFormat(
                "MM-dd-yyyy hh:mm:ss");

        String s = "networkId=" + networkId + ", Day=" + sessionDate + "(" + df.format(sessionDate) + "), securedCount=" +
                securedCount + ", unsecuredCount=" + unsecuredCount + ", securedBoostedCount=" + securedBoostedCount +
                ", unsecuredBoostedCount=" + unsecuredBoostedCount + ", createDate=" + dft.format(createDate);

        return s;
    }

    /**
     * Takes the values in field order; any of the four counts may be passed as null.
     */
    public WifiSessionsFromClient(String networkId, long sessionDate, Long securedCount, Long unsecuredCount,
            Long securedBoostedCount, Long unsecuredBoostedCount, long createDate, long updateDate) {
        this.networkId = networkId;
        this.sessionDate = sessionDate;
        this.securedCount = securedCount;
        this.unsecuredCount = unsecuredCount;
        this.securedBoostedCount = securedBoostedCount;
        this.unsecuredBoostedCount = unsecuredBoostedCount;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }
}
