/*
 * Holds a snapshot of the ZTNA feature's connection state. The three-argument constructor copies
 * the state once from OutsideProtocolStatusApi, and nothing here refreshes it afterwards. The
 * no-argument constructor leaves every field at its default so the setters can fill the object.
 * equals and hashCode combine the base class result with all eight fields, and toString lists
 * those fields before the base class text.
 */
package com.velledex.common.status;

import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.billing2.OutsideProtocolStatusApi;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.settings.Feature;
import app.status.StatusApi;
import app.stats.report.StatsSource;

public class ZtnaStatus extends MoboStatusBase {

    private String clientIp;
    private long currentSessionBytes;
    private long currentSessionDuration;
    private boolean isCapturing;
    private boolean isCaCertFailure;
    private boolean isOutsideProtocolConnected;
    private String outsideConnectionHost;
    private OutsideProtocolConfig.OutsideProtocol protocol;

    /**
     * Every field stays at its Java default (null, 0 or false), and only the base class's
     * no-argument constructor runs, not the one that takes the Feature and collaborators.
     */
    public ZtnaStatus() {}

    /**
     * Passes Feature.ZTNA and all three collaborators to the base class first, then reads each
     * field once from outsideProtocolStatusApi. To see a later change in connection state, a new
     * instance has to be built.
     */
    public ZtnaStatus(StatusApi statusApi, OutsideProtocolStatusApi outsideProtocolStatusApi, StatsSource statsSource) {
        super(Feature.ZTNA, statusApi, outsideProtocolStatusApi, statsSource);
        // The flags come from calls with different names: isCapturing from isConnectionAllowed,
        // isCaCertFailure from isRetryPending, and isOutsideProtocolConnected from isSessionValid.
        this.isCapturing = outsideProtocolStatusApi.isConnectionAllowed();
        this.isCaCertFailure = outsideProtocolStatusApi.isRetryPending();
        this.isOutsideProtocolConnected = outsideProtocolStatusApi.isSessionValid();
        this.protocol = outsideProtocolStatusApi.getOutsideProtocol();
        // A NotFoundException from getHostName leaves clientIp null, so callers of getClientIp
        // must handle null. Other calls here are not guarded, and any exception from them escapes
        // the constructor.
        try {
            this.clientIp = outsideProtocolStatusApi.getHostName();
        } catch (NotFoundException e) {
            // Do nothing, clientIp is NULL
        }
        // currentSessionBytes takes the value of getLastUpdateTime, while duration and host come
        // from getSessionDuration and getServerName. These three reads run after the host name
        // lookup, so a NotFoundException caught there does not skip them.
        this.currentSessionBytes = outsideProtocolStatusApi.getLastUpdateTime();
        this.currentSessionDuration = outsideProtocolStatusApi.getSessionDuration();
        this.outsideConnectionHost = outsideProtocolStatusApi.getServerName();
    }

    public String getClientIp() {
        return clientIp;
    }

    public long getCurrentSessionBytes() {
        return currentSessionBytes;
    }

    public long getCurrentSessionDuration() {
        return currentSessionDuration;
    }

    public String getOutsideConnectionHost() {
        return outsideConnectionHost;
    }

    public OutsideProtocolConfig.OutsideProtocol getOutsideProtocol() {
        return protocol;
    }

    public boolean isCaCertFailure() {
        return isCaCertFailure;
    }

    public boolean isCapturing() {
        return isCapturing;
    }

    public boolean isOutsideProtocolConnected() {
        return isOutsideProtocolConnected;
    }

    public void setCapturing(boolean isCapturing) {
        this.isCapturing = isCapturing;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setCurrentSessionBytes(long currentSessionBytes) {
        this.currentSessionBytes = currentSessionBytes;
    }

    public void setCurrentSessionDuration(long currentSessionDuration) {
        this.currentSessionDuration = currentSessionDuration;
    }

    public void setIsCaCertFailure(boolean isCaCertFailure) {
        this.isCaCertFailure = isCaCertFailure;
    }

    public void setOutsideConnectionHost(String outsideConnectionHost) {
        this.outsideConnectionHost = outsideConnectionHost;
    }

    public void setOutsideProtocol(OutsideProtocolConfig.OutsideProtocol outsideProtocol) {
        this.protocol = outsideProtocol;
    }

    public void setOutsideProtocolConnected(boolean isOutsideProtocolConnected) {
        this.isOutsideProtocolConnected = isOutsideProtocolConnected;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first, so null and other types return false. An instance of a
        // subclass passes it and is compared on these fields only.
        if (!(o instanceof ZtnaStatus)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        ZtnaStatus status = (ZtnaStatus) o;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // The base class's equals result goes in alongside the fields, so state held in the base
        // class also takes part in the comparison.
        equalsBuilder.appendSuper(super.equals(o));
        equalsBuilder.append(this.clientIp, status.clientIp);
        equalsBuilder.append(this.currentSessionBytes, status.currentSessionBytes);
        equalsBuilder.append(this.currentSessionDuration, status.currentSessionDuration);
        equalsBuilder.append(this.isCapturing, status.isCapturing);
        equalsBuilder.append(this.isCaCertFailure, status.isCaCertFailure);
        equalsBuilder.append(this.isOutsideProtocolConnected, status.isOutsideProtocolConnected);
        equalsBuilder.append(this.outsideConnectionHost, status.outsideConnectionHost);
        equalsBuilder.append(this.protocol, status.protocol);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The base result and the same eight fields that equals compares feed the hash, which
        // keeps the hashes of equal objects equal.
        HashBuilder hashBuilder = new HashBuilder(17, 31);
        hashBuilder.appendSuper(super.hashCode());
        hashBuilder.append(this.clientIp);
        hashBuilder.append(this.currentSessionBytes);
        hashBuilder.append(this.currentSessionDuration);
        hashBuilder.append(this.isCapturing);
        hashBuilder.append(this.isCaCertFailure);
        hashBuilder.append(this.isOutsideProtocolConnected);
        hashBuilder.append(this.outsideConnectionHost);
        hashBuilder.append(this.protocol);
        return hashBuilder.toHashCode();
    }

    @Override
    public String toString() {
        // Produces text such as ZtnaStatus{, clientIp=null, currentSessionBytes=0, ...,
        // protocol=null, followed directly by the base class's toString output and a closing
        // brace.
        return this.getClass().getSimpleName() + "{" +
                ", clientIp=" + clientIp +
                ", currentSessionBytes=" + currentSessionBytes +
                ", currentSessionDuration=" + currentSessionDuration +
                ", isCapturing=" + isCapturing +
                ", isCaCertFailure=" + isCaCertFailure +
                ", isOutsideProtocolConnected=" + isOutsideProtocolConnected +
                ", outsideConnectionHost=" + outsideConnectionHost +
                ", protocol=" + protocol +
                super.toString() + "}";
    }
}
