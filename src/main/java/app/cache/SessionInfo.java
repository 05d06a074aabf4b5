package app.cache;

/**
 * One wifi_dead_zones row: a Wi-Fi dead zone seen in a session.
 */
public class SessionInfo {
    public long sessionId = 0;
    public Double altitude;
    public String bssid;
    /**
     * sessionDate and postToMmcDate are boxed, so either may be null when it has not been set. Unboxing a
     * null value throws.
     */
    public Long sessionDate;
    /**
     * Starts at 0. It is only changed through setPrimarySwitchesToCell.
     */
    public int primarySwitchesToCell = 0;
    public Long postToMmcDate;
    public Double latitude;
    public Double longitude;
    public String ssid;

    public Double getAltitude() {
        return altitude;
    }

    public String getBssid() {
        return bssid;
    }

    public Long getSessionDate() {
        return sessionDate;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void reset(Long lastUpdated) {    
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getPrimarySwitchesToCell() {
        return primarySwitchesToCell;
    }

    public Long getPostToMmcDate() {
        return postToMmcDate;
    }

    public String getSsid() {
        return ssid;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSessionDate(Long sessionDate) {
        this.sessionDate = sessionDate;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPrimarySwitchesToCell(int primarySwitchesToCell) {
        this.primarySwitchesToCell = primarySwitchesToCell;
    }

    public void setPostToMmcDate(Long postToMmcDate) {
        this.postToMmcDate = postToMmcDate;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    
}
