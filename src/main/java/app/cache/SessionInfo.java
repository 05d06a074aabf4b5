package app.cache;

/**
 * Container for session data.
 */
public class SessionInfo {
    public long sessionId = 0;
    public String appVersion;
    public String regionName;
    /**
     * startTime and endTime are boxed, so either may be null when it has not been set. Unboxing a
     * null value throws.
     */
    public Long startTime;
    /**
     * Starts at 0. It is only changed through setRetryCount.
     */
    public int retryCount = 0;
    public Long endTime;
    public String operatorName;
    public String countryCode;
    public String hostName;

    public String getAppVersion() {
        return appVersion;
    }

    public String getRegionName() {
        return regionName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void reset(Long lastUpdated) {    
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getHostName() {
        return hostName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    
}
